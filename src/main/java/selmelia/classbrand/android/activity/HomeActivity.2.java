package selmelia.classbrand.android.activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.lamy.system.Magicbox;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.dmb.util.InfoUtilApi;
import com.renvivex.sdk.OpenSDK;
import com.selmelia.andframe.bigapple.utils.Validators;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

import selmelia.classbrand.android.R;
import selmelia.classbrand.android.entity.Constants;
import selmelia.classbrand.android.entity.Params;
import selmelia.classbrand.android.entity.Results;
import selmelia.classbrand.android.http.BaseHttpTask;
import selmelia.classbrand.android.interfaces.AsyncTaskDataCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskFailCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskSuccessCallback;
import selmelia.classbrand.android.logger.Logger;
import selmelia.classbrand.android.utils.AreaPackageConfig;
import selmelia.classbrand.android.utils.DeviceUtils;
import selmelia.classbrand.android.utils.DisplayUtils;
import selmelia.classbrand.android.utils.JsonEntityUtils;
import selmelia.classbrand.android.utils.ToastUtils;
import selmelia.classbrand.android.views.RepeatingImageButton;

public class HomeActivity extends SerialPortActivity {

    private final static String TAG = Logger.makeTagPath(HomeActivity.class);

    private XWalkView mWebView;

    private RepeatingImageButton settingBtn;

    private Button settingBackBtn;

    public static boolean xwApiInitializ = false;
    public static boolean hkApiInitializ = false;
    public static boolean hraApiInitializ = false;
    public static boolean ydApiInitializ = false;
    public static boolean gpxApiInitializ = false;
    public static boolean hhApiInitializ = false;
    public static boolean zhApiInitializ = false;
    public static boolean dgApiInitializ = false;
    public static boolean dhApiInitializ = false;
    public static boolean isSetOpenCloseTime = false;
    /**
     * hexStrcache2 holds a partial frame for rule9 and for rule7 on port 2. Being static, it
     * outlives this activity instance, so a half-received frame carries over to the next one.
     */
    private static String hexStrcache= "";
    /**
     * hexStrcache is shared by rule7 on port 1, rule10, rule11, rule13 and rule14. A partial frame
     * left by one of them is seen by whichever runs next, so feed only one of them from a given
     * stream.
     */
    private static String hexStrcache2= "";


    /**
     * Joins serial chunks into one frame that starts with 55. Returns "" until at least 12
     * characters have arrived, then returns the card id and empties the cache.
     */
    private synchronized String rule9(String str) {
        if (Validators.isEmpty(str)) {
            return "";
        }

        // 串口数据可能分段到达，以"55"开头的段开始拼接
        if (str.indexOf("55") == 0 && StringUtils.isBlank(hexStrcache2)) {
            hexStrcache2 = str;
        } else if (StringUtils.isNotBlank(hexStrcache2) || str.indexOf("55") == 0) {
            hexStrcache2 += str;
        } else {
            return "";
        }

        if (hexStrcache2.length() < 12) {
            return "";
        }

        // Keeps characters 2 to 9. For example "55" + "12345678" + "90" gives "12345678". Anything
        // past the twelfth character is discarded.
        hexStrcache2 = hexStrcache2.substring(2, 10);
        String cardId = rule1(hexStrcache2);

        hexStrcache2 = "";
        return cardId;
    }

    /**
     * A frame starts with 02 and is complete only when it ends with 0D0A03. Until then the method
     * returns "".
     */
    private synchronized String rule10(String str) {
        if (Validators.isEmpty(str)) {
            return "";
        }
        if (StringUtils.isBlank(hexStrcache) && str.startsWith("02")) {
            hexStrcache = str;
        } else if (StringUtils.isNotBlank(hexStrcache) && !hexStrcache.startsWith("02")) {
            Toast.makeText(this, "2-:" + hexStrcache, Toast.LENGTH_SHORT).show();
            hexStrcache = "";
            return "";
        } else {
            hexStrcache += str;
        }
        if (!hexStrcache.endsWith("0D0A03")) {
            return "";
        }

        String cardId = "";
        if (hexStrcache.length() > 8) {
            // Strips the 2-character header and the 6-character trailer, then keeps the characters
            // at odd positions and drops leading zeros. For example "0230313233340D0A03" gives
            // "3031323334", then "01234", then "1234".
            cardId = hexStrcache.substring(2, hexStrcache.length() - 6);

            StringBuffer revTemp = new StringBuffer("");
            for (int i = 0; i < cardId.length(); i++) {
                boolean revTempFlag = (i % 2) == 0;
                if (!revTempFlag) {//revTempFlag为false即i为奇数，取该位字符
                    revTemp.append(cardId.charAt(i));
                }
            }
            hexStrcache = "";
            cardId = revTemp.toString();
            if (StringUtils.isNotBlank(cardId) && cardId.startsWith("0")) {
                cardId = cardId.replaceAll("^(0+)", "");
            }
        }

        return cardId;
    }

