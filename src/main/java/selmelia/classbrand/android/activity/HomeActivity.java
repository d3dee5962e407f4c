package selmelia.classbrand.android.activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SwingCardCallback;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Toast;
import com.hikvision.dmb.util.InfoUtilApi;
import com.renvivex.sdk.OpenSDK;
import com.selmelia.andframe.bigapple.utils.Validators;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkView;
import selmelia.classbrand.android.dhtime.OpenCloseTimeDao;
import selmelia.classbrand.android.gpxtime.TimingTest;
import selmelia.classbrand.android.gpxtime.WeekmissDao;
import selmelia.classbrand.android.logger.Logger;
import selmelia.classbrand.android.service.FaceService;
import selmelia.classbrand.android.sound.SoundVoice;
import selmelia.classbrand.android.utils.MyFunc;
import selmelia.classbrand.android.views.RepeatingImageButton;

public class HomeActivity extends SerialPortActivity {
    private final static String TAG = "HomeActivity";
    public static String codeStr = "";
    public static boolean mCaps;
    private WeekmissDao weekmissDao;
    private static boolean isCloseScreen;
    private XWalkView mWebView;
    private RepeatingImageButton settingBtn;
    private Button settingBackBtn;
    private OpenCloseTimeDao openCloseTimeDao;
    private static boolean isGetFaceType;
    private TimingTest timingTest;
    public static boolean dhApiInitializ;
    public static boolean zhApiInitializ;
    public static boolean ydApiInitializ;
    public static boolean hkApiInitializ;
    public static boolean hraApiInitializ;
    public static boolean hhApiInitializ;
    public static boolean dgApiInitializ;
    public static boolean xwApiInitializ;
    public static boolean isSetOpenCloseTime;
    public static boolean abdApiInitializ;
    public static boolean gpxApiInitializ;

    private BroadcastReceiver refreshPortReceiver;
    private BroadcastReceiver refreshRuleReceiver;
    private BroadcastReceiver refreshViewReceiver;
    private BroadcastReceiver networkReceiver;
    private BroadcastReceiver faceMatchedReceiver;
    private BroadcastReceiver faceInitReceiver;
    private BroadcastReceiver timeOpenCloseReceiver;
    private static Handler backHandler;
    private static Runnable backRunnable;
    private static Handler dhCloseHandler;
    private static Runnable dhCloseRunnable;
    private static Runnable dhOpenRunnable;
    private static Date oldTime;//当前时间
    private static List<String> oldOpenTimeList;
    private static Handler dhLinkCloseHandler;
    private static Runnable dhLinkCloseRunnable;
    private static long getOpenCloseTime;
    private static long beforeOpenTime;
    private static long beforeCloseTime;
    private static SoundVoice soundVoice;

    //app单独自动更新暂存变量
    private boolean isHasUpdate = false;

    private FaceService faceService = null;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // onServiceDisconnected only logs and leaves this reference in place.
            faceService = ((FaceService.FaceBinder) binder).getService();
            Logger.t("FaceService").i("Service服务绑定成功！");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.t("FaceService").e("Service服务绑定失败！");
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        // The page's timers are paused and the page is told it is hidden while the activity is in
        // the background. onResume reverses both.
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
        // Only the NFC tag-discovered action is processed, and other intents are just logged.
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
        mWebView.onDestroy();

        // 解除注册的Broadcast Receiver
        hideFloatingWindow();

        // Each receiver is nulled after unregistering. Unregistering one that is no longer
        // registered throws IllegalArgumentException, so the null check guards a repeated
        // teardown.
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

        // The card callback is unregistered only if the HK API was initialised. The flag is
        // cleared because it is static and outlives this instance.
        if (hkApiInitializ && swingCardCallback != null) {
            InfoUtilApi.unregisterSwingCard(swingCardCallback);
            hkApiInitializ = false;
        }

        // faceService is set only in onServiceConnected, so unbinding is skipped when the bind
        // never connected.
        if (faceService != null) {
            unbindService(connection);
        }

