/*
 * Background service that creates and starts the VsipManager core, attaches a listener to it, and
 * publishes itself through a static instance. isReady, which the launcher polls, turns true only
 * at the end of onCreate, because instance is assigned last. onDestroy undoes this: it detaches
 * the listener if the core still exists, clears instance and destroys the manager. Binding is not
 * offered, so onBind returns null.
 */
package ai.rocker.vsip;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import hugo.weaving.DebugLog;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;

public class VsipService extends Service {
	private static final String TAG = "VsipService";
	/**
	 * Nothing in this class changes it from true, so readiness here depends only on instance.
	 */
	private boolean mTestDelayElapsed = true;
	private LinphoneCoreListenerBase mListener;

    @DebugLog
    public boolean displayServiceNotification() {
        return VsipPreferences.instance().getServiceNotificationVisibility();
    }

	@Override
	@DebugLog
	public void onCreate() {
		super.onCreate();
		
        VsipManager.createAndStart(this);
        VsipManager.getLc().addListener(mListener = new LinphoneCoreListenerBase() {
			@Override
			public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
				// Call-state events that arrive before instance is set, such as during
				// createAndStart, are logged and dropped; after that, nothing further is done with
				// them.
				if (instance == null) {
					Log.i(TAG, "Service not ready, discarding call state change to " + state.toString());
					return;
				}
			}

			@Override
			public void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message) {
			}

			@Override
			public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state,
					String smessage) {
			}         			
		});
        
        // Assigned last, so isReady stays false until the core is started and the listener is
        // attached.
        instance = this;
	}

	private static VsipService instance;

    public static boolean isReady() {
		return instance != null && instance.mTestDelayElapsed;
	}

    @DebugLog
    public static VsipService instance() {
		// Throws rather than returning null, so callers must check isReady first or be sure the
		// service is running.
		if (isReady())
			return instance;

		throw new RuntimeException("VsipService not instantiated yet");
	}

	@Override
	@DebugLog
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@DebugLog
	public void onTaskRemoved(final Intent rootIntent) {
	    // A boolean resource decides whether swiping the app out of the recent tasks list stops
	    // the service.
	    if (getResources().getBoolean(R.bool.kill_service_with_task_manager)) {
		    Log.d(TAG, "Task removed, stop service");
		    stopSelf();
	    }
		super.onTaskRemoved(rootIntent);
	}

	@Override
	@DebugLog
	synchronized public void onDestroy() {
	    // The core may already be gone, so listener removal is skipped on null. Clearing instance
	    // before the manager is destroyed makes isReady false during teardown.
	    LinphoneCore lc = VsipManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(mListener);
        }
        
        instance = null;
        VsipManager.destroy();
        super.onDestroy();
	}
}
