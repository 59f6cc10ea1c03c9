/*
 * Saves, reads and prunes the resume position of each watched video, along with which midroll cue
 * points have been seen. Rows are StoredVideo objects written through the shared helper, with each
 * operation acquiring and releasing it via OpenHelperManager. saveVideoPosition records a position
 * from the player's midroll list, and saveSeenMidrolls merges newly passed cue points into what is
 * already stored; both overwrite the row for the id. deleteExpiredVideos removes rows whose save
 * time is older than their expiry.
 */
package com.quanero.android.videoplayer.persistance;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.ui.DateFormatter;
import com.quanero.android.common.ui.Logger;
import com.quanero.android.videoplayer.ad.models.Freewheel;
import com.quanero.android.videoplayer.ad.models.Midroll;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class VideoPositionStore {

    private static final String LOG_TAG = VideoPositionStore.class.getSimpleName();

    /**
     * Rows flagged live expire 15 minutes after saving, and all others after 30 days.
     */
    private static long liveExpiryMs = TimeUnit.MINUTES.toMillis(15);
    private static long vodExpiryMs = TimeUnit.DAYS.toMillis(30);

    public static void saveVideo(Context context, StoredVideo video) {
        VideoDatabaseHelper helper = OpenHelperManager.getHelper(context, VideoDatabaseHelper.class);
        helper.getVideoRuntimeDao().createOrUpdate(video);
        OpenHelperManager.releaseHelper();
    }

    public static void deleteVideo(Context context, String id) {
        VideoDatabaseHelper helper = OpenHelperManager.getHelper(context, VideoDatabaseHelper.class);
        helper.getVideoRuntimeDao().deleteById(id);
        OpenHelperManager.releaseHelper();
    }

    public static void deleteExpiredVideos(Context context) {
        List<StoredVideo> videos = getAllVideos(context);
        List<String> expiredVideoIds = new ArrayList<>();

        for (int i = 0; i < videos.size(); i++) {
            StoredVideo video = videos.get(i);
            long dateWatched = video.getDateWatched().getTime();
            long nowMs = System.currentTimeMillis();
            // Example: a row saved 20 minutes ago counts as expired if flagged live, but is kept
            // otherwise.
            boolean isExpiredLive = nowMs > (dateWatched + liveExpiryMs);
            boolean isExpiredVod = nowMs > (dateWatched + vodExpiryMs);

            if((video.isLive() && isExpiredLive) || (!video.isLive() && isExpiredVod)) {
                expiredVideoIds.add(video.getId());
            }
        }

        // Expired ids are gathered first so they go out in one batch delete. No helper is taken
        // when nothing has expired.
        if(expiredVideoIds.size() > 0) {
            VideoDatabaseHelper helper = OpenHelperManager.getHelper(context, VideoDatabaseHelper.class);
            helper.getVideoRuntimeDao().deleteIds(expiredVideoIds);
            OpenHelperManager.releaseHelper();
        }
    }

    public static StoredVideo getVideo(Context context, String id) {
        VideoDatabaseHelper helper = OpenHelperManager.getHelper(context, VideoDatabaseHelper.class);
        StoredVideo video = null;
        try {
            // A query failure is printed and yields null, the same result as a missing id. The
            // helper is released on both paths.
            video = helper.getVideoDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        OpenHelperManager.releaseHelper();
        return video;
    }

    public static List<StoredVideo> getAllVideos(Context context) {
        VideoDatabaseHelper helper = OpenHelperManager.getHelper(context, VideoDatabaseHelper.class);
        List<StoredVideo> results = helper.getVideoRuntimeDao().queryForAll();
        OpenHelperManager.releaseHelper();

        return results;
    }

    public static void saveProgramPosition(Context context, ProgramObject programObject, Freewheel freewheel, long positionMs, boolean isLive) {
        int duration = programObject.getDurationSeconds();
        saveVideoPosition(context, freewheel, duration, positionMs, programObject.getGuid(), isLive, programObject.isLiveStream());
    }

    public static void saveVideoPosition(Context context, Freewheel freewheel, int duration, long positionMs, String guid, boolean isLive, boolean isLiveStream) {
        // Example: a duration of 600 seconds and a position of 585000 ms leave 15 seconds, so the
        // row is deleted instead of saved.
        int secondsLeft = duration - ((int)(positionMs / 1000));

        // A position of 0, or a live stream, saves nothing and leaves any existing row untouched.
        if(positionMs != 0 && !isLiveStream) {
            // For live playback the saved point is 5 seconds earlier, clamped below at 0.
            long position = isLive ? (positionMs - 5000) : positionMs;

            if (secondsLeft <= 30) {
                deleteVideo(context, guid);
            } else {
                List<Integer> seenMidrolls = new ArrayList<>();

                List<Midroll> midrollList = freewheel != null ? freewheel.getMidrollList() : Collections.<Midroll>emptyList();

                for (Midroll midroll : midrollList) {
                    if(midroll.getSeen()) {
                        seenMidrolls.add((int)midroll.getTimeSeconds());
                    }
                }

                Integer[] seenMidrollsArray = new Integer[seenMidrolls.size()];
                seenMidrolls.toArray(seenMidrollsArray);
                if (position < 0) {
                    position = 0;
                }
                // Seen cue points are stored as whole seconds joined by commas, for example
                // "120,300", or as an empty string when none were seen.
                StoredVideo video = new StoredVideo(guid, position, false, TextUtils.join(",", seenMidrollsArray));
                Logger.debugFormat(LOG_TAG, "Saving video position! %s, seen midrolls: %s, Video id: %s", DateFormatter.formatDuration(position), seenMidrolls.toString(), guid);
                saveVideo(context, video);
            }
        }
    }

    public static void saveSeenMidrolls(Context context, long videoTimeMs, String id, List<Long> midrollCuePoints) {
        if(videoTimeMs <= 0 || TextUtils.isEmpty(id)) { return; }

        // An ordered set, so cue points keep their order and one already stored is not added
        // twice.
        Set<Integer> seenMidrolls = new LinkedHashSet<>();
        StoredVideo video  = getVideo(context, id);
        if(video != null) {
            // Assumes that a stored row always has a non-null cue point string.
            String[] existingSeenMidrolls = video.getSeenMidrollCuepoints().split(",");

            for (String midroll : existingSeenMidrolls) {
                if(!TextUtils.isEmpty(midroll)) {
                    seenMidrolls.add(Integer.parseInt(midroll));
                }
            }
        }

        long videoTimeSeconds = videoTimeMs / 1000;

        // Only the first cue point in list order that lies before the current second is added.
        // Example: cues [120, 300] at 310000 ms add only 120.
        for (Long midroll : midrollCuePoints) {
            if(midroll < videoTimeSeconds) {
                seenMidrolls.add(midroll.intValue());
                break;
            }
        }

        Integer[] seenMidrollsArray = new Integer[seenMidrolls.size()];
        seenMidrolls.toArray(seenMidrollsArray);
        StoredVideo newVideo = new StoredVideo(id, videoTimeMs, false, TextUtils.join(",", seenMidrollsArray));
        Logger.debugFormat(LOG_TAG, "Saving video position! %s, seen midrolls: %s, Video id: %s", DateFormatter.formatDuration(videoTimeMs), seenMidrolls.toString(), id);
        saveVideo(context, newVideo);
    }
}
