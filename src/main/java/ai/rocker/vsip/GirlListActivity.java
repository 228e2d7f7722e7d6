/*
 * Runs the main list screen: two tabs of GirlListFragment pages backed by the shared lists
 * VsipUtils.GirlAllAry and GirlNewAry, which this activity clears and refills from server replies.
 * Startup registers with EventBus, builds the pager, loads data (first fetching a token when none
 * is stored), restricts the SIP core's audio codecs and calls FloatWindowManager for the floating
 * window. Each list reply appends its items by type and then posts an ACTION_PROMOTE EventMessage
 * for other subscribers. Every start also sends the app version and offers an update dialog when
 * the server reports a newer one.
 */
package ai.rocker.vsip;

import ai.rocker.vsip.permission.FloatWindowManager;
import ai.rocker.vsip.server.EventMessage;
import ai.rocker.vsip.server.RequestGirlList;
import ai.rocker.vsip.server.RequestToken;
import ai.rocker.vsip.server.RequestVersion;
import ai.rocker.vsip.server.ResponseGirlList;
import ai.rocker.vsip.server.ResponseToken;
import ai.rocker.vsip.server.ResponseVersion;
import ai.rocker.vsip.server.Server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;

import hugo.weaving.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.PayloadType;

public class GirlListActivity extends AppCompatActivity {

