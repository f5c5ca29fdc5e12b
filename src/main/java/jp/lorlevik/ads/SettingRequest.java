/*
 * Fetches one media ID's setting XML on whatever thread runs it, turns it into an AdSetting and
 * stores it in SettingStore. run repeats the fetch until a document arrives or the retries run
 * out, then passes it to parse. parse turns a non-ok status, a missing ad HTML or a bad number
 * into a RequestException carrying a RequestError. The listener hears onLoaded or onFailed, then
 * onFinished from the finally block, which runs even if another exception escapes.
 */
package jp.lorlevik.ads;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 広告設定を取得してSettingStoreに保存するリクエスト. ワーカースレッドで実行する.
 * <p>
 * 設定XMLの形式:
 * <pre>
 * &lt;setting status="ok"&gt;            ok / noad / invalid（メディアＩＤ不正）/ その他
 *   &lt;error&gt;エラーメッセージ&lt;/error&gt;
 *   &lt;mode&gt;APIモード&lt;/mode&gt;
 *   &lt;refreshTime&gt;30&lt;/refreshTime&gt;  自動更新までの時間（秒）、0以下は更新しない
 *   &lt;loadTime&gt;5000&lt;/loadTime&gt;      更新の何ミリ秒前に裏のビューを読み込むか
 *   &lt;browser&gt;1&lt;/browser&gt;
 *   &lt;text&gt;user-agentへの追加文字列&lt;/text&gt;
 *   &lt;ad&gt;&lt;html&gt;広告HTML&lt;/html&gt;&lt;backColor&gt;FFFFFF&lt;/backColor&gt;&lt;/ad&gt;
 *   &lt;intervals&gt;&lt;interval start="3" end="500"/&gt;&lt;/intervals&gt;
 *   &lt;info adUrl="" width="320" height="50" duration="0" title="" priority="0"/&gt;
 * &lt;/setting&gt;
 * </pre>
 */
class SettingRequest implements Runnable {

    private static final String TAG = SettingRequest.class.getSimpleName();

    /**
     * リクエストのエラー種別
     */
    enum RequestError {
        NetworkError,
        MediaIdError,
        NoAd,
        ServerError,
    }

    /**
     * リクエスト結果の通知先. onFinishedは常に最後に呼ばれる.
     */
    interface RequestListener {
        void onLoaded();

        void onFailed(RequestError error, String message);

        void onFinished();
    }

    /**
     * 設定XMLを広告設定にできなかった理由
     */
    static class RequestException extends Exception {
        final RequestError error;

        RequestException(RequestError error, String message) {
            super(message);
            this.error = error;
        }
    }

    private final Context context;
    private final String mediaId;
    private final int retryCount;
    private final RequestListener listener;

