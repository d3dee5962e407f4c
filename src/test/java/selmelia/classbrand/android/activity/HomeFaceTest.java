/*
 * Checks face recognition as HomeActivity drives it. On start the activity binds FaceService
 * through getpdd; with activation refused the service stays uninitialised, so the page's
 * showFaceWindow shows a toast and binds again. A FloatingView built directly stands in for the
 * window built after activation, to test opening, closing and the eccFaceMatched script that a
 * name sends to the page. The same name is held back for five seconds after it matches. A
 * face-matched broadcast reaches the page only when it comes from this app.
 */
package selmelia.classbrand.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static selmelia.classbrand.android.Backend.runUntil;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import selmelia.classbrand.android.Backend;
import selmelia.classbrand.android.R;
import selmelia.classbrand.android.arcface.view.FloatingManager;
import selmelia.classbrand.android.arcface.view.FloatingView;
import selmelia.classbrand.android.service.FaceService;

/** Face recognition from HomeActivity: getpdd, the FaceService bind, the face window and the match reaching the page. */
@RunWith(RobolectricTestRunner.class)
public class HomeFaceTest {
    @Before
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void getpddBindsFaceServiceAndRefusedActivationKeepsWindowClosed() throws Exception {
        Backend.ensureStarted();
        // commit stores the card id before the activity reads it at start.
        app.getSharedPreferences("class_brand", Context.MODE_PRIVATE).edit().putString("cardId", "1001").commit();
        // The host's part: binding FaceService gets the binder of its own onBind, which starts the activation.
        FaceService service = Robolectric.buildService(FaceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FaceService.class), service.onBind(new Intent()));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Exactly one connection after start shows getpdd bound FaceService once.
        runUntil(() -> shadowOf(app).getBoundServiceConnections().size() == 1);
        // The licence server refused the activation: no window was built.
        assertFalse(service.isInitialized());

        WebView page = (WebView) ((ViewGroup) home.findViewById(R.id.webView)).getChildAt(0);
        ((HomeActivity.JsInterface) shadowOf(page).getJavascriptInterface("jsInterface")).showFaceWindow();
        assertEquals("人脸识别初始化失败，请退出重试!", ShadowToast.getTextOfLatestToast());
        // It asks getpdd again, which binds again; the window stays closed.
        runUntil(() -> shadowOf(app).getBoundServiceConnections().size() == 2);
        // The second bind still leaves the service uninitialised.
        assertFalse(service.isInitialized());
    }

    @Test
    public void windowOpensAndClosesAndMatchReachesPageOncePerFiveSeconds() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebView page = (WebView) ((ViewGroup) home.findViewById(R.id.webView)).getChildAt(0);
        // Behind the licence check: the window FaceService builds after an activation.
        FloatingView window = new FloatingView(app);
        // initFace builds the face view that openOrCloseView adds to and removes from the window
        // manager.
        window.initFace();
        // The shadow of FloatingManager's window manager lists the views currently added.
        ShadowWindowManagerImpl windowManager = Shadow.extract(FloatingManager.getInstance(app).getWindowManager());
        // faceView is private and read by reflection.
        View faceView = ReflectionHelpers.getField(window, "faceView");

        window.openOrCloseView("open");
        runUntil(() -> windowManager.getViews().contains(faceView));
        window.openOrCloseView("close");
        runUntil(() -> !windowManager.getViews().contains(faceView));

        window.showFaceName("Zhang San");
        runUntil(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        // The face script has no trailing semicolon, unlike eccClockIn.
        assertEquals("eccFaceMatched(\"Zhang San\")", shadowOf(page).getLastEvaluatedJavascript());
        window.showFaceName("Li Si");
        window.showFaceName("Zhang San");
        shadowOf(Looper.getMainLooper()).idle();
        // Zhang San again within five seconds of its first match is held back, so Li Si stays the
        // last script.
        assertEquals("eccFaceMatched(\"Li Si\")", shadowOf(page).getLastEvaluatedJavascript());
        // After five seconds of looper time the same name reaches the page again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        window.showFaceName("Zhang San");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("eccFaceMatched(\"Zhang San\")", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void aMatchBroadcastFromAnotherAppDoesNotReachThePage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebView page = (WebView) ((ViewGroup) home.findViewById(R.id.webView)).getChildAt(0);
        PackageInfo other = new PackageInfo();
        other.packageName = "other.app";
        shadowOf(app.getPackageManager()).installPackage(other);
        // the app's own broadcast reaches the page; another app's doesn't
        app.sendBroadcast(new Intent("action.face.matched").putExtra("userId", "Li Si"));
        // Wang Wu is sent second, so Li Si being the last script shows that the broadcast from
        // other.app never reached the page.
        app.createPackageContext("other.app", 0).sendBroadcast(new Intent("action.face.matched").putExtra("userId", "Wang Wu"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("eccFaceMatched(\"Li Si\")", shadowOf(page).getLastEvaluatedJavascript());
    }

}
