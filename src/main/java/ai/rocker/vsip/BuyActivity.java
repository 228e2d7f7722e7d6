/*
 * Collects a phone number, a payment method and a purchase amount, posts a payment request, and on
 * the reply opens PayActivity. The two pickers write the visible text and the chosen index back
 * into fields, and the payment picker also sets mBuyType, which requestPay later sends. The buy
 * button runs isDataOk first and sends only when it passes. The reply arrives through EventBus, so
 * the activity registers in onCreate and unregisters in onDestroy.
 */
package ai.rocker.vsip;

import ai.rocker.vsip.server.RequestPay;
import ai.rocker.vsip.server.ResponsePay;
import ai.rocker.vsip.server.Server;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import hugo.weaving.DebugLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BuyActivity extends AppCompatActivity {

    /**
     * Static so the HTML from the payment reply stays reachable after this activity finishes; it
     * holds the last reply until the next one overwrites it.
     */
    public static String mHtml="";
    /**
     * Indexes preselected when each picker opens; they start at 1 and then track the user's last
     * choice.
     */
    private int mPaymentWhich=1;
    private int mCashWhich=1;
    /**
     * Payment code sent to the server; it stays null until a payment method is picked, since only
     * setBuyType writes it.
     */
    private String mBuyType;

    private TextView mPayment;
    private TextView mCash;
    private Button mBuy;
    private AutoCompleteTextView mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPhone=(AutoCompleteTextView)findViewById(R.id.phone);
        mPayment=(TextView)findViewById(R.id.payment);
        mCash=(TextView)findViewById(R.id.cash);
        mBuy=(Button)findViewById(R.id.buy);

        mPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPaymentDialog();
            }
        });

        mCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCashDialog();
            }
        });

        mBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isDataOk()){
                    requestPay();
                }
            }
        });

        // Lets onEventMainThread receive the ResponsePay that follows requestPay.
        EventBus.getDefault().register(this);
    }

    /**
     * Checks all three fields and gathers every failure into one toast instead of stopping at the
     * first. Messages are appended with no separator, so an empty phone and an empty amount show
     * both texts run together.
     */
    @DebugLog
    private boolean isDataOk() {
        boolean okFlag=true;
        String phone=mPhone.getText().toString().trim();
        String payment=mPayment.getText().toString().trim();
        String cash=mCash.getText().toString().trim();

        boolean hasErrorFlag=false;
        StringBuilder sb=new StringBuilder();
        if(phone.isEmpty()){
            hasErrorFlag=true;
            sb.append("請輸入「手機號碼」");
        }else{
            if(!isPhone(phone)){
                hasErrorFlag=true;
                sb.append("不正確的「手機號碼」");
            }
        }

        if(payment.isEmpty()){
            hasErrorFlag=true;
            sb.append("請選擇 「付費方式」");
        }

        if(cash.isEmpty()){
            hasErrorFlag=true;
            sb.append("請選擇 「購買金額」");
        }

        if(hasErrorFlag){
            Toast.makeText(this,sb.toString(),Toast.LENGTH_LONG).show();
            okFlag=false;
        }
        return okFlag;
    }

    /**
     * find() looks for 09 followed by exactly eight digits anywhere in the input, so 0912345678
     * passes and 0812345678 does not.
     */
    public boolean isPhone(String p) {
        String input="09[0-9]{8}";
        Pattern pattern = Pattern.compile(input);
        Matcher matcher = pattern.matcher(p);
        return matcher.find();
    }

    /**
     * Account and password are Base64-encoded, while phone and amount go out as the raw, untrimmed
     * field text.
     */
    private void requestPay() {
        RequestPay myRequest = new RequestPay();
        myRequest.setUuid(LocalData.getUuid(this));
        myRequest.setToken(LocalData.getToken(this));
        myRequest.setAccount(Server.getBase64(LocalData.getAccount(this)));
        myRequest.setPassword(Server.getBase64(LocalData.getPassword(this)));
        myRequest.setPhone(mPhone.getText().toString());
        myRequest.setBuytype(mBuyType);
        myRequest.setPoint(mCash.getText().toString());
        Server.asyncPostWeb(myRequest);
    }

    /**
     * Stores the HTML, opens PayActivity with a slide animation, then finishes so going back from
     * PayActivity skips this form.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @DebugLog
    public void onEventMainThread(ResponsePay result){
        mHtml=result.getmHtml();

        Intent intent = new Intent(this, PayActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_stop);
        finish();
    }

    private void showPaymentDialog() {
        new MaterialDialog.Builder(this)
                .title("請選擇付費方式？")
                .items(R.array.payment)
                .itemsCallbackSingleChoice(mPaymentWhich, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Cancel leaves the field, mBuyType and the index untouched, because only
                        // this callback writes them.
                        mPayment.setText(text);
                        setBuyType(which);
                        mPaymentWhich=which;
                        return true;
                    }
                })
                .positiveText("確定")
                .negativeText("取消")
                .show();
    }

    /**
     * Maps the picker index to the server's payment code, so R.array.payment must list methods in
     * this order; for example, index 2 gives STOREHILIFEET. Any other index leaves mBuyType
     * unchanged.
     */
    private void setBuyType(int which) {
        switch (which) {
            case 0:
                mBuyType="CREDITCARD";
                break;
            case 1:
                mBuyType="STOREFAMI";
                break;
            case 2:
                mBuyType="STOREHILIFEET";
                break;
            case 3:
                mBuyType="STOREOKGO";
                break;
            case 4:
                mBuyType="ATM";
                break;
        }
    }

    private void showCashDialog() {
        new MaterialDialog.Builder(this)
                .title("請選擇購買金額？")
                .items(R.array.cash)
                .itemsCallbackSingleChoice(mCashWhich, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The chosen item's text is exactly what requestPay sends as the point
                        // value.
                        mCash.setText(text);
                        mCashWhich=which;
                        return true;
                    }
                })
                .positiveText("確定")
                .negativeText("取消")
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=false;
        // Only the up arrow is handled; other items return false, so default handling still runs.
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
     * Called right after finish() so the slide-out animation applies to this exit; both back paths
     * share it.
     */
    private void goBack() {
        finish();
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_stop);
    }

    @Override
    protected void onDestroy() {
        // Without this, EventBus keeps a reference and could deliver a late ResponsePay to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
