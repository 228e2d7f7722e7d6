/*
 * Stand-in for the Linphone SIP engine (no registry serves it; an engine and its audio device
 * are not rebuilt here). It keeps plain state so the app runs; nothing in it talks to a network.
 */
package org.linphone.core;

public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String message) {
        super(message);
    }
}
