/*
 * ORMLite-mapped row holding the resume position of one video, keyed by its id, together with the
 * time it was saved and the midroll cue points already seen.
 */
package com.quanero.android.videoplayer.persistance;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class StoredVideo {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private long timeViewedMs;

    @DatabaseField
    private Date dateWatched;

    @DatabaseField
    private boolean isLive;

    /*
    * Comma separated string to remember what midrolls have been shown
    * */
    @DatabaseField
    private String seenMidrollCuePoints;

    /**
     * ORMLite builds rows through this no-argument constructor and then fills the fields itself.
     */
    public StoredVideo() {

    }

    public StoredVideo(String id, long timeViewedMs, boolean isLive, String seenMidrollCuePoints) {
        this.id = id;
        this.timeViewedMs = timeViewedMs;
        // Stamped at construction, so every save resets the age that VideoPositionStore uses for
        // expiry.
        this.dateWatched = new Date();
        this.isLive = isLive;
        this.seenMidrollCuePoints = seenMidrollCuePoints;
    }

    public String getId() {
        return id;
    }

    public long getTimeViewedMs() {
        return timeViewedMs;
    }

    public Date getDateWatched() {
        return dateWatched;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setIsLive(boolean isLive) {
    }

    public String getSeenMidrollCuepoints() {
        return seenMidrollCuePoints;
    }
}
