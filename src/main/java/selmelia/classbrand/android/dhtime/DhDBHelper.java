/*
 * Opens a SQLite database stored as a file under external storage and defines its schema. The
 * schema has a weekly table of power-on and power-off times, and a one-row table holding the
 * scheduled on/off switch, seeded with 0 so scheduling starts disabled. Any version change drops
 * both tables and rebuilds them empty.
 */
package selmelia.classbrand.android.dhtime;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

public class DhDBHelper extends SQLiteOpenHelper {
	
	private static final String OpenCloseTIME_DATABASE_NAME = "openclosetiming.db";
	private static final int TIME_DATABASE_VERSION = 1;
	
	/**
	 * Built once at class load; the folder must exist before the helper opens the file, which
	 * OpenCloseTimeDao makes sure of.
	 */
	public static final String OpenCloseTimingDatabasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gpxtime/time_db/"; //数据库存储路径
	
	
	//构造函数默认加载数据库
	public DhDBHelper(Context context){
		this(context, OpenCloseTimingDatabasePath + OpenCloseTIME_DATABASE_NAME, null, TIME_DATABASE_VERSION);
	}	
	
	// 构造方法：指定数据库路径
	public DhDBHelper(Context context, String dbFile, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, dbFile, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table Wp_OpencloseTime(openCloseid Integer primary key autoincrement,week varchar(5)," +
				"ontimehour Integer,ontimeminute Integer," +
				" offtimehour Integer,offtimeminute Integer,code Integer)");
		db.execSQL("create table Wp_Openclose_power(openCloseStatus int)");
		//默认不开启定时开关机
		db.execSQL("insert into Wp_Openclose_power values(0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DhDBHelper.class.getName(), "Upgrading database from version"+ oldVersion +"to"+ newVersion +",which will destroy all the old data");		
		db.execSQL("DROP TABLE IF EXISTS Wp_OpencloseTime");	
		db.execSQL("DROP TABLE IF EXISTS Wp_Openclose_power");
		// Recreation reseeds the switch row with 0, so an upgrade also turns scheduling off.
		onCreate(db);
	}

}
