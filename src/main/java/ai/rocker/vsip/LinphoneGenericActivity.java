/*
 * On creation, finishes and starts VsipService with the same intent if the service isn't ready, or
 * otherwise relaunches VsipLauncherActivity if VsipManager isn't instantiated.
 */
package ai.rocker.vsip;

import android.app.Activity;
import android.os.Bundle;

public class LinphoneGenericActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (!VsipService.isReady()) {
            finish();
            startService(getIntent().setClass(this, VsipService.class));
        } else if (!VsipManager.isInstanciated()) {
            finish();
            startActivity(getIntent().setClass(this, VsipLauncherActivity.class));
        }
    }

}
