/*
 * Exercises VsipService's lifecycle: doze broadcasts that toggle the core's network reachability,
 * task removal, destroy, the generic activity handing its intent to the service, and the
 * compatibility helpers that start it. Tests that need a running service call startService first
 * and reach it through the shared service controller. The hand-off test does not, so the service
 * is not ready there.
 */
package ai.rocker.vsip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.rocker.vsip.compatibility.ApiSixteenPlus;
import ai.rocker.vsip.compatibility.ApiTwentySixPlus;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Test;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;

public class VsipServiceTest extends AppTestCase {

    @Test
    public void dozeMakesTheCoreUnreachableUntilItEnds() {
        startService();
        LinphoneCore lc = VsipManager.getLc();
        assertTrue(lc.isNetworkReachable());
        PowerManager power = (PowerManager) app().getSystemService(Context.POWER_SERVICE);

        shadowOf(power).setIsDeviceIdleMode(true);
        // The idle mode is set before the broadcast so the service sees the new state. idle(0)
        // lets the main looper deliver the broadcast before the check.
        app().sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        idle(0);
        assertFalse(lc.isNetworkReachable());

        shadowOf(power).setIsDeviceIdleMode(false);
        app().sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        idle(0);
        assertTrue(lc.isNetworkReachable());
    }

    @Test
    public void taskRemovalFollowsTheSettingAndDestroyDropsTheCore() {
        startService();
        service.get().onTaskRemoved(new Intent());
        // Comparing with the resource value keeps the test right whichever way
        // kill_service_with_task_manager is set: the service must stop itself exactly when that
        // value is true.
        assertEquals(app().getResources().getBoolean(R.bool.kill_service_with_task_manager),
                shadowOf(service.get()).isStoppedBySelf());

        // The core is fetched before destroy because afterwards the manager hands out null. The
        // kept reference shows that the core itself was destroyed.
        LinphoneCore lc = VsipManager.getLc();
        service.destroy();
        assertFalse(VsipService.isReady());
        assertNull(VsipManager.getLcIfManagerNotDestroyedOrNull());
        assertTrue(lc.isDestroyed());
    }

    @Test
    public void genericActivityHandsItsIntentToTheServiceWhenNotReady() {
        // No service is started here, so the activity finishes at once and forwards its action and
        // extras to VsipService.
        Intent intent = new Intent("ai.rocker.vsip.CALL").putExtra("no", "1001");
        LinphoneGenericActivity activity = Robolectric.buildActivity(LinphoneGenericActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(VsipService.class.getName(), started.getComponent().getClassName());
        assertEquals("ai.rocker.vsip.CALL", started.getAction());
        assertEquals("1001", started.getStringExtra("no"));
    }

    @Test
    public void compatibilityStartsTheService() {
        Intent intent = new Intent(app(), VsipService.class);
        // Each helper must record the given intent as the next started service.
        ApiSixteenPlus.startService(app(), intent);
        assertEquals(intent, shadowOf(app()).getNextStartedService());
        ApiTwentySixPlus.startService(app(), intent);
        assertEquals(intent, shadowOf(app()).getNextStartedService());
    }
}
