package com.elvelix.apple.os12.item;

/**
 * A contact's name and phone number. Gson carries it between screens as JSON.
 */
public class ItemContact {

    private String name;
    private String number;

    public ItemContact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
