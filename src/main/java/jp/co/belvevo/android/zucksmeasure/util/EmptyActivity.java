/*
 * Records in the measurement database that measuring has finished, closing the database even if
 * marking fails, then finishes at once without setting any layout.
 */
package jp.co.belvevo.android.zucksmeasure.util;

import android.app.Activity;
import android.os.Bundle;

import jp.co.belvevo.android.zucksmeasure.db.MeasureDatabase;

/**
 * 計測外用のアクティビティクラスです。計測終了を記録してすぐに終了します。
 * 
 */
public final class EmptyActivity extends Activity {
	/**
	 * アクティビティのライフサイクル時に呼び出されるメソッド
	 * 
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 計測終了を記録
		MeasureDatabase db = new MeasureDatabase(this);
		try {
			db.openDatabase();
			db.markFinished();
		} finally {
			db.closeDatabase();
		}
		finish();
	}
}
