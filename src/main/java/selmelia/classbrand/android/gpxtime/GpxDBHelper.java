/*
 * SQLite helper for a timing.db file kept on external storage rather than in app-private storage.
 * It creates a table of weekday on/off time rows and a one-row status table seeded with timing 0.
 * Raising the version drops both tables and rebuilds them empty.
 */
package selmelia.classbrand.android.gpxtime;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

public class GpxDBHelper extends SQLiteOpenHelper {

	private static final String TIME_DATABASE_NAME = "timing.db";

	private static final int TIME_DATABASE_VERSION = 1;

	public GpxDBHelper(Context context) {
		// The name passed is a full path, so the file lives in the gpxtime/time_db folder;
		// GpxTimingDatabasePath is static and set at class load, before this runs.
		this(context, GpxTimingDatabasePath + TIME_DATABASE_NAME, null, TIME_DATABASE_VERSION);
	}

	public GpxDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public static final String GpxTimingDatabasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gpxtime/time_db/";

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table Weekmisspower(" +
				"weekmoissid Integer primary key autoincrement," +
				"week varchar(10)," +
				"ontime varchar(10)," +
				"offtime varchar(10)," +
				"addtime datetime)");
		// Seeded with one row, so the status table is not empty after creation.
		db.execSQL("create table Status_power(timing int)");
		db.execSQL("insert into Status_power values(0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(GpxDBHelper.class.getName(), "Upgrading database from version" + oldVersion + "to" + newVersion + ",which will destroy all the old data");
		db.execSQL("DROP TABLE IF EXISTS Weekmisspower");
		db.execSQL("DROP TABLE IF EXISTS Status_power");
		onCreate(db);
	}
}
