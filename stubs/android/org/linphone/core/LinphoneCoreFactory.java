/*
 * Stand-in for the Linphone SIP engine (no registry serves it; an engine and its audio device
 * are not rebuilt here). It keeps plain state so the app runs; nothing in it talks to a network.
 */
package org.linphone.core;

import android.content.Context;

public class LinphoneCoreFactory {
    private static final LinphoneCoreFactory instance = new LinphoneCoreFactory();

    public static LinphoneCoreFactory instance() {
        return instance;
    }

    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, Context context) {
        return new LinphoneCore(listener);
    }

    public LinphoneAuthInfo createAuthInfo(String username, String password, String realm, String domain) {
        return new LinphoneAuthInfo(username, password, domain);
    }

    public void enableLogCollection(boolean enable) {
        android.util.Log.i("Linphone", "log collection " + enable);
    }

    public void setDebugMode(boolean enable, String tag) {
        android.util.Log.i(tag, "debug mode " + enable);
    }
}
