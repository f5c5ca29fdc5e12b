package jp.lorlevik.ads;

/**
 * Error codes for ad errors.
 */

public enum AdError {

    /**
     * The ad is not ready.
     */
    NOT_READY("-1003"),
    /**
     * No ads were returned.
     */
    NO_ADS("-1004"),
    /**
     * The request was invalid.
     */
    BAD_REQUEST("-1005"),
    /**
     * Loading failed.
     */
    LOAD_FAILED("-1002"),
    /**
     * The configuration is wrong.
     */
    WRONG_CONFIGURATION("-1007"),
    /**
     * The connection timed out.
     */
    CONNECTION_TIMEOUT("-1000"),
    /**
     * Indicates that the device did not have an internet connection.
     */
    NOT_CONNECTED_TO_INTERNET("-1008"),
    /**
     * Video playback failed.
     */
    VIDEO_PLAY_FAILED("-1006"),
    /**
     * Indicates that error with an unknown cause occurred.
     */
    UNKNOWN("-1");

    /**
     * Codes are strings, so compare them with equals rather than as numbers. Constant order
     * differs from code order, so ordinal() cannot stand in for a code.
     */
    private final String code;

    /**
     * Each constant has its own code. UNKNOWN's "-1" sits apart from the -1000 to -1008 range the
     * others use.
     */
    private AdError(String code) {
        this.code = code;
    }

    /**
     * Retrieves the error code.
     *
     * @return The error code
     */
    public String getCode() {
        // Never null, since every constant passes a literal.
        return code;
    }

}
