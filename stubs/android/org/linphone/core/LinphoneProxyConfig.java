/*
 * Stand-in for the Linphone SIP engine (no registry serves it; an engine and its audio device
 * are not rebuilt here). It keeps plain state so the app runs; nothing in it talks to a network.
 */
package org.linphone.core;

public class LinphoneProxyConfig {
    private final String mIdentity;

    LinphoneProxyConfig(String identity) {
        mIdentity = identity;
    }

    /** The identity, as "sip:user@domain". */
    public String getIdentity() {
        return mIdentity;
    }

    public String getUserName() {
        return mIdentity.substring(mIdentity.indexOf(':') + 1, mIdentity.indexOf('@'));
    }

    public String getDomain() {
        return mIdentity.substring(mIdentity.indexOf('@') + 1);
    }
}
