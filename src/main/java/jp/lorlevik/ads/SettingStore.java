/*
 * Holds one AdSetting per media ID for the whole process through a single shared instance. The
 * synchronized map lets request threads put while others read. A later put for the same ID
 * replaces the earlier one.
 */
package jp.lorlevik.ads;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 取得した広告設定をメディアＩＤごとに保持するプロセス共通のストア.
 */
class SettingStore {

    private static final SettingStore instance = new SettingStore();

    private final Map<String, AdSetting> settings =
            Collections.synchronizedMap(new HashMap<String, AdSetting>());

    static SettingStore getInstance() {
        return instance;
    }

    /**
     * @param mediaId メディアＩＤ
     * @return 広告設定、未取得の場合はnull
     */
    AdSetting get(String mediaId) {
        return settings.get(mediaId);
    }

    void put(String mediaId, AdSetting setting) {
        settings.put(mediaId, setting);
    }
}
