/*
 * Runs HomeActivity on board type 12 with school S001 against the local backend. FenvinorSupport
 * is installed as the fenvinor system service, so power-on alarms and shutdowns the activity
 * requests show up in its fields. The tests follow the page the activity loads: the start page
 * built from the card id, which is fetched by device number when none is stored; the reload after
 * a load error; the jsInterface calls; the version report; and the reload and schedule write when
 * connectivity returns. Background work is awaited with runUntil, and main-looper posts are run
 * with idle.
 */
package selmelia.classbrand.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selmelia.classbrand.android.Backend.runUntil;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.fenvinor.FenvinorSupport;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import selmelia.classbrand.android.Backend;
import selmelia.classbrand.android.R;
import selmelia.classbrand.android.utils.AreaPackageConfig;
import selmelia.classbrand.android.utils.DeviceUtils;

/**
 * The home page, its script interface, the version report and the network receiver on the DG
 * board against the backend replacement, where ECC-0001 and ECC-0002 of school S001 are cards 1001
 * and 1002 (stubs/backend/data.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Application app;
    private FenvinorSupport board;
    private SharedPreferences sp;
    private HomeActivity home;
    private WebView webView;
    private ShadowWebView page;

    @Before
    public void setUp() throws Exception {
        // Static state is reset before the backend and board are set up, so flags such as
        // isSetOpenCloseTime do not carry over from an earlier test.
        FreshProcess.reset();
        Backend.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        board = new FenvinorSupport(app);
        // Registered as the fenvinor service so the test can read what the activity asked of the
        // board.
        shadowOf(app).setSystemService("fenvinor", board);
        sp = app.getSharedPreferences("class_brand", Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once, so the activity started later in the
        // test reads these values.
        sp.edit().putString("schoolKey", "S001").putString("factoryTypeKey", "12").apply();
    }

    private void start() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The page is the first child of the webView container.
        webView = (WebView) ((ViewGroup) home.findViewById(R.id.webView)).getChildAt(0);
        page = shadowOf(webView);
    }

    /** The start page with the card (and device number: "" when the card was just fetched). */
    private static String startPage(String cardAndDevice) {
        // The view parameter is always the default orientation; the card part carries
        // &deviceNumber= when the card id was already stored.
        return "file:///android_asset/html/noNetwork.html?domain=https://server.example&serverType=0&cardId=" + cardAndDevice
                + "&view=" + AreaPackageConfig.getDefaultOrientation();
    }

    @Test
    public void asksTheCardIdByDeviceNumberAndReturnsToTheIndexOnALoadError() throws Exception {
        sp.edit().putString("deviceKey", "ECC-0001").apply();
        // the system's sticky connectivity broadcast reaches HomeActivity as it registers for it
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        start();
        // The card id 1001 comes from the backend by device number ECC-0001 and is stored under
        // cardId.
        runUntil(() -> startPage("1001").equals(page.getLastLoadedUrl()));
        assertEquals("1001", sp.getString("cardId", ""));

        // Error -2 while loading a server page makes the activity load showIndex for the stored
        // card instead.
        page.getWebViewClient().onReceivedError(webView, -2, "host not found", "https://server.example/eccShow/notice");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://server.example/eccShow/eclasscard/showIndex?cardId=1001&view=" + AreaPackageConfig.getDefaultOrientation(),
                page.getLastLoadedUrl());
    }

    @Test
    public void jsInterfaceMethodsDoTheirWork() throws Exception {
        sp.edit().putString("deviceKey", "ECC-0002").putString("cardId", "1002").apply();
        start();
        // Waits for the start-up schedule to be set before the interface is driven.
        runUntil(() -> HomeActivity.isSetOpenCloseTime);
        HomeActivity.JsInterface js = (HomeActivity.JsInterface) page.getJavascriptInterface("jsInterface");

        // refresh, jiazai and getEccDevice each reload the start page; loading about:blank first
        // makes each assertion see that method's own load.
        for (Runnable reload : new Runnable[]{js::refresh, () -> js.jiazai("1002"), js::getEccDevice}) {
            webView.loadUrl("about:blank");
            reload.run();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(startPage("1002&deviceNumber=ECC-0002"), page.getLastLoadedUrl());
        }

        // -1 marks the alarm as unset, so a change shows setOpenAndClose wrote a schedule to the
        // board.
        board.alarmPowerOnSeconds = -1;
        js.setOpenAndClose();
        runUntil(() -> board.alarmPowerOnSeconds != -1);

        // Command 6 shuts the board down.
        js.operateSystemApk("6");
        assertTrue(board.shutDown);

        // Face recognition was never initialised here, so the window call only shows the failure
        // toast.
        js.showFaceWindow();
        assertEquals("人脸识别初始化失败，请退出重试!", ShadowToast.getTextOfLatestToast());

        // An ftp link is refused with a toast; an https one loads within two seconds and shows the
        // back button.
        js.loadOutLink("ftp://server.example/notice");
        assertEquals("链接格式有误!", ShadowToast.getTextOfLatestToast());
        js.loadOutLink("https://server.example/notice");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("https://server.example/notice", page.getLastLoadedUrl());
        assertEquals(View.VISIBLE, home.findViewById(R.id.backButtonSetting).getVisibility());

        js.goToSetPage();
        js.leaveToGoWelcome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> started = new ArrayList<>();
        // Drains every started activity, since the order of the settings and welcome starts is not
        // checked.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(String.valueOf(intent.getComponent()));
        }
        assertTrue(started.toString(), started.contains("ComponentInfo{selmelia.classbrand.android/selmelia.classbrand.android.activity.SettingActivity}"));
        assertTrue(started.toString(), started.contains("ComponentInfo{selmelia.classbrand.android/selmelia.classbrand.android.activity.WelcomeActivity}"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void sendVersionStoresTheVersionTheReplacementReturns() throws Exception {
        sp.edit().putString("deviceKey", "ECC-0002").putString("cardId", "1002").apply();
        start();
        // Waits for the backend's answer to the report; the stored version equals the app's
        // version code.
        runUntil(() -> !sp.getString("wpversionKey", "").isEmpty());
        assertEquals(String.valueOf(DeviceUtils.getAppVersionCode(home)), sp.getString("wpversionKey", ""));
    }

    @Test
    public void reconnectReloadsThePageAndRefetchesTheSchedule() throws Exception {
        sp.edit().putString("deviceKey", "ECC-0002").putString("cardId", "1002").apply();
        start();
        runUntil(() -> HomeActivity.isSetOpenCloseTime);
        // The blank page and the -1 alarm let the connectivity broadcast show both of its effects:
        // a fresh start-page load and a new schedule write.
        webView.loadUrl("about:blank");
        board.alarmPowerOnSeconds = -1;

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runUntil(() -> board.alarmPowerOnSeconds != -1);
        assertEquals(startPage("1002&deviceNumber=ECC-0002"), page.getLastLoadedUrl());
    }
}
