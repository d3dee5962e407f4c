package selmelia.classbrand.android.activity;
import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.fenvinor.toolkit.FenvinorTech;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.dmb.system.InfoSystemApi;
import com.renvivex.sdk.SDKSystemHelper;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.ys.rkapi.MyManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import org.xwalk.core.XWalkView;
import selmelia.classbrand.android.asynctask.DownLoadDocTask;
import selmelia.classbrand.android.entity.Constants;
import selmelia.classbrand.android.entity.Params;
import selmelia.classbrand.android.entity.Results;
import selmelia.classbrand.android.entity.UpdateModel;
import selmelia.classbrand.android.http.BaseHttpTask;
import selmelia.classbrand.android.interfaces.AsyncTaskDataCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskFailCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskSuccessCallback;
import selmelia.classbrand.android.logger.Logger;
import selmelia.classbrand.android.utils.DeviceUtils;
import selmelia.classbrand.android.utils.JsonEntityUtils;
import selmelia.classbrand.android.utils.MyFunc;
import selmelia.classbrand.android.utils.ProgressBarDialogUtils2;
import selmelia.classbrand.android.utils.RootUtil;
import selmelia.classbrand.android.utils.ToastUtils;
import selmelia.classbrand.android.utils.WeikeUpgradeDialogUtils;

public class HomeActivity extends SerialPortActivity {

    private static final String TAG;

    private XWalkView mWebView;

    public static boolean dgApiInitializ = false;
    public static boolean hkApiInitializ = false;
    public static boolean xwApiInitializ = false;
    public static boolean zhApiInitializ = false;
    public static boolean hhApiInitializ = false;
    public static boolean abdApiInitializ = false;
    public static boolean hraApiInitializ = false;//是否支持华瑞安

    private boolean isHasUpdate = false;

