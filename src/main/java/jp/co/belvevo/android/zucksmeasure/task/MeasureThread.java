/*
 * Asks the server, on a background thread, for a URL tied to a program code and opens it. run
 * reads the status column of the first measure_status row and stops when that value is 1.
 * Otherwise, if a network is available, it calls MeasureUtil.fetchNoticeUrl and hands the result
 * to MeasureUtil.openUrl. The database opened at the start is closed in the finally block on every
 * exit, including the early returns.
 */
package jp.co.belvevo.android.zucksmeasure.task;

import android.content.Context;
import android.database.Cursor;

import jp.co.belvevo.android.zucksmeasure.db.MeasureDatabase;
import jp.co.belvevo.android.zucksmeasure.util.MeasureUtil;

/**
 * 広告停止の問い合わせを行うスレッドクラスです。
 * 
 */
public final class MeasureThread extends Thread {
	/**
	 * このスレッドの属するアクティビティ
	 */
	private Context context;
	/**
	 * 計測用プログラムのプログラムコード
	 */
	private String programCode;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            このスレッドの属するアクティビティ
	 * @param programCode
	 *            計測用プログラムのプログラムコード
	 */
	public MeasureThread(Context context, final String programCode) {
		this.context = context;
		this.programCode = programCode;
	}

	/**
	 * スレッド処理
	 * 
	 */
	@Override
	public final void run() {
		MeasureDatabase db = new MeasureDatabase(context);
		try {
			db.openDatabase();
			// 広告停止問い合わせ中であるかが0(問い合わせてない)である場合処理実行
			Cursor cursor = db.getDatabase().query("measure_status", new String[] { "status" },
					null, null, null, null, null);
			boolean status = false;
			// An empty table leaves status false, so the request is still made; only the first row
			// is ever read.
			if (cursor.moveToFirst()) {
				if (cursor.getInt(cursor.getColumnIndex("status")) == 1) {
					status = true;
				}
			} else {
				status = false;
			}
			cursor.close();
			// 広告停止問い合わせ中である
			if (status) {
				return;
			}
			MeasureUtil.logLocalized(context, "jp.zo.belvevo.android.zucksmeasure", "4001");
			// ネットワーク接続可能チェック
			if (MeasureUtil.isNetworkAvailable(context)) {
				// リクエストURL組み立て
				String requestURL = MeasureUtil.fetchNoticeUrl(context, programCode);
				// fetchNoticeUrl returns an empty string on failure or on a non-OK status, so
				// nothing opens then; otherwise the code is appended as given, so URL X with code
				// P opens XP.
				if (requestURL != null && !requestURL.equals("")) {
					requestURL += programCode;
					MeasureUtil.openUrl(context, requestURL);
					MeasureUtil.logLocalized(context, "jp.zo.belvevo.android.zucksmeasure", "4002");
				}
			} else {
				// ネットワーク接続エラー
				MeasureUtil.logLocalized(context, "jp.zo.belvevo.android.zucksmeasure", "3001");
				return;
			}
		} finally {
			db.closeDatabase();
		}
	}
}