    /**
     * @param retryCount 取得に失敗した場合に再試行する回数
     */
    SettingRequest(Context context, String mediaId, int retryCount, RequestListener listener) {
        this.context = context;
        this.mediaId = mediaId;
        this.retryCount = retryCount;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            Document doc = null;
            // With retryCount 2 the loop fetches at most three times (i = 0, 1, 2). A negative
            // count fetches nothing and ends in NetworkError.
            for (int i = 0; doc == null && i <= retryCount; i++) {
                doc = XmlFetcher.fetchDocument(context, SdkUtils.buildUrl(mediaId));
            }
            if (doc == null) {
                listener.onFailed(RequestError.NetworkError, "Failed to fetch the setting.");
            } else {
                // parse throws before put, so a rejected setting leaves any stored setting for
                // this media ID unchanged.
                SettingStore.getInstance().put(mediaId, parse(mediaId, doc));
                listener.onLoaded();
            }
        } catch (RequestException e) {
            LorlevikLogger.debug(TAG, "run : " + e.error + " " + e.getMessage());
            listener.onFailed(e.error, e.getMessage());
        } finally {
            listener.onFinished();
        }
    }

    /**
     * 設定XMLを広告設定にする.
     */
    static AdSetting parse(String mediaId, Document doc) throws RequestException {
        final Element root = doc.getDocumentElement();
        // A missing status attribute is not "ok" and so ends as ServerError.
        final String status = root.getAttribute("status");
        // The error text is read before the status checks so each failure can carry it as its
        // message. It is null when there is no error element.
        final String error = text(root, "error");
        if ("noad".equals(status)) {
            throw new RequestException(RequestError.NoAd, error);
        } else if ("invalid".equals(status)) {
            throw new RequestException(RequestError.MediaIdError, error);
        } else if (!"ok".equals(status)) {
            throw new RequestException(RequestError.ServerError, error);
        }

        final Element adElement = child(root, "ad");
        // A missing ad element and an empty html element both count as NoAd, even when the status
        // is ok.
        final String html = adElement == null ? null : text(adElement, "html");
        if (TextUtils.isEmpty(html)) {
            throw new RequestException(RequestError.NoAd, "The setting has no ad.");
        }
        final AdContent ad = new AdContent();
        ad.setAdHtml(html);
        ad.setBackColor(text(adElement, "backColor"));

        final AdSetting setting = new AdSetting();
        setting.setMediaId(mediaId);
        setting.setAd(ad);
        setting.setErrorMessages(error);
        setting.setMode(text(root, "mode"));
        final String text = text(root, "text");
        // setText is only called when a text element exists.
        if (text != null) {
            setting.setText(text);
        }
        // Every value passes through number(), so a missing or empty value becomes 0 and a
        // non-integer raises NumberFormatException, which is rethrown below as ServerError. The
        // (int) casts keep only the low 32 bits of larger values.
        try {
            setting.setRefreshTime(number(text(root, "refreshTime")));
            setting.setLoadTime(number(text(root, "loadTime")));
            setting.setBrowser((int) number(text(root, "browser")));

            final Element intervals = child(root, "intervals");
            if (intervals != null) {
                final ArrayList<AdSetting.Interval> list = new ArrayList<AdSetting.Interval>();
                // This matches interval elements at any depth under intervals, in document order.
                final NodeList items = intervals.getElementsByTagName("interval");
                for (int i = 0; i < items.getLength(); i++) {
                    final Element item = (Element) items.item(i);
                    // A missing attribute reads as empty and so counts as 0. For example,
                    // start="3" with no end gives Interval(3, 0).
                    list.add(new AdSetting.Interval((int) number(item.getAttribute("start")),
                            (int) number(item.getAttribute("end"))));
                }
                setting.setIntervals(list);
            }

            final Element infoElement = child(root, "info");
            if (infoElement != null) {
                final AdInfo info = new AdInfo();
                info.setAdUrl(infoElement.getAttribute("adUrl"));
                info.setWidth((int) number(infoElement.getAttribute("width")));
                info.setHeight((int) number(infoElement.getAttribute("height")));
                info.setDuration((int) number(infoElement.getAttribute("duration")));
                info.setTitle(infoElement.getAttribute("title"));
                info.setPriority((int) number(infoElement.getAttribute("priority")));
                setting.setInfo(info);
            }
        } catch (NumberFormatException e) {
            throw new RequestException(RequestError.ServerError, "Invalid number: " + e.getMessage());
        }
        return setting;
    }

    /**
     * Returns the first element with that name anywhere below parent, not only a direct child, or
     * null when there is none.
     */
    private static Element child(Element parent, String name) {
        final NodeList list = parent.getElementsByTagName(name);
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }

    private static String text(Element parent, String name) {
        final Element element = child(parent, name);
        // getTextContent joins the text of all descendants, so markup nested inside html or error
        // is flattened into the result.
        return element == null ? null : element.getTextContent();
    }

    /**
     * 空の値は0とする.
     */
    private static long number(String value) {
        // Whitespace is trimmed before parsing, so " 30 " gives 30. A value of only spaces is not
        // empty to isEmpty, trims to "", and throws NumberFormatException.
        return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value.trim());
    }
}
