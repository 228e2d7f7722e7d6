/*
 * Lets a logged-in user change the saved password or log out. A password change is first checked
 * locally: the typed old password must match the one in LocalData, and the two new fields must
 * agree. Only then is a request posted without waiting for the server. The reply arrives on the
 * main thread as a ResponseChangePassword event from the default EventBus, which the activity
 * joins in onCreate and leaves in onDestroy. Only a RESULT_OK reply writes the new password to
 * LocalData and closes the screen.
 */
package ai.rocker.vsip;

import ai.rocker.vsip.server.RequestChangePassword;
import ai.rocker.vsip.server.ResponseChangePassword;
import ai.rocker.vsip.server.Server;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import hugo.weaving.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileActivity extends AppCompatActivity {
    private Button mChangePassword;
    private Button mLogout;
    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mPasswordAgain;
    /**
     * The new password from the last request sent, kept so the reply handler saves exactly what
     * the server was given; null until a request is sent.
     */
    private String mRequestedPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mOldPassword = (EditText)findViewById(R.id.old_password);
        mNewPassword = (EditText)findViewById(R.id.new_password);
        mPasswordAgain = (EditText)findViewById(R.id.password_again);

        mChangePassword = (Button)findViewById(R.id.change_password);
        mChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });

        mLogout = (Button)findViewById(R.id.logout);
        mLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        EventBus.getDefault().register(this);
    }

    private void changePassword() {
        // All three fields are trimmed, so " abc " and "abc" are treated the same, both in the
        // checks and in what is sent.
        String oldPassword = mOldPassword.getText().toString().trim();
        String newPassword = mNewPassword.getText().toString().trim();
        String passwordAgain = mPasswordAgain.getText().toString().trim();

        // A mismatch stops here with a toast before any network call. An empty new password is not
        // rejected: if both new fields are blank they compare equal and an empty password is sent.
        if (!oldPassword.equals(LocalData.getPassword(this))) {
            Toast.makeText(getApplication(), "舊密碼輸入錯誤", Toast.LENGTH_LONG).show();
            return;
        }

        if (!newPassword.equals(passwordAgain)) {
            Toast.makeText(getApplication(), "新密碼確認錯誤", Toast.LENGTH_LONG).show();
            return;
        }

        RequestChangePassword myRequest = new RequestChangePassword();
        myRequest.setUuid(LocalData.getUuid(this));
        myRequest.setToken(LocalData.getToken(this));
        myRequest.setAccount(Server.getBase64(LocalData.getAccount(this)));
        // The current password comes from LocalData, not the typed field; the check above has made
        // the two equal after trimming. Account and passwords are Base64-encoded, while uuid and
        // token are sent as stored.
        myRequest.setPassword(Server.getBase64(LocalData.getPassword(this)));
        myRequest.setNewPassword(Server.getBase64(newPassword));
        // Set before posting so the reply handler has it when the response event arrives.
        mRequestedPassword = newPassword;

        Server.asyncPost(myRequest, ResponseChangePassword.class);
    }

    private void logout() {
        // Clears only local state: the login flag, both credential pairs and account 0 in
        // VsipPreferences.
        LocalData.setIsLogin(this, false);
        LocalData.setAccount(this, "");
        LocalData.setPassword(this, "");
        LocalData.setSipAccount(this, "");
        LocalData.setSipPassword(this, "");
        VsipPreferences.instance().deleteAccount(0);
        finish();
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_stop);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @DebugLog
    public void onEventMainThread(ResponseChangePassword result) {
        // On any result other than RESULT_OK a generic error is shown and the screen stays open
        // for a retry, with the stored password unchanged.
        if (!result.getResult().equals(Server.RESULT_OK)) {
            Toast.makeText(getApplication(), getString(R.string.error), Toast.LENGTH_LONG).show();
        } else {
            // The new password is the one the request sent, whatever the field holds now.
            LocalData.setPassword(this, mRequestedPassword);

            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar Up arrow acts like Back; other items return false so the framework keeps
        // handling them.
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
        finish();
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_stop);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops replies that arrive later from being delivered to this activity
        // after it has gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
