/*
 * Tests the host detail screen reached from the list: displayed fields and status colour, playing
 * the intro voice, placing a SIP call, the reachability check timing out, and the gift flow. Media
 * playback uses Robolectric's ShadowMediaPlayer, which can play only data sources registered with
 * addMediaInfo, and a create listener collects every player the screen makes. Each test opens the
 * list first so the host lists and the SIP service exist.
 */
package ai.rocker.vsip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import ai.rocker.vsip.server.Server;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class GirlDetailActivityTest extends AppTestCase {
    /**
     * The shadow player knows this source only after addMediaInfo has registered it.
     */
    private static final String VOICE = "https://m.server.example:55816/files/voice.wav";

    /** Taps the host at this index of the "all" tab and opens the detail screen it starts. */
    private GirlDetailActivity tapHost(GirlListActivity list, int index) {
        // The first fragment holds the "all" tab.
        GridView grid = (GridView) list.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.gridview);
        // Grid positions are offset by two, so host 0 is clicked at position 2.
        grid.performItemClick(null, 2 + index, 0);
        Intent detail = next(list);
        assertEquals(GirlDetailActivity.class.getName(), detail.getComponent().getClassName());
        GirlDetailActivity activity = open(GirlDetailActivity.class, detail);
        // all_layout becomes visible only after the detail reply has filled the screen.
        await(() -> activity.findViewById(R.id.all_layout).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static TextView text(GirlDetailActivity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void detailShowsTheHostPlaysHerVoiceAndCalls() {
        // MediaInfo(200, 0) gives a 200 ms clip that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOICE), new ShadowMediaPlayer.MediaInfo(200, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        GirlDetailActivity detail = tapHost(openList(), 0);
        assertEquals("指定編號：1001", text(detail, R.id.no).getText().toString());
        assertEquals("林小雨", text(detail, R.id.name).getText().toString());
        assertEquals(" 工作時間：20:00 ~ 04:00", text(detail, R.id.work_time).getText().toString());
        // The status colour differs from the one the offline host gets in
        // offlineHostIsGreyAndHerMissingVoiceIsHidden.
        assertEquals(Color.parseColor("#FF0505"), text(detail, R.id.status).getCurrentTextColor());
        // The avatar loads asynchronously, so the test waits for a drawable.
        await(() -> ((ImageView) detail.findViewById(R.id.store_logo_dir)).getDrawable() != null);

        assertEquals(View.VISIBLE, text(detail, R.id.intro_voice).getVisibility());
        text(detail, R.id.intro_voice).performClick();
        await(() -> !players.isEmpty() && players.get(0).isPlaying());

        // The call address is built from the stored account and password, so they are set before
        // the tap.
        LocalData.setAccount(detail, "amy");
        LocalData.setPassword(detail, "secret");
        detail.findViewById(R.id.call).performClick();
        // invite adds the call to the core at once, so one call is listed right after the tap.
        LinphoneCall[] calls = VsipManager.getLc().getCalls();
        assertEquals(1, calls.length);
        // Traced: account "amy" and password "secret" are joined with "@@@@" and hashed with MD5
        // to form the user part, at the SIP domain.
        assertEquals("sip:" + Server.getMD5("amy@@@@secret") + "@app.server.example:50000", calls[0].getRemoteAddress());
    }

    @Test
    public void voiceThatFailsToPrepareIsPreparedAgainOnTheNextTap() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        GirlDetailActivity detail = tapHost(openList(), 0);

        // Preparing fails since the source is not registered yet; the progress dialog closes and
        // nothing plays.
        text(detail, R.id.intro_voice).performClick(); // the player knows no such stream yet
        Dialog preparing = ShadowDialog.getLatestDialog();
        await(() -> !preparing.isShowing());
        assertFalse(players.get(0).isPlaying());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOICE), new ShadowMediaPlayer.MediaInfo(200, 0));
        text(detail, R.id.intro_voice).performClick();
        // The same first player is prepared again rather than a new one, as players.get(0) now
        // plays.
        await(() -> players.get(0).isPlaying());
    }

    @Test
    public void voiceServerThatNeverAnswersCountsAsUnreachable() throws Exception {
        // Port 0 picks a free port; the socket accepts connections but never answers, and
        // try-with-resources closes it after the test.
        try (ServerSocket silent = new ServerSocket(0)) {
            GirlDetailActivity detail = tapHost(openList(), 0);
            // Runs on a pool thread and is bounded to 5 seconds, so the test fails instead of
            // hanging if the check never gives up.
            CompletableFuture<Boolean> reachable = CompletableFuture.supplyAsync(
                () -> detail.isUrlReachable("http://localhost:" + silent.getLocalPort() + "/voice.wav"));
            assertFalse(reachable.get(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void offlineHostIsGreyAndHerMissingVoiceIsHidden() {
        // Host 5 in the "all" list is offline and has no intro voice.
        GirlDetailActivity detail = tapHost(openList(), 5);
        assertEquals("劉佳穎", text(detail, R.id.name).getText().toString());
        assertEquals(Color.parseColor("#75000000"), text(detail, R.id.status).getCurrentTextColor());
        assertEquals(View.GONE, text(detail, R.id.intro_voice).getVisibility());
    }

    @Test
    public void giftNeedsALoginAndAHundredPointsThenSpendsThem() {
        openList();
        // Sets the chosen host directly instead of tapping, and builds through a controller so the
        // screen can be paused and resumed later.
        VsipUtils.mListViewModel = VsipUtils.GirlAllAry.get(1);
        ActivityController<GirlDetailActivity> controller = Robolectric.buildActivity(GirlDetailActivity.class).setup();
        GirlDetailActivity detail = controller.get();
        await(() -> detail.findViewById(R.id.all_layout).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.gift).performClick();
        // With nobody logged in, the gift button opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), next(detail).getComponent().getClassName());

        signUp("gina", "secret");
        // Pausing and resuming makes the screen read the login and points again; idle lets the
        // reply arrive.
        controller.pause().resume();
        idle(300);
        detail.findViewById(R.id.gift).performClick();
        // A new account has zero points, below the hundred a gift needs.
        assertEquals("很抱歉，目前點數不足，無法進行送禮。", ShadowToast.getTextOfLatestToast());

        BackendServer.credit("gina", 500);
        controller.pause().resume();
        idle(300);
        detail.findViewById(R.id.gift).performClick();
        Intent giftIntent = next(detail);
        // "1002" is the number of the host at index 1.
        assertEquals("1002", giftIntent.getStringExtra("girl_no"));

        GiftActivity gift = open(GiftActivity.class, giftIntent);
        gift.findViewById(R.id.gift_silver).performClick();
        gift.findViewById(R.id.gift_buy).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The gift dialog opens with index 1 selected, matching the silver choice.
        assertEquals(1, dialog.getSelectedIndex());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        awaitToast("送禮成功。");
        // Traced: 500 credited minus the 300 the silver gift costs leaves 200.
        assertEquals(200, BackendServer.balance("gina"));
    }
}
