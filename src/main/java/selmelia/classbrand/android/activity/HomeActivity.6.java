package selmelia.classbrand.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.renvivex.sdk.SDKSystemHelper;
import com.renvivex.sdk.model.SDKPowerControlTask;
import com.renvivex.sdk.model.SDKTimeTable;
import com.renvivex.sdk.model.SDKWeekDay;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;

import selmelia.classbrand.android.R;
import selmelia.classbrand.android.entity.OpenCloseModel;
import selmelia.classbrand.android.entity.Params;
import selmelia.classbrand.android.entity.Results;
import selmelia.classbrand.android.http.BaseHttpTask;
import selmelia.classbrand.android.interfaces.AsyncTaskDataCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskFailCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskSuccessCallback;
import selmelia.classbrand.android.logger.Logger;
import selmelia.classbrand.android.receiver.NetworkBroadcastReceiver;
import selmelia.classbrand.android.service.FaceService;
import selmelia.classbrand.android.utils.AreaPackageConfig;
import selmelia.classbrand.android.utils.DeviceUtils;
import selmelia.classbrand.android.utils.JsonEntityUtils;
import selmelia.classbrand.android.utils.OpenClassTimeUtilts;
import selmelia.classbrand.android.views.RepeatingImageButton;

public class HomeActivity extends SerialPortActivity {
    private static final String TAG = HomeActivity.class.getSimpleName();
    private static boolean isGetFaceType;
    private boolean isHasUpdate=false;
    //设置按钮
    private RepeatingImageButton settingBtn;
    private Button settingBackBtn;

    //web核心
    private XWalkView mWebView;
    private static String hexStrcache = "";

    //人脸服务
    private FaceService faceService = null;
    /**
     * 是否设置开关机时间
     * true 已经设置
     * false 未设置
     */
    public static boolean isSetOpenCloseTime = false;
    /**
     * SDK初始化的标记
     * true 已经初始化，否则未初始化
     */
    public  static boolean xwApiInitializ=false;
    public  static boolean hkApiInitializ=false;
    public  static boolean hraApiInitializ=false;
    public  static boolean gpxApiInitializ=false;
    public  static boolean ydApiInitializ=false;
    public static boolean hhApiInitializ=false;
    public static boolean zhApiInitializ=false;
    public static boolean dhApiInitializ=false;
    public static boolean abdApiInitializ=false;
    public static boolean dgApiInitializ=false;

    private BroadcastReceiver refreshPortReceiver;
    private BroadcastReceiver refreshRuleReceiver;
    private BroadcastReceiver refreshViewReceiver;
    private BroadcastReceiver faceInitReceiver;
    private BroadcastReceiver networkReceiver;
    private BroadcastReceiver faceMatchedReceiver;
    private BroadcastReceiver timeOpenCloseReceiver;


