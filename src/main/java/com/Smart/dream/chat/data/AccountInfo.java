package com.Smart.dream.chat.data;

/** The account of the XMPP user; Wall only declares a field of this type. */
public class AccountInfo {
}
