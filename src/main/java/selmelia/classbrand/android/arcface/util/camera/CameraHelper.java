/*
 * Owns one Camera between start and stop. init hooks the TextureView so the camera opens when its
 * surface appears; start opens it, asks for NV21 and a preview size shaped like the view, attaches
 * the surface if it already exists and reports to CameraListener; each frame then goes to
 * onPreview. Whether mCamera is null is the shared state that start, stop and the surface
 * callbacks check under the helper's lock. Build with Builder, call init, and call release when
 * done.
 */
package selmelia.classbrand.android.arcface.util.camera;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;
import java.util.List;

/**
 * 相机辅助类：打开指定摄像头，把预览显示在TextureView上，并把NV21预览帧交给CameraListener。
 * otherMirrorType (0 none, 1 horizontal, 2 vertical, 3 both) flips the shown preview, and is the
 * last argument of onCameraOpened so that the face boxes can follow it.
 */
public class CameraHelper implements Camera.PreviewCallback, TextureView.SurfaceTextureListener {
    private Camera mCamera;
    private int mCameraId;
    private Point previewViewSize;
    private View previewDisplayView;
    /**
     * Screen rotation in quarter turns; getCameraOri multiplies it by 90.
     */
    private int rotation;
    /**
     * Degrees last passed to setDisplayOrientation; getBestSupportedSize also reads it to decide
     * whether to swap the view's sides.
     */
    private int displayOrientation = 0;
    /**
     * Null means no requested camera.
     */
    private Integer specificCameraId;
    private boolean isMirror;
    private int otherMirrorType;
    private CameraListener cameraListener;

    private CameraHelper(Builder builder) {
        previewDisplayView = builder.previewDisplayView;
        specificCameraId = builder.specificCameraId;
        cameraListener = builder.cameraListener;
        rotation = builder.rotation;
        previewViewSize = builder.previewViewSize;
        isMirror = builder.isMirror;
        otherMirrorType = builder.otherMirrorType;
    }

    /**
     * The camera opens once the preview surface exists (or on start()).
     */
    public void init() {
        if (previewDisplayView instanceof TextureView) {
            ((TextureView) previewDisplayView).setSurfaceTextureListener(this);
        }
        // A scale of -1 mirrors the view about its center: type 1 or 3 left-right, 2 or 3
        // top-bottom. previewOn must have been called, since the view is used here without a
        // check.
        previewDisplayView.setScaleX(otherMirrorType == 1 || otherMirrorType == 3 ? -1 : 1);
        previewDisplayView.setScaleY(otherMirrorType == 2 || otherMirrorType == 3 ? -1 : 1);
    }

    /**
     * Opens the specific camera, or the last one when the device has fewer; does nothing while a
     * camera is open.
     */
    public synchronized void start() {
        if (mCamera != null) {
            return;
        }
        try {
            // Defaults to the highest camera index, 1 on a two-camera device; a requested id above
            // that is ignored. With no cameras the index is -1, open throws and onCameraError
            // reports it.
            mCameraId = Camera.getNumberOfCameras() - 1;
            if (specificCameraId != null && specificCameraId <= mCameraId) {
                mCameraId = specificCameraId;
            }
            mCamera = Camera.open(mCameraId);
            // getCameraOri reads the info of mCameraId, so it must run after the id is settled.
            displayOrientation = getCameraOri(rotation);
            mCamera.setDisplayOrientation(displayOrientation);
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            // Chosen after displayOrientation is set, because the shape comparison depends on it.
            Camera.Size previewSize = getBestSupportedSize(parameters.getSupportedPreviewSizes(), previewViewSize);
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            mCamera.setParameters(parameters);
            // When the surface is not ready, preview starts without a texture;
            // onSurfaceTextureAvailable attaches it later.
            if (previewDisplayView instanceof TextureView && ((TextureView) previewDisplayView).getSurfaceTexture() != null) {
                mCamera.setPreviewTexture(((TextureView) previewDisplayView).getSurfaceTexture());
            }
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
            // The listener receives the id and orientation actually used, which can differ from
            // what was requested.
            if (cameraListener != null) {
                cameraListener.onCameraOpened(mCamera, mCameraId, displayOrientation, isMirror, otherMirrorType);
            }
        } catch (Exception e) {
            // Any failure after open releases the camera, so mCamera is null again and a later
            // start can retry.
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            if (cameraListener != null) {
                cameraListener.onCameraError(e);
            }
        }
    }

