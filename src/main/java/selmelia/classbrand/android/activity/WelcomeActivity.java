/*
 * Splash screen that shows the welcome layout with screenshots blocked and both system bars
 * hidden. After 500 ms it shows device information; after 2000 ms it opens HomeActivity and
 * finishes itself.
 */
package selmelia.classbrand.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import cn.fenvinor.toolkit.FenvinorTech;

import selmelia.classbrand.android.R;
import selmelia.classbrand.android.utils.SysInfoUtils;

public class WelcomeActivity extends BaseActivity {

    private static final String TAG = "WelcomeActivity";

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        hideSystemUI();

        // Each Handler is created on the UI thread, so both runnables run there. finish() removes
        // the splash from the back stack, so Back from HomeActivity does not return to it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
                WelcomeActivity.this.finish();
            }
        }, 2000);

        // Scheduled at 500 ms, so the device info is shown while the splash is still on screen,
        // before the 2000 ms switch.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                SysInfoUtils.showDeviceInfo(WelcomeActivity.this);
            }
        }, 500);

    }

    private void hideSystemUI() {
        // FLAG_SECURE blocks screenshots and display on non-secure screens. The Fenvinor toolkit
        // hides both system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        FenvinorTech fenvinorTech = new FenvinorTech(this);
        fenvinorTech.showNavigationBar(false);
        fenvinorTech.showStatusBar(false);
    }
}