    /**
     * Same scheme as rule10, but the frame starts with 3 and ends with 0D0A. Only the 4-character
     * trailer is removed.
     */
    private synchronized String rule11(String str) {
        if (Validators.isEmpty(str)) {
            return "";
        }
        if (StringUtils.isBlank(hexStrcache) && str.startsWith("3")) {
            hexStrcache = str;
        } else if (StringUtils.isNotBlank(hexStrcache) && !hexStrcache.startsWith("3")) {
            Toast.makeText(this, "rule11:" + hexStrcache, Toast.LENGTH_SHORT).show();
            hexStrcache = "";
            return "";
        } else {
            hexStrcache += str;
        }

        if (!hexStrcache.endsWith("0D0A")) {
            return "";
        }

        String cardId = "";
        if (hexStrcache.length() > 8) {
            // For example "30313233340D0A" gives "3031323334", then "01234", then "1234".
            cardId = hexStrcache.substring(0, hexStrcache.length() - 4);

            StringBuffer revTemp = new StringBuffer("");
            for (int i = 0; i < cardId.length(); i++) {
                boolean revTempFlag = (i % 2) == 0;
                if (!revTempFlag) {//revTempFlag为false即i为奇数，取该位字符
                    revTemp.append(cardId.charAt(i));
                }
            }
            hexStrcache = "";
            cardId = revTemp.toString();
            if (StringUtils.isNotBlank(cardId) && cardId.startsWith("0")) {
                cardId = cardId.replaceAll("^(0+)", "");
            }
        }

        return cardId;
    }



    /**
     * Accepts frames starting with 55 or AA and waits for 14 characters. The 8 characters after a
     * 55AA or AA55 header go to rule1.
     */
    private synchronized String rule13(String str) {
        if (Validators.isEmpty(str)) {
            return "";
        }

        String cardId = "";
        Logger.t(TAG).d("规则13串口1数据：,%s", str);
        if ((str.indexOf("55") == 0 || str.indexOf("AA") == 0) && StringUtils.isBlank(hexStrcache)) {
            hexStrcache = str;
        } else if (StringUtils.isNotBlank(hexStrcache) || str.indexOf("55") == 0 || str.indexOf("AA") == 0) {
            hexStrcache += str;
        } else {
            return "";
        }

        if (hexStrcache.length() < 14) {
            return "";
        }

        // 按帧头解析卡号
        if (hexStrcache.indexOf("55AA") == 0) {
            Logger.t(TAG).d("正常数据：,%s", hexStrcache);
            cardId = rule1(hexStrcache.substring(4, 12));
        } else if (hexStrcache.indexOf("AA55") == 0) {
            Logger.t(TAG).d("正常数据：,%s", hexStrcache);
            cardId = rule1(hexStrcache.substring(4, 12));
        }
        // The cache is cleared even when neither header matched. Those characters are lost and ""
        // is returned.
        hexStrcache = "";
        return cardId;
    }

    /**
     * Waits for 14 characters after a 020901 header and passes characters 6 to 13 to rule1_1.
     */
    private synchronized String rule14(String str) {
        if (Validators.isEmpty(str)) {
            return "";
        }

        String cardId = "";
        Logger.t(TAG).d("规则14串口1数据：,%s", str);
        if (str.indexOf("020901") == 0 && StringUtils.isBlank(hexStrcache)) {
            hexStrcache = str;
        } else if (StringUtils.isNotBlank(hexStrcache) || str.indexOf("020901") == 0) {
            hexStrcache += str;
        } else {
            return "";
        }

        if (hexStrcache.length() < 14) {
            return "";
        }

        if (hexStrcache.indexOf("020901") == 0) {
            Logger.t(TAG).d("正常数据：,%s", hexStrcache);
            cardId = rule1_1(hexStrcache.substring(6, 14));
        }
        hexStrcache = "";
        return cardId;
    }

