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

    public long realmGet$threadId() {
        return threadId;
    }

    public void realmSet$threadId(long threadId) {
        this.threadId = threadId;
    }

    public String realmGet$name() {
        return name;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public String realmGet$number() {
        return number;
    }

    public void realmSet$number(String number) {
        this.number = number;
    }

    public String realmGet$body() {
        return body;
    }

    public void realmSet$body(String body) {
        this.body = body;
    }

    public long realmGet$date() {
        return date;
    }

    public void realmSet$date(long date) {
        this.date = date;
    }

    public int realmGet$read() {
        return read;
    }

    public void realmSet$read(int read) {
        this.read = read;
    }

    public boolean realmGet$hide() {
        return hide;
    }

    public void realmSet$hide(boolean hide) {
        this.hide = hide;
    }

    public String realmGet$uriPhoto() {
        return uriPhoto;
    }

    public void realmSet$uriPhoto(String uriPhoto) {
        this.uriPhoto = uriPhoto;
    }

    public int realmGet$hasAttach() {
        return hasAttach;
    }

    public void realmSet$hasAttach(int hasAttach) {
        this.hasAttach = hasAttach;
    }
}
