package jp.co.belvevo.android.zucksmeasure.util;

import android.util.Log;

/**
 * 計測用ログクラス
 * 
 */
public final class MeasureLog {
	/**
	 * ログレベル
	 */
	private static int logLevel = 8;

	/**
	 * 計測情報出力
	 * 
	 * @param tag
	 *            ログタグ
	 * @param msg
	 *            ログメッセージ
	 */
	public static int info(String tag, String msg) {
		return isLoggable(Log.INFO) ? Log.i(tag, msg) : 0;
	}

	/**
	 * 計測エラー出力
	 * 
	 * @param tag
	 *            ログタグ
	 * @param msg
	 *            ログメッセージ
	 */
	public static int error(String tag, String msg) {
		return isLoggable(Log.INFO) ? Log.e(tag, msg) : 0;
	}

	/**
	 * 計測エラー出力
	 * 
	 * @param tag
	 *            ログタグ
	 * @param msg
	 *            ログメッセージ
	 * @param tr
	 *            スタックトレース情報
	 */
	public static int errorWithThrowable(String tag, String msg, Throwable tr) {
		return isLoggable(Log.INFO) ? Log.e(tag, msg, tr) : 0;
	}

	private static boolean isLoggable(int level) {
		// A call logs only when logLevel is at or below the given level; with logLevel 8 and
		// Log.INFO being 4, every method here returns 0 without writing.
		return logLevel <= level;
	}
}
