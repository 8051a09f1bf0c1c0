/*
 * Six presence states used by FriendInfo.status; ordinal() follows the declared order.
 */
package com.Smart.dream.types;

public enum STATUS {
    ONLINE,
    OFFLINE,
    BUSY,
    INVISIBLE,
    AWAY,
    UNAPPROVED
}
