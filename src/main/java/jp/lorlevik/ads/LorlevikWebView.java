/*
 * Hosts ad HTML in a WebView and reports what happens to it through a LorlevikWebViewListener.
 * createWithAd builds the view and attaches a LorlevikWebViewClient, whose page events come back
 * through the PageEventListener methods, and applies the settings. loadAdHtml then replaces
 * placeholder tokens with device, app and layout values before it loads the markup. onShown is
 * raised once, when the page has finished loading and the view is VISIBLE, whichever happens last;
 * the notified flag guards it. While the view is attached to a window, a ConnectivityReceiver
 * forwards network changes to the listener, and detaching unregisters the receiver and clears the
 * page.
 */
package jp.lorlevik.ads;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Locale;

/**
 * 広告表示用のWebViewクラス
 */
class LorlevikWebView extends WebView implements LorlevikWebViewClient.PageEventListener {

    /**
     * ログ出力のためのログタグ
     */
    private static final String TAG = LorlevikWebView.class.getSimpleName();

    /**
     * ファクトリメソッド
     *
     * @param context コンテキスト
     * @return {@link LorlevikWebView}
     */
    public static LorlevikWebView create(Context context) {
        // Builds a bare view: no client is attached and configureSettings is not run, so
        // JavaScript, the transparent background and the initial GONE state are not applied here,
        // and no page events reach this view.
        return new LorlevikWebView(context, BaseAdView.class.getSimpleName());
    }


    /**
     * ファクトリメソッド
     *
     * @param context  コンテキスト
     * @param response ネットワーク通信により得られた取得広告に関するデータ
     * @param setting  広告ビューの設定値
     * @return {@link LorlevikWebView}
     */
    public static LorlevikWebView createWithAd(Context context, AdContent response,
                                            AdSetting setting) {
        final LorlevikWebView lorlevikWebView =
                new LorlevikWebView(context, BaseAdView.class.getSimpleName());
        // The client is attached only after construction, so the listener it receives is the fully
        // built view; configureSettings also starts the view as GONE, so onShown waits until the
        // host makes it visible.
        lorlevikWebView.attachClient(response, setting);

        return lorlevikWebView;
    }

    /**
     * コンストラクタ
     *
     * @param context   コンテキスト
     * @param className 広告クラス名
     */
    private LorlevikWebView(Context context, String className) {
        super(context);
        LorlevikLogger.debug(TAG, "new LorlevikWebView : ");
        // Sets the listener to null, both flags to false and both size limits to 0, so onMeasure
        // keeps the WebView's own measurement until setMaxSize supplies positive limits.
        this.resetState();

        this.className = className;
    }

    /**
     * WebViewClientのアタッチ
     *
     * @param adResponse ネットワーク通信により得られた取得広告に関するデータ
     * @param adSetting  広告ビューの設定値
     */
    private void attachClient(final AdContent adResponse, final AdSetting adSetting) {
        // The client gets the ad response; its page, tap, error and no-ad events return to this
        // view's PageEventListener overrides, which forward them to listener when one is set.
        final LorlevikWebViewClient client = new LorlevikWebViewClient(adResponse);
        client.setPageEventListener(this);
        this.configureSettings(getContext(), adSetting, client);
    }

    /**
     * パラメータのリセット
     */
    private void resetState() {
        notified = false;
        pageLoaded = false;
        listener = null;
        maxWidth = 0;
        maxHeight = 0;
    }

    /**
     * 広告描画イベント通知のためのリスナー
     */
    public interface LorlevikWebViewListener {

        /**
         * Viewが表示された際に実行されます。
         */
        void onShown();

        /**
         * タップされたリンクをブラウザで開いた際に実行されます。
         */
        void onTapped();

        /**
         * エラーが発生した際に実行されます。
         *
         * @param view        WebView
         * @param errorCode   エラーコード
         * @param description エラー概要
         * @param failingUrl  リクエストに失敗したURL
         */
        void onError(WebView view, int errorCode, String description, String failingUrl);

        /**
         * 広告が無いことをページが通知した際に実行されます。
         */
        void onNoAd();