    private static final String TAG = "GirlListActivity";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);

        // Registration precedes initData so the replies to the requests it sends have a
        // subscriber.
        EventBus.getDefault().register(this);

        initPageLayout();

        initData();

        initAudio();

        FloatWindowManager.getInstance().applyOrShowFloatWindow(this);
    }

    // Enables only the G729 codec and turns on echo cancellation
    private void initAudio() {
        LinphoneCore lc = VsipManager.getLcIfManagerNotDestroyedOrNull();
        for (final PayloadType pt : lc.getAudioCodecs()) {
            try {
                // The MIME match is exact and case-sensitive, so a name differing only in case is
                // disabled.
                if (pt.getMime().equals("G729")) {
                    VsipManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(pt, true);
                } else {
                    VsipManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(pt, false);
                }
            } catch (LinphoneCoreException e) {
                // A failure on one codec is logged and the loop moves on to the next.
                Log.e(TAG, e.getLocalizedMessage());
            }

            // Logged after the change, so each line shows the resulting enabled state of that
            // codec.
            Log.d(TAG, "codec: " + pt.getMime()
                + ", rate: " + pt.getRate()
                + ", isEnabled: " + lc.isPayloadTypeEnabled(pt));
        }

        VsipManager.getLcIfManagerNotDestroyedOrNull().enableEchoCancellation(true);

        Log.d(TAG, "echo cancellation: "
            + VsipManager.getLcIfManagerNotDestroyedOrNull().isEchoCancellationEnabled());
    }

    private void initPageLayout() {
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);

        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);

        // 4 dp converted to pixels for the current screen, e.g. 8 px at density 2.0; the int cast
        // drops any fraction.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // With only two pages, a limit of 5 keeps both fragments alive when switching tabs.
        pager.setOffscreenPageLimit(5);

        tabs.setViewPager(pager);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Tab titles in page order; their count sets getCount and thus the positions getItem
         * receives. Built in a field initializer, so the outer activity's resources are needed
         * when the adapter is created.
         */
        private final String[] TITLES = {
            getString(R.string.girl_all),
            getString(R.string.girl_new),
        };

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                case 1:
                case 2:
                    // The fragment receives its tab position, 0 for the first title and 1 for the
                    // second, matching TITLES.
                    fragment = GirlListFragment.newInstance(position);
                    break;
                default:
                    fragment = null;
                    break;
            }

            return fragment;
        }
    }

    private void initData() {
        // Without a stored token the lists wait: the ResponseToken handler stores the token and
        // calls initData again, which then takes the else branch; a non-OK token reply requests
        // nothing further.
        if (LocalData.getToken(this).isEmpty()) {
            requestToken();
        } else {
            // Clearing first keeps a refresh from duplicating entries, since list replies only
            // append.
            clearData();
            // Two separate requests whose replies can arrive in any order; the handler tells them
            // apart by getType.
            requestGirlList("all");
            requestGirlList("new");
        }
    }

    private void requestToken() {
        RequestToken myRequest = new RequestToken();
        myRequest.setUuid(LocalData.getUuid(this));
        Server.asyncPost(myRequest, ResponseToken.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @DebugLog
    public void onEventMainThread(ResponseToken result) {
        if (result.getResult().equals(Server.RESULT_OK)) {
            LocalData.setToken(this, result.getToken());
            initData();
        }
    }

    private void clearData() {
        VsipUtils.GirlAllAry.clear();
        VsipUtils.GirlNewAry.clear();
    }

    private void requestGirlList(String type) {
        RequestGirlList myRequest = new RequestGirlList();
        myRequest.setUuid(LocalData.getUuid(this));
        myRequest.setToken(LocalData.getToken(this));
        myRequest.setType(type);
        Server.asyncPost(myRequest, ResponseGirlList.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @DebugLog
    public void onEventMainThread(ResponseGirlList result) {
        if (result.getResult().equals(Server.RESULT_OK)) {
            // Items go to the list matching the reply's type; a type other than all or new is
            // dropped.
            for (ResponseGirlList.GirlItemsEntity item : result.getGirl_items()) {
                String type = result.getType();

                if (type.equals("all")) {
                    VsipUtils.GirlAllAry.add(item);
                } else if (type.equals("new")) {
                    VsipUtils.GirlNewAry.add(item);
                }
            }
        }

        // Posted after every list reply, including a non-OK one, so one initData leads to two
        // update messages.
        updatePromoteUI();
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @DebugLog
    private void updatePromoteUI() {
        EventMessage eventMessage = new EventMessage("update ui");
        // ACTION_PROMOTE means "update ui". This activity only handles ACTION_NETWORK (a toast), so
        // ACTION_PROMOTE is left to other subscribers.
        eventMessage.setAction(EventMessage.ACTION_PROMOTE);
        EventBus.getDefault().post(eventMessage);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hot, menu);
        return true;
    }

    /**
     * Returns true for every item, handled here or not; menu_refresh reloads both lists through
     * initData.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search_icon:
            case R.id.action_search_text:
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_stop);
                break;
            case R.id.menu_refresh:
                initData();
                break;
            case R.id.menu_profile:
                goMember(ProfileActivity.class);
                break;
            case R.id.menu_buy:
                goMember(BuyActivity.class);
                break;
        }

        return true;
    }

    // Member screens need a login first, as GirlDetailActivity.goGift does.
    private void goMember(Class<? extends Activity> memberActivity) {
        Intent intent = new Intent(this, LocalData.getIsLogin(this) ? memberActivity : LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_stop);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @DebugLog
    public void onEventMainThread(EventMessage eventMessage) {
        // Only ACTION_NETWORK is handled, showing its message as a short toast; other actions are
        // ignored here.
        switch (eventMessage.getAction()) {
            case EventMessage.ACTION_NETWORK:
                Toast.makeText(this, eventMessage.getMessage(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to this screen checks the version again.
        requestVersion();
    }

    private void requestVersion() {
        RequestVersion myRequest = new RequestVersion();
        myRequest.setUuid(LocalData.getUuid(this));
        myRequest.setToken(LocalData.getToken(this));
        // The same version string is hard-coded in isUpdate, so both must change together.
        myRequest.setVer("20180724.1");
        Server.asyncPost(myRequest, ResponseVersion.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @DebugLog
    public void onEventMainThread(ResponseVersion result) {
        // The dialog is shown only when the server version is newer and its status is exactly
        // start.
        if (isUpdate(result.getVer()) && result.getStatus().equals("start")) {
            showUpdateDialog(result.getUpdate(), result.getMemo());
        }
    }

    // Versions look like "yyyyMMdd.n": compare the date part first, then the number
    @DebugLog
    private boolean isUpdate(String ver) {
        Log.d(TAG, "BuildConfig.VERSION_NAME: 20180724.1");

        // Defaults to false, which is also the result when either date part cannot be parsed.
        boolean isUpdate = false;
        try {
            String[] appVersions = "20180724.1".split("\\.");
            String[] serverVersions = ver.split("\\.");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);

            Date app1stVersion = sdf.parse(appVersions[0]);
            int app2ndVersion = Integer.parseInt(appVersions[1]);

            Date server1stVersion = sdf.parse(serverVersions[0]);
            int server2ndVersion = Integer.parseInt(serverVersions[1]);

            // Example: a later server date gives true whatever the numbers; on the same date, app
            // .1 against server .2 gives true and against server .1 gives false; an earlier server
            // date gives false.
            if (app1stVersion.after(server1stVersion)) {
                isUpdate = false;
            }

            if (app1stVersion.before(server1stVersion)) {
                isUpdate = true;
            }

            if (app1stVersion.compareTo(server1stVersion) == 0) {
                if (app2ndVersion < server2ndVersion) {
                    isUpdate = true;
                } else {
                    isUpdate = false;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isUpdate;
    }

    /**
     * Not cancelable, so only a button closes it; confirm opens url with ACTION_VIEW and cancel
     * just dismisses.
     */
    private void showUpdateDialog(final String url, String memo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remind_you));
        builder.setMessage(getString(R.string.app_update) + "\n\n" + memo);
        builder.setCancelable(false);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @DebugLog
    protected void onDestroy() {
        // Unregistering stops EventBus from holding this activity or delivering events to it after
        // destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
