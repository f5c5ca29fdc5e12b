/*
 * Tests how ad setting groups are read from JSON and how result bundles are written back to JSON.
 * It runs under Robolectric because org.json is an Android class. Groups take an id and a "cns"
 * array, and entries whose "oat" or "ct" code is unknown are dropped. Bundles are assembled from
 * builders and serialize their key and items.
 */
package jp.co.a.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSettingJsonTest {

    @Test
    public void settingGroupKeepsKnownEntriesAndDropsUnknownCodes() throws Exception {
        // the dropped entries have no "nm": it is read only once both codes are known
        AdSettingGroup group = AdSettingGroup.parse(new JSONObject("{\"id\":7,\"cns\":["
                + "{\"oat\":1,\"ct\":1,\"nm\":\"a\"},{\"oat\":9,\"ct\":1},{\"oat\":2,\"ct\":9},"
                + "{\"oat\":2,\"ct\":2,\"nm\":\"d\"}]}"));

        // The group id comes straight from "id".
        assertEquals(7, group.getId());
        List<?> settings = group.getSettings();
        // Four entries go in. The second has the unknown oat 9 and the third the unknown ct 9, so
        // only the first and last survive, in input order.
        assertEquals(2, settings.size());
        AdItemSetting first = (AdItemSetting) settings.get(0);
        AdItemSetting last = (AdItemSetting) settings.get(1);
        assertEquals("a", first.getName());
        // Here oat 1 maps to APP and ct 1 to GAME; for the last entry, oat 2 maps to WEB and ct 2
        // to TOOL.
        assertEquals(AdItemType.APP, first.getType());
        assertEquals(AdCategory.GAME, first.getCategory());
        assertEquals("d", last.getName());
        assertEquals(AdItemType.WEB, last.getType());
        assertEquals(AdCategory.TOOL, last.getCategory());

        // no "cns" gives an empty group; a missing code is an error
        assertTrue(AdSettingGroup.parse(new JSONObject("{\"id\":3}")).getSettings().isEmpty());
        // An entry with no "ct" at all throws, unlike an unknown code, which is silently skipped.
        assertThrows(JSONException.class, () -> AdItemSetting.parse(new JSONObject("{\"oat\":1,\"nm\":\"x\"}")));
    }

    @Test
    public void resultBundleWritesKeyAndItems() throws Exception {
        List<AdResultItem> items = new ArrayList<AdResultItem>();
        items.add(new AdResultItem(new AdResultItemBuilder().setId(5).setStatus(InstallStatus.INSTALLED).setCategory(AdCategory.GAME)));
        items.add(new AdResultItem(new AdResultItemBuilder().setId(6).setStatus(InstallStatus.NOT_INSTALLED).setCategory(AdCategory.TOOL)));
        AdResultBundle bundle = new AdResultBundle(new AdResultBundleBuilder().setKey("k").setResults(items));
        // the bundle copies the list, so a later change to it is not written
        items.clear();

        // INSTALLED is written as "st":1 and NOT_INSTALLED as 0, while GAME and TOOL go out as
        // "ct" 1 and 2, matching the codes parse reads.
        assertEquals("{\"key\":\"k\",\"results\":[{\"id\":5,\"st\":1,\"ct\":1},{\"id\":6,\"st\":0,\"ct\":2}]}",
                bundle.toJson().toString());
        // A builder with nothing set writes no "key" field, but it still writes an empty "results"
        // array.
        assertEquals("{\"results\":[]}", new AdResultBundle(new AdResultBundleBuilder()).toJson().toString());
    }
}
