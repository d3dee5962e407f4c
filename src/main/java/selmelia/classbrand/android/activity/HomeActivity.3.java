package selmelia.classbrand.android.activity;
import android.database.SQLException;
import android.lamy.system.Magicbox;
import android.os.Handler;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.dmb.util.InfoUtilApi;
import com.renvivex.sdk.OpenSDK;
import com.renvivex.sdk.SDKSystemHelper;
import com.renvivex.sdk.interfaces.OnSdkConnected;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import selmelia.classbrand.android.dhtime.OpenCloseTimeDao;
import selmelia.classbrand.android.entity.OpenCloseModel;
import selmelia.classbrand.android.entity.Params;
import selmelia.classbrand.android.entity.Results;
import selmelia.classbrand.android.gpxtime.TimingTest;
import selmelia.classbrand.android.gpxtime.Weekmiss;
import selmelia.classbrand.android.gpxtime.WeekmissDao;
import selmelia.classbrand.android.http.BaseHttpTask;
import selmelia.classbrand.android.interfaces.AsyncTaskDataCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskFailCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskSuccessCallback;
import selmelia.classbrand.android.logger.Logger;
import selmelia.classbrand.android.utils.JsonEntityUtils;
import selmelia.classbrand.android.utils.OpenClassTimeUtilts;

public class HomeActivity extends SerialPortActivity {
    private WeekmissDao weekmissDao;
    private static final String TAG;
    /**
     * 标识是否是YIDE类型设备
     */
    public static boolean ydApiInitializ;

    /**
     * 标识是否是HK类型设备
     */
    public static boolean hkApiInitializ;

    /**
     * 标识是否是GPX设备
     */
    public static boolean gpxApiInitializ;

    /**
     * xw标识
     */
    public static boolean xwApiInitializ;

    /**
     * hra设备标识
     */
    public static boolean hraApiInitializ;

    /**
     * HH设备标识
     */
    public static boolean hhApiInitializ;

    /**
     * 设备标识
     */
    public static boolean abdApiInitializ;

    public static boolean dhApiInitializ;


    public static boolean dgApiInitializ;

    /**
     * 标识是否是ZHapi设备
     */
    public static boolean zhApiInitializ;

    /**
     * 是否已经设置开关机时间
     */
    public static boolean isSetOpenCloseTime;

    private static Date oldTime;

    private OpenCloseTimeDao openCloseTimeDao;

    private static List<String> oldOpenTimeList;

    private static Handler dhLinkCloseHandler;

    private static Runnable dhLinkCloseRunnable;

    private TimingTest timingTest;

    /**
     * Each init method sets its device flag before fetching, since getOpenAndCloseInfo needs at
     * least one flag true.
     */
    private void initHhOpenApi() {
        hhApiInitializ = true;
        if (!isSetOpenCloseTime) {
            getOpenAndCloseInfo("HH");
        }
    }

    private void initAbdOpenApi() {
        abdApiInitializ = true;
        if (!isSetOpenCloseTime) {
            getOpenAndCloseInfo("ABD");
        }
    }

    private void initZhOpenApi() {
        zhApiInitializ = true;
        if (!isSetOpenCloseTime) {
            getOpenAndCloseInfo("ZH");
        }
    }

    private void initDHOpenApi() {
        dhApiInitializ = true;
        //隐藏navigationBar
        Magicbox.hideNavigationBar();
        initDao("DH");
    }

    private void initDGOpenApi() {
        dgApiInitializ = true;
        if (!isSetOpenCloseTime) {
            getOpenAndCloseInfo("DG");
        }
    }

    /**
     * The DAO is created at most once. If construction fails the fetch still runs, but DH then has
     * no local copy to save or fall back on.
     */
    private void initDao(String type) {
        if (!isSetOpenCloseTime) {
            if (openCloseTimeDao == null) {
                try {
                    openCloseTimeDao = new OpenCloseTimeDao(this);
                } catch (Exception e) {
                    Logger.t(TAG).d("dh-初始化数据库", e.toString());
                }
            }
            getOpenAndCloseInfo(type);
        }
    }

    private void initGpxOpenApi() {
        try {
            weekmissDao = new WeekmissDao(this);
            timingTest = new TimingTest(this);
            if (weekmissDao != null && timingTest != null) {
                gpxApiInitializ = true;
                if (!isSetOpenCloseTime) {
                    getOpenAndCloseInfo("GPX");
                }
            } else {
                Logger.t(TAG).d("gpx-初始化失败[{}]", "weekmissDao=null timingTest==null");
                gpxApiInitializ = false;
            }
        } catch (Throwable e) {
            // Catching Throwable also covers Errors raised by the device classes, leaving the flag
            // false instead of propagating.
            Logger.t(TAG).d("gpx-初始化失败[{}]", e.toString());
            gpxApiInitializ = false;
        }
    }