    /**
     * 小微平台等终端获取开关机时间安排信息,开关机
     */
    @SuppressWarnings("unused")
    private synchronized void xwApidoOld(Map<String, OpenCloseModel> openCloseModelMap) {
        //设置开关机时间,
        int [] taskID = SDKSystemHelper.I.getAddedPowerControlTaskIDs();
        List<SDKPowerControlTask> sdkPowerControlTaskList = new ArrayList<SDKPowerControlTask>();
        int max=SDKSystemHelper.I.getMaxSupportedPowerControlTaskNumber();
        Logger.t(TAG).d("进入xwapi,最大任务数："+max);
        //标识已经发送的显控任务
        Set<String> result=new HashSet<String>();
        //根据返回的数据from-->to查找出近N时间的配置,并且转换为最新的开关机信息,(最大可用任务)
         List<OpenCloseModel> listMode= OpenClassTimeUtilts.findNearOpenCloseTimeByOneDayInMaxLength(openCloseModelMap,max);
        //获取每天对应信息的数据
        Map<String,OpenCloseModel> resultMap= new LinkedHashMap<String,OpenCloseModel>();
        for (OpenCloseModel model : listMode) {
            resultMap.put(model.getCode(),model);
        }
        if (taskID != null && taskID.length > 0) {
            Logger.t(TAG).d("xwapi已经存在任务总数："+taskID.length);
            for(int i=0;i<taskID.length;i++){
                SDKPowerControlTask sdkPowerControlTask = SDKSystemHelper.I.getPowerControlTask(taskID[i]);
                if (sdkPowerControlTask != null) {
                    String currentSdkCode=sdkPowerControlTask.powerOffTimeTable.repeatingDays.get(0).name();
                    if(resultMap.containsKey(currentSdkCode)){
                        OpenCloseModel model=resultMap.get(currentSdkCode);
                        if(result.contains(currentSdkCode)){
                            SDKSystemHelper.I.removePowerControlTask(taskID[i]);
                            Logger.t(TAG).d("xwapi-删除定时开关机设置：之前已经维护："+currentSdkCode);
                            break;
                        }
                        SDKPowerControlTask curSdkPowerControlTask=modelToTask(model);
                        if(curSdkPowerControlTask!=null){
                            if (!sameCodeEqualsHourAndMinute(sdkPowerControlTask,curSdkPowerControlTask)) {
                                SDKSystemHelper.I.updatePowerControlTask(taskID[i], curSdkPowerControlTask);
                                Logger.t(TAG).d("xwapi-id-update:" + currentSdkCode);
                            } else {
                                Logger.t(TAG).d("xwapi-id-update" + currentSdkCode + ",时间相同，不用更新");
                            }
                            Logger.t(TAG).d("xwapi-已更新的系统任务:,%s", taskID[i] + curSdkPowerControlTask.powerOnTimeTable.toString() + curSdkPowerControlTask.powerOffTimeTable.toString());
                            result.add(currentSdkCode);
                        }else{
                            SDKSystemHelper.I.removePowerControlTask(taskID[i]);
                            break;
                        }
                    }else{
                        //删除不存在
                        SDKSystemHelper.I.removePowerControlTask(taskID[i]);
                        Logger.t(TAG).d("xwapi-已删除的系统任务:,%s", taskID[i] + sdkPowerControlTask.powerOnTimeTable.toString() + sdkPowerControlTask.powerOffTimeTable.toString());
                        continue;
                    }
                }else{
                    SDKSystemHelper.I.removePowerControlTask(taskID[i]);
                    Logger.t(TAG).d("xwapi-删除的系统任务:其他" );
                }
           }
        }

        //添加任务
        for(OpenCloseModel add : listMode){
            if(result.size()>=max){
                break;
            }
            if(result.contains(add.getCode())){
                continue;
            }
            SDKPowerControlTask sdkPowerControlTask=modelToTask(add);
            if(sdkPowerControlTask!=null){
                int addTaskID=SDKSystemHelper.I.addPowerControlTask(sdkPowerControlTask);
                Logger.t(TAG).d("xwapi-id-add" + addTaskID + sdkPowerControlTask.powerOnTimeTable.toString() + sdkPowerControlTask.powerOffTimeTable.toString());
                result.add(add.getCode());
            }
        }
        isSetOpenCloseTime = true;
        sendMessageLog(resultMap,"XW",true);
    }

    private boolean sameCodeEqualsHourAndMinute(SDKPowerControlTask from, SDKPowerControlTask to){
        if(from==null || to==null){
            return false;
        }
        return  from.powerOnTimeTable.targetHour==to.powerOnTimeTable.targetHour && from.powerOnTimeTable.targetMinus==to.powerOnTimeTable.targetMinus
                && from.powerOffTimeTable.targetHour==to.powerOffTimeTable.targetHour && from.powerOffTimeTable.targetMinus==to.powerOffTimeTable.targetMinus;
    }

    private SDKPowerControlTask modelToTask(OpenCloseModel add){
        List<SDKWeekDay> sdkWeekDays = new ArrayList<>();
        for (SDKWeekDay week : SDKWeekDay.values()) {
            if (week.name().equals(add.getCode())) {
                sdkWeekDays.add(week);
                break;
            }
        }
        if (sdkWeekDays.size() > 0) {
            SDKTimeTable onTimeTable = SDKTimeTable.newInstance(add.getOpenTime().getHour(), add.getOpenTime().getMinus(), sdkWeekDays);
            SDKTimeTable offTimeTable = SDKTimeTable.newInstance(add.getCloseTime().getHour(), add.getCloseTime().getMinus(), sdkWeekDays);
            SDKPowerControlTask sdkPowerControlTask = new SDKPowerControlTask(onTimeTable, offTimeTable);
            return sdkPowerControlTask;
        }
        return null;
    }

