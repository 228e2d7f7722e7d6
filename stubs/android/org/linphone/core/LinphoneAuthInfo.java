/*
 * Stand-in for the Linphone SIP engine (no registry serves it; an engine and its audio device
 * are not rebuilt here). It keeps plain state so the app runs; nothing in it talks to a network.
 */
package org.linphone.core;

public class LinphoneAuthInfo {
    private final String mUsername;
    private final String mPassword;
    private final String mDomain;

    LinphoneAuthInfo(String username, String password, String domain) {
        mUsername = username;
        mPassword = password;
        mDomain = domain;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getDomain() {
        return mDomain;
    }
}
