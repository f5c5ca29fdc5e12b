/*
 * Builds request bodies through the builder chains in d and asserts on the resulting JSONObject.
 * The first test passes empty or absent values and checks that their keys are left out. The second
 * test passes real values, some followed by an empty one, and checks that the earlier real value
 * is kept. device() supplies the same device part to both, with only the gaid and sensor group
 * varying.
 */
package net.nend.android.internal.c.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import net.nend.android.NendAdUserFeature;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestBodyTest {

    /**
     * The screen built here is 320 by 640; the first test reads the 640 back as screen height.
     */
    private static d.c device(String gaid, d.c.c_2 sensor) {
        d.c.b screen = new d.c.b.a().a(320).b(640).a();
        return new d.c.a().a(1).a("14").b((String) null).c("UA").d(gaid).e("ja").a(screen).a(sensor).a();
    }

    @Test
    public void emptyMediationGaidAndUserIdAreLeftOut() throws Exception {
        d.a app = new d.a.a_2().a("app").b("1.0").c("").a();
        // Both the gaid given to device() and the value passed to b(...) are empty here, and the
        // test expects both keys to be absent.
        JSONObject body = new d.b().a(7).a("key").a(device("", new d.c.c_2.a().a())).a(app)
                .b("").c("android").d("5.0").a(100L).a().a();

        assertFalse(body.has("mediation"));
        assertFalse(body.getJSONObject("device").has("gaid"));
        assertFalse(body.getJSONObject("app").has("userId"));
        // no sensor group and no feature leave their keys out too; a null model is sent as ""
        assertFalse(body.getJSONObject("device").has("sensor"));
        assertFalse(body.has("feature"));
        assertEquals("", body.getJSONObject("device").getString("model"));
        // 7 is the value passed as the first step of the chain.
        assertEquals(7, body.getInt("adspotId"));
        assertEquals(640, body.getJSONObject("device").getJSONObject("screen").getInt("height"));
    }

    @Test
    public void givenValuesAreSentAndAnEmptyOneKeepsTheEarlier() throws Exception {
        JSONObject geo = new JSONObject().put("lat", 35);
        // The empty c("") comes after c("user"), and the test expects userId to stay "user".
        d.a app = new d.a.a_2().a("app").b("1.0").c("user").c("").a();
        // The mediation value follows the same pattern: "admob" and then an empty b(""), with
        // "admob" expected in the body.
        JSONObject body = new d.b().a(7).a("key").a(device("gaid-1", new d.c.c_2.a().c(geo).a())).a(app)
                .b("admob").b("").c("android").d("5.0")
                .a(new NendAdUserFeature.Builder().setAge(30).build()).a().a();

        assertEquals("admob", body.getString("mediation"));
        assertEquals("gaid-1", body.getJSONObject("device").getString("gaid"));
        assertEquals("user", body.getJSONObject("app").getString("userId"));
        JSONObject sensor = body.getJSONObject("device").getJSONObject("sensor");
        // Only geo was given to the sensor builder, so the sensor object must hold that one key
        // and nothing else.
        assertEquals(1, sensor.length());
        assertEquals(35, sensor.getJSONObject("geo").getInt("lat"));
        assertEquals(30, body.getJSONObject("feature").getInt("age"));
        // This chain passes no long value, unlike a(100L) in the first test, and clientTime is
        // expected to read 0.
        assertEquals(0, body.getLong("clientTime"));
    }
}
