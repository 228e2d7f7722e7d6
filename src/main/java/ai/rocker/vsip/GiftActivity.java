/*
 * Lets the user pick one of four gifts, then confirm a point amount and send it with a nickname
 * and message. Tapping a gift tile sets the index preselected in the confirm dialog and dims the
 * other tiles. The buy button opens that dialog, and the chosen item's text becomes the points in
 * the request. The server's reply comes back through EventBus and is reported with a toast, so the
 * activity registers in onCreate and unregisters in onDestroy.
 */
package ai.rocker.vsip;

import ai.rocker.vsip.server.RequestGift;
import ai.rocker.vsip.server.ResponseGift;
import ai.rocker.vsip.server.Server;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import hugo.weaving.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GiftActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Dialog preselection index; starts at 1, matching the silver tile, and only tile taps change
     * it.
     */
    private int mPointWhich=1;
    private String mPoint="";
    /**
     * Filled from the girl_no intent extra and used for the title and the dialog text.
     */
    private String mGirlNo="";

    private LinearLayout mGiftFlower;
    private LinearLayout mGiftSilver;
    private LinearLayout mGiftRing;
    private LinearLayout mGiftCar;

    private EditText mGiftNickname;
    private EditText mGiftMessage;
    private Button mGiftBuy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        EventBus.getDefault().register(this);

        // If the extra is absent this is null, and the title then shows the app name followed by
        // null.
        mGirlNo=getIntent().getStringExtra("girl_no");
        setTitle(getString(R.string.app_name)+" "+mGirlNo);

        mGiftFlower=(LinearLayout)findViewById(R.id.gift_flower);
        mGiftSilver=(LinearLayout)findViewById(R.id.gift_silver);
        mGiftRing=(LinearLayout)findViewById(R.id.gift_ring);
        mGiftCar=(LinearLayout)findViewById(R.id.gift_car);
        mGiftNickname =(EditText) findViewById(R.id.gift_nickname);
        mGiftMessage =(EditText) findViewById(R.id.gift_message);
        mGiftBuy =(Button) findViewById(R.id.gift_buy);

        mGiftFlower.setOnClickListener(this);
        mGiftSilver.setOnClickListener(this);
        mGiftRing.setOnClickListener(this);
        mGiftCar.setOnClickListener(this);
        mGiftBuy.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.gift_flower:
                doGiftFlower();
                break;
            case R.id.gift_silver:
                doGiftSilver();
                break;
            case R.id.gift_ring:
                doGiftRing();
                break;
            case R.id.gift_car:
                doGiftCar();
                break;
            case R.id.gift_message:
                doGiftMessage();
                break;
            case R.id.gift_buy:
                doGiftBuy();
                break;
        }
    }

    /**
     * Each tile handler sets the dialog index and makes its own tile fully opaque while the other
     * three drop to 0.2. Flower is 0, silver 1, car 2 and ring 3.
     */
    private void doGiftFlower() {
        mPointWhich=0;
        mGiftFlower.setAlpha(1f);
        mGiftSilver.setAlpha(0.2f);
        mGiftRing.setAlpha(0.2f);
        mGiftCar.setAlpha(0.2f);
    }

    private void doGiftSilver() {
        mPointWhich=1;
        mGiftFlower.setAlpha(0.2f);
        mGiftSilver.setAlpha(1f);
        mGiftRing.setAlpha(0.2f);
        mGiftCar.setAlpha(0.2f);
    }

    private void doGiftRing() {
        mPointWhich=3;
        mGiftFlower.setAlpha(0.2f);
        mGiftSilver.setAlpha(0.2f);
        mGiftRing.setAlpha(1f);
        mGiftCar.setAlpha(0.2f);
    }

    private void doGiftCar() {
        mPointWhich=2;
        mGiftFlower.setAlpha(0.2f);
        mGiftSilver.setAlpha(0.2f);
        mGiftRing.setAlpha(0.2f);
        mGiftCar.setAlpha(1f);
    }

    private void doGiftMessage() {

    }

    private void doGiftBuy() {
        showGiftPointDialog();
    }

    /**
     * The callback sends the picked item's text at once and does not update mPointWhich, so the
     * next dialog again preselects the tile's index.
     */
    private void showGiftPointDialog() {
        new MaterialDialog.Builder(this)
                .title("是否確定送出點數給 "+mGirlNo+" ？")
                .items(R.array.gift_point)
                .itemsCallbackSingleChoice(mPointWhich, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        String point=text.toString();
                        requestGift(point);
                        return true;
                    }
                })
                .positiveText(R.string.gift)
                .negativeText("取消")
                .show();
    }

    /**
     * Phone is sent empty, and the recipient number comes from VsipUtils.mListViewModel. Message
     * and nickname are trimmed and credentials are Base64-encoded. ResponseGift.class names the
     * reply type that onEventMainThread receives.
     */
    private void requestGift(String point) {
        RequestGift myRequest = new RequestGift();
        myRequest.setUuid(LocalData.getUuid(this));
        myRequest.setToken(LocalData.getToken(this));
        myRequest.setAccount(Server.getBase64(LocalData.getAccount(this)));
        myRequest.setPassword(Server.getBase64(LocalData.getPassword(this)));
        myRequest.setPhone("");
        myRequest.setGirlNo(VsipUtils.mListViewModel.getModelNo());
        myRequest.setPoint(point);
        myRequest.setMessage(mGiftMessage.getText().toString().trim());
        myRequest.setNickName(mGiftNickname.getText().toString().trim());
        Server.asyncPost(myRequest, ResponseGift.class);
    }

    /**
     * Any result other than Server.RESULT_OK shows the generic error string; otherwise a success
     * toast appears.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @DebugLog
    public void onEventMainThread(ResponseGift result){
        if(!result.getResult().equals(Server.RESULT_OK)) {
            Toast.makeText(getApplication(),getString(R.string.error),Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(getApplication(), "送禮成功。", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled; other items return false.
        boolean result=false;
        switch (item.getItemId()) {
            case android.R.id.home:
                result=true;
                goBack();
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * finish() comes first so the slide-out animation applies for both the up arrow and the back
     * key.
     */
    private void goBack() {
        finish();
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_stop);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy drops EventBus's reference, so no late ResponseGift
        // reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
