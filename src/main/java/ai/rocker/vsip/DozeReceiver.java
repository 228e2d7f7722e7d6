/*
 * Reacts to a broadcast by syncing Linphone log collection and debug mode with the stored debug
 * preference, then passes the device's idle state to VsipManager on Android 6.0 and later.
 */
package ai.rocker.vsip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.mediastream.Log;

public class DozeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts arriving before the service is ready are ignored entirely.
        if (VsipService.isReady()) {

            boolean isDebugEnabled = VsipPreferences.instance().isDebugEnabled();
            LinphoneCoreFactory.instance().enableLogCollection(isDebugEnabled);
            LinphoneCoreFactory.instance().setDebugMode(isDebugEnabled, context.getString(R.string.app_name));

            LinphoneCore lc = VsipManager.getLcIfManagerNotDestroyedOrNull();
            if(lc != null){
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // isDeviceIdleMode exists only from API 23; reachability is recomputed right after
                // the doze flag changes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean isDeviceIdleMode = pm.isDeviceIdleMode();
                    Log.i("[DozeReceiver] Idle Mode: " + isDeviceIdleMode);
                    VsipManager.getInstance().setDozeModeEnabled(isDeviceIdleMode);
                    VsipManager.getInstance().updateNetworkReachability();
                }
            }
        }
    }
}
