/*
 * Hands a video over to a Cast receiver. The activity is started with a play URL and a start
 * position, and it picks up the current Cast session when casting is enabled. castVideo then loads
 * the media on that session's RemoteMediaClient with autoplay and custom account data. A session
 * listener is registered in onResume and removed in onPause; it stores new or resumed sessions and
 * loads the video, or shows a no-connection message on failure. mediaCallback waits for the
 * receiver to report playing, then opens ExpandedControlsActivity and finishes this screen.
 */
package com.quanero.android.chromecast

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.quanero.android.BaseApplication
import com.quanero.android.common.BaseActivity
import com.quanero.android.common.ui.Logger
import org.json.JSONObject
import se.quanero.android.R

class ChromeCastActivity : BaseActivity() {

    /**
     * Read by castVideo and mediaCallback. It is set in onCreate from the already-running session
     * and replaced by onApplicationConnected; no shown path resets it to null.
     */
    private var mCastSession: CastSession? = null

    /**
     * Spinner shown while waiting for playback; showInfoMessage and showErrorMessage hide it
     * when a message replaces it.
     */
    @BindView(R.id.chromecast_progressbar_container)
    lateinit var progressBar: LinearLayout

    @BindView(R.id.chromecast_text)
    lateinit var infoTextView: TextView

    /**
     * Created in onCreate so that it exists before onResume registers it with the session manager.
     */
    private var mSessionListener: SessionManagerListener<CastSession>? = null

    private var mRegisteredClient: RemoteMediaClient? = null

    private var mVideoRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        mSessionListener = object : SessionManagerListener<CastSession> {
            override fun onSessionEnded(session: CastSession, error: Int) {
                Logger.errorFormat(TAG, "onSessionEnded(), error code: " + error)
                // Ending or failing sessions only swap the spinner for the no-connection text;
                // mCastSession keeps the old session.
                onApplicationDisconnected()
            }

            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                // Resumed and started sessions both go through onApplicationConnected, which
                // triggers a fresh load on the new session.
                onApplicationConnected(session)
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                Logger.errorFormat(TAG, "onSessionResumeFailed(), error code: " + error)
                onApplicationDisconnected()
                showInfoMessage(R.string.chromecast_no_connection)
            }

            override fun onSessionStarted(session: CastSession, sessionId: String) {
                Logger.debug(TAG, "onSessionStarted(), sessionId: " + sessionId)
                onApplicationConnected(session)
            }

            override fun onSessionStartFailed(session: CastSession, error: Int) {
                Logger.errorFormat(TAG, "onSessionStartFailed(), error code: " + error)
                onApplicationDisconnected()
            }

            override fun onSessionStarting(session: CastSession) {
                Logger.debug(TAG, "onSessionStarting()")
            }

            override fun onSessionEnding(session: CastSession) {
                Logger.debug(TAG, "onSessionEnding()")
            }

            override fun onSessionResuming(session: CastSession, sessionId: String) {
                Logger.debug(TAG, "onSessionResuming()")
            }

            override fun onSessionSuspended(session: CastSession, reason: Int) {
                Logger.errorFormat(TAG, "onSessionSuspended(), reason: " + reason)
                // Goes through this class's showErrorMessage override, so the spinner is hidden
                // before the base class shows the message.
                showErrorMessage(R.string.chromecast_no_connection)
            }

            private fun onApplicationConnected(castSession: CastSession) {
                Logger.debug(TAG, "onApplicationConnected()")
                mCastSession = castSession
                castVideo()
            }

