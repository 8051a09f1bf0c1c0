/*
 * Base for chat handlers whose callbacks do nothing; onPacket accepts every packet by returning
 * true.
 */
package com.Smart.dream;

import org.jivesoftware.smack.packet.Packet;

public abstract class AbstractChat {

	protected AbstractChat(String service, String chatID) {

	}

	protected void onDisconnect() {
	}

	protected boolean onPacket(String chatID, Packet packet) {
		return true;
	}

	protected void onComplete() {
	}

}
