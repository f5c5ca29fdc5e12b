package jp.lorlevik.ads;

import android.os.Build;

/**
 * Factory for ErrorDetail values; the listener field is only read here, so getListener returns
 * null unless something else assigns it.
 */
public class AdErrorFactory {

    @SuppressWarnings("unused")
    private static final String logTag = AdErrorFactory.class.getSimpleName();

    private AdStateListener listener;

    AdStateListener getListener() {
        return listener;
    }


    /**
     * Create ErrorDetail structure.
     * @param errorCode  the error code
     * @param message    the debug message
     * @return an ErrorDetail object
     */
    ErrorDetail createError(ErrorCode errorCode, String message) {
        return new ErrorDetail(errorCode, message);
    }

    /**
     * Structure for error details
     */
    public class ErrorDetail {

        private ErrorCode errorCode;
        private String message;

        ErrorDetail(ErrorCode errorCode, String message) {
            this.errorCode = errorCode;
            this.message = message;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Either part may be null; with both null the result is an empty string, and the
            // separator is written only when a message follows.
            if (errorCode != null) {
                sb.append(errorCode.toString());
            }
            if (message != null) {
                // System.lineSeparator() exists from API 19 on; older devices read the same value
                // from the "line.separator" property.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    sb.append(System.lineSeparator());
                } else {
                    sb.append(System.getProperty("line.separator"));
                }
                sb.append(message);
            }
            return sb.toString();
        }
    }

    /**
     * Listener for ads events.
     */
    @Deprecated
    public interface CodeListener {
        void onCodeReceived(int code);
    }

    /**
     * Listener for ads events.
     */
    public interface AdStateListener {

        /**
         * Completed loading the ad resources.
         */
        void onLoaded();

        /**
         * Failed to show the ad.
         */
        void onError(ErrorDetail detail);

        /**
         * An event indicating that the ad was tapped.
         */
        void onResult(boolean isClicked);

        /**
         * An event indicating that the ad was closed.
         */
        void onDismissed();
    }

    /*
     * Enum for the type of error
     */
    public enum ErrorCode {
        /**
         * Codes are negative, apart from the non-negative codes of AdEventType; the int is kept
         * private and has no getter.
         */
        InternalError(-1),
        InvalidRequest(-2),
        NetworkError(-3);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }
    }

    /*
     * Enum for ad operation events
     */
    enum AdEventType {
        /**
         * Event codes run 0 to 3 in declaration order, matching ordinal().
         */
        DisplayDone(0),
        Tap(1),
        Close(2),
        RateCancel(3);

        private final int code;

        AdEventType(int code) {
            this.code = code;
        }
    }
}
