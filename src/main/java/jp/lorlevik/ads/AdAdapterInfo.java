/*
 * Immutable holder of an adapter type, an app id and a key, all set once in the constructor.
 */
package jp.lorlevik.ads;

public class AdAdapterInfo {
    private final AdapterType type;
    private final String appId;
    private final String key;

    public enum AdapterType {
        /**
         * Each constant carries a lowercase string returned by getValue; for example, NATIVE gives
         * native.
         */
        NATIVE("native"),
        UNITY("unity");

        private String value;
        AdapterType(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    };


    /**
     * appId and key may be null; LorlevikSdk builds its default instance this way.
     */
    public AdAdapterInfo(AdapterType type, String appId, String key) {
        this.type = type;
        this.appId = appId;
        this.key = key;
    }

    public AdapterType getType() {
        return type;
    }

    public String getAppId() {
        return appId;
    }

    public String getKey() {
        return this.key;
    }
}