        /**
         * ネットワークの接続状態が変化した場合に実行されます。
         *
         * @param connected ネットワーク接続状態
         */
        void onConnectionChanged(boolean connected);
    }

    /**
     * ネットワーク接続状態を監視するレシーバクラス
     */
    static class ConnectivityReceiver extends BroadcastReceiver {

        /**
         * ネットワークの接続状態を通知するためのリスナー
         */
        LorlevikWebViewListener listener;

        /**
         * ネットワークの接続の有無
         */
        boolean connected = false;

        /**
         * コンストラクタ
         *
         * @param listener リスナー
         */
        public ConnectivityReceiver(LorlevikWebViewListener listener) {
            // The listener is fixed here. onAttachedToWindow passes the view's listener as it
            // stands at attach time, so a listener set later through setListener reaches this
            // receiver only after a new attach creates a new receiver.
            this.listener = listener;
        }

        /**
         * インスタンス解放
         */
        public void release() {
            // Clearing the listener before unregistering means a callback already posted to the
            // handler finds null and does nothing.
            this.listener = null;
            this.connected = false;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Broadcasts without extras are ignored and leave connected at its last value.
            if (intent == null || intent.getExtras() == null) {
                return;
            }

            final ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The state is read from the current active network, not from the intent, so it
            // reflects the state at delivery time; having no active network counts as
            // disconnected.
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            this.connected = networkInfo != null && networkInfo.isConnected();

            if (this.listener != null) {
                // The callback is posted to the current thread's looper, so onConnectionChanged
                // runs after onReceive returns. The listener is read again inside run because
                // release may have cleared it in the meantime.
                new Handler(Looper.myLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ConnectivityReceiver.this.listener != null) {
                            ConnectivityReceiver.this.listener
                                    .onConnectionChanged(ConnectivityReceiver.this.connected);
                        }
                    }
                });
            }
        }
    }

    /**
     * クラス名
     */
    private final String className;


    /**
     * イベント通知用のリスナー
     */
    private LorlevikWebViewListener listener;

    /**
     * イベント通知済みフラグ、イベント重複抑制のため
     */
    private boolean notified;

    /**
     * ページ読み込み完了フラグ
     */
    private boolean pageLoaded;

    /**
     * コンテンツサイズ上限（横幅）
     */
    private int maxWidth;

    /**
     * コンテンツサイズ上限（縦幅）
     */
    private int maxHeight;


    /**
     * ネットワーク接続状態検知のためのBroadcastReceiver
     */
    private ConnectivityReceiver connectivityReceiver;

    /**
     * リスナーのセッター
     *
     * @param listener WebViewに関するイベントを通知するリスナー
     */
    public void setListener(LorlevikWebViewListener listener) {
        // Page, tap, error, no-ad and onShown notifications read this field each time, so the
        // change takes effect at once for them.
        this.listener = listener;
    }

    /**
     * WebViewの各種設定を行う
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings(final Context context, final AdSetting setting,
                                   LorlevikWebViewClient client) {
        // WebSettings
        this.getSettings().setJavaScriptEnabled(true);

        // The mixed-content setting exists only from LOLLIPOP on; older releases skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Turns on DOM storage and sets geolocation here; geolocation is enabled only when at
        // least one location permission is granted to the app.
        this.configureDatabase(context, this.getSettings());

        // 横スクロールバーの非表示
        this.setHorizontalScrollBarEnabled(false);

        // WebViewの背景色を透過にする
        this.setBackgroundColor(Color.TRANSPARENT);

        // 最初は非表示
        this.setVisibility(View.GONE);

        // クライアントの登録
        this.setWebViewClient(client);

        // user-agentへの追加文字列が存在する場合は追記
        final String userAgentString = setting.getText();
        // The extra text is joined directly to the default user-agent with no separator, so any
        // spacing must be part of the setting's text; a null text keeps the default.
        if (userAgentString != null) {
            this.getSettings().setUserAgentString(
                    this.getSettings().getUserAgentString() + userAgentString);
        }

    }

    /**
     * 可視状態になったタイミングで読み込みが完了してれば通知する
     */
    private void notifyVisibleIfReady() {
        // 可視かつ読み込み済み、かつ未通知の場合は通知
        if (this.listener != null
                && this.getVisibility() == View.VISIBLE && this.pageLoaded
                && !this.notified) {
            // notified is set before onShown is called, so a setVisibility or onPageFinished
            // triggered from inside the callback cannot fire it twice. It stays true until
            // destroy, so a reload or a hide-and-show does not report onShown again.
            this.notified = true;
            this.listener.onShown();
        }
    }


    /**
     * WebView可視状態設定
     *
     * @param visibility 切り替えパターン
     */
    @Override
    public void setVisibility(int visibility) {
        // A call with the current value returns early, so readiness is checked only when the
        // visibility actually changes.
        if (visibility == this.getVisibility()) {
            return;
        }
        super.setVisibility(visibility);

        // 可視設定が含まれていれば可視かどうかの判定
        if (this.getVisibility() == View.VISIBLE) {
            // Handles the case where loading finished while the view was hidden; onPageFinished
            // handles the opposite order.
            this.notifyVisibleIfReady();
        }
    }

    /**
     * Viewがウィンドウ上に出現（貼り付け）された際に呼び出されます。
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The null check keeps one registration per attach; onDetachedFromWindow nulls the field,
        // so the next attach registers a fresh receiver.
        if (this.connectivityReceiver == null) {
            // ConnectivityReceiverのインスタンス生成
            this.connectivityReceiver = new ConnectivityReceiver(this.listener);

            // IntentFilterの設定
            final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

            // BroadcastReceiverの登録
            this.getContext().registerReceiver(this.connectivityReceiver, filter);
        }
    }

    /**
     * Viewがウィンドウ上から削除された際に呼び出されます。
     */
    @Override
    protected void onDetachedFromWindow() {
        // Registration and unregistration are paired through this field. Unregistering a receiver
        // that was never registered throws IllegalArgumentException, and the null check prevents
        // that call.
        if (this.connectivityReceiver != null) {
            // リスナーの解放
            this.connectivityReceiver.release();

            // BroadcastReceiverの登録解除
            this.getContext().unregisterReceiver(this.connectivityReceiver);
            this.connectivityReceiver = null;
        }

        try {
            // The clients are removed first so no page events reach this view during teardown; the
            // client is not set again on a later attach, so a re-attached view no longer receives
            // PageEventListener callbacks.
            this.setWebChromeClient(null);
            this.setWebViewClient(null);
            this.stopLoading();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                this.clearView();
            } else {
                // From API 18 on, the page is replaced by loading about:blank; clearView is used
                // only below that level.
                this.loadUrl("about:blank");
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                freeMemory(); // APIレベル18以下はfreeMemoryでWebView本来が持つメモリーをフリーする
            }
        } catch (Exception e) {
            // Any exception from the teardown calls is logged and swallowed, so
            // super.onDetachedFromWindow still runs.
            LorlevikLogger.verboseWithThrowable(TAG, "要調査：予期せぬException", e);
        }
        super.onDetachedFromWindow();
    }

    /**
     * PageEventListenerに処理前のイベント受け渡し
     *
     * @param view ページの読み込み処理を開始したWebView
     * @param url  ページのURL
     */
    @Override
    public void onPageStarted(WebView view, String url) {
        // A new load clears readiness so that onShown waits for this load's onPageFinished;
        // notified is not reset here.
        this.pageLoaded = false;
    }

    /**
     * PageEventListenerに処理完了のイベント受け渡し
     *
     * @param view ページの読み込み処理が終了したWebView
     * @param url  ページのURL
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        this.pageLoaded = true;
        // Handles the case where the view was already visible when loading completed.
        this.notifyVisibleIfReady();
    }

    /**
     * LorlevikWebViewListenerにタップのイベント受け渡し
     */
    @Override
    public void onTapped() {
        // Events that arrive with no listener set, or after destroy has cleared it, are dropped;
        // onError and onNoAd below follow the same rule.
        if (this.listener != null) {
            this.listener.onTapped();
        }
    }

    /**
     * エラー発生時にエラー情報を渡す
     * LorlevikWebViewListenerにエラーの受け渡し
     *
     * @param view        WebView
     * @param errorCode   エラーコード
     * @param description エラーについての説明
     * @param failingUrl  リクエストに失敗したURL
     */
    @Override
    public void onError(WebView view, int errorCode, String description, String failingUrl) {
        if (this.listener != null) {
            this.listener.onError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * LorlevikWebViewListenerのonNoAdを呼び出す
     */
    @Override
    public void onNoAd() {
        if (this.listener != null) {
            this.listener.onNoAd();
        }
    }

    /**
     * リソースの解放
     */
    @Override
    public void destroy() {
        LorlevikLogger.debug(TAG, "destroy : ");
        // 抑制フラグリセット
        this.listener = null;
        // The connectivity receiver is not touched here; only onDetachedFromWindow unregisters it.
        this.notified = false;
        this.pageLoaded = false;
        super.destroy();
    }

    /**
     * コンテンツサイズ上限に応じて広告のサイズを調整<p>
     * 算出したサイズが未定義（0以下）の場合はサイズを上書きしない
     *
     * @param widthMeasureSpec  上位のViewから指定された幅を示すためのメジャー値
     * @param heightMeasureSpec 上位のViewから指定された高さを示すためのメジャー値
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first, so the WebView's own measurement stays in place whenever either
        // computed size is 0 or less.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int correspondPxW = 0;

        final int modeW = MeasureSpec.getMode(widthMeasureSpec);
        final int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        // For width, an EXACTLY spec is used as given, an AT_MOST spec uses the smaller of the
        // spec size and maxWidth, and UNSPECIFIED uses maxWidth. With maxWidth 320: EXACTLY 500
        // gives 500, AT_MOST 400 gives 320, AT_MOST 300 gives 300, and UNSPECIFIED gives 320.
        if (MeasureSpec.EXACTLY == modeW
                || (MeasureSpec.AT_MOST == modeW
                && sizeW < this.maxWidth)) {
            correspondPxW = sizeW;
        } else {
            correspondPxW = this.maxWidth;
        }

        int correspondPxH = 0;
        final int modeH = MeasureSpec.getMode(heightMeasureSpec);
        final int sizeH = MeasureSpec.getSize(heightMeasureSpec);
        // Height follows the same rule against maxHeight.
        if (MeasureSpec.EXACTLY == modeH
                || (MeasureSpec.AT_MOST == modeH
                && sizeH < this.maxHeight)) {
            correspondPxH = sizeH;
        } else {
            correspondPxH = this.maxHeight;
        }

        // Both sizes must be positive. With both limits still at 0, only EXACTLY specs with
        // positive sizes on both axes override the measurement.
        if (0 < correspondPxW && 0 < correspondPxH) {
            this.setMeasuredDimension(correspondPxW, correspondPxH);
        }
    }

    /**
     * コンテンツサイズ上限をセット
     *
     * @param maxWidth  横幅
     * @param maxHeight 縦幅
     */
    void setMaxSize(int maxWidth, int maxHeight) {
        // The new limits apply from the next measure pass; this method does not request a layout.
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * HTML内のパラメータを広告ID追跡に関する設定 を含む値に置き換え
     *
     * @param html HTMLソース
     * @return parameter HTML内のパラメータを置き換えた値で、返却する
     */
    String appendNotTracking(final String html) {
        // Each fetching method obtains its value and hands it to its Value variant, which only
        // replaces the token through SdkUtils.replaceAll, so the replacement can also be done with
        // a value supplied by the caller.
        final String notAdTrackingParam = SdkUtils.getNotAdTrackingParam(this.getContext());
        return this.appendNotTrackingValue(html, notAdTrackingParam);
    }

    /**
     * HTML内のパラメータを広告ID追跡に関する設定 を含む値に置き換え
     *
     * @param html               HTMLソース
     * @param notAdTrackingParam 広告ID追跡可否が含まれたUrlパラメータ
     * @return parameter HTML内のパラメータを置き換えた値で、返却する
     */
    String appendNotTrackingValue(final String html, final String notAdTrackingParam) {
        return SdkUtils.replaceAll(html,
                "_lorlevik-sdk-not-tracking_", notAdTrackingParam);
    }

    /**
     * HTML内のパラメータを広告ID に関する設定 を含む値に置き換え
     *
     * @param html HTMLソース
     * @return parameter HTML内のパラメータを置き換えた値で、返却する
     */
    String appendAdId(final String html) {
        final String adid = SdkUtils.getAdid(this.getContext());
        return this.appendAdIdValue(html, adid);
    }

    /**
     * HTML内のパラメータを広告ID に関する設定 を含む値に置き換え
     *
     * @param html     HTMLソース
     * @param adIdText 端末IDが含まれた文字列
     * @return HTML内のパラメータを置き換えた値で、返却する
     */
    String appendAdIdValue(final String html, final String adIdText) {
        return SdkUtils.replaceAll(html,
                "_lorlevik-sdk-ad-id_", adIdText);
    }

    /**
     * HTML内のパラメータをバンドルIDを含む値に置き換え
     *
     * @param html HTMLソース
     * @return parameter HTML内のパラメータを置き換えた値で返却する
     */
    String appendBundleId(final String html) {
        // The app's taskAffinity is used as the identifier; when it is null or empty, the token is
        // left in the HTML.
        final String identifier = this.getContext().getApplicationInfo().taskAffinity;
        if (!TextUtils.isEmpty(identifier)) {
            return this.appendBundleIdValue(html, identifier);
        }
        return html;
    }

    /**
     * HTML内のパラメータをバンドルIDを含む値に置き換え
     *
     * @param html       HTMLソース
     * @param identifier バンドルID
     * @return parameter HTML内のパラメータを置き換えた値で返却する
     */
    String appendBundleIdValue(final String html, final String identifier) {
        return SdkUtils.replaceAll(html,
                "_lorlevik-sdk-bundle-identifier_", identifier);
    }

    /**
     * HTML内のパラメータをSDKバージョンを含む値に置き換え
     *
     * @param html HTMLソース
     * @return parameter HTML内のパラメータを置き換えた値で、返却する
     */
    String appendSdkVersion(final String html) {
        // The SDK version is a fixed string literal, not read from the package.
        return SdkUtils.replaceAll(html,
                "_lorlevik-sdk-version_", "4.4.0");
    }

    /**
     * HTML内のパラメータを実行中のアプリケーションのバージョン情報を含む値に置き換え
     *
     * @param html HTMLソース
     * @return HTML内のパラメータを置き換えた値で、返却する
     */
    String appendAppVersion(final String html) {
        String versionName = null;
        try {
            // Flags of 0 request only the basic package data; versionName is the only field read.
            final PackageInfo packageInfo = this.getContext().getPackageManager()
                    .getPackageInfo(this.getContext().getPackageName(), 0);

            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LorlevikLogger.verboseWithThrowable(TAG, "バージョン番号の取得失敗", e);
        }
        // When the lookup fails or versionName is empty, the token is left in the HTML.
        if (!TextUtils.isEmpty(versionName)) {
            return this.appendAppVersionValue(html, versionName);
        }
        return html;
    }

    /**
     * HTML内のパラメータを実行中のアプリケーションのバージョン情報を含む値に置き換え
     *
     * @param html    HTMLソース
     * @param versionName アプリバージョン
     * @return HTML内のパラメータを置き換えた値で、返却する
     */
    String appendAppVersionValue(final String html, final String versionName) {
        return SdkUtils.replaceAll(html,
                "_lorlevik-sdk-app-version_", versionName);
    }

    /**
     * HTML内のパラメータを広告クラス名を含む値に置き換え
     *
     * @param html HTMLソース
     * @return parameter HTML内のパラメータを置き換えた値で、返却する
     */
    String appendClassName(final String html) {
        // Both factories pass the same className, BaseAdView's simple name.
        return SdkUtils.replaceAll(html,
                "_lorlevik-sdk-classname_", this.className);
    }

    /**
     * HTML内のパラメータをWebViewの横幅を含む値に置き換え
     *
     * @param html HTMLソース
     * @return HTML内のパラメータを置き換えた値で、返却する
     */
    String appendWebViewWidth(final String html) {
        // The width is taken in this order: the laid-out width, then this view's LayoutParams
        // width if the view is not yet laid out, then the parent's width and the parent's
        // LayoutParams width. LayoutParams can hold MATCH_PARENT (-1) or WRAP_CONTENT (-2), so a
        // WRAP_CONTENT view inside an unlaid-out MATCH_PARENT parent inserts "-1".
        int width = this.getWidth();
        if (width == 0) {
            final ViewGroup.LayoutParams lp = this.getLayoutParams();
            if (lp != null) {
                width = lp.width;
            }
        }

        if (width <= 0) {
            // When there is no parent, the value found on this view is kept.
            final View parent = (View) this.getParent();
            if (parent != null) {
                width = parent.getWidth();
                if (width == 0) {
                    final ViewGroup.LayoutParams lp = parent.getLayoutParams();
                    if (lp != null) {
                        width = lp.width;
                    }
                }
            }
        }
        return SdkUtils.replaceAll(html,
                "_lorlevik-sdk-webview-width_", Integer.toString(width));
    }

    /**
     * HTML内のパラメータをWebViewの縦幅を含む値に置き換え
     *
     * @param html HTMLソース
     * @return HTML内のパラメータを置き換えた値で、返却する
     */
    String appendWebViewHeight(final String html) {
        // Uses the same fallback chain as the width, applied to heights.
        int height = this.getHeight();
        if (height == 0) {
            final ViewGroup.LayoutParams lp = this.getLayoutParams();
            if (lp != null) {
                height = lp.height;
            }
        }

        if (height <= 0) {
            final View parent = (View) this.getParent();
            if (parent != null) {
                height = parent.getHeight();
                if (height == 0) {
                    final ViewGroup.LayoutParams lp = parent.getLayoutParams();
                    if (lp != null) {
                        height = lp.height;
                    }
                }
            }
        }

        return SdkUtils.replaceAll(html,
                "_lorlevik-sdk-webview-height_", Integer.toString(height));
    }

    /**
     * HTML内のパラメータをスクリーンの横幅を含む値に置き換え
     *
     * @param html HTMLソース
     * @return HTML内のパラメータを置き換えた値で、返却する
     */
    String appendScreenWidth(final String html) {
        // Screen sizes are the pixel values from the resources' display metrics.
        return SdkUtils.replaceAll(html,
                "_lorlevik-sdk-screen-width_",
                String.valueOf(this.getContext().getResources()
                        .getDisplayMetrics().widthPixels));
    }

    /**
     * HTML内のパラメータをスクリーンの縦幅を含む値に置き換え
     *
     * @param html HTMLソース
     * @return HTML内のパラメータを置き換えた値で、返却する
     */
    String appendScreenHeight(final String html) {
        return SdkUtils.replaceAll(html,
                "_lorlevik-sdk-screen-height_",
                String.valueOf(this.getContext().getResources()
                        .getDisplayMetrics().heightPixels));
    }

    /**
     * HTML内のパラメータを上3けたが国コードを含む値に置き換え
     * SIMが未挿入時は置換えず
     *
     * @param html HTMLソース
     * @return HTML内のパラメータを置き換えた値で、返却する
     */
    String appendMobileCountryCode(final String html) {
        String value = html;
        final TelephonyManager telephonyManager =
                (TelephonyManager) this.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // When the SIM is not ready, or the operator string is empty or shorter than 3 characters,
        // the token stays in the HTML. Otherwise the first three characters are used, so "12345"
        // gives "123".
        if (TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()) {
            final String networkOperator = telephonyManager.getSimOperator();
            if (!TextUtils.isEmpty(networkOperator)) {
                if (networkOperator.length() >= 3) {
                    value = this.appendMobileCountryCodeValue(value, networkOperator.substring(0, 3));
                }
            }
        }
        return value;
    }

    /**
     * HTML内のパラメータを上3けたが国コードを含む値に置き換え
     *
     * @param html           HTMLソース
     * @param mobileCountry 国コード
     * @return HTML内のパラメータを置き換えた値で、返却する
     */

    String appendMobileCountryCodeValue(final String html, final String mobileCountry) {
        return SdkUtils.replaceAll(html,
                "_lorlevik-sdk-mobile-country-code_", mobileCountry);
    }

    /**
     * HTML内のパラメータを後半はネットワークコードを含む値に置き換え
     * SIMが未挿入時は置換えず
     *
     * @param html HTMLソース
     * @return HTML内のパラメータを置き換えた値で、返却する
     */

    String appendMobileNetworkCode(final String html) {
        String value = html;
        final TelephonyManager telephonyManager =
                (TelephonyManager) this.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The network code is everything after the first three characters and needs at least five
        // characters in total: "12345" gives "45", while "1234" leaves the token in place.
        if (TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()) {
            final String networkOperator = telephonyManager.getSimOperator();
            if (!TextUtils.isEmpty(networkOperator)) {
                if (networkOperator.length() >= 5) {
                    value = this.appendMobileNetworkCodeValue(value,
                            networkOperator.substring(3, networkOperator.length()));
                }
            }
        }
        return value;
    }

    /**
     * HTML内のパラメータを後半のネットワークコードを含む値に置き換え
     *
     * @param html                   HTMLソース
     * @param networkCode ネットワークコード
     * @return HTML内のパラメータを置き換えた値で、返却する
     */
    String appendMobileNetworkCodeValue(final String html, final String networkCode) {
        return SdkUtils.replaceAll(html,
                "_lorlevik-sdk-mobile-network-code_", networkCode);
    }

    /**
     * HTML内のパラメータを実行環境の言語とコード情報を含む値に置き換え
     *
     * @param html HTMLソース
     * @return HTML内のパラメータを置き換えた値で、返却する
     */
    String appendLocale(final String html) {
        // Locale.toString joins language and country with an underscore, for example "ja_JP".
        return SdkUtils.replaceAll(html,
                "_lorlevik-sdk-locale_", Locale.getDefault().toString());
    }

    /**
     * HTML内のパラメータを実行環境を含む値に置き換え
     *
     * @param html HTMLソース
     * @return HTML内のパラメータを置き換えた値で、返却する
     */
    String appendEnvironment(final String html) {
        return SdkUtils.replaceAll(html,
                "_lorlevik-sdk-environment_", "Native");
    }

    /**
     * 各種パラメータを含むHTMLに変更
     *
     * @param html HTMLソース
     * @return HTML内のパラメータを置き換えた値で、返却する
     */
    String appendAllParams(final String html) {
        // Each step works on the previous step's output. A step whose value is unavailable (bundle
        // ID, app version, country or network code) leaves its own token unchanged. The width and
        // height steps read the layout state at the moment of the call.
        String value = html;
        value = this.appendNotTracking(value);
        value = this.appendAdId(value);
        value = this.appendBundleId(value);
        value = this.appendSdkVersion(value);
        value = this.appendAppVersion(value);
        value = this.appendClassName(value);
        value = this.appendWebViewWidth(value);
        value = this.appendWebViewHeight(value);
        value = this.appendScreenWidth(value);
        value = this.appendScreenHeight(value);
        value = this.appendMobileCountryCode(value);
        value = this.appendMobileNetworkCode(value);
        value = this.appendLocale(value);
        value = this.appendEnvironment(value);
        return value;
    }

    /**
     * 指定したHTMLからWebViewに設定
     * HTML内のパラメータを適宜変換
     *
     * @param adHtml WebViewに表示するHTMLソース
     */
    public void loadAdHtml(String adHtml) {
        adHtml = this.appendAllParams(adHtml);
        LorlevikLogger.verbose(TAG, "setAdHtml : adHtml is " + adHtml);
        // The base URL from SdkUtils.getServerUrl becomes the page's origin, and relative resource
        // paths resolve against it; no history URL is given.
        this.loadDataWithBaseURL(SdkUtils.getServerUrl(), adHtml, "text/html", "UTF-8", null);
    }

    /**
     * 指定したHTMLに背景色を設定してWebViewに設定
     * HTML内のパラメータを適宜変換
     *
     * @param adHtml       WebViewに表示するHTMLソース
     * @param colorCode    背景色
     */
    public void loadAdHtmlWithBackground(String adHtml, String colorCode) {
        // The background style is inserted first, and loadAdHtml then replaces tokens in the
        // decorated markup.
        this.loadAdHtml(this.setHtmlBackgroundColor(adHtml, colorCode));
    }

    /**
     * データベース、DOMストレージおよび位置情報の設定
     *
     * @param context  コンテキスト
     * @param settings WebSetting
     */
    void configureDatabase(Context context, WebSettings settings) {
        LorlevikLogger.debug(TAG, "setDatabase : ");
        // データベースの有効
        // API Level18以下対応
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //データベースのパスを指定(デフォルトのパスを指定)
            final String databasePath = "data/data/" + context.getApplicationContext().getPackageName() + "/database";
            // A database path is set only on API 18 and below, and it is built from the
            // application's package name.
            settings.setDatabasePath(databasePath);
        }

        // DOM storage is enabled on every API level.
        settings.setDomStorageEnabled(true);

        // 権限のチェック
        final String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        // 権限があればtrue、なければfalse
        final boolean hasPermissions = this.hasPermissions(context, permissions);

        settings.setGeolocationEnabled(hasPermissions);
    }

    /**
     * Returns true when at least one listed permission is granted to the app's package, and false
     * for an empty array or when none is granted; fine and coarse location count alike.
     */
    private boolean hasPermissions(final Context context, final String[] permissions) {
        boolean hasPermissions = false;
        final PackageManager packageManager = context.getPackageManager();
        final String packageName = context.getPackageName();

        for (final String permission : permissions) {
            if (packageManager.checkPermission(permission, packageName)
                    == PackageManager.PERMISSION_GRANTED) {
                hasPermissions = true;
            }
        }
        return hasPermissions;
    }

    /**
     * HTMLのBackgroundColorの設定
     *
     * @param html      HTMLソース
     * @param colorCode 背景色
     * @return HTML内のパラメータを置き換えた値で、返却する
     */
    private String setHtmlBackgroundColor(String html, String colorCode) {
        LorlevikLogger.debug(TAG, "setHTMLBackgroundColor : color is " + colorCode);
        // A null or empty color returns the html unchanged and leaves the view's background as it
        // is.
        if (!TextUtils.isEmpty(colorCode)) {
            final String style = "<style type=\"text/css\">body{background-color:#"
                    + colorCode + ";}</style>";
            // The split with limit 2 cuts only at the first "</head>":
            // "<html><head></head><body>x</body></html>" becomes "<html><head>" and
            // "<body>x</body></html>", and the style goes between the two with "</head>" restored.
            final String[] tagValueList = html.split("</head>", 2);
            final StringBuffer decorateHTML = new StringBuffer();
            if (tagValueList.length < 2) {
                // headの閉じタグがない断片はスタイルを先頭に置く
                decorateHTML.append(style).append(html);
            } else {
                decorateHTML.append(tagValueList[0]).append(style).append("</head>").append(tagValueList[1]);
            }

            try {
                // The native background also takes the color. colorCode comes without "#", so
                // "FF0000" yields body{background-color:#FF0000;} and Color.parseColor("#FF0000").
                // An unparseable code is only logged, and the HTML style is still kept.
                this.setBackgroundColor(Color.parseColor("#" + colorCode));
            } catch (IllegalArgumentException e) {
                LorlevikLogger.debugWithThrowable(TAG, "広告の背景色設定に失敗", e);
            }
            html = decorateHTML.toString();
        }
        return html;
    }
}
