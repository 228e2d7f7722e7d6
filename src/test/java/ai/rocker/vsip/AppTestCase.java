package ai.rocker.vsip;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend stand-in and the SIP service for each test, and cleans up after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ServiceController<VsipService> service;

    @Before
    public void startBackend() {
        BackendServer.start();
    }

    @After
    public void cleanUp() throws Exception {
        if (service != null && VsipService.isReady()) {
            service.destroy();
        }
        java.lang.reflect.Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
        VsipUtils.GirlAllAry.clear();
        VsipUtils.GirlNewAry.clear();
        BackendServer.start();
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates the started service, as the system would. */
    protected void startService() {
        service = Robolectric.buildService(VsipService.class, new Intent(Intent.ACTION_MAIN)).create();
    }

    /** Opens the list screen with a UUID and the service running, and waits for both lists. */
    protected GirlListActivity openList() {
        LocalData.setUuid(app(), "uuid-of-this-phone");
        startService();
        GirlListActivity list = open(GirlListActivity.class, null);
        await(() -> VsipUtils.GirlAllAry.size() == 7 && VsipUtils.GirlNewAry.size() == 3);
        return list;
    }

    /** Signs up through the login screen with READ_PHONE_STATE granted; the user is logged in after. */
    protected void signUp(String account, String password) {
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((TextView) login.findViewById(R.id.account)).setText(account);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.signup).performClick();
        await(login::isFinishing);
        controller.pause().stop().destroy();
    }

    /** The first view of this type under root. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the main looper and the network threads run for a while. */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Idles the main looper until the condition holds, while replies arrive on other threads. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        do {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (!condition.getAsBoolean());
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts an activity with an intent and waits until it is up. */
    protected static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The intent of the screen that this activity opened next. */
    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
