/*
 * Runs a periodic background check on a handler thread. Two minutes after the nested handler is
 * built, it starts a cycle that repeats every ten minutes. Each cycle waits ten more seconds,
 * reads the stored card id from SharedPreferences and posts it over HTTP. The response gives a
 * version string and a type flag: the version is saved when it differs from the stored one, and
 * any flag other than "2" relaunches WelcomeActivity. OnlineSchedule itself only keeps the handler
 * and context it is given; all timing lives in the handler subclass.
 */
package selmelia.classbrand.android.online;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import selmelia.classbrand.android.activity.WelcomeActivity;
import selmelia.classbrand.android.entity.Params;
import selmelia.classbrand.android.entity.Results;
import selmelia.classbrand.android.http.BaseHttpTask;
import selmelia.classbrand.android.interfaces.AsyncTaskDataCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskFailCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskSuccessCallback;
import selmelia.classbrand.android.logger.Logger;
import selmelia.classbrand.android.utils.JsonEntityUtils;

public class OnlineSchedule {
    private Context context;

    @NonNull
    private final Handler handler;

    /**
     * Rejects a null handler at once with a NullPointerException; a null context is accepted and
     * stored as is.
     */
    public OnlineSchedule(Handler handler, Context context) {
        this.handler = checkNotNull(handler);
        this.context = context;
    }

    /**
     * Returns its argument unchanged so it can wrap an assignment or a super call; on null it
     * throws a NullPointerException with no message.
     */
    @NonNull
    static <T> T checkNotNull(@Nullable T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    /**
     * Drives the cycle on whatever Looper it receives; the stored SharedPreferences and context
     * are used to read the card id, write the version and start the activity.
     */
    static class onLineHandler extends Handler {
        private SharedPreferences sp;
        private Context context;

        onLineHandler(@NonNull Looper looper, @NonNull Context context, @NonNull SharedPreferences sp) {
            super(checkNotNull(looper));
            this.sp = sp;
            this.context = context;
            // Field initializers run before this constructor body, so runnable is already set
            // here. With these delays the first request goes out about 130 s after construction
            // (120 s here plus 10 s in changeOnline), then every 600 s after that.
            this.postDelayed(runnable, 120000L);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                changeOnline();
                // Rescheduling from inside run keeps the cycle going; the interval counts from the
                // start of this run, not from when the request finishes.
                onLineHandler.this.postDelayed(this, 600000L);
            }
        };

        private void changeOnline() {
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A missing key reads as empty, so no request is sent and only an error is
                    // logged.
                    String cardId = sp.getString("cardId", "");
                    if (StringUtils.isNotEmpty(cardId)) {
                        sendCardVersion(cardId);
                    } else {
                        Logger.t("Constraints").e("cardID不存在!");
                    }
                }
            }, 10000L);
        }

        private void sendCardVersion(final String cardId) {
            BaseHttpTask task = new BaseHttpTask(context, true);
            AsyncTaskSuccessCallback asyncTaskSuccessCallback = new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results results) {
                    // Index 0 is taken as the version and index 1 as the type flag; a null result
                    // or any other array length is ignored entirely.
                    String[] versionAndOnlineType = (String[]) results.getObject();
                    if (versionAndOnlineType != null && versionAndOnlineType.length == 2) {
                        String versionName = sp.getString("wpversionKey", "");
                        //本地版本号和服务器上版本号不同时,保存新的版本号
                        if (StringUtils.isNotBlank(versionAndOnlineType[0]) && !versionAndOnlineType[0].equals(versionName)) {
                            //保存新的版本号
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("wpversionKey", versionAndOnlineType[0]);
                            editor.apply();
                        }
                        // Comparing the literal against the value also covers a null flag, which
                        // counts as not "2" and so triggers a restart.
                        if (!"2".equals(versionAndOnlineType[1])) {
                            Intent i = new Intent(context, WelcomeActivity.class);
                            // Starting an activity from a Context that may not be an Activity
                            // requires this flag.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Logger.t("Constraints").e("重新启动");
                            context.startActivity(i);
                        }
                    }
                }
            };
            task.setAsyncTaskSuccessCallback(asyncTaskSuccessCallback);
            AsyncTaskFailCallback asyncTaskFailCallback = new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Results results) {
                    Logger.t("Constraints").d("上传版本号失败");
                }
            };
            task.setAsyncTaskFailCallback(asyncTaskFailCallback);
            AsyncTaskDataCallback asyncTaskDataCallback = new AsyncTaskDataCallback() {
                @Override
                public Object dataCallback(JSONObject json) throws JSONException {
                    // The success callback above casts results.getObject() to String[] and needs
                    // two elements, so the version and flag are applied only when this conversion
                    // yields that shape.
                    return JsonEntityUtils.getVersionNew(json);
                }
            };
            task.setAsyncTaskDataCallback(asyncTaskDataCallback);
            Params urlParams = new Params("https://service.example/eccShow/eclasscard/sendCardVersion");
            Map<String, String> map = new HashMap<>();
            map.put("cardId", cardId);
            Params formParams = new Params(map);
            task.execute(urlParams, formParams);
        }

    }

}
