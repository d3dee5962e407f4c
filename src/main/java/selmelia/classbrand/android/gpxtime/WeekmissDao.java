/*
 * Reads and writes two SQLite tables through GpxDBHelper: Weekmisspower holds one row per on/off
 * schedule entry for a week, and Status_power holds a timing switch value. Each method opens a
 * database from the helper, runs one statement, then closes it and its cursor before returning;
 * the handle sits in the shared field sq between those steps. The constructor makes sure the
 * database folder exists before the helper is built.
 */
package selmelia.classbrand.android.gpxtime;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeekmissDao {

	private Context context;
	private GpxDBHelper dbHelper;
	private SQLiteDatabase sq;

	public WeekmissDao(Context context) {
		this.context = context;
		File file = new File(GpxDBHelper.GpxTimingDatabasePath);
		// mkdirs also creates any missing parent folders; if the folder already exists nothing is
		// done.
		if (!file.exists()) {
			file.mkdirs();
		}
		dbHelper = new GpxDBHelper(context);
	}

	/* 查询记录 */
	public List<Weekmiss> findlogAll(String week) {
		List<Weekmiss> lWeekmisses = new ArrayList<Weekmiss>();
		sq = dbHelper.getReadableDatabase();
		// "week" is matched as a substring, so week "12" also returns a week of "112".
		// Columns are read by position: id, week, ontime, offtime.
		Cursor cursor = sq.rawQuery(
				"select * from Weekmisspower where week like ?  group by week,weekmoissid",
				new String[] { "%" + week + "%" });
		// Grouping by week and id keeps one row per id, so each stored schedule entry becomes one
		// Weekmiss; no match gives an empty list, never null.
		while (cursor.moveToNext()) {
			Weekmiss weekmiss = new Weekmiss();
			weekmiss.setWeekmoissid(cursor.getInt(0));
			weekmiss.setWeek(cursor.getString(1));
			weekmiss.setOntime(cursor.getString(2));
			weekmiss.setOfftime(cursor.getString(3));
			lWeekmisses.add(weekmiss);
		}
		cursor.close();
		sq.close();
		return lWeekmisses;
	}

	/**
	 * 将字符串转为时间戳
	 */
	public final static java.sql.Date stringDate(String dateTime)
			throws Exception {
		// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over. HH counts hours 0 to 23.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.ENGLISH);
		format.setLenient(false);
		java.util.Date date = format.parse(dateTime);
		// The result keeps the parsed instant's full millisecond value; text that does not match
		// the pattern makes parse throw ParseException.
		return new java.sql.Date(date.getTime());
	}

	/* 添加记录 */
	public void Inserweek(Weekmiss weekmiss) throws SQLException, Exception {
		// 格式化获取系统日期
		java.util.Date date = new java.util.Date();
		// The insert time uses the device clock and default locale, and the same pattern that
		// stringDate parses.
		String addtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		sq = dbHelper.getWritableDatabase();
		// weekmoissid is left out of the column list, so the caller's id on the Weekmiss is
		// ignored.
		sq.execSQL(
				"insert into Weekmisspower(week,ontime,offtime,addtime) values(?,?,?,?)",
				new Object[] { weekmiss.getWeek(), weekmiss.getOntime(),
						weekmiss.getOfftime(), addtime });
		sq.close();
	}

	/* 删除记录 */
	public void Deleteweek(int weekid) {
		sq = dbHelper.getWritableDatabase();
		// An id with no matching row deletes nothing and raises no error.
		sq.execSQL("delete from Weekmisspower where weekmoissid=?",
				new Object[] { weekid });
		sq.close();
	}

	/* 删除所有 */
	public void Deletetall() {
		sq = dbHelper.getReadableDatabase();
		sq.execSQL("delete from Weekmisspower");
		sq.close();
	}

	/* 查询记录 */
	public Weekmiss find() {
		sq = dbHelper.getReadableDatabase();
		Cursor cursor = sq.rawQuery("select * from Status_power", null);
		// Only the first row is read, and only its first column becomes the timing value; an empty
		// table returns null.
		if (cursor.moveToNext()) {
			Weekmiss weekmoiss = new Weekmiss();
			weekmoiss.setTiming(cursor.getInt(0));
			cursor.close();
			sq.close();
			return weekmoiss;
		}
		cursor.close();
		sq.close();
		return null;
	}

	/* 修改定时开关状态 */

	public void UpdateStatus_power(int powertiming) {
		sq = dbHelper.getWritableDatabase();
		// With no where clause every row of Status_power gets the new value; the int is joined
		// into the SQL text.
		sq.execSQL("update Status_power  set timing= " + powertiming);
		sq.close();
	}
}
