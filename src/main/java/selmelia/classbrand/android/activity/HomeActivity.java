/*
 * Runs the main full-screen page in an XWalkView and connects the hardware to it. Serial card
 * readers, a USB reader, NFC tags, a vendor swipe callback, a keyboard-style code scanner and a
 * bound FaceService each produce an identifier, which is escaped and passed to page JavaScript
 * through doJS. A device type code, read from shared preferences or fetched from the server,
 * selects one vendor path in loadTimeOpenClose. That path fetches the power schedule in
 * getOpenAndCloseInfo and applies it through SDK calls, broadcasts, a local database or Handler
 * timers, while static flags record which paths are active and whether the schedule is applied;
 * the same flags later choose how updates are installed and how operateSystem reboots, sleeps or
 * shuts down the device.
 */
package selmelia.classbrand.android.activity;
import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.SQLException;
import android.lamy.system.Magicbox;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SwingCardCallback;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;
import cn.fenvinor.toolkit.FenvinorTech;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.dmb.system.InfoSystemApi;
import com.hikvision.dmb.time.InfoTimeApi;
import com.hikvision.dmb.util.InfoUtilApi;
import com.renvivex.sdk.OpenSDK;
import com.renvivex.sdk.SDKSystemHelper;
import com.renvivex.sdk.interfaces.OnSdkConnected;
import com.renvivex.sdk.model.SDKPowerControlTask;
import com.renvivex.sdk.model.SDKTimeTable;
import com.renvivex.sdk.model.SDKWeekDay;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.ys.rkapi.MyManager;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

import selmelia.classbrand.android.R;
import selmelia.classbrand.android.asynctask.DownLoadDocTask;
import selmelia.classbrand.android.dhtime.OpenCloseTimeDao;
import selmelia.classbrand.android.entity.Constants;
import selmelia.classbrand.android.entity.OpenCloseModel;
import selmelia.classbrand.android.entity.Params;
import selmelia.classbrand.android.entity.Results;
import selmelia.classbrand.android.entity.UpdateModel;
import selmelia.classbrand.android.gpxtime.TimingTest;
import selmelia.classbrand.android.gpxtime.Weekmiss;
import selmelia.classbrand.android.gpxtime.WeekmissDao;
import selmelia.classbrand.android.http.BaseHttpTask;
import selmelia.classbrand.android.interfaces.AsyncTaskDataCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskFailCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskSuccessCallback;
import selmelia.classbrand.android.logger.Logger;
import selmelia.classbrand.android.receiver.NetworkBroadcastReceiver;
import selmelia.classbrand.android.service.FaceService;
import selmelia.classbrand.android.sound.SoundVoice;
import selmelia.classbrand.android.utils.AreaPackageConfig;
import selmelia.classbrand.android.utils.DeviceUtils;
import selmelia.classbrand.android.utils.DisplayUtils;
import selmelia.classbrand.android.utils.JsonEntityUtils;
import selmelia.classbrand.android.utils.MyFunc;
import selmelia.classbrand.android.utils.OpenClassTimeUtilts;
import selmelia.classbrand.android.utils.ProgressBarDialogUtils2;
import selmelia.classbrand.android.utils.RootUtil;
import selmelia.classbrand.android.utils.ToastUtils;
import selmelia.classbrand.android.utils.WeikeUpgradeDialogUtils;
import selmelia.classbrand.android.views.RepeatingImageButton;

/**
 * sp, rule, mApplication and refreshPort are not declared in this class, so they come from
 * SerialPortActivity or its ancestors, as do the data callbacks overridden below.
 */
public class HomeActivity extends SerialPortActivity {
    private final static String TAG = "HomeActivity";
    /**
     * Characters typed by a keyboard-style scanner collect here in dispatchKeyEvent until ENTER
     * submits and clears them; being public and static, the partial code is shared by every
     * instance.
     */
    public static String codeStr = "";
    /**
     * Shift state for getInputCode: set when a shift key goes down and cleared when it comes up or
     * after ENTER.
     */
    public static boolean mCaps;
    /**
     * Created together with timingTest in initGpxOpenApi; the GPX methods write the weekly rows
     * through it before timingTest schedules the next power switch.
     */
    private WeekmissDao weekmissDao;
    /**
     * Set by the HRA sleep runnable in hraApido_new; while it is true that method leaves the
     * current plan alone.
     */
    private static boolean isCloseScreen;
    private XWalkView mWebView;
    private RepeatingImageButton settingBtn;
    private Button settingBackBtn;
    /**
     * Local copy of the DH and HRA schedule: getOpenAndCloseInfo refreshes it after a fetch and
     * getOpenAndCloseTimesFail reads it back when a fetch fails.
     */
    private OpenCloseTimeDao openCloseTimeDao;
    /**
     * Keeps initFaceService from sending a second request while one is in flight; the request's
     * callbacks clear it again.
     */
    private static boolean isGetFaceType;
    private TimingTest timingTest;
    /**
     * Each flag marks a vendor path; loadTimeOpenClose clears them all before setting the chosen
     * one. Being static, they survive activity recreation, and the probing branch of
     * loadTimeOpenClose can leave more than one set.
     */
    public static boolean dhApiInitializ;
    public static boolean zhApiInitializ;
    public static boolean ydApiInitializ;
    public static boolean hkApiInitializ;
    public static boolean hraApiInitializ;
    public static boolean hhApiInitializ;
    public static boolean dgApiInitializ;
    public static boolean xwApiInitializ;
    /**
     * True once the active path has applied a schedule. The init methods, the delayed retry and
     * the GPX, SZYD and HK appliers check it so they do not apply twice; the network receiver and
     * JsInterface.setOpenAndClose clear it to start a new round.
     */
    public static boolean isSetOpenCloseTime;
    public static boolean abdApiInitializ;
    public static boolean gpxApiInitializ;

    /**
     * Registered in initReceiver, then unregistered and nulled in onDestroy.
     */
    private BroadcastReceiver refreshPortReceiver;
    private BroadcastReceiver refreshRuleReceiver;
    private BroadcastReceiver refreshViewReceiver;
    private BroadcastReceiver networkReceiver;
    private BroadcastReceiver faceMatchedReceiver;
    private BroadcastReceiver faceInitReceiver;
    private BroadcastReceiver timeOpenCloseReceiver;
    private static Handler backHandler;
    private static Runnable backRunnable;
    /**
     * Pending local timers created by onlyShutApido and hraApido_new: a shutdown or sleep runnable
     * and, for HRA, a reboot runnable. removeDHCloseCallBack cancels them through these statics.
     */
    private static Handler dhCloseHandler;
    private static Runnable dhCloseRunnable;
    private static Runnable dhOpenRunnable;
    /**
     * Together with oldOpenTimeList, holds the hour stamp and the schedule text that
     * hasNeedSetTime compares against.
     */
    private static Date oldTime;//当前时间
    private static List<String> oldOpenTimeList;
    /**
     * The pending 5-minute retry from getOpenAndCloseTimesFail, kept so removeRetryCallBack can
     * cancel it.
     */
    private static Handler retryHandler;
    private static Runnable retryRunnable;
    private static long getOpenCloseTime;
    /**
     * The close and open instants last planned by hraApido_new, used to skip replanning while
     * asleep or when nothing changed.
     */
    private static long beforeOpenTime;
    private static long beforeCloseTime;
    /**
     * Created on first use by speakText and kept static, so later instances reuse it.
     */
    private static SoundVoice soundVoice;

    //app单独自动更新暂存变量
    private boolean isHasUpdate = false;

    /**
     * Set when the bind started by initFaceService connects; until then it is null, and every user
     * in this class checks for null first.
     */
    private FaceService faceService = null;

    /**
     * Binding callbacks for FaceService; the same object goes to bindService and to unbindService
     * in onDestroy.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to FaceService.FaceBinder, so this works only for a binder of
            // that class from a same-process bind.
            faceService = ((FaceService.FaceBinder) binder).getService();
            Logger.t("FaceService").i("Service服务绑定成功！");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs: faceService keeps its last reference after a disconnect.
            Logger.t("FaceService").e("Service服务绑定失败！");
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the page's timers and signals hide while the activity is not in front; onResume
        // undoes both in the same order.
        if (mWebView != null) {
            mWebView.pauseTimers();
            mWebView.onHide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mWebView != null) {
            mWebView.resumeTimers();
            mWebView.onShow();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.t(TAG).i("intent：" + intent.getAction());
        // Only tag-discovered NFC intents are read; any other new intent is just logged.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            Logger.t(TAG).i("NFC");
            Toast.makeText(this, "NFC!", Toast.LENGTH_SHORT).show();
            processIntent(intent);
        }

    }

    @Override
    public void setFinishOnTouchOutside(
            boolean finish) {
        super.setFinishOnTouchOutside(finish);
    }


    @Override
    protected void onDestroy() {
        // Tears down in order: the view first, then the face window, the receivers, the swipe
        // callback, the service binding and the XW SDK link, and finally the static flags that the
        // next instance reads.
        mWebView.onDestroy();

        // 解除注册的Broadcast Receiver
        hideFloatingWindow();

        // Each receiver is unregistered and then nulled, so a second pass through here skips it.
        if (refreshPortReceiver != null) {
            HomeActivity.this.unregisterReceiver(refreshPortReceiver);
            refreshPortReceiver = null;
        }

        if (refreshRuleReceiver != null) {
            HomeActivity.this.unregisterReceiver(refreshRuleReceiver);
            refreshRuleReceiver = null;
        }

        if (refreshViewReceiver != null) {
            HomeActivity.this.unregisterReceiver(refreshViewReceiver);
            refreshViewReceiver = null;
        }

        if (networkReceiver != null) {
            HomeActivity.this.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }

        if (faceMatchedReceiver != null) {
            HomeActivity.this.unregisterReceiver(faceMatchedReceiver);
            faceMatchedReceiver = null;
        }

        if (faceInitReceiver != null) {
            HomeActivity.this.unregisterReceiver(faceInitReceiver);
            faceInitReceiver = null;
        }

        if (timeOpenCloseReceiver != null) {
            HomeActivity.this.unregisterReceiver(timeOpenCloseReceiver);
            timeOpenCloseReceiver = null;
        }

        // Unregisters the swipe callback that initHkOpenApi registered; clearing the static flag
        // lets the next instance register again.
        if (hkApiInitializ && swingCardCallback != null) {
            InfoUtilApi.unregisterSwingCard(swingCardCallback);
            hkApiInitializ = false;
        }

        // Unbinds only when the connection delivered a service; faceService stays null when the
        // bind never connected.
        if (faceService != null) {
            unbindService(connection);
        }

        // Drops the SDK link opened by initXwOpenApi and clears its flag for the next instance.
        if (xwApiInitializ) {
            OpenSDK.getInstance().disconnect();
            xwApiInitializ = false;
        }

        //声明没有修改过刷卡时间的变量
        isSetOpenCloseTime = false;
        //声明没有执行自动更新的变量
        isHasUpdate = false;

        super.onDestroy();
    }

    private void removeClassHandle() {
        Logger.t(TAG).i("removeClassHandle");
        // Cancels backRunnable when both it and backHandler exist; this runs before the page is
        // left for login, settings or welcome.
        if (backHandler != null && backRunnable != null) {
            Logger.t(TAG).i("removeClassHandle");
            backHandler.removeCallbacks(backRunnable);
        }
    }

    private void onBackPress() {
        // Goes one page back in the view's history; with no history left the activity finishes.
        if (mWebView.getNavigationHistory().canGoBack()) {
            Logger.t(TAG).i("webviewback:,%s", "有历史记录");
            mWebView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is handled here and consumed; every other key returns false without calling
            // super.
            case KeyEvent.KEYCODE_BACK:
                onBackPress();
                return true;
        }

        return false;
    }

    // 刷卡回调，取冒号后的卡号提交考勤
    SwingCardCallback swingCardCallback = new SwingCardCallback.Stub() {

        @Override
        public void getInfo(String info) throws RemoteException {
            // The card number is the text after the first colon, e.g. "card:1234" gives "1234".
            // With no colon, indexOf returns -1 and the whole string is kept.
            String cardNo = info.substring(info.indexOf(':') + 1);
            if (Validators.isEmpty(cardNo)) {
                return;
            } else {
                // getInfo arrives through the binder stub, so attendance is submitted on the UI
                // thread, where the view may be touched.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Logger.t(TAG).i("卡号；" + cardNo);
                        submitAttendance(cardNo);
                    }
                });
            }
        }
    };

    @Override
    protected void onDataReceived(final byte[] buffer, final int size, final int type) {
        // Parsing and submission run on the UI thread; each rule method is also synchronized on
        // this activity, which guards the static frame buffers.
        runOnUiThread(new Runnable() {
            public void run() {
                // A null or empty read is ignored.
                if (buffer != null && buffer.length != 0) {
                    try {
                        Logger.t(TAG).d("读取串口数据长度：,%s", buffer.length);
                        // Every rule except 4 works on this hex text; rule 4 takes the raw bytes.
                        String hexStr = MyFunc.ByteArrToHex(buffer);
                        Logger.t(TAG).d("读出的十六进制数：,%s", hexStr);

                        if (Validators.isEmpty(hexStr)) {
                            return;
                        }

                        String cardNo = "";
                        // rule selects the frame format. A value with no case here leaves cardNo
                        // empty, so nothing is submitted. The parsers keep partial frames between
                        // calls and return an empty string until a frame is complete.
                        switch (rule) {
                            case 1:
                                cardNo = rule1(hexStr);
                                break;
                            case 2:
                                cardNo = rule2(hexStr);
                                break;
                            case 3:
                                cardNo = rule3(hexStr);
                                break;
                            case 4:
                                cardNo = rule4(buffer);
                                break;
                            case 5:
                                cardNo = rule5(hexStr);
                                break;
                            case 6:
                                cardNo = rule6(hexStr);
                                break;
                            case 7:
                                cardNo = rule7(hexStr, type);
                                break;
                            case 8:
                                cardNo = rule8(hexStr);
                                break;
                            case 9:
                                cardNo = rule9(hexStr);
                                break;
                            case 10:
                                cardNo = rule10(hexStr);
                                break;
                            case 11:
                                cardNo = rule11(hexStr);
                                break;
                            case 12:
                                // Rule 12 reuses rule7's parsing on the port-1 buffer, whatever
                                // port the data came from.
                                cardNo = rule7(hexStr, 1);
                                break;
                            case 13:
                                cardNo = rule13(hexStr);
                                break;
                            case 14:
                                cardNo = rule14(hexStr);
                                break;
                        }

                        if (Validators.isEmpty(cardNo)) {
                            return;
                        } else {
                            Logger.t(TAG).i("卡号；" + cardNo);
                            submitAttendance(cardNo);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A throw inside a parser, for example from decodeHex on a malformed
                        // slice, clears the buffer that parser fills, so the next frame starts
                        // fresh.
                        if (rule == 9 || (rule == 7 && type == 2)) {
                            hexStrcache2 = "";
                        } else {
                            hexStrcache = "";
                        }

                        Logger.t(TAG).e("接收卡号数据失败：,%s", e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    protected void onUsbDataReceived(final long code) {
        runOnUiThread(new Runnable() {
            public void run() {
                // A zero code means no card and is ignored.
                if (code != 0) {
                    // The hex text is left-padded to 8 digits so rule1 sees a 4-byte value, e.g.
                    // 0x1234 becomes "00001234", which rule1 reverses to "34120000" and converts
                    // to 873594880. This local codeStr shadows the static scanner buffer.
                    String codeStr = Long.toHexString(code);
                    if (codeStr.length() < 8){
                        codeStr = StringUtils.leftPad(codeStr, 8, '0');
                    }

                    String cardNo = "";
                    // Only rules 1, 2, 3, 5 and 6 apply to USB codes; for any other rule nothing
                    // is submitted.
                    switch (rule) {
                        case 1:
                            cardNo = rule1(codeStr);
                            break;
                        case 2:
                            cardNo = rule2(codeStr);
                            break;
                        case 3:
                            cardNo = rule3(codeStr);
                            break;
                        case 5:
                            cardNo = rule5(codeStr);
                            break;
                        case 6:
                            cardNo = rule6(codeStr);
                            break;
                    }

                    if (StringUtils.isNotBlank(cardNo)) {
                        Logger.t(TAG).i("卡号；" + cardNo);
                        submitAttendance(cardNo);
                    }
                }
            }
        });
    }


    @Override
    protected void onDataIcCard(final String guid) {
        runOnUiThread(new Runnable() {
            public void run() {
                Logger.t(TAG).i("艾博德；");
                // Blank ids are dropped; others only lose their leading zeros before submission,
                // e.g. "000123" is submitted as "123".
                if (StringUtils.isNotBlank(guid)) {
                    Logger.t(TAG).i("卡号；" + guid);
                    // 去除字符串开始处的全部零字符
                    if (guid.startsWith("0")) {
                        String cid = guid.replaceAll("^(0+)", "");
                        submitAttendance(cid);
                    } else {
                        submitAttendance(guid);
                    }
                }
            }
        });
    }
    //大华设备

    @Override
    protected void onDataCardDH(final String guid) {
        // The id is split on colons and joined back to front before the hex conversion.
        runOnUiThread(new Runnable() {
            public void run() {
                Logger.t(TAG).i("大华；");
                if (StringUtils.isNotBlank(guid)) {
                    Logger.t(TAG).i("卡号；" + guid);

                    // 按冒号分割后倒序拼接
                    String[] guidArr = guid.split(":");
                    // E.g. "12:34:56:78" is joined as "78563412", which rule1_1 converts without
                    // further swapping to 2018915346.
                    String newGuidStr = "";
                    for (int i = guidArr.length - 1; i >= 0; i--) {
                        newGuidStr += guidArr[i];
                    }
                    String guidStr = rule1_1(newGuidStr);
                    if (guidStr.startsWith("0")) {
                        String cid = guidStr.replaceAll("^(0+)", "");
                        submitAttendance(cid);
                    } else {
                        submitAttendance(guidStr);
                    }
                }
            }
        });
    }

    //规则1
    private String rule1(String hexStr) {
        // Converts 6 or 8 hex digits to decimal after reversing their byte order, e.g. "AABBCCDD"
        // is read as "DDCCBBAA" and gives 3721182122.
        char[] hexCharArr = hexStr.toCharArray();
        Logger.t(TAG).d("16进制长度：,%s", hexCharArr.length);
        // Empty input returns an empty string, which callers treat as no card.
        if (hexCharArr.length == 0) {
            return "";
        }
        // For lengths other than 6 and 8 the array keeps its default zero chars, so decodeHex
        // throws; an odd length throws for its own reason. onDataReceived catches this and clears
        // the rule's buffer.
        char[] neoHexCharArr = new char[hexCharArr.length];
        // Eight hex digits are reversed byte by byte, e.g. "12345678" becomes "78563412" before
        // the decimal conversion. Six digits likewise, e.g. "123456" becomes "563412".
        if (hexCharArr.length == 8) {
            neoHexCharArr[0] = hexCharArr[6];
            neoHexCharArr[1] = hexCharArr[7];
            neoHexCharArr[2] = hexCharArr[4];
            neoHexCharArr[3] = hexCharArr[5];
            neoHexCharArr[4] = hexCharArr[2];
            neoHexCharArr[5] = hexCharArr[3];
            neoHexCharArr[6] = hexCharArr[0];
            neoHexCharArr[7] = hexCharArr[1];
        } else if (hexCharArr.length == 6) {
            neoHexCharArr[0] = hexCharArr[4];
            neoHexCharArr[1] = hexCharArr[5];
            neoHexCharArr[2] = hexCharArr[2];
            neoHexCharArr[3] = hexCharArr[3];
            neoHexCharArr[4] = hexCharArr[0];
            neoHexCharArr[5] = hexCharArr[1];
        }
        byte[] bytes = decodeHex(neoHexCharArr);
        // The bytes are read as one unsigned big-endian number, so leading zero bytes vanish, e.g.
        // "01000000" reverses to "00000001" and gives "1".
        String pcode = binary(bytes, 10);
        Logger.t(TAG).d("10进制：,%s", pcode);
        return pcode;
    }

    //不调换顺序，16进制直接转10进制
    private String rule1_1(String hexStr) {
        // Like rule1 but keeps the digit order, e.g. "00012345" gives 74565; as in rule1, only 6
        // or 8 digits convert.
        char[] hexCharArr = hexStr.toCharArray();
        Logger.t(TAG).d("16进制长度：,%s", hexCharArr.length);
        if (hexCharArr.length == 0) {
            return "";
        }
        char[] neoHexCharArr = new char[hexCharArr.length];
        if (hexCharArr.length == 8) {
            neoHexCharArr[0] = hexCharArr[0];
            neoHexCharArr[1] = hexCharArr[1];
            neoHexCharArr[2] = hexCharArr[2];
            neoHexCharArr[3] = hexCharArr[3];
            neoHexCharArr[4] = hexCharArr[4];
            neoHexCharArr[5] = hexCharArr[5];
            neoHexCharArr[6] = hexCharArr[6];
            neoHexCharArr[7] = hexCharArr[7];
        } else if (hexCharArr.length == 6) {
            neoHexCharArr[0] = hexCharArr[0];
            neoHexCharArr[1] = hexCharArr[1];
            neoHexCharArr[2] = hexCharArr[2];
            neoHexCharArr[3] = hexCharArr[3];
            neoHexCharArr[4] = hexCharArr[4];
            neoHexCharArr[5] = hexCharArr[5];
        }
        byte[] bytes = decodeHex(neoHexCharArr);
        String pcode = binary(bytes, 10);
        Logger.t(TAG).d("10进制：,%s", pcode);
        return pcode;
    }

    //规则2
    private String rule2(String hexStr) {
        // Passes the serial hex text through unchanged as the card number.
        Logger.t(TAG).d("16进制长度：,%s", hexStr.length());
        return hexStr;
    }

    //规则3
    private static String hexStrcache = "";
    /**
     * Partial frames are carried between serial reads and shared by rules 3, 5, 6 and 8. On a
     * parse exception, onDataReceived clears hexStrcache2 for rule9 and rule7 on port 2, and
     * hexStrcache otherwise.
     * hexStrcache2 holds a partial frame for rule9 and for rule7 on port 2. Being static, it
     * outlives this activity instance, so a half-received frame carries over to the next one.
     */
    private static String hexStrcache2 = "";

