/*
 * Holds one static MessageInfo array shared by the whole process; setMessagesInfo replaces it and
 * the other static methods read it.
 */
package com.Smart.dream.tools;

import com.Smart.dream.types.MessageInfo;

public class MessageController {

    private static MessageInfo[] messagesInfo;

    /**
     * Ignores nr and returns the first element, or null when the array is unset or empty.
     */
    public static MessageInfo checkMessage(String nr){

        if(messagesInfo != null && messagesInfo.length > 0){
            return messagesInfo[0];
        }

        return null;

    }


    public static MessageInfo getMessageInfo(String nr){

        if(messagesInfo != null && messagesInfo.length > 0){
            return messagesInfo[0];
        }
        return null;
    }


    public static MessageInfo[] getMessagesInfo() {
        return messagesInfo;
    }

    public static void setMessagesInfo(MessageInfo[] messagesInfo) {
        MessageController.messagesInfo = messagesInfo;
    }
}
