/*
 * Runs live face recognition in a small overlay window and keeps the local face library in step
 * with a server. Camera frames go through the face helper, which finds faces and asks for a
 * feature for each new track id. The feature callback sends it to searchFace, which matches it
 * against the local library on a worker thread, adds a result card on the main thread and
 * broadcasts the matched name. requestFeatureStatusMap, livenessMap and compareResultList are
 * keyed by track id and pruned every frame. Call the constructor, then initFace, then
 * openOrCloseView, and finally onDestroy; syncRemoteFacePictures pauses frame handling while it
 * downloads, diffs, registers, saves and uploads the face list.
 */
package selmelia.classbrand.android.arcface.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.VersionInfo;
import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

import selmelia.classbrand.android.R;
import selmelia.classbrand.android.arcface.faceserver.CompareResult;
import selmelia.classbrand.android.arcface.faceserver.FaceServer;
import selmelia.classbrand.android.arcface.model.DrawInfo;
import selmelia.classbrand.android.arcface.model.FacePreviewInfo;
import selmelia.classbrand.android.arcface.model.User;
import selmelia.classbrand.android.arcface.util.ConfigUtil;
import selmelia.classbrand.android.arcface.util.DrawHelper;
import selmelia.classbrand.android.arcface.util.ImageUtil;
import selmelia.classbrand.android.arcface.util.UserDataUtil;
import selmelia.classbrand.android.arcface.util.camera.CameraHelper;
import selmelia.classbrand.android.arcface.util.camera.CameraListener;
import selmelia.classbrand.android.arcface.util.face.FaceHelper;
import selmelia.classbrand.android.arcface.util.face.FaceListener;
import selmelia.classbrand.android.arcface.util.face.RequestFeatureStatus;
import selmelia.classbrand.android.arcface.widget.FaceRectView;
import selmelia.classbrand.android.arcface.widget.ShowFaceInfoAdapter;
import selmelia.classbrand.android.entity.FaceGroupDTO;
import selmelia.classbrand.android.entity.Params;
import selmelia.classbrand.android.entity.Results;
import selmelia.classbrand.android.http.BaseHttpTask;
import selmelia.classbrand.android.interfaces.AsyncTaskDataCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskFailCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskSuccessCallback;
import selmelia.classbrand.android.logger.HttpPostUtil;
import selmelia.classbrand.android.logger.Logger;
import selmelia.classbrand.android.utils.DisplayUtils;
import selmelia.classbrand.android.utils.JsonEntityUtils;

/**
 * @DESC: 人脸识别弹窗view
 */
public class FloatingView extends FrameLayout {
    /**
     * Tag for every Logger call in this class.
     */
    private static final String TAG = "floating-view-page";

    /* 通过http的方式获取远程的人脸图像资源 */
    public static final String LOAD_PIC_URL = "/eccShow/eclasscard/face/pictures/url";
    /**
     * Server path for the two recognition thresholds; setThreshold posts the cardId to it and
     * stores the reply in preferences.
     */
    public static final String GET_FACE_THRESHOLD = "/eccShow/eclasscard/face/threshold";

    // 当FR成功，活体未成功时，FR等待活体的时间
    private static final int WAIT_LIVENESS_INTERVAL = 50;
    // 触发活体检测的最大人数
    private static final int MAX_DETECT_NUM = 5;

    /* 用于在主线程更新界面的Handler */
    private static Handler mHandler = new Handler();

    /**
     * Overlay window parameters built once in the constructor and reused on every addView.
     */
    private WindowManager.LayoutParams mParams;
    private View faceView;
    private View previewView;
    private Context mContext;
    private FloatingManager mFloatingManager;
    /* 人脸识别相关变量 */
    private FaceEngine faceEngine;
    private CameraHelper cameraHelper;
    private DrawHelper drawHelper;
    private Camera.Size previewSize;
    private FaceHelper faceHelper;
    private List<CompareResult> compareResultList;
    private ShowFaceInfoAdapter adapter;
    /**
     * Static, so one instance is shared by every FloatingView; each constructor replaces it.
     * downloadFacePic fills it, dealUserList edits its lists and saveFaceJsonFile writes it to
     * disk.
     */
    static private FaceGroupDTO faceGroupDTO;
    private FaceRectView faceRectView;
    /**
     * Camera to open; the builder falls back to the front camera when this is null.
     */
    private Integer cameraID = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * While false, features are searched at once and livenessMap is never filled.
     */
    private boolean livenessDetect = false;
    /* 引擎初始化码 */
    private int afCode = -1;
    /* 人脸特征提取状态变量 */
    private ConcurrentHashMap<Integer, Integer> requestFeatureStatusMap = new ConcurrentHashMap<>();
    /* 活体检测变量 */
    private ConcurrentHashMap<Integer, Integer> livenessMap = new ConcurrentHashMap<>();
    /**
     * Holds the 50 ms retry timers made while waiting for liveness; disposed in onDestroy so none
     * fire after teardown.
     */
    private CompositeDisposable getFeatureDelayedDisposables = new CompositeDisposable();
    /* 摄像头状态 */
    private String cameraState = "close";
    /**
     * Preferences file holding cardId, the stored thresholds and the mirror type.
     */
    SharedPreferences sp;
    /**
     * Shows how many users are in the local store; found in initFace and written only through
     * mHandler.
     */
    static private TextView userLibVersion;
    static private TextView updateTip;
    /**
     * False while a sync runs; onPreview drops every frame until it is true again. It is volatile
     * because the sync thread writes it and the camera callbacks read it.
     */
    private volatile boolean syncIdle = true;
    /**
     * Names broadcast in the last 5 seconds, used by showFaceName to hold back repeats.
     */
    private Set<String> recentUserNames = new HashSet<>();


