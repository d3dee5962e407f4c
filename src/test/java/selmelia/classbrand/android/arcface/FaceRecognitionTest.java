/*
 * Exercises face recognition without the licence by building FloatingView directly. A face drawn
 * as a 4 × 4 grid of grey cells into a synthetic NV21 frame is registered with FaceServer. Preview
 * frames are then pushed through the shadow camera until the helper names a stranger as a visitor
 * and the registered face produces an action.face.matched broadcast. The second test binds
 * FaceService with RxJava's io scheduler swapped for a trampoline, so the refused activation
 * completes inside the test; tearDown resets the RxJava hooks.
 */
package selmelia.classbrand.android.arcface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import java.util.Arrays;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import selmelia.classbrand.android.arcface.faceserver.FaceServer;
import selmelia.classbrand.android.arcface.util.camera.CameraHelper;
import selmelia.classbrand.android.arcface.util.face.FaceHelper;
import selmelia.classbrand.android.arcface.view.FloatingView;
import selmelia.classbrand.android.service.FaceService;

@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionTest {
    /* two faces: 4 x 4 cells of luminance on the camera's black background */
    private static final int[] ZHANG = {200, 90, 160, 60, 120, 230, 70, 180, 100, 150, 210, 80, 240, 110, 190, 130};
    /**
     * Each face is 16 luminance values listed row by row (index row × 4 + column); VISITOR
     * arranges them differently from ZHANG, so the two read as different faces.
     */
    private static final int[] VISITOR = {60, 180, 110, 240, 210, 70, 150, 100, 130, 200, 90, 190, 80, 160, 230, 120};

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Behind the licence check: the window built directly, a face registered, and the camera's
     * frames. A stranger is searched and stays a visitor; the registered face is broadcast by name.
     */
    @Test
    public void cameraFrameOfRegisteredFaceIsBroadcastByName() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 keeps default info and camera 1 is front-facing, so a front camera exists for
        // the view to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        FloatingView floatingView = new FloatingView(app);
        floatingView.initFace();
        // Registered from a 200 × 200 frame: 30 px cells at (40, 30) make a 120 × 120 face.
        assertTrue(FaceServer.getInstance().register(app, frame(200, 200, ZHANG, 40, 30, 30), 200, 200, "1001", "Zhang San"));

        floatingView.openOrCloseView("open");
        CameraHelper cameraHelper = ReflectionHelpers.getField(floatingView, "cameraHelper");
        // Waits up to 100 × 20 ms for the camera to start before its fields are read.
        for (int i = 0; i < 100 && cameraHelper.isStopped(); i++) {
            idle();
        }
        Camera camera = ReflectionHelpers.getField(cameraHelper, "mCamera");
        // Later frames are built at the preview size the helper chose, so their length matches
        // what the camera delivers.
        Camera.Size size = camera.getParameters().getPreviewSize();
        FaceHelper faceHelper = ReflectionHelpers.getField(floatingView, "faceHelper");

        // The stranger is drawn at (100, 80) with 40 px cells, a 160 × 160 face.
        byte[] stranger = frame(size.width, size.height, VISITOR, 100, 80, 40);
        // Frames are fed repeatedly because recognition runs asynchronously; track 1 gets a name
        // only after it has been searched.
        for (int i = 0; i < 100 && faceHelper.getName(1) == null; i++) {
            shadowOf(camera).invokePreviewCallback(stranger);
            idle();
        }
        assertEquals("VISITOR 1", faceHelper.getName(1));
        assertNull(matchedName());

        // Drawn at a different place and size than at registration: 200 × 200 px at (300, 200).
        byte[] zhang = frame(size.width, size.height, ZHANG, 300, 200, 50);
        for (int i = 0; i < 100 && matchedName() == null; i++) {
            shadowOf(camera).invokePreviewCallback(zhang);
            idle();
        }
        assertEquals("Zhang San", matchedName());
        floatingView.onDestroy();
    }

    /**
     * Binding starts the activation; the licence server refuses it, so no window is built.
     */
    @Test
    public void bindEndsInRefusedActivationWithoutWindow() {
        // The trampoline runs io work on the calling thread, so the activation request completes
        // during bind.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        FaceService service = Robolectric.buildService(FaceService.class).create().bind().get();
        shadowOf(Looper.getMainLooper()).idle();

        boolean refused = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // |= keeps the flag set once any log line carries the activation-failure message.
            refused |= item.msg.contains("人脸识别激活失败");
        }
        assertTrue(refused);
        assertFalse(service.isInitialized());
    }

    private String matchedName() {
        // Returns the userId extra of the first match broadcast, or null if there is none yet.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("action.face.matched".equals(intent.getAction())) {
                return intent.getStringExtra("userId");
            }
        }
        return null;
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* an NV21 frame, black, with the face's cells (cell x cell pixels each) at x, y */
    private static byte[] frame(int width, int height, int[] face, int x, int y, int cell) {
        // NV21 layout is a width × height luma plane followed by width × height / 2 bytes of
        // interleaved chroma; for example, 200 × 200 gives 60000 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // A luma of 16 is black in video range and a chroma of 128 is neutral, giving a plain
        // black image.
        Arrays.fill(nv21, 0, width * height, (byte) 16);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        // Writes luma only; the 4 × cell square must lie inside the frame, since nothing clips it.
        for (int j = 0; j < 4 * cell; j++) {
            for (int i = 0; i < 4 * cell; i++) {
                // Pixel (i, j) takes cell (j / cell, i / cell); with cell 30, j = 45 and i = 95
                // fall in row 1, column 3, so face[7].
                nv21[(y + j) * width + x + i] = (byte) face[j / cell * 4 + i / cell];
            }
        }
        return nv21;
    }
}
