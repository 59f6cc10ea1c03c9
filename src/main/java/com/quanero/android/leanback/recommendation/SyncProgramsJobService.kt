/*
 * Mirrors a JSON list of programs into the platform's channel program table through the content
 * resolver, and keeps a local copy in ProgramObjectStore. onStartJob parses the programs and
 * channel ID from the job extras and hands them to ProgramSyncTask, which calls
 * syncChannelPrograms off the main thread. That method reads the channel row and chooses one of
 * three paths: delete, insert or update. Each path returns the list it saves. The program IDs
 * returned by the resolver are stored so that later runs can update or delete the same rows.
 */
package com.quanero.android.leanback.recommendation

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.ContentUris
import android.net.Uri
import android.os.AsyncTask
import android.support.media.tv.Channel
import android.support.media.tv.PreviewProgram
import android.support.media.tv.TvContractCompat
import com.google.gson.Gson
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.ui.ImageLoader
import com.quanero.android.common.ui.Logger
import com.quanero.android.leanback.TVActivity
import com.quanero.android.leanback.recommendation.util.PageUri
import com.quanero.android.videoplayer.persistance.ProgramObjectStore
import com.quanero.android.videoplayer.persistance.StoredProgramObject
import se.quanero.android.R

class SyncProgramsJobService : JobService() {

    private val TAG = "SyncProgramsJobService"
    private var syncTask: ProgramSyncTask? = null
    private var jobParams: JobParameters? = null

    override fun onStartJob(params: JobParameters?): Boolean {
        Logger.debug(TAG, "onStartJob(): $params")

        // The extras carry the programs as a JSON array under "ProgramObject", which Gson turns
        // into an array.
        val jsonString = params?.extras?.getString("ProgramObject")
        val programObjects = Gson().fromJson(jsonString, Array<ProgramObject>::class.java)

        val channelId = getChannelId(params!!)
        // -1 is the sentinel from getChannelId for a missing ID. Returning false tells the
        // scheduler that no work is still running.
        if (channelId == -1L) {
            return false
        }
        Logger.debug(TAG, "onStartJob(): Scheduling syncing for programs for channel $channelId")
        jobParams = params
        syncTask = ProgramSyncTask(this, programObjects)
        syncTask?.execute(channelId)
        // Returning true tells the scheduler that work continues on the background task after this
        // method returns.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // cancel(true) may interrupt the worker thread. Returning true asks the scheduler to
        // reschedule the job.
        syncTask?.cancel(true)
        return true
    }

    private fun getChannelId(params: JobParameters): Long {
        // Gives -1 both when the extras are null and when the key is absent.
        return params.extras?.getLong("android.media.tv.extra.CHANNEL_ID", -1) ?: -1
    }

    private class ProgramSyncTask(
        private var service: SyncProgramsJobService,
        private val programObjects: Array<ProgramObject>
    ) :
        AsyncTask<Long, Void, Boolean>() {

        /**
         * Syncs each channel ID in turn with the same program array and always reports true,
         * whatever happened.
         */
        override fun doInBackground(vararg channelIds: Long?): Boolean {
            if (channelIds.isNotEmpty()) {
                for (channelId in channelIds) {
                    service.syncChannelPrograms(channelId!!, programObjects)
                }
            }
            return true
        }

        override fun onPostExecute(result: Boolean?) {
            service.jobFinished(service.jobParams, false)
        }
    }

    private fun syncChannelPrograms(channelId: Long, programObjects: Array<ProgramObject>) {
        Logger.debug(TAG, "Sync programs for channel: $channelId")

        val newPrograms = programObjects.toList()
        val storedPrograms = ProgramObjectStore.getChannelPrograms(applicationContext, channelId)

        // Only the first row of the cursor is read. An empty or null cursor leaves both the
        // resolver and the store untouched.
        contentResolver.query(TvContractCompat.buildChannelUri(channelId), null, null, null, null)?.use { cursor ->
            if (cursor.moveToNext()) {
                val channel = Channel.fromCursor(cursor)
                // When the channel is not browsable, every stored program for the channel is
                // removed.
                if (!channel.isBrowsable()) {
                    Logger.debug(TAG, "Channel is not browsable: $channelId")
                    deletePrograms(channelId, storedPrograms)
                } else {
                    Logger.debug(TAG, "Channel is browsable: $channelId")
                    // With nothing stored, every program is inserted fresh. Otherwise the stored
                    // rows are rewritten in place.
                    val updatedPrograms = if (storedPrograms.isEmpty()) {
                        insertPrograms(channelId, newPrograms)
                    } else {
                        updatePrograms(channelId, storedPrograms, newPrograms)
                    }
                    ProgramObjectStore.saveAll(applicationContext, updatedPrograms, channelId)
                }
            }
        }
    }

