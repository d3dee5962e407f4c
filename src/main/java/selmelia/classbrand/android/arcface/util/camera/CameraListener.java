/*
 * Callbacks a camera helper uses to tell its client that the camera opened, that a preview frame
 * arrived as NV21 bytes, that it closed, that it failed, or that its orientation changed.
 */
package selmelia.classbrand.android.arcface.util.camera;

import android.hardware.Camera;

public interface CameraListener {
    void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror, int otherMirrorType);

    void onPreview(byte[] nv21, Camera camera);

    void onCameraClosed();

    void onCameraError(Exception e);

    void onCameraConfigurationChanged(int cameraID, int displayOrientation);
}
