/*
 * Recognises URLs in the SDK's own scheme and reads commands from them. parse gives null unless
 * isSdkUri accepts the string. getCommand then lazily builds a UriCommand, which keeps query
 * parameters only for host notify and maps them to an Action.
 */
package jp.lorlevik.ads;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

class SdkUri {

    public static final boolean isSdkUri(String url) {
        // Case-sensitive prefix test; null or empty input gives false.
        return TextUtils.isEmpty(url) ? false : url.startsWith("fluctsdk://");
    }

    public static final SdkUri parse(String url) {
        return !isSdkUri(url) ?
                null : new SdkUri(url);
    }

    public static class UriCommand {
        private UriCommand(Uri uri) {
            // Other hosts leave params empty, so their action is Unknown.
            if (isNotifyHost(uri.getHost())) {
                for (final String key : uri.getQueryParameterNames()) {
                    params.put(key, uri.getQueryParameter(key));
                }
            }
        }

        public static enum Action {
            NoAd,
            Unknown,
        }

        public Action getAction() {
            // Only the presence of the noad key counts, so noad=0 also gives NoAd.
            return params.containsKey("noad") ?
                    Action.NoAd : Action.Unknown;
        }

        private Map<String, String> params = new HashMap<String, String>();

        private static final boolean isNotifyHost(String host) {
            return TextUtils.isEmpty(host) ?
                    false : "notify".equals(host);
        }
    }

    private SdkUri(String url) {
        uri = Uri.parse(url);
    }

    String getHost() {
        return uri.getHost();
    }

    public boolean isNotify() {
        return UriCommand.isNotifyHost(getHost());
    }

    public UriCommand getCommand() {
        // Built on the first call and cached afterwards; there is no synchronization.
        if (command == null) {
            command = new UriCommand(uri);
        }

        return command;
    }

    private Uri uri;
    private UriCommand command;
}
