/*
 * Exercises FloatingView.syncRemoteFacePictures against the backend that Backend.ensureStarted
 * runs, checking the result through the face library (FaceServer, UserDataUtil), the
 * CurrentFaces.json file in the external cache and the uploads Server records. Each test writes
 * face pictures into FILES, stores a card id and builds the view with start(), and only then runs
 * the sync. The picture helpers draw a 4 x 4 grid of grey cells on a 64 x 64 bitmap, so ZHANG, LI
 * and a faceless null picture give the face engine clearly different inputs.
 */
package selmelia.classbrand.android.arcface.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.Server;
import selmelia.classbrand.android.Backend;
import selmelia.classbrand.android.R;
import selmelia.classbrand.android.arcface.faceserver.FaceServer;
import selmelia.classbrand.android.arcface.util.ImageUtil;
import selmelia.classbrand.android.arcface.util.UserDataUtil;

/** The face library sync: FloatingView.syncRemoteFacePictures against the backend replacement (behind the licence check). */
@RunWith(RobolectricTestRunner.class)
public class FaceSyncTest {
    /* faces: 4 x 4 cells of luminance; null: a picture without a face */
    private static final int[] ZHANG = {200, 90, 160, 60, 120, 230, 70, 180, 100, 150, 210, 80, 240, 110, 190, 130};
    /**
     * LI has the same 16-value shape as ZHANG with different values, so a face registered from one
     * has a different feature than the other; the tests rely on this to see whether a face was
     * registered again.
     */
    private static final int[] LI = {60, 180, 110, 240, 210, 70, 150, 100, 130, 200, 90, 190, 80, 160, 230, 120};
    /* the files folder of the replacement that Backend starts */
    private static final File FILES = new File("target/backend/files");

    /**
     * Robolectric gives each test a fresh application, so preferences and the face library start
     * empty in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opens the same "class_brand" preferences the code under test reads, so a cardId put here
     * reaches the sync and the thresholds it saves can be read back.
     */
    private final SharedPreferences sp = app.getSharedPreferences("class_brand", Context.MODE_PRIVATE);
    private FloatingView view;

    @Before
    public void setUp() throws Exception {
        // The folder must exist before writePicture opens a FileOutputStream in it; otherwise the
        // first picture write fails.
        Backend.ensureStarted();
        FILES.mkdirs();
    }

    @Test
    public void syncClearsFirstRegistersSavesUploadsAndShowsCount() throws Exception {
        // Card 1004: thresholds 0.82/0.95, face f4 (Zhou Si), isCleanAll (stubs/backend/data.properties).
        writePicture("f4.jpg", ZHANG);
        // The local f4 is registered from LI while the server's f4.jpg shows ZHANG, so a changed
        // feature after the sync can only come from registering the server picture again.
        start("1004");
        assertTrue(FaceServer.getInstance().register(app, nv21(LI), 64, 64, "f4", "Zhou Si"));
        byte[] old = UserDataUtil.getUserById("f4").getFeature();

        view.syncRemoteFacePictures();
        // Polls for up to 400 x 50 ms, about 20 s, because this sync finishes on a background
        // thread; the "distinguish" key is written late, so once it exists the thresholds are
        // stored.
        for (int i = 0; i < 400 && !sp.contains("distinguish"); i++) {
            idle();
        }
        assertEquals(0.82f, sp.getFloat("control", 0), 0);
        assertEquals(0.95f, sp.getFloat("distinguish", 0), 0);
        // cleared first: f4 is unchanged on the server, yet registered again from its picture
        assertEquals("Zhou Si", UserDataUtil.getUserById("f4").getName());
        // The name matches the server's, but the feature now comes from ZHANG, which shows the
        // library was emptied and rebuilt rather than skipped as unchanged.
        assertFalse(Arrays.equals(old, UserDataUtil.getUserById("f4").getFeature()));
        byte[] saved = Files.readAllBytes(new File(app.getExternalCacheDir(), "CurrentFaces.json").toPath());
        assertEquals("f4", JSON.parseObject(new String(saved, StandardCharsets.UTF_8)).getJSONArray("currentFaceInfos").getJSONObject(0).getString("faceId"));
        byte[] uploaded = null;
        // Server keeps uploads in a static map keyed by path; entries under 1004/ ending in
        // -CurrentFaces.json are this card's face lists, and the last matching entry is kept.
        for (Map.Entry<String, byte[]> upload : ReflectionHelpers.<Map<String, byte[]>>getStaticField(Server.class, "uploads").entrySet()) {
            if (upload.getKey().startsWith("1004/") && upload.getKey().endsWith("-CurrentFaces.json")) {
                uploaded = upload.getValue();
            }
        }
        // The uploaded bytes must equal the saved file byte for byte, so the file written to the
        // cache is the one sent.
        assertArrayEquals(saved, uploaded);
        // One more idle runs the UI update posted after the sync, so the library count text has
        // been set before it is read.
        idle();
        assertEquals("1", ((TextView) faceView().findViewById(R.id.userLibVersionTextView)).getText().toString());
    }