    private void updateApp() {
        BaseHttpTask httpTask = new BaseHttpTask(this, true);
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                UpdateModel updateModel = (UpdateModel) result.getObject();
                if (updateModel != null) {
                    // Only a strictly higher version code counts as an update.
                    if (updateModel.getVersionCode() > DeviceUtils.getAppVersionCode(HomeActivity.this)) {
                        String content = updateModel.getContent();
                        String downloadUrl = updateModel.getDownloadUrl();
                        String versionName = updateModel.getVersionName();
                        Logger.t(TAG).d("downloadUrl：" + downloadUrl + ":versionName:" + versionName + ":content:" + content);

                        // A newer version installs silently on rooted devices or when the xw API
                        // is available. Otherwise the user confirms in a dialog.
                        if (RootUtil.isDeviceRooted() || xwApiInitializ) {
                            Logger.t(TAG).d("静默升级");
                            downLoadFile(versionName, content, downloadUrl, true);
                        } else {
                            downloadApk(versionName, content, downloadUrl);
                            Logger.t(TAG).w("未root,需手动升级");
                        }
                    } else {
                        // Reached when the server version is not newer than the installed one.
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

    private void updateApk(String downUrl) {
        if (!ContextUtils.hasSdCard()) {
            ToastUtils.displayTextShort(HomeActivity.this, "SD卡不可用，无法下载，请安装SD卡后再试。");
            return;
        }
        if (!ContextUtils.hasNetwork(this)) {
            ToastUtils.displayTextShort(HomeActivity.this, "请先连接Wifi或蜂窝网络");
            return;
        }

        // Shares the fixed package path with downLoadFile and installClient.
        final String filePath = Constants.UPDATE_APK_PATH + "classBrand.apk";

        File apkFile = new File(filePath);
        if (apkFile.exists()) {
            apkFile.delete();
        }

        final long curentTime = System.currentTimeMillis();
        ProgressBarDialogUtils2.show(this, downUrl, filePath, new ProgressBarDialogUtils2.CancelOnclickListner() {

            @Override
            public void onClick(View v, DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new ProgressBarDialogUtils2.SuccessCallback() {

            @Override
            public void successCallback(Results results) {
                long endTime = System.currentTimeMillis();
                // Integer division truncates to whole seconds.
                Logger.t(TAG).d("apk下载耗时:,%s s", (endTime - curentTime) / 1000);
                installApk(HomeActivity.this, new File(filePath));
            }
        }, false);
    }

    public void installApk(Context context, File apkFilePath) {
        // A missing file is ignored silently.
        if (apkFilePath == null || !apkFilePath.exists()) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // Needed because the context passed in need not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //判断是否是AndroidN以及更高的版本
        if (Build.VERSION.SDK_INT >= 24) {
            Uri contentUri = FileProvider.getUriForFile(context, "selmelia.classbrand.android.fileProvider", apkFilePath);
            Logger.t(TAG).i("contentUri:" + contentUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFilePath), "application/vnd.android.package-archive");
        }

        context.startActivity(intent);
    }

    private void installClient(final String version, final String msg, final String downUrl) {
        try {
            String apkPath = Constants.UPDATE_APK_PATH + "classBrand.apk";
            // Every silent install path below runs only if the downloaded package has this app's
            // package name and the same signer set. Otherwise the user is sent to the manual
            // upgrade dialog.
            if (!isSignedLikeThisApp(apkPath)) {
                Logger.t(TAG).w("apk签名与当前应用不一致，不进行静默安装！");
                downloadApk(version, msg, downUrl);
                return;
            }
            // Vendor paths are tried in a fixed order and the first enabled flag wins. The xw and
            // hk paths fall back to the dialog on failure.
            if (xwApiInitializ) {
                boolean installSlient = SDKSystemHelper.I.installAPKSilent(apkPath);
                if (installSlient) {
                    Logger.t(TAG).d("xw静默安装成功！");
                } else {
                    Logger.t(TAG).d("xw静默安装失败！");
                    downloadApk(version, msg, downUrl);
                }
                return;
            }
            String cmd = "pm install -r " + apkPath;
            if (hkApiInitializ) {
                int result = -1;
                try {
                    result = InfoSystemApi.execCommand(cmd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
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
                // Returns without installing and without showing the dialog.
                if (abdApiInitializ) {
                    Logger.t(TAG).d("apk不支持abd！");
                    return;
                }
                // The zh and hh results are only logged and never fall back to the dialog.
                if (zhApiInitializ) {
                    Logger.t(TAG).d("zh开始静默安装！");
                    MyManager mMyManager = MyManager.getInstance(this);
                    boolean isInstall = mMyManager.silentInstallApk(apkPath);
                    Logger.t(TAG).d("zh静默升级是否成功！" + isInstall);
                    return;
                }
                // This branch has no return, so the su install below still runs after it.
                if (dgApiInitializ) {
                    Logger.t(TAG).d("dg开始静默安装！");
                    FenvinorTech mFenvinorTech = new FenvinorTech(this);
                    boolean isInstall = mFenvinorTech.install(apkPath);
                    Logger.t(TAG).d("dg静默升级是否成功！" + isInstall);
                }

                Process process = null;
                DataOutputStream os = null;
                BufferedReader successResult = null;
                BufferedReader errorResult = null;
                StringBuilder successMsg = null;
                StringBuilder errorMsg = null;
                try {
                    // The command is followed by "exit" so the root shell ends and waitFor
                    // returns.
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
                    String s;
                    while ((s = successResult.readLine()) != null) {
                        successMsg.append(s);
                    }
                    while ((s = errorResult.readLine()) != null) {
                        errorMsg.append(s);
                    }
                    // Exit code 0 from the shell is the only success signal. Any other code opens
                    // the manual dialog.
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

                    // The hra broadcast is tried only when starting or driving su throws. A
                    // nonzero exit code does not reach it.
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
                // Both builders are still null only when an exception came before waitFor
                // returned.
                if (successMsg == null && errorMsg == null) {
                    Logger.t(TAG).d("升级失败");
                } else {
                    Logger.t(TAG).d("成功消息：，%s --错误消息: ，%s", successMsg != null ? successMsg.toString() : "", errorMsg != null ? errorMsg.toString() : "");
                }
            }

        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    /**
     * 判断apk的包名与签名是否与当前应用一致
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            // Returns null for a file that cannot be parsed as a package, which is treated as a
            // mismatch.
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Comparing as sets ignores order and duplicates, but every signer must match on both
            // sides.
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
        Logger.t(TAG).i("卡号提交；" + code);
        //考勤
        doJS("eccClockIn(" + toJsStringLiteral(code) + ");");
    }

    /*
     *提交人脸识别结果
     */
    private void submitFaceMatch(String result) {
        // The timing below covers only the call to doJS.
        Calendar instance = Calendar.getInstance();
        long cTime = instance.getTimeInMillis();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sTime = simpleDateFormat.format(instance.getTime());
        Logger.t(TAG).d("js face matched end:,%s,%s", result, sTime);
        doJS("eccFaceMatched(" + toJsStringLiteral(result) + ")");

        long now = Calendar.getInstance().getTimeInMillis();
        long allTime = now - cTime;
        Logger.t(TAG).d("js face matched time:,%s,%s", allTime, result);
    }

    /*
     *提交二维码
     */
    private void submitCodeMatch(String content) {
        doJS("eccCodeMatch(" + toJsStringLiteral(content) + ");");
        Logger.t(TAG).i("二维码提交；" + content);
    }

    /**
     * 转成双引号包裹并已转义的js字符串字面量
     */
    private static String toJsStringLiteral(String value) {
        // Backslashes are escaped first so the backslashes added by the later replacements are not
        // doubled. U+2028 and U+2029 end a line inside a JavaScript string literal, so they are
        // escaped too. A null value becomes the literal "null". For example, a"b becomes "a\"b".
        return "\"" + String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029") + "\"";
    }

    private String appendParam(String url, String key, String value) {
        // The key and value are appended as given, without URL encoding. For example, "a?x=1"
        // gives "a?x=1&k=v".
        if (!url.contains("?"))
            url += "?";
        else
            url += "&";
        url += key + "=" + value;
        return url;
    }

    private void doJS(String js) {
        // From KITKAT the script is evaluated directly and its result is ignored. Older versions
        // run it through a javascript: URL.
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
        // Signum 1 keeps a leading high bit from making the number negative. Leading zero bytes
        // vanish, so {0x00, 0xFF} in radix 16 gives "ff".
        return new BigInteger(1, bytes).toString(radix);// 这里的1代表正数
    }

    /**
     * 字符转字节强转
     *
     * @return 表示的字节byte[]
     */
    public static byte[] decodeHex(char[] data) {
        int len = data.length;
        // Two characters make one byte, so an odd length is rejected. For example, "1A2B" gives
        // {0x1A, 0x2B}.
        if ((len & 0x01) != 0) {
            throw new RuntimeException("Odd number of characters.");
        }
        byte[] out = new byte[len >> 1];
        int i = 0;
        for (int j = 0; j < len; i++) {
            // The first character of each pair is the high nibble.
            int f = toDigit(data[j], j) << 4;
            j++;
            f |= toDigit(data[j], j);
            j++;
            out[i] = (byte) (f & 0xFF);
        }

        return out;
    }

    /**
     * The index is used only in the error message.
     */
    protected static int toDigit(char ch, int index) {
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
        // Reads b[off] through b[off + len - 1], which must lie inside the array. Single digits
        // are zero-padded, so {0x0A, 0xFF} gives "0AFF".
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
     * With agent true a failed download is retried once with agent false, so there are at most two
     * attempts before the dialog is shown.
     */
    private void downLoadFile(final String version, final String msg, final String httpUrl, final boolean agent) {
        String apkPath = Constants.UPDATE_APK_PATH + "classBrand.apk";

        File apkFile = new File(apkPath);
        // The same fixed path is read by installClient, so an earlier file must not be mistaken
        // for the new download.
        if (apkFile.exists()) {
            apkFile.delete();
        }

        DownLoadDocTask downLoadDocTask = new DownLoadDocTask(HomeActivity.this, false, new ProgressBar(this));
        downLoadDocTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                Logger.t(TAG).d("下载apk成功,%s", result);
                Toast.makeText(HomeActivity.this, "下载apk成功!", Toast.LENGTH_LONG).show();
                installClient(version, msg, httpUrl);
            }
        });
        downLoadDocTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                Logger.t(TAG).d("下载apk失败：,%s", result);
                if (agent) {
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

        Tag mTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        if (mTag.getId() != null) {
            Toast.makeText(this, "NNNNFFFCCC:" + mTag.getId().toString(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "NNNNFFFCCC111:", Toast.LENGTH_SHORT).show();
        }

        String cardHexNumber = MyFunc.ByteArrToHex(mTag.getId());
        if (!Validators.isEmpty(cardHexNumber)) {
            Logger.t(TAG).d("NFC获取卡号：,%s", cardHexNumber);
            // Reverses the byte order of the id and keeps each byte's digits in place. For
            // example, "04A1B2C3" becomes "C3B2A104". A trailing odd character is dropped.
            String cardNumber = flipHexStr(cardHexNumber);
            // Ids of up to seven bytes always fit. An eight-byte id whose last byte is 0x80 or
            // more exceeds Long range and throws NumberFormatException. For example, C3B2A104
            // gives 3283263748.
            Long numAfterFlip = Long.parseLong(cardNumber, 16);
            Logger.t(TAG).d("NFC提交卡号：,%s", numAfterFlip);
            submitAttendance(numAfterFlip.toString());
        }

    }

    private String flipHexStr(String cardNumber) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= cardNumber.length() - 2; i += 2) {
            StringBuilder sb2 = new StringBuilder(cardNumber.substring(i, i + 2));
            sb2.reverse();
            sb.append(sb2);
        }
        // Each pair was reversed above, so reversing the whole string restores the digits within
        // every byte and leaves only the byte order reversed.
        return sb.reverse().toString();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so missing permissions are requested again each time the activity
        // returns.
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
            for (String permission : permissions) {
                // The first missing permission triggers one request for the whole list, and the
                // loop stops so only one request is made.
                if (PackageManager.PERMISSION_GRANTED != this.checkSelfPermission(permission)) {
                    this.requestPermissions(permissions, 101);
                    break;
                }
            }
        }
    }

}
