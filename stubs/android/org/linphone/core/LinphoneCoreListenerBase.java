/*
 * Stand-in for the Linphone SIP engine (no registry serves it; an engine and its audio device
 * are not rebuilt here). It keeps plain state so the app runs; nothing in it talks to a network.
 */
package org.linphone.core;

public class LinphoneCoreListenerBase implements LinphoneCoreListener {
    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
    }

    @Override
    public void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message) {
    }

    @Override
    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state,
            String message) {
    }
}
