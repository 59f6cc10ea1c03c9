/*
 * Turns one payable content URL into the live data a content player screen watches: the program,
 * its stream URL, ad info, recommendations, related clips, saved progress, live-broadcast
 * countdown and a stream-statistics report. The ViewModel chains Transformations.switchMap calls,
 * so each value is rebuilt only when the one it depends on changes: page → program object → stream
 * URL → ads, statistics and content progress. Public MediatorLiveData fields forward these chains,
 * so the UI observes stable objects while the inner sources are swapped. Nothing loads until
 * setPayableContentUrl is called; the subtitle language is kept apart in preferredLanguage and
 * saved back to the application.
 */
package com.quanero.android.videoplayer.exoplayer

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.text.TextUtils
import com.google.android.exoplayer2.trackselection.TrackSelection
import com.quanero.android.BaseApplication
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.data.rest.dto.PushNext
import com.quanero.android.common.data.rest.dto.StreamProgress
import com.quanero.android.common.data.rest.dto.SuggestionsBlock
import com.quanero.android.common.session.LoginSession
import com.quanero.android.common.statistics.clientstream.ClientStreamPayload
import com.quanero.android.common.statistics.clientstream.ClientStreamSessionResponse
import com.quanero.android.common.statistics.ga.ClientStream
import com.quanero.android.common.ui.AdvertisingIdTask
import com.quanero.android.common.ui.DateFormatter
import com.quanero.android.data.repository.ContentRepository
import com.quanero.android.data.resource.EmptyLiveData
import com.quanero.android.data.resource.Resource
import com.quanero.android.data.resource.Resource.ResourceStatus
import com.quanero.android.videoplayer.ad.models.Freewheel
import com.quanero.android.videoplayer.video.VideoInfo
import tv.freewheel.ad.R
import java.text.SimpleDateFormat
import java.util.Date
import javax.inject.Inject

class ContentPlayerViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Filled by the inject call in init, which runs before the switchMap chains are built, so
     * their lambdas can use it.
     */
    @Inject
    lateinit var contentRepository: ContentRepository

    @Inject
    lateinit var userService: LoginSession

    /**
     * Root of every chain below; an empty or unset value produces empty sources and no loading.
     */
    private val payableContentUrl = MutableLiveData<String>()

    /**
     * The public fields are what observers read; each is fed by exactly one internal chain in
     * init.
     */
    val programObjectState = MediatorLiveData<Resource<ProgramObject>>()
    val streamUrlState = MediatorLiveData<Resource<String>>()
    val freewheelState = MediatorLiveData<Resource<Freewheel>>()
    val clientStreamState = MediatorLiveData<Resource<ClientStreamSessionResponse>>()
    val pushNextState = MediatorLiveData<Resource<PushNext>>()
    val suggestionsState = MediatorLiveData<Resource<SuggestionsBlock>>()
    val relatedClipsState = MediatorLiveData<Resource<List<ProgramObject>>>()
    val streamProgressState = MediatorLiveData<Resource<StreamProgress>>()
    val broadcastTimeState = MediatorLiveData<Resource<Date>>()
    val countdownState = MediatorLiveData<Resource<Long>>()

    /**
     * Starts from the saved subtitle preference and changes through updateLanguageFromTrack.
     */
    val preferredLanguage = MutableLiveData<String>()

    init {
        BaseApplication.getInstance().component.inject(this)
        // Injection must come first, because the chains below capture contentRepository and
        // userService.
        preferredLanguage.value = BaseApplication.getInstance().subtitlesPreference

        val contentPlayerPage = Transformations.switchMap(payableContentUrl) { payableContentUrl ->
            if (!TextUtils.isEmpty(payableContentUrl)) {
                // A new URL switches to a fresh repository load, and the result of the previous
                // URL is no longer observed.
                contentRepository.loadPlayerItems(payableContentUrl)
            } else {
                EmptyLiveData.empty()
            }
        }

        // Emits the program only once the page loads successfully; for loading or error states the
        // returned LiveData stays without a value.
        val contentProgramObject = Transformations.switchMap(contentPlayerPage) {

            val result = MutableLiveData<ProgramObject?>()
            if (it.status == ResourceStatus.SUCCESS) {
                // Picks the page block named "player"; first throws if no such block exists in a
                // successful page.
                result.value = contentPlayerPage.value?.data!!.first({ it.name.equals("player") }).programWrapper?.program
            }
            result
        }

        // A program without a stream link yields an empty source, so ads, statistics and progress
        // below never fire.
        val streamUrlData = Transformations.switchMap(contentProgramObject) { contentProgramObject ->
            val streamUrl = contentProgramObject?.links?.streamLink?.href
            if (streamUrl != null) {
                contentRepository.loadStreamUrl(streamUrl)
            } else {
                EmptyLiveData.empty()
            }
        }

        val pushNextData = Transformations.switchMap(contentProgramObject) { programObject ->
            val data = MutableLiveData<Resource<PushNext>>()
            // When the program is null, nothing is emitted and pushNextState keeps its previous
            // value.
            if (contentProgramObject.value != null && programObject != null) {
                val pushNext = contentProgramObject.value!!.embedded?.playerRecommendations?.pushNext
                if (pushNext != null) {
                    data.value = Resource.success(pushNext)
                } else {
                    data.value = Resource.empty()
                }

            }

            data
        }

        val suggestionsData = Transformations.switchMap(contentProgramObject) { programObject ->
            val data = MutableLiveData<Resource<SuggestionsBlock>>()
            if (contentProgramObject.value != null && programObject != null) {
                val suggestions = contentProgramObject.value!!.embedded?.playerRecommendations?.suggestions
                val items = suggestions?.items
                // An empty items list counts as no suggestions, so the UI gets an empty resource
                // rather than an empty block.
                if (suggestions != null && items != null && items.isNotEmpty()) {
                    data.value = Resource.success(suggestions)
                } else {
                    data.value = Resource.empty()
                }

            }

            data
        }


        // Related clips read from the page itself, not from the program, so they can arrive even
        // if the stream link is missing.
        val relatedClipsData = Transformations.switchMap(contentPlayerPage) {
            val data = MutableLiveData<Resource<List<ProgramObject>>>()
            if (it.status == ResourceStatus.SUCCESS) {
                val programs = contentPlayerPage.value?.data?.firstOrNull({ it.name == "relatedClips" })?.programWrapper?.programList
                if (programs != null) {
                    data.value = Resource.success(programs)
                } else {
                    data.value = Resource.empty()
                }

            }
            data
        }


        val freewheelData = Transformations.switchMap(streamUrlData) {
            val freewheelData = MutableLiveData<Resource<Freewheel>>()

            // Ad info is emitted only after a stream URL has resolved; a program without ad info
            // gives an empty resource.
            if (contentProgramObject.value != null && it?.data != null) {
                val freewheel = contentProgramObject.value?.embedded?.adInfo?.embedded?.freewheel
                freewheelData.value = if (freewheel != null) Resource.success(Freewheel(freewheel)) else Resource.empty()

            }

            freewheelData
        }

        val clientStreamSource = Transformations.switchMap(streamUrlData) { streamUrl ->
            val data = MutableLiveData<Resource<ClientStream>>()
            if (contentProgramObject != null && streamUrl?.data != null) {
                // The tracking data is used only when the app has client stream statistics
                // switched on; otherwise the result is empty.
                val stream = if (BaseApplication.getInstance()!!.isClientStreamEnabled) contentProgramObject.value?.embedded?.tracking?.embedded?.clientStream else null
                    if (stream != null) {
                        data.value = Resource.success(stream)
                    } else {
                        data.value = Resource.empty()
                    }

            } else {
                // Loading here means no stream URL yet, and the next step maps it to an empty
                // source so no report is sent.
                data.value = Resource.loading()
            }

            data
        }

        val clientStreamData = Transformations.switchMap(clientStreamSource) {
            if (it?.status != ResourceStatus.LOADING) {
                if (it.data?.data == null) {
                    val data = MutableLiveData<Resource<ClientStreamSessionResponse>>()
                    data.value = Resource.empty()
                    data
                } else {
                    // Passing a null videoInfo makes createClientStreamInfo build the payload from
                    // the tracking data and stream URL.
                    val (payload, clientStreamUrl) = createClientStreamInfo(it, null, streamUrlData.value?.data, null)
                    contentRepository.reportStreamStatistics(clientStreamUrl, payload)
                }
            } else {
                EmptyLiveData.empty()
            }
        }



        // Saved content, and with it stream progress, is fetched only for logged-in users and only
        // after a stream URL exists.
        val contentData = Transformations.switchMap(streamUrlData) {
            if (userService.isLoggedIn) {
                if (it.data != null) {
                    val contentUrl = contentProgramObject.value?.links?.contentLink?.href
                    if (contentUrl != null) {
                        contentRepository.loadContent(contentUrl)
                    } else {
                        EmptyLiveData.empty()
                    }
                } else {
                    EmptyLiveData.empty()
                }
            } else {
                EmptyLiveData.empty()
            }
        }


        val streamProgressData = Transformations.switchMap(contentData) { resource ->
            val progress = resource?.data?.programWrapper?.streamsProgress?.firstOrNull()
            val data = MutableLiveData<Resource<StreamProgress>>()
            if(progress != null) {
                data.value = Resource.success(progress)
            }

            data
        }

        // Server time is fetched only for live streams, so the countdown exists only for them.
        val broadcastTimeData = Transformations.switchMap(contentProgramObject) {
            if (it != null && it.isLiveStream()) {
                contentRepository.loadServerTime()
            } else {
                EmptyLiveData.empty()
            }
        }

        // Time left until the broadcast starts, falling back to one day
        val countdownData = Transformations.switchMap(broadcastTimeData) {
            val data = MutableLiveData<Resource<Long>>()
            val date = it?.data
            var delta: Long
            if (date != null) {
                // For example, a broadcast starting 1,800,000 ms after server time gives a delta
                // of 1,800,000; a missing start time counts as 0, so the delta is negative and
                // falls back.
                delta = (contentProgramObject.value?.broadcast?.start?.time ?: 0) - date.time
                if (delta <= 0) {
                    delta = 86400000L
                }
            } else {
                delta = 86400000L
            }
            data.value = Resource.success(delta)
            data
        }

        // Unlike contentProgramObject, this source also forwards errors, using the resource's code
        // and the second part of its details; loading states leave the value unchanged.
        programObjectState.addSource(contentPlayerPage) {
            if (it?.status == ResourceStatus.SUCCESS) {
                val content = contentPlayerPage.value?.data!!.first({ it.name.equals("player") }).programWrapper
                programObjectState.value = Resource.success(content?.program!!)
            } else if (it?.status == ResourceStatus.ERROR) {
                programObjectState.value = Resource.error(it.code!!, it.message, null)
            }
        }
        // These sources only forward values, so the public fields mirror the inner chains.
        streamUrlState.addSource(streamUrlData) { streamUrl -> streamUrlState.value = streamUrl }
        freewheelState.addSource(freewheelData) { freewheel -> freewheelState.value = freewheel }
        pushNextState.addSource(pushNextData) { next -> pushNextState.value = next }
        suggestionsState.addSource(suggestionsData) { suggestions -> suggestionsState.value = suggestions }
        relatedClipsState.addSource(relatedClipsData) { clips -> relatedClipsState.value = clips }
        clientStreamState.addSource(clientStreamData) { stream -> clientStreamState.value = stream }
        streamProgressState.addSource(streamProgressData) { progress -> streamProgressState.value = progress }
        broadcastTimeState.addSource(broadcastTimeData) { serverTime -> broadcastTimeState.value = serverTime }
        countdownState.addSource(countdownData) { broadcastOffset -> countdownState.value = broadcastOffset }
    }

    /**
     * setValue must run on the main thread; each call restarts the whole chain from the page load.
     */
    fun setPayableContentUrl(payableContentUrl: String) {
        this.payableContentUrl.setValue(payableContentUrl)
    }

    /**
     * Builds the statistics payload and reads the endpoint from the current API environment; the
     * pair is sent by reportStreamStatistics.
     */
    private fun createClientStreamInfo(clientStream: Resource<ClientStream>?, videoInfo: VideoInfo?, streamUrl: String?, pageType: String?): Pair<ClientStreamPayload, String> {
        // The pattern yields a 12-digit timestamp that is appended to the session id.
        val sdf = SimpleDateFormat("yyMMddHHmmss", DateFormatter.SWEDISH_LOCALE)
        val date = Date()

        val loggedIn = userService.isLoggedIn
        // Anonymous sessions carry a null user id, which also makes isAnonymous true below.
        val userId = if (loggedIn) userService.user.userId else null
        val playerSource = String.format("%s/Android/%s", BaseApplication.getInstance()!!.getString(R.string.app_name), "4.4.2")
        val sessionId: String
        if (videoInfo != null) {
            sessionId = videoInfo!!.getId().toString() + "-" + sdf.format(date)
        } else {
            // A null media guid becomes the text "null" here; for example, a 36-character guid
            // plus "-" and 12 digits gives 49 characters, cut to 32 below.
            val stamp = "-" + sdf.format(date)
            val streamSessionId = clientStream?.data?.data?.mediaGuid.toString() + stamp
            // Session ids built from the media guid are capped at 32 characters
            sessionId = if (streamSessionId.length >= 32) streamSessionId.subSequence(0, 32 - stamp.length).toString() + stamp else streamSessionId
        }

        // Filled inside the listener; the payload gets whatever value it holds when the
        // constructor below runs, possibly still empty.
        var uniqueId = ""
        BaseApplication.getInstance()!!.fetchUniqueId(object : AdvertisingIdTask.AdvertisingIdListener {
            override fun id(uuid: String) {
                // The hash is moved into the upper 32 bits and printed as 16 hex digits, so
                // hashCode 1 gives "0000000100000000"; a negative hash prints in two's complement.
                uniqueId = String.format("%016x", uuid.hashCode().toLong() shl 32)
            }
        })

        val isAnonymous = TextUtils.isEmpty(userId)

        val clientStreamPayload: ClientStreamPayload
        val clientStreamUrl: String
        // Two payload forms: one built from a VideoInfo with page type, and one built from the
        // tracking data in clientStream.
        if (videoInfo != null) {
            clientStreamPayload = ClientStreamPayload(playerSource, sessionId, uniqueId, userId, isAnonymous, videoInfo, pageType, streamUrl)

        } else {
            clientStreamPayload = ClientStreamPayload(playerSource, sessionId, uniqueId, userId, isAnonymous, streamUrl, clientStream?.data)
        }
        clientStreamUrl = BaseApplication.getInstance()!!.apiEnvironment.clientStreamUrl

        return Pair(clientStreamPayload, clientStreamUrl)
    }

    fun updateLanguageFromTrack(trackSelection: TrackSelection?) {
        // Falls back to "sv" when there is no selected track or it has no language, and the choice
        // is saved as the app-wide subtitle preference.
        preferredLanguage.value = trackSelection?.selectedFormat?.language ?: "sv"
        BaseApplication.getInstance()!!.subtitlesPreference = (preferredLanguage.value)
    }
}
