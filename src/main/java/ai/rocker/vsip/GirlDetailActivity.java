/*
 * Shows one girl's profile screen: on create it requests the detail for the number kept in
 * VsipUtils.mListViewModel, and while logged in it refreshes the user's point balance on each
 * resume. Both replies arrive as EventBus events on the main thread. The detail reply fills the
 * text and avatar views, then probes the intro-voice URL and either wires a play/pause toggle or
 * hides that control. Playback uses one MediaPlayer prepared off the main thread by the Player
 * task, with playPause and initialStage tracking which icon the toggle shows and whether a fresh
 * prepare is needed. The gift button checks login and the cached point count before opening
 * GiftActivity.
 */
package ai.rocker.vsip;

import ai.rocker.vsip.server.RequestGirlDetail;
import ai.rocker.vsip.server.RequestPoint;
import ai.rocker.vsip.server.ResponseGirlDetail;
import ai.rocker.vsip.server.ResponsePoint;
import ai.rocker.vsip.server.Server;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;

import hugo.weaving.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GirlDetailActivity extends AppCompatActivity {

    private LinearLayout mAllLayout;

    /**
     * Last successful detail reply, set in the ResponseGirlDetail subscriber and read by goGift
     * and the voice toggle.
     */
    private ResponseGirlDetail mResult;

    private SmartImageView mBanner;

    private SmartImageView mAvatar;

    private TextView mNo, mName, mWorkTime, mIntroVoice, mGift;

    TextView mStatus;

    private RelativeLayout storeCall;

    View.OnClickListener mStoreCallListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Single player for the intro voice: created in initMediaPlayer, prepared by the Player task,
     * released in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Prepare task kept so onDestroy can cancel it.
     */
    private Player mPlayer;

    private ProgressDialog progressDialog;

    /**
     * True while the toggle shows the pause icon, that is, after a tap that starts or resumes
     * playback; cleared by the next tap, by onPause, by completion or by a failed prepare.
     */
    private boolean playPause;

    /**
     * True when the player holds no prepared source, so the next play tap must start a Player task
     * instead of resuming; set false after a successful start and back to true on completion.
     */
    private boolean initialStage = true;

    /**
     * Point balance from the last OK ResponsePoint; stays 0 while logged out or before any reply,
     * which makes goGift refuse.
     */
    private int mPoint = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_girl);

        // Network calls (reachability check) are made on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAllLayout = (LinearLayout) findViewById(R.id.all_layout);

        mBanner = (SmartImageView) findViewById(R.id.image_banner);
        mAvatar = (SmartImageView) findViewById(R.id.store_logo_dir);

        mNo = (TextView) findViewById(R.id.no);
        mName = (TextView) findViewById(R.id.name);
        mWorkTime = (TextView) findViewById(R.id.work_time);
        mStatus = (TextView) findViewById(R.id.status);
        mIntroVoice = (TextView) findViewById(R.id.intro_voice);
        mGift = (TextView) findViewById(R.id.gift);
        mGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goGift();
            }
        });

        // Registering before the request below is sent means the subscriber is in place when the
        // reply is posted.
        EventBus.getDefault().register(this);

        requestGirlDetail();
    }

    /**
     * Logged-out users go to LoginActivity; logged-in users need at least 100 points, e.g. mPoint
     * 99 shows the shortage toast while 100 opens GiftActivity with the girl's number as the
     * girl_no extra.
     */
    private void goGift() {
        if (LocalData.getIsLogin(this)) {
            if (mPoint < 100) {
                Toast.makeText(this, "很抱歉，目前點數不足，無法進行送禮。", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, GiftActivity.class);
                intent.putExtra("girl_no", mResult.getGirl().getNo());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_stop);
            }
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_stop);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @DebugLog
    public void onEventMainThread(ResponsePoint result) {
        // A non-OK result keeps the previous mPoint value.
        if (!result.getResult().equals(Server.RESULT_OK)) {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_LONG).show();
        } else {
            mPoint = Integer.parseInt(result.getPoint());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, not only on create, so the balance
        // is refreshed on every visit.
        if (LocalData.getIsLogin(this)) {
            requestPoint();
        }
    }

    /**
     * Sends the stored uuid and token plus the Base64-encoded account and password with an empty
     * phone; the ResponsePoint subscriber above handles the reply.
     */
    private void requestPoint() {
        RequestPoint myRequest = new RequestPoint();
        myRequest.setUuid(LocalData.getUuid(this));
        myRequest.setToken(LocalData.getToken(this));
        myRequest.setAccount(Server.getBase64(LocalData.getAccount(this)));
        myRequest.setPassword(Server.getBase64(LocalData.getPassword(this)));
        myRequest.setPhone("");
        Server.asyncPost(myRequest, ResponsePoint.class);
    }

    private void requestGirlDetail() {
        RequestGirlDetail myRequest = new RequestGirlDetail();
        myRequest.setUuid(LocalData.getUuid(this));
        myRequest.setToken(LocalData.getToken(this));
        // The girl number is read from the model held statically in VsipUtils, so that model must
        // be set before this activity starts.
        myRequest.setGirlNo(VsipUtils.mListViewModel.getModelNo());
        Server.asyncPost(myRequest, ResponseGirlDetail.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @DebugLog
    public void onEventMainThread(ResponseGirlDetail result) {
        // On a non-OK result mResult stays unset and the detail layout is not made visible.
        if (!result.getResult().equals(Server.RESULT_OK)) {
            Toast.makeText(getApplication(), getString(R.string.error), Toast.LENGTH_LONG).show();
        } else {
            mResult = result;
            initData();

            // The voice URL has ':8888' rewritten to ':1111' before use; the click handler in
            // initMediaPlayer repeats the same rewrite, so both must change together.
            String introVoiceUrl = mResult.getGirl().getIntro_voice().replace(":8888", ":1111");
            Log.i("vic", "getIntro_voice(): " + introVoiceUrl);
            // The check can block the main thread for roughly the two 500 ms timeouts; an
            // unreachable URL hides the voice control and no MediaPlayer is created.
            if (isUrlReachable(introVoiceUrl))  {
                initMediaPlayer();
            } else {
                mIntroVoice.setVisibility(View.GONE);
            }
        }
    }

    public void initData() {
        mStatus.setText(mResult.getGirl().getStatus());

        // The first known status text is colored red, the second green, and any other text black
        // with alpha 0x75.
        if (mStatus.getText().equals("熱線中")) {
            mStatus.setTextColor(Color.parseColor("#FF0505"));
        } else if (mStatus.getText().equals("待線中")) {
            mStatus.setTextColor(Color.parseColor("#22D215"));
        } else {
            mStatus.setTextColor(Color.parseColor("#75000000"));
        }

        mNo.setText("指定編號：" + mResult.getGirl().getNo());
        mName.setText(mResult.getGirl().getName());
        mWorkTime.setText(" 工作時間：" + mResult.getGirl().getWork_time());

        // An empty avatar URL leaves the image view's default content.
        if (!mResult.getGirl().getAvatar().isEmpty()) {
            mAvatar.setImageUrl(mResult.getGirl().getAvatar());
        }

        // The detail layout is made visible only after every field has been filled.
        mAllLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only for HTTP 200; any other code, a malformed URL or an I/O error such as a
     * timeout gives false.
     */
    public boolean isUrlReachable(String urlString) {
        boolean reachable = false;
        try {
            URL url = new URL(urlString);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Connecting may take at most 500 ms, and so may waiting for the reply.
            urlConnection.setConnectTimeout(500);
            urlConnection.setReadTimeout(500);
            int responseCode = urlConnection.getResponseCode();
            // The connection is closed as soon as the status code is known; the body is never
            // read.
            urlConnection.disconnect();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                reachable = true;
            } else {
                reachable = false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return reachable;
    }

    /**
     * Only wires the toggle; no data source is set until the first tap starts a Player task.
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        progressDialog = new ProgressDialog(this);

        mIntroVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tap cycle: the first tap shows pause and starts preparing, the second pauses,
                // the third resumes the already prepared player without another prepare.
                if (!playPause) {
                    mIntroVoice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pause_circle_filled_white_48dp, 0, 0, 0);
                    if (initialStage) {
                        String introVoiceUrl = mResult.getGirl().getIntro_voice().replace(":8888", ":1111");
                        Log.i("vic", "getIntro_voice(): " + introVoiceUrl);
                        // Preparing runs on the thread pool so the main thread is not blocked
                        // while the stream loads.
                        mPlayer = (Player) new Player().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, introVoiceUrl);
                    } else {
                        if (!mediaPlayer.isPlaying())
                            mediaPlayer.start();
                    }
                    // Set before preparation finishes, so a tap while preparing takes the pause
                    // branch, where isPlaying is false and nothing is paused.
                    playPause = true;
                } else {
                    mIntroVoice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_circle_filled_white_48dp, 0, 0, 0);
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    playPause = false;
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mediaPlayer is null unless the voice URL passed the reachability check, hence the null
        // test; leaving the screen pauses playback and resets the icon, so a later tap resumes.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mIntroVoice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_circle_filled_white_48dp, 0, 0, 0);
            playPause = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                ret = true;
                break;
        }

        return ret;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Both the action bar home button and the back key end here, finishing with the slide-out
     * animation.
     */
    private void goBack() {
        this.finish();
        this.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_stop);
    }

    /**
     * Prepares mediaPlayer from the URL in doInBackground while progressDialog is shown, then on
     * the main thread starts playback on success or resets the player and toggle on failure.
     */
    class Player extends AsyncTask<String, Void, Boolean> {

        @DebugLog
        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean prepared = false;

            try {
                mediaPlayer.setDataSource(strings[0]);
                // Registered before prepare; on completion it stops and resets the player to idle
                // and sets initialStage, so the next tap sets the data source and prepares again.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @DebugLog
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        initialStage = true;
                        playPause = false;
                        mIntroVoice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_circle_filled_white_48dp, 0, 0, 0);
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                });
                // prepare blocks until the stream is ready, which is why it runs in the
                // background; any exception from setDataSource or prepare yields false.
                mediaPlayer.prepare();
                prepared = true;
            } catch (Exception e) {
                Log.e("MyAudioStreamingApp", String.valueOf(e.getMessage()));
                prepared = false;
            }
            return prepared;
        }

        @DebugLog
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog.isShowing()) progressDialog.cancel();
            if (aBoolean) {
                mediaPlayer.start();
                // From now on taps pause or resume this prepared player instead of preparing
                // again.
                initialStage = false;
            } else {
                // A failed prepare leaves the player unusable: back to idle, so the next tap tries again.
                mediaPlayer.reset();
                playPause = false;
                mIntroVoice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_circle_filled_white_48dp, 0, 0, 0);
            }
        }

        @DebugLog
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("準備中...");
            progressDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The task is cancelled with interrupt before the player it uses is released.
        if (mPlayer != null) mPlayer.cancel(true);
        if (mediaPlayer != null) mediaPlayer.release();
        super.onDestroy();
    }
}
