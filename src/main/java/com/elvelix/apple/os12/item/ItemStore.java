package com.elvelix.apple.os12.item;

/**
 * One tab of the media store bar: its icon and whether it is the selected tab.
 */
public class ItemStore {

    private int image;
    private boolean choose;

    public ItemStore(int image) {
        this.image = image;
    }

    public int getImage() {
        return image;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
