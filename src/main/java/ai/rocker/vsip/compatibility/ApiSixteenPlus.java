/*
 * Starts a service with the plain startService call, marked for API level 16 and above.
 */
package ai.rocker.vsip.compatibility;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ApiSixteenPlus {
    public static void startService(final Context context, final Intent intent) {
        context.startService(intent);
    }
}
