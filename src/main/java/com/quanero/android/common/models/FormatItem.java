/*
 * A format (series) shown as a card by the TV series card presenter when the item is not a
 * ProgramObject: streamUrl is the card's image URL, formatId its title and description its
 * subtitle.
 */
package com.quanero.android.common.models;

public class FormatItem {
    private final String formatId;
    private final String streamUrl;
    private final String description;

    public FormatItem(String formatId, String streamUrl, String description) {
        this.formatId = formatId;
        this.streamUrl = streamUrl;
        this.description = description;
    }

    public String getFormatId() {
        return formatId;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getDescription() {
        return description;
    }
}