    @Test
    public void syncAddsDeletesUpdatesAndMovesFailures() throws Exception {
        // Card 1001: f1 (Zhang San) and f2 (Li Si); x9 is a local face the server no longer lists.
        writePicture("f1.jpg", ZHANG);
        writePicture("f2.jpg", null);
        // Nothing is awaited here, so this card's sync has finished by the time the call returns.
        start("1001");
        // x9 is on this device only; the server list does not name it, so the sync must delete it.
        assertTrue(FaceServer.getInstance().register(app, nv21(LI), 64, 64, "x9", "Wang Wu"));

        view.syncRemoteFacePictures();
        assertNull(UserDataUtil.getUserById("x9"));
        assertEquals("Zhang San", UserDataUtil.getUserById("f1").getName());
        // f2.jpg was drawn with a null face, so registering it fails; it must be missing from the
        // library and listed under failedFaceInfos instead.
        assertNull(UserDataUtil.getUserById("f2"));
        JSONObject saved = savedGroup();
        assertEquals(1, saved.getJSONArray("currentFaceInfos").size());
        JSONObject failed = saved.getJSONArray("failedFaceInfos").getJSONObject(0);
        assertEquals("f2", failed.getString("faceId"));
        assertEquals("注册失败", failed.getString("clientTag"));

        // f1's picture changes after the sync (updated), f2's picture now has a face (added)
        byte[] old = UserDataUtil.getUserById("f1").getFeature();
        writePicture("f1.jpg", LI);
        // Moves f1.jpg's modification time a minute ahead, so the second sync sees the picture as
        // newer than the one registered even if both writes fall in the same clock tick.
        new File(FILES, "f1.jpg").setLastModified(System.currentTimeMillis() + 60000);
        writePicture("f2.jpg", ZHANG);
        // In this second sync f1 is updated from its new LI picture, and f2 now holds a face, so
        // it is registered and leaves the failed list.
        view.syncRemoteFacePictures();
        assertFalse(Arrays.equals(old, UserDataUtil.getUserById("f1").getFeature()));
        assertEquals("Li Si", UserDataUtil.getUserById("f2").getName());
        assertEquals(2, savedGroup().getJSONArray("currentFaceInfos").size());
        assertTrue(savedGroup().getJSONArray("failedFaceInfos").isEmpty());
    }

    @Test
    public void syncRegistersAPictureSentWithoutLength() throws Exception {
        writePicture("f4.jpg", ZHANG);
        // Adding the file name to Server's static chunked list makes the backend send that picture
        // without a length, per this test's name; the sync must still read the whole image.
        ReflectionHelpers.<List<String>>getStaticField(Server.class, "chunked").add("f4.jpg");
        start("1004");
        view.syncRemoteFacePictures();
        assertEquals("Zhou Si", UserDataUtil.getUserById("f4").getName());
    }

    @Test
    public void syncWithoutAFaceListKeepsTheLibrary() throws Exception {
        // The backend knows no card 1999 and answers its face list with 404.
        start("1999");
        assertTrue(FaceServer.getInstance().register(app, nv21(LI), 64, 64, "x9", "Wang Wu"));
        view.syncRemoteFacePictures();
        assertEquals("Wang Wu", UserDataUtil.getUserById("x9").getName());
        // When the face list cannot be fetched, no CurrentFaces.json is written and the local face
        // x9 survives.
        assertFalse(new File(app.getExternalCacheDir(), "CurrentFaces.json").exists());
    }

    private void start(String cardId) {
        // commit writes synchronously, so the card id is stored before the view is built and
        // initialised.
        sp.edit().putString("cardId", cardId).commit();
        view = new FloatingView(app);
        view.initFace();
    }

    private View faceView() {
        // Reads the view's private faceView field, which holds the library count text view.
        return ReflectionHelpers.getField(view, "faceView");
    }

    private JSONObject savedGroup() throws Exception {
        // Reads the CurrentFaces.json that the last sync wrote into the external cache.
        return JSON.parseObject(new String(Files.readAllBytes(new File(app.getExternalCacheDir(), "CurrentFaces.json").toPath()), StandardCharsets.UTF_8));
    }

    /* a 64 x 64 picture on a dark background, with the face's cells (8 x 8 pixels each) in its middle */
    private static Bitmap picture(int[] face) {
        // 64 x 64 matches the width and height passed to register and to bitmapToNv21.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff202020);
        int[] cell = new int[64];
        for (int i = 0; face != null && i < face.length; i++) {
            // Multiplying by 0x010101 copies the luminance into red, green and blue, and the OR
            // adds full alpha; for example, 200 gives 0xffc8c8c8.
            Arrays.fill(cell, 0xff000000 | face[i] * 0x010101);
            // Cell i sits in column i % 4 and row i / 4 at 8 pixels each, offset by 16; cell 5
            // lands at (24, 24), and the grid covers pixels 16 to 47. A null face skips the loop
            // and leaves only the background.
            bitmap.setPixels(cell, 0, 8, 16 + i % 4 * 8, 16 + i / 4 * 8, 8, 8);
        }
        return bitmap;
    }

    private static byte[] nv21(int[] face) {
        // Converts the drawn picture to NV21 bytes, the form FaceServer.register takes here.
        return ImageUtil.bitmapToNv21(picture(face), 64, 64);
    }

    private static void writePicture(String name, int[] face) throws Exception {
        try (OutputStream out = new FileOutputStream(new File(FILES, name))) {
            // Quality 100 keeps the JPEG as close to the cells as the format allows, so the server
            // picture and the NV21 data come from the same grid.
            picture(face).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    private static void idle() throws InterruptedException {
        // The sleep gives background threads time to post their results, and idle then runs
        // whatever is queued on the main looper.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