        // The SDK connection is closed only when one was opened. The static flag is reset for the
        // next activity instance.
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
        if (backHandler != null && backRunnable != null) {
            Logger.t(TAG).i("removeClassHandle");
            backHandler.removeCallbacks(backRunnable);
        }
    }

    private void onBackPress() {
        // Back first steps through the page's own history. The activity finishes only when there
        // is nothing left to go back to.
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
            case KeyEvent.KEYCODE_BACK:
                onBackPress();
                return true;
        }

        // Other keys return false without calling super, so the activity's default key handling
        // does not run for them.
        return false;
    }

    // 刷卡回调，取冒号后的卡号提交考勤
    SwingCardCallback swingCardCallback = new SwingCardCallback.Stub() {

        @Override
        public void getInfo(String dva) throws RemoteException {
            // The card id is whatever follows the first colon. Without a colon, indexOf gives -1,
            // so the whole string is kept. An empty id is dropped. The callback arrives on a
            // binder thread, so submission is posted to the UI thread.
            String cardNo = dva.substring(dva.indexOf(':') + 1);
            if (Validators.isEmpty(cardNo)) {
                return;
            } else {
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
        // All parsing and submission run on the UI thread. The rule methods are also synchronized
        // because they share the static caches.
        runOnUiThread(new Runnable() {
            public void run() {
                if (buffer != null && buffer.length != 0) {
                    try {
                        Logger.t(TAG).d("读取串口数据长度：,%s", buffer.length);
                        String hexStr = MyFunc.ByteArrToHex(buffer);
                        Logger.t(TAG).d("读出的十六进制数：,%s", hexStr);

                        if (Validators.isEmpty(hexStr)) {
                            return;
                        }

                        String cardNo = "";
                        // The configured rule selects the decoder. An unmatched rule leaves cardNo
                        // empty, so nothing is submitted. Rule 12 reuses rule7 with the type fixed
                        // at 1 instead of the port's type, and rule 4 takes the raw bytes.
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
                        if (type == 2) {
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
    protected void onUsbDataReceived(final long Code) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (Code != 0) {
                    // Long.toHexString drops leading zeros and gives lowercase digits. A zero code
                    // is treated as no read.
                    String codeStr = Long.toHexString(Code);
                    if (codeStr.length() < 8){
                        codeStr = StringUtils.leftPad(codeStr, 8 - codeStr.length());
                    }

                    String cardNo = "";
                    // Only rules 1, 2, 3, 5 and 6 apply to USB readers. Any other rule yields no
                    // card.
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
    protected void onDataIcCard(final String Guid) {
        runOnUiThread(new Runnable() {
            public void run() {
                Logger.t(TAG).i("艾博德；");
                if (StringUtils.isNotBlank(Guid)) {
                    Logger.t(TAG).i("卡号；" + Guid);
                    // 去除字符串开始处的全部零字符
                    if (Guid.startsWith("0")) {
                        // Leading zeros are stripped, e.g. "000123" becomes "123". An all-zero id
                        // becomes an empty string and is still submitted.
                        String cid = Guid.replaceAll("^(0+)", "");
                        submitAttendance(cid);
                    } else {
                        submitAttendance(Guid);
                    }
                }
            }
        });
    }
    //大华设备

    @Override
    protected void onDataCardDH(final String Guid) {
        runOnUiThread(new Runnable() {
            public void run() {
                Logger.t(TAG).i("大华；");
                if (StringUtils.isNotBlank(Guid)) {
                    Logger.t(TAG).i("卡号；" + Guid);

                    // 按冒号分割后倒序拼接
                    String[] guidArr = Guid.split(":");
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
        char[] hexCharArr = hexStr.toCharArray();
        Logger.t(TAG).d("16进制长度：,%s", hexCharArr.length);
        if (hexCharArr.length == 0) {
            return "";
        }
        char[] neoHexCharArr = new char[hexCharArr.length];
        // Eight hex digits are reversed byte by byte, e.g. "12345678" becomes "78563412" before
        // the decimal conversion. The six-digit order is 4,5,3,2,0,1, e.g. "123456" becomes
        // "564312".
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
            neoHexCharArr[2] = hexCharArr[3];
            neoHexCharArr[3] = hexCharArr[2];
            neoHexCharArr[4] = hexCharArr[0];
            neoHexCharArr[5] = hexCharArr[1];
        }
        byte[] bytes = decodeHex(neoHexCharArr);
        String pcode = binary(bytes, 10);
        Logger.t(TAG).d("10进制：,%s", pcode);
        return pcode;
    }

    //不调换顺序，16进制直接转10进制
    private String rule1_1(String hexStr) {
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
        Logger.t(TAG).d("16进制长度：,%s", hexStr.length());
        return hexStr;
    }

    //规则3
    private static String hexStrcache = "";
    /**
     * Partial frames are carried between serial reads and shared by rules 3, 5, 6 and 8. On a
     * parse exception, onDataReceived clears hexStrcache2 for type-2 ports and hexStrcache
     * otherwise.
     */
    private static String hexStrcache2 = "";

    /**
     * Frames start with "7F". A chunk starting with "7F" restarts the cache, and other chunks are
     * appended only while a frame is open. Below 22 hex chars (11 bytes) the method returns "" and
     * waits for more.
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
            Logger.t(TAG).d("正常数据：,%s", hexStr);
            // In a long frame, chars 6-8 must be "90". Doubled "7F" pairs are collapsed first. The
            // card is chars 14-22, byte-reversed by rule1.
            if ("90".equals(hexStr.substring(6, 8))) {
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
            cardNo = rule1(hexStr.substring(hexStr.length() - 10, hexStr.length() - 2));
        }

        // The cache is cleared after every decode attempt, including one that yields no card.
        hexStrcache = "";
        return cardNo;
    }

    //规则4
    private static byte[] cardbytes = null;

    /**
     * Serial bytes are treated as text. Fragments are concatenated until at least 10 bytes exist,
     * then returned as one string and the buffer reset. Shorter input returns "" and stays
     * buffered.
     */
    private synchronized String rule4(byte[] hexBytes) {

        try {
            if (cardbytes != null) {
                byte[] hexBytes2 = new byte[cardbytes.length + hexBytes.length];
                System.arraycopy(cardbytes, 0, hexBytes2, 0, cardbytes.length);
                System.arraycopy(hexBytes, 0, hexBytes2, cardbytes.length, hexBytes.length);
                Logger.t(TAG).d("规则4数据：,%s", new String(hexBytes2));
                if (hexBytes2.length >= 10) {
                    cardbytes = null;
                    return new String(hexBytes2);
                } else {
                    cardbytes = hexBytes2;
                }
            } else {
                if (hexBytes.length >= 10) {
                    cardbytes = null;
                    return new String(hexBytes);
                } else {
                    cardbytes = hexBytes;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //规则5
    private synchronized String rule5(String hexStr) {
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
        }
        if (hexStr.length() >= 22) {
            if (hexStr.indexOf("7F") != 0) {
                hexStr = "7F" + hexStr;
            }
            Logger.t(TAG).d("rule5-1正常数据:,%s", hexStr);
            if ("90".equals(hexStr.substring(6, 8))) {
                // These 8 chars are read as decimal digits without byte reversal. The two branches
                // below read hex big-endian instead, e.g. "0000ABCD" gives "43981".
                cardNo = Long.valueOf(Long.parseLong(hexStr.substring(14, 22))).toString();
            }
        } else if (hexStr.length() == 16) {
            Logger.t(TAG).d("rule5-2正常数据:,%s", hexStr);
            if ("0901".equals(hexStr.substring(0, 4))) {
                cardNo = Long.valueOf(Long.parseLong(hexStr.substring(4, 12), 16)).toString();
            }
        } else if (hexStr.length() >= 10) {
            cardNo = Long.valueOf(Long.parseLong(hexStr.substring(hexStr.length() - 10, hexStr.length() - 2), 16)).toString();
            Logger.t(TAG).d("rule5-3正常数据:,%s", cardNo);
        }
        return cardNo;
    }

    //规则6
    private synchronized String rule6(String hexStr) {
        if (Validators.isEmpty(hexStr)) {
            return "";
        }
        String cardNo = "";
        hexStrcache = hexStrcache + hexStr;

        if (hexStrcache.length() >= 8) {
            Logger.t(TAG).d("rule6正常数据:,%s", hexStrcache);
            if (hexStrcache.length() > 20 && hexStrcache.endsWith("0D0A")) {
                try {
                    hexStr = Long.toHexString(Long.parseLong(changeCardId_BCD(hexStrcache.substring(0, hexStrcache.length() - 4))));
                    if (hexStr.length() < 8) {//不足8位，需要补齐8位
                        hexStr = setLenTo8(hexStr);
                    }
                    cardNo = rule1(hexStr);
                } catch (Exception e) {
                    // A failed parse drops the buffered data so the next read starts a new frame.
                    hexStrcache = "";
                    e.printStackTrace();
                }
            } else {
                if (hexStrcache.length() > 8) {
                    hexStrcache = hexStrcache.substring(0, 8);
                }
                cardNo = rule1(hexStrcache);
            }
            Logger.t(TAG).d("rule6-result:,%s", cardNo);
            hexStrcache = "";
        }
        return cardNo;
    }

    /**
     * Like rule6, but it waits for more than 8 chars and uses rule1_1, so there is no byte
     * reversal. A frame wrapped as STX "02" ... CR LF ETX "0D0A03" is unwrapped, and its BCD
     * result is taken as the decimal card number directly.
     */
    private synchronized String rule8(String hexStr) {
        if (Validators.isEmpty(hexStr)) {
            return "";
        }
        String cardNo = "";
        hexStrcache = hexStrcache + hexStr;

        if (hexStrcache.length() > 8) {
            Logger.t(TAG).d("rule8正常数据:,%s", hexStrcache);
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
}