    /**
     * bcdLen 2 selects port 2 and hexStrcache2. Any other value selects port 1 and hexStrcache.
     */
    private synchronized String rule7(String str,int bcdLen) {
        if (Validators.isEmpty(str)) {
            return "";
        }
        if( bcdLen== 2) { //串口2
            String cardId = "";
            Logger.t(TAG).d("规则7串口2数据：,%s", str);
            if ((str.indexOf("55") == 0 || str.indexOf("AA") == 0) && StringUtils.isBlank(hexStrcache2)) {
                hexStrcache2 = str;
            } else if (StringUtils.isNotBlank(hexStrcache2) || str.indexOf("55") == 0 || str.indexOf("AA") == 0) {
                hexStrcache2 += str;
            } else {
                return "";
            }

            if (hexStrcache2.length() < 14) {
                return "";
            }

            // 55AA帧头按16进制转10进制，AA55帧头交由rule1处理
            if (hexStrcache2.indexOf("55AA") == 0) {
                Logger.t(TAG).d("正常数据：,%s", hexStrcache2);
                // With a 55AA header, the 8 characters after it are read as hex and printed in
                // decimal. For example "0000FF10" gives "65296". Eight hex digits always fit in a
                // long, but non-hex characters make parseLong throw NumberFormatException.
                cardId = Long.valueOf(Long.parseLong(hexStrcache2.substring(4, 12), 16)).toString();
            }
            if (hexStrcache2.indexOf("AA55") == 0) {
                Logger.t(TAG).d("正常数据：,%s", hexStrcache2);
                cardId = rule1(hexStrcache2.substring(4, 12));
            }


            hexStrcache2 = "";
            return cardId;
        }else{ //串口1
            String cardId = "";
            Logger.t(TAG).d("规则7串口1数据：,%s", str);
            if ((str.indexOf("55") == 0 || str.indexOf("AA") == 0) && StringUtils.isBlank(hexStrcache)) {
                hexStrcache = str;
            } else if (StringUtils.isNotBlank(hexStrcache) || str.indexOf("55") == 0 || str.indexOf("AA") == 0) {
                hexStrcache += str;
            } else {
                return "";
            }

            if (hexStrcache.length() < 14) {
                return "";
            }

            if (hexStrcache.indexOf("55AA") == 0) {
                Logger.t(TAG).d("正常数据：,%s", hexStrcache);
                cardId = Long.valueOf(Long.parseLong(hexStrcache.substring(4, 12), 16)).toString();
            }
            if (hexStrcache.indexOf("AA55") == 0) {
                Logger.t(TAG).d("正常数据：,%s", hexStrcache);
                cardId = rule1(hexStrcache.substring(4, 12));
            }

            hexStrcache = "";
            return cardId;
        }
    }



    /**
     * Left-pads with zeros to 8 characters. For example "1A2B" gives "00001A2B". Longer ids come
     * back unchanged.
     */
    private String setLenTo8(String cardId){
        int len = 8 - cardId.length();
        for(int i=0;i < len ;i++) {
            cardId= "0"+ cardId;
        }
        return cardId;
    }


    /**
     * Keeps the second character of each pair. For example "31323334" gives "1234". With an odd
     * length the last character is ignored.
     */
    private String changeCardId_BCD(String cardId) {
        String newCardId = "";
        for (int i = 0; i < cardId.length() / 2; i++) {
            String idx = cardId.substring(i * 2, i * 2 + 2).substring(1, 2);
            newCardId += idx;
        }
        return newCardId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        initXWalk();
        initView();
        initWebSettings();
        initJsInterface();
        initReceiver();

        mWebView.setUIClient(new XWalkUIClient(mWebView) {
            @Override
            public void onPageLoadStarted(XWalkView view, String url) {
                super.onPageLoadStarted(view, url);
            }

            @Override
            public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onScaleChanged(XWalkView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
            }

            @Override
            public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
                super.onPageLoadStopped(view, url, status);
            }
        });

