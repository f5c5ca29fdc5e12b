/*
 * Provides helpers for the measurement flow: a connectivity check, fetching a notice URL from the
 * measurement server, opening a URL, and writing localized log lines. fetchNoticeUrl sends an HTTP
 * GET and passes the body to parseResponse, which reads the XML status and may mark the database
 * finished. It then returns the URL or an empty string. Each log call goes through getLogMessage,
 * which reloads a locale-specific properties asset into one shared static Properties.
 */
package jp.co.belvevo.android.zucksmeasure.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.belvevo.android.zucksmeasure.db.MeasureDatabase;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 計測ユーティリティクラス
 * 
 */
public final class MeasureUtil {
	/**
	 * ログメッセージ
	 * 
	 */
	private static Properties messages = new Properties();

	/**
	 * 外部通信利用可能チェック
	 * 
	 * @param ctx
	 *            アクティビティ
	 * @return boolean 外部通信可能な場合はtrue
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		boolean result = false;

		ConnectivityManager conMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, so the null check
		// must come before isConnected.
		if (networkInfo != null && networkInfo.isConnected()) {
			result = true;
		}

		return result;
	}

	/**
	 * URLをオープンする
	 * 
	 * @param ctx
	 *            アクティビティ
	 * @param strUrl
	 *            URL
	 */
	public static void openUrl(Context ctx, String strUrl) {
		logWithDetail(ctx, "jp.zo.belvevo.android.zucksmeasure", "open URL", strUrl);
		Uri uri = Uri.parse(strUrl);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		// setFlags replaces all intent flags; NO_HISTORY keeps the opened activity out of the back
		// stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		ctx.startActivity(intent);
	}