    /**
     * Collects 7F-led frames across reads in hexStrcache and, once a frame is complete, takes 8
     * hex digits from it through rule1. A chunk starting with 7F restarts the buffer. Any other
     * chunk is appended only when a frame is already open; otherwise it is parsed on its own.
     */
    private synchronized String rule3(String hexStr) {
        if (Validators.isEmpty(hexStr)) {
            return "";
        }
        String cardNo = "";
        boolean cache = false;
        if (hexStr.indexOf("7F") == 0) {
            cache = true;
            hexStrcache = hexStr;
        } else if (StringUtils.isNotBlank(hexStrcache)) {
            cache = true;
            hexStrcache = hexStrcache + hexStr;
        }
        // While a frame is open, fewer than 22 buffered digits return empty and keep the buffer
        // for the next read.
        if (cache) {
            if (hexStrcache.length() < 22) {
                return "";
            }
            hexStr = hexStrcache;
        }
        // Long input without a leading 7F gets one, so the fixed offsets below line up in both
        // cases.
        if (hexStr.length() >= 22) {
            if (hexStr.indexOf("7F") != 0) {
                hexStr = "7F" + hexStr;
            }
            Logger.t(TAG).d("正常数据：,%s", hexStr);
            // Only frames with 90 at digits 6 and 7 yield a card, taken from digits 14 to 21.
            if ("90".equals(hexStr.substring(6, 8))) {
                // In a frame longer than 22 digits, every 7F7F pair is collapsed to 7F before
                // slicing, which shortens the frame by two digits per pair.
                if (hexStr.length() > 22 && hexStr.indexOf("7F7F") != -1) {
                    hexStr = hexStr.replaceAll("7F7F", "7F");
                    Logger.t(TAG).d("数据出现7F数据：,%s", hexStr);
                }
                cardNo = rule1(hexStr.substring(14, 22));
            }
        } else if (hexStr.length() == 16) {
            Logger.t(TAG).d("正常数据：,%s", hexStr);
            if ("0901".equals(hexStr.substring(0, 4))) {
                cardNo = rule1(hexStr.substring(4, 12));
            }
        } else if (hexStr.length() >= 10) {
            // Any other chunk of at least 10 digits drops its last 2 digits and uses the 8 before
            // them, e.g. "AB12345678CD" gives "12345678" and then 2018915346.
            cardNo = rule1(hexStr.substring(hexStr.length() - 10, hexStr.length() - 2));
        }

        // The buffer is cleared after every attempt that reaches this point, complete or not, so a
        // frame is used only once.
        hexStrcache = "";
        return cardNo;
    }

    //规则4
    private static byte[] cardbytes = null;

