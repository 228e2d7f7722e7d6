/*
 * Stand-in for the Linphone SIP engine (no registry serves it; an engine and its audio device
 * are not rebuilt here). It keeps plain state so the app runs; nothing in it talks to a network.
 */
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

public class LinphoneCore {
    public enum GlobalState { GlobalOn }

    public enum RegistrationState { RegistrationOk }

    private final List<LinphoneCoreListener> mListeners = new ArrayList<LinphoneCoreListener>();
    /**
     * The codec list is fixed here, five entries with G729 starting disabled, while the real
     * engine lists the codecs it was built with.
     */
    private final PayloadType[] mAudioCodecs = {
        new PayloadType("opus", 48000, true),
        new PayloadType("speex", 16000, true),
        new PayloadType("PCMU", 8000, true),
        new PayloadType("PCMA", 8000, true),
        new PayloadType("G729", 8000, false),
    };
    private final List<LinphoneProxyConfig> mProxyConfigs = new ArrayList<LinphoneProxyConfig>();
    private final List<LinphoneAuthInfo> mAuthInfos = new ArrayList<LinphoneAuthInfo>();
    private final List<LinphoneCall> mCalls = new ArrayList<LinphoneCall>();
    private boolean mEchoCancellation;
    private boolean mNetworkReachable;
    private boolean mDestroyed;

    LinphoneCore(LinphoneCoreListener listener) {
        addListener(listener);
    }

    private synchronized LinphoneCoreListener[] listeners() {
        return mListeners.toArray(new LinphoneCoreListener[0]);
    }

    public synchronized void addListener(LinphoneCoreListener listener) {
        mListeners.add(listener);
    }

    public synchronized void removeListener(LinphoneCoreListener listener) {
        mListeners.remove(listener);
    }

    public PayloadType[] getAudioCodecs() {
        return mAudioCodecs.clone();
    }

    public void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
        pt.enabled = enable;
    }

    public boolean isPayloadTypeEnabled(PayloadType pt) {
        return pt.enabled;
    }

    public void enableEchoCancellation(boolean enable) {
        mEchoCancellation = enable;
    }

    public boolean isEchoCancellationEnabled() {
        return mEchoCancellation;
    }

    public void setNetworkReachable(boolean reachable) {
        mNetworkReachable = reachable;
    }

    public boolean isNetworkReachable() {
        return mNetworkReachable;
    }

    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister)
            throws LinphoneCoreException {
        if (!identity.startsWith("sip:") || identity.indexOf('@') < 0) {
            throw new LinphoneCoreException("bad identity " + identity);
        }
        return new LinphoneProxyConfig(identity);
    }

    public synchronized void addProxyConfig(LinphoneProxyConfig cfg) throws LinphoneCoreException {
        mProxyConfigs.add(cfg);
    }

    public synchronized void removeProxyConfig(LinphoneProxyConfig cfg) {
        mProxyConfigs.remove(cfg);
    }

    public synchronized LinphoneProxyConfig[] getProxyConfigList() {
        return mProxyConfigs.toArray(new LinphoneProxyConfig[0]);
    }

    public synchronized void addAuthInfo(LinphoneAuthInfo info) {
        mAuthInfos.add(info);
    }

    public synchronized void removeAuthInfo(LinphoneAuthInfo info) {
        mAuthInfos.remove(info);
    }

    public synchronized LinphoneAuthInfo findAuthInfo(String username, String realm, String domain) {
        for (LinphoneAuthInfo info : mAuthInfos) {
            if (info.getUsername().equals(username) && (domain == null || domain.equals(info.getDomain()))) {
                return info;
            }
        }
        return null;
    }

    /** Places a call: it is kept in getCalls() and the listeners hear OutgoingInit. */
    public LinphoneCall invite(String destination) throws LinphoneCoreException {
        // Here a call is only recorded and announced to the listeners, whereas the real engine
        // starts a SIP session with the destination.
        if (mDestroyed || !mNetworkReachable) {
            throw new LinphoneCoreException("network unreachable, cannot call " + destination);
        }
        LinphoneCall call = new LinphoneCall(destination);
        synchronized (this) {
            mCalls.add(call);
        }
        for (LinphoneCoreListener l : listeners()) {
            l.callState(this, call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        }
        return call;
    }

    public synchronized LinphoneCall[] getCalls() {
        return mCalls.toArray(new LinphoneCall[0]);
    }

    /** Drops the calls and the listeners; a destroyed core places no call. */
    public synchronized void destroy() {
        mCalls.clear();
        mListeners.clear();
        mDestroyed = true;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }
}