    private void initHRAOpenApi() {
        hraApiInitializ = true;
        if (!isSetOpenCloseTime) {
            openCloseTimeDao = new OpenCloseTimeDao(this);
            getOpenAndCloseInfo("HRA");
        }

    }


    /**
     * 获取开关机时间
     */
    private void initYdOpenApi() {
        ydApiInitializ = true;
        if (!isSetOpenCloseTime) {
            getOpenAndCloseInfo("SZYD");
        }
    }

    private void initHkOpenApi() {
        try {
            InfoUtilApi.swingCard(swingCardCallback);
            hkApiInitializ = true;
            if (!isSetOpenCloseTime) {
                getOpenAndCloseInfo("HK");
            }
        } catch (Throwable e) {
            // Throwable here, too, so an Error from InfoUtilApi leaves hkApiInitializ false. The
            // flag is set only after swingCard returns.
            Logger.t(TAG).d("hk-api2代初始化失败[{}]", e.toString());
            hkApiInitializ = false;
        }
    }

    private void initXwOpenApi() {
        // 连接 openSdk。
        OpenSDK.getInstance().connect(this, new OnSdkConnected() {
            @Override
            public void onSdkConnected() {
                // 连接成功后，可以使用 openSdk 提供的各个功能。
                if (OpenSDK.getInstance().isConnected()) {
                    // The flag and the fetch wait for the connection callback and a true
                    // isConnected(). Until then XW fetches nothing.
                    xwApiInitializ = true;
                    Logger.t(TAG).d("xwapi-西沃SDK初始化:,%s", xwApiInitializ);
                    if (!isSetOpenCloseTime) {
                        getOpenAndCloseInfo("XW");
                    }
                    //设置应用权限
                    if (!SDKSystemHelper.I.isUnknownSourceEnabled()) {
                        Logger.t(TAG).d("xwapi-未打开未知软件安装");
                        // The result is only logged; the fetch above runs either way.
                        boolean setSuccess = SDKSystemHelper.I.setUnknownSourceEnable(true);
                        if (setSuccess) {
                            Logger.t(TAG).d("xwapi-设置打开未知软件安装");
                        }
                    }
                }
            }
        });
    }


