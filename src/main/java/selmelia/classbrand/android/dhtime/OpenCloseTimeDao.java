/*
 * Stores and reads back the weekly power schedule kept in DhDBHelper's database.
 * refreshWeekOpenCloseTime replaces the whole schedule and sets the on/off switch inside one
 * transaction, while findAlltime loads the rows sorted. Both reuse the sq field and close the
 * database before returning, so every call reopens it through the helper.
 */
package selmelia.classbrand.android.dhtime;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import selmelia.classbrand.android.entity.OpenCloseModel;
import selmelia.classbrand.android.logger.Logger;

public class OpenCloseTimeDao {

	private final static String TAG = "OpenCloseTimeDao";

	private Context context;
	private DhDBHelper dbHelper;
	private SQLiteDatabase sq;

	public OpenCloseTimeDao(Context context) {
		super();
		this.context = context;
		// The database file lives in this folder, so it is created before any open is attempted.
		File file = new File(DhDBHelper.OpenCloseTimingDatabasePath);
		if (!file.exists()) {
			file.mkdirs();// 创建文件夹
		}
		dbHelper = new DhDBHelper(context);
	}

	/**
	 * 设置本周的开关机策略
	 * 
	 * @param list
	 * @param enable 总的开关开关
	 */
	public void refreshWeekOpenCloseTime(List<OpenCloseModel> list, boolean enable) {
		try {
			sq = dbHelper.getWritableDatabase();
			sq.beginTransaction();
			// Scheduling is stored as enabled only with a non-empty list; enable with a null or
			// empty list takes the else branch, switching off and clearing the table.
			if (list != null && list.size() > 0 && enable) {
				sq.execSQL("update Wp_Openclose_power  set openCloseStatus= 1");
				// 设置策略时，首先先删除数据库
				sq.execSQL("delete from Wp_OpencloseTime ");
				// 再一次对新数据进行插入操作
				for (OpenCloseModel time : list) {
					// Values cross the column names: week receives getCode() and code receives
					// getDayOfWeek(); findAlltime reads column 1 back into setCode, so the code
					// value round-trips.
					sq.execSQL("insert into Wp_OpencloseTime(week,ontimehour,ontimeminute,offtimehour,offtimeminute,code) values(?,?,?,?,?,?)", new Object[] { time.getCode(),
						time.getOpenTime().getHour(), time.getOpenTime().getMinus(), time.getCloseTime().getHour(), time.getCloseTime().getMinus(), time.getDayOfWeek() });
				}
			} else {
				sq.execSQL("update Wp_Openclose_power  set openCloseStatus= 0 ");
				// 设置策略时，首先先删除数据库
				sq.execSQL("delete from Wp_OpencloseTime ");
			}
			sq.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.t(TAG).d("refreshWeekOpenCloseTime:", e);
		} finally {
			// The database is closed on both paths, so the next call reopens it through the
			// helper. A failed insert rolls back the status and the delete with it.
			if (sq != null) {
				if (sq.isOpen() && sq.inTransaction()) {
					sq.endTransaction();
				}
				sq.close();
			}
		}
	}

	/*
	 * 查询开关机策略表
	 */
	public List<OpenCloseModel> findAlltime() {
		List<OpenCloseModel> list = new ArrayList<>();
		try {
			sq = dbHelper.getReadableDatabase();
			// Because the code column holds the day of week, rows come back sorted by day, then
			// open hour and minute; the indexes below follow the create-table order, with 0 being
			// the id.
			Cursor cs = sq.rawQuery("select * from Wp_OpencloseTime order by code,ontimehour,ontimeminute", null);
			while (cs.moveToNext()) {
				OpenCloseModel time = new OpenCloseModel();
				time.setCode(cs.getString(1));
				time.makeOpenTime(cs.getInt(2), cs.getInt(3));
				time.makeCloseTime(cs.getInt(4), cs.getInt(5));
				Logger.t(TAG).d("time:%s;open:%s:%s;close:%s:%s", time.getCode(), time.getOpenTime().getHour(), time.getOpenTime().getMinus(), time.getCloseTime().getHour(),
					time.getCloseTime().getMinus());
				list.add(time);
			}
			cs.close();
			sq.close();
			Logger.t(TAG).d("list:" + list.size());
			return list;
		} catch (Exception e) {
			Logger.t(TAG).d("findAlltime:", e);
			if (sq != null) {
				sq.close();
			}
			return list;
		}
	}

}
