/*
 * Describes one message with a bare JID, display name, text, timestamp, an error string and two
 * flags. The mode argument becomes the isError flag, which is separate from the error text, and
 * running stays false unless the seven-argument constructor sets it. Neither flag has a setter, so
 * both keep their constructed values while the other fields can be changed.
 */
package com.Smart.dream.types;

public class MessageText {
    private String mBareJid;
    private String mName;
    private String mMessage;
    private String error;
    private boolean mIsError;
    private String mTimestamp;
    private boolean running;

    public MessageText(String bareJid, String name, String message, boolean mode, String time, String error) {
        mBareJid = bareJid;
        mName = name;
        mMessage = message;
        mIsError = mode;
        mTimestamp = time;
        this.error=error;
        running = false;
    }
    public MessageText(String bareJid, String name, String message, boolean mode, String time, String error,boolean running) {
        mBareJid = bareJid;
        mName = name;
        mMessage = message;
        mIsError = mode;
        mTimestamp = time;
        this.error=error;
        this.running=running;

    }

    public String getBareJid() {
        return mBareJid;
    }

    public void setBareJid(String bareJid) {
        mBareJid = bareJid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getError() {
        return error;
    }
    public boolean isRunning() {
        return running;
    }

    /**
     * Returns the mode flag passed to the constructor; it does not look at whether getError() is
     * null.
     */
    public boolean isError() {
        return mIsError;
    }

    public void setError(String error) {
        this.error= error;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(String timestamp) {
        mTimestamp = timestamp;
    }
}
