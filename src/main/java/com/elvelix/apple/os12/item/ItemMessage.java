package com.elvelix.apple.os12.item;

/**
 * One message as kept in Realm. type: 1 received, 2 sent, 3 draft, 4 outbox, 5 failed.
 * typeMMS: 0 SMS, 1 image part, 2 audio part, 3 MMS with text only; dataMMS holds the part.
 * typeMode is the send effect, 1..13 from the "@&x" code, 0 for none.
 */
public class ItemMessage {

    private long id;
    private long threadId;
    private String body;
    private long date;
    private int type;
    private int typeMMS;
    private byte[] dataMMS;
    private int typeMode;

    public ItemMessage() {
    }

    public long realmGet$id() {
        return id;
    }

    public void realmSet$id(long id) {
        this.id = id;
    }

    public long realmGet$threadId() {
        return threadId;
    }

    public void realmSet$threadId(long threadId) {
        this.threadId = threadId;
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

    public int realmGet$type() {
        return type;
    }

    public void realmSet$type(int type) {
        this.type = type;
    }

    public int realmGet$typeMMS() {
        return typeMMS;
    }

    public void realmSet$typeMMS(int typeMMS) {
        this.typeMMS = typeMMS;
    }

    public byte[] realmGet$dataMMS() {
        return dataMMS;
    }

    public void realmSet$dataMMS(byte[] dataMMS) {
        this.dataMMS = dataMMS;
    }

    public int realmGet$typeMode() {
        return typeMode;
    }

    public void realmSet$typeMode(int typeMode) {
        this.typeMode = typeMode;
    }
}
