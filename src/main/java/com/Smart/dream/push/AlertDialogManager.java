package com.Smart.dream.push;

/**
 * Held as a field by the activities (Chat, Settings, Wall, ChatSettings and the base activities);
 * none of them calls a method on it, so it has no members.
 */
public class AlertDialogManager {
}
