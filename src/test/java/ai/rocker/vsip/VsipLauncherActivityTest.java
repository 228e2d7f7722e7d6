package ai.rocker.vsip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class VsipLauncherActivityTest extends AppTestCase {

    @Test
    public void startKeepsUuidStartsServiceAndOpensTheList() {
        ActivityController<VsipLauncherActivity> launcher = Robolectric.buildActivity(VsipLauncherActivity.class).setup();
        assertEquals("ver: 20180724.1", ((TextView) launcher.get().findViewById(R.id.version)).getText().toString());
        String uuid = LocalData.getUuid(app());
        assertFalse(uuid.isEmpty());

        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(VsipService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(VsipService.class, started).create();
        assertTrue(VsipService.isReady());

        await(() -> launcher.get().isFinishing());
        Intent list = next(launcher.get());
        assertEquals(GirlListActivity.class.getName(), list.getComponent().getClassName());

        open(GirlListActivity.class, list);
        await(() -> VsipUtils.GirlAllAry.size() == 7 && VsipUtils.GrilNewAry.size() == 3);
        assertEquals(uuid, LocalData.getUuid(app()));
        assertFalse(LocalData.getToken(app()).isEmpty());
    }
}
