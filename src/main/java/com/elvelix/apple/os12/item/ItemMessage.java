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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTypeMMS() {
        return typeMMS;
    }

    public void setTypeMMS(int typeMMS) {
        this.typeMMS = typeMMS;
    }

    public byte[] getDataMMS() {
        return dataMMS;
    }

    public void setDataMMS(byte[] dataMMS) {
        this.dataMMS = dataMMS;
    }

    public int getTypeMode() {
        return typeMode;
    }

    public void setTypeMode(int typeMode) {
        this.typeMode = typeMode;
    }
}
