/*
 * Starts a service through startForegroundService, marked for API 26 and above, where the started
 * service must then call startForeground promptly.
 */
package ai.rocker.vsip.compatibility;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.O)
public class ApiTwentySixPlus {
    public static void startService(final Context context, final Intent intent) {
        context.startForegroundService(intent);
    }
}
