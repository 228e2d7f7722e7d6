/*
 * Splash screen that makes sure a device UUID exists, waits for VsipService to be ready, then
 * opens GirlListActivity. If the service is already ready it goes on at once. Otherwise it starts
 * the service, and a background thread checks VsipService.isReady every 30 ms, then posts
 * onServiceReady to the main-thread mHandler. onServiceReady sets up Bluetooth and opens the list
 * after 1000 ms, finishing this screen so Back does not return to it.
 */
package ai.rocker.vsip;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.UUID;

import org.linphone.mediastream.Version;

public class VsipLauncherActivity extends AppCompatActivity {
    private static final String TAG = "VsipLauncherActivity";
    private ServiceWaitThread mServiceThread;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vsip_launcher);
        getSupportActionBar().hide();
        // The UUID is made once and saved; later launches reuse it, and server requests send it as
        // the device id.
        if (LocalData.getUuid(this).isEmpty()) {
            String uuid = UUID.randomUUID().toString();
            LocalData.setUuid(this, uuid);
        }

        // Created before either branch, because both paths post work to it.
        mHandler = new Handler();
        if (VsipService.isReady()) {
            onServiceReady();
        } else {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, VsipService.class));
            mServiceThread = new ServiceWaitThread();
            mServiceThread.start();
        }

        showVersion();
    }

    private void showVersion() {
        TextView versionView = (TextView)findViewById(R.id.version);

        String version = "ver: 20180724.1";
        versionView.setText(version);
    }

    private class ServiceWaitThread extends Thread {
        public void run() {
            while (!VsipService.isReady()) {
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    // An interrupt becomes an unchecked exception, which ends the thread without
                    // calling onServiceReady.
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            // The wait loop runs off the UI thread, so the next step is posted back to the
            // main-thread handler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceReady();
                }
            });
            mServiceThread = null;
        }
    }

    protected void onServiceReady() {
        final Class<? extends Activity> classToStart = GirlListActivity.class;

        if (Version.sdkAboveOrEqual(Build.VERSION_CODES.HONEYCOMB)) {
            BluetoothManager.getInstance().initBluetooth();
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent newIntent = new Intent(VsipLauncherActivity.this, classToStart);
                startActivity(newIntent);
                finish();
            }
        }, 1000);
    }
}
