/*
 * Switches call audio to a Bluetooth headset over the SCO link. initBluetooth checks the adapter,
 * keeps the AudioManager and asks the system for the headset profile proxy; the answer comes later
 * through onServiceConnected, which turns SCO on if a headset is already connected, and
 * onServiceDisconnected turns it off again. initBluetooth must run first, because both callbacks
 * use the AudioManager it sets.
 */
package ai.rocker.vsip;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * Routes call audio to a connected Bluetooth headset.
 */
public class BluetoothManager implements BluetoothProfile.ServiceListener {
    private static final String TAG = "BluetoothManager";

    private static BluetoothManager instance;

    private AudioManager mAudioManager;
    private BluetoothHeadset mBluetoothHeadset;

    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    /**
     * Asks for the headset profile when the device has a Bluetooth adapter that is on.
     */
    public void initBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Log.i(TAG, "no Bluetooth adapter, or it is off");
            return;
        }
        // Needs the running VsipService for its context, so this is called only after the service
        // exists.
        Context context = VsipService.instance().getApplicationContext();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Returns at once; the proxy is handed to onServiceConnected on this listener once the
        // system has bound it.
        adapter.getProfileProxy(context, this, BluetoothProfile.HEADSET);
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.HEADSET) {
            mBluetoothHeadset = (BluetoothHeadset) proxy;
            // Only a headset connected at the moment the proxy arrives is handled; one that
            // connects later does not start SCO here.
            if (!mBluetoothHeadset.getConnectedDevices().isEmpty()) {
                Log.i(TAG, "headset connected, routing call audio to Bluetooth");
                // The SCO flag is set before the link is started so audio follows the link as soon
                // as it comes up.
                mAudioManager.setBluetoothScoOn(true);
                mAudioManager.startBluetoothSco();
            }
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.HEADSET) {
            mBluetoothHeadset = null;
            mAudioManager.stopBluetoothSco();
            mAudioManager.setBluetoothScoOn(false);
        }
    }
}
