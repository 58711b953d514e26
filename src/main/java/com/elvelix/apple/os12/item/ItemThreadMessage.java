package com.elvelix.apple.os12.item;

/**
 * One conversation as kept in Realm: the thread id, the contact name and number, the newest
 * message's snippet and date, the read state (0 is unread), the hidden (muted) flag, the contact
 * photo and whether the newest message has an attachment.
 */
public class ItemThreadMessage {

    private long threadId;
    private String name;
    private String number;
    private String body;
    private long date;
    private int read;
    private boolean hide;
    private String uriPhoto;
    private int hasAttach;

    public ItemThreadMessage() {
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public boolean getHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public String getUriPhoto() {
        return uriPhoto;
    }

    public void setUriPhoto(String uriPhoto) {
        this.uriPhoto = uriPhoto;
    }

    public int getHasAttach() {
        return hasAttach;
    }

    public void setHasAttach(int hasAttach) {
        this.hasAttach = hasAttach;
    }
}
