/*
 * Drives the girl list screen under Robolectric against BackendServer. It checks the tab labels,
 * the refresh and each tab's online count, menu navigation, the backend-down path, the
 * version-update prompt and the overlay-permission flow. Each test either calls openList, or sets
 * a UUID and starts the service before building the activity. Results are then read off views,
 * dialogs, toasts and the intents the activity starts. Asynchronous loads are waited for with
 * await and idle, so assertions that follow a refresh or a restart come only after those calls.
 */
package ai.rocker.vsip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class GirlListActivityTest extends AppTestCase {

    /**
     * Reads the text of the TextView with this id under root. A missing id makes findViewById
     * return null, so the test ends with an exception rather than a failed assertion.
     */
    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsBothTabsCountsOnlineRefreshesAndOpensSearch() {
        GirlListActivity list = openList();
        // The tabs view's first child holds one view per tab, so children 0 and 1 are the labels
        // of the all tab and the new tab, in that order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) list.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("全部", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("最新", ((TextView) tabs.getChildAt(1)).getText().toString());

        shadowOf(list).clickMenuItem(R.id.menu_refresh);
        // The backend's data gives seven entries in the full list and three in the new list.
        // Waiting for both sizes keeps the test from reading lists that are only half updated.
        await(() -> VsipUtils.GirlAllAry.size() == 7 && VsipUtils.GirlNewAry.size() == 3);
        // Gives the fragments time to redraw with the new data before their online labels are
        // read.
        idle(300);
        assertEquals(7, VsipUtils.GirlAllAry.size());
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            // Position 0 is the full list, whose label must count five online; any other position
            // is the new list, with two.
            int position = ((GirlListFragment) fragment).mPosition;
            assertEquals(position == 0 ? "線上 5 人" : "線上 2 人", text(fragment.getView(), R.id.grid_online));
        }

        shadowOf(list).clickMenuItem(R.id.action_search_icon);
        assertEquals(SearchActivity.class.getName(), next(list).getComponent().getClassName());
    }

    @Test
    public void recreatedNewTabStillShowsTheNewList() {
        LocalData.setUuid(app(), "uuid-of-this-phone");
        startService();
        // Building the activity directly, rather than through openList, keeps the controller so
        // that recreate can be called on it.
        ActivityController<GirlListActivity> controller = Robolectric.buildActivity(GirlListActivity.class).setup();
        controller.recreate();
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this
        // finds the restored page at position 1. After recreate it must still show the new list's
        // count of two, not the full list's five.
        Fragment newTab = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        await(() -> "線上 2 人".equals(text(newTab.getView(), R.id.grid_online)));
    }

    @Test
    public void memberMenuNeedsALogin() {
        GirlListActivity list = openList();
        // Without a login the profile item leads to LoginActivity. Once LocalData reports a login,
        // profile and buy open their own screens.
        shadowOf(list).clickMenuItem(R.id.menu_profile);
        assertEquals(LoginActivity.class.getName(), next(list).getComponent().getClassName());

        LocalData.setIsLogin(list, true);
        shadowOf(list).clickMenuItem(R.id.menu_profile);
        assertEquals(ProfileActivity.class.getName(), next(list).getComponent().getClassName());
        shadowOf(list).clickMenuItem(R.id.menu_buy);
        assertEquals(BuyActivity.class.getName(), next(list).getComponent().getClassName());
    }

    @Test
    public void backendDownShowsTheNetworkToast() {
        // Stopping the backend before the service starts makes the first load fail, so the network
        // toast appears and the first tab shows its empty-data text.
        BackendServer.stop();
        LocalData.setUuid(app(), "uuid-of-this-phone");
        startService();
        GirlListActivity list = open(GirlListActivity.class, null);
        awaitToast("請確認是否有連線網路");
        await(() -> "目前沒有資料".equals(text(list.getSupportFragmentManager().getFragments().get(0).getView(), R.id.empty_data)));
    }

    @Test
    public void newerVersionOffersTheUpdateAndAnEqualOneDoesNot() {
        LocalData.setUuid(app(), "uuid-of-this-phone");
        startService();
        ActivityController<GirlListActivity> controller = Robolectric.buildActivity(GirlListActivity.class).setup();
        // With the backend's default version the app offers an update whose message ends in the
        // note checked here. The null check comes first so the message is never read from a
        // missing dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("修正通話品質"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // The positive button opens the download page through an ACTION_VIEW intent, which is the
        // next activity the screen started.
        Intent view = next(controller.get());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://m.server.example/download", view.getDataString());

        // 20180724.1 is the version the launcher shows for this app, so an equal server version
        // must not prompt. Reset clears the earlier dialog, and stop then start gives the activity
        // another start on which to check.
        BackendServer.setVersion("20180724.1", "start");
        ShadowAlertDialog.reset();
        controller.stop().start();
        idle(1000);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void floatWindowIsAskedForThenShown() {
        GirlListActivity list = openList();
        // Without overlay permission, the first dialog the list shows asks for the float window.
        // Its positive button sends the user to the overlay settings page for this package.
        AlertDialog ask = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(list.getString(R.string.float_window_ask), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent settings = next(list);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:ai.rocker.vsip", settings.getDataString());

        // Once overlays are allowed and no dialog is pending, a fresh list screen adds a floating
        // TextView reading VSIP through the window manager, and the shadow records it.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowAlertDialog.reset();
        open(GirlListActivity.class, null);
        WindowManager windowManager = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().stream()
                .anyMatch(v -> v instanceof TextView && ((TextView) v).getText().toString().equals("VSIP")));
    }
}
