package android.lamy.log;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LamyLogManager {
    /**
     * ContentResolver routes requests by this authority, so it must match the authority the
     * provider registers.
     */
    private static final String AUTHORITY = "DHLogs";
    private static final String TAG = "LamyLogManager";
    private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/log");

    private static final String DEFAULT_USER = "System";
    private static final String DEFAULT_IP = "local";

    /**
     * @param ctx         : Context
     * @param user        : empty falls back to DEFAULT_USER
     * @param string4Log  : description
     * @param logCategory : category_id
     */
    public static void makeLog(Context ctx, String user, String string4Log, int logCategory) {
        // Uses DEFAULT_IP, so records from this overload show ip "local".
        makeLog(ctx, user, string4Log, DEFAULT_IP, logCategory);
    }

    /**
     * @param ctx         : Context
     * @param user        : empty falls back to DEFAULT_USER
     * @param string4Log  : description
     * @param ip          : empty falls back to DEFAULT_IP
     * @param logCategory : category_id
     */
    public static void makeLog(Context ctx, String user, String string4Log, String ip, int logCategory) {
        ContentResolver cr = ctx.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("user", TextUtils.isEmpty(user) ? DEFAULT_USER : user);
        values.put("content", string4Log);
        values.put("ip", TextUtils.isEmpty(ip) ? DEFAULT_IP : ip);
        // The timestamp is taken at insert time and stored as text in the form year-month-day then
        // 24-hour hours:minutes:seconds, formatted in the default time zone.
        values.put("record_time", date2String(new Date()));
        values.put("category_id", logCategory);

        // 执行insert操作
        cr.insert(CONTENT_URI, values);
    }

    /**
     * @param ctx :Context
     */
    public static List<LamyLogBean> findLogs(Context ctx) {
        // A null context yields null. A provider that returns no cursor yields an empty list
        // instead.
        if (ctx == null) {
            return null;
        }

        ContentResolver cr = ctx.getContentResolver();
        List<LamyLogBean> lamyLogBeans = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Null projection, selection and sort order request all columns of all rows, in the
            // provider's default order.
            cursor = cr.query(CONTENT_URI, null, null, null, null);
            if (cursor == null) {
                return lamyLogBeans;
            }
            while (cursor.moveToNext()) {
                LamyLogBean dhLog = fetchLamyLogBean(cursor);
                lamyLogBeans.add(dhLog);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return lamyLogBeans;
    }

    /**
     * @param ctx         :Context
     * @param category_id : 日志分类
     * @return 相应的LamyLogBean的集合
     */
    public static List<LamyLogBean> findLogsByCategory(Context ctx, int category_id) {
        ContentResolver cr = ctx.getContentResolver();
        List<LamyLogBean> lamyLogBeans = new ArrayList<>();

        Cursor cursor = null;
        try {
            // The category is bound as a selection argument rather than concatenated; category 3
            // runs "category_id=?" with the argument "3".
            cursor = cr.query(CONTENT_URI, null, "category_id=?",
                    new String[]{String.valueOf(category_id)}, null);
            if (cursor == null) {
                return lamyLogBeans;
            }

            while (cursor.moveToNext()) {
                LamyLogBean dhLog = fetchLamyLogBean(cursor);
                lamyLogBeans.add(dhLog);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return lamyLogBeans;
    }

    /**
     * Looks up each column index by name for every row, so it depends only on the column names,
     * not their order.
     */
    private static LamyLogBean fetchLamyLogBean(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        LamyLogBean dhLog = new LamyLogBean();
        dhLog.setUser(cursor.getString(cursor.getColumnIndex("user")));
        dhLog.setContent(cursor.getString(cursor.getColumnIndex("content")));
        dhLog.setIp(cursor.getString(cursor.getColumnIndex("ip")));
        dhLog.setRecord_time(cursor.getString(cursor.getColumnIndex("record_time")));
        dhLog.setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));

        return dhLog;
    }

    /**
     * A new SimpleDateFormat is created on each call because instances of that class are not safe
     * to share between threads.
     */
    private static String date2String(Date date) {
        return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(date);
    }
}