    public synchronized void stop() {
        if (mCamera == null) {
            return;
        }
        // The callback is cleared before stopping so no frame reaches the listener for a camera
        // being released.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        if (cameraListener != null) {
            cameraListener.onCameraClosed();
        }
    }

    public synchronized boolean isStopped() {
        return mCamera == null;
    }

    public synchronized void release() {
        // Stops the camera, then drops the view and listener references so later frames and
        // callbacks go nowhere.
        stop();
        previewDisplayView = null;
        cameraListener = null;
    }

    /**
     * The display orientation for the screen rotation, as Camera.setDisplayOrientation documents it.
     */
    private int getCameraOri(int rotation) {
        // Example: a back camera mounted at 90 with rotation 1 gives (90 - 90 + 360) % 360 = 0; a
        // front camera at 270 with rotation 0 gives (360 - 270) % 360 = 90.
        int degrees = rotation * 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The supported size whose shape is nearest the preview view's; null (the camera's default)
     * when the view has no size yet.
     */
    private Camera.Size getBestSupportedSize(List<Camera.Size> sizes, Point previewViewSize) {
        if (sizes == null || sizes.isEmpty() || previewViewSize == null || previewViewSize.x <= 0 || previewViewSize.y <= 0) {
            return null;
        }
        // At 90 or 270 the view's sides are swapped before comparing with width/height: a
        // 1080x1920 view at 90 gives 1920/1080, about 1.78.
        float ratio = displayOrientation % 180 == 0 ? (float) previewViewSize.x / previewViewSize.y : (float) previewViewSize.y / previewViewSize.x;
        Camera.Size bestSize = sizes.get(0);
        for (Camera.Size size : sizes) {
            // Only shape counts, not resolution; strict < keeps the earliest of equally close
            // sizes.
            if (Math.abs((float) size.width / size.height - ratio) < Math.abs((float) bestSize.width / bestSize.height - ratio)) {
                bestSize = size;
            }
        }
        return bestSize;
    }

    @Override
    public void onPreviewFrame(byte[] nv21, Camera camera) {
        if (cameraListener != null) {
            cameraListener.onPreview(nv21, camera);
        }
    }

    @Override
    public synchronized void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The surface arrived before the camera opened: open it now, and start attaches this
        // texture itself.
        if (mCamera == null) {
            start();
            return;
        }
        try {
            // The camera is already running, possibly without a surface, so preview is restarted
            // on the new texture.
            mCamera.stopPreview();
            mCamera.setPreviewTexture(surfaceTexture);
            mCamera.startPreview();
        } catch (IOException e) {
            if (cameraListener != null) {
                cameraListener.onCameraError(e);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        stop();
        // Returning true lets TextureView release the SurfaceTexture; the camera is stopped first
        // so it no longer draws into it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    public static final class Builder {
        private View previewDisplayView;
        private Integer specificCameraId;
        private CameraListener cameraListener;
        private Point previewViewSize;
        private int rotation;
        private boolean isMirror;
        private int otherMirrorType;

        public Builder previewOn(View view) {
            previewDisplayView = view;
            return this;
        }

        public Builder specificCameraId(Integer cameraId) {
            specificCameraId = cameraId;
            return this;
        }

        public Builder cameraListener(CameraListener listener) {
            cameraListener = listener;
            return this;
        }

        public Builder previewViewSize(Point size) {
            previewViewSize = size;
            return this;
        }

        public Builder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder isMirror(boolean mirror) {
            isMirror = mirror;
            return this;
        }

        public Builder otherMirrorType(int type) {
            otherMirrorType = type;
            return this;
        }

        public CameraHelper build() {
            return new CameraHelper(this);
        }
    }
}
