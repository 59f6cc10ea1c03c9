/*
 * Keeps each channel's stored program list in step with a freshly fetched list. saveAll first
 * deletes stored programs of the channel that are absent from the new list, then creates or
 * updates every new one, so the channel ends up holding exactly the given programs. Every database
 * call takes the shared helper from OpenHelperManager and releases it straight after, keeping its
 * reference count balanced.
 */
package com.quanero.android.videoplayer.persistance;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.List;

public class ProgramObjectStore {

    public static void saveAll(Context context, List<StoredProgramObject> programs, Long channelId) {
        deleteStaleChannelPrograms(context, programs, channelId);

        // Each program gets its own acquire, write and release, so a failure partway leaves the
        // earlier programs saved and the later ones not.
        for (StoredProgramObject programObject : programs) {
            saveProgram(context, programObject);
        }
    }

    private static void saveProgram(Context context, StoredProgramObject programObject) {
        OpenHelperManager.getHelper(context, VideoDatabaseHelper.class).getProgramObjectDao().createOrUpdate(programObject);
        OpenHelperManager.releaseHelper();
    }

    public static void deleteChannelPrograms(Context context, long channelId) {
        VideoDatabaseHelper helper = OpenHelperManager.getHelper(context, VideoDatabaseHelper.class);
        List<StoredProgramObject> channelPrograms = helper.getProgramObjectDao().queryForEq("channelId", channelId);
        OpenHelperManager.releaseHelper();

        // Rows are deleted one at a time by guid, after the query's helper reference has already
        // been released.
        for (StoredProgramObject programObject : channelPrograms) {
            deleteProgram(context, programObject.getGuid());
        }
    }

    private static void deleteProgram(Context context, String guid) {
        OpenHelperManager.getHelper(context, VideoDatabaseHelper.class).getProgramObjectDao().deleteById(guid);
        OpenHelperManager.releaseHelper();
    }

    public static List<StoredProgramObject> getChannelPrograms(Context context, Long channelId) {
        VideoDatabaseHelper helper = OpenHelperManager.getHelper(context, VideoDatabaseHelper.class);
        List<StoredProgramObject> channelPrograms = helper.getProgramObjectDao().queryForEq("channelId", channelId);
        OpenHelperManager.releaseHelper();

        return channelPrograms;
    }

    private static void deleteStaleChannelPrograms(Context context, List<StoredProgramObject> programs, Long channelId) {
        List<StoredProgramObject> storedPrograms = getChannelPrograms(context, channelId);

        for (StoredProgramObject programObject : storedPrograms) {
            // Membership relies on StoredProgramObject equality: a stored row is kept only if it
            // equals one in the new list.
            if(!programs.contains(programObject)) {
                deleteProgram(context, programObject.getGuid());
            }
        }
    }
}
