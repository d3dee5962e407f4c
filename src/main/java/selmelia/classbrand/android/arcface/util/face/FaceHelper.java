/*
 * Every FaceEngine call, detection on the caller's thread and extraction on pool threads, locks on
 * the helper, so the engine is never used by two threads at once. onPreviewFrame is the only
 * writer of lastFacePreviewInfoList and currentTrackId and should be called from one thread, frame
 * by frame in order. nameMap lets callers attach a recognised name to a trackId. release stops the
 * pool and forgets the names and the last frame.
 */
package selmelia.classbrand.android.arcface.util.face;

import android.hardware.Camera;

import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.LivenessInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import selmelia.classbrand.android.arcface.model.FacePreviewInfo;
import selmelia.classbrand.android.arcface.util.TrackUtil;

/**
 * 人脸操作辅助类：在预览帧中检测人脸并给每张人脸一个跨帧不变的trackId，在frThreadNum个线程上提取特征，
 * 结果交给FaceListener。A face keeps the id of the face in the previous frame whose box overlaps it
 * by half (TrackUtil.isSameFace); other faces get new ids. No liveness check runs here, so each
 * face's liveness is unknown.
 */
public class FaceHelper {
    /**
     * Overlap threshold passed to TrackUtil.isSameFace.
     */
    private static final float SAME_FACE_RATIO = 0.5f;

    private FaceEngine faceEngine;
    private Camera.Size previewSize;
    private FaceListener faceListener;
    /**
     * Last trackId handed out, seeded from Builder.currentTrackId; each new face gets this value
     * plus one.
     */
    private int currentTrackId;
    private ExecutorService frExecutor;
    /* 上一帧的人脸及其trackId */
    private List<FacePreviewInfo> lastFacePreviewInfoList = new ArrayList<>();
    /* trackId对应的名字 */
    private Map<Integer, String> nameMap = new ConcurrentHashMap<>();

    private FaceHelper(Builder builder) {
        faceEngine = builder.faceEngine;
        previewSize = builder.previewSize;
        faceListener = builder.faceListener;
        currentTrackId = builder.currentTrackId;
        // A thread count of 0 or less still gets one thread.
        frExecutor = Executors.newFixedThreadPool(builder.frThreadNum > 0 ? builder.frThreadNum : 1);
    }

    /**
     * Detects the faces of a preview frame; null when detection fails (reported to onFail).
     */
    public List<FacePreviewInfo> onPreviewFrame(byte[] nv21) {
        List<FaceInfo> faceInfoList = new ArrayList<>();
        int code;
        synchronized (this) {
            // previewSize must match the frames' size and must be set in the Builder, or this call
            // throws.
            code = faceEngine.detectFaces(nv21, previewSize.width, previewSize.height, FaceEngine.CP_PAF_NV21, faceInfoList);
        }
        // A failed detection returns before lastFacePreviewInfoList is replaced, so the next frame
        // still matches against the last good one.
        if (code != 0) {
            if (faceListener != null) {
                faceListener.onFail(new Exception("ft failed, code is " + code));
            }
            return null;
        }
        List<FacePreviewInfo> facePreviewInfoList = new ArrayList<>();
        for (FaceInfo faceInfo : faceInfoList) {
            // Each face scans the previous frame in order and takes the id of the first face that
            // overlaps it.
            int trackId = -1;
            for (FacePreviewInfo last : lastFacePreviewInfoList) {
                if (TrackUtil.isSameFace(SAME_FACE_RATIO, last.getFaceInfo().getRect(), faceInfo.getRect())) {
                    trackId = last.getTrackId();
                    break;
                }
            }
            if (trackId == -1) {
                // Pre-increment: with currentTrackId 5 the next new face gets 6, and the counter
                // stays at 6.
                trackId = ++currentTrackId;
            }
            facePreviewInfoList.add(new FacePreviewInfo(faceInfo, new LivenessInfo(), trackId));
        }
        // The list is replaced, not merged, so a face missed for one frame gets a new id when it
        // is detected again.
        lastFacePreviewInfoList = facePreviewInfoList;
        return facePreviewInfoList;
    }

    /**
     * Extracts the face's feature on an FR thread and hands it (null on failure) to
     * onFaceFeatureInfoGet with the trackId.
     */
    public void requestFaceFeature(final byte[] nv21, final FaceInfo faceInfo, final int width, final int height,
                                   final int format, final Integer trackId) {
        // Requests after release are dropped here instead of being rejected by the executor.
        if (faceListener == null || frExecutor.isShutdown()) {
            return;
        }
        frExecutor.execute(new Runnable() {
            @Override
            public void run() {
                FaceFeature faceFeature = new FaceFeature();
                int code;
                synchronized (FaceHelper.this) {
                    code = faceEngine.extractFaceFeature(nv21, width, height, format, faceInfo, faceFeature);
                }
                // The callback runs on the pool thread, not the caller's, and receives trackId
                // unchanged, which may be null.
                faceListener.onFaceFeatureInfoGet(code == 0 ? faceFeature : null, trackId);
            }
        });
    }

    public String getName(int trackId) {
        // Null when no name was added for that trackId; the concurrent map lets pool threads and
        // the camera thread share it.
        return nameMap.get(trackId);
    }

    public void addName(int trackId, String name) {
        nameMap.put(trackId, name);
    }

    public int getCurrentTrackId() {
        return currentTrackId;
    }

    public void release() {
        // shutdownNow interrupts running extractions and discards queued ones; later feature
        // requests are ignored, while onPreviewFrame keeps working.
        frExecutor.shutdownNow();
        nameMap.clear();
        lastFacePreviewInfoList.clear();
    }

    public static final class Builder {
        private FaceEngine faceEngine;
        private Camera.Size previewSize;
        private FaceListener faceListener;
        private int frThreadNum;
        private int currentTrackId;

        public Builder faceEngine(FaceEngine faceEngine) {
            this.faceEngine = faceEngine;
            return this;
        }

        public Builder previewSize(Camera.Size previewSize) {
            this.previewSize = previewSize;
            return this;
        }

        public Builder faceListener(FaceListener faceListener) {
            this.faceListener = faceListener;
            return this;
        }

        public Builder frThreadNum(int frThreadNum) {
            this.frThreadNum = frThreadNum;
            return this;
        }

        public Builder currentTrackId(int currentTrackId) {
            this.currentTrackId = currentTrackId;
            return this;
        }

        public FaceHelper build() {
            return new FaceHelper(this);
        }
    }
}
