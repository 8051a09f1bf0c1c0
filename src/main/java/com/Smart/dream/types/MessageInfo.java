/*
 * Pairs string key constants with public message fields; the USERID key is "from", not "userid".
 */
package com.Smart.dream.types;

public class MessageInfo {

    public static final String SENDT = "sendt";
    public static final String USERID = "from";
    public static final String MESSAGETEXT = "text";
    public static final String MESSAGE_LIST = "messageList";


    public String userid;

    public String sendt;

    public String messagetext;


}
