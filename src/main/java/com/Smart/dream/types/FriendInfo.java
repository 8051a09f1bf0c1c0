package com.Smart.dream.types;

public class FriendInfo {

    /**
     * Constant key names. This class does not link them to the fields below.
     */
    public static final String USERNAME = "username";
    public static final String USER_KEY = "userKey";
    public static final String IP = "IP";
    public static final String PORT = "port";
    public static final String STATUS = "status";
    public static final String MESSAGE = "message";
    public static final String FRIEND_LIST = "friendList";

    /**
     * displayed alias of the roster entry
     */
    public String userName;

    /**
     * xmpp key that uniquely defines a roster entry
     */
    public String userKey;

    /**
     * possible statuses for this user
     */
    public STATUS status;

    /**
     * Expiry, IP and port are kept as raw strings and never parsed here.
     */
    public String expire;

    public String ip;
    public String port;

}
