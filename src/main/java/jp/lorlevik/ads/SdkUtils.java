/*
 * Static helpers for the ad SDK. They read ad ID values from AdIdStore, check permissions and
 * connectivity, and build the API request URL. They also convert objects to and from bytes with
 * Java serialization, and read manifest meta-data, the app version, carrier codes and free
 * storage. The only shared state is the cached user agent, which initUserAgent sets once; until
 * then getUserAgent returns a fixed string. Many helpers report failure as null, false or an empty
 * string instead of throwing.
 */
package jp.lorlevik.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

/**
 * SDK関係のUtilityクラス.
 *
 */
public class SdkUtils {

    private static final String TAG = SdkUtils.class.getSimpleName();

    /**
     * 端末のAdidを取得する.
     *
     * @param context Context
     * @return Adid
     */
    public static String getAdid(Context context) {
        // context is not used; the result is whatever the shared AdIdStore instance holds at call
        // time, and it is written to the verbose log.
        LorlevikLogger.debug(TAG, "getAdid : ");

        String adid = AdIdStore.getInstance().getAdId();

        LorlevikLogger.verbose(TAG, "getAdid : adid is " + adid);

        return adid;
    }

    /**
     * トラッキングオプトアウトフラグを取得する.
     *
     * @param context Context
     * @return トラッキングオプトアウトフラグ
     */
    public static String getNotAdTrackingParam(Context context) {
        LorlevikLogger.debug(TAG, "getNotAdTrackingParam : ");

        String param = AdIdStore.getInstance().getNotAdTrackingId();

        LorlevikLogger.verbose(TAG, "getNotAdTrackingParam : Not Ad tracking param is " + param);

        return param;
    }

    /**
     * Manifestにネットワークに関するパーミッションがされているかチェックする.
     *
     * @param context Context
     * @return 結果
     */
    public static boolean hasNetworkPermission(Context context) {
        LorlevikLogger.debug(TAG, "checkPermission : ");

        final PackageManager pm = context.getPackageManager();
        final String pkgName = context.getPackageName();
        boolean ret = false;

        // Both INTERNET and ACCESS_NETWORK_STATE must be granted; if either check returns
        // PERMISSION_DENIED the result is false.
        if (pm.checkPermission("android.permission.INTERNET", pkgName) != PackageManager.PERMISSION_DENIED
                && pm.checkPermission("android.permission.ACCESS_NETWORK_STATE", pkgName) != PackageManager.PERMISSION_DENIED) {
            ret = true;
        }

        return ret;
    }

    /**
     * ネットワーク接続が可能な状態かを判定する.
     *
     * @param context Context
     * @return 結果
     */
    public static boolean isNetworkAvailable(Context context) {
        LorlevikLogger.debug(TAG, "isNetWorkAvailable : ");

        boolean ret = false;
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null and counts as unavailable, as does a network that reports
        // itself not available.
        final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            if (info.isAvailable()) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * API URLを生成する.
     *
     * @param mediaId メディアＩＤ
     * @return API URL
     */
    public static String buildUrl(String mediaId) {
        StringBuilder builder = new StringBuilder();
        if ("release".equalsIgnoreCase("debug")) {
            builder.append(System.getProperty("lorlevik.dev.url", "https://dev.ads.example")).append("/sp/xml/");
        } else {
            // The lorlevik.api.url system property can replace the base, and /sp/xml/ is always
            // added after it.
            builder.append(System.getProperty("lorlevik.api.url", "https://api.ads.example")).append("/sp/xml/");
        }
        // mediaId is appended as given, without URL encoding, so it must already be valid in a
        // query string. For mediaId 123 on Android 10 the result is the base followed by
        // /sp/xml/?S=123&V=4.4.0&O=a10.
        builder.append("?S=").append(mediaId);
        builder.append("&V=").append("4.4.0");
        // The major version of the release string is sent, so "10" gives "a10" and "4.4"
        // gives "a4".
        builder.append("&O=a").append(Build.VERSION.RELEASE.split("\\.")[0]);

        return builder.toString();
    }

    public static String getServerUrl() {
        return System.getProperty("lorlevik.server.url", "https://server.ads.example");
    }

    /**
     * オブジェクトをバイト配列に変換する.
     *
     * @param object 変換したいオブジェクト
     * @return バイト配列に変換されたオブジェクト
     */
    public static byte[] serialize(Object object) {
        LorlevikLogger.debug(TAG, "objectToBytes : ");

        byte[] bytes = null;
        // Any IOException is logged and gives null, so callers must check for null. This includes
        // NotSerializableException, thrown when the object graph holds a non-serializable value.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            oos.flush();
            bytes = baos.toByteArray();
        } catch (IOException e) {
            LorlevikLogger.warn(TAG, "objectToBytes : IOException is " + e.getLocalizedMessage());
        }
        return bytes;
    }

