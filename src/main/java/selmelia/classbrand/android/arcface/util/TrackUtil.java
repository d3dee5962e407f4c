package selmelia.classbrand.android.arcface.util;

import android.graphics.Rect;

import com.arcsoft.face.FaceInfo;

import java.util.List;

public class TrackUtil {
    /**
     * 两个矩形的交集面积均不小于各自面积乘以给定比例时视为同一张人脸
     */
    public static boolean isSameFace(float ratio, Rect rect1, Rect rect2) {
        // The overlap is computed on the two rectangles' edges. For example, a 40x50 overlap is
        // 2000; with ratio 0.5, two 60x60 boxes need 1800 and match, but an 80x80 box needs 3200
        // and fails.
        int intersectionLeft = Math.max(rect1.left, rect2.left);
        int intersectionTop = Math.max(rect1.top, rect2.top);
        int intersectionRight = Math.min(rect1.right, rect2.right);
        int intersectionBottom = Math.min(rect1.bottom, rect2.bottom);
        int intersectionArea = (intersectionRight - intersectionLeft) * (intersectionBottom - intersectionTop);
        // Keep this check: with no overlap, both sides can be negative and their product positive.
        if (intersectionLeft >= intersectionRight || intersectionTop >= intersectionBottom) {
            return false;
        }
        if (rect2.width() * rect2.height() * ratio > intersectionArea || rect1.width() * rect1.height() * ratio > intersectionArea) {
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