    /**
     * Only builds the window parameters and inflates the layout; views, engine and camera are set
     * up later in initFace.
     */
    public FloatingView(Context context) {
        super(context);
        // The application context is used for preferences, the window manager and broadcasts, so
        // those don't depend on the lifetime of the passed context.
        mContext = context.getApplicationContext();
        sp = mContext.getSharedPreferences("class_brand", Context.MODE_PRIVATE);
        faceGroupDTO = new FaceGroupDTO();
        //初始化视图
        faceView = LayoutInflater.from(context).inflate(R.layout.fave_view, null);
        // The manager adds and removes faceView as an overlay window and supplies the window
        // manager used for display rotation.
        mFloatingManager = FloatingManager.getInstance(mContext);
        DisplayUtils.setHideVirtualKeyAndLisener(faceView);
        //系统弹出窗口的布局参数
        mParams = new WindowManager.LayoutParams();
        // Apps may only use TYPE_APPLICATION_OVERLAY from Android 8.0 on; older versions take
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        //悬浮窗背景透明度
        mParams.format = PixelFormat.RGBA_8888;
        // 重力
        mParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        // 可操作外面的其他事件，并保持屏幕常亮
        mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // 悬浮窗口大小
        mParams.width = 550;
        // A fixed 550 by 550 pixel window, placed at the bottom-left by the gravity above.
        mParams.height = 550;
    }

    /**
     * Call once, after the constructor and before openOrCloseView, because that method uses the
     * adapter, the result list and cameraHelper made here.
     */
    public void initFace() {

        userLibVersion = faceView.findViewById(R.id.userLibVersionTextView);
        updateTip = faceView.findViewById(R.id.updateTip);
        previewView = faceView.findViewById(R.id.texture_preview);
        faceRectView = faceView.findViewById(R.id.face_rect_view);
        // The face store must be ready before searchFace calls getTopOfFaceLib or dealUserList
        // registers faces.
        FaceServer.getInstance().init(mContext);
        // Stored before initEngine, which reads this orientation back through
        // getDetectFaceOrientPriority.
        ConfigUtil.setFtOrient(mContext, DetectFaceOrientPriority.ASF_OP_ALL_OUT.getPriority());
        RecyclerView recyclerViewPerson = faceView.findViewById(R.id.recycler_view_person);
        compareResultList = new ArrayList<>();
        adapter = new ShowFaceInfoAdapter(compareResultList, mContext);
        recyclerViewPerson.setAdapter(adapter);
        // One column per card, so the list of cards, capped at MAX_DETECT_NUM, fits one row.
        recyclerViewPerson.setLayoutManager(new GridLayoutManager(mContext, MAX_DETECT_NUM));
        recyclerViewPerson.setItemAnimator(new DefaultItemAnimator());
        // The engine must exist before the camera opens, since onCameraOpened hands faceEngine to
        // the FaceHelper.
        initEngine();
        initCamera();
        showInventory();
    }

