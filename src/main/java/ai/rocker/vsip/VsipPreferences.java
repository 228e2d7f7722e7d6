/*
 * Reads service settings from the default SharedPreferences of the running VsipService, and adds
 * or removes SIP accounts in the core that VsipManager owns. Both settings default to false when
 * never set. Every method needs VsipService or VsipManager to exist already, as each reaches them
 * through their static accessors.
 */
package ai.rocker.vsip;

import ai.rocker.vsip.server.Server;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;

/**
 * Settings of the service, and the SIP accounts kept in the core.
 */
public class VsipPreferences {

    private static VsipPreferences instance;

    public static synchronized VsipPreferences instance() {
        if (instance == null) {
            instance = new VsipPreferences();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(VsipService.instance());
    }

    public boolean getServiceNotificationVisibility() {
        return getPreferences().getBoolean("show_service_notification", false);
    }

    public boolean isDebugEnabled() {
        return getPreferences().getBoolean("debug", false);
    }

    /**
     * Adds the SIP account with registration on Server.SIP_DOMAIN, and its password.
     */
    public void addAccount(String username, String password) throws LinphoneCoreException {
        LinphoneCore lc = VsipManager.getLc();
        // Identity is "sip:<username>@" plus the domain, the proxy is the domain itself, there is
        // no route, and the last argument turns registration on.
        LinphoneProxyConfig proxyConfig = lc.createProxyConfig("sip:" + username + "@" + Server.SIP_DOMAIN,
                "sip:" + Server.SIP_DOMAIN, null, true);
        // The credentials go in before the proxy config, so they are already in the core when the
        // config is added.
        lc.addAuthInfo(LinphoneCoreFactory.instance().createAuthInfo(username, password, null, Server.SIP_DOMAIN));
        lc.addProxyConfig(proxyConfig);
    }

    /**
     * Removes account n and its password from the core. Nothing happens when there is no such
     * account or no core.
     */
    public void deleteAccount(int n) {
        LinphoneCore lc = VsipManager.getLcIfManagerNotDestroyedOrNull();
        if (lc == null) {
            return;
        }
        // n indexes the core's proxy-config list in its own order; with two accounts n 1 removes
        // the second and n 2 returns with no change.
        LinphoneProxyConfig[] proxyConfigs = lc.getProxyConfigList();
        if (n >= proxyConfigs.length) {
            return;
        }
        LinphoneProxyConfig proxyConfig = proxyConfigs[n];
        // The password is looked up by the account's user and domain; the account itself is
        // removed even when no matching password is found.
        LinphoneAuthInfo authInfo = lc.findAuthInfo(proxyConfig.getUserName(), null, proxyConfig.getDomain());
        if (authInfo != null) {
            lc.removeAuthInfo(authInfo);
        }
        lc.removeProxyConfig(proxyConfig);
    }
}
