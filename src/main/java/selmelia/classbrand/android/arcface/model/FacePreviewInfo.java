/*
 * Bundles one detected face with its liveness record and trackId; FaceHelper builds one per face
 * per frame and matches the next frame's faces against them by box overlap to carry each trackId
 * forward.
 */
package selmelia.classbrand.android.arcface.model;

import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.LivenessInfo;

/**
 * 预览帧中的一张人脸：检测结果、活体信息和跨帧不变的trackId。
 */
public class FacePreviewInfo {
    private FaceInfo faceInfo;
    private LivenessInfo livenessInfo;
    private int trackId;

    public FacePreviewInfo(FaceInfo faceInfo, LivenessInfo livenessInfo, int trackId) {
        this.faceInfo = faceInfo;
        this.livenessInfo = livenessInfo;
        this.trackId = trackId;
    }

    public FaceInfo getFaceInfo() {
        return faceInfo;
    }

    public LivenessInfo getLivenessInfo() {
        return livenessInfo;
    }

    public int getTrackId() {
        return trackId;
    }
}
