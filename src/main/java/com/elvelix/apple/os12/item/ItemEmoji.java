package com.elvelix.apple.os12.item;

/**
 * An emoji pack: its thumbnail, its name (the asset or download folder), the download link
 * (null for the packs in the assets) and whether it is the chosen tab. The field names match the
 * catalogue JSON read with Gson.
 */
public class ItemEmoji {

    private String image_thumb_theme;
    private String name_emoji;
    private String link_file_data;
    private boolean choose;

    public ItemEmoji(String image_thumb_theme, String name_emoji, String link_file_data, boolean choose) {
        this.image_thumb_theme = image_thumb_theme;
        this.name_emoji = name_emoji;
        this.link_file_data = link_file_data;
        this.choose = choose;
    }

    public String getImage_thumb_theme() {
        return image_thumb_theme;
    }

    public String getName_emoji() {
        return name_emoji;
    }

    public String getLink_file_data() {
        return link_file_data;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
