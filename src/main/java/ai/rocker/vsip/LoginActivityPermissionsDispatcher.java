/*
 * Runs LoginActivity.signUp only once READ_PHONE_STATE is granted. signUpWithCheck calls it at
 * once when the permission is held; otherwise it offers a rationale through onShowRationale or
 * asks the system under request code 1. The activity's permission result must then be passed to
 * onRequestPermissionsResult, which signs up on grant and otherwise reports never-ask-again or
 * denial.
 */
package ai.rocker.vsip;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LoginActivityPermissionsDispatcher {
    private static final int REQUEST_SIGNUP = 1;

    private static final String[] PERMISSION_SIGNUP = new String[] {"android.permission.READ_PHONE_STATE"};


    private LoginActivityPermissionsDispatcher() {
    }

    static void signUpWithCheck(LoginActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SIGNUP)) {
            target.signUp();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SIGNUP)) {
                target.onShowRationale(new SignUpPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_SIGNUP, REQUEST_SIGNUP);
            }
        }
    }

    static void onRequestPermissionsResult(LoginActivity target, int requestCode, int[] grantResults) {
        // Results for any other request code are ignored.
        switch (requestCode) {
            case REQUEST_SIGNUP:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.signUp();
                } else {
                    // A denial while no rationale should be shown means the user chose not to be
                    // asked again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SIGNUP)) {
                        target.onNeverAskAgain();
                    } else {
                        target.onPermissionDenied();
                    }
                }
        }
    }

    private static final class SignUpPermissionRequest implements PermissionRequest {
        /**
         * Weak so a pending rationale request does not keep the activity alive; proceed and cancel
         * do nothing once it is gone.
         */
        private final WeakReference<LoginActivity> weakTarget;

        private SignUpPermissionRequest(LoginActivity target) {
            this.weakTarget = new WeakReference<LoginActivity>(target);
        }

        @Override
        public void proceed() {
            LoginActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_SIGNUP, REQUEST_SIGNUP);
        }

        @Override
        public void cancel() {
            LoginActivity target = weakTarget.get();
            if (target == null) return;
            target.onPermissionDenied();
        }
    }
}