    /**
     * Any code other than "open" closes the window. The code is emitted on a computation thread
     * and handled on the main thread, so the window is always added and removed on the main
     * thread.
     */
    public void openOrCloseView(final String code) {
        Observable
                .create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<String> emitter) {
                        emitter.onNext(code);
                    }
                })
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull String code) {
                        if ("open".equals(code)) {
                            // Adds the overlay and sets cameraState to "open", which lets
                            // onPreview process frames again.
                            mFloatingManager.addView(faceView, mParams);
                            cameraState = "open";
                            // The camera is started only if it is stopped; if it is already
                            // running, opening just shows the window again.
                            if (cameraHelper.isStopped()) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                cameraHelper.start();
                            }
                        } else {
                            cameraState = "close";
                            // Each card is reported removed from the last index to the first, so
                            // every index stays valid until the list is cleared.
                            for (int i = compareResultList.size() - 1; i >= 0; i--) {
                                adapter.notifyItemRemoved(i);
                            }
                            compareResultList.clear();
                            // Clearing the status maps means every face seen after the next open
                            // gets its feature extracted again.
                            requestFeatureStatusMap.clear();
                            livenessMap.clear();
                            // onDestroy sets cameraHelper to null right after asking for a close,
                            // and this handler runs later on the main thread, so it can already be
                            // null.
                            if (cameraHelper != null) {
                                cameraHelper.stop();
                            }
                            mFloatingManager.removeView(faceView);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Counts the users at call time, on the calling thread, and posts only the text update to
     * mHandler.
     */
    public void showInventory() {

        final int faceNum = UserDataUtil.getUserMap().size();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                userLibVersion.setText("" + faceNum);
            }
        });
    }


    /**
     * 初始化引擎
     */
    private void initEngine() {
        // Starts the engine in video mode, tracking at most MAX_DETECT_NUM faces; afCode 0 marks a
        // successful start, which unInitEngine checks.
        faceEngine = new FaceEngine();
        // 最后一个参数为引擎功能组合掩码
        afCode = faceEngine.init(mContext, DetectMode.ASF_DETECT_MODE_VIDEO, ConfigUtil.getDetectFaceOrientPriority(mContext),
                16, MAX_DETECT_NUM, 133);
        VersionInfo versionInfo = new VersionInfo();
        FaceEngine.getVersion(versionInfo);
        // Logs the start code and engine version, so a failed start can be read from the log.
        Logger.t(TAG).d("initEngine:  init: " + afCode + "  version:" + versionInfo);
    }

    /**
     * 销毁引擎，faceHelper中可能会有特征提取耗时操作仍在执行，调用处需加锁防止crash
     */
    private void unInitEngine() {
        // The engine is shut down only when the start succeeded (afCode 0); afCode then takes the
        // return code of unInit.
        if (afCode == 0) {
            afCode = faceEngine.unInit();
            Logger.t(TAG).d("unInitEngine:" + afCode);
        }
    }

    /**
     * 初始化摄像头
     */
    private void initCamera() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = mFloatingManager.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        // Mirror type from preferences under a key read from string resources, 0 if unset; it goes
        // to the CameraHelper and comes back in onCameraOpened.
        int mirrorType = sp.getInt(getResources().getString(R.string.otherMirrorType), 0);

        // FaceHelper calls this when extraction for a track id ends, with a null feature if
        // extraction failed.
        final FaceListener faceListener = new FaceListener() {
            @Override
            public void onFaceFeatureInfoGet(@Nullable final FaceFeature faceFeature, final Integer requestId) {
                if (faceFeature != null) {
                    if (!livenessDetect) {
                        searchFace(faceFeature, requestId);
                    } else {
                        //活体检测通过，搜索特征
                        if (livenessMap.get(requestId) != null && livenessMap.get(requestId) == 1) {
                            searchFace(faceFeature, requestId);
                        } else if (livenessMap.get(requestId) != null && livenessMap.get(requestId) == -1) {
                            //活体数据未持续接收到，延时处理
                            getFeatureDelayedDisposables.add(Observable.timer(WAIT_LIVENESS_INTERVAL, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long o) {
                                    onFaceFeatureInfoGet(faceFeature, requestId);
                                }
                            }));
                        } else {
                            //活体检测失败，重新进行活体检测
                            requestFeatureStatusMap.put(requestId, RequestFeatureStatus.NOT_ALIVE);
                        }
                    }
                } else {
                    // 特征提取失败
                    requestFeatureStatusMap.put(requestId, RequestFeatureStatus.FAILED);
                }
            }

            @Override
            public void onFail(Exception e) {
            }
        };

        //相机状态监听
        CameraListener cameraListener = new CameraListener() {
            @Override
            public void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror, int otherMirrorType) {
                // Preview frames come only after this runs, so drawHelper and faceHelper exist
                // before onPreview uses them.
                previewSize = camera.getParameters().getPreviewSize();
                drawHelper = new DrawHelper(previewSize.width, previewSize.height, previewView.getWidth(),
                        previewView.getHeight(), displayOrientation, cameraId, isMirror, otherMirrorType);
                faceHelper = new FaceHelper.Builder()
                        .faceEngine(faceEngine)
                        .frThreadNum(MAX_DETECT_NUM)
                        .previewSize(previewSize)
                        .faceListener(faceListener)
                        .currentTrackId(ConfigUtil.getTrackId(mContext.getApplicationContext()))
                        .build();
            }

            @Override
            public void onPreview(final byte[] nv21, final Camera camera) {
                //关闭摄像头后阻塞预览帧处理
                if (cameraState.equals("close") || !syncIdle) {
                    return;
                }

                if (faceRectView != null) {
                    // Old rectangles are cleared on every processed frame, so a face that has left
                    // is not drawn.
                    faceRectView.clearFaceInfo();
                }


                // Returns the faces found in this NV21 frame, each with a track id that stays the
                // same while the face stays in view.
                List<FacePreviewInfo> facePreviewInfoList = faceHelper.onPreviewFrame(nv21);
                if (facePreviewInfoList != null && faceRectView != null && drawHelper != null) {

                    List<DrawInfo> drawInfoList = new ArrayList<>();

                    for (int i = 0; i < facePreviewInfoList.size(); i++) {

                        // The name is set by searchFace through addName; until then the rectangle
                        // shows the bare track id.
                        String name = faceHelper.getName(facePreviewInfoList.get(i).getTrackId());
                        drawInfoList.add(new DrawInfo(facePreviewInfoList.get(i).getFaceInfo().getRect(), -1, 0, -1,
                                name == null ? String.valueOf(facePreviewInfoList.get(i).getTrackId()) : name));

                    }
                    drawHelper.draw(faceRectView, drawInfoList);
                }

                // Pruning runs before the requests below, so statuses of faces that left are
                // dropped before new ones are added.
                clearLeftFace(facePreviewInfoList);

                if (facePreviewInfoList != null && facePreviewInfoList.size() > 0 && previewSize != null) {
                    for (int i = 0; i < facePreviewInfoList.size(); i++) {
                        if (livenessDetect) {
                            // Stored each frame so the feature callback can read this face's
                            // latest liveness.
                            livenessMap.put(facePreviewInfoList.get(i).getTrackId(), facePreviewInfoList.get(i).getLivenessInfo().getLiveness());
                        }
                        /*
                         * 对于每个人脸，若状态为空或者为失败，则请求特征提取（可根据需要添加其他判断以限制特征提取次数），
                         * 特征提取回传的人脸特征结果在{@link FaceListener#onFaceFeatureInfoGet(FaceFeature, Integer)}中回传
                         */

                        if (requestFeatureStatusMap.get(facePreviewInfoList.get(i).getTrackId()) == null
                                || requestFeatureStatusMap.get(facePreviewInfoList.get(i).getTrackId()) == RequestFeatureStatus.FAILED) {
                            // SEARCHING is set before the request, so later frames don't request
                            // again while this extraction is still running.
                            requestFeatureStatusMap.put(facePreviewInfoList.get(i).getTrackId(), RequestFeatureStatus.SEARCHING);
                            faceHelper.requestFaceFeature(nv21, facePreviewInfoList.get(i).getFaceInfo(), previewSize.width, previewSize.height, FaceEngine.CP_PAF_NV21, facePreviewInfoList.get(i).getTrackId());
                        }
                    }
                }
            }

            @Override
            public void onCameraClosed() {
                Logger.t(TAG).i("onCameraClosed");
            }

            @Override
            public void onCameraError(Exception e) {
                Logger.t(TAG).e("onCameraError: " + e.getMessage());
            }

            @Override
            public void onCameraConfigurationChanged(int cameraID, int displayOrientation) {
                if (drawHelper != null) {
                    drawHelper.setCameraDisplayOrientation(displayOrientation);
                }
                Logger.t(TAG).i("onCameraConfigurationChanged: " + cameraID + "(cameraID), " + displayOrientation + "(displayOrientation)");
            }
        };

        cameraHelper = new CameraHelper.Builder()
                .previewViewSize(new Point(previewView.getMeasuredWidth(), previewView.getMeasuredHeight()))
                .rotation(mFloatingManager.getWindowManager().getDefaultDisplay().getRotation())
                .specificCameraId(cameraID != null ? cameraID : Camera.CameraInfo.CAMERA_FACING_FRONT)
                .isMirror(false)
                .previewOn(previewView)
                .cameraListener(cameraListener)
                .otherMirrorType(mirrorType)
                .build();
        cameraHelper.init();
    }

    /**
     * Clears left face(s).
     *
     * @param facePreviewInfoList current face info list.
     */
    private void clearLeftFace(List<FacePreviewInfo> facePreviewInfoList) {
        // A live view of the keys, so entries removed below vanish from it too; ConcurrentHashMap
        // lets keys be removed while iterating.
        Set<Integer> keySet = requestFeatureStatusMap.keySet();
        if (compareResultList != null) {
            for (int i = compareResultList.size() - 1; i >= 0; i--) {
                // Cards are checked against the keys before this frame's pruning, so a card goes
                // one frame after its track is pruned.
                if (!keySet.contains(compareResultList.get(i).getTrackId())) {
                    compareResultList.remove(i);
                    adapter.notifyItemRemoved(i);
                }
            }
        }
        // No faces in view: all statuses and liveness values are dropped at once.
        if (facePreviewInfoList == null || facePreviewInfoList.size() == 0) {
            requestFeatureStatusMap.clear();
            livenessMap.clear();
            return;
        }
        // Otherwise each tracked id missing from this frame is dropped. For example, keys {3, 5}
        // with faces {5} leave only 5.
        for (Integer trackId : keySet) {
            boolean contained = false;
            for (FacePreviewInfo facePreviewInfo : facePreviewInfoList) {
                if (facePreviewInfo.getTrackId() == trackId) {
                    contained = true;
                    break;
                }
            }
            if (!contained) {
                requestFeatureStatusMap.remove(trackId);
                livenessMap.remove(trackId);
            }
        }

    }

    /**
     * 在特征库中搜索
     *
     * @param frFace
     * @param requestId
     */
    private void searchFace(final FaceFeature frFace, final Integer requestId) {
        // Matching runs on a computation thread and the result is handled on the main thread,
        // where the list and adapter are changed.
        Observable
                .create(new ObservableOnSubscribe<CompareResult>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<CompareResult> emitter) {
                        CompareResult compareResult = FaceServer.getInstance().getTopOfFaceLib(frFace);
                        if (compareResult == null) {
                            // A null match goes to onError, which marks the track FAILED so a
                            // later frame tries again.
                            emitter.onError(null);
                        } else {
                            emitter.onNext(compareResult);
                        }
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CompareResult>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(CompareResult compareResult) {
                        // A match with no user name is treated as a visitor, and FAILED makes it
                        // retry.
                        if (compareResult == null || compareResult.getUserName() == null) {
                            requestFeatureStatusMap.put(requestId, RequestFeatureStatus.FAILED);
                            faceHelper.addName(requestId, "VISITOR " + requestId);
                            return;
                        }
                        // 识别阈值不低于0.8，不高于1
                        Float distinguish = sp.getFloat("distinguish", 0.8f);
                        // For example, a stored 0.75 becomes 0.8 and a stored 1.3 becomes 1.0;
                        // with no stored value the default 0.8 is used.
                        if (distinguish == null || distinguish < 0.8f) {
                            distinguish = 0.8f;
                        }
                        if (distinguish > 1) {
                            distinguish = 1.0f;
                        }
                        boolean isAdded = false;
                        // Similarity must be strictly above the threshold; with 0.8, a score of
                        // 0.8 is still a visitor.
                        if (compareResult.getSimilar() > distinguish) {
                            if (compareResultList == null) {
                                requestFeatureStatusMap.put(requestId, RequestFeatureStatus.FAILED);
                                faceHelper.addName(requestId, "VISITOR " + requestId);
                                return;
                            }
                            // A track that already has a card gets no second one; only its status
                            // and name are set again.
                            for (CompareResult shownResult : compareResultList) {
                                if (shownResult.getTrackId() == requestId) {
                                    isAdded = true;
                                    break;
                                }
                            }
                            if (!isAdded) {
                                //对于多人脸搜索，假如最大显示数量为 MAX_DETECT_NUM 且有新的人脸进入，则以队列的形式移除
                                if (compareResultList.size() >= MAX_DETECT_NUM) {
                                    compareResultList.remove(0);
                                    adapter.notifyItemRemoved(0);
                                }
                                //添加显示人员时，保存其trackId
                                compareResult.setTrackId(requestId);
                                compareResultList.add(compareResult);
                                adapter.notifyItemInserted(compareResultList.size() - 1);
                                // 人脸识别成功
                                showFaceName(compareResult.getUserName());
                            }
                            // SUCCEED ends feature extraction for this track, and the matched name
                            // is drawn over its rectangle from now on.
                            requestFeatureStatusMap.put(requestId, RequestFeatureStatus.SUCCEED);
                            faceHelper.addName(requestId, compareResult.getUserName());
                        } else {
                            // Below the threshold the track is marked FAILED, so extraction
                            // repeats on later frames until it matches or leaves.
                            requestFeatureStatusMap.put(requestId, RequestFeatureStatus.FAILED);
                            faceHelper.addName(requestId, "VISITOR " + requestId);
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        requestFeatureStatusMap.put(requestId, RequestFeatureStatus.FAILED);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * The close only runs later on the main thread, so it may happen after the camera is released
     * and the engine is shut down below.
     */
    public void onDestroy() {
        //关闭window
        openOrCloseView("close");
        if (cameraHelper != null) {
            cameraHelper.release();
            cameraHelper = null;
        }
        if (faceHelper != null) {
            // Locked on faceHelper because, as the Javadoc of unInitEngine says, a feature
            // extraction may still be running.
            synchronized (faceHelper) {
                unInitEngine();
            }
            // The track counter is saved before faceHelper is released, for onCameraOpened to
            // restore on the next run.
            ConfigUtil.setTrackId(mContext, faceHelper.getCurrentTrackId());
            faceHelper.release();
        } else {
            unInitEngine();
        }
        if (getFeatureDelayedDisposables != null) {
            // Disposing cancels pending liveness retries so no feature callback runs after the
            // engine is gone.
            getFeatureDelayedDisposables.dispose();
            getFeatureDelayedDisposables.clear();
        }
        FaceServer.getInstance().unInit();
    }

    /**
     * Any code other than "show" hides the tip; the change is posted to mHandler.
     */
    public void showUpdateTip(final String code) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Objects.equals("show", code)) {
                    updateTip.setVisibility(VISIBLE);
                } else {
                    updateTip.setVisibility(GONE);
                }
            }
        });
    }


    /**
     * 同步服务器中的人脸照片&删除本地人脸图像
     */
    public void syncRemoteFacePictures() {

        /* 获取服务器的设定的人脸识别阈值 */
        setThreshold();
        // Blocking network and file work runs on the calling thread, so call it off the main
        // thread, where Android forbids network access.
        Logger.t(TAG).d("syncRemoteFacePictures:" + "https://server.example" + LOAD_PIC_URL);
        String cardId = sp.getString("cardId", "");
        // A sync that is already running, or a blank cardId, makes this call do nothing.
        if (syncIdle && StringUtils.isNotBlank(cardId)) {
            String targetURL = ("https://server.example" + LOAD_PIC_URL) + "?cardId=" + cardId;
            // Setting this pauses onPreview, so recognition doesn't run while the library is being
            // changed.
            syncIdle = false;
            showUpdateTip("show");
            try {
                /* 1. 从服务端查询最新图片库并更新 */
                Logger.t(TAG).d("syncRemoteFacePictures startTime: " + System.currentTimeMillis());
                // The old file is removed first, so the file at this path only ever holds what
                // this sync writes.
                File oldFaceJsonFile = new File(mContext.getExternalCacheDir(), "CurrentFaces.json");
                if (oldFaceJsonFile.exists()) {
                    oldFaceJsonFile.delete();
                }
                // Throws if the list can't be fetched or parsed, which jumps to the catch and
                // skips steps 2 to 4.
                downloadFacePic(targetURL);
                /* 2. 更新本地的人脸库图像 */
                dealUserList();
                /* 3. 将新的图像库信息写入文件 */
                saveFaceJsonFile();
                Logger.t(TAG).d("syncRemoteFacePictures endTime: " + System.currentTimeMillis());
                /* 4. 向服务器上传更新上的图片库信息 */
                uploadFile();
                Logger.t(TAG).d("syncRemoteFacePictures: syncFacePictures finished");
            } catch (Exception ex) {
                Logger.t(TAG).e("syncRemoteFacePictures: Exception occurred during sync pictures\n");
                ex.printStackTrace();
            }
            // Runs after success and after any caught Exception, so recognition and the tip come
            // back either way.
            syncIdle = true;
            showUpdateTip("hide");
        }
    }

    /**
     * Values are stored only in the success callback, so searchFace keeps using the stored
     * threshold until that callback runs.
     */
    private void setThreshold() {
        //获取阈值
        BaseHttpTask baseHttpTask = new BaseHttpTask(mContext, true);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // The reply is expected as two floats, [0] stored as "control" and [1] as
                // "distinguish"; any other shape changes nothing.
                Float[] thresholds = (Float[]) results.getObject();
                if (thresholds != null && thresholds.length == 2) {
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putFloat("control", thresholds[0]);
                    edit.putFloat("distinguish", thresholds[1]);
                    // commit writes the preferences synchronously before returning.
                    edit.commit();
                    Logger.t(TAG).e("获取比对阈值，%s,%s", thresholds[0], thresholds[1]);
                }

            }
        });
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                Logger.t(TAG).e("比对阈值获取失败-" + results);
            }
        });
        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getThreshold(jsonObject);
            }
        });
        Params param = new Params("https://server.example" + GET_FACE_THRESHOLD);
        Map<String, String> map = new HashMap<>();
        String cardId = sp.getString("cardId", "");
        map.put("cardId", cardId);
        Params data = new Params(map);
        baseHttpTask.execute(param, data);

    }

    /* 从远程服务器获取人脸照片,并更新本地文件 */
    private void downloadFacePic(String targetURL) {
        // Reads the whole reply as UTF-8 and joins the lines with no separator, which leaves the
        // JSON meaning unchanged.
        try {
            StringBuilder sb = new StringBuilder();
            URL url = new URL(targetURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            InputStream is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            try (BufferedReader br = new BufferedReader(isr)) {
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            }
            isr.close();
            is.close();
            Logger.t(TAG).d("downloadFacePic:" + sb.toString());

            Gson gson = new Gson();
            FaceGroupDTO downloadedGroup = gson.fromJson(sb.toString(), FaceGroupDTO.class);
            // Fields are copied into the shared static object instead of replacing it, so later
            // steps edit the same instance.
            faceGroupDTO.setGroupId(downloadedGroup.getGroupId());
            faceGroupDTO.setIsCleanAll(downloadedGroup.getIsCleanAll());
            faceGroupDTO.setCurrentFaceInfos(downloadedGroup.getCurrentFaceInfos());
            faceGroupDTO.setFailedFaceInfos(downloadedGroup.getFailedFaceInfos());
            faceGroupDTO.setLastLowerTime(downloadedGroup.getLastLowerTime());
            // When the server marks the group for a full clean, local faces are cleared before
            // dealUserList builds its diff.
            if(faceGroupDTO.getIsCleanAll()){
                FaceManage.clearFaces(mContext);
            }
            Logger.t(TAG).d("faceGroup=" + faceGroupDTO.toString());

        } catch (Exception ex) {
            Logger.t(TAG).e("downloadFacePic: Exception occurred during downloading face pictures\n");
            // Passed on, so the sync stops before it applies, saves and uploads a list it didn't get.
            throw new IllegalStateException(ex);
        }
    }

    /* 保存新的人脸库配置文件 */
    private void saveFaceJsonFile() {
        // Serializes the whole shared object, current and failed lists included, and overwrites
        // the cache file each time.
        Gson gson = new Gson();
        //把FaceGroupDTO(Java实例) 转 json字符串
        String faceGroupDTOJson = gson.toJson(faceGroupDTO, FaceGroupDTO.class);

        try {
            Logger.t(TAG).d("cache-dir:" + mContext.getExternalCacheDir());
            File newFaceJsonFile = new File(mContext.getExternalCacheDir(), "CurrentFaces.json");
            try (OutputStream os = new FileOutputStream(newFaceJsonFile)) {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                os.write(faceGroupDTOJson.getBytes());
            }
        } catch (Exception ex) {
            Logger.t(TAG).e("syncRemoteFacePictures: Exception occurred during updating json file\n");
            ex.printStackTrace();
        }
        // The user count on screen is refreshed after each save, including the saves made during
        // registration.
        showInventory();
    }

    /* 向服务器端上传Json文件 */
    private void uploadFile() {
        // Posts the cache file with the cardId, file type "2" and a minute-precision timestamped
        // name; any error is only printed.
        try {
            File file = new File(mContext.getExternalCacheDir(), "CurrentFaces.json");
            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.UK);
            String cardId = sp.getString("cardId", "");
            HttpPostUtil httpPostUtil = new HttpPostUtil("https://server.example/eccShow/eclasscard/upload/clientlog");
            String filename = simpleFormat.format(new Date()) + "-CurrentFaces.json";
            httpPostUtil.addFileParameter(filename, file);
            httpPostUtil.addTextParameter("cardId", cardId);
            httpPostUtil.addTextParameter("fileType", "2");
            httpPostUtil.addTextParameter("filename", filename);
            byte[] bytes = httpPostUtil.send("application/json");
            org.json.JSONObject jsonObject = new org.json.JSONObject(new String(bytes, "UTF-8"));
            Logger.t(TAG).i("jsonObject：" + jsonObject);
            // A reply with success false is only logged; the sync still counts as finished.
            if (!jsonObject.getBoolean("success")) {
                Logger.t(TAG).e("设备：" + cardId + " 上的" + filename + "CurrentFaces!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Diffs local users against the server list by face id: missing ones are deleted, new ones
     * registered, and ones marked updated are deleted and then registered again.
     */
    private void dealUserList() {

        Map<String, User> oldUserMap = UserDataUtil.getUserMap();

        //人脸库需要注册的人脸信息
        List<FaceGroupDTO.FaceInfo> registerList = new ArrayList<>();
        //人脸库未成功注册的人脸信息
        List<FaceGroupDTO.FaceInfo> failedFaceInfos = faceGroupDTO.getFailedFaceInfos();
        //人脸服务器端上有效的人脸信息
        List<FaceGroupDTO.FaceInfo> currentFaceInfos = faceGroupDTO.getCurrentFaceInfos();


        //将人脸库的人脸信息存入Map，Key为personId
        Map<String, FaceGroupDTO.FaceInfo> newUserMap = new HashMap<String, FaceGroupDTO.FaceInfo>();

        for (FaceGroupDTO.FaceInfo faceInfo : currentFaceInfos) {
            // With duplicate face ids, the last entry wins.
            newUserMap.put(faceInfo.getFaceId(), faceInfo);
        }

        /* 需要删除的人脸信息 */
        Set<String> deleteSet = new HashSet<>();
        deleteSet.addAll(oldUserMap.keySet());
        // For example, local {A, B, C} and server {B, C, D} give delete {A}, intersection {B, C}
        // and add {D}.
        deleteSet.removeAll(newUserMap.keySet());

        /* 交集项 */
        Set<String> inSet = new HashSet<>();
        inSet.addAll(oldUserMap.keySet());
        inSet.retainAll(newUserMap.keySet());

        /* 需要新添加的人脸信息 */
        Set<String> addSet = new HashSet<>();
        addSet.addAll(newUserMap.keySet());
        addSet.removeAll(oldUserMap.keySet());

        int num_old = oldUserMap.size();
        int num_new = newUserMap.size();
        int num_del = deleteSet.size();
        int num_add = addSet.size();
        int num_ins = inSet.size();

        Logger.t(TAG).d("数据库已有人脸数：%s，服务端人脸数：%s，删除人脸数：%s,新增人脸数：%s,人脸重合数：%s",
                num_old, num_new, num_del, num_add, num_ins);

        //新增的人脸加入注册列表；交集中更新了的人脸信息，先删除本地的，再进行新增
        for (String personId : addSet) {
            registerList.add(newUserMap.get(personId));
        }
        for (String personId : inSet) {
            FaceGroupDTO.FaceInfo faceInfo = newUserMap.get(personId);
            // Continuing the example, if C is marked updated then delete becomes {A, C} and the
            // register list becomes {D, C}.
            if (faceInfo.getIsUpdate()) {
                registerList.add(faceInfo);
                deleteSet.add(personId);
            }
        }

        Logger.t(TAG).d("删除+更新人脸数：%s,新增+更新人脸数：%s", deleteSet.size(), addSet.size());

        /* 处理标记为删除的人脸数据 */
        if (deleteSet.size() > 0) {
            // Deletions happen before any registration, so an updated face is removed and then
            // registered fresh under the same id.
            boolean deleted = UserDataUtil.deleteByPersonId(deleteSet.toArray(new String[0]));
            FaceServer.getInstance().deleteFromInfoList(deleteSet);

            Logger.t(TAG).d("delete size tag：" + deleteSet.size() + deleted);
        }


        for (int i = 0; i < registerList.size(); i++) {
            InputStream is = null;
            try {
                Logger.t(TAG).d("FaceId：%s,FaceUrl：%s", registerList.get(i).getFaceId(), registerList.get(i).getFaceUrl());
                // Face URLs are paths relative to the server base.
                URL url = new URL("https://server.example" + registerList.get(i).getFaceUrl());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Each image download waits at most 5 seconds for the connection.
                conn.setConnectTimeout(5000);
                is = conn.getInputStream();
                // The length is -1 when the reply gives none (e.g. chunked), so the buffer grows
                // whenever it fills and every read asks for at least one byte.
                byte[] data = new byte[Math.max(conn.getContentLength(), 8192)];
                int len = 0;
                int result = 0;
                while ((result = is.read(data, len, data.length - len)) != -1) {
                    len += result;
                    // A full buffer doubles, for example 8192 bytes to 16384, and reading goes on
                    // until end of stream.
                    if (len == data.length) {
                        data = Arrays.copyOf(data, len * 2);
                    }
                }
                is.close();

                // Only the len bytes read are decoded; a payload that isn't an image is skipped,
                // and finally still closes the stream.
                Bitmap bitmapRaw = BitmapFactory.decodeByteArray(data, 0, len);
                if (bitmapRaw == null) {
                    continue;
                }

                // Adjusts the bitmap's size so it can be turned into NV21 for registration.
                Bitmap bitmap = ImageUtil.alignBitmapForNv21(bitmapRaw);

                byte[] nv21 = ImageUtil.bitmapToNv21(bitmap, bitmap.getWidth(), bitmap.getHeight());

                //处理添加的图像
                if (!FaceServer.getInstance().register(mContext, nv21, bitmap.getWidth(), bitmap.getHeight(),
                        registerList.get(i).getFaceId(), registerList.get(i).getFaceName())) {

                    /* 注册失败的情况，将其添加到失败列表中 */
                    registerList.get(i).setClientTag("注册失败");
                    // A failed face moves from the current list to the failed list with a client
                    // tag, so the saved and uploaded file reports it.
                    failedFaceInfos.add(registerList.get(i));

                    /* 从注册列表中删除这一项 */
                    currentFaceInfos.remove(registerList.get(i));
                }
                // Saves at items 0, 10, 20 and so on, so a long sync leaves a recent file on disk
                // along the way.
                if (i % 10 == 0) {
                    saveFaceJsonFile();
                }

            } catch (Exception ex) {
                // A failing item is logged and skipped; the loop goes on with the rest.
                Logger.t(TAG).e("Exception occurred:" + registerList.get(i).getFaceUrl());
                ex.printStackTrace();
            }
            finally {
                try {
                    if (is != null) {
                        is.close();
                        is = null;
                    }
                } catch (Exception e) {
                }
            }
        }
        Logger.t(TAG).d("addUserList:AddUsers finished");

    }

    /**
     * Broadcasts the matched name within this package and holds back the same name for 5 seconds.
     * For example, matches at 0 s and 3 s send one broadcast, and a match at 6 s sends another.
     */
    public synchronized void showFaceName(final String userName) {
        if (recentUserNames.contains(userName)) {
            return;
        }
        Intent intent = new Intent("action.face.matched");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("userId", userName);
        mContext.sendBroadcast(intent);
        recentUserNames.add(userName);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on mHandler after 5000 ms and lets the name be broadcast again.
                recentUserNames.remove(userName);
            }
        }, 5000);
    }
}
