/*
 * Keeps the single SIP core in a static instance: createAndStart builds it, registers a receiver
 * for doze changes and sets network reachability, and destroy undoes all of that and clears the
 * instance. All static accessors lock on the class, so creation, lookup and teardown never
 * interleave. Reachability depends on both the active network and the doze flag, so
 * updateNetworkReachability must be called again whenever either changes.
 */
package ai.rocker.vsip;

import ai.rocker.vsip.server.Server;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.util.Log;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * Owns the one SIP core. VsipService creates it in onCreate and destroys it in onDestroy.
 */
public class VsipManager {
    private static final String TAG = "VsipManager";

    private static VsipManager instance;

    private final Context mServiceContext;
    private LinphoneCore mLc;
    private DozeReceiver mDozeReceiver;
    private boolean mDozeModeEnabled;

    private VsipManager(Context context) {
        mServiceContext = context;
    }

    /**
     * A second call without destroy in between throws, so only one core exists at a time.
     */
    public static synchronized VsipManager createAndStart(Context context) {
        if (instance != null) {
            throw new RuntimeException("VsipManager is already initialized");
        }
        instance = new VsipManager(context);
        instance.startLibLinphone();
        return instance;
    }

    private void startLibLinphone() {
        mLc = LinphoneCoreFactory.instance().createLinphoneCore(new LinphoneCoreListenerBase(), mServiceContext);

        // DozeReceiver tells the core when the device enters or leaves idle mode.
        mDozeReceiver = new DozeReceiver();
        mServiceContext.registerReceiver(mDozeReceiver,
                new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));

        // Runs with mDozeModeEnabled still false, so at start only connectivity decides
        // reachability.
        updateNetworkReachability();
    }

    public static synchronized VsipManager getInstance() {
        return instance;
    }

    public static synchronized boolean isInstanciated() {
        return instance != null;
    }

    /**
     * Expects the manager to exist; callers that may run after destroy use
     * getLcIfManagerNotDestroyedOrNull instead.
     */
    public static synchronized LinphoneCore getLc() {
        return instance.mLc;
    }

    public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        return instance == null ? null : instance.mLc;
    }

    /**
     * Only stores the flag; the core sees it after the next updateNetworkReachability.
     */
    public void setDozeModeEnabled(boolean enabled) {
        mDozeModeEnabled = enabled;
    }

    /**
     * The core is reachable while the active network is connected and the device is not dozing.
     */
    public void updateNetworkReachability() {
        ConnectivityManager cm = (ConnectivityManager) mServiceContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Example: Wi-Fi connected and doze off gives true; the same network while dozing gives
        // false, and no active network (null) gives false.
        mLc.setNetworkReachable(networkInfo != null && networkInfo.isConnected() && !mDozeModeEnabled);
    }

    public void newOutgoingCall(String to) {
        try {
            // Example: to "1001" dials "sip:1001@" followed by Server.SIP_DOMAIN. A failed invite
            // is only logged, so the caller gets no sign of it.
            mLc.invite("sip:" + to + "@" + Server.SIP_DOMAIN);
        } catch (LinphoneCoreException e) {
            Log.e(TAG, "call failed: " + e.getMessage());
        }
    }

    public static synchronized void destroy() {
        if (instance == null) {
            return;
        }
        // The receiver goes first and the instance is cleared last, after which
        // getLcIfManagerNotDestroyedOrNull returns null and createAndStart may run again.
        instance.mServiceContext.unregisterReceiver(instance.mDozeReceiver);
        instance.mLc.destroy();
        instance = null;
    }
}