    /**
     * Joins raw bytes across reads until at least 10 are held, then returns them decoded as text
     * in the platform charset; smaller totals are kept in cardbytes and give an empty result. E.g.
     * reads of 6 and then 4 bytes return nothing, then one 10-byte string.
     */
    private synchronized String rule4(byte[] bytes) {

        try {
            if (cardbytes != null) {
                byte[] joinedBytes = new byte[cardbytes.length + bytes.length];
                System.arraycopy(cardbytes, 0, joinedBytes, 0, cardbytes.length);
                System.arraycopy(bytes, 0, joinedBytes, cardbytes.length, bytes.length);
                Logger.t(TAG).d("规则4数据：,%s", new String(joinedBytes));
                if (joinedBytes.length >= 10) {
                    cardbytes = null;
                    return new String(joinedBytes);
                } else {
                    cardbytes = joinedBytes;
                }
            } else {
                if (bytes.length >= 10) {
                    cardbytes = null;
                    return new String(bytes);
                } else {
                    cardbytes = bytes;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //规则5
    private synchronized String rule5(String hexStr) {
        // Buffers 7F-led frames exactly like rule3, but reads the card digits as plain hex, with
        // no byte reversal and no 7F7F collapsing.
        if (Validators.isEmpty(hexStr)) {
            return "";
        }
        String cardNo = "";
        boolean cache = false;
        if (hexStr.indexOf("7F") == 0) {
            cache = true;
            hexStrcache = hexStr;
        } else if (StringUtils.isNotBlank(hexStrcache)) {
            cache = true;
            hexStrcache = hexStrcache + hexStr;
        }
        if (cache) {
            if (hexStrcache.length() < 22) {
                return "";
            }
            hexStr = hexStrcache;
        }
        if (hexStr.length() >= 22) {
            if (hexStr.indexOf("7F") != 0) {
                hexStr = "7F" + hexStr;
            }
            Logger.t(TAG).d("rule5-1正常数据:,%s", hexStr);
            if ("90".equals(hexStr.substring(6, 8))) {
                // These 8 chars are read as hex big-endian without byte reversal, like the two
                // branches below, e.g. "0000ABCD" gives "43981".
                cardNo = Long.valueOf(Long.parseLong(hexStr.substring(14, 22), 16)).toString();
            }
        } else if (hexStr.length() == 16) {
            Logger.t(TAG).d("rule5-2正常数据:,%s", hexStr);
            if ("0901".equals(hexStr.substring(0, 4))) {
                cardNo = Long.valueOf(Long.parseLong(hexStr.substring(4, 12), 16)).toString();
            }
        } else if (hexStr.length() >= 10) {
            // E.g. "AB12345678CD" takes "12345678" and gives 305419896.
            cardNo = Long.valueOf(Long.parseLong(hexStr.substring(hexStr.length() - 10, hexStr.length() - 2), 16)).toString();
            Logger.t(TAG).d("rule5-3正常数据:,%s", cardNo);
        }
        hexStrcache = "";
        return cardNo;
    }

    //规则6
    private synchronized String rule6(String hexStr) {
        // Every chunk is appended to hexStrcache; nothing is parsed until at least 8 digits are
        // held.
        if (Validators.isEmpty(hexStr)) {
            return "";
        }
        String cardNo = "";
        hexStrcache = hexStrcache + hexStr;

        if (hexStrcache.length() >= 8) {
            Logger.t(TAG).d("rule6正常数据:,%s", hexStrcache);
            // A long frame ending in 0D0A holds decimal digits one per byte. The terminator is
            // cut, changeCardId_BCD keeps the low digit of each byte, and the decimal value
            // becomes 8 hex digits for rule1. E.g. "303030303132333435" + "0D0A" gives
            // "000012345", then 12345, hex "3039", padded "00003039", reversed "39300000", and
            // finally 959447040.
            if (hexStrcache.length() > 20 && hexStrcache.endsWith("0D0A")) {
                try {
                    hexStr = Long.toHexString(Long.parseLong(changeCardId_BCD(hexStrcache.substring(0, hexStrcache.length() - 4))));
                    if (hexStr.length() < 8) {//不足8位，需要补齐8位
                        hexStr = setLenTo8(hexStr);
                    }
                    cardNo = rule1(hexStr);
                } catch (Exception e) {
                    hexStrcache = "";
                    e.printStackTrace();
                }
            } else {
                // Otherwise only the first 8 digits count and anything after them is dropped.
                if (hexStrcache.length() > 8) {
                    hexStrcache = hexStrcache.substring(0, 8);
                }
                cardNo = rule1(hexStrcache);
            }
            // The buffer is cleared after every attempt on 8 or more digits, so the next read
            // starts a new frame.
            Logger.t(TAG).d("rule6-result:,%s", cardNo);
            hexStrcache = "";
        }
        return cardNo;
    }

    /**
     * Like rule6, with one more frame type, 02 … 0D0A03, whose decimal digits are returned
     * directly. The other two branches use rule1_1, so they do not reverse bytes.
     */
    private synchronized String rule8(String hexStr) {
        if (Validators.isEmpty(hexStr)) {
            return "";
        }
        String cardNo = "";
        hexStrcache = hexStrcache + hexStr;

        if (hexStrcache.length() > 8) {
            Logger.t(TAG).d("rule8正常数据:,%s", hexStrcache);
            // E.g. "02" + "313233" + "0D0A03" strips to "313233", turns into "123" and is returned
            // as "123"; Long.parseLong drops any leading zeros.
            if (hexStrcache.startsWith("02") && hexStrcache.endsWith("0D0A03")) {
                try {
                    hexStr = changeCardId_BCD(hexStrcache.substring(2, hexStrcache.length() - 6));
                    cardNo = "" + Long.parseLong(hexStr);
                } catch (Exception e) {
                    hexStrcache = "";
                    e.printStackTrace();
                }
            } else if (hexStrcache.length() > 20 && hexStrcache.endsWith("0D0A")) {
                try {
                    hexStr = Long.toHexString(Long.parseLong(changeCardId_BCD(hexStrcache.substring(0, hexStrcache.length() - 4))));
                    if (hexStr.length() < 8) {//不足8位，需要补齐8位
                        hexStr = setLenTo8(hexStr);
                    }
                    cardNo = rule1_1(hexStr);
                } catch (Exception e) {
                    hexStrcache = "";
                    e.printStackTrace();
                }
            } else {
                if (hexStrcache.length() > 8) {
                    hexStrcache = hexStrcache.substring(0, 8);
                }
                cardNo = rule1_1(hexStrcache);
            }
            Logger.t(TAG).d("rule8-result:,%s", cardNo);
            hexStrcache = "";
        }
        return cardNo;
    }

    /**
     * Uses hexStrcache2, so it leaves the port-1 buffer alone. A frame opens on a chunk starting
     * with 55; later chunks are appended while the frame is open, and stray chunks are dropped.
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

        // Twelve digits are needed. The card is digits 2 to 9, after the leading byte, read
        // through rule1, e.g. "5512345678AA" gives 2018915346.
        if (hexStrcache2.length() < 12) {
            return "";
        }

        hexStrcache2 = hexStrcache2.substring(2, 10);
        String cardId = rule1(hexStrcache2);

        hexStrcache2 = "";
        return cardId;
    }

    /**
     * Buffers a frame from a 02-led chunk up to a 0D0A03 tail. It then keeps the second digit of
     * each byte pair, which turns ASCII-coded decimal digits into the digits themselves, and
     * strips leading zeros.
     */
    private synchronized String rule10(String str) {
        if (Validators.isEmpty(str)) {
            return "";
        }
        // A chunk that arrives while the buffer is empty is stored even without a leading 02; the
        // next chunk then finds a buffer not starting with 02, shows it in a toast and resets.
        if (StringUtils.isBlank(hexStrcache) && str.startsWith("02")) {
            hexStrcache = str;
        } else if (StringUtils.isNotBlank(hexStrcache) && !hexStrcache.startsWith("02")) {
            Toast.makeText(this, "2-:" + hexStrcache, Toast.LENGTH_SHORT).show();
            hexStrcache = "";
            return "";
        } else {
            hexStrcache += str;
        }
        // Nothing is returned until the buffer ends with 0D0A03.
        if (!hexStrcache.endsWith("0D0A03")) {
            return "";
        }

        String cardId = "";
        // E.g. "02" + "30303132" + "0D0A03" gives the body "30303132", the odd-position digits
        // "0012" and, after zero stripping, "12".
        if (hexStrcache.length() > 8) {
            cardId = hexStrcache.substring(2, hexStrcache.length() - 6);

            StringBuffer oddDigits = new StringBuffer("");
            for (int i = 0; i < cardId.length(); i++) {
                boolean isEvenIndex = (i % 2) == 0;
                if (!isEvenIndex) {//isEvenIndex为false即i为奇数，取该位字符
                    oddDigits.append(cardId.charAt(i));
                }
            }
            hexStrcache = "";
            cardId = oddDigits.toString();
            if (StringUtils.isNotBlank(cardId) && cardId.startsWith("0")) {
                cardId = cardId.replaceAll("^(0+)", "");
            }
        }

        return cardId;
    }

    /**
     * Same as rule10 for frames that start with a 3 digit and end with 0D0A, with no leading byte
     * to skip, e.g. "30313233" + "0D0A" gives "0123" and then "123".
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
            cardId = hexStrcache.substring(0, hexStrcache.length() - 4);

            StringBuffer oddDigits = new StringBuffer("");
            for (int i = 0; i < cardId.length(); i++) {
                boolean isEvenIndex = (i % 2) == 0;
                if (!isEvenIndex) {//isEvenIndex为false即i为奇数，取该位字符
                    oddDigits.append(cardId.charAt(i));
                }
            }
            hexStrcache = "";
            cardId = oddDigits.toString();
            if (StringUtils.isNotBlank(cardId) && cardId.startsWith("0")) {
                cardId = cardId.replaceAll("^(0+)", "");
            }
        }

        return cardId;
    }



    /**
     * Opens a frame on a chunk starting with 55 or AA and parses once 14 digits are held. Only a
     * 55AA or AA55 header yields a card, from digits 4 to 11 through rule1; any other header just
     * clears the buffer.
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
        hexStrcache = "";
        return cardId;
    }

    /**
     * Opens on a chunk starting with 020901 and, at 14 digits, reads digits 6 to 13 as plain hex
     * through rule1_1, e.g. "02090100012345" gives 74565.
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
     * Port 2 uses hexStrcache2. Any other value means port 1, which uses hexStrcache.
     */
    private synchronized String rule7(String str,int port) {
        // Both ports parse the same way: a frame opens on a 55 or AA chunk and is read at 14
        // digits. A 55AA header reads digits 4 to 11 as plain hex, e.g. "55AA0000ABCD00" gives
        // 43981. An AA55 header reverses their bytes first through rule1, e.g. "AA55CDAB000000"
        // also gives 43981.
        if (Validators.isEmpty(str)) {
            return "";
        }
        if( port== 2) { //串口2
            String cardId = "";
            Logger.t(TAG).d("规则7串口2数据：,%s", str);
            if ((str.indexOf("55") == 0 || str.indexOf("AA") == 0) && StringUtils.isBlank(hexStrcache2)) {
                hexStrcache2 = str;
            } else if (StringUtils.isNotBlank(hexStrcache2) || str.indexOf("55") == 0 || str.indexOf("AA") == 0) {
                hexStrcache2 += str;
            } else {
                return "";
            }

            // With fewer than 14 digits the buffer is kept and the result is empty.
            if (hexStrcache2.length() < 14) {
                return "";
            }

            // 55AA帧头按16进制转10进制，AA55帧头交由rule1处理
            if (hexStrcache2.indexOf("55AA") == 0) {
                Logger.t(TAG).d("正常数据：,%s", hexStrcache2);
                cardId = Long.valueOf(Long.parseLong(hexStrcache2.substring(4, 12), 16)).toString();
            }
            if (hexStrcache2.indexOf("AA55") == 0) {
                Logger.t(TAG).d("正常数据：,%s", hexStrcache2);
                cardId = rule1(hexStrcache2.substring(4, 12));
            }


            // After an attempt the port-2 buffer is cleared, whether or not a header matched.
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
     * Left-pads with zeros to 8 characters, e.g. "3039" becomes "00003039"; input of 8 or more
     * characters comes back unchanged.
     */
    private String setLenTo8(String cardId){
        int len = 8 - cardId.length();
        for(int i=0;i < len ;i++) {
            cardId= "0"+ cardId;
        }
        return cardId;
    }


    /**
     * Keeps the second character of each two-character pair, e.g. "313233" gives "123"; a trailing
     * odd character is ignored.
     */
    private String changeCardId_BCD(String cardId) {
        String newCardId = "";
        for (int i = 0; i < cardId.length() / 2; i++) {
            String digit = cardId.substring(i * 2, i * 2 + 2).substring(1, 2);
            newCardId += digit;
        }
        return newCardId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // initView must run before initWebSettings and initJsInterface, because both use mWebView;
        // the page clients below are installed before the first load.
        initXWalk();
        initView();
        initWebSettings();
        initJsInterface();
        initReceiver();

        // Each override only defers to XWalkUIClient.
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

                // A failure on any page other than the index returns to the index. A failure on
                // the index itself, or one without an address, loads the local error page instead
                // of requesting the same address again.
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

                // Every address returns true, so XWalk does not continue the navigation itself:
                // this host and any other address starting with http are loaded again through
                // loadUrl.
                if (StringUtils.startsWithIgnoreCase(url, "https://meeting.cloud.example")) {
                    view.loadUrl(url);
                    return true;
                }
                if (StringUtils.startsWithIgnoreCase(url, "http")) {
                    view.loadUrl(url);
                } else {

                    // Non-web schemes go to whatever app handles ACTION_VIEW; if none does, the
                    // exception is caught and only printed.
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

        // Returning true consumes every long press on the view.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        settingBtn.setRepeatListener(new RepeatingImageButton.RepeatListener() {
            @Override
            public void onRepeat(View view, long duration, int repeat) {
                // onRepeat fires while the settings button is held. Only its first repeat opens
                // LoginActivity, after the floating face window is hidden and removeClassHandle
                // runs.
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

                // The back button hides itself and returns to the index; loadOutLink makes it
                // visible when an outside link is opened.
                settingBackBtn.setVisibility(View.GONE);
                toIndex();


            }
        });

        // The local error page loads first with an empty card id; later loads replace it.
        loadErrorPageByCardId("");// 默认加载错误页面
        requestSettingCanDrawOverlays();
        // 人脸
        initFaceService();
        DisplayUtils.setHideVirtualKeyAndLisener(getWindow().getDecorView());

        // A stored type other than "99" is applied directly; a blank type or "99" asks the server
        // first.
        String factoryType = sp.getString("factoryTypeKey", "");
        if (StringUtils.isNotBlank(factoryType) && !"99".equals(factoryType)) {
            loadTimeOpenClose("");
        } else {
            initTimeOpenClose();
        }
        // The version report and the update check run on every creation; both only log on failure.
        sendVersion("1");
        updateApp();
    }
    //隐藏虚拟按键
    public void hide() {
        // Exceptions from hiding the navigation bar are ignored.
        try {
            Magicbox.hideNavigationBar();
        } catch (Exception e) {
        }
    }

    /**
     * Reports this app's version code for the stored card id and stores the value the server
     * returns under wpversionKey. networkReceiver compares that stored value with the current code
     * to decide whether to report again. Without a card id nothing is sent.
     */
    private void sendVersion(String role){
        String cardIdKey = getResources().getString(R.string.cardId);
        String cardId = sp.getString(cardIdKey, "");
        if( StringUtils.isBlank(cardId)) return;

        String wpvistion =  ""+ DeviceUtils.getAppVersionCode(this);

        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {

                // A blank returned value leaves the stored one as it was.
                String wpvistionVal = results.getObject().toString();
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

        // E.g. card id C1 and orientation 0 append "?cardId=C1&view=0" to the index address.
        final String url = this.makeIndexUrl() + "?cardId=" + cardId + "&view=" + orientation;
        // Posting to the view runs the load on the UI thread, whatever thread calls toIndex.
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

        // All vendor flags and the applied marker are cleared first, so afterwards only the path
        // chosen below is active.
        xwApiInitializ = false;
        hkApiInitializ = false;
        hraApiInitializ = false;
        ydApiInitializ = false;
        gpxApiInitializ = false;
        hhApiInitializ = false;
        zhApiInitializ = false;
        dhApiInitializ = false;
        dgApiInitializ = false;
        abdApiInitializ = false;

        isSetOpenCloseTime = false;
        String factoryTypeKey = getResources().getString(R.string.factoryTypeKey);

        // A blank argument falls back to the stored type; if that is also blank, the probing
        // branch at the end runs.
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

        // Type codes map to paths as coded: 1 HRA, 2 XW, 3 and 4 HK, 5 SZYD, 6 GPX, 8 HH, 9 ABD,
        // 10 ZH, 11 DH, 12 DG. Any other code, blank included, falls to probing.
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
            // Probing tries the XW SDK and the HK API. xwApiInitializ is set only inside the XW
            // connect callback, so the check below counts XW only if that callback has already
            // run. HRA is tried when none of the checked flags is set at that point.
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
        // Called before switching to a newly fetched type: the HK swipe callback is unregistered
        // and the XW SDK link dropped, so the old path stops delivering.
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
        // Reads the card id under the literal key "cardId"; without one, the stored type or
        // probing is used instead of asking the server.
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

                // The server's type is stored even when blank, but only a non-blank type tears
                // down the current path and loads the new one. A failed request only logs, and the
                // current path stays as it is.
                String factoryTypeVal = results.getObject().toString();
                Logger.t(TAG).d("服务获取factoryTypeVal:,%s", factoryTypeVal);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(getResources().getString(R.string.factoryTypeKey), factoryTypeVal);
                editor.apply();
                if (StringUtils.isNotBlank(factoryTypeVal)) {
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

    /**
     * Marks the HH path and fetches the schedule unless one is already applied; the ABD, ZH and DG
     * init methods below follow the same pattern.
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

    /**
     * The DH path needs no init call beyond hiding the navigation bar; initDao then prepares local
     * storage and fetches.
     */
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
     * The DAO is created at most once per instance. A construction failure is logged and the fetch
     * still runs; DH results are then applied without being saved.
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

    /**
     * Catching Throwable means that errors, not only exceptions, from the DAO or TimingTest
     * constructors leave gpxApiInitializ false. Each call builds a new DAO and TimingTest.
     */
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
            Logger.t(TAG).d("gpx-初始化失败[{}]", e.toString());
            gpxApiInitializ = false;
        }
    }

    private void initHRAOpenApi() {
        hraApiInitializ = true;
        if (!isSetOpenCloseTime) {
            // Each time HRA starts with no schedule applied, a fresh DAO replaces any earlier one.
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

    /**
     * Registering the swipe callback is the probe: if InfoUtilApi is absent or refuses, the
     * Throwable is caught and the HK path stays off.
     */
    private void initHkOpenApi() {
        try {
            InfoUtilApi.swingCard(swingCardCallback);
            hkApiInitializ = true;
            if (!isSetOpenCloseTime) {
                getOpenAndCloseInfo("HK");
            }
        } catch (Throwable e) {
            Logger.t(TAG).d("hk-api2代初始化失败[{}]", e.toString());
            hkApiInitializ = false;
        }
    }

    private void initXwOpenApi() {
        // 连接 openSdk。
        OpenSDK.getInstance().connect(this, new OnSdkConnected() {
            // Runs once the SDK link is up. Only then is the XW flag set and the schedule fetched;
            // the unknown-sources setting is also switched on when it is off, and the result is
            // only logged.
            @Override
            public void onSdkConnected() {
                // 连接成功后，可以使用 openSdk 提供的各个功能。
                if (OpenSDK.getInstance().isConnected()) {
                    xwApiInitializ = true;
                    Logger.t(TAG).d("xwapi-西沃SDK初始化:,%s", xwApiInitializ);
                    if (!isSetOpenCloseTime) {
                        getOpenAndCloseInfo("XW");
                    }
                    //设置应用权限
                    if (!SDKSystemHelper.I.isUnknownSourceEnabled()) {
                        Logger.t(TAG).d("xwapi-未打开未知软件安装");
                        boolean setSuccess = SDKSystemHelper.I.setUnknownSourceEnable(true);
                        if (setSuccess) {
                            Logger.t(TAG).d("xwapi-设置打开未知软件安装");
                        }
                    }
                }
            }
        });
    }


    /**
     * For DH and HRA, a failed fetch falls back to the schedule saved by the last successful
     * fetch, picked with findNearOpenCloseTime, and any pending retry is cancelled. Other types,
     * and DH or HRA with nothing saved, fetch again after 5 minutes (300000 ms) if nothing has
     * been applied by then.
     */
    private void getOpenAndCloseTimesFail(String type) {
        if (Objects.equals("DH", type) || Objects.equals("HRA", type)) {
            removeRetryCallBack();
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
        retryHandler = new Handler();
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isSetOpenCloseTime) {
                    getOpenAndCloseInfo(type);
                }
            }
        };
        retryHandler.postDelayed(retryRunnable, 1000 * 60 * 5);
    }

    /**
     * Returns each model's toString text in list order; if any text is missing from
     * oldOpenTimeList, that list is replaced by a new empty one.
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


    /**
     * Returns true on the first call, when the year-month-day-hour stamp differs from oldTime's
     * (both cases reset oldTime and the list), when the remembered list is empty or of a different
     * size, or when an entry's text is missing from it, in which case the list is rebuilt from
     * openCloseList. A null or empty openCloseList within the same hour gives false.
     */
    private static boolean hasNeedSetTime(List<OpenCloseModel> openCloseList) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH");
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
                    if (oldOpenTimeList.size() == 0 || oldOpenTimeList.size() != openCloseList.size()) {
                        return true;
                    }
                    List<String> openCloseValue = getAllTime(openCloseList);
                    if (oldOpenTimeList.size() == 0) {
                        oldOpenTimeList.addAll(openCloseValue);
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * True when any vendor path is active; getOpenAndCloseInfo does nothing otherwise.
     */
    private boolean isNeedOpenCloseTime() {
        return xwApiInitializ || hraApiInitializ || hkApiInitializ || gpxApiInitializ || ydApiInitializ || hhApiInitializ
                || abdApiInitializ || zhApiInitializ || dhApiInitializ || dgApiInitializ;
    }

    /**
     * The types listed here get the nearest upcoming entries from findNearOpenCloseTime; all other
     * types get one entry per day from findOpenCloseTimeByOneDay.
     */
    private boolean canMoreTimeInOneDay(String type) {
        return Objects.equals("HRA", type) || Objects.equals("ABD", type) || Objects.equals("ZH", type) || Objects.equals("DH", type) || Objects.equals("HH", type) || Objects.equals("DG", type);
    }

    /**
     * 获取开关机时间
     *
     */
    private void getOpenAndCloseInfo(String type) {
        // Fetches the schedule for the stored card and dispatches it by type: XW gets the raw
        // list, every other type a map built from it. Request failures and exceptions thrown while
        // applying both go to getOpenAndCloseTimesFail.
        if (isNeedOpenCloseTime()) {
            BaseHttpTask baseHttpTask = new BaseHttpTask(this, true);
            baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void successCallback(Results result) {
                    try {
                        List<OpenCloseModel> openCloseList = (List<OpenCloseModel>) result.getObject();
                        // XW reconciles SDK tasks from the full list, so it skips the map step and
                        // the database refresh.
                        if (Objects.equals("XW", type)) {
                            xwApido(openCloseList);
                            return;
                        }
                        Map<String, OpenCloseModel> map = new LinkedHashMap<>();
                        if (openCloseList != null && openCloseList.size() > 0) {
                            if (canMoreTimeInOneDay(type)) {
                                map = OpenClassTimeUtilts.findNearOpenCloseTime(openCloseList);
                            } else {
                                map = OpenClassTimeUtilts.findOpenCloseTimeByOneDay(openCloseList);
                            }

                            // DH and HRA keep a copy: 2 seconds later the DAO is refreshed with a
                            // snapshot of the list, or emptied when the server returned nothing.
                            if (Objects.equals("DH", type) || Objects.equals("HRA", type)) {
                                if (openCloseTimeDao != null) {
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

                        // A null map from the helpers becomes an empty one, so the appliers see an
                        // empty schedule instead of null.
                        if (map == null) {
                            map = new HashMap<>();
                        }
                        // Each type string below matches one applier; a type with no match applies
                        // nothing.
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
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH");
            // nowCardTime is the device's current time formatted as year-month-day-hour.
            String nowCardTime = sdf.format(calendar.getTime());
            map.put("cardId", cardId);
            // Without a card id the request is not sent, and nothing is applied or retried.
            if (StringUtils.isBlank(cardId)) {
                return;
            }
            map.put("nowCardTime", nowCardTime);
            baseHttpTask.execute(params, new Params(map));
        }
    }



    /**
     * Reports the applied schedule. Each entry becomes
     * code-openHour:openMinute-closeHour:closeMinute; in the map's iteration order, e.g. MON
     * opening at 7:30 and closing at 18:45 gives "MON-7:30-18:45;". A failure report sends a fixed
     * text instead.
     */
    private void sendMessageLog(Map<String, OpenCloseModel> openCloseMap, String type, boolean isSuccess) {

        StringBuffer sb = new StringBuffer("");
        if (isSuccess) {
            if (openCloseMap != null && openCloseMap.size() > 0) {
                for (OpenCloseModel openCloseModel : openCloseMap.values()) {
                    sb.append(openCloseModel.getCode() + "-" + openCloseModel.getOpenTime().getHour() + ":" + openCloseModel.getOpenTime().getMinus() + "-"
                            + openCloseModel.getCloseTime().getHour() + ":" + openCloseModel.getCloseTime().getMinus() + ";");
                }
            }
        } else {
            sb.append("no,设置失败");
        }

        sendRemark(type, sb.toString());

    }

    /**
     * Sends one log entry with logType "timeset"; the server's reply, error0, error1 or success,
     * is only logged.
     */
    private void sendRemark(final String type, String remark) {
        try {
            BaseHttpTask baseHttpTask = new BaseHttpTask(this, true);
            baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results result) {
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
            map.put("timeRemark", remark);
            map.put("type", type);
            map.put("logType", "timeset");
            baseHttpTask.execute(params, new Params(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same entry text as sendMessageLog from a list, in list order, and sends it
     * without a logType. Any exception, including one from a null list, is printed and nothing is
     * sent.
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

    /**
     * Rewrites the GPX weekly table from a full list: every row is deleted, each model is inserted
     * with its day remapped, all rows are marked active and the next power switch is scheduled. A
     * failed insert is logged and skipped.
     */
    private synchronized void gpxApidoAll(final List<OpenCloseModel> openCloseList) {
        if (openCloseList.isEmpty() || isSetOpenCloseTime) {
            return;
        }
        weekmissDao.Deletetall();// 删除所有
        Logger.t(TAG).d("进入gpxapi,增加定时计划：");
        // 插入数据库，并设置数据库状态为定时状态
        for (final OpenCloseModel openCloseModel : openCloseList) {
            Weekmiss weekmiss = new Weekmiss();
            int week = openCloseModel.getDayOfWeek();
            // Days arrive in Calendar numbering (1 Sunday to 7 Saturday) and are stored as 1
            // Monday to 7 Sunday, e.g. 1 becomes 7 and 4 becomes 3.
            weekmiss.setWeek((week == 1 ? 7 : week - 1) + "");
            weekmiss.setOntime(openCloseModel.getOpenTime().getHour() + ":" + openCloseModel.getOpenTime().getMinus());
            weekmiss.setOfftime(openCloseModel.getCloseTime().getHour() + ":" + openCloseModel.getCloseTime().getMinus());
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

        weekmissDao.find().getTiming();// 读取数据库中的时间表
        try {
            weekmissDao.UpdateStatus_power(1);// 把数据库中的时间表status状态改为1
            timingTest.scheduleNextPowerOnOff();
            // The flag turns true only after the status update and scheduleNextPowerOnOff() both
            // succeed. On failure it stays false, which the init methods and the delayed retry
            // check before fetching again.
            isSetOpenCloseTime = true;
        } catch (Exception e1) {
            isSetOpenCloseTime = false;
            Logger.t(TAG).d("进入gpxapi:timingTest.scheduleNextPowerOnOff()失败：", e1);
            e1.printStackTrace();
        }
        sendMessageLogList(openCloseList, "GPX");
    }

	/**
	 * Same table rewrite as gpxApidoAll, but from the per-day map and only while no schedule is
	 * applied; only the rows whose insert succeeded are reported to the server.
	 */
	private synchronized void gpxApido(Map<String, OpenCloseModel> modelMap) {
		if (modelMap != null && !modelMap.isEmpty() && !isSetOpenCloseTime) {
			List<OpenCloseModel> modelList = new LinkedList<OpenCloseModel>(modelMap.values());
			// 按星期排序
			Collections.sort(modelList, new Comparator<OpenCloseModel>() {
				@Override
				public int compare(OpenCloseModel first, OpenCloseModel second) {
					return second.getDayOfWeek() - first.getDayOfWeek();
				}
			});

			// 设置定时开关机
			// 清空数据信息
			weekmissDao.Deletetall();

			Logger.t(TAG).d("进入gpxapi,增加定时计划：");

			// Keyed like modelMap; it collects, in map order, only the models whose row was
			// inserted.
			Map<String, OpenCloseModel> successModelMap = new LinkedHashMap<String, OpenCloseModel>();
			for (String key : modelMap.keySet()) {
				OpenCloseModel model = modelMap.get(key);
				Weekmiss weekmiss = new Weekmiss();
				int dayOfWeek = model.getDayOfWeek();
				weekmiss.setWeek("" + (dayOfWeek == 1 ? 7 : dayOfWeek - 1)); // 1-7：星期一至星期日
				weekmiss.setOntime(model.getOpenTime().getHour() + ":" + model.getOpenTime().getMinus());
				weekmiss.setOfftime(model.getCloseTime().getHour() + ":" + model.getCloseTime().getMinus());
				try {
					weekmissDao.Inserweek(weekmiss);
					successModelMap.put(key, model);
				} catch (SQLException e) {
					Logger.t(TAG).d("进入gpxapi,失败1：" + weekmiss.getWeek() + "-" + weekmiss.getOntime() + "-" + weekmiss.getOfftime());
					e.printStackTrace();
				} catch (Exception e) {
					Logger.t(TAG).d("进入gpxapi,失败2：" + weekmiss.getWeek() + "-" + weekmiss.getOntime() + "-" + weekmiss.getOfftime());
					e.printStackTrace();
				}
			}

			weekmissDao.find().getTiming();
			try {
				weekmissDao.UpdateStatus_power(1);
				timingTest.scheduleNextPowerOnOff();
				isSetOpenCloseTime = true;
			} catch (Exception e) {
				isSetOpenCloseTime = false;
				Logger.t(TAG).d("进入gpxapi:timingTest.scheduleNextPowerOnOff()失败：", e);
				e.printStackTrace();
			}

			//log
			sendMessageLog(successModelMap, "GPX", true);
		}
	}

	/**
	 *	一德定时开关机api
	 */
	private synchronized void yideApido(Map<String, OpenCloseModel> modelMap) {
		// Computes one upcoming close and the open that follows it and hands both to the device by
		// broadcast. The models are sorted by day, latest first, in Calendar numbering (1 Sunday
		// to 7 Saturday). Every branch takes hour and minute for both times from the first,
		// latest-day model.
		if (!modelMap.isEmpty() && !isSetOpenCloseTime) {
			List<OpenCloseModel> modelList = new LinkedList<OpenCloseModel>(modelMap.values());
			int size = modelList.size();
			// 按星期排序
			Collections.sort(modelList, new Comparator<OpenCloseModel>() {
				@Override
				public int compare(OpenCloseModel first, OpenCloseModel second) {
					return second.getDayOfWeek() - first.getDayOfWeek();
				}
			});

			// 设置定时开关机
			int[] on = null;
			int[] off = null;

			// E.g. a single Wednesday entry (4) seen on a Monday (2): addDay is 2, so close is
			// this Wednesday at the close time and open is the Wednesday after, at the open time.
			// Seen on a Friday (6), addDay is 4 + 7 - 6 = 5, the coming Wednesday.
			if (size == 1) {
				// 同一周一天
				Calendar tempClose = Calendar.getInstance();
				Calendar tempOpen = Calendar.getInstance();
				tempClose.set(Calendar.HOUR_OF_DAY, modelList.get(0).getCloseTime().getHour()); // 获取小时位数
				tempClose.set(Calendar.MINUTE, modelList.get(0).getCloseTime().getMinus());
				tempOpen.set(Calendar.HOUR_OF_DAY, modelList.get(0).getOpenTime().getHour());
				tempOpen.set(Calendar.MINUTE, modelList.get(0).getOpenTime().getMinus());

				int addDay = 0;
				int nowWeek = tempClose.get(Calendar.DAY_OF_WEEK);
				if (nowWeek < modelList.get(0).getDayOfWeek()) {
					addDay = modelList.get(0).getDayOfWeek() - nowWeek;
				} else if (nowWeek > modelList.get(0).getDayOfWeek()) {
					addDay = modelList.get(0).getDayOfWeek() + 7 - nowWeek;
				} else {
					addDay = 0;
				}

				// If the target day is today and its close time has already passed, the close moves
				// one week on.
				if (addDay == 0 && tempClose.getTimeInMillis() < new Date().getTime()) { // 关机时间小于当前时间
					addDay = 7;
				}

				tempClose.add(Calendar.DAY_OF_MONTH, addDay);
				// Open is one week after the close day, at the open time of the day.
				tempOpen.add(Calendar.DAY_OF_MONTH, addDay + 7);
				// Both arrays hold year, month, day, hour and minute; Calendar months start at 0,
				// hence the + 1.
				on = new int[]{tempOpen.get(Calendar.YEAR), tempOpen.get(Calendar.MONTH) + 1, tempOpen.get(Calendar.DATE), tempOpen.get(Calendar.HOUR_OF_DAY), tempOpen.get(Calendar.MINUTE)};
				off = new int[]{tempClose.get(Calendar.YEAR), tempClose.get(Calendar.MONTH) + 1, tempClose.get(Calendar.DATE), tempClose.get(Calendar.HOUR_OF_DAY), tempClose.get(Calendar.MINUTE)};
			} else if (size > 1) {
				// 一周多天
				Calendar tempClose = Calendar.getInstance();
				Calendar tempOpen = Calendar.getInstance();
				tempClose.set(Calendar.HOUR_OF_DAY, modelList.get(0).getCloseTime().getHour()); // 获取小时位数
				tempClose.set(Calendar.MINUTE, modelList.get(0).getCloseTime().getMinus());
				tempOpen.set(Calendar.HOUR_OF_DAY, modelList.get(0).getOpenTime().getHour());
				tempOpen.set(Calendar.MINUTE, modelList.get(0).getOpenTime().getMinus());

				int nowWeek = tempClose.get(Calendar.DAY_OF_WEEK);
				int addDay = 0;

				// E.g. days Friday, Wednesday and Monday (6, 4, 2) seen on a Tuesday (3) before
				// the close time: the loop ends with maxModel on Wednesday and minModel on Friday,
				// so close is tomorrow and open is in 3 days.
				if (tempClose.get(Calendar.DAY_OF_WEEK) < modelList.get(0).getDayOfWeek()) {
					// 跨出在本星期内
					OpenCloseModel minModel = null;
					OpenCloseModel maxModel = null;

					// status is 1 if today's close time has already passed. The close then falls on
					// a later day than today.
					int status = tempClose.getTimeInMillis() < new Date().getTime() ? 1 : 0;
					// Walks the days from latest to earliest and stops before the first day earlier
					// than today + status. maxModel is the close day, the earliest left, and minModel
					// the next later day, or null when the open wraps to next week's first day.
					// Since today is before the latest day, maxModel is never null after the loop.
					for (OpenCloseModel ocm : modelList) {
						if (tempClose.get(Calendar.DAY_OF_WEEK) + status > ocm.getDayOfWeek()) {
							break;
						}
						minModel = maxModel;
						maxModel = ocm;
					}

					addDay = maxModel != null ? (maxModel.getDayOfWeek() - nowWeek) : (minModel.getDayOfWeek() - nowWeek);
					tempClose.add(Calendar.DAY_OF_MONTH, addDay);
					tempOpen.add(Calendar.DAY_OF_MONTH, (minModel != null ? minModel.getDayOfWeek() : modelList.get(size - 1).getDayOfWeek() + 7) - nowWeek);

					on = new int[]{tempOpen.get(Calendar.YEAR), tempOpen.get(Calendar.MONTH) + 1, tempOpen.get(Calendar.DATE), tempOpen.get(Calendar.HOUR_OF_DAY), tempOpen.get(Calendar.MINUTE)};
					off = new int[]{tempClose.get(Calendar.YEAR), tempClose.get(Calendar.MONTH) + 1, tempClose.get(Calendar.DATE), tempClose.get(Calendar.HOUR_OF_DAY), tempClose.get(Calendar.MINUTE)};
				} else if (tempClose.get(Calendar.DAY_OF_WEEK) == modelList.get(0).getDayOfWeek()) {
					// 当天最后模式 || 跨出到下一个星期
					if (tempClose.getTimeInMillis() < new Date().getTime()) {
						// 跨出到下一个星期
						OpenCloseModel maxModel = modelList.get(size - 1);
						// Today is the latest day and its close has passed, so close moves to the
						// earliest day next week and open to the second earliest. E.g. with 6, 4,
						// 2 on a Friday, close is in 3 days (Monday) and open in 5 (Wednesday).
						OpenCloseModel minModel = modelList.get(size - 2);

						tempClose.add(Calendar.DAY_OF_MONTH, maxModel.getDayOfWeek() + 7 - nowWeek);
						tempOpen.add(Calendar.DAY_OF_MONTH, minModel.getDayOfWeek() + 7 - nowWeek);
					} else {
						// 当前星期
						OpenCloseModel maxModel = modelList.get(size - 1);

						// Close stays today at the close time, and open moves to the earliest day
						// next week, e.g. 2 + 7 - 6 = 3 days from a Friday.
						tempOpen.add(Calendar.DAY_OF_MONTH, maxModel.getDayOfWeek() + 7 - nowWeek);
					}

					on = new int[]{tempOpen.get(Calendar.YEAR), tempOpen.get(Calendar.MONTH) + 1, tempOpen.get(Calendar.DATE), tempOpen.get(Calendar.HOUR_OF_DAY), tempOpen.get(Calendar.MINUTE)};
					off = new int[]{tempClose.get(Calendar.YEAR), tempClose.get(Calendar.MONTH) + 1, tempClose.get(Calendar.DATE), tempClose.get(Calendar.HOUR_OF_DAY), tempClose.get(Calendar.MINUTE)};
				} else if (tempClose.get(Calendar.DAY_OF_WEEK) > modelList.get(0).getDayOfWeek() || tempClose.get(Calendar.DAY_OF_WEEK) < modelList.get(0).getDayOfWeek()) {
					// 跨出到下一个星期
					OpenCloseModel maxModel = modelList.get(size - 1);

					// Today is after the latest day: e.g. on a Saturday (7) with 6, 4, 2, close is
					// 2 + 7 - 7 = 2 days away (Monday) and open 4 + 7 - 7 = 4 days away
					// (Wednesday).
					tempClose.add(Calendar.DAY_OF_MONTH, maxModel.getDayOfWeek() + 7 - nowWeek);
					tempOpen.add(Calendar.DAY_OF_MONTH, modelList.get(size - 2).getDayOfWeek() + 7 - nowWeek);

					on = new int[]{tempOpen.get(Calendar.YEAR), tempOpen.get(Calendar.MONTH) + 1, tempOpen.get(Calendar.DATE), tempOpen.get(Calendar.HOUR_OF_DAY), tempOpen.get(Calendar.MINUTE)};
					off = new int[]{tempClose.get(Calendar.YEAR), tempClose.get(Calendar.MONTH) + 1, tempClose.get(Calendar.DATE), tempClose.get(Calendar.HOUR_OF_DAY), tempClose.get(Calendar.MINUTE)};
				}
			}

			// 调用一德api设置定时开关机时间
			if (on != null && off != null) {
				// Only when both arrays were built is the broadcast sent and the schedule marked
				// applied; the whole model map is reported, not only the entries used.
				Logger.t(TAG).i("yide 定时开关时间off-{%s},on-{%s}", Arrays.toString(off), Arrays.toString(on));
				Intent setTime = new Intent("android.yide.intent.action.setpoweronoff");
				setTime.putExtra("timeOn", on);
				setTime.putExtra("timeOff", off);
				setTime.putExtra("enable", true);
				sendBroadcast(setTime);
				isSetOpenCloseTime = true;
				sendMessageLog( modelMap, "SZYD", true);
			}
		}
	}

	/**
	 *	海康威视 定时开关机时间api
	 */
	private synchronized void hkApido(Map<String, OpenCloseModel> modelMap) {
		// Makes the same close and open choice as yideApido, traced there, but passes epoch
		// milliseconds to InfoTimeApi.
		if (!modelMap.isEmpty() && !isSetOpenCloseTime) {
			List<OpenCloseModel> modelList = new LinkedList<OpenCloseModel>(modelMap.values());
			int size = modelList.size();
			// 按星期排序
			Collections.sort(modelList, new Comparator<OpenCloseModel>() {
				@Override
				public int compare(OpenCloseModel first, OpenCloseModel second) {
					return second.getDayOfWeek() - first.getDayOfWeek();
				}
			});

			// 设置定时开关机
			long on = 0;
			long off = 0;
			if (size == 1) {
				// 同一周一天
				Calendar tempClose = Calendar.getInstance();
				Calendar tempOpen = Calendar.getInstance();
				// Only hour and minute are set, so seconds and milliseconds keep the current
				// time's values in both results.
				tempClose.set(Calendar.HOUR_OF_DAY, modelList.get(0).getCloseTime().getHour()); // 获取小时位数
				tempClose.set(Calendar.MINUTE, modelList.get(0).getCloseTime().getMinus());
				tempOpen.set(Calendar.HOUR_OF_DAY, modelList.get(0).getOpenTime().getHour());
				tempOpen.set(Calendar.MINUTE, modelList.get(0).getOpenTime().getMinus());

				int addDay = 0;
				if (tempClose.get(Calendar.DAY_OF_WEEK) < modelList.get(0).getDayOfWeek()) {
					addDay = modelList.get(0).getDayOfWeek() - tempClose.get(Calendar.DAY_OF_WEEK);
				} else if (tempClose.get(Calendar.DAY_OF_WEEK) > modelList.get(0).getDayOfWeek()) {
					addDay = modelList.get(0).getDayOfWeek() + 7 - tempClose.get(Calendar.DAY_OF_WEEK);
				} else {
					addDay = 0;
				}
				Logger.t(TAG).i("hk add day:" + addDay);

				if (addDay == 0 && tempClose.getTimeInMillis() < new Date().getTime()) { // 关机时间小于当前时间
					addDay = 7;
				}

				tempClose.add(Calendar.DAY_OF_MONTH, addDay);
				tempOpen.add(Calendar.DAY_OF_MONTH, addDay + 7);
				on = tempOpen.getTimeInMillis();
				off = tempClose.getTimeInMillis();
			} else if (size > 1) {
				// 一周多天
				Calendar tempClose = Calendar.getInstance();
				Calendar tempOpen = Calendar.getInstance();
				tempClose.set(Calendar.HOUR_OF_DAY, modelList.get(0).getCloseTime().getHour()); // 获取小时位数
				tempClose.set(Calendar.MINUTE, modelList.get(0).getCloseTime().getMinus());
				tempOpen.set(Calendar.HOUR_OF_DAY, modelList.get(0).getOpenTime().getHour());
				tempOpen.set(Calendar.MINUTE, modelList.get(0).getOpenTime().getMinus());

				int nowWeek = tempClose.get(Calendar.DAY_OF_WEEK);
				int addDay = 0;

				if (tempClose.get(Calendar.DAY_OF_WEEK) < modelList.get(0).getDayOfWeek()) {
					// 跨出在本星期内
					OpenCloseModel minModel = null;
					OpenCloseModel maxModel = null;

					int status = tempClose.getTimeInMillis() < new Date().getTime() ? 1 : 0;
					for (OpenCloseModel ocm : modelList) {
						if (tempClose.get(Calendar.DAY_OF_WEEK) + status > ocm.getDayOfWeek()) {
							break;
						}
						minModel = maxModel;
						maxModel = ocm;
					}

					addDay = maxModel != null ? (maxModel.getDayOfWeek() - nowWeek) : (minModel.getDayOfWeek() - nowWeek);
					tempClose.add(Calendar.DAY_OF_MONTH, addDay);
					tempOpen.add(Calendar.DAY_OF_MONTH, (minModel != null ? minModel.getDayOfWeek() : modelList.get(size - 1).getDayOfWeek() + 7) - nowWeek);
					on = tempOpen.getTimeInMillis();
					off = tempClose.getTimeInMillis();
				} else if (tempClose.get(Calendar.DAY_OF_WEEK) == modelList.get(0).getDayOfWeek()) {
					// 当天最后模式 || 跨出到下一个星期
					if (tempClose.getTimeInMillis() < new Date().getTime()) {
						// 跨出到下一个星期
						OpenCloseModel maxModel = modelList.get(size - 1);
						OpenCloseModel minModel = modelList.get(size - 2);

						tempClose.add(Calendar.DAY_OF_MONTH, maxModel.getDayOfWeek() + 7 - nowWeek);
						tempOpen.add(Calendar.DAY_OF_MONTH, minModel.getDayOfWeek() + 7 - nowWeek);
					} else {
						// 当前星期
						OpenCloseModel maxModel = modelList.get(size - 1);

						tempOpen.add(Calendar.DAY_OF_MONTH, maxModel.getDayOfWeek() + 7 - nowWeek);
					}

					on = tempOpen.getTimeInMillis();
					off = tempClose.getTimeInMillis();
				} else if (tempClose.get(Calendar.DAY_OF_WEEK) > modelList.get(0).getDayOfWeek() || tempClose.get(Calendar.DAY_OF_WEEK) < modelList.get(0).getDayOfWeek()) {
					// 跨出到下一个星期
					OpenCloseModel maxModel = modelList.get(size - 1);

					tempClose.add(Calendar.DAY_OF_MONTH, maxModel.getDayOfWeek() + 7 - nowWeek);
					tempOpen.add(Calendar.DAY_OF_MONTH, modelList.get(size - 2).getDayOfWeek() + 7 - nowWeek);
					on = tempOpen.getTimeInMillis();
					off = tempClose.getTimeInMillis();
				}
			}

			// 调用海康威视api设置定时开关机时间
			if (on > 0 && off > 0) {
				// Clears the previous plan first so that only one switch pair stays active.
				// setTimeSwitch takes the on time first.
				InfoTimeApi.clearPlan();
				Logger.t(TAG).i("hk 定时开关时间off-{%s},on-{%s}", off, on);
				InfoTimeApi.setTimeSwitch(on, off);
				isSetOpenCloseTime = true;
				sendMessageLog( modelMap, "HK", true);
			}
		}
	}

	/**
	 * Reboots by HRA broadcast or through the ZH manager; on any other path it only shows a toast.
	 * HRA wins when both flags are set.
	 */
	private synchronized void apkReboot() {
		// 抽离重启
		if ( hraApiInitializ ) {
			Intent intent = new Intent("com.hra.reboot");
			sendBroadcast(intent);
		} else if ( zhApiInitializ ){
			MyManager.getInstance(this).reboot();
		} else {
			ToastUtils.displayTextShort(this, "暂不支持在线重启!");
		}
	}

	/**
	 *	华人创
	 */
	private synchronized void hraApido(Map<String, OpenCloseModel> modelMap) {

		// 关机时间
		Intent setShutdownDate = new Intent("com.hra.setShutdownDate");
		// Both date keys are reset to -2 before any new setting is sent, for empty and non-empty
		// maps alike.
		setShutdownDate.putExtra("key", -2L);
		sendBroadcast(setShutdownDate);

		// 开机时间
		Intent setBootDate = new Intent("com.hra.setBootDate");
		setBootDate.putExtra("key", -2L);
		sendBroadcast(setBootDate);

		if (!modelMap.isEmpty()) {
			List<String> modelList = new ArrayList<>(modelMap.keySet());

			// 星期
			StringBuffer sb = new StringBuffer();
			// The week mask lists Sunday to Saturday as 1 or 0 by map key, e.g. keys MON, WED and
			// FRI give "0101010"; the same mask is sent for boot and for shutdown.
			sb.append(modelList.contains("SUN") ? 1 : 0);
			sb.append(modelList.contains("MON") ? 1 : 0);
			sb.append(modelList.contains("TUES") ? 1 : 0);
			sb.append(modelList.contains("WED") ? 1 : 0);
			sb.append(modelList.contains("THUR") ? 1 : 0);
			sb.append(modelList.contains("FRI") ? 1 : 0);
			sb.append(modelList.contains("SAT") ? 1 : 0);

			Intent setBootWeek = new Intent("com.hra.setBootWeek");
			setBootWeek.putExtra("key", sb.toString());
			sendBroadcast(setBootWeek);

			Intent setShutdownWeek = new Intent("com.hra.setShutdownWeek");
			setShutdownWeek.putExtra("key", sb.toString());
			sendBroadcast(setShutdownWeek);

			//开关机时间
			OpenCloseModel model = modelMap.get(modelList.get(0));

			// 设置开机时间
			Intent setBootTime = new Intent("com.hra.setBootTime");
			// One boot time and one shutdown time serve all marked days; both come from the first
			// key in the map's iteration order.
			setBootTime.putExtra("hourOfDay", model.getOpenTime().getHour());
			setBootTime.putExtra("minute", model.getOpenTime().getMinus());
			sendBroadcast(setBootTime);

			// 设置关机时间
			Intent setShutdownTime = new Intent("com.hra.setShutdownTime");
			setShutdownTime.putExtra("hourOfDay", model.getCloseTime().getHour());
			setShutdownTime.putExtra("minute", model.getCloseTime().getMinus());
			sendBroadcast(setShutdownTime);

			// 启用定时开关机
			Intent setAutoBoot = new Intent("com.hra.setAutoBoot");
			// Auto boot and auto shutdown are switched on only after days and times have been
			// sent.
			setAutoBoot.putExtra("key", true);
			sendBroadcast(setAutoBoot);

			Intent setAutoShutdown = new Intent("com.hra.setAutoShutdown");
			setAutoShutdown.putExtra("key", true);
			sendBroadcast(setAutoShutdown);

			Logger.t(TAG).i("hra 定时开关时间week-{%s},off-{%s},on-{%s}", sb.toString(), model.getCloseTime().getHour() + ":" + model.getCloseTime().getMinus(),
					model.getOpenTime().getHour() + ":" + model.getOpenTime().getMinus());
			isSetOpenCloseTime = true;
		} else {
			// An empty map switches both off; the schedule counts as applied either way, so no
			// retry follows.
			Intent setAutoBoot = new Intent("com.hra.setAutoBoot");
			setAutoBoot.putExtra("key", false);
			sendBroadcast(setAutoBoot);

			Intent setAutoShutdown = new Intent("com.hra.setAutoShutdown");
			setAutoShutdown.putExtra("key", false);
			sendBroadcast(setAutoShutdown);
			isSetOpenCloseTime = true;
		}

		//log
		sendMessageLog( modelMap, "HRA", true);
	}

	/**
	 * Plans one sleep and one reboot with local timers instead of device alarms: the sleep runs at
	 * the close time and then posts a reboot for the open time.
	 */
	private synchronized void hraApido_new(Map<String, OpenCloseModel> modelMap) {

		if (isCloseScreen){
			Logger.t(TAG).i("hra处于待机状态，或者理论上待机，不更新定时开关机时间");
			return;
		}

		// With a remembered plan, nothing changes while now lies between its close and open times.
		if (  beforeCloseTime > 0L && beforeOpenTime > 0L ) {
			long nowTime = Calendar.getInstance().getTimeInMillis();
			if (isCloseScreen || (nowTime > beforeCloseTime && nowTime < beforeOpenTime) ) {
				Logger.t(TAG).i("hra 处于待机状态，或者理论上待机，不更新定时开关机时间");
				return;
			} else if ( isCloseScreen && nowTime > beforeOpenTime ) {
				Logger.t(TAG).i("hra 错误调整更改为唤醒");
				Intent sleepOrWakeupDevice = new Intent("com.hra.setDeviceSleeporWakeup");
				sleepOrWakeupDevice.putExtra("power_key:", true);
				sendBroadcast(sleepOrWakeupDevice);
				isCloseScreen = false;
			}

		} else {
			// Without a remembered plan, a device still marked asleep is woken first.
			if ( isCloseScreen ) {
				Logger.t(TAG).i("hra 错误调整更改为唤醒");
				Intent sleepOrWakeupDevice = new Intent("com.hra.setDeviceSleeporWakeup");
				sleepOrWakeupDevice.putExtra("power_key:", true);
				sendBroadcast(sleepOrWakeupDevice);
				isCloseScreen = false;
			}
		}

		if (!modelMap.isEmpty()) {
			Calendar[] calendars = OpenClassTimeUtilts.findCloseOpenDate(modelMap);
			if ( calendars[0] == null || calendars[1] == null )
				return;

			Calendar  closeByTime = calendars[0];
			Calendar openByTime = calendars[1];
			long closeDate = closeByTime.getTimeInMillis();
			long openDate = openByTime.getTimeInMillis();

			Calendar tempTime = Calendar.getInstance();
			// A close that is already due becomes now plus 3 minutes, and an open within 5 minutes
			// of the close becomes close plus 5 minutes. E.g. a close two minutes ago with an open
			// one minute from now gives close in 3 minutes and open in 8.
			if ( (int) ((closeDate - tempTime.getTimeInMillis()) / (60 * 1000)) <= 0 ) {// 关机时间已过，改为当前时间3分钟后关机
				tempTime.add(Calendar.MINUTE, 3);
			} else {
				tempTime = closeByTime;
			}
			closeDate = tempTime.getTimeInMillis();
			if ( (int) ((openDate - tempTime.getTimeInMillis()) / (60 * 1000)) <= 5 ) {// 开机距关机不超过5分钟，改为关机5分钟后开机
				tempTime.add(Calendar.MINUTE, 5);
			} else {
				tempTime = openByTime;
			}
			openDate = tempTime.getTimeInMillis();

			// A plan within one minute, either way, of the remembered close and open is left as it
			// is.
			long differCloseTimeTemp = beforeCloseTime - closeDate;
			long differOpenTimeTemp = beforeOpenTime - openDate;
			if ( (differCloseTimeTemp <=  60 * 1000 && differCloseTimeTemp >= -60 * 1000 )
					&& (differOpenTimeTemp <= 60 * 1000  && differOpenTimeTemp >= -60 * 1000 ) ) {
				Logger.t(TAG).i("hra 相同设置不需要更新");
				return;
			}

			long differCloseOpenTime = openDate - closeDate;
			long differCloseTime = closeDate - Calendar.getInstance().getTimeInMillis();
			// A negative delay is replaced by one minute.
			differCloseTime = differCloseTime < 0 ? (1000 * 60) : differCloseTime;
			Logger.t(TAG).i("hra距离关机时间：%s;关机后开机: %s ", differCloseTime, differCloseOpenTime);

			// 销毁关机定时
			removeDHCloseCallBack();

			// 控制设备进度
	 		dhCloseHandler = new Handler();
			dhOpenRunnable = new Runnable() {
				@Override
				public void run() {
					Logger.t(TAG).i("hra 重启");
					Intent intent = new Intent("com.hra.reboot");
					sendBroadcast(intent);
				}
			};

			// The sleep runnable posts the reboot runnable for the gap between close and open, and
			// marks the screen closed, which the checks at the top read.
			dhCloseRunnable = new Runnable() {
				@Override
				public void run() {
					Logger.t(TAG).i("hra 休眠");
					dhCloseHandler.postDelayed(dhOpenRunnable, differCloseOpenTime);
					Intent sleepOrWakeupDevice = new Intent("com.hra.setDeviceSleeporWakeup");
					sleepOrWakeupDevice.putExtra("power_key:", false);
					sendBroadcast(sleepOrWakeupDevice);
					isCloseScreen = true;
				}
			};

			// 控制设备进入下次关机进度（然后由 device 处理下次开机进度）
			dhCloseHandler.postDelayed(dhCloseRunnable, differCloseTime);
			// Remembers this plan for the comparisons above.
			beforeCloseTime = closeDate;
			beforeOpenTime = openDate;
		} else {
			// An empty map forgets the plan and counts as applied.
			isSetOpenCloseTime = true;
			beforeCloseTime = 0L;
			beforeOpenTime = 0L;
		}

		//log
		sendMessageLog( modelMap, "HRA", true);
	}

	/**
	 * 按星期设置开关机时间
	 * 
	 * @param map
	 */
	private synchronized void hhApido_week(Map<String, OpenCloseModel> map) {
		// Sends one repeat-timer intent with an entry per weekday. Marked days get "open;ON;close"
		// from the first map entry's times and the others "-1:-1;OFF;-1:-1"; an empty map turns
		// every day off.
		Intent intent = new Intent("com.xh.action.POWERONOFF_REPEAT_TIMER");
		intent.putExtra("cmd", "setTime");
		List<String[]> list = hhWeekName();
		if (!map.isEmpty()) {
			List<String> weekList = new ArrayList<String>(map.keySet());
			OpenCloseModel model = map.get(weekList.get(0));
			String openTime = OpenClassTimeUtilts.makeHourMinute(model.getOpenTime()
					.getHour(), model.getOpenTime().getMinus());
			String closeTime = OpenClassTimeUtilts.makeHourMinute(model.getCloseTime()
					.getHour(), model.getCloseTime().getMinus());
			Logger.t(TAG).i("hh：open: %s ;close: %s ", openTime, closeTime);
			for (String[] day : list) {
				// day[1] is compared with the map keys, and day[0] is the extra name that is sent.
				if (weekList.contains(day[1])) {
					Logger.t(TAG).i("%s,open: %s ;close: %s ", day[0], openTime, closeTime);
					intent.putExtra(day[0], openTime + ";ON;" + closeTime);
				} else {
					intent.putExtra(day[0], "-1:-1;OFF;-1:-1");
				}
			}
		} else {
			for (String[] day : list) {
				intent.putExtra(day[0], "-1:-1;OFF;-1:-1");
			}
		}
		sendBroadcast(intent);
		sendMessageLog(map, "HH", true);
	}

	/**
	 * Sets the next single close and open through the setpoweronoff broadcast, taking both from
	 * findCloseOpenDate; an empty map disables the timer.
	 */
	private synchronized void hhApido(Map<String, OpenCloseModel> map) {
		if (!map.isEmpty()) {
			Calendar[] closeOpenDates = OpenClassTimeUtilts
					.findCloseOpenDate(map);
			// If either date is missing, an empty schedule is reported and nothing is sent.
			if (closeOpenDates[0] == null
					|| closeOpenDates[1] == null) {
				sendMessageLog(new HashMap<String, OpenCloseModel>(), "HH",
						true);
				return;
			}
			Calendar close = closeOpenDates[0];
			Calendar open = closeOpenDates[1];
			long closeMillis = close.getTimeInMillis();
			long openMillis = open.getTimeInMillis();
			Calendar current = Calendar.getInstance();
			long now = current.getTimeInMillis();
			// Integer minutes truncate toward zero, so a close less than one minute ahead also
			// counts as due, e.g. 30 seconds gives 0.
			int minutesToClose = (int) ((closeMillis - now) / (60 * 1000));
			if (minutesToClose <= 0) {
				Logger.t(TAG).i(
						"hh关机时间太接近，重新获取：close: %s ;now: %s ", closeMillis, now);
				// A due close is not sent; instead the schedule is fetched again after 3 minutes
				// (180000 ms).
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getOpenAndCloseInfo("HH");
					}
				}, 3 * 60 * 1000);
				return;
			}
			// The close array is built before any shift below, so moving close afterwards does not
			// change it.
			int[] closeDate = new int[] { close.get(Calendar.YEAR),
					close.get(Calendar.MONTH) + 1,
					close.get(Calendar.DATE), close.get(Calendar.HOUR_OF_DAY),
					close.get(Calendar.MINUTE) };
			// An open at or before the close becomes close plus 5 minutes.
			int minutesCloseToOpen = (int) ((openMillis - close.getTimeInMillis()) / (60 * 1000));
			if (minutesCloseToOpen <= 0) {// 此处未判断开关机时间 开机间隔 有可能误差
				close.add(Calendar.MINUTE, 5);
				open = close;
			}
			int[] openDate = new int[] { open.get(Calendar.YEAR),
					open.get(Calendar.MONTH) + 1, open.get(Calendar.DATE),
					open.get(Calendar.HOUR_OF_DAY), open.get(Calendar.MINUTE) };
			Intent intent = new Intent("android.intent.action.setpoweronoff");
			intent.putExtra("timeon", openDate);
			intent.putExtra("timeoff", closeDate);
			intent.putExtra("enable", true);
			sendBroadcast(intent);
			Logger.t(TAG).i("hh关机时间：%s，开机时间：%s", arrToString(closeDate),
					arrToString(openDate));
		} else {
			Intent intent = new Intent("android.intent.action.setpoweronoff");
			intent.putExtra("enable", false);
			sendBroadcast(intent);
			Logger.t(TAG).i("hh取消");
		}
		sendMessageLog(map, "HH", true);
	}

	/**
	 * Pairs each intent extra name with the map key it stands for, starting on Monday.
	 */
	private List<String[]> hhWeekName() {
		List<String[]> days = new ArrayList<String[]>();
		days.add(new String[] { "monTime", "MON" });
		days.add(new String[] { "tueTime", "TUES" });
		days.add(new String[] { "wedTime", "WED" });
		days.add(new String[] { "thurTime", "THUR" });
		days.add(new String[] { "firTime", "FRI" });
		days.add(new String[] { "staTime", "SAT" });
		days.add(new String[] { "sunTime", "SUN" });
		return days;
	}

	/**
	 * Same close and open rules as hhApido, but through MyManager: earlier power times are cleared
	 * first, a due close becomes now plus 3 minutes instead of triggering a refetch, and both
	 * arrays go to setPowerOnOff, open first.
	 */
	private synchronized void zhApido(Map<String, OpenCloseModel> map) {
		MyManager myManager = MyManager.getInstance(HomeActivity.this);
		if (!map.isEmpty()) {
			Calendar[] closeOpenDates = OpenClassTimeUtilts
					.findCloseOpenDate(map);
			// Missing dates report an empty schedule and leave the device's earlier times in
			// place, because clearing happens only after this check.
			if (closeOpenDates[0] == null
					|| closeOpenDates[1] == null) {
				sendMessageLog(new HashMap<String, OpenCloseModel>(), "ZH",
						true);
				return;
			}
			myManager.clearPowerOnOffTime();
			Calendar close = closeOpenDates[0];
			Calendar open = closeOpenDates[1];
			long closeMillis = close.getTimeInMillis();
			long openMillis = open.getTimeInMillis();
			Calendar current = Calendar.getInstance();
			int minutesToClose = (int) ((closeMillis - current.getTimeInMillis()) / (60 * 1000));
			if (minutesToClose <= 0) {// 此处未判断开关机时间 开机间隔 有可能误差
				current.add(Calendar.MINUTE, 3);
				close = current;
			}
			int[] closeDate = new int[] { close.get(Calendar.YEAR),
					close.get(Calendar.MONTH) + 1,
					close.get(Calendar.DATE), close.get(Calendar.HOUR_OF_DAY),
					close.get(Calendar.MINUTE) };
			int minutesCloseToOpen = (int) ((openMillis - close.getTimeInMillis()) / (60 * 1000));
			if (minutesCloseToOpen <= 0) {// 此处未判断开关机时间 开机间隔 有可能误差
				close.add(Calendar.MINUTE, 5);
				open = close;
			}
			int[] openDate = new int[] { open.get(Calendar.YEAR),
					open.get(Calendar.MONTH) + 1, open.get(Calendar.DATE),
					open.get(Calendar.HOUR_OF_DAY), open.get(Calendar.MINUTE) };
			myManager.setPowerOnOff(openDate, closeDate);
			Logger.t(TAG).i("zh关机时间：%s，开机时间：%s", arrToString(closeDate),
					arrToString(openDate));
		} else {
			myManager.clearPowerOnOffTime();
		}
		sendMessageLog(map, "ZH", true);
	}

	/**
	 * Joins the values, each followed by a comma, e.g. {18, 30} gives "18,30,".
	 */
	private String arrToString(int[] date) {
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < date.length; i++) {
			sb.append(date[i] + ",");
		}
		return sb.toString();
	}

	private synchronized void abdApido(Map<String, OpenCloseModel> map) {
		Logger.t(TAG).i("apk不支持abd:");
	}

	/**
	 * 只能设置定时开机，关机由定时器执行
	 * @param map
	 */
	private void onlyShutApido(final Map<String, OpenCloseModel> map,
			final String type) {
		// With no schedule, the local shutdown timer is cancelled and timed power-on is switched
		// off, with DG passing 0 seconds. Success counts as applied; failure leaves the flag
		// false.
		if (map == null || map.isEmpty()) {
			//不设置关机时间
			removeDHCloseCallBack();
			boolean cancelled = false;
			if ("DH".equals(type)) {
				cancelled = Magicbox.disableTimmingPoweron();
			} else if ("DG".equals(type)) {
				cancelled = new FenvinorTech(this).alarmPowerOn(0);
			}
			if (cancelled) {
				isSetOpenCloseTime = true;
				Logger.t(TAG).i(type + "取消定时开机成功");
				sendMessageLog(new HashMap<String, OpenCloseModel>(), type, true);
				sendMessageLog(map, type, true);
			} else {
				Logger.t(TAG).i(type + "关闭定时开机失败");
				isSetOpenCloseTime = false;
				sendMessageLog(new HashMap<String, OpenCloseModel>(), type, false);
			}
			return;
		}
		Calendar[] closeOpenDates = OpenClassTimeUtilts
				.findCloseOpenDate(map);
		// Missing dates report an empty schedule without touching the timer or the flag.
		if (closeOpenDates[0] == null || closeOpenDates[1] == null) {
			sendMessageLog(new HashMap<String, OpenCloseModel>(), type, true);
			return;
		}
		Calendar close = closeOpenDates[0];
		Calendar open = closeOpenDates[1];
		long closeMillis = close.getTimeInMillis();
		long openMillis = open.getTimeInMillis();
		Calendar current = Calendar.getInstance();
		// A due close becomes now plus 3 minutes, and an open at or before the close becomes close
		// plus 5 minutes, as in zhApido.
		int minutesToClose = (int) ((closeMillis - current.getTimeInMillis()) / (60 * 1000));
		if (minutesToClose <= 0) {// 此处未判断开关机时间 开机间隔 有可能误差
			current.add(Calendar.MINUTE, 3);
			// closeMillis follows the moved close so that the countdown below matches the new time three
			// minutes ahead.
			closeMillis = current.getTimeInMillis();
			close = current;
		}
		int minutesCloseToOpen = (int) ((openMillis - close.getTimeInMillis()) / (60 * 1000));
		if (minutesCloseToOpen <= 0) {// 此处未判断开关机时间 开机间隔 有可能误差
			close.add(Calendar.MINUTE, 5);
			// close is shifted here, but closeMillis was read earlier, so the shutdown countdown still
			// uses the unshifted close time.
			open = close;
		}
		long nowMillis = Calendar.getInstance().getTimeInMillis();
		long countdownMillis = closeMillis - nowMillis;//关机的相对时间
		// The shutdown countdown is measured from now; a negative value becomes one minute.
		if (countdownMillis < 0) {//关机时间已过，一分钟后关机
			countdownMillis = 60 * 1000;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nextOpenTime = sdf.format(open.getTime());//下次开机时间
		boolean setOK = false;
		if ("DH".equals(type)) {//设置定时开机时间
			// DH takes the next power-on as local wall-clock text in yyyy-MM-dd HH:mm:ss form.
			setOK = Magicbox.enableTimmingPoweron(nextOpenTime);
			Logger.t(TAG).i(type + "下一个开机时间：" + nextOpenTime);
		} else if ("DG".equals(type)) {
			// DG takes a delay in whole seconds, and anything under 60 seconds becomes 70, e.g. 45
			// seconds gives 70 and two hours give 7200.
			long powerOnDelayMillis = open.getTimeInMillis() - nowMillis;
			long powerOnDelaySeconds = powerOnDelayMillis / 1000;
			powerOnDelaySeconds = powerOnDelaySeconds < 60 ? 60 + 10 : powerOnDelaySeconds;//小于60秒的设为70秒
			setOK = new FenvinorTech(this).alarmPowerOn((int) powerOnDelaySeconds);
			Logger.t(TAG).i(type + "距离现在：" + powerOnDelaySeconds + "秒进行开机");
		}
		// Only when the power-on was accepted is the shutdown timer replaced and the schedule
		// marked applied; otherwise any pending shutdown is cancelled as well.
		if (setOK) {
			removeDHCloseCallBack();
			// new Handler() binds to the calling thread's Looper; the static pair lets a later
			// call or removeDHCloseCallBack cancel the posted shutdown.
			dhCloseHandler = new Handler();
			dhCloseRunnable = new Runnable() {

				@Override
				public void run() {
					Logger.t(TAG).i(type + "关机");
					if ("DH".equals(type)) {
						Magicbox.shutdown(false);
					} else if ("DG".equals(type)) {
						new FenvinorTech(HomeActivity.this).shutdown();
					}
				}

			};
			dhCloseHandler.postDelayed(dhCloseRunnable, countdownMillis);
			isSetOpenCloseTime = true;
			Logger.t(TAG).i(type + "距离关机时间：" + countdownMillis + "毫秒");
			sendMessageLog(map, type, true);
		} else {
			isSetOpenCloseTime = false;
			removeDHCloseCallBack();
			Logger.t(TAG).i(type + "下次开机时间：" + nextOpenTime + ",设置失败");
			sendMessageLog(new HashMap<String, OpenCloseModel>(), type, false);
		}
	}

	private void dhApido(Map<String, OpenCloseModel> map) {
		onlyShutApido(map, "DH");
	}

	private void dgApido(Map<String, OpenCloseModel> map) {
		onlyShutApido(map, "DG");
	}

	/**
	 * Cancels both runnables, sleep or shutdown and reboot, then drops all three statics, even
	 * when nothing was pending.
	 */
	private void removeDHCloseCallBack() {
		try {
			if (dhCloseHandler != null && dhCloseRunnable != null) {
				Logger.t(TAG).i("removeDHCloseCallBack:true");
				if(dhCloseRunnable != null)
					dhCloseHandler.removeCallbacks(dhCloseRunnable);
				if(dhOpenRunnable != null)
					dhCloseHandler.removeCallbacks(dhOpenRunnable);
			}
			dhCloseHandler = null;
			dhCloseRunnable = null;
			dhOpenRunnable = null;
		} catch (Exception e) {
			Logger.t(TAG).i("removeDHCloseCallBack:" + e.getMessage());
		}
	}

	/**
	 * Cancels the pending 5-minute retry; the statics keep their values.
	 */
	private void removeRetryCallBack() {
		try {
			if (retryHandler != null && retryRunnable != null) {
				retryHandler.removeCallbacks(retryRunnable);
			}
		} catch (Exception e) {
			Logger.t(TAG).i("removeRetryCallBack:" + e.getMessage());
		}
	}

	/**
	 * 通过SDK设置每周开关机任务
	 * 
	 * @param openCloseList
	 */
	private synchronized void xwApido(List<OpenCloseModel> openCloseList) {
		// Reconciles the device's power tasks with the fetched list: existing tasks are kept,
		// updated in place or removed, and unmatched new tasks are added.
		int[] idArray = SDKSystemHelper.I.getAddedPowerControlTaskIDs();
		//取消所有任务
		if (openCloseList == null || openCloseList.size() == 0) {
			// An empty or null list removes every existing task.
			if (idArray != null && idArray.length > 0) {
				for (int i = 0; i < idArray.length; i++) {
					boolean removed = SDKSystemHelper.I
							.removePowerControlTask(idArray[i]);
					Logger.t(TAG).d("xwapi,移除!" + (removed ? "成功：" : "失败：") + i);
				}
			}
			sendMessageLog(new HashMap<String, OpenCloseModel>(), "XW", true);
			return;
		}
		// findXwOpenCloseTime fills this set with the repeating day names, and every task built
		// below repeats on this same set.
		Set<String> repeatingDaysSet = new HashSet<String>();
		// 转换model
		List<OpenCloseModel> xwModels = OpenClassTimeUtilts
				.findXwOpenCloseTime(openCloseList, repeatingDaysSet);
		List<SDKPowerControlTask> newTasks = new ArrayList<SDKPowerControlTask>();
		int max = SDKSystemHelper.I.getMaxSupportedPowerControlTaskNumber();
		List<OpenCloseModel> modelsToSet = null;

		// Models beyond the device's task limit are dropped, e.g. a limit of 2 keeps the first
		// two.
		if (xwModels.size() > max) {
			modelsToSet = xwModels.subList(0, max);
		} else {// 全部设置
			modelsToSet = xwModels;
		}
		//记录备注
		StringBuffer remark = new StringBuffer("");
		for (OpenCloseModel model : modelsToSet) {
			SDKPowerControlTask task = modelToTaskManage(model, repeatingDaysSet);
			if (task != null) {
				newTasks.add(task);
				// For each task, the remark gets one entry per day in the set, in the set's
				// iteration order.
				Iterator<String> iterator = repeatingDaysSet.iterator();
				while (iterator.hasNext()) {
					remark.append(iterator.next() + "-"
							+ model.getOpenTime().getHour() + ":"
							+ model.getOpenTime().getMinus() + "-"
							+ model.getCloseTime().getHour() + ":"
							+ model.getCloseTime().getMinus() + ";");
				}
			}
		}
		// 移除或者替换
		if (idArray != null && idArray.length > 0) {
			for (int i = 0; i < idArray.length; i++) {
				SDKPowerControlTask existingTask = SDKSystemHelper.I
						.getPowerControlTask(idArray[i]);
				if (existingTask != null) {
					SDKPowerControlTask matchedTask = null;
					boolean isSame = true;
					Iterator<SDKPowerControlTask> iterator = newTasks
							.iterator();
					// The first new task that matches an existing one decides its fate. Same times
					// and same days keep it; same times only or same days only update it in place.
					// E.g. an existing 7:00/18:00 task and a new 7:30/18:00 task on the same days
					// leads to an update.
					while (iterator.hasNext()) {
						SDKPowerControlTask newTask = iterator.next();
						boolean sameTimes = sameHourAndMinute(existingTask,
								newTask);
						boolean sameDays = sameRepeatingDays(existingTask, newTask);
						if (sameTimes && sameDays) {
							// 完全相同，不用更新
							isSame = true;
							matchedTask = newTask;
							Logger.t(TAG).d(
									"xwapi-id-update," + i
											+ ",时间相同，不用更新:"
											+ newTask.powerOnTimeTable.toString()
											+ newTask.powerOffTimeTable
													.toString());
							break;
						} else if (sameTimes || sameDays) {
							// 有一个相同
							isSame = false;
							matchedTask = newTask;
							Logger.t(TAG).d(
									"xwapi-id-update," + i
											+ ",时间不一样,星期一致："
											+ newTask.powerOnTimeTable.toString()
											+ newTask.powerOffTimeTable
													.toString());
							break;
						}
					}
					// A matched new task is removed from the list so it is not added again; an
					// existing task with no match is removed from the device.
					if (matchedTask != null) {
						if (!isSame) {// 有一个相同
							// 替换
							boolean isOK = SDKSystemHelper.I
									.updatePowerControlTask(idArray[i],
											matchedTask);
							Logger.t(TAG).d(
									"xwapi-id-update," + (isOK ? "成功：" : "失败：")
											+ i);
						}
						// 新的不添加
						newTasks.remove(matchedTask);
						matchedTask = null;
					} else {// 移除
						SDKSystemHelper.I.removePowerControlTask(idArray[i]);
						Logger.t(TAG).d("xwapi-原来开关机时间");
					}
				} else {// 其他移除
					SDKSystemHelper.I.removePowerControlTask(idArray[i]);
					Logger.t(TAG).d("xwapi-删除的系统任务:其他");
				}
			}
		}
		// 如果有剩余 ，则为新增
		if (newTasks.size() > 0) {
			// New tasks still in the list are added and receive fresh ids from the SDK.
			for (SDKPowerControlTask task : newTasks) {
				int taskId = SDKSystemHelper.I
						.addPowerControlTask(task);
				Logger.t(TAG).d(
						"xwapi-id-add:" + taskId + ","
								+ task.powerOnTimeTable.toString() + ","
								+ task.powerOffTimeTable.toString());
			}
		}
		// The schedule is reported through sendRemark; this path does not set isSetOpenCloseTime.
		sendRemark("XW", remark.toString());
	}

	/**
	 * Builds on and off time tables for every SDKWeekDay whose name is in the set; returns null
	 * when no name matches.
	 */
	private SDKPowerControlTask modelToTaskManage(OpenCloseModel model,
			Set<String> repeatingDaysSet) {
		// 按重复的星期设置
		List<SDKWeekDay> weekDays = new ArrayList<>();
		for (SDKWeekDay curr : SDKWeekDay.values()) {
			if (repeatingDaysSet.contains(curr.name())) {
				weekDays.add(curr);
			}
		}
		if (weekDays.size() > 0) {
			return new SDKPowerControlTask(SDKTimeTable.newInstance(model
					.getOpenTime().getHour(), model.getOpenTime().getMinus(),
					weekDays), SDKTimeTable.newInstance(model.getCloseTime()
					.getHour(), model.getCloseTime().getMinus(), weekDays));
		}
		return null;
	}

	/**
	 * Compares only the power-on tables' days: false when either list is empty or the counts
	 * differ, otherwise true exactly when every SDKWeekDay is in both lists or in neither.
	 */
	private boolean sameRepeatingDays(SDKPowerControlTask existing,
			SDKPowerControlTask candidate) {
		List<SDKWeekDay> existingDays = existing.powerOnTimeTable.repeatingDays;
		List<SDKWeekDay> candidateDays = candidate.powerOnTimeTable.repeatingDays;
		if (existingDays.size() == 0 || candidateDays.size() == 0) {
			return false;
		}
		if (existing.powerOnTimeTable.repeatingDays.size() != candidate.powerOnTimeTable.repeatingDays
				.size()) {
			return false;
		}
		for (SDKWeekDay curr : SDKWeekDay.values()) {
			if ((existing.powerOnTimeTable.repeatingDays.contains(curr) && candidate.powerOnTimeTable.repeatingDays
					.contains(curr))
					|| (!existing.powerOnTimeTable.repeatingDays.contains(curr) && !candidate.powerOnTimeTable.repeatingDays
							.contains(curr))) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

    /**
     * 小微平台等终端获取开关机时间安排信息,开关机
     */
    @SuppressWarnings("unused")
    private synchronized void xwApidoOld(Map<String, OpenCloseModel> openCloseModelMap) {
        //设置开关机时间,
        int [] taskIds = SDKSystemHelper.I.getAddedPowerControlTaskIDs();
        List<SDKPowerControlTask> sdkPowerControlTaskList = new ArrayList<SDKPowerControlTask>();
        int max=SDKSystemHelper.I.getMaxSupportedPowerControlTaskNumber();
        Logger.t(TAG).d("进入xwapi,最大任务数："+max);
        //标识已经发送的显控任务
        Set<String> handledDays=new HashSet<String>();
        //根据返回的数据from-->to查找出近N时间的配置,并且转换为最新的开关机信息,(最大可用任务)
         List<OpenCloseModel> nearModels= OpenClassTimeUtilts.findNearOpenCloseTimeByOneDayInMaxLength(openCloseModelMap,max);
        //获取每天对应信息的数据
        Map<String,OpenCloseModel> resultMap= new LinkedHashMap<String,OpenCloseModel>();
        // Keeps one task per day: nearModels holds up to max entries from the map, and resultMap
        // indexes them by day code.
        for (OpenCloseModel model : nearModels) {
            resultMap.put(model.getCode(),model);
        }
        if (taskIds != null && taskIds.length > 0) {
            Logger.t(TAG).d("xwapi已经存在任务总数："+taskIds.length);
            for(int i=0;i<taskIds.length;i++){
                SDKPowerControlTask sdkPowerControlTask = SDKSystemHelper.I.getPowerControlTask(taskIds[i]);
                if (sdkPowerControlTask != null) {
                    // An existing task is identified by the first day of its power-off table.
                    String currentSdkCode=sdkPowerControlTask.powerOffTimeTable.repeatingDays.get(0).name();
                    if(resultMap.containsKey(currentSdkCode)){
                        OpenCloseModel model=resultMap.get(currentSdkCode);
                        // A second existing task for a day that was already handled is removed.
                        if(handledDays.contains(currentSdkCode)){
                            SDKSystemHelper.I.removePowerControlTask(taskIds[i]);
                            Logger.t(TAG).d("xwapi-删除定时开关机设置：之前已经维护："+currentSdkCode);
                            continue;
                        }
                        SDKPowerControlTask curSdkPowerControlTask=modelToTask(model);
                        if(curSdkPowerControlTask!=null){
                            // Changed times update the task in place; equal times leave it as it
                            // is.
                            if (!sameHourAndMinute(sdkPowerControlTask,curSdkPowerControlTask)) {
                                SDKSystemHelper.I.updatePowerControlTask(taskIds[i], curSdkPowerControlTask);
                                Logger.t(TAG).d("xwapi-id-update:" + currentSdkCode);
                            } else {
                                Logger.t(TAG).d("xwapi-id-update" + currentSdkCode + ",时间相同，不用更新");
                            }
                            Logger.t(TAG).d("xwapi-已更新的系统任务:,%s", taskIds[i] + curSdkPowerControlTask.powerOnTimeTable.toString() + curSdkPowerControlTask.powerOffTimeTable.toString());
                            handledDays.add(currentSdkCode);
                        }else{
                            SDKSystemHelper.I.removePowerControlTask(taskIds[i]);
                            break;
                        }
                    }else{
                        //删除不存在
                        SDKSystemHelper.I.removePowerControlTask(taskIds[i]);
                        Logger.t(TAG).d("xwapi-已删除的系统任务:,%s", taskIds[i] + sdkPowerControlTask.powerOnTimeTable.toString() + sdkPowerControlTask.powerOffTimeTable.toString());
                        continue;
                    }
                }else{
                    SDKSystemHelper.I.removePowerControlTask(taskIds[i]);
                    Logger.t(TAG).d("xwapi-删除的系统任务:其他" );
                }
           }
        }

        //添加任务
        for(OpenCloseModel model : nearModels){
            // New tasks are added for unhandled days until max days are handled.
            if(handledDays.size()>=max){
                break;
            }
            if(handledDays.contains(model.getCode())){
                continue;
            }
            SDKPowerControlTask sdkPowerControlTask=modelToTask(model);
            if(sdkPowerControlTask!=null){
                int addTaskID=SDKSystemHelper.I.addPowerControlTask(sdkPowerControlTask);
                Logger.t(TAG).d("xwapi-id-add" + addTaskID + sdkPowerControlTask.powerOnTimeTable.toString() + sdkPowerControlTask.powerOffTimeTable.toString());
                handledDays.add(model.getCode());
            }
        }
        // The schedule is marked applied once both loops finish.
        isSetOpenCloseTime = true;
        sendMessageLog(resultMap,"XW",true);
    }

    /**
     * Equal when the on and off tables match in hour and minute; days are not compared, and null
     * on either side gives false.
     */
    private boolean sameHourAndMinute(SDKPowerControlTask from, SDKPowerControlTask to){
        if(from==null || to==null){
            return false;
        }
        return  from.powerOnTimeTable.targetHour==to.powerOnTimeTable.targetHour && from.powerOnTimeTable.targetMinus==to.powerOnTimeTable.targetMinus
                && from.powerOffTimeTable.targetHour==to.powerOffTimeTable.targetHour && from.powerOffTimeTable.targetMinus==to.powerOffTimeTable.targetMinus;
    }

    /**
     * A single-day task on the SDKWeekDay named like the model's code, or null when no name
     * matches.
     */
    private SDKPowerControlTask modelToTask(OpenCloseModel model){
        List<SDKWeekDay> sdkWeekDays = new ArrayList<>();
        for (SDKWeekDay week : SDKWeekDay.values()) {
            if (week.name().equals(model.getCode())) {
                sdkWeekDays.add(week);
                break;
            }
        }
        if (sdkWeekDays.size() > 0) {
            SDKTimeTable onTimeTable = SDKTimeTable.newInstance(model.getOpenTime().getHour(), model.getOpenTime().getMinus(), sdkWeekDays);
            SDKTimeTable offTimeTable = SDKTimeTable.newInstance(model.getCloseTime().getHour(), model.getCloseTime().getMinus(), sdkWeekDays);
            return new SDKPowerControlTask(onTimeTable, offTimeTable);
        }
        return null;
    }

    /**
     * Asks the server before binding FaceService. Type 6 skips face recognition entirely, and
     * below VERSION_CODES.LOLLIPOP only a toast is shown.
     */
    private void initFaceService() {
        String factoryType = sp.getString("factoryTypeKey", "");
        if("6".equals(factoryType)){
            Logger.t("FaceService").i("gpx不使用人脸识别功能");
            return;
        }else{
            // While a request is in flight, this call does nothing.
            if(isGetFaceType){
                return;
            }
            isGetFaceType = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BaseHttpTask task=new BaseHttpTask(HomeActivity.this,true);
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Results results) {
                            // Any successful reply binds the service; the reply's content is not
                            // used, because dataCallback returns an empty string.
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
                final String cardIdKey=getResources().getString(R.string.cardId);
                map.put("cardId",sp.getString(cardIdKey,""));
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
        // Shows the face window only when the service is bound and initialized; otherwise it warns
        // and starts a new bind attempt.
        if (faceService!=null&&faceService.isInitialized()) {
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
        // Does nothing when the service is missing or not initialized.
        if (faceService!=null&&faceService.isInitialized()) {
            faceService.hideFloatingWindow();
        }
    }
    /**
     * Sets global XWalk preferences: JavaScript, windows and universal file access are on, and
     * remote debugging only for debuggable builds.
     */
    private void initXWalk(){
        //开启js
        XWalkPreferences.setValue("enable-javascript", true);
        XWalkPreferences.setValue("remote-debugging", (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        XWalkPreferences.setValue("allow-universal-access-from-file", true);
        XWalkPreferences.setValue("javascript-can-open-window", true);
        XWalkPreferences.setValue("support-multiple-windows", true);
    }

    /**
     * The back button starts hidden; loadOutLink shows it, and its click or a load error hides it
     * again.
     */
    private void initView() {
        mWebView = findViewById(R.id.webView);
        settingBtn = findViewById(R.id.buttonSetting);
        settingBackBtn=findViewById(R.id.backButtonSetting );
        settingBackBtn.setVisibility(View.GONE);
    }

    /**
     * Zoom is allowed, media may play without a user gesture, and pages may open windows from
     * script.
     */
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

    /**
     * The page reaches the JsInterface methods below under the name jsInterface.
     */
    private void initJsInterface(){
        //定义供js调用的接口
        mWebView.addJavascriptInterface(new JsInterface(), "jsInterface");
    }

    //打开设置页面
    private void startSetActivity() {
        // The face window is hidden and removeClassHandle runs before SettingActivity opens, as
        // when the settings button is held.
        hideFloatingWindow();
        removeClassHandle();
        startActivity(new Intent(this,SettingActivity.class));
    }

    /**
     * 注册广播
     */
    private void initReceiver() {
        Logger.t(TAG).d("refresh  initreceiver");
        // Serial reconfiguration: the port closes at once and reopens one second later through
        // refreshPort(true).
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
                // Half a second after a face-init request, the bind is retried if the service is
                // still not ready.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(faceService==null || !faceService.isInitialized()){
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
                // Changing the rule clears hexStrcache, so a partial frame in the old format is
                // not read by the new parser; hexStrcache2 and cardbytes are left as they are.
                hexStrcache = "";
            }
        };

        refreshViewReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadErrorPage();
            }
        };
        // On reconnect the page reloads, every active path fetches its schedule again, the version
        // is reported when the stored one is blank or different, and the update check and face
        // service are retried while still pending. Losing the network also reloads the page
        // through loadErrorPage.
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
                        sendVersion("1");
                    }
                    // isHasUpdate becomes true once a check found nothing newer, so later
                    // reconnects skip the check.
                    if(!isHasUpdate){
                        updateApp();
                    }
                    if(faceService==null ||!faceService.isInitialized()){
                        initFaceService();
                    }
                }else{
                    Logger.t(TAG).d("断网了！！");
                    loadErrorPage();
                }
            }
        });

        // A face match carries the matched user id, which goes to the page through
        // submitFaceMatch.
        faceMatchedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String cardId = intent.getStringExtra("userId");
                submitFaceMatch(cardId);
            }
        };

        // A timer broadcast repeats type selection: a stored type is loaded directly, and a blank
        // one asks the server.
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
        // Each internal action requires the sender to hold Constants.PERMISSION_INNER_BROADCAST;
        // the connectivity receiver is registered without one.
        registerReceiver(refreshPortReceiver, new IntentFilter("action.refresh_port"), Constants.PERMISSION_INNER_BROADCAST, null);
        registerReceiver(refreshRuleReceiver, new IntentFilter("action.refresh_rule"), Constants.PERMISSION_INNER_BROADCAST, null);
        registerReceiver(refreshViewReceiver, new IntentFilter("action.refresh_webiew"), Constants.PERMISSION_INNER_BROADCAST, null);
        registerReceiver(faceMatchedReceiver, new IntentFilter("action.face.matched"), Constants.PERMISSION_INNER_BROADCAST, null);
        registerReceiver(faceInitReceiver, new IntentFilter("action.face.init.matched"), Constants.PERMISSION_INNER_BROADCAST, null);
        registerReceiver(timeOpenCloseReceiver, new IntentFilter("action.time.open.close"), Constants.PERMISSION_INNER_BROADCAST, null);
        registerReceiver(networkReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }
    /**
     * Fetches once per active path, so several flags left set by probing lead to several fetches.
     */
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
        // Loads the local fallback page with card id, device number and orientation. With no card
        // id but a device number, the card id is fetched first, and the page loads from that
        // request's callback instead.
        hideFloatingWindow();
        final String deviceKey=getResources().getString(R.string.deviceKey);
        String deviceNumber=sp.getString(deviceKey,"");
        final String cardIdKey=getResources().getString(R.string.cardId);
        String cardIdVal=sp.getString(cardIdKey,"");
        Logger.t(TAG).d("cardId获取:,%s", cardIdVal);
        if("".equals(cardIdVal) && !"".equals(deviceNumber)){
            loadCardIdByDeviceNumber(deviceNumber);
        }else{
            final String orientationKey=getResources().getString(R.string.orientationKey);
            int orientation=sp.getInt(orientationKey,AreaPackageConfig.getDefaultOrientation());
            // E.g. card id C1, device number D1 and orientation 0 append
            // "&cardId=C1&deviceNumber=D1&view=0" after the domain parameters.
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

    /**
     * Same page without a device number; it is used at start-up and after a card id lookup.
     */
    private void loadErrorPageByCardId(String cardId){
        final String orientationKey=getResources().getString(R.string.orientationKey);
        int orientation=sp.getInt(orientationKey,AreaPackageConfig.getDefaultOrientation());
        final String loadUrl = "file:///android_asset/html/noNetwork.html"+"?"+makeParmIndexUrl()+"&cardId=" + cardId+"&view="+orientation;
        Logger.t(TAG).d("loadErrorPageByCardId url,%s", loadUrl);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(loadUrl);
            }
        });
    }

    /**
     * Loads the bundled offline page directly, without posting to the view.
     */
    private void loadNoNetWorkPage(){
        mWebView.loadUrl("file:///android_asset/html/offline.html");
    }

    /**
     * Looks up the card id for this device number and school, stores it and then loads the
     * fallback page with it; a failure loads the page with an empty id.
     */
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
                Logger.t(TAG).e("获取cardId失败：" + results.getMessage());
                loadErrorPageByCardId("");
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
        // The value returned is read before the request finishes, so it is the card id stored
        // before this call.
        return  sp.getString("cardId","");
    }

    /**
     * Checks the server's version. A newer one is downloaded and installed silently on rooted or
     * XW devices, and otherwise offered in a dialog. An equal or older version sets isHasUpdate; a
     * null model or a failed request changes nothing.
     */
    private void updateApp() {
        BaseHttpTask httpTask = new BaseHttpTask(this, true);
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                UpdateModel updateModel = (UpdateModel) result.getObject();
                if (updateModel != null) {
                    if (updateModel.getVersionCode() > DeviceUtils.getAppVersionCode(HomeActivity.this)) {
                        String content = updateModel.getContent();
                        String downloadUrl = updateModel.getDownloadUrl();
                        String versionName = updateModel.getVersionName();
                        Logger.t(TAG).d("downloadUrl：" + downloadUrl + ":versionName:" + versionName + ":content:" + content);

                        if (RootUtil.isDeviceRooted() || xwApiInitializ) {
                            Logger.t(TAG).d("静默升级");
                            // true allows one retry of a failed download before falling back to
                            // the dialog.
                            downLoadFile(versionName, content, downloadUrl, true);
                        } else {
                            downloadApk(versionName, content, downloadUrl);
                            Logger.t(TAG).w("未root,需手动升级");
                        }
                    } else {
                        isHasUpdate = true;
                    }
                }
            }
        });
        httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                Logger.t(TAG).w("调用失败：" + results.getMessage());
            }

        });
        httpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObj) throws JSONException {
                return JsonEntityUtils.getUpdateVersion(jsonObj);
            }

        });
        httpTask.execute(new Params("https://update.example/eccShow/eclasscard/app/versiondg"));
    }

    /**
     * Shows the upgrade dialog; confirming with a non-empty address starts updateApk, and
     * cancelling only closes the dialog.
     */
    private void downloadApk(String version, String msg, String downUrl) {
        WeikeUpgradeDialogUtils.show(this, version, msg, new WeikeUpgradeDialogUtils.OkOnclickListner() {

            @Override
            public void onClick(View v, DialogInterface dialog, int which) {
                dialog.dismiss();
                if (Validators.isEmpty(downUrl)) {
                    return;
                }
                updateApk(downUrl);
            }
        }, new WeikeUpgradeDialogUtils.CancelOnclickListner() {

            @Override
            public void onClick(View v, DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
    }

    /**
     * Needs external storage and a network. The previous file is deleted so the download goes to a
     * clean path, and installApk runs once the dialog reports success.
     */
    private void updateApk(String downUrl) {
        if (!ContextUtils.hasSdCard()) {
            ToastUtils.displayTextShort(HomeActivity.this, "SD卡不可用，无法下载，请安装SD卡后再试。");
            return;
        }
        if (!ContextUtils.hasNetwork(this)) {
            ToastUtils.displayTextShort(HomeActivity.this, "请先连接Wifi或蜂窝网络");
            return;
        }

        final String filePath = Constants.UPDATE_APK_PATH + "classBrand.apk";

        File apkFile = new File(filePath);
        if (apkFile.exists()) {
            apkFile.delete();
        }

        final long startTime = System.currentTimeMillis();
        ProgressBarDialogUtils2.show(this, downUrl, filePath, new ProgressBarDialogUtils2.CancelOnclickListner() {

            @Override
            public void onClick(View v, DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new ProgressBarDialogUtils2.SuccessCallback() {

            @Override
            public void successCallback(Results results) {
                long endTime = System.currentTimeMillis();
                Logger.t(TAG).d("apk下载耗时:,%s s", (endTime - startTime) / 1000);
                installApk(HomeActivity.this, new File(filePath));
            }
        }, false);
    }

    /**
     * Opens the system installer for the file and does nothing when the file is absent;
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    public void installApk(Context context, File apkFilePath) {
        if (apkFilePath == null || !apkFilePath.exists()) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //判断是否是AndroidN以及更高的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From VERSION_CODES.N a file: URI cannot be shared with another app, so the file is
            // exposed through the app's FileProvider with a read grant.
            Uri contentUri = FileProvider.getUriForFile(context, "selmelia.classbrand.android.fileProvider", apkFilePath);
            Logger.t(TAG).i("contentUri:" + contentUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFilePath), "application/vnd.android.package-archive");
        }

        context.startActivity(intent);
    }

    /**
     * Installs the downloaded file without user steps, using the first active path in this order:
     * XW SDK, HK command, HH broadcast, ABD (none), ZH manager, DG toolkit, then pm install
     * through su. A file whose package or signatures differ from this app's goes straight to the
     * manual dialog.
     */
    private void installClient(final String version, final String msg, final String downUrl) {
        try {
            String apkPath = Constants.UPDATE_APK_PATH + "classBrand.apk";
            if (!isSignedLikeThisApp(apkPath)) {
                Logger.t(TAG).w("apk签名与当前应用不一致，不进行静默安装！");
                downloadApk(version, msg, downUrl);
                return;
            }
            if (xwApiInitializ) {
                boolean installed = SDKSystemHelper.I.installAPKSilent(apkPath);
                if (installed) {
                    Logger.t(TAG).d("xw静默安装成功！");
                } else {
                    Logger.t(TAG).d("xw静默安装失败！");
                    downloadApk(version, msg, downUrl);
                }
                return;
            }
            // -r lets pm replace the installed package while keeping its data.
            String cmd = "pm install -r " + apkPath;
            if (hkApiInitializ) {
                int result = -1;
                try {
                    result = InfoSystemApi.execCommand(cmd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A negative result, or an exception that leaves the result at -1, falls back to
                // the dialog.
                if (result < 0) {
                    Logger.t(TAG).d("hk静默安装失败！");
                    downloadApk(version, msg, downUrl);
                } else {
                    Logger.t(TAG).d("hk静默安装成功！");
                }
                return;
            } else {
                if (hhApiInitializ) {
                    Logger.t(TAG).d("hh开始静默安装！");
                    Intent intent = new Intent();
                    intent.setAction("com.android.lango.installapp");
                    intent.putExtra("apppath", apkPath);
                    sendBroadcast(intent);
                    Logger.t(TAG).d("hh静默安装！");
                    return;
                }
                if (abdApiInitializ) {
                    Logger.t(TAG).d("apk不支持abd！");
                    return;
                }
                // The zh, hh and dg results are only logged and never fall back to the dialog.
                if (zhApiInitializ) {
                    // The ZH, HH and DG attempts only log their outcome.
                    Logger.t(TAG).d("zh开始静默安装！");
                    MyManager myManager = MyManager.getInstance(this);
                    boolean isInstall = myManager.silentInstallApk(apkPath);
                    Logger.t(TAG).d("zh静默升级是否成功！" + isInstall);
                    return;
                }
                if (dgApiInitializ) {
                    Logger.t(TAG).d("dg开始静默安装！");
                    FenvinorTech fenvinorTech = new FenvinorTech(this);
                    boolean isInstall = fenvinorTech.install(apkPath);
                    Logger.t(TAG).d("dg静默升级是否成功！" + isInstall);
                    return;
                }

                Process process = null;
                DataOutputStream os = null;
                BufferedReader successResult = null;
                BufferedReader errorResult = null;
                StringBuilder successMsg = null;
                StringBuilder errorMsg = null;
                try {
                    // The command runs in a root shell; exit is written so the shell ends and
                    // waitFor returns.
                    process = Runtime.getRuntime().exec("su");
                    os = new DataOutputStream(process.getOutputStream());

                    os.write(cmd.getBytes());
                    os.writeBytes("\n");
                    os.writeBytes("exit\n");
                    os.flush();

                    int result = process.waitFor();

                    successMsg = new StringBuilder();
                    errorMsg = new StringBuilder();
                    successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    String line;
                    while ((line = successResult.readLine()) != null) {
                        successMsg.append(line);
                    }
                    while ((line = errorResult.readLine()) != null) {
                        errorMsg.append(line);
                    }
                    // Exit code 0 means success; the output and error text are collected only for
                    // the log.
                    if (result == 0) {
                        Logger.t(TAG).d("静默安装成功！");
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.PACKAGE_REPLACED");
                        sendBroadcast(intent);
                    } else {
                        downloadApk(version, msg, downUrl);
                        Logger.t(TAG).d("静默安装失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.t(TAG).d("静默安装失败:" + e.getMessage());

                    // When running su itself throws, HRA devices get a silent-install broadcast
                    // instead of the dialog.
                    if (hraApiInitializ) {
                        try {
                            Logger.t(TAG).d("静默安装华瑞安:" + e.getMessage());
                            Intent intent = new Intent();
                            intent.setAction("com.hra.Silence.install");
                            intent.putExtra("filePath", apkPath);
                            sendBroadcast(intent);
                        } catch (Exception e1) {
                            Logger.t(TAG).d("静默安装失败1:" + e1.getMessage());
                            downloadApk(version, msg, downUrl);
                        }
                    } else {
                        downloadApk(version, msg, downUrl);
                    }
                } finally {
                    try {
                        if (os != null) {
                            os.close();
                        }
                        if (process != null) {
                            process.destroy();
                        }
                        if (successResult != null) {
                            successResult.close();
                        }
                        if (errorResult != null) {
                            errorResult.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Both builders stay null only when su failed before waitFor returned.
                if (successMsg == null && errorMsg == null) {
                    Logger.t(TAG).d("升级失败");
                } else {
                    Logger.t(TAG).d("成功消息：，%s --错误消息: ，%s", successMsg != null ? successMsg.toString() : "", errorMsg != null ? errorMsg.toString() : "");
                }
            }

        } catch (Throwable t) {
            // Any Throwable, checked or not, is rethrown unchanged through rethrow.
            throw rethrow(t);
        }
    }

    /**
     * The cast to T is unchecked and erased, so the original Throwable is thrown as it is, without
     * a wrapper; the RuntimeException return type lets callers write throw rethrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * 判断apk的包名与签名是否与当前应用一致
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        // Matches on package name and on the signature sets, so order and duplicates don't matter;
        // a missing archive, missing signatures or any read error gives false.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            Logger.t(TAG).w("apk签名读取失败:" + e.getMessage());
            return false;
        }
    }

    /*
     *提交考勤
     */
    private void submitAttendance(String code) {
        // Calls the page's eccClockIn with the card number as a single escaped string argument.
        Logger.t(TAG).i("卡号提交；" + code);
        //考勤
        doJS("eccClockIn(" + toJsStringLiteral(code) + ");");
    }

    /*
     *提交人脸识别结果
     */
    private void submitFaceMatch(String result) {
        // Passes the matched id to eccFaceMatched and logs how long issuing the call took;
        // evaluateJavascript returns before the script has run, so the page's own work is not
        // included.
        Calendar start = Calendar.getInstance();
        long startMillis = start.getTimeInMillis();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startText = simpleDateFormat.format(start.getTime());
        Logger.t(TAG).d("js face matched end:,%s,%s", result, startText);
        doJS("eccFaceMatched(" + toJsStringLiteral(result) + ")");

        long now = Calendar.getInstance().getTimeInMillis();
        long elapsed = now - startMillis;
        Logger.t(TAG).d("js face matched time:,%s,%s", elapsed, result);
    }

    /*
     *提交二维码
     */
    private void submitCodeMatch(String content) {
        // Sends the scanned text to eccCodeMatch.
        doJS("eccCodeMatch(" + toJsStringLiteral(content) + ");");
        Logger.t(TAG).i("二维码提交；" + content);
    }

    /**
     * 转成双引号包裹并已转义的js字符串字面量
     */
    private static String toJsStringLiteral(String value) {
        // Backslashes are escaped first so the later escapes are not doubled; U+2028 and U+2029
        // end a line in JavaScript source, so they are escaped too. E.g. a"b becomes "a\"b", and
        // null becomes the text null.
        return "\"" + String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029") + "\"";
    }

    /**
     * Adds ? before the first parameter and & before later ones, without encoding the value, e.g.
     * ("p", "k", "v") gives "p?k=v", and a second call gives "p?k=v&k=v".
     */
    private String appendParam(String url, String key, String value) {
        if (!url.contains("?"))
            url += "?";
        else
            url += "&";
        url += key + "=" + value;
        return url;
    }

    private void doJS(String js) {
        // From VERSION_CODES.KITKAT, evaluateJavascript runs the script and its result is ignored;
        // older versions load it as a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Logger.t(TAG).i("执行js；" + js);
            mWebView.evaluateJavascript(js,
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
        } else {
            Logger.t(TAG).i("loadUrl-js；" + js);
            mWebView.loadUrl("javascript:" + js);
        }
    }

    /**
     * 字节转换成指定进制字符串
     *
     * @return 转换后的字符串
     */
    public static String binary(byte[] bytes, int radix) {
        // Signum 1 reads the bytes as an unsigned big-endian magnitude, e.g. {0xFF} gives "255",
        // not -1; an empty array gives "0".
        return new BigInteger(1, bytes).toString(radix);// 这里的1代表正数
    }

    /**
     * 字符转字节强转
     *
     * @return 表示的字节byte[]
     */
    public static byte[] decodeHex(char[] data) {
        int len = data.length;
        // Two characters make one byte, high nibble first, e.g. "1A" gives 26; an odd count throws
        // before any work is done.
        if ((len & 0x01) != 0) {
            throw new RuntimeException("Odd number of characters.");
        }
        byte[] out = new byte[len >> 1];
        int i = 0;
        for (int j = 0; j < len; i++) {
            int f = toDigit(data[j], j) << 4;
            j++;
            f |= toDigit(data[j], j);
            j++;
            out[i] = (byte) (f & 0xFF);
        }

        return out;
    }

    protected static int toDigit(char ch, int index) {
        // Character.digit accepts 0-9 and a-f in either case; anything else yields -1, which
        // throws with the character's position.
        int digit = Character.digit(ch, 16);
        if (digit == -1) {
            throw new RuntimeException("Illegal hexadecimal character "
                    + ch + " at index " + index);
        }
        return digit;
    }

    /**
     * bytes转换成16进制串函数
     *
     * @param b   byte数组
     * @param off 偏移量
     * @param len 长度
     * @return 16进制串
     */
    public static String byteToHexStr(byte[] b, int off, int len) {
        // Writes each byte as two uppercase digits, e.g. {0x0A, 0xFF} gives "0AFF"; off and len
        // must lie within b.
        String result = "";
        for (int i = off; i < off + len; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                result += ("0" + hex);
            } else {
                result += hex;
            }
        }
        return result.toUpperCase();
    }

    /**
     * With retryOnFail true a failed download is retried once with retryOnFail false, so there
     * are at most two attempts before the dialog is shown.
     */
    private void downLoadFile(final String version, final String msg, final String httpUrl, final boolean retryOnFail) {
        // The old file is removed first; DownLoadDocTask then writes the server file to this path.
        String apkPath = Constants.UPDATE_APK_PATH + "classBrand.apk";

        File apkFile = new File(apkPath);
        if (apkFile.exists()) {
            apkFile.delete();
        }

        DownLoadDocTask downLoadDocTask = new DownLoadDocTask(HomeActivity.this, false, new ProgressBar(this));
        downLoadDocTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                Logger.t(TAG).d("下载apk成功,%s", result);
                Toast.makeText(HomeActivity.this, "下载apk成功!", Toast.LENGTH_LONG).show();
                // A successful download goes to installClient, which checks the signature before
                // installing.
                installClient(version, msg, httpUrl);
            }
        });
        downLoadDocTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                Logger.t(TAG).d("下载apk失败：,%s", result);
                if (retryOnFail) {
                    Logger.t(TAG).d("下载apk失败：再来一次,%s", result);
                    downLoadFile(version, msg, httpUrl, false);
                } else {
                    downloadApk(version, msg, httpUrl);
                }
            }
        });
        Params fileServerUrl = new Params(httpUrl);
        Params fileLocalUrl = new Params(apkPath);
        downLoadDocTask.execute(fileServerUrl, fileLocalUrl);


    }

    private void processIntent(Intent intent) {

        // The tag id's byte order is reversed before the decimal conversion, e.g. id bytes 12 34
        // 56 78 become "78563412" and are submitted as 2018915346.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        if (tag.getId() != null) {
            Toast.makeText(this, "NNNNFFFCCC:" + tag.getId().toString(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "NNNNFFFCCC111:", Toast.LENGTH_SHORT).show();
        }

        String cardHexNumber = MyFunc.ByteArrToHex(tag.getId());
        if (!Validators.isEmpty(cardHexNumber)) {
            Logger.t(TAG).d("NFC获取卡号：,%s", cardHexNumber);
            String cardNumber = flipHexStr(cardHexNumber);
            Long numAfterFlip = Long.parseLong(cardNumber, 16);
            Logger.t(TAG).d("NFC提交卡号：,%s", numAfterFlip);
            submitAttendance(numAfterFlip.toString());
        }

    }

    /**
     * Reverses each two-digit pair and then the whole string, which reverses the byte order while
     * keeping each byte's digits, e.g. "12345678" gives "21436587" and then "78563412"; a trailing
     * odd digit is dropped.
     */
    private String flipHexStr(String cardNumber) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= cardNumber.length() - 2; i += 2) {
            StringBuilder pair = new StringBuilder(cardNumber.substring(i, i + 2));
            pair.reverse();
            sb.append(pair);
        }
        return sb.reverse().toString();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Permissions are checked on every start, so denied ones are requested again.
        checkPermissionAndInit();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void checkPermissionAndInit() {
        // 动态申请需要的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.REQUEST_INSTALL_PACKAGES,
                    Manifest.permission.READ_PHONE_STATE,};
            // One missing permission requests the whole list once, under request code 101.
            for (String permission : permissions) {
                if (PackageManager.PERMISSION_GRANTED != this.checkSelfPermission(permission)) {
                    this.requestPermissions(permissions, 101);
                    break;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestSettingCanDrawOverlays() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.M) {
            // Without the overlay permission the user is sent to its settings screen; from
            // VERSION_CODES.O the intent carries no package, while earlier versions name this app.
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "请打开显示悬浮窗开关!", Toast.LENGTH_LONG).show();
                if (sdkInt >= Build.VERSION_CODES.O) {
                	Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
	                startActivityForResult(intent, 1);
                } else if (sdkInt >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 1);
                }
            }
        }
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only events from the virtual keyboard go through normal dispatch, onKeyDown included;
		// events from any other device, such as a scanner typing a code, are consumed here.
		if (event.getDeviceId() == KeyCharacterMap.VIRTUAL_KEYBOARD) {
			return super.dispatchKeyEvent(event);
		}
		int keyCode = event.getKeyCode();
		Logger.t(TAG).i("二维码keyCode；" + keyCode);
		checkLetterStatus(event);
	
		// Characters are added on key down only; up events are consumed with no effect.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
			    //监测到回车，一般指一次扫码完成
				Logger.t(TAG).i("二维码；"+ codeStr);
				
			    // ENTER ends a code: the code goes to the page, on DG devices also as attendance
			    // without leading zeros, and the buffer and shift state reset. E.g. keys 0, 0, 4,
			    // 2 and then ENTER submit "0042" as a code and "42" as attendance.
			    submitCodeMatch(codeStr);
			    if(dgApiInitializ) {
					submitAttendance(codeStr.replaceAll("^(0+)", ""));
				}
			    codeStr = "";
			    mCaps = false;
			
			} else {
				char newChar = getInputCode(event);
				// getInputCode returns a space for unmapped keys, and such keys add nothing.
				if (newChar != 0 && newChar != ' ') {
					codeStr += newChar;
				}
				Logger.t(TAG).i("二维码test；" + codeStr);
			}
		}
		return true;
	}
	
	/**是否是大写**/
    private void checkLetterStatus(KeyEvent event) {
        // Only the two shift keys change mCaps: down sets it and any other action clears it.
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mCaps = true;
            } else {
                mCaps = false;
            }
        }
    }
    /**二维码获取输入的内容**/
    private char getInputCode(KeyEvent event) {
        int keyCode = event.getKeyCode();
        char aChar;
        // Letters map by their offset from KEYCODE_A, e.g. KEYCODE_C gives 'c', or 'C' while shift
        // is held.
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            aChar = (char) ((mCaps ? 'A' : 'a') + keyCode - KeyEvent.KEYCODE_A);
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // With shift, digit keys give the symbols above them on a US layout, e.g. 2 gives '@'.
            if (mCaps) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_0:
                    	aChar = ')';
                        break;
                    case KeyEvent.KEYCODE_1:
                    	aChar =  '!';
                        break;
                    case KeyEvent.KEYCODE_2:
                    	aChar =  '@';
                        break;
                    case KeyEvent.KEYCODE_3:
                    	aChar =  '#';
                        break;
                    case KeyEvent.KEYCODE_4:
                    	aChar =  '$';
                        break;
                    case KeyEvent.KEYCODE_5:
                    	aChar =  '%';
                        break;
                    case KeyEvent.KEYCODE_6:
                    	aChar =  '^';
                        break;
                    case KeyEvent.KEYCODE_7:
                    	aChar =  '&';
                        break;
                    case KeyEvent.KEYCODE_8:
                    	aChar =  '*';
                        break;
                    case KeyEvent.KEYCODE_9:
                    	aChar =  '(';
                        break;
                    default:
                    	aChar =  ' ';
                        break;
                }
            } else {
            	aChar =  (char) ('0' + keyCode - KeyEvent.KEYCODE_0);
            }
        } else {
            // Other keys map to their punctuation; anything else returns a space.
            switch (keyCode) {
                case KeyEvent.KEYCODE_STAR:
                	aChar =   '*';
                    break;
                case KeyEvent.KEYCODE_POUND:
                	aChar =   '#';
                    break;
                case KeyEvent.KEYCODE_PERIOD:
                	aChar =   '.';
                    break;
                case KeyEvent.KEYCODE_SEMICOLON:
                    if (mCaps) {
                    	aChar =  ':';
                    } else {
                    	aChar =  ';';
                    }
                    break;
                case KeyEvent.KEYCODE_MINUS:
                    if (mCaps) {
                    	aChar =  '_';
                    } else {
                    	aChar =  '-';
                    }
                    break;
                case KeyEvent.KEYCODE_SLASH:
                	aChar =  '/';                 
                    break;
                case KeyEvent.KEYCODE_BACKSLASH: 
                	aChar =  (mCaps ? '|' : '\\');
                    break;
                case KeyEvent.KEYCODE_AT:
                	aChar =  '@';
                    break;
                default:
                	aChar =   ' ';
                    break;
            }
        }
        return aChar;
    }
  
    /**返回主页面**/
	public void refreshActivity() {
		// After two seconds the back button hides, removeClassHandle runs, and WelcomeActivity
		// replaces this activity.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		    public void run() {
		    	Logger.t(TAG).i("refreshActivity");
		    	if(settingBackBtn != null){
		    		settingBackBtn.setVisibility(View.GONE);
		    	}
		    	removeClassHandle();
		    	startActivity(new Intent(HomeActivity.this, WelcomeActivity.class));
	    		finish();
		    }
		  }, 2000);
	}
	
	/**
	 * Runs a remote command by code: 1 reboot, 3 sleep, 4 wake, 5 show system UI, 6 shutdown, 7
	 * update check, while 2 is only reported. In each branch the first active path in its order
	 * handles the command, and the branch reports whether any path matched.
	 */
	public void operateSystem(String operate) {
		Logger.t(TAG).i("operateSystem；" + operate);
		if("1".equals(operate)){
			//重启
			if (hhApiInitializ) {
				sendOperateRemark(operate , true);
				sendBroadcast(new Intent("android.intent.action.reboot"));
			} else if (hraApiInitializ) {
				sendOperateRemark(operate , true);
				sendBroadcast(new Intent("com.hra.reboot"));
			} else if(dgApiInitializ){
				sendOperateRemark(operate , true);
				//会度触摸屏重启
				FenvinorTech fenvinorTech = new FenvinorTech(this);
				fenvinorTech.reboot();
			}else {
				sendOperateRemark(operate , false);
				Logger.t(TAG).i("not match operateSystem：" + operate);
			}
		} else if("2".equals(operate)){
			sendOperateRemark(operate , false);
			Logger.t(TAG).i("not match operateSystem：" + operate);
		} else if("3".equals(operate)){
			//休眠
			if(hhApiInitializ){
		        sendOperateRemark(operate , true);
				sendBroadcast(new Intent("android.intent.action.gotosleep"));
			}else{
				sendOperateRemark(operate , false);
				Logger.t(TAG).i("not match operateSystem：" + operate);
			}
        } else if("4".equals(operate)){
        	//唤醒
        	if (hhApiInitializ) {
                sendOperateRemark(operate , true);
                sendBroadcast(new Intent("android.intent.action.exitsleep"));
        	} else if (zhApiInitializ){
        		sendOperateRemark(operate , true);
        		MyManager.getInstance(this).turnOnBackLight();
        	}else {
        		sendOperateRemark(operate , false);
        		Logger.t(TAG).i("not match operateSystem：" + operate);
			}
        } else if("5".equals(operate)){
        	if (hraApiInitializ) {
        		sendOperateRemark(operate , true);
				Intent intent = new Intent("com.hra.show");
				sendBroadcast(intent);
			} else if(dgApiInitializ){
				sendOperateRemark(operate , true);
				FenvinorTech fenvinorTech = new FenvinorTech(this);
				//显示导航栏、状态栏
				fenvinorTech.showNavigationBar(true);
				fenvinorTech.showStatusBar(true);
			} else {
				sendOperateRemark(operate , false);
				Logger.t(TAG).i("not match operateSystem：" + operate);
			}
        }else if("6".equals(operate)){
			//关机
			if (hhApiInitializ) {
				sendOperateRemark(operate , true);
				sendBroadcast(new Intent("android.intent.action.shutdown"));
			} else if(dgApiInitializ){
				sendOperateRemark(operate , true);
				//会度触摸屏关机
				FenvinorTech fenvinorTech = new FenvinorTech(this);
				fenvinorTech.shutdown();
			} else {
				sendOperateRemark(operate , false);
				Logger.t(TAG).i("not match operateSystem：" + operate);
			}
		}else if("7".equals(operate)){
			//更新软件
			updateApp();
			// The update check is reported as set before its result is known.
			sendOperateRemark(operate , true);
			Logger.t(TAG).i("not match operateSystem：" + operate);
		}else {
			Logger.t(TAG).i("not match operateSystem：" + operate);
		}
	}

	//开关机发送记录日志
	private void sendOperateRemark(final String type, final boolean isSet) {
		// Logs a remote operation with logType "operate" and text such as "1:set" or "6:not set";
		// the reply is only logged.
		try {
			BaseHttpTask baseHttp = new BaseHttpTask(HomeActivity.this,true);
			baseHttp.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				public void successCallback(Results result) {
					final String res = (String) result.getObject();
					if ("error0".equals(res)) {
						Logger.t(TAG).d(type + "通知设置开关机时间日志失败：参数丢失");
					} else if ("error1".equals(res)) {
						Logger.t(TAG).d(type + "通知设置开关机时间日志失败");
					} else if ("success".equals(res)) {
						Logger.t(TAG).d(type + "通知设置开关机时间日志成功");
					}
				}
			});
			baseHttp.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
				@Override
				public void failCallback(Results result) {
					Logger.t(TAG).d("通知设置开关机时间日志失败：" + type +"-" +result.getMessage());
				}
			});
			baseHttp.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
				@Override
				public Object dataCallback(JSONObject resultObj) throws JSONException {
					return JsonEntityUtils.getOpenCloseLog(resultObj);
				}
			});

			String cardId = sp.getString("cardId", "");

			Params params = new Params("https://server.example/eccShow/eclasscard/openClose/sendlog");
			Map<String, String> map = new HashMap<String, String>();
			map.put("cardId", cardId);
			if(isSet){
				map.put("timeRemark", type + ":set");
			}else {
				map.put("timeRemark", type + ":not set");
			}
			map.put("logType", "operate");
			baseHttp.execute(params, new Params(map));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 播放声音
	 */
	private void speakText(String text) {
		// The voice engine is created on first use, and the calling thread then sleeps 3 seconds
		// before the first Speak.
		if (soundVoice == null) {
			soundVoice = new SoundVoice(this);
			soundVoice.OnEventListener(new SoundVoice.IEventBack() {

				@Override
				public void onError(String str) {
					ToastUtils.displayTextShort(HomeActivity.this, str);
				}
			});
			try {
				Thread.sleep(3000);
			} catch (Exception e) {
			}
		}
		// Blank text shows a toast instead of being spoken.
		if (StringUtils.isNotBlank(text)) {
			soundVoice.Speak(text);
		} else {
			ToastUtils.displayTextShort(HomeActivity.this, "没有找到数据");
		}
	}

	/**
	 * 打开地震预警模块
	 */
	public void openEarthQuakeWarning(){
		Intent intent = getPackageManager().getLaunchIntentForPackage("com.huania.earthquakewarning");
		// 未安装该应用时没有启动 Intent
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	//首页地址
	private String makeIndexUrl(){
		// Base address of the index page; toIndex adds the query, and onReceivedLoadError compares
		// failing addresses against it.
		return "https://server.example/eccShow/eclasscard/showIndex";
	}	
	
	//首页地址请求参数
	private String makeParmIndexUrl(){
		// Query text placed first in the local fallback page's address.
		return "domain=https://server.example&serverType=0";
	}

	/**
	 * Bridge object registered by initJsInterface; each method runs work the page asks for in this
	 * activity.
	 */
	public class JsInterface {
		/**
		 * Reloads the fallback page, which also looks up a card id that is not yet stored.
		 */
		@JavascriptInterface
		public void refresh() {
			Logger.t(TAG).d("点击了刷新按钮");
			loadErrorPage();
		}

		/**
		 * Behaves like refresh; the card id argument is not used.
		 */
		@JavascriptInterface
		public void jiazai(String cardId) {
			Logger.t(TAG).d("点击了刷新按钮");
			loadErrorPage();
		}
		
		@JavascriptInterface
		public void showFaceWindow() {
			Logger.t(TAG).d("点击了显示");
			showFloatingWindow();
		}
		
		@JavascriptInterface
		public void hideFaceWindow() {
			hideFloatingWindow();
		}
		
		/**
		 * 执行开关机的发送与判断
		 */
		@JavascriptInterface
		public void setOpenAndClose() {
			// Starts a new schedule round: the applied marker is cleared and every active path
			// fetches again; with no active path, type selection runs again from stored data.
			Logger.t(TAG).d("执行获取定时开关机信息");

			//重新获取定时开关机了，进入下一轮获取，因此需要初始化当前定时开关机状态
			isSetOpenCloseTime = false;
			reStartGetOpenClose();
			if(!xwApiInitializ && !hkApiInitializ && !hraApiInitializ && !gpxApiInitializ && !ydApiInitializ && !dhApiInitializ && !zhApiInitializ && !abdApiInitializ && !hhApiInitializ && !dgApiInitializ){
				loadTimeOpenClose("");
			}
		}

		//同步服务图片
		@JavascriptInterface
		public void getFacePic() {
			Logger.t(TAG).d("执行获取服务图片信息");
			// Asks the face service to sync pictures only when it is ready.
			if(faceService != null && faceService.isInitialized()){
				faceService.syncPic();
			}
		}
		

		/**跳转到外部链接**/
		@JavascriptInterface
		public void loadOutLink(final String url) {
			Logger.t(TAG).d("跳转到外部链接" + url);
			// Only addresses starting with http, in any case, are opened; others get a toast.
			if(!StringUtils.startsWithIgnoreCase(url, "http")){
				ToastUtils.displayTextShort(HomeActivity.this, "链接格式有误!");
				return;
			}
			// The load is posted to the view, and the back button appears two seconds later.
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							settingBackBtn.setVisibility(View.VISIBLE);
						}
					}, 2000);	
					mWebView.loadUrl(url);
				}
			});
		}
		
		/**
		 * Restarts through WelcomeActivity after refreshActivity's two-second delay.
		 */
		@JavascriptInterface
		public void leaveToGoWelcome() {
			refreshActivity();
		}

		
		@JavascriptInterface
		public void getEccDevice() {
			loadErrorPage();
		}
		
		/**
		 * Passes remote command codes to operateSystem.
		 */
		@JavascriptInterface
		public void operateSystemApk(String operate) {
			operateSystem(operate);
		}

		/**
		 * Opens SettingActivity at the page's request.
		 */
		@JavascriptInterface
		public void goToSetPage(){
			startSetActivity();
		}
		
		
	}
}
