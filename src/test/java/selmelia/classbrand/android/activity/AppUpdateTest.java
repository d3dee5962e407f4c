/*
 * Runs the app's update check from HomeActivity against the backend started in this JVM, with the
 * APK bytes placed where the backend serves files. setUp also registers the board service, marks
 * the build as rooted and storage as mounted, gives the app its own signer, and stores a card id
 * and factory type in the app's preferences. archiveSignedBy sets what the package manager reports
 * for the downloaded file, and that choice decides the path taken. With the same signer the app
 * installs through the board service. With a different signer the app shows an upgrade dialog
 * whose confirm downloads with progress and opens the system installer. With an equal version code
 * it only sets isHasUpdate. Backend.runUntil idles the main looper until each outcome shows.
 */
package selmelia.classbrand.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selmelia.classbrand.android.Backend.runUntil;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.fenvinor.FenvinorSupport;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import selmelia.classbrand.android.Backend;
import selmelia.classbrand.android.R;
import selmelia.classbrand.android.asynctask.DownLoadDocTask;
import selmelia.classbrand.android.entity.Constants;
import selmelia.classbrand.android.entity.Params;
import selmelia.classbrand.android.entity.Results;

/**
 * The app update: app/versiondg offers version 36 with classBrand.apk
 * (stubs/backend/data.properties); the app is version 1. The APK's package and signers come from
 * the package manager's archive info.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * OURS is given to the installed app in setUp, so an archive signed by OURS carries the app's
     * own signer and one signed by THEIRS does not.
     */
    private static final Signature OURS = new Signature("0a0b0c"), THEIRS = new Signature("0d0e0f");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The path the download is written to, which is also the path handed to the board for install
     * and to the package manager's archive info.
     */
    private final String apkPath = Constants.UPDATE_APK_PATH + Constants.APK_NAME;
    private final byte[] apk = new byte[25000];
    private FenvinorSupport board;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        Backend.ensureStarted();
        // Each byte is i * 31 cut to a byte, so the content is not uniform and a wrong or
        // shortened copy fails the byte comparison.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31);
        // The backend was started on this folder, so writing the file here makes it downloadable.
        File served = new File("target/backend/files", Constants.APK_NAME);
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), apk);
        // Removes any download left by an earlier test; the same-version test relies on the file
        // not existing.
        new File(apkPath).delete();
        // The host's part: a rooted DG board with its "fenvinor" service and a mounted SD card.
        ShadowBuild.setTags("test-keys");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Constants read the storage folder once; keep it there for the FileProvider in every test.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Constants.SDCARD));
        board = new FenvinorSupport(app);
        shadowOf(app).setSystemService("fenvinor", board);
        // The installed app's signers become OURS, the value the archive's signer is set against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{OURS};
        // Card 1002 in stubs/backend/data.properties; factory type 12 is the DG board.
        app.getSharedPreferences("class_brand", Context.MODE_PRIVATE).edit()
                .putString("cardId", "1002").putString("factoryTypeKey", "12").commit();
    }

    /**
     * Reports version 36, signed by the given signer, as the archive info for the download path.
     */
    private void archiveSignedBy(Signature signer) {
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.versionCode = 36;
        archive.signatures = new Signature[]{signer};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apkPath, archive);
    }


    /** The shown dialog holding the given view, or null. */
    private static Dialog shownDialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog stays in Robolectric's shown list after it is dismissed, so isShowing
            // filters those out.
            if (dialog.isShowing() && dialog.findViewById(id) != null) return dialog;
        }
        return null;
    }

    @Test
    public void newerVersionOnTheDgBoardIsDownloadedAndInstalledThroughTheBoard() throws Exception {
        archiveSignedBy(OURS);
        Robolectric.buildActivity(HomeActivity.class).setup();

        // Waits until the board records an install; it must be exactly one, of the downloaded
        // path, with the served bytes in the file.
        runUntil(() -> !board.installed.isEmpty());
        assertEquals(Collections.singletonList(apkPath), board.installed);
        assertArrayEquals(apk, Files.readAllBytes(new File(apkPath).toPath()));
        assertNull(shownDialogWith(R.id.modifyBtn));
    }

    @Test
    public void otherSignerGetsTheDialogWhoseConfirmDownloadsWithProgressAndOpensTheInstaller() throws Exception {
        archiveSignedBy(THEIRS);
        Robolectric.buildActivity(HomeActivity.class).setup();

        runUntil(() -> shownDialogWith(R.id.modifyBtn) != null);
        Dialog upgrade = shownDialogWith(R.id.modifyBtn);
        assertTrue(board.installed.isEmpty());
        // The upgrade dialog shows the offered version, lists the first note, and hides its cancel
        // button.
        assertEquals("升级到新版本1.3.6", ((TextView) upgrade.findViewById(R.id.updateVersion)).getText().toString());
        ListView content = upgrade.findViewById(R.id.contentArea);
        assertEquals("Fixes and improvements", content.getAdapter().getItem(0));
        assertEquals(View.GONE, upgrade.findViewById(R.id.cancleBtn).getVisibility());

        upgrade.findViewById(R.id.modifyBtn).performClick();
        // Confirming closes the upgrade dialog and opens a progress dialog.
        assertFalse(upgrade.isShowing());
        ProgressBar progress = shownDialogWith(R.id.progressBar).findViewById(R.id.progressBar);
        Intent[] installer = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents that are not
        // ACTION_VIEW are skipped, and the installer intent is kept once it is found.
        runUntil(() -> {
            if (installer[0] == null || !Intent.ACTION_VIEW.equals(installer[0].getAction())) {
                installer[0] = shadowOf(app).getNextStartedActivity();
            }
            return installer[0] != null && Intent.ACTION_VIEW.equals(installer[0].getAction());
        });
        assertEquals(100, progress.getProgress());
        // By the time the installer opens, progress has reached 100 and the progress dialog is
        // gone.
        assertNull(shownDialogWith(R.id.progressBar));

        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // The APK is offered through the app's FileProvider with read permission granted, and
        // reading that URI back gives the served bytes.
        assertEquals("content://selmelia.classbrand.android.fileProvider/classBrand/classBrand.apk", installer[0].getData().toString());
        assertTrue((installer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(installer[0].getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
    }

    @Test
    public void downloadReplacesALongerFileKeepsTheDefaultTrustAndEndsWhenTheServerStalls() throws Exception {
        new File(apkPath).getParentFile().mkdirs();
        // The file is made 1000 bytes longer than the served APK, so an equal-length read
        // afterwards shows that the download replaced it rather than wrote over its start.
        Files.write(Paths.get(apkPath), new byte[apk.length + 1000]);
        // Saved so the assertSame below shows that the task left the default HTTPS socket factory
        // in place.
        SSLSocketFactory trust = HttpsURLConnection.getDefaultSSLSocketFactory();
        Results[] got = new Results[1];
        DownLoadDocTask task = new DownLoadDocTask(app, false, new ProgressBar(app));
        task.setAsyncTaskSuccessCallback(result -> got[0] = result);
        // The first Params is the source URL and the second is the target path.
        task.execute(new Params("https://update.example/eccShow/eclasscard/app/download/classBrand.apk"), new Params(apkPath));
        runUntil(() -> got[0] != null);
        assertArrayEquals(apk, Files.readAllBytes(new File(apkPath).toPath()));
        assertSame(trust, HttpsURLConnection.getDefaultSSLSocketFactory());

        // a server that sends 10 of 100 bytes and then nothing
        try (ServerSocket stalling = new ServerSocket(0)) {
            got[0] = null;
            task = new DownLoadDocTask(app, false, new ProgressBar(app));
            task.setAsyncTaskFailCallback(result -> got[0] = result);
            task.execute(new Params("http://127.0.0.1:" + stalling.getLocalPort() + "/classBrand.apk"), new Params(apkPath));
            try (Socket client = stalling.accept()) {
                // The headers announce 100 bytes but only 10 follow, and the connection stays
                // open, so the task must end on its own and report through the fail callback.
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n0123456789".getBytes());
                // The wait stays inside the client block so the connection remains open until the
                // task gives up.
                runUntil(() -> got[0] != null);
            }
        }
        assertFalse(got[0].isSuccess());
    }

    @Test
    public void sameVersionSetsIsHasUpdateAndDownloadsNothing() throws Exception {
        archiveSignedBy(OURS);
        // The installed version is raised to 36, the same as the archive's.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 36;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // isHasUpdate is private, so it is read by reflection until it turns true.
        runUntil(() -> ReflectionHelpers.<Boolean>getField(home, "isHasUpdate"));
        assertFalse(new File(apkPath).exists());
        assertTrue(board.installed.isEmpty());
        assertNull(shownDialogWith(R.id.modifyBtn));
    }
}
