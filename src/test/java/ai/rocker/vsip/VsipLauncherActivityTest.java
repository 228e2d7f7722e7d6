/*
 * Starts the app through VsipLauncherActivity and checks where it leads, with and without a
 * Bluetooth headset. launch() plays both halves of startup: it builds VsipService from the
 * recorded start intent, waits for the launcher to finish and returns the screen it started. The
 * tests then check audio routing, the stored UUID, and the codec and echo settings the service
 * leaves on the core.
 */
package ai.rocker.vsip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.TextView;

import org.junit.Test;
import org.linphone.core.PayloadType;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothHeadset;

public class VsipLauncherActivityTest extends AppTestCase {

    /** Runs the launcher and the service it starts, and returns the screen it opened. */
    private Intent launch() {
        ActivityController<VsipLauncherActivity> launcher = Robolectric.buildActivity(VsipLauncherActivity.class).setup();
        // The launcher shows the app version and creates a UUID on its first run.
        assertEquals("ver: 20180724.1", ((TextView) launcher.get().findViewById(R.id.version)).getText().toString());
        assertFalse(LocalData.getUuid(app()).isEmpty());

        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(VsipService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service and does not run it, so it is created here
        // from the recorded intent and kept in the shared service field.
        service = Robolectric.buildService(VsipService.class, started).create();
        assertTrue(VsipService.isReady());

        await(() -> launcher.get().isFinishing());
        return next(launcher.get());
    }

    @Test
    public void startOpensTheListWithG729AndTheBluetoothHeadset() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The app needs a headset profile with one connected device, registered on an enabled
        // adapter, to turn Bluetooth SCO on.
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        ((ShadowBluetoothHeadset) Shadow.extract(headset)).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:AA:BB"));
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setProfileProxy(BluetoothProfile.HEADSET, headset);
        shadowAdapter.setEnabled(true);

        Intent list = launch();
        assertEquals(GirlListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).isBluetoothScoOn());
        String uuid = LocalData.getUuid(app());

        open(GirlListActivity.class, list);
        await(() -> VsipUtils.GirlAllAry.size() == 7 && VsipUtils.GirlNewAry.size() == 3);
        // Opening the list keeps the UUID the launcher created.
        assertEquals(uuid, LocalData.getUuid(app()));
        for (PayloadType pt : VsipManager.getLc().getAudioCodecs()) {
            // G729 must be on and every other codec off. The mime is the failure message, so a
            // broken case names its codec. The core starts with G729 off and the rest on, so the
            // app has to change all five.
            assertEquals(pt.getMime(), pt.getMime().equals("G729"), VsipManager.getLc().isPayloadTypeEnabled(pt));
        }
        assertTrue(VsipManager.getLc().isEchoCancellationEnabled());
    }

    @Test
    public void startWithoutBluetoothStillOpensTheList() {
        // With Bluetooth unsupported, Robolectric gives no default adapter. Startup must still
        // reach the list, with SCO left off.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(GirlListActivity.class.getName(), launch().getComponent().getClassName());
        assertFalse(((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).isBluetoothScoOn());
    }
}