    /**
     * バイトからオブジェクトにデシリアライズする.
     *
     * @param bytes バイト
     * @return デシリアライズされたオブジェクト
     */
    public static Object deserialize(byte[] bytes) {
        LorlevikLogger.debug(TAG, "bytesToObject : ");
        if (bytes != null) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                // Callers must cast the result. A null return can mean null input, a failure, or
                // bytes that encoded null.
                return ois.readObject();
            } catch (StreamCorruptedException e) {
                LorlevikLogger.warn(TAG, "bytesToObject : StreamCorruptedException is " + e.getLocalizedMessage());
            } catch (OptionalDataException e) {
                LorlevikLogger.warn(TAG, "bytesToObject : OptionalDataException is " + e.getLocalizedMessage());
            } catch (IOException e) {
                LorlevikLogger.warn(TAG, "bytesToObject : IOException is " + e.getLocalizedMessage());
            } catch (ClassNotFoundException e) {
                LorlevikLogger.warn(TAG, "bytesToObject : ClassNotFoundException is " + e.getLocalizedMessage());
            }
        }
        return null;
    }

    /**
     * AndroidManifest.xmlに登録された媒体IDを取得する.
     *
     * @param context Context
     * @return 媒体ID
     */
    public static String getDefaultMediaId(Context context) {
        LorlevikLogger.debug(TAG, "getDefaultMediaId : ");
        String mediaId = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // get followed by toString accepts meta-data of any type, so a numeric manifest value,
            // stored as an Integer, comes back as its digits. A missing bundle, a missing key or
            // an unknown package all give the empty string.
            if (metaData != null && metaData.get("LORLEVIK_MEDIA_ID") != null) {
                mediaId = metaData.get("LORLEVIK_MEDIA_ID").toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            LorlevikLogger.warn(TAG, "getDefaultMediaId : NameNotFoundException is " + e.getLocalizedMessage());
        }
        return mediaId;
    }

    /**
     * 現在時刻を秒単位で取得する.
     *
     * @return 現在時刻（秒）
     */
    public static int currentTimeSeconds() {
        // Integer division drops the milliseconds, so 5999 ms gives 5.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * 文字列中の macro をすべて level に置き換える.
     * いずれかの引数が空または null の場合は baseUrl をそのまま返す.
     */
    static String replaceAll(String baseUrl, String macro, String level) {
        // An empty level is allowed and deletes each macro. An empty macro must be refused,
        // because replaceInternal would find it at the same position forever and never advance.
        return !TextUtils.isEmpty(baseUrl)
                && !TextUtils.isEmpty(macro)
                && level != null ?
                replaceInternal(baseUrl, macro, level) : baseUrl;
    }

    static final boolean isIceCreamSandwichOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    static final boolean isBeforeIceCreamSandwich() {
        return !isIceCreamSandwichOrLater();
    }

    private static String replaceInternal(String baseUrl, String macro, String level) {
        final StringBuilder buf = new StringBuilder(baseUrl.length());
        int i = 0;
        // i marks the end of the last match and each search resumes there, so inserted text is
        // never rescanned. For a{X}b{X} with macro {X} and level 1, the match at 1 copies a and
        // adds 1 (i becomes 4). The match at 5 copies b and adds 1 (i becomes 8). The search then
        // finds nothing, and the result is a1b1.
        for (int pos = baseUrl.indexOf(macro); pos >= 0; pos = baseUrl.indexOf(macro, i)) {
            buf.append(baseUrl, i, pos);
            buf.append(level);
            i = pos + macro.length();
        }
        buf.append(baseUrl, i, baseUrl.length());

        return buf.toString();
    }

    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = 0;
        String version = "";

        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
            // NameNotFoundException is swallowed, leaving the empty string as the result.
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    /**
     * ネットワークキャリアのMobile Country Codeを取得する.
     *
     * @param context Context
     * @return ネットワークキャリアのMobile Country Code
     */
    public static String getMobileCountryCode(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator string is the MCC digits followed by the MNC digits, so for 00101 this
        // returns 001 and getMobileNetworkCode returns 01. A string shorter than three characters,
        // including an empty one, gives the empty string.
        String carrier = telephonyManager.getNetworkOperator();
        if (carrier.length() < 3) {
            return "";
        }

        return carrier.substring(0, 3);
    }

    /**
     * ネットワークキャリアのMobile Network Codeを取得する.
     *
     * @param context Context
     * @return ネットワークキャリアのMobile Network Code
     */
    public static String getMobileNetworkCode(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = telephonyManager.getNetworkOperator();
        // Three characters or fewer means there is no MNC part.
        if (carrier.length() <= 3) {
            return "";
        }

        return carrier.substring(3);
    }

    /**
     * ネットワークキャリアのネットワークタイプを取得する.
     *
     * @param context Context
     * @return ネットワークキャリアのネットワークタイプ
     */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing manager or no active network gives the empty string; otherwise the result is a
        // type name such as WIFI or MOBILE.
        if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null) {
            return "";
        }

        return connectivityManager.getActiveNetworkInfo().getTypeName();
    }

    /**
     * 空きストレージ容量を取得する.
     */
    public static float getAvailableStorageGb(Context context) {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        float blockSize = fs.getBlockSize();
        float availableBlocks = fs.getAvailableBlocks();
        // The free byte count is computed in float and divided by 2^30. For 4096-byte blocks and
        // 1000000 free blocks, 4096000000 / 1073741824 is about 3.8147. Times 100 that is 381.47,
        // which rounds to 381 and gives 3.81. context is not used.
        float availableGb = blockSize * availableBlocks / (1024f * 1024f * 1024f);

        // 小数点2桁に
        return Math.round(availableGb * 100) / 100f;
    }

    public static String getAvailableStorageLabel(Context context) {
        // Appends gb to the float's string form, giving for example 3.81gb.
        return getAvailableStorageGb(context) + "gb";
    }

    /**
     * volatile so the unlocked null checks see a value written by another thread.
     */
    private static volatile String userAgent = null;

    /**
     * UserAgentを取得する
     *
     * @return userAgent user agent
     */
    public static String getUserAgent() {
        // Until initUserAgent has stored a value, the fixed SDK string is returned instead.
        return userAgent != null ?
                userAgent : "LorlevikSDK.4.4.0";
    }

    /**
     * SDKの UserAgent を生成する.
     * API Level 17 以上の場合、UserAgent は
     * AndroidWebView の WebSettings.getDefaultUserAgent から取得したものとなる.
     * それ未満の場合は WebView から表示エリア以外で取得したものとなる.
     */
    public static void initUserAgent(final Context context) {
        // Double-checked locking: the outer check skips the lock once a value is set, and the
        // inner check stops two threads from both building it.
        if (userAgent == null) {
            synchronized (SdkUtils.class) {
                if (userAgent == null) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            userAgent = WebSettings.getDefaultUserAgent(context);
                        } else {
                            WebView webView = new WebView(context);
                            WebSettings settings = webView.getSettings();
                            userAgent = settings.getUserAgentString();
                        }
                    } catch (Exception e) {
                        // The fallback is stored, so a failed lookup is never retried and later
                        // calls return the fixed string.
                        userAgent = "LorlevikSDK.4.4.0";
                    }
                }
            }
        }
    }
}
