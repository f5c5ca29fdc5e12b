/*
 * Serializable holder for one ad response: media ID, ad content, API mode, refresh time, load
 * request time, error messages, single-line text, display intervals and an AdInfo. Each value is
 * set on its own through a setter. Only setText changes what it is given. Because Java
 * serialization writes the whole object graph, every value stored in these fields must itself be
 * serializable for an instance to become bytes, as SdkUtils.serialize does.
 */
package jp.lorlevik.ads;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Fluct広告の情報を保持するモデルクラス.
 *
 */
class AdSetting implements Serializable {

    private static final String TAG = AdSetting.class.getSimpleName();
    private String mediaId;
    private AdContent ad;
    /**
     * mode and browser have setters but no getters; within this class only toString reads them.
     */
    private String mode;
    /**
     * Seconds, as BaseAdView reads it; nothing here checks for zero or negative values.
     */
    private long refreshTime;
    private int browser;
    private String errorMessages;
    /**
     * Held in milliseconds while refreshTime is in seconds, so convert one before comparing them.
     */
    private long loadTime;
    private String text;
    private ArrayList<Interval> intervals;
    private AdInfo info;

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show in this setting.
     */
    public ArrayList<Interval> getIntervals() {
        return intervals;
    }

    public void setIntervals(ArrayList<Interval> intervals) {
        this.intervals = intervals;
    }

    /**
     * メディアＩＤを取得する.
     *
     * @return mediaId
     */
    public String getMediaId() {
        return mediaId;
    }

    /**
     * メディアＩＤをセットする.
     *
     * @param mediaId メディアＩＤ
     */
    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * 広告配信情報を取得する.
     *
     * @return 広告配信情報
     */
    public AdContent getAd() {
        return ad;
    }

    /**
     * 広告配信情報をセットする.
     *
     * @param ad 広告配信情報
     */
    public void setAd(AdContent ad) {
        this.ad = ad;
    }

    /**
     * APIモードをセットする.
     *
     * @param mode APIモード
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * 広告が自動更新されるまでの時間を取得する.
     *
     * @return 更新時間（秒）
     */
    public long getRefreshTime() {
        return refreshTime;
    }

    /**
     * 広告が自動更新されるまでの時間を秒でセットする.
     *
     * @param refreshTime 時間（秒）
     */
    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    /**
     * ブラウザの表記方法をセットする.
     *
     * @param browser ブラウザ表記方法
     */
    public void setBrowser(int browser) {
        this.browser = browser;
    }

    /**
     * エラーメッセージを取得する.
     *
     * @return エラーメッセージ
     */
    public String getErrorMessages() {
        return errorMessages;
    }

    /**
     * エラーメッセージをセットする.
     *
     * @param errorMessages エラーメッセージ
     */
    public void setErrorMessages(String errorMessages) {
        this.errorMessages = errorMessages;
    }

    /**
     * 広告読み込み要求を行った時間を取得する.
     *
     * @return 広告読み込み要求時間（ミリ秒）
     */
    public long getLoadTime() {
        return loadTime;
    }

    /**
     * 広告読み込み要求を行った時間をセットする.
     *
     * @param loadTime 広告読み込み要求時間（ミリ秒）
     */
    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    /**
     * 広告テキストを取得する.
     *
     * @return 広告テキスト
     */
    public String getText() {
        return text;
    }

    /**
     * 広告テキストを保存する.<br>
     * 改行コードは除いて保存する
     *
     * @param text 広告テキスト
     */
    public void setText(String text) {
        // Throws NullPointerException for null text. Each \n and \r is removed on its own with
        // nothing put in its place, so "a\r\nb" and "a\nb" both become "ab".
        this.text = text.replace("\n", "").replace("\r", "");
    }

    public AdInfo getInfo() {
        return info;
    }

    public void setInfo(AdInfo info) {
        this.info = info;
    }

    @Override
    public String toString() {
        // Leaves out text, intervals and info, and labels fields with m-prefixed names that differ
        // from the field names.
        return "LorlevikSetting [mMediaId=" + mediaId + ", mLorlevikAd="
                + ad + ", mMode=" + mode + ", mRefreshTime=" + refreshTime
                + ", mBrowser=" + browser + ", mErrorMessages=" + errorMessages
                + ", mLoadTime=" + loadTime + "]";
    }

    /**
     * 広告の表示インターバル情報.
     */
    public static class Interval implements Serializable {
        /**
         * start and end are set only by the constructor, so an Interval never changes once built;
         * nothing checks that start is at most end.
         */
        private int start;

        private int end;

        public Interval(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }
}
