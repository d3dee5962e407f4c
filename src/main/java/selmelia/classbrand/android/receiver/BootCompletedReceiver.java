/*
 * Reacts to the boot-completed broadcast in two independent steps. First it launches
 * WelcomeActivity unless a task of this package is already running. Then, for one factory type
 * read from shared preferences, it calls TimingTest's scheduleNextPowerOnOff. Each step has its
 * own try block, so a failure in the launch check still lets the scheduling run, and neither
 * exception escapes onReceive.
 */
package selmelia.classbrand.android.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;

import selmelia.classbrand.android.activity.WelcomeActivity;
import selmelia.classbrand.android.entity.Constants;
import selmelia.classbrand.android.gpxtime.TimingTest;
import selmelia.classbrand.android.logger.Logger;

public class BootCompletedReceiver extends BroadcastReceiver {

    SharedPreferences sp;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            try {
                String packageName = context.getPackageName();
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);//活动管理器
                List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);
                boolean isrun=false;
                // A task counts as this app's only when both its top and its base activity belong
                // to this package; one match is enough and ends the scan.
                for (ActivityManager.RunningTaskInfo runningTaskInfo : taskList) {
                    if (runningTaskInfo.topActivity.getPackageName().equals(packageName) && runningTaskInfo.baseActivity.getPackageName().equals(packageName)) {
                        isrun=true;
                        break;
                    }
                }
                Logger.t("BootCompletedReceiver").e("BootCompletedReceiver","系统启动:"+isrun);
                if(!isrun){
                    Intent mIntent = new Intent(context, WelcomeActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
                    // Activity, and startActivity would otherwise throw.
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.t("BootCompletedReceiver").e("BootCompletedReceiver",e);
            }

            try {
                /**
                 * 开机启动时进行定时任务
                 */
                sp = context.getSharedPreferences("class_brand",Context.MODE_PRIVATE);
                if(sp != null) {
                    // The factory type is read from the private class_brand preferences, and
                    // scheduling happens only when it equals Constants.ECC_USE_FACTORY_6.
                    String factoryType = sp.getString("factoryTypeKey", "");
                    if(Constants.ECC_USE_FACTORY_6.equals(factoryType)) {
                        TimingTest test = new TimingTest(context);
                        test.scheduleNextPowerOnOff();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.t("BootCompletedReceiver--TimingTest").e("BootCompletedReceiver--TimingTest",e);
            }

        }
    }

}
