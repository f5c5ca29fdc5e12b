/*
 * Immutable settings for ad requests, made through Builder: test mode, debug mode and an on/off
 * flag per supported network. Networks are matched by the class-name string each AdNetwork
 * constant carries.
 */
package jp.lorlevik.ads;

import java.util.HashMap;
import java.util.Map;

public class AdOptions {

    public enum AdNetwork {

        /**
         * isNetworkEnabled compares these strings against the class name it is given.
         */
        APP_LOVIN("LorlevikRewardedVideoAppLovin"),

        UNITY_ADS("LorlevikRewardedVideoUnityAds"),

        NEND("LorlevikRewardedVideoNend"),

        MAIO("LorlevikRewardedVideoMaio");

        private final String className;

        AdNetwork(final String name) {
            this.className = name;
        }

        public String getClassName() {
            return className;
        }
    }

    public static class Builder {

        private boolean testMode;

        private boolean debugMode;

        private Map<AdNetwork, Boolean> networkEnabled;

        /**
         * Defaults: test and debug off, every network enabled.
         */
        public Builder() {
            testMode = false;
            debugMode = false;
            networkEnabled = new HashMap<>();
            for (AdNetwork n : AdNetwork.values()) {
                networkEnabled.put(n, true);
            }
        }

        public AdOptions build() {
            // The builder's map object is passed on and stored without copying.
            return new AdOptions(this.testMode, this.debugMode, networkEnabled);
        }
    }

    private final boolean testMode;

    private final boolean debugMode;

    private final Map<AdNetwork, Boolean> networkEnabled;

    private AdOptions(final boolean testMode, final boolean debugMode, final Map<AdNetwork, Boolean> networkEnabled) {
        this.testMode = testMode;
        this.debugMode = debugMode;
        this.networkEnabled = networkEnabled;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * True as soon as any network is off; with the builder defaults it is always false.
     */
    public boolean hasDisabledNetwork() {
        for (Map.Entry<AdNetwork, Boolean> entry : networkEnabled.entrySet()) {
            if (!entry.getValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: "LorlevikRewardedVideoNend" matches NEND and returns its flag, true by default; a
     * name matching no constant returns false.
     */
    public boolean isNetworkEnabled(final String className) {
        for (Map.Entry<AdNetwork, Boolean> entry : networkEnabled.entrySet()) {
            if (className.equals(entry.getKey().getClassName())) {
                return entry.getValue();
            }
        }
        return false;
    }
}
