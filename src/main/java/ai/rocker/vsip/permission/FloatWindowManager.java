/*
 * Shows one small text label over other apps, or first sends the user to the system setting that
 * allows drawing overlays. applyOrShowFloatWindow chooses between the two, and the singleton keeps
 * the added view so later calls do not add it again. After the user grants the permission in
 * settings, applyOrShowFloatWindow has to be called again to show the window.
 */
package ai.rocker.vsip.permission;

import ai.rocker.vsip.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Shows the app's float window over other apps, or asks for the permission to draw it.
 */
public class FloatWindowManager {

    private static FloatWindowManager instance;

    private TextView mFloatView;

    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    public void applyOrShowFloatWindow(Context context) {
        // Before Android M the overlay permission comes with install, so only newer versions check
        // canDrawOverlays.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            // The application context is used so the window is not tied to the activity that asked
            // for it.
            showWindow(context.getApplicationContext());
        } else {
            applyPermission(context);
        }
    }

    private void applyPermission(final Context context) {
        // The dialog uses the given context, which must be able to show dialogs, such as an
        // activity.
        new AlertDialog.Builder(context)
                .setMessage(R.string.float_window_ask)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the overlay setting page for this package only; nothing here waits
                        // for the result.
                        context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // The window is added once and stays while the app runs.
    private void showWindow(Context context) {
        if (mFloatView != null) {
            return;
        }
        // TYPE_APPLICATION_OVERLAY is the overlay type for apps from Android O on; older versions
        // use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE keeps key input with whatever app is underneath; TRANSLUCENT allows
        // partly transparent pixels.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;

        mFloatView = new TextView(context);
        mFloatView.setText(R.string.float_window);
        mFloatView.setTextColor(Color.WHITE);
        mFloatView.setBackgroundColor(Color.parseColor("#CC1E6FD9"));
        // Padding is in raw pixels, so its size varies with screen density.
        mFloatView.setPadding(16, 8, 16, 8);
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(mFloatView, params);
    }
}
