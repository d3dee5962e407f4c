/*
 * Relays connectivity broadcasts to a caller-supplied callback: each receipt checks
 * ContextUtils.hasNetwork, logs whether the network is up or down, and passes that flag on.
 */
package selmelia.classbrand.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selmelia.andframe.bigapple.utils.ContextUtils;

import selmelia.classbrand.android.logger.Logger;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkBroadcastReceiver.class.getSimpleName();

    private NetworkCallback networkCallback;

    /**
     * With no no-argument constructor, the system cannot create this receiver from a manifest
     * entry, so it has to be registered from code.
     */
    public NetworkBroadcastReceiver(NetworkCallback networkCallback) {
        this.networkCallback = networkCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean hasNetwork = ContextUtils.hasNetwork(context);
        if (!hasNetwork) {
            Logger.t(TAG).e("检测到网络断开");
        } else {
            Logger.t(TAG).e("检测到网络连接上了");
        }

        if (networkCallback != null) {
            networkCallback.callback(hasNetwork);
        }
    }

    public interface NetworkCallback {
        void callback(boolean hasNetwork);
    }
}
