package jp.co.belvevo.android.zucksmeasure.b;

import android.content.Context;

import jp.co.belvevo.android.zucksmeasure.task.MeasureThread;

/**
 * 計測の入口クラスです。
 * 
 */
public final class b {
	/**
	 * 唯一のインスタンス
	 */
	private static final b a = new b();

	private b() {
	}

	/**
	 * インスタンスを取得する
	 * 
	 * @return b インスタンス
	 */
	public static b a() {
		return a;
	}

	/**
	 * 計測スレッドを開始する
	 * 
	 * @param context
	 *            アクティビティ
	 * @param programCode
	 *            計測用プログラムのプログラムコード
	 */
	public final void a(Context context, String programCode) {
		// Each call starts a new thread, and nothing here stops two measurements from running at
		// once.
		new MeasureThread(context, programCode).start();
	}
}
