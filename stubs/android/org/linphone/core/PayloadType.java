/*
 * Stand-in for the Linphone SIP engine (no registry serves it; an engine and its audio device
 * are not rebuilt here). It keeps plain state so the app runs; nothing in it talks to a network.
 */
package org.linphone.core;

public class PayloadType {
    private final String mMime;
    private final int mRate;
    boolean enabled;

    PayloadType(String mime, int rate, boolean enabled) {
        mMime = mime;
        mRate = rate;
        this.enabled = enabled;
    }

    public String getMime() {
        return mMime;
    }

    public int getRate() {
        return mRate;
    }
}
