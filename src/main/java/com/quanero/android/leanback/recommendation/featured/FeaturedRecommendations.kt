/*
 * Hands the start page's feature-box programs to the TV home screen. Before Android 8 they go to
 * RecommendationsService, which posts one recommendation card per program. From Android 8 the app
 * keeps one home-screen channel in the TV provider, described by the stored Subscription: it is
 * looked up by its name, created when missing, and SyncProgramsJobService is scheduled to mirror
 * the programs into it. Both get the programs as a JSON array under "ProgramObject", and the job
 * also gets the channel's id.
 */
package com.quanero.android.leanback.recommendation.featured

import android.annotation.TargetApi
import android.app.Application
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.tv.TvContract
import android.os.Build
import android.os.PersistableBundle
import com.google.gson.Gson
import com.quanero.android.BaseApplication
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.ui.Logger
import com.quanero.android.leanback.recommendation.RecommendationsService
import com.quanero.android.leanback.recommendation.SyncProgramsJobService
import com.quanero.android.leanback.recommendation.model.Subscription
import se.quanero.android.R

object FeaturedRecommendations {

    private const val TAG = "FeaturedRecommendations"
    /**
     * RecommendationsService and SyncProgramsJobService both read the JSON under this key, so it
     * must match theirs.
     */
    private const val EXTRA_PROGRAMS = "ProgramObject"
    /**
     * Using a fixed id means each new schedule replaces a pending sync job instead of queuing
     * another one.
     */
    private const val SYNC_JOB_ID = 0x5157
    /**
     * This is the app link intent URI of a new channel, used only when no Subscription is stored
     * yet.
     */
    private const val CHANNEL_LINK = "tvrecommendation://com.quanero.android"

    fun update(context: Application, programs: List<ProgramObject>?) {
        // A null or empty list leaves the current recommendations and channel as they are, and
        // nothing is started or scheduled.
        if (programs.isNullOrEmpty()) {
            return
        }
        // The list is serialized once, so both paths send the same string.
        val programJson = Gson().toJson(programs)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(Intent(context, RecommendationsService::class.java)
                    .putExtra(EXTRA_PROGRAMS, programJson))
        } else {
            // If the channel cannot be found or created, no sync is scheduled.
            val channelId = findOrCreateChannel(context) ?: return
            scheduleSync(context, channelId, programJson)
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun findOrCreateChannel(context: Context): Long? {
        val application = BaseApplication.getInstance()
        // A fallback Subscription is stored on the application only after the insert below
        // succeeds. Until then, each call builds it again from resources.
        val subscription = application.subscription ?: Subscription(
                context.getString(R.string.app_name),
                context.getString(R.string.tv_channel_description),
                CHANNEL_LINK,
                R.drawable.tv_home_recommend_row_icon)

        // An app only sees its own channels in the provider.
        context.contentResolver.query(TvContract.Channels.CONTENT_URI,
                arrayOf(TvContract.Channels._ID, TvContract.Channels.COLUMN_DISPLAY_NAME),
                null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                // Index 1 is COLUMN_DISPLAY_NAME and index 0 is _ID, following the projection
                // order. Only the name is compared, and the first matching row wins.
                if (cursor.getString(1) == subscription.name) {
                    return cursor.getLong(0)
                }
            }
        }

        // TYPE_PREVIEW makes this a home-screen preview channel rather than a channel tied to a TV
        // input.
        val values = ContentValues().apply {
            put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW)
            put(TvContract.Channels.COLUMN_DISPLAY_NAME, subscription.name)
            put(TvContract.Channels.COLUMN_DESCRIPTION, subscription.description)
            put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, subscription.appLinkIntentUri)
        }
        val channelUri = context.contentResolver.insert(TvContract.Channels.CONTENT_URI, values)
        if (channelUri == null) {
            Logger.error(TAG, "The TV provider did not create the channel", null)
            return null
        }
        // parseId reads the numeric id from the last segment of the inserted channel's URI.
        val channelId = ContentUris.parseId(channelUri)
        Logger.debug(TAG, "Created channel $channelId")
        subscription.timestamp = System.currentTimeMillis()
        // Storing the subscription makes later calls look up the channel by this same name.
        application.subscription = subscription

        // A failure to write the logo is only logged, and the channel id is still returned.
        writeChannelLogo(context, channelId, subscription.channelLogo)
        // This asks the system to make the channel visible on the home screen.
        TvContract.requestChannelBrowsable(context, channelId)
        return channelId
    }

    private fun writeChannelLogo(context: Context, channelId: Long, logoResId: Int) {
        // decodeResource gives null for a resource it cannot decode as a bitmap, and then no logo
        // is written.
        val logo = BitmapFactory.decodeResource(context.resources, logoResId) ?: return
        try {
            // A null stream skips the write. PNG is lossless, so the quality value of 100 has no
            // effect.
            context.contentResolver.openOutputStream(TvContract.buildChannelLogoUri(channelId))?.use {
                logo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
            }
        } catch (e: Exception) {
            Logger.error(TAG, "Unable to store the channel logo", e)
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun scheduleSync(context: Context, channelId: Long, programJson: String) {
        val extras = PersistableBundle().apply {
            putString(EXTRA_PROGRAMS, programJson)
            // The job service can find the channel under the platform's standard extra key.
            putLong(TvContract.EXTRA_CHANNEL_ID, channelId)
        }
        val job = JobInfo.Builder(SYNC_JOB_ID, ComponentName(context, SyncProgramsJobService::class.java))
                .setExtras(extras)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build()
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        scheduler.schedule(job)
    }
}
