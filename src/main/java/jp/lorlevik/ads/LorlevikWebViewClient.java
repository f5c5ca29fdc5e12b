/*
 * Passes the ad WebView's page events to one optional PageEventListener and decides the fate of
 * every navigation. Page start, finish and load errors are forwarded as they arrive. In
 * shouldOverrideUrlLoading each navigation is kept out of the WebView: SDK URIs are handled in
 * place, and any other URL is handed to an external activity followed by onTapped. The listener
 * may be unset, so each callback checks it for null first.
 */
package jp.lorlevik.ads;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 広告表示用WebViewのクライアントクラス
 */
class LorlevikWebViewClient extends WebViewClient {

    /**
     * ログ出力のためのログタグ
     */
    private static final String TAG = LorlevikWebViewClient.class.getSimpleName();

    /**
     * ページのイベント通知のためのリスナー
     */
    interface PageEventListener {

        /**
         * ページの読み込みが始まった際に実行されます。
         */
        void onPageStarted(WebView view, String url);

        /**
         * ページの読み込みが終わった際に実行されます。
         */
        void onPageFinished(WebView view, String url);

        /**
         * タップされたリンクをブラウザで開いた際に実行されます。
         */
        void onTapped();

        /**
         * 読み込みエラーが発生した際に実行されます。
         */
        void onError(WebView view, int errorCode, String description, String failingUrl);

        /**
         * 広告が無いことをページが通知した際に実行されます。
         */
        void onNoAd();
    }

    /**
     * 表示する広告（後から読み込む場合はnull）
     */
    private final AdContent ad;

    /**
     * イベント通知用のリスナー
     */
    private PageEventListener pageEventListener;

    /**
     * コンストラクタ
     *
     * @param ad 表示する広告
     */
    LorlevikWebViewClient(final AdContent ad) {
        this.ad = ad;
    }

    /**
     * リスナーのセッター
     *
     * @param listener ページのイベントを通知するリスナー
     */
    void setPageEventListener(final PageEventListener listener) {
        this.pageEventListener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (this.pageEventListener != null) {
            this.pageEventListener.onPageStarted(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (this.pageEventListener != null) {
            this.pageEventListener.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (this.pageEventListener != null) {
            this.pageEventListener.onError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * SDK宛てのURIは読み込まずに処理し、それ以外のリンクはブラウザで開く
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A non-null result marks an SDK URI. Only a notify URI whose action is NoAd reaches the
        // listener, and every other SDK URI is dropped without effect.
        final SdkUri sdkUri = SdkUri.parse(url);
        if (sdkUri != null) {
            // 広告無しの通知
            if (sdkUri.isNotify()
                    && sdkUri.getCommand().getAction() == SdkUri.UriCommand.Action.NoAd
                    && this.pageEventListener != null) {
                this.pageEventListener.onNoAd();
            }
            // Returning true stops the WebView from loading the SDK URI itself.
            return true;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the view's context start the activity even when that context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the URL, the failure is only logged and onTapped below still
            // fires.
            LorlevikLogger.debugWithThrowable(TAG, "ブラウザの起動に失敗", e);
        }
        if (this.pageEventListener != null) {
            this.pageEventListener.onTapped();
        }
        // The ad page stays loaded because the link is opened outside the WebView or not at all.
        return true;
    }
}
