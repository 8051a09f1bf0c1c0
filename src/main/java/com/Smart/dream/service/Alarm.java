package com.Smart.dream.service;

import com.Smart.dream.chat.IMControl;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/** Connects and logs in (anonymously) the one connection of IMControl. */
public class Alarm {

    /**
     * Runs on the calling thread and blocks until the connection is up and logged in, or has
     * failed; failures are only logged.
     */
    public static synchronized void connect() {
        XMPPConnection conn = IMControl.getInstance().getConnection();
        try {
            if (!conn.isConnected()) {
                conn.connect();
            }
            if (!conn.isAuthenticated()) {
                conn.loginAnonymously();
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
