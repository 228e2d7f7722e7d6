/*
 * Checks ProfileActivity's password change and logout after signUp has registered an account with
 * the backend. The wrong-old-password and mismatched-repeat toasts are read straight after the
 * click, with no await. The last step makes the local copy of the password stale, so that the
 * server's own check is what gets tested.
 */
package ai.rocker.vsip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileActivityTest extends AppTestCase {

    /**
     * Fills the old, new and repeat fields and presses change, so each call is one full attempt.
     */
    private static void type(ProfileActivity profile, String old, String password, String again) {
        ((TextView) profile.findViewById(R.id.old_password)).setText(old);
        ((TextView) profile.findViewById(R.id.new_password)).setText(password);
        ((TextView) profile.findViewById(R.id.password_again)).setText(again);
        profile.findViewById(R.id.change_password).performClick();
    }

    @Test
    public void passwordChangesOnlyWithTheOldOneAndAMatchingRepeat() {
        startService();
        signUp("dan", "old");
        ProfileActivity profile = open(ProfileActivity.class, null);

        type(profile, "wrong", "new", "new");
        assertEquals("舊密碼輸入錯誤", ShadowToast.getTextOfLatestToast());
        type(profile, "old", "new", "neu");
        assertEquals("新密碼確認錯誤", ShadowToast.getTextOfLatestToast());
        // After the two rejected tries, the stored password must still be the old one.
        idle(300);
        assertEquals("old", LocalData.getPassword(app()));

        type(profile, "old", "new", "new");
        await(profile::isFinishing);
        assertEquals("new", LocalData.getPassword(app()));

        // The server took it too: the old password no longer changes it.
        LocalData.setPassword(app(), "old");
        ProfileActivity again = open(ProfileActivity.class, null);
        type(again, "old", "newer", "newer");
        awaitToast(again.getString(R.string.error));
    }

    @Test
    public void logoutClearsTheLoginAndTheSipAccount() {
        startService();
        signUp("eve", "secret");
        assertEquals(1, VsipManager.getLc().getProxyConfigList().length);

        String sipAccount = LocalData.getSipAccount(app());
        ProfileActivity profile = open(ProfileActivity.class, null);
        profile.findViewById(R.id.logout).performClick();
        // Logout finishes the screen at once, with no wait. It blanks the account and the SIP
        // account to empty strings and leaves no proxy config.
        assertTrue(profile.isFinishing());
        assertFalse(LocalData.getIsLogin(app()));
        assertEquals("", LocalData.getAccount(app()));
        assertEquals("", LocalData.getSipAccount(app()));
        assertEquals(0, VsipManager.getLc().getProxyConfigList().length);
        // A null domain matches any domain in the core's lookup, so a null result means no auth
        // entry is left for the old SIP account at all.
        assertEquals(null, VsipManager.getLc().findAuthInfo(sipAccount, null, null));
    }
}