	/**
	 * 計測情報を送信する
	 * 
	 * @param ctx
	 *            アクティビティ
	 * @param programCode
	 *            プログラムコード
	 * @return String NoticeURL
	 */
	public static String fetchNoticeUrl(Context ctx, final String programCode) {
		String retVal = "";
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// 送信先
		final String url = System.getProperty("belvevo.measure.url",
				"http://get.mobu.jp/measure/index.php") + "?programCode=" + programCode;
		// The base URL can be replaced through the belvevo.measure.url system property; the
		// program code is appended as given after ?programCode=.
		logWithDetail(ctx, "jp.zo.belvevo.android.zucksmeasure", "REQUEST_URL", url);
		HttpGet httpRequest = new HttpGet(url);
		HttpParams param = new BasicHttpParams();
		// The connect and read timeouts are both 8000 ms, so a stalled server ends in the catch
		// block below and an empty result.
		HttpConnectionParams.setConnectionTimeout(param, 8000);
		HttpConnectionParams.setSoTimeout(param, 8000);
		httpClient.setParams(param);
		try {
			HttpResponse response = httpClient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream rBuf = entity.getContent();
				retVal = parseResponse(ctx, rBuf);
				rBuf.close();
			}
		} catch (Exception e) {
			// ネットワークエラー
			StringBuilder logMsg = new StringBuilder();
			// Any failure, including timeouts and parse errors thrown by parseResponse, is logged
			// under key 3002 with the exception's class and message, and yields an empty string.
			logMsg.append(getLogMessage(ctx, "3002"));
			logMsg.append(":");
			logMsg.append(e.toString());
			logMsg.append(":");
			logMsg.append(e.getMessage());
			MeasureLog.error("jp.zo.belvevo.android.zucksmeasure", logMsg.toString());
			return "";
		} finally {
			// Runs on every path, so the connections of the client built for this one request are
			// released.
			httpClient.getConnectionManager().shutdown();
		}
		return retVal;
	}

	/**
	 * 計測サーバからのレスポンスを判定します
	 * 
	 * @param rBuf
	 *            サーバからのレスポンス
	 * @return String 広告停止時のジャンプ先URL
	 * @throws IOException
	 *             Failed to read the response
	 * @throws ParserConfigurationException
	 *             Failed to create new DocumentBuilder
	 * @throws SAXException
	 *             Failed to parse the response
	 */
	private static String parseResponse(Context ctx, InputStream rBuf)
			throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Makes the parser reject documents that carry a DOCTYPE declaration; a parser without
			// this feature throws, the exception is ignored, and parsing goes on without it.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// 対応していないパーサの場合はそのまま続行
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(rBuf);
		Element root = doc.getDocumentElement();
		// Only direct children of the root are read, so a Status or NoticeURL nested deeper is not
		// found.
		NodeList nodeList = root.getChildNodes();
		// レスポンスステータス
		String status = "";
		// 広告停止時のジャンプ先URL
		String noticeURL = "";
		// A repeated element overwrites the earlier value, so the last Status and the last
		// non-empty NoticeURL win; an empty NoticeURL element keeps the previous value.
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node child = nodeList.item(i);
			if (child.getNodeName().equals("Status")) {
				status = child.getFirstChild().getNodeValue();
			}
			if (child.getNodeName().equals("NoticeURL")) {
				Node urlNode = child.getFirstChild();
				if (urlNode != null)
					noticeURL = urlNode.getNodeValue();
			}
		}
		logWithDetail(ctx, "jp.zo.belvevo.android.zucksmeasure", "Response Status", status);
		// レスポンスステータス判定
		if (status.equals("OK")) {
			// 動作確認OK
			logLocalized(ctx, "jp.zo.belvevo.android.zucksmeasure", "4003");
			// With status OK the URL is returned even when it is empty, after key 3003 is logged
			// for that case.
			logWithDetail(ctx, "jp.zo.belvevo.android.zucksmeasure", "NoticeURL", noticeURL);
			// ジャンプ先URLが取得できなかった場合
			if (noticeURL == null || noticeURL.equals("")) {
				logLocalized(ctx, "jp.zo.belvevo.android.zucksmeasure", "3003");
			}
		} else if (status.equals("END")) {
			// 動作確認終了
			MeasureDatabase measureDatabase = new MeasureDatabase(ctx);
			// END records the finish in the database before it returns an empty URL.
			measureDatabase.openDatabase();
			measureDatabase.markFinished();
			measureDatabase.closeDatabase();
			logLocalized(ctx, "jp.zo.belvevo.android.zucksmeasure", "4004");
			noticeURL = "";
		} else {
			// 動作確認終了
			logLocalized(ctx, "jp.zo.belvevo.android.zucksmeasure", "4004");
			// Any other status, including a missing Status element that leaves an empty string,
			// also yields an empty URL but leaves the database unchanged.
			noticeURL = "";
		}
		return noticeURL;
	}

	/**
	 * ログクラスのinfoレベルで各国語メッセージをロギング
	 * 
	 * @param ctx
	 *            アクティビティ
	 * @param tag
	 *            ログタグ
	 * @param msg
	 *            プロパティキー
	 */
	public static void logLocalized(Context ctx, String tag, String msg) {
		// getLogMessage never returns null, so a message is always passed on, even if it is only
		// the bracketed key or an empty string.
		String result = getLogMessage(ctx, msg);

		if (result != null) {
			MeasureLog.info(tag, result);
		}
	}

	/**
	 * ログクラスのinfoレベルで各国語メッセージを出力
	 * 
	 * @param ctx
	 *            アクティビティ
	 * @param tag
	 *            ログタグ
	 * @param msg
	 *            プロパティキー
	 * @param detail
	 *            詳細メッセージ
	 */
	private static void logWithDetail(Context ctx, String tag, String msg, String detail) {
		String result = getLogMessage(ctx, msg);
		StringBuilder builder = new StringBuilder();
		// Produces result:detail; for example, key NoticeURL with no properties entry and detail
		// abc logs [NoticeURL]:abc.
		builder.append(result);
		builder.append(":");
		builder.append(detail);
		MeasureLog.info(tag, builder.toString());
	}

	/**
	 * 各国語メッセージを取得
	 * 
	 * @param ctx
	 *            アクティビティ
	 * @param msg
	 *            プロパティキー
	 * @return String メッセージ
	 */
	private static String getLogMessage(Context ctx, String msg) {
		String result = "";
		try {
			// Only a default locale equal to Locale.JAPAN (language ja, country JP) picks the
			// Japanese file; ja with no country falls back to English.
			if (Locale.getDefault().equals(Locale.JAPAN)) {
				InputStream in = ctx.getResources().getAssets()
						.open("belvevo_measure_log_message_jp.properties");
				// load adds to the shared Properties without clearing it, so keys loaded earlier
				// from the other file remain unless they are overwritten.
				messages.load(in);
				in.close();
			} else {
				InputStream in = ctx.getResources().getAssets()
						.open("belvevo_measure_log_message_en.properties");
				messages.load(in);
				in.close();
			}
			// 各国語メッセージ文字列をセット
			StringBuilder builder = new StringBuilder();
			builder.append("[");
			builder.append(msg);
			builder.append("]");
			// A missing key leaves result empty, so key 4003 with no entry formats as [4003].
			if (messages.getProperty(msg) != null) {
				result = messages.getProperty(msg);
			}
			builder.append(result);
			result = builder.toString();
		} catch (Exception e) {
			// An asset or load failure is logged, and the empty string is returned without any
			// bracketed key.
			MeasureLog.errorWithThrowable("jp.zo.belvevo.android.zucksmeasure",
					"2001", e);
		}
		return result;
	}
}
