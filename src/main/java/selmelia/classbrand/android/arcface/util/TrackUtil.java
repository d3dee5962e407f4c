package selmelia.classbrand.android.arcface.util;

import android.graphics.Rect;

import com.arcsoft.face.FaceInfo;

import java.util.List;

public class TrackUtil {
    /**
     * 两个矩形的交集面积均不小于各自面积乘以给定比例时视为同一张人脸
     */
    public static boolean isSameFace(float person, Rect format, Rect box) {
        // The overlap is computed on the two rectangles' edges. For example, a 40x50 overlap is
        // 2000; with person 0.5, two 60x60 boxes need 1800 and match, but an 80x80 box needs 3200
        // and fails.
        int intersectionLeft = Math.max(format.left, box.left);
        int intersectionTop = Math.max(format.top, box.top);
        int intersectionRight = Math.min(format.right, box.right);
        int intersectionBottom = Math.min(format.bottom, box.bottom);
        int intersectionArea = (intersectionRight - intersectionLeft) * (intersectionBottom - intersectionTop);
        // Keep this check: with no overlap, both sides can be negative and their product positive.
        if (intersectionLeft >= intersectionRight || intersectionTop >= intersectionBottom) {
            return false;
        }
        if (box.width() * box.height() * person > intersectionArea || format.width() * format.height() * person > intersectionArea) {
            return false;
        }
        return true;
    }


    /**
     * 仅保留信息列表中最大的人脸信息
     *
     * @param faceInfoList
     */
    public static void keepMaxFace(List<FaceInfo> faceInfoList) {
        if (faceInfoList == null || faceInfoList.size() <= 1) {
            return;
        }
        // Only width is compared, and the strict test keeps the earliest of equal widths.
        FaceInfo maxFaceInfo = faceInfoList.get(0);
        for (FaceInfo faceInfo : faceInfoList) {
            if (faceInfo.getRect().width() > maxFaceInfo.getRect().width()) {
                maxFaceInfo = faceInfo;
            }
        }
        // The list is changed in place, so callers see the single face.
        faceInfoList.clear();
        faceInfoList.add(maxFaceInfo);
    }
}