    private fun insertPrograms(
        channelId: Long,
        programObjects: List<ProgramObject>
    ): List<StoredProgramObject> {
        val result = ArrayList<StoredProgramObject>(programObjects.size)
        for (programObject in programObjects) {
            val programValues = buildProgramValues(channelId, programObject)
            val uri = contentResolver.insert(TvContractCompat.PreviewPrograms.CONTENT_URI, programValues.toContentValues())
            // The new row's ID is taken from the last path segment of the returned URI. It is
            // written back onto the input object and into the stored record.
            val programId = ContentUris.parseId(uri)
            Logger.debug(TAG, "Inserted new program: $programId")
            programObject.programId = programId
            result.add(
                StoredProgramObject(
                    programObject.guid,
                    programObject.title,
                    programObject.programId!!,
                    programObject.getBannerUrl(),
                    programObject.getSynopsisText(),
                    channelId
                )
            )
        }
        return result
    }

    private fun updatePrograms(
        channelId: Long,
        storedPrograms: List<StoredProgramObject>,
        programObjects: List<ProgramObject>
    ): List<StoredProgramObject> {
        // The stored records start with null IDs. Each one gets the ID of the stored entry at the
        // same index, or of a newly inserted row when no stored entry is left.
        val result = toStoredPrograms(programObjects, channelId)

        // Stored and new programs are matched by their position in the lists
        for (i in programObjects.indices) {
            val stored = storedPrograms.getOrNull(i)
            val obj = programObjects[i]
            val res = result[i]

            // A new program without a stored row at its position is inserted instead.
            stored?.programId?.let { programId ->
                val updateValues = buildProgramValues(channelId, obj)
                contentResolver.update(
                    TvContractCompat.buildPreviewProgramUri(programId),
                    updateValues.toContentValues(), null, null
                )
                Logger.debug(TAG, "Updated program: $programId")
                res.programId = programId
            } ?: run {
                res.programId = insertPrograms(channelId, listOf(obj)).first().programId
            }
        }
        // Stored rows beyond the new list are removed from the channel.
        for (stored in storedPrograms.drop(programObjects.size)) {
            stored.programId?.let { contentResolver.delete(TvContractCompat.buildPreviewProgramUri(it), null, null) }
        }
        return result
    }

    private fun toStoredPrograms(programObjects: List<ProgramObject>, channelId: Long): List<StoredProgramObject> {
        // The ID is left null here because only updatePrograms knows which resolver row each entry
        // maps to.
        val result = ArrayList<StoredProgramObject>(programObjects.size)
        for (programObject in programObjects) {
            result.add(
                StoredProgramObject(
                    programObject.guid,
                    programObject.title,
                    null,
                    programObject.getBannerUrl(),
                    programObject.getSynopsisText(),
                    channelId
                )
            )
        }
        return result
    }

    private fun deletePrograms(channelId: Long, programs: List<StoredProgramObject>) {
        // The early return also skips the ProgramObjectStore cleanup, which has nothing to clear
        // in that case.
        if (programs.isEmpty()) {
            return
        }

        var i = 0
        for (program in programs) {
            // Adds up the row counts the resolver reports, so i is the total number deleted, for
            // example 3 rows across 3 programs.
            i += contentResolver.delete(
                TvContractCompat.buildPreviewProgramUri(program.programId!!),
                null, null
            )
        }
        Logger.debug(TAG, "Deleted $i programs for  channel $channelId")
        // The local records are cleared only after the resolver deletes, so the store never
        // forgets IDs whose rows are still present.
        ProgramObjectStore.deleteChannelPrograms(applicationContext, channelId)
    }

    private fun buildProgramValues(channelId: Long, programObject: ProgramObject): PreviewProgram {
        // getDimension returns pixels as a float, and toInt truncates it, so 312.7 becomes 312.
        val width = applicationContext.resources.getDimension(R.dimen.default_item_format_width).toInt()
        val height = applicationContext.resources.getDimension(R.dimen.default_item_format_height).toInt()

        // The banner URL is resized to the item dimensions before it is stored as the program's
        // image.
        val imageUrl = Uri.parse(ImageLoader.resizeUrl(programObject.getBannerUrl(), width, height))
        val intentUri = PageUri.buildUri(programObject.links?.series?.href!!, TVActivity.TVPage.SERIES_PAGE.toString())

        val builder = PreviewProgram.Builder()
        (builder
            .setChannelId(channelId)
            .setType(1)
            .setTitle(programObject.title)
            .setDescription(programObject.getSynopsisText())
            .setPosterArtUri(imageUrl) as PreviewProgram.Builder)
            .setIntentUri(intentUri)
        return builder.build()
    }
}
