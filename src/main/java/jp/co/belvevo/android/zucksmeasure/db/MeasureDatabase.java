/*
 * Keeps a measurement-finished flag in a local SQLite table whose rows start empty. Callers call
 * openDatabase first, then getDatabase or markFinished, and closeDatabase last. markFinished
 * writes through the handle that openDatabase stores in the field, so it needs that call first.
 */
package jp.co.belvevo.android.zucksmeasure.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 計測状態を保持するデータベースクラスです。
 * 
 */
public final class MeasureDatabase extends SQLiteOpenHelper {
	/**
	 * データベースファイル名
	 */
	private static final String DB_NAME = "belvevo_measure.db";
	/**
	 * データベースバージョン
	 */
	private static final int DB_VERSION = 1;
	/**
	 * オープン中のデータベース
	 */
	private SQLiteDatabase database;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            アクティビティ
	 */
	public MeasureDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * テーブル作成
	 * 
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// 行が無い間は計測中(status 1で計測終了)
		db.execSQL("CREATE TABLE measure_status (_id INTEGER PRIMARY KEY, status INTEGER NOT NULL)");
	}

	/**
	 * テーブル更新
	 * 
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * データベースをオープンする
	 * 
	 */
	public final void openDatabase() {
		database = getWritableDatabase();
	}

	/**
	 * オープン中のデータベースを取得する
	 * 
	 * @return SQLiteDatabase データベース
	 */
	public final SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * 計測終了を記録する
	 * 
	 */
	public final void markFinished() {
		ContentValues values = new ContentValues();
		values.put("_id", 1);
		values.put("status", 1);
		// replace() inserts or overwrites the row with _id 1, so repeated calls still leave a
		// single row with status 1.
		database.replace("measure_status", null, values);
	}

	/**
	 * データベースをクローズする
	 * 
	 */
	public final void closeDatabase() {
		close();
		// After this, getDatabase returns null until openDatabase runs again.
		database = null;
	}
}
