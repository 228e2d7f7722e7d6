/*
 * Covers LoginActivity's sign-up and log-in paths and the phone-state permission steps that come
 * before sign-up. Every test starts the service before it reads VsipManager.getLc(). The tests
 * then check LocalData's login fields and the core's proxy and auth entries: a successful login
 * fills them, and a failed one leaves them empty. The permission tests feed results straight into
 * onRequestPermissionsResult and switch Robolectric's rationale flag to reach each branch.
 */
package ai.rocker.vsip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {
    private static final String PHONE_STATE = Manifest.permission.READ_PHONE_STATE;

    /**
     * Opens a fresh LoginActivity and types the credentials without submitting, so each test
     * chooses which button to press.
     */
    private LoginActivity fill(String account, String password) {
        LoginActivity login = open(LoginActivity.class, null);
        ((TextView) login.findViewById(R.id.account)).setText(account);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        return login;
    }

    /**
     * A registered account must give exactly one proxy config, whose identity is the SIP account
     * at app.server.example:50000. It must also give an auth entry for that user and domain that
     * holds the SIP password stored in LocalData.
     */
    private static void assertSipAccount(String sipAccount) {
        LinphoneProxyConfig[] configs = VsipManager.getLc().getProxyConfigList();
        assertEquals(1, configs.length);
        assertEquals("sip:" + sipAccount + "@app.server.example:50000", configs[0].getIdentity());
        assertEquals(LocalData.getSipPassword(app()),
                VsipManager.getLc().findAuthInfo(sipAccount, null, "app.server.example:50000").getPassword());
    }

    @Test
    public void signUpThenLogInWithTheRightPasswordOnly() {
        startService();
        signUp("amy", "secret");
        assertTrue(LocalData.getIsLogin(app()));
        assertEquals("amy", LocalData.getAccount(app()));
        assertSipAccount(LocalData.getSipAccount(app()));
        String sipAccount = LocalData.getSipAccount(app());
        // Deleting account 0 and clearing the flag put the app back in a logged-out state, while
        // the server still knows amy.
        VsipPreferences.instance().deleteAccount(0);
        LocalData.setIsLogin(app(), false);

        LoginActivity login = fill("amy", "wrong");
        login.findViewById(R.id.login).performClick();
        awaitToast(login.getString(R.string.error));
        // A wrong password must leave the login flag off and add no SIP account to the core.
        assertFalse(LocalData.getIsLogin(app()));
        assertEquals(0, VsipManager.getLc().getProxyConfigList().length);

        ((TextView) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.login).performClick();
        await(login::isFinishing);
        assertTrue(LocalData.getIsLogin(app()));
        assertEquals("secret", LocalData.getPassword(app()));
        // Logging back in yields the same SIP account that sign-up produced, so it comes from the
        // server's record of the user rather than being made anew.
        assertEquals(sipAccount, LocalData.getSipAccount(app()));
        assertSipAccount(sipAccount);
    }

    @Test
    public void deniedOrNeverAskAgainSignsNobodyUp() {
        startService();
        LoginActivity login = fill("bob", "secret");
        login.findViewById(R.id.signup).performClick();
        // Sign-up first asks for READ_PHONE_STATE. The test then answers with denials directly
        // instead of going through a dialog.
        assertEquals(PHONE_STATE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);

        // While the rationale flag is true, a denial counts as an ordinary refusal. When the flag
        // is false after a denial, which is Android's sign of never ask again, the activity shows
        // the never-ask message instead.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(PHONE_STATE, true);
        login.onRequestPermissionsResult(1, new String[] {PHONE_STATE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(login.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());

        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(PHONE_STATE, false);
        login.onRequestPermissionsResult(1, new String[] {PHONE_STATE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(login.getString(R.string.permission_never_ask), ShadowToast.getTextOfLatestToast());
        // Lets any queued work run, so a sign-up that slipped through would have set the login
        // flag by the next check.
        idle(300);
        assertFalse(LocalData.getIsLogin(app()));
    }

    @Test
    public void rationaleProceedsToTheRequestOrCancels() {
        startService();
        // Setting the rationale flag before the click makes sign-up show the explanation dialog
        // rather than requesting the permission at once.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(PHONE_STATE, true);
        LoginActivity login = fill("carl", "secret");

        login.findViewById(R.id.signup).performClick();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.permission_rationale), shadowOf(rationale).getMessage().toString());
        // Cancelling the rationale ends like a denial. Confirming it on a second try goes on to
        // the actual permission request.
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(login.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.signup).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(PHONE_STATE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
    }
}
