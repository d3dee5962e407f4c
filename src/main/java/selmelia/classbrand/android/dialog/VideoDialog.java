/*
 * Shows a web page in a dialog and answers the page's requests for camera and microphone access.
 * Approvals are remembered per origin in SharedPreferences: when every requested capture device
 * was approved before, the request is granted silently; otherwise a prompt that can't be dismissed
 * names the missing devices, and allowing it grants everything asked for and records the approval.
 * Denying stores nothing, so that origin is asked again next time. When the page withdraws a
 * request, the open prompt is closed.
 */
package selmelia.classbrand.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.Window;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

import selmelia.classbrand.android.R;
import selmelia.classbrand.android.logger.Logger;

public class VideoDialog extends Dialog {

    private final static String     TAG                   = "VideoDialog";
    private String                  url;
    private WebView                 webView;
    private MyWebChromeClient       myWebChromeClient;
    private AlertDialog             permissionDialog;
    /**
     * Key prefixes only; originKey appends an underscore and the page origin, so each site keeps
     * its own flags.
     */
    public String                   permission_CAMERA     = "WEB_MEET_CAMERA_PERMISSION_GRANTED";           // 存放摄像头授权
    public String                   permission_MICROPHONE = "WEB_MEET_MICROPHONE_PERMISSION_GRANTED";       // 存放麦克风授权
    Activity                        mContext;

    SharedPreferences               sp;

    public VideoDialog(@NonNull Activity context, String url) {
        super(context);
        this.url = url;
        this.mContext = context;
        sp = mContext.getSharedPreferences("class_brand", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features can't be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_dialog);

        webView = findViewById(R.id.web_video);
        TextView title = findViewById(R.id.title);
        Button closeBtn = findViewById(R.id.closeBtn);

        WebSettings webSettings = webView.getSettings();

        // File URLs can be loaded, but scripts in a file page may not read other files or other
        // origins.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSaveFormData(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }

        });
        // Set before loadUrl so requests from the first page load reach this client.
        myWebChromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(myWebChromeClient);
        webView.loadUrl(url);

    }

    private class MyWebChromeClient extends WebChromeClient {

        /**
         * Called by WebView when the page asks for resources; the request is answered at most
         * once, either by the silent grant below or from the prompt buttons.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPermissionRequest(final PermissionRequest request) {

            Logger.t(TAG).i("onPermissionRequest");

            Logger.t(TAG).i("request:%s", request);

            final String[] resources = request.getResources();

            String showText = request.getOrigin().toString();
            Logger.t(TAG).i("要请求的权限：" + JSON.toJSONString(resources));
            boolean cameraRequested = false;
            boolean audioRequested = false;
            // A null or empty resource array leaves both flags false, which ends in the early
            // return below.
            if (!ArrayUtils.isEmpty(resources)) {
                for (String value : resources) {
                    if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(value)) {
                        cameraRequested = true;
                    }
                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(value)) {
                        audioRequested = true;
                    }
                }
            }

            final String cameraKey = originKey(permission_CAMERA, request);
            final String microphoneKey = originKey(permission_MICROPHONE, request);
            boolean hasCameraPermission = sp.getBoolean(cameraKey, false);
            boolean hasAudioPermission = sp.getBoolean(microphoneKey, false);

            try {
                // 所需权限都有过了，，则直接放过
                List<String> permissionList = new ArrayList<>();
                // Example: camera and microphone requested, only camera approved before; camera
                // goes into the list, but the check below fails on the microphone, so nothing is
                // granted here and the prompt asks for the microphone alone.
                if (cameraRequested && hasCameraPermission) {

                    Logger.t(TAG).i("已经允许摄像头权限，不再重复询问");
                    permissionList.add(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
                }

                if (audioRequested && hasAudioPermission) {

                    Logger.t(TAG).i("已经允许麦克风权限，不再重复询问");
                    permissionList.add(PermissionRequest.RESOURCE_AUDIO_CAPTURE);

                }
                // A request is answered once, so this grant is made only when no prompt follows.
                if (permissionList.size() > 0 && (!cameraRequested || hasCameraPermission) && (!audioRequested || hasAudioPermission)) {
                    request.grant(permissionList.toArray(new String[0]));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean hasRequestCamera = false;
            boolean hasRequestMicrophone = false;
            if (cameraRequested && !hasCameraPermission) {
                showText += "申请使用你的摄像头";
                hasRequestCamera = true;
            }
            if (audioRequested && !hasAudioPermission) {
                // When both devices are missing the message joins them, camera first, into one
                // sentence.
                if (cameraRequested && !hasCameraPermission) {
                    showText += "和麦克风";
                } else {
                    showText += "申请使用你的麦克风";
                }
                hasRequestMicrophone = true;
            }
            // 如果是其他权限，则直接进行放过，如果，未使用摄像头和未使用麦克风但是先前授权过，则直接放过
            if (!hasRequestCamera && !hasRequestMicrophone) {
                // Requests naming neither device also return here, with neither grant nor deny
                // called.
                Logger.t(TAG).i("不需要弹出权限弹框");
                return;
            }

            // Copies exist because the originals are reassigned and so can't be captured by the
            // listeners.
            boolean finalCameraRequested = cameraRequested;
            boolean finalAudioRequested = audioRequested;
            AlertDialog.Builder permissionBuilder = new AlertDialog.Builder(getContext()).setMessage(showText).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    request.deny();
                }
            }).setPositiveButton("允许", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Grants the full requested array, including any device approved earlier and
                    // any other resource in it.
                    request.grant(resources);
                    if (finalCameraRequested) {
                        // Flags are saved only on allow, and only for requested devices; apply
                        // writes them asynchronously.
                        sp.edit().putBoolean(cameraKey, true).apply();
                    }

                    if (finalAudioRequested) {
                        sp.edit().putBoolean(microphoneKey, true).apply();
                    }

                }
            });
            permissionDialog = permissionBuilder.create();
            // Neither back nor outside taps close the prompt, so it ends through a button or a
            // cancel from the page.
            permissionDialog.setCancelable(false);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.show();

            Logger.t(TAG).i("resources =" + resources);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        private String originKey(String base, PermissionRequest request) {
            return base + "_" + request.getOrigin();
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            Logger.t(TAG).i("onPermissionRequestCanceled");

            // Only the most recent prompt is tracked; dismissing it stops a button from answering
            // a request WebView has already dropped.
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
        }
    }
}
