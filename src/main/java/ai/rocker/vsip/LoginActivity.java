/*
 * Sends the typed account and password to the server, either as a login or as a sign-up that also
 * carries the device serial and phone number. Both requests are posted asynchronously, and their
 * one reply type, ResponseLogin, returns over the default EventBus, so the activity registers in
 * onCreate and unregisters in onDestroy. A successful reply stores the credentials in LocalData,
 * adds the SIP account to the running core and closes the screen with a slide animation; a failed
 * one only shows a toast.
 */
package ai.rocker.vsip;

import ai.rocker.vsip.server.RequestLogin;
import ai.rocker.vsip.server.RequestSignup;
import ai.rocker.vsip.server.ResponseLogin;
import ai.rocker.vsip.server.Server;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import hugo.weaving.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.core.LinphoneCoreException;

import permissions.dispatcher.PermissionRequest;

/**
 * Logs in, or signs up behind the READ_PHONE_STATE check of LoginActivityPermissionsDispatcher.
 * Both replies arrive as a ResponseLogin event.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";

    private EditText mAccount;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAccount = (EditText) findViewById(R.id.account);
        mPassword = (EditText) findViewById(R.id.password);

        ((Button) findViewById(R.id.login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        ((Button) findViewById(R.id.signup)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the dispatcher instead of calling signUp directly, so the
                // READ_PHONE_STATE check runs first; signUp reads the phone number and needs that
                // permission.
                LoginActivityPermissionsDispatcher.signUpWithCheck(LoginActivity.this);
            }
        });

        // Without this registration onEventMainThread never receives a reply; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    /**
     * Credentials are trimmed and Base64-encoded before sending, while uuid and token come from
     * LocalData. The call returns at once and the reply is handled in onEventMainThread.
     */
    private void login() {
        RequestLogin myRequest = new RequestLogin();
        myRequest.setUuid(LocalData.getUuid(this));
        myRequest.setToken(LocalData.getToken(this));
        myRequest.setAccount(Server.getBase64(mAccount.getText().toString().trim()));
        myRequest.setPassword(Server.getBase64(mPassword.getText().toString().trim()));
        Server.asyncPost(myRequest, ResponseLogin.class);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    void signUp() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        RequestSignup myRequest = new RequestSignup();
        myRequest.setUuid(LocalData.getUuid(this));
        myRequest.setToken(LocalData.getToken(this));
        myRequest.setAccount(Server.getBase64(mAccount.getText().toString().trim()));
        myRequest.setPassword(Server.getBase64(mPassword.getText().toString().trim()));
        // Build.SERIAL is deprecated from Android O, so Build.getSerial is read on O and later.
        myRequest.setSerialNo(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL);
        // getLine1Number can give nothing when the SIM reports no number, so the value passes
        // through isEmptyDefaultValue with a fallback.
        myRequest.setPhone(Server.isEmptyDefaultValue(tm.getLine1Number(), ""));
        // Sign-up answers with the same ResponseLogin type, so one handler serves both flows.
        Server.asyncPost(myRequest, ResponseLogin.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which finishes the check begun by signUpWithCheck.
        LoginActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Explains the permission before asking again; OK lets the pending request go on, Cancel drops
     * it.
     */
    void onShowRationale(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_rationale)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    void onPermissionDenied() {
        Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
    }

    void onNeverAskAgain() {
        Toast.makeText(this, R.string.permission_never_ask, Toast.LENGTH_LONG).show();
    }

    /**
     * On "0" the login and the SIP account are stored and the screen closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @DebugLog
    public void onEventMainThread(ResponseLogin result) {
        // Any result other than Server.RESULT_OK leaves the screen open with nothing stored.
        if (!result.getResult().equals(Server.RESULT_OK)) {
            Toast.makeText(getApplication(), getString(R.string.error), Toast.LENGTH_LONG).show();
            return;
        }

        // The account and password stored are the plain trimmed text read from the fields when the
        // reply arrives, not the Base64 form that was sent.
        LocalData.setIsLogin(this, true);
        LocalData.setAccount(this, mAccount.getText().toString().trim());
        LocalData.setPassword(this, mPassword.getText().toString().trim());
        LocalData.setSipAccount(this, result.getSip_account());
        LocalData.setSipPassword(this, result.getSip_password());
        // addAccount needs the core that VsipService created; if it throws, the error is only
        // logged and the login still counts as done.
        try {
            VsipPreferences.instance().addAccount(result.getSip_account(), result.getSip_password());
        } catch (LinphoneCoreException e) {
            Log.e(TAG, e.getMessage());
        }
        goBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow is handled; false lets other items go to default handling.
        boolean retVal = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                break;
            default:
                retVal = false;
                break;
        }

        return retVal;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // The transition override has to follow finish directly to apply to this close.
        finish();
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_stop);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps the default bus from holding the closed screen and delivering
        // late replies to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
