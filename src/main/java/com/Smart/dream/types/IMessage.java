/*
 * Carries one message as a sender name, body and time that are fixed at construction, since only
 * getters exist; the no-argument form leaves all three null.
 */
package com.Smart.dream.types;

public class IMessage {
    private String username;
    private String messageBody;
    private String time;

    public IMessage(){}
    public IMessage(String username, String messageBody,String time) {
        this.username = username;
        this.messageBody = messageBody;
        this.time=time;
    }

    public String getTime() {
        return time;
    }

    public String getUserName() {
        return username;
    }

    public String getMessageBody() {
        return messageBody;
    }

}