        mWebView.setResourceClient(new XWalkResourceClient(mWebView) {

            @Override
            public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
                super.onReceivedLoadError(view, errorCode, description, failingUrl);
                settingBackBtn.setVisibility(View.GONE);

                // When a page other than the index fails, the app goes back to the index. When the
                // index itself fails, the error page is shown instead, so a failing index is not
                // reloaded over and over.
                if (failingUrl != null && !failingUrl.startsWith(makeIndexUrl())) {
                    toIndex();
                    ToastUtils.displayTextShort(HomeActivity.this, "链接加载失败!");
                } else {
                    loadErrorPage();
                }
            }

            @Override
            public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {

                return super.shouldInterceptLoadRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                Logger.t(TAG).d("override url:,%s", url);

                if (StringUtils.startsWithIgnoreCase(url, "https://meeting.cloud.example")) {
                    view.loadUrl(url);
                    return false;
                }
                // Returning true below stops the view from loading the URL by itself, so http(s)
                // links are loaded explicitly here. Other schemes are handed to the system.
                if (StringUtils.startsWithIgnoreCase(url, "http")) {
                    view.loadUrl(url);
                } else {

                    // startActivity throws when no app handles the scheme. That is caught here so
                    // the page stays usable.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return true;
            }

            @Override
            public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
                // 证书校验失败时不继续加载
                callback.onReceiveValue(false);
            }
        });

        // Consuming the long press keeps the web view from showing its own long-press handling.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        settingBtn.setRepeatListener(new RepeatingImageButton.RepeatListener() {
            @Override
            public void onRepeat(View view, long duration, int repeat) {
                // Acting only on the first repeat callback means a long hold opens LoginActivity
                // once, not once per repeat.
                if (1 == repeat) {
                    hideFloatingWindow();
                    removeClassHandle();
                    Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        }, 5000L);

        settingBackBtn.setOnClickListener(new View.OnClickListener() {//返回首页
            @Override
            public void onClick(View view) {

                settingBackBtn.setVisibility(View.GONE);
                toIndex();


            }
        });

        loadErrorPageByCardId("");// 默认加载错误页面
        requestSettingCanDrawOverlays();
        // 人脸
        initFaceService();
        DisplayUtils.setHideVirtualKeyAndLisener(getWindow().getDecorView());

        // A saved type other than "99" is initialised directly. A blank type or "99" asks the
        // server first through initTimeOpenClose.
        String factoryType = sp.getString("factoryTypeKey", "");
        if (StringUtils.isNotBlank(factoryType) && !"99".equals(factoryType)) {
            loadTimeOpenClose("");
        } else {
            initTimeOpenClose();
        }
        sendVistion("1");
        updateApp();
    }
    //隐藏虚拟按键
    public void hide() {
        try {
            // Any exception from Magicbox is ignored. Where the call fails, the navigation bar
            // simply stays visible.
            Magicbox.hideNavigationBar();
        } catch (Exception e) {
        }
    }

    private void sendVistion(String role){
        String cardIdKey = getResources().getString(R.string.cardId);
        String cardId = sp.getString(cardIdKey, "");
        // Without a saved card id there is nothing to report, so no request is sent.
        if( StringUtils.isBlank(cardId)) return;

        String wpvistion =  ""+ DeviceUtils.getAppVersionCode(this);

        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {

                String wpvistionVal = results.getObject().toString();
                // A blank version from the server leaves the stored value untouched.
                if (StringUtils.isNotBlank(wpvistionVal)) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(getResources().getString(R.string.wpversionKey), wpvistionVal);
                    editor.apply();
                }
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                Logger.t(TAG).d("上传版本号失败");
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getVersion(jsonObject);
            }
        });

        Params params = new Params("https://api.classbrand.example/eccShow/eclasscard/sendCardVersion");

        Map<String, String> map = new HashMap<>();
        map.put("cardId", cardId);
        map.put("wpvistion", wpvistion);
        task.execute(params, new Params(map));

    }

    /**
     * 回主页
     */
    private void toIndex() {
        String cardIdKey = getResources().getString(R.string.cardId);
        String cardId = sp.getString(cardIdKey, "");
        String key = getResources().getString(R.string.orientationKey);
        int orientation = sp.getInt(key, AreaPackageConfig.getDefaultOrientation());

        final String url = this.makeIndexUrl() + "?cardId=" + cardId + "&view=" + orientation;
        // Posting to the view makes loadUrl run on the UI thread even when toIndex is called from
        // web or HTTP callbacks. With no saved card id the query carries "cardId=" with no value.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });

    }

    /**
     * 加载考勤机api
     *
     * @param deviceType 考勤机类型，为空时取已保存的类型
     */
    private void loadTimeOpenClose(String deviceType) {

        // Every flag is reset before any init method runs, so only the API started by this call
        // ends up marked as initialised. Callers that replace an active API must call
        // clearOpenClose first.
        xwApiInitializ = false;
        hkApiInitializ = false;
        hraApiInitializ = false;
        ydApiInitializ = false;
        gpxApiInitializ = false;
        hhApiInitializ = false;
        zhApiInitializ = false;
        dhApiInitializ = false;
        dgApiInitializ = false;

        isSetOpenCloseTime = false;
        String factoryTypeKey = getResources().getString(R.string.factoryTypeKey);

        // An empty argument falls back to the saved type. If that is blank too, the unknown-type
        // branch below runs.
        if( StringUtils.isBlank(deviceType)){
            String factoryTypeNewVal = sp.getString(factoryTypeKey, "");
            if(StringUtils.isNotBlank(factoryTypeNewVal)){
                deviceType = factoryTypeNewVal;
            }
        }

        if( StringUtils.isNotBlank(deviceType)){
            Logger.t(TAG).d("loadTimeOpenClose:,%s", Constants.deviceNameMap.get(deviceType) );
        }else{
            Logger.t(TAG).d("loadTimeOpenClose:,not set %s", "其他" );
        }

        if ("1".equals( deviceType)) {
            initHRAOpenApi();

        }else if ("2".equals( deviceType)) {
            initXwOpenApi();

        }else if ("3".equals( deviceType)) {
            initHkOpenApi();

        }else if ("4".equals( deviceType)) {
            initHkOpenApi();

        }else if ("6".equals( deviceType)) {
            initGpxOpenApi();

        }else if ("5".equals( deviceType)) {
            initYdOpenApi();

        }else if ("8".equals( deviceType)) {
            initHhOpenApi();

        }else if ("9".equals( deviceType)) {
            initAbdOpenApi();

        }else if ("10".equals( deviceType)) {
            initZhOpenApi();

        }else if ("11".equals( deviceType)) {
            initDHOpenApi();

        }else if ("12".equals( deviceType)) {
            initDGOpenApi();

        }else{
            // 未知类型时依次尝试
            initXwOpenApi();
            initHkOpenApi();
            if( hkApiInitializ || xwApiInitializ ||gpxApiInitializ){

            }else{
                initHRAOpenApi();
            }
            Logger.t(TAG).d("hkApiInitializ:"+hkApiInitializ  +":xwApiInitializ=" +xwApiInitializ +
                            ":gpxApiInitializ=" +gpxApiInitializ +
                               ":hraApiInitializ=" +hraApiInitializ +
                              ":ydApiInitializ=" +ydApiInitializ +
                              ":hhApiInitializ=" +hhApiInitializ +
                              ":dgApiInitializ=" +dgApiInitializ
                    );

        }
    }


    /**
     * 清除开关机设置
     */
    private void clearOpenClose() {
        // The Hikvision flag stays true when swingCardCallback is null, because nothing was
        // unregistered.
        if (hkApiInitializ) { // 海康需先卸载api
            if (swingCardCallback != null) {
                InfoUtilApi.unregisterSwingCard(swingCardCallback);
                hkApiInitializ = false;
            }
        }
        if (xwApiInitializ) {// 希沃需断开连接
            OpenSDK.getInstance().disconnect();
            xwApiInitializ = false;
        }

        isSetOpenCloseTime = false;
    }

    /**
     * 获取厂商类型
     */
    private void initTimeOpenClose() {
        // Without a card id the server cannot be asked, so the saved type is used instead.
        String cardIdKey = "cardId";
        String cardId = sp.getString(cardIdKey, "");
        if (StringUtils.isBlank(cardId)) {
            loadTimeOpenClose("");
            return;
        }
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {

                String factoryTypeVal = results.getObject().toString();
                Logger.t(TAG).d("服务获取factoryTypeVal:,%s", factoryTypeVal);
                SharedPreferences.Editor editor = sp.edit();
                // The reply is saved even when blank. Only a non-blank type re-initialises the
                // APIs.
                editor.putString(getResources().getString(R.string.factoryTypeKey), factoryTypeVal);
                editor.apply();
                if (StringUtils.isNotBlank(factoryTypeVal)) {
                    // Must run before loadTimeOpenClose. That method clears the flags, after which
                    // this method can no longer tell what to unregister or disconnect.
                    clearOpenClose();
                    loadTimeOpenClose(factoryTypeVal);
                }
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                Logger.t(TAG).d("服务获取factoryTypeVal:,失败");
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getFactoryType(jsonObject);
            }
        });

        Params params = new Params("https://api.classbrand.example/eccShow/eclasscard/getFactoryType");

        Map<String, String> map = new HashMap<>();
        map.put("cardId", cardId);

        task.execute(params, new Params(map));
    }


}