    private void getOpenAndCloseTimesFail(String type) {
        if (Objects.equals("DH", type) || Objects.equals("HRA", type)) {
            // For DH and HRA, a schedule stored in the local database is applied and no retry is
            // scheduled. With no DAO or an empty table they fall through to the retry.
            removeDHLinkCloseCallBack();
            if (openCloseTimeDao != null) {
                List<OpenCloseModel> list = openCloseTimeDao.findAlltime();
                if (list != null && list.size() > 0) {
                    Logger.t(TAG).d("设置走本地安装");
                    Map<String, OpenCloseModel> map = OpenClassTimeUtilts.findNearOpenCloseTime(list);
                    if (Objects.equals("DH", type)) {
                        dhApido(map);
                    } else {
                        hraApido(map);
                    }
                    return;
                }
            }
        }
        // Every other case retries after 1000*60*5 = 300000 ms (5 minutes). The runnable skips the
        // fetch if a schedule was set in the meantime. The no-argument Handler binds to the
        // calling thread's Looper.
        dhLinkCloseHandler = new Handler();
        dhLinkCloseRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isSetOpenCloseTime) {
                    getOpenAndCloseInfo(type);
                }
            }
        };
        dhLinkCloseHandler.postDelayed(dhLinkCloseRunnable, 1000 * 60 * 5);
    }

    /**
     * Requires oldOpenTimeList to be non-null, which the first call of hasNeedSetTime ensures.
     * Returns every entry's toString in input order.
     */
    private static List<String> getAllTime(List<OpenCloseModel> openCloseList) {
        List<String> returnList = new ArrayList<>();
        boolean isSameList = true;
        for (OpenCloseModel openCloseModel : openCloseList) {
            String oneTimeValue = openCloseModel.toString();
            returnList.add(oneTimeValue);
            if (isSameList) {
                if (!oldOpenTimeList.contains(oneTimeValue)) {
                    isSameList = false;
                }
            }
        }
        if (!isSameList) {
            oldOpenTimeList = new ArrayList<>();
        }
        return returnList;
    }


    private static boolean hasNeedSetTime(List<OpenCloseModel> openCloseList) {
        boolean hasNeed = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH");
        // The first call, and the first call in a new "yyyy-MM-dd-HH" bucket, reset the record and
        // report a need to set. For example, 08:59 and 09:00 on the same day fall in different
        // buckets.
        if (oldTime == null) {
            oldTime = new Date();
            oldOpenTimeList = new ArrayList<>();
            return true;
        } else {
            boolean isSameDate = sdf.format(oldTime).equals(sdf.format(new Date()));
            if (!isSameDate) {
                oldTime = new Date();
                oldOpenTimeList = new ArrayList<>();
                return true;
            } else {
                if (openCloseList != null && openCloseList.size() > 0) {
                    // Within one hour, an empty record or a different entry count counts as
                    // changed; this path returns without storing the new entries.
                    if (oldOpenTimeList.size() == 0 || oldOpenTimeList.size() != openCloseList.size()) {
                        return true;
                    }
                    // With equal counts, getAllTime empties oldOpenTimeList as soon as one new
                    // entry's toString is missing from it. So the check below is true only for a
                    // changed schedule, which is then stored. Entries are compared by membership,
                    // not order: [B,A] after [A,B] counts as unchanged.
                    List<String> openCloseValue = getAllTime(openCloseList);
                    if (oldOpenTimeList.size() == 0) {
                        oldOpenTimeList.addAll(openCloseValue);
                        return true;
                    }
                }
            }
        }
        // A null or empty list within the same hour reports no need.
        return hasNeed;
    }


    /**
     * True once any device type has initialised.
     */
    private boolean isNeedOpenCloseTime() {
        return xwApiInitializ || hraApiInitializ || hkApiInitializ || gpxApiInitializ || ydApiInitializ || hhApiInitializ
                || abdApiInitializ || zhApiInitializ || dhApiInitializ || dgApiInitializ;
    }

    /**
     * Types listed here use findNearOpenCloseTime; all others use findOpenCloseTimeByOneDay.
     */
    private boolean canMoreTimeInOneDay(String type) {
        return Objects.equals("HRA", type) || Objects.equals("ABD", type) || Objects.equals("ZH", type) || Objects.equals("DH", type) || Objects.equals("HH", type) || Objects.equals("DG", type);
    }

    /**
     * 获取开关机时间
     *
     */
    private void getOpenAndCloseInfo(String type) {
        // Does nothing while every device flag is false, so each init method must set its flag
        // before calling this.
        if (isNeedOpenCloseTime()) {
            BaseHttpTask baseHttpTask = new BaseHttpTask(this, true);
            baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void successCallback(Results result) {
                    try {
                        List<OpenCloseModel> openCloseList = (List<OpenCloseModel>) result.getObject();
                        // XW takes the raw list; every other type gets a map reduced by
                        // OpenClassTimeUtilts.
                        if (Objects.equals("XW", type)) {
                            xwApido(openCloseList);
                            return;
                        }
                        Map<String, OpenCloseModel> map = new LinkedHashMap<>();
                        if (openCloseList != null && openCloseList.size() > 0) {
                            // Types in canMoreTimeInOneDay keep the nearest entries across days.
                            // GPX, SZYD and HK are reduced by one day.
                            if (canMoreTimeInOneDay(type)) {
                                map = OpenClassTimeUtilts.findNearOpenCloseTime(openCloseList);
                            } else {
                                map = OpenClassTimeUtilts.findOpenCloseTimeByOneDay(openCloseList);
                            }

                            if (Objects.equals("DH", type) || Objects.equals("HRA", type)) {
                                if (openCloseTimeDao != null) {
                                    // DH and HRA keep a copy in the local database, written 2 s
                                    // later, so getOpenAndCloseTimesFail has a schedule to fall
                                    // back on. The copy is a separate list from openCloseList.
                                    final List<OpenCloseModel> models = new ArrayList<>();
                                    models.addAll(openCloseList);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Logger.t(TAG).i("insert db");
                                            openCloseTimeDao.refreshWeekOpenCloseTime(models, true);
                                        }
                                    }, 2000);
                                }
                            }
                        } else {
                            // An empty server list clears the local copy for DH and HRA. A later
                            // failure then finds nothing and retries.
                            if ((Objects.equals("DH", type) || Objects.equals("HRA", type)) && openCloseTimeDao != null) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.t(TAG).i("delete db");
                                        openCloseTimeDao.refreshWeekOpenCloseTime(null, false);
                                    }
                                }, 2000);
                            }
                        }

                        // Keeps the per-type handlers from receiving null.
                        if (map == null) {
                            map = new HashMap<>();
                        }
                        if (Objects.equals("GPX", type)) {
                            gpxApido(map);
                        }
                        if (Objects.equals("HRA", type)) {
                            hraApido(map);
                        }

                        if (Objects.equals("SZYD", type)) {
                            yideApido(map);
                        }
                        if (Objects.equals("HK", type)) {
                            hkApido(map);
                        }
                        if (Objects.equals("HH", type)) {
                            hhApido(map);
                        }
                        if (Objects.equals("ABD", type)) {
                            abdApido(map);
                        }
                        if (Objects.equals("ZH", type)) {
                            zhApido(map);
                        }
                        if (Objects.equals("DH", type)) {
                            dhApido(map);
                        }
                        if (Objects.equals("DG", type)) {
                            dgApido(map);
                        }

                    } catch (Exception e) {
                        // Any exception while applying goes the same way as a failed request:
                        // local fallback or a retry in five minutes.
                        Logger.t(TAG).d("设置开关机时间出错");
                        getOpenAndCloseTimesFail(type);
                    }

                }
            });

            baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Results result) {
                    Logger.t(TAG).d("设置开关机时间出错:" + type + "-" + result);
                    getOpenAndCloseTimesFail(type);
                }
            });

            baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                @Override
                public Object dataCallback(JSONObject json) throws JSONException {
                    return JsonEntityUtils.getOpenCloseModels(json);
                }
            });
            Params params = new Params("https://classbrand.example/eccShow/eclasscard/openClose/time");
            Map<String, Object> map = new HashMap<String, Object>();
            String cardId = sp.getString("cardId", "");
            Calendar calendar = Calendar.getInstance();
            // The time is sent to the hour, in the same pattern hasNeedSetTime uses.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH");
            String nowCardTime = sdf.format(calendar.getTime());
            map.put("cardId", cardId);
            // A blank cardId returns before the request runs. No callback fires, so no retry is
            // scheduled either.
            if (StringUtils.isBlank(cardId)) {
                return;
            }
            map.put("nowCardTime", nowCardTime);
            baseHttpTask.execute(params, new Params(map));
        }
    }



    private void sendMessageLog(Map<String, OpenCloseModel> openCloseList, String type, boolean isSuccess) {

        StringBuffer sb = new StringBuffer("");
        if (isSuccess) {
            if (openCloseList != null && openCloseList.size() > 0) {
                for (OpenCloseModel openCloseModel : openCloseList.values()) {
                    sb.append(openCloseModel.getCode() + "-" + openCloseModel.getOpenTime().getHour() + ":" + openCloseModel.getOpenTime().getMinus() + "-"
                            + openCloseModel.getCloseTime().getHour() + ":" + openCloseModel.getCloseTime().getMinus() + ";");
                }
            }
        } else {
            // On failure the remark is a fixed text. A successful empty map sends an empty remark;
            // otherwise each entry is "code-H:M-H:M;".
            sb.append("no,设置失败");
        }

        sendRemark(type, sb.toString());

    }

    private void sendRemark(final String type, String remark) {
        try {
            BaseHttpTask baseHttpTask = new BaseHttpTask(this, true);
            baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results result) {
                    // Replies other than the three known strings are ignored.
                    String res = (String) result.getObject();
                    if ("error0".equals(res)) {
                        Logger.t(TAG).d(type + "通知设置开关机时间日志失败：参数丢失");
                    } else if ("error1".equals(res)) {
                        Logger.t(TAG).d(type + "通知设置开关机时间日志失败");
                    } else if ("success".equals(res)) {
                        Logger.t(TAG).d(type + "通知设置开关机时间日志成功");
                    }
                }
            });
            baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Results result) {
                    Logger.t(TAG).d("通知设置开关机时间日志失败：" + type + "-" + result.getMessage());
                }
            });

            baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                @Override
                public Object dataCallback(JSONObject json) throws JSONException {
                    return JsonEntityUtils.getOpenCloseLog(json);
                }
            });
            String cardId = sp.getString("cardId", "");
            Params params = new Params("https://classbrand.example/eccShow/eclasscard/openClose/sendlog");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cardId", cardId);
            map.put("timeRemark", remark.toString());
            map.put("type", type);
            // Marks this log as a time-setting log; sendMessageLogList sends no logType.
            map.put("logType", "timeset");
            baseHttpTask.execute(params, new Params(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list throws inside the try, so nothing is sent. Exceptions never reach the caller.
     */
    private void sendMessageLogList(List<OpenCloseModel> openCloseList, String type) {

        try {
            StringBuffer sb = new StringBuffer("");
            for (OpenCloseModel openCloseModel : openCloseList) {
                sb.append(openCloseModel.getCode() + "-" + openCloseModel.getOpenTime().getHour() + ":" + openCloseModel.getOpenTime().getMinus() + "-"
                        + openCloseModel.getCloseTime().getHour() + ":" + openCloseModel.getCloseTime().getMinus() + ";");
            }
            BaseHttpTask baseHttpTask = new BaseHttpTask(this, true);
            baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results result) {
                    // "error1" is not logged here, unlike in sendRemark.
                    String res = (String) result.getObject();
                    if ("error0".equals(res)) {
                        Logger.t(TAG).d(type + "通知设置开关机时间日志失败：参数丢失");
                    } else if ("error1".equals(res)) {

                    } else if ("success".equals(res)) {
                        Logger.t(TAG).d(type + "通知设置开关机时间日志成功");
                    }
                }
            });
            baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Results result) {
                    Logger.t(TAG).d("通知设置开关机时间日志失败：" + type + "-" + result);
                }
            });

            baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                @Override
                public Object dataCallback(JSONObject json) throws JSONException {
                    return JsonEntityUtils.getOpenCloseLog(json);
                }
            });
            String cardId = sp.getString("cardId", "");
            Params params = new Params("https://classbrand.example/eccShow/eclasscard/openClose/sendlog");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cardId", cardId);
            map.put("timeRemark", sb.toString());
            map.put("type", type);
            baseHttpTask.execute(params, new Params(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void gpxApidoAll(final List<OpenCloseModel> openCloseList) {
        // An empty list or an already applied schedule leaves the table untouched. synchronized
        // keeps two calls from interleaving delete and insert.
        if (openCloseList.isEmpty() || isSetOpenCloseTime) {
            return;
        }
        // The table is cleared first so the inserts below replace the whole schedule instead of
        // adding to it.
        weekmissDao.Deletetall();// 删除所有
        Logger.t(TAG).d("进入gpxapi,增加定时计划：");
        // 插入数据库，并设置数据库状态为定时状态
        for (final OpenCloseModel openCloseModel : openCloseList) {
            Weekmiss weekmiss = new Weekmiss();
            int week = openCloseModel.getDayOfWeek();
            // Shifts the day number down by one and wraps 1 to 7: 1 becomes 7, 2 becomes 1, 7
            // becomes 6.
            weekmiss.setWeek((week == 1 ? 7 : week - 1) + "");
            // Hour and minute are joined without padding, so 7 and 5 give "7:5".
            weekmiss.setOntime(openCloseModel.getOpenTime().getHour() + ":" + openCloseModel.getOpenTime().getMinus());
            weekmiss.setOfftime(openCloseModel.getCloseTime().getHour() + ":" + openCloseModel.getCloseTime().getMinus());
            // A failed insert is logged and the loop goes on, so the stored schedule can lack that
            // day.
            try {
                weekmissDao.Inserweek(weekmiss);// 把时间表添加到数据库
            } catch (SQLException e) {
                Logger.t(TAG).d("进入gpxapi,失败1：" + weekmiss.getWeek() + "-" + weekmiss.getOntime() + "-" + weekmiss.getOfftime());
                e.printStackTrace();
            } catch (Exception e) {
                Logger.t(TAG).d("进入gpxapi,失败2：" + weekmiss.getWeek() + "-" + weekmiss.getOntime() + "-" + weekmiss.getOfftime());
                e.printStackTrace();
            }
        }

        Weekmiss res = weekmissDao.find();// 读取数据库中的时间表
        res.getTiming();
        try {
            weekmissDao.UpdateStatus_power(1);// 把数据库中的时间表status状态改为1
            timingTest.cl();
            // The flag turns true only after the status update and cl() both succeed. On failure
            // it stays false, which the init methods and the delayed retry check before fetching
            // again.
            isSetOpenCloseTime = true;
        } catch (Exception e1) {
            isSetOpenCloseTime = false;
            Logger.t(TAG).d("进入gpxapi:timingTest.cl()失败：", e1);
            e1.printStackTrace();
        }
        // The log is sent whether or not applying succeeded.
        sendMessageLogList(openCloseList, "GPX");
    }

}
