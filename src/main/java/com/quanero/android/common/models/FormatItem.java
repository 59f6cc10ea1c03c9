/*
 * A format (series) shown as a card by the TV series card presenter when the item is not a
 * ProgramObject: imageUrl is the card's image URL, title its title and description its
 * subtitle.
 */
package com.quanero.android.common.models;

public class FormatItem {
    private final String title;
    private final String imageUrl;
    private final String description;

    public FormatItem(String title, String imageUrl, String description) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }
}
