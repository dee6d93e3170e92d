/*
 * Wraps the app's SQLite database, whose single alarmlog table records alarm entries per camera
 * id. open must be called before querying or deleting, because both use the database it fetches;
 * close releases it through the helper.
 */
package object.p2pipcam.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseUtil {
	private static final String DATABASE_NAME = "camera.db";
	private static final String TABLE_ALARMLOG = "alarmlog";
	private final DatabaseHelper helper;
	private SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created; createtime is text, so ordering
			// by it is textual.
			db.execSQL("create table " + TABLE_ALARMLOG
					+ " (id integer primary key autoincrement, did text not null, content text, createtime text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DatabaseUtil(Context context) {
		helper = new DatabaseHelper(context);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	// This camera's alarm log, newest first.
	public Cursor queryAllAlarmLog(String did) {
		// An unknown id yields an empty cursor, which the caller must still close.
		return db.query(TABLE_ALARMLOG, new String[] { "createtime", "content" }, "did=?",
				new String[] { did }, null, null, "createtime desc");
	}

	/**
	 * Removes every row of this camera with exactly this time string, so entries sharing a time
	 * are deleted together.
	 */
	public void delAlarmLog(String did, String createtime) {
		db.delete(TABLE_ALARMLOG, "did=? and createtime=?", new String[] { did, createtime });
	}
}
