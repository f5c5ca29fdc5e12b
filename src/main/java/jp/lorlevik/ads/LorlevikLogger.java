/*
 * Logging entry points that ignore their tag, message and throwable arguments, write nothing, and
 * always return 0, so calling them has no effect.
 */
package jp.lorlevik.ads;

/**
 * ログ出力関連のクラスです。
 *
 */
public final class LorlevikLogger {
    public static int verbose(String tag, String message) {
        return 0;
    }

    public static int debug(String tag, String message) {
        return 0;
    }

    public static int info(String tag, String message) {
        return 0;
    }

    public static int verboseWithThrowable(String tag, String message, Throwable t) {
        return 0;
    }

    public static int warn(String tag, String message) {
        return 0;
    }

    public static int debugWithThrowable(String tag, String message, Throwable t) {
        return 0;
    }
}