            private fun onApplicationDisconnected() {
                Logger.debug(TAG, "onApplicationDisconnected()")
                showInfoMessage(R.string.chromecast_no_connection)
            }
        }

        // Get chromecast sessions if available
        if (castContext != null) {
            // The context is only used when isCastEnabled is true. Otherwise mCastSession stays
            // null and castVideo returns early until a session callback supplies one.
            val context = if (isCastEnabled) castContext else null
            if (context != null) {
                val sessionManager = castContext!!.sessionManager
                mCastSession = sessionManager.currentCastSession
            }
        }
    }

    override fun getLogTag(): String? {
        return TAG
    }

    override fun getTrackingName(): String? {
        return null
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_chromecast
    }

    override fun getStatusBarColor(): Int {
        return R.color.offwhite_dark_tone
    }

    override fun useImmersiveStatus(): Boolean {
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_format, menu)
        // Binds the media route menu item to the Cast framework, so the item acts as the device
        // picker.
        val menuItem = CastButtonFactory.setUpMediaRouteButton(applicationContext,
                menu,
                R.id.media_route_menu_item)

        // Hide the cast button when chromecast is disabled
        val isChromecastEnabled = (applicationContext as BaseApplication).isChromecastEnabled
        // The item is hidden but still inflated when the application flag is off.
        menuItem.isVisible = isChromecastEnabled
        return true
    }

    override fun onResume() {
        super.onResume()

        // Registering here and removing in onPause limits session callbacks to the time the
        // activity is in the foreground.
        if (castContext != null && castContext!!.sessionManager != null) {
            castContext!!.sessionManager.addSessionManagerListener(mSessionListener, CastSession::class.java)
        }

        if (!isCastSessionActive) {
            finish()
        } else {
            // Covers the case where a session was already connected before this screen opened. No
            // session callback arrives then, so the load starts here.
            if (!mVideoRequested) {
                castVideo()
            }
        }
    }

    override fun onPause() {
        super.onPause()

        if (castContext != null && castContext!!.sessionManager != null) {
            castContext!!.sessionManager.removeSessionManagerListener(mSessionListener, CastSession::class.java)
        }
    }

    /**
     * Only updates the views: hides the spinner and shows the given string in the info text.
     */
    private fun showInfoMessage(resourceId: Int) {
        progressBar.visibility = View.GONE
        infoTextView.visibility = View.VISIBLE
        infoTextView.setText(resourceId)
    }

    override fun onDestroy() {
        // Stops the remote client from calling into this activity after it is destroyed. This
        // covers a load whose status never reached the playing state.
        if (mCastSession != null && mCastSession?.remoteMediaClient != null) {
            mCastSession?.remoteMediaClient?.unregisterCallback(mediaCallback)
        }
        mRegisteredClient?.unregisterCallback(mediaCallback)

        super.onDestroy()
    }

    private fun castVideo() {

        if (!isCastSessionActive) {
            return
        }

        // Missing extra gives 0, so playback starts from the beginning; the value is passed as the
        // Cast play position in milliseconds.
        val startPosition = intent.getLongExtra("VIDEO_STARTING_POINT", 0)

        if (mCastSession == null) {
            Logger.debug(TAG, "castVideo(), castSession is null")
            return
        }

        val remoteMediaClient = mCastSession?.remoteMediaClient
        if (remoteMediaClient == null) {
            Logger.debug(TAG, "castVideo(), remoteMediaClient is null")
            return
        }

        // Registered before load so that status updates caused by this request reach
        // mediaCallback. castVideo can run from both onResume and the session callbacks, so any
        // earlier registration is removed first.
        mRegisteredClient?.unregisterCallback(mediaCallback)
        remoteMediaClient.registerCallback(mediaCallback)
        mRegisteredClient = remoteMediaClient

        // Sent to the receiver with the load request. With org.json, a null userId removes the key
        // instead of storing a null.
        val customMediaData = JSONObject()
        customMediaData.put("userId", helper.user?.userId)
        customMediaData.put("refreshToken", helper.refreshToken)
        customMediaData.put("countryCode", "se")

        // The MediaInfo carries only the play URL as its content id. Autoplay starts it at
        // startPosition without a further play call.
        remoteMediaClient.load(MediaInfo.Builder(intent.getStringExtra("VIDEO_PLAY_URL"))
                .build(),
                MediaLoadOptions.Builder()
                        .setAutoplay(true)
                        .setPlayPosition(startPosition)
                        .setCustomData(customMediaData)
                        .build())
        mVideoRequested = true
    }

    private val mediaCallback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() {

            // Ignores updates that arrive after finish() so the controls screen is not launched
            // twice.
            if (this@ChromeCastActivity.isFinishing) {
                return
            }

            val castSession = mCastSession
            if (castSession != null) {
                val remoteMediaClient = castSession.remoteMediaClient
                if (remoteMediaClient != null) {
                    // Only the playing state hands off to the controls screen. For example,
                    // buffering or idle updates leave this screen showing the spinner.
                    if (remoteMediaClient.playerState == MediaStatus.PLAYER_STATE_PLAYING) {
                        val intent = Intent(this@ChromeCastActivity.applicationContext, ExpandedControlsActivity::class.java)
                        this@ChromeCastActivity.startActivity(intent)
                        if (mCastSession != null) {
                            val remoteMediaClient = mCastSession!!.remoteMediaClient
                            if (remoteMediaClient != null) {
                                // Unregistered before finishing so that later status updates
                                // cannot start another ExpandedControlsActivity.
                                remoteMediaClient.unregisterCallback(this)
                            }
                        }

                        this@ChromeCastActivity.finish()
                    }
                }
            }
        }

        // The remaining callbacks only log; playback hand-off depends solely on onStatusUpdated.
        override fun onMetadataUpdated() {
            Logger.debug(TAG, "onMetadataUpdated()")
        }

        override fun onQueueStatusUpdated() {
            Logger.debug(TAG, "onQueueStatusUpdated()")
        }

        override fun onPreloadStatusUpdated() {
            Logger.debug(TAG, "onPreloadStatusUpdated()")
        }

        override fun onSendingRemoteMediaRequest() {
            Logger.debug(TAG, "onSendingRemoteMediaRequest()")
        }

        override fun onAdBreakStatusUpdated() {
            Logger.debug(TAG, "onAdBreakStatusUpdated()")
        }
    }

    override fun showErrorMessage(replaceErrorMsgId: Int) {
        // Hides the spinner first so it does not stay visible beside the error.
        progressBar.visibility = View.GONE
        super.showErrorMessage(replaceErrorMsgId)
    }

    /**
     * Empty body, so the base class's snackbar dismissal is not run for this activity.
     */
    override fun dismissSnackbar() {
    }

    companion object {

        private const val TAG = "ChromeCastActivity"

        /**
         * Entry point that fills the two extras castVideo reads. For example, start(ctx, url,
         * 30000) asks the receiver to start 30 seconds into the video.
         */
        fun start(context: Context, playUrl: String, startingPoint: Long) {
            val intent = Intent(context, ChromeCastActivity::class.java)
            intent.putExtra("VIDEO_PLAY_URL", playUrl)
            intent.putExtra("VIDEO_STARTING_POINT", startingPoint)

            // If context is not from an activity, this flag is required.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            context.startActivity(intent)
        }
    }
}
