/*
 * Each round of the loop sleeps 100 ms of real time and then advances the main looper by 100 ms,
 * so work on other threads has real time to finish while posted looper tasks run; 150 rounds make
 * the 15 s. A page, script, toast or dialog is printed only when it differs from the one seen
 * last, so each change shows once.
 */
package selmelia.classbrand.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.fenvinor.FenvinorSupport;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import selmelia.classbrand.android.activity.HomeActivity;
import selmelia.classbrand.android.activity.WelcomeActivity;

/**
 * The start (mvn -q test -Dtest=Start): starts the backend replacement unless one runs, does the
 * host's part (the DG board's "fenvinor" service, the system's sticky connectivity broadcast),
 * launches WelcomeActivity and the HomeActivity it opens, lets the main looper run for 15 s and
 * prints what the screen shows: the pages, the scripts run in them, toasts and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Backend.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setSystemService("fenvinor", new FenvinorSupport(app));
        // Because the broadcast is sticky, a receiver the activities register later still receives
        // it.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(2));
        // The activity WelcomeActivity started within 2 s of looper time; its intent is then used
        // to build HomeActivity.
        Intent home = shadowOf(app).getNextStartedActivity();
        System.out.println("screen: " + home.getComponent().getShortClassName());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // The WebView is taken as the first child of the webView container.
        ShadowWebView page = shadowOf((WebView) ((ViewGroup) activity.findViewById(R.id.webView)).getChildAt(0));

        String url = null, script = null, toast = null;
        Dialog dialog = null;
        for (int i = 0; i < 150; i++) {
            Thread.sleep(100);
            looper.idleFor(Duration.ofMillis(100));
            // The assignment inside the call saves the new value while it is compared with the old
            // one, so a URL is printed only when it changes.
            if (!Objects.equals(url, url = page.getLastLoadedUrl())) {
                System.out.println("page: " + url);
            }
            if (!Objects.equals(script, script = page.getLastEvaluatedJavascript())) {
                System.out.println("script: " + script);
            }
            if (!Objects.equals(toast, toast = ShadowToast.getTextOfLatestToast())) {
                System.out.println("toast: " + toast);
            }
            // Dialogs are compared by reference, so only a newly shown dialog is printed.
            if (dialog != (dialog = ShadowDialog.getLatestDialog())) {
                System.out.println("dialog:" + texts(dialog.getWindow().getDecorView()));
            }
        }
    }

    /**
     * Walks the view tree depth-first in child order and joins the text of each shown TextView,
     * each wrapped in brackets.
     */
    private static String texts(View view) {
        String texts = "";
        if (view instanceof TextView && view.isShown()) {
            texts += " [" + ((TextView) view).getText() + "]";
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }
}
