package com.Smart.dream.chat;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Holds the app's one XMPP connection to media.example (port 5222, no TLS). The connection object
 * exists from the first getInstance() on, before it is connected, so callers may keep the
 * reference and connect it later through Alarm.connect().
 */
public class IMControl {

    private static IMControl instance;

    private final XMPPConnection connection;

    private IMControl() {
        ConnectionConfiguration config = new ConnectionConfiguration("media.example", 5222);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        connection = new XMPPConnection(config);
    }

    public static synchronized IMControl getInstance() {
        if (instance == null) {
            instance = new IMControl();
        }
        return instance;
    }

    public XMPPConnection getConnection() {
        return connection;
    }
}