    private void initFaceService() {
        String factoryType = sp.getString("factoryTypeKey", "");
        if("6".equals(factoryType)){
            Logger.t("FaceService").i("gpx不使用人脸识别功能");
            return;
        }else{
            if(isGetFaceType){
                return;
            }
            if (Build.VERSION.SDK_INT >= 21) {
                BaseHttpTask task=new BaseHttpTask(HomeActivity.this,true);
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Results results) {
                            Intent intent = new Intent(HomeActivity.this, FaceService.class);
                            HomeActivity.this.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                            Logger.t("FaceService").i("已开启人脸识别功能");
                            isGetFaceType = false;
                    }
                });
                task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Results results) {
                        isGetFaceType = false;
                        Logger.t("FaceService").e("获取是否开启人脸识别功能失败："+results.getMessage());
                    }
                });
                task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                    @Override
                    public Object dataCallback(JSONObject jsonObject) throws JSONException {
                        isGetFaceType = false;
                        return "";
                    }
                });
                Params params = new Params("https://server.example/eccShow/eclasscard/getpdd");
                Map<String,Object> map =new HashMap<String,Object>();
                final String cardId=getResources().getString(R.string.cardId);
                map.put("cardId",sp.getString(cardId,""));
                task.execute(params,new Params(map));
            }else{
                isGetFaceType = false;
                Toast.makeText(this, "系统版本较低，不支持人脸识别!", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * 开启人脸识别功能
     *
     */
    private void showFloatingWindow() {
        if (faceService!=null&&faceService.isInitializ()) {
            faceService.showFloatingWindow();
        } else {
            Toast.makeText(HomeActivity.this, "人脸识别初始化失败，请退出重试!", Toast.LENGTH_SHORT).show();
            initFaceService();
        }
    }

    /**
     * 最大化,打开设置隐藏人脸采集窗口
     *
     */
    private void hideFloatingWindow() {
        if (faceService!=null&&faceService.isInitializ()) {
            faceService.hideFloatingWindow();
        }
    }
    private void initXWalk(){
        //开启js
        XWalkPreferences.setValue("enable-javascript", true);
        XWalkPreferences.setValue("remote-debugging", (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        XWalkPreferences.setValue("allow-universal-access-from-file", true);
        XWalkPreferences.setValue("javascript-can-open-window", true);
        XWalkPreferences.setValue("support-multiple-windows", true);
    }

    private void initView() {
        mWebView = (XWalkView) findViewById(R.id.webView);
        settingBtn = (RepeatingImageButton) findViewById(R.id.buttonSetting);
        settingBackBtn=(Button)findViewById(R.id.backButtonSetting );
        settingBackBtn.setVisibility(View.GONE);
    }

    private void initWebSettings() {
        //网页设置
        XWalkSettings settings = mWebView.getSettings();
        //设置网络视图支持多点触控
        settings.setSupportZoom(true);
        // 设置出现缩放工具
        settings.setBuiltInZoomControls(true);
        //允许自动播放
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    private void initJsInterface(){
        //定义供js调用的接口
        mWebView.addJavascriptInterface(new JsInterface(), "jsInterface");
    }

    //打开设置页面
    private void startSetActivity() {
        hideFloatingWindow();
        removeClassHandle();
        startActivity(new Intent(this,SettingActivity.class));
    }

    /**
     * 注册广播
     */
    private void initReceiver() {
        Logger.t(TAG).d("refresh  initreceiver");
        refreshPortReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mApplication.closeSerialPort();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        refreshPort(true);
                    }
                }, 1000);
            }
        };
        faceInitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(faceService==null || !faceService.isInitializ()){
                            initFaceService();
                        }
                    }
                }, 500);
            }
        };

        refreshRuleReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //刷新协议rule
                rule = intent.getIntExtra("rule", AreaPackageConfig.getDefaultRule());
                hexStrcache = "";
            }
        };

        refreshViewReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadErrorPage();
            }
        };
        networkReceiver = new NetworkBroadcastReceiver(new NetworkBroadcastReceiver.NetworkCallback() {
            @Override
            public void callback(boolean isConnected) {
                if(isConnected){
                    Logger.t(TAG).d("有网络了！！");
                    loadErrorPage();//网络重新连接重新加载url

                    //重新设置任务
                    isSetOpenCloseTime = false;
                    if(!isSetOpenCloseTime){
                        reStartGetOpenClose();
                    }
                    String wpCurrentVersion=""+DeviceUtils.getAppVersionCode(HomeActivity.this);
                    String wpVersionKey=getResources().getString(R.string.wpversionKey);
                    String wpOldVersion=sp.getString(wpVersionKey,"");
                    if(!StringUtils.isNotBlank(wpOldVersion)||!wpOldVersion.equals(wpCurrentVersion)){
                        sendVistion("1");
                    }
                    if(!isHasUpdate){
                        updateApp();
                    }
                    if(faceService==null ||!faceService.isInitializ()){
                        initFaceService();
                    }
                }else{
                    Logger.t(TAG).d("断网了！！");
                    loadErrorPage();
                }
            }
        });

        faceMatchedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String cardId = intent.getStringExtra("userId");
                submitFaceMatch(cardId);
            }
        };

        timeOpenCloseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String factoryType=sp.getString("factoryTypeKey","");
                if(StringUtils.isBlank(factoryType)){
                    initTimeOpenClose();
                }else{
                    loadTimeOpenClose(factoryType);
                }
            }
        };
        registerReceiver(refreshPortReceiver, new IntentFilter("action.refresh_port"));
        registerReceiver(refreshRuleReceiver, new IntentFilter("action.refresh_rule"));
        registerReceiver(refreshViewReceiver, new IntentFilter("action.refresh_webiew"));
        registerReceiver(faceMatchedReceiver, new IntentFilter("action.face.matched"));
        registerReceiver(faceInitReceiver, new IntentFilter("action.face.init.matched"));
        registerReceiver(timeOpenCloseReceiver, new IntentFilter("action.time.open.close"));
        registerReceiver(networkReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }
    private synchronized void reStartGetOpenClose(){
        //设置开关机时间
        if(xwApiInitializ){
            getOpenAndCloseInfo("XW");
        }
        if(hkApiInitializ){
            getOpenAndCloseInfo("HK");
        }
        if(hraApiInitializ){
            getOpenAndCloseInfo("HRA");
        }
        if(gpxApiInitializ){
            getOpenAndCloseInfo("GPX");
        }
        if(ydApiInitializ){
            getOpenAndCloseInfo("SZYD");
        }
        if(hhApiInitializ){
            getOpenAndCloseInfo("HH");
        }
        if(abdApiInitializ){
            getOpenAndCloseInfo("ABD");
        }

        if(zhApiInitializ){
            getOpenAndCloseInfo("ZH");
        }
        if(dhApiInitializ){
            getOpenAndCloseInfo("DH");
        }
        if(dgApiInitializ){
            getOpenAndCloseInfo("DG");
        }
    }

    /**
     * 加载错误页面
     *
     */
    private void loadErrorPage(){
        hideFloatingWindow();
        final String deviceKey=getResources().getString(R.string.deviceKey);
        String deviceNumber=sp.getString(deviceKey,"");
        final String cardId=getResources().getString(R.string.cardId);
        String cardIdVal=sp.getString(cardId,"");
        Logger.t(TAG).d("cardId获取:,%s", cardIdVal);
        if("".equals(cardIdVal) && !"".equals(deviceNumber)){
            loadCardIdByDeviceNumber(deviceNumber);
        }else{
            final String orientationKey=getResources().getString(R.string.orientationKey);
            int orientation=sp.getInt(orientationKey,AreaPackageConfig.getDefaultOrientation());
            final String loadUrl = "file:///android_asset/html/noNetwork.html"+"?"+makeParmIndexUrl()+"&cardId=" + cardIdVal+"&deviceNumber="+deviceNumber+"&view="+orientation;
            Logger.t(TAG).d("file url,%s", loadUrl);
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(loadUrl);
                }
            });
        }
    }

    private void loadErrorPageByCardId(String cardId){
        final String orientationKey=getResources().getString(R.string.orientationKey);
        int orientation=sp.getInt(orientationKey,AreaPackageConfig.getDefaultOrientation());
        final String loadUrl = "file:///android_asset/html/noNetwork.html"+"?domain="+makeParmIndexUrl()+"&cardId=" + cardId+"&view="+orientation;
        Logger.t(TAG).d("loadErrorPageByCardId url,%s", loadUrl);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(loadUrl);
            }
        });
    }

    private void loadNoNetWorkPage(){
        mWebView.loadUrl("file:///android_asset/html/offline.html");
    }

    private String loadCardIdByDeviceNumber(String deviceNumber){
        BaseHttpTask task=new BaseHttpTask(HomeActivity.this,true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
              String cardId=results.getObject().toString();
                Logger.t(TAG).d("服务获取cardIdVal:,%s", cardId);
                SharedPreferences.Editor ed = sp.edit();
                final String cardIdKey=getResources().getString(R.string.cardId);
                ed.putString(cardIdKey, cardId);
                ed.apply();
                loadErrorPageByCardId(cardId);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getCardId(jsonObject);
            }
        });
        Params params = new Params("https://server.example/eccShow/eclasscard/getCardId");
        String schoolId=sp.getString(getResources().getString(R.string.schoolKey),"");
        Map<String,Object> map =new HashMap<>();
        map.put("deviceNumber",deviceNumber);
        map.put("unitIdentify", schoolId);
        task.execute(params,new Params(map));
        return  sp.getString("cardId","");
    }
}
