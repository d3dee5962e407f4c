/*
 * Maps face boxes from preview-frame pixels to the overlay's canvas. draw rewrites the rect of
 * every DrawInfo in place through adjustRect, then replaces FaceRectView's list with the same
 * objects. The sizes, camera id and mirror flags must match the camera setup that produced the
 * frames; only the display orientation can be changed afterwards.
 */
package selmelia.classbrand.android.arcface.util;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.List;

import selmelia.classbrand.android.arcface.model.DrawInfo;
import selmelia.classbrand.android.arcface.widget.FaceRectView;

/**
 * 把预览帧上的人脸框换算到预览控件上并交给FaceRectView绘制：按显示方向旋转、缩放到控件大小，前置摄像头
 * 的画面是镜像的（isMirror再翻转一次），otherMirrorType (1 horizontal, 2 vertical, 3 both) follows
 * the flip CameraHelper gave the preview.
 */
public class DrawHelper {
    private int previewWidth, previewHeight, canvasWidth, canvasHeight, cameraDisplayOrientation, cameraId;
    private boolean isMirror;
    private int otherMirrorType;

    public DrawHelper(int previewWidth, int previewHeight, int canvasWidth, int canvasHeight,
                      int cameraDisplayOrientation, int cameraId, boolean isMirror, int otherMirrorType) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.cameraDisplayOrientation = cameraDisplayOrientation;
        this.cameraId = cameraId;
        this.isMirror = isMirror;
        this.otherMirrorType = otherMirrorType;
    }

    public void draw(FaceRectView faceRectView, List<DrawInfo> drawInfoList) {
        if (faceRectView == null) {
            return;
        }
        for (DrawInfo drawInfo : drawInfoList) {
            // Rects are replaced in place, so passing the same list to draw twice would transform
            // its rects twice.
            drawInfo.setRect(adjustRect(drawInfo.getRect()));
        }
        faceRectView.clearFaceInfo();
        faceRectView.addFaceInfo(drawInfoList);
    }

    public void setCameraDisplayOrientation(int cameraDisplayOrientation) {
        this.cameraDisplayOrientation = cameraDisplayOrientation;
    }

    private Rect adjustRect(Rect rect) {
        Rect newRect = new Rect(rect);
        // At 90 or 270 the frame's width runs along the canvas height, so the ratios pair each
        // canvas side with the other preview side.
        boolean portrait = cameraDisplayOrientation % 180 != 0;
        float horizontalRatio = (float) canvasWidth / (portrait ? previewHeight : previewWidth);
        float verticalRatio = (float) canvasHeight / (portrait ? previewWidth : previewHeight);
        switch (cameraDisplayOrientation) {
            case 90:
                // Example at 90 with preview 640x480 and canvas 480x640 (both ratios 1): rect
                // (100,50,200,150) becomes (480-150, 100, 480-50, 200) = (330,100,430,200).
                newRect.set(previewHeight - rect.bottom, rect.left, previewHeight - rect.top, rect.right);
                break;
            case 180:
                newRect.set(previewWidth - rect.right, previewHeight - rect.bottom, previewWidth - rect.left, previewHeight - rect.top);
                break;
            case 270:
                newRect.set(rect.top, previewWidth - rect.right, rect.bottom, previewWidth - rect.left);
                break;
            default:
                // 0 or any unlisted orientation keeps the frame's axes as they are.
                break;
        }
        // Scaling casts to int, so fractional pixels are truncated toward zero.
        newRect.set((int) (newRect.left * horizontalRatio), (int) (newRect.top * verticalRatio),
                (int) (newRect.right * horizontalRatio), (int) (newRect.bottom * verticalRatio));
        // A front camera's box is flipped unless isMirror is set, a back camera's only when it is;
        // e.g. front, isMirror false gives true, and otherMirrorType 1 then toggles it back to
        // false.
        boolean flipHorizontal = (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) != isMirror;
        if (otherMirrorType == 1 || otherMirrorType == 3) {
            flipHorizontal = !flipHorizontal;
        }
        if (flipHorizontal) {
            // Reflects across the canvas width: on a 480-wide canvas, left 330 and right 430
            // become left 50 and right 150.
            newRect.set(canvasWidth - newRect.right, newRect.top, canvasWidth - newRect.left, newRect.bottom);
        }
        if (otherMirrorType == 2 || otherMirrorType == 3) {
            // Types 2 and 3 mirror the box top-to-bottom, matching the vertically flipped preview
            // view.
            newRect.set(newRect.left, canvasHeight - newRect.bottom, newRect.right, canvasHeight - newRect.top);
        }
        return newRect;
    }
}
