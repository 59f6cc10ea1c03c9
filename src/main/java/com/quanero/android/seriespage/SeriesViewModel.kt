/*
 * Turns a season page URL into LiveData streams for a series page. The loaded block list feeds the
 * header, groups, visible-block, theme, ad, error and loading streams, and the header in turn
 * drives the favourite checks and the stream-progress loads. Login changes and playback progress
 * arrive through local broadcasts, which are registered at construction and unregistered in
 * onCleared. favoriteState merges three favourite sources, and streamProgressMap merges two
 * progress loads plus in-place playback updates; episodeProgressList and playbackProgress are
 * derived from that map together with the "group-episodes" block. Because of
 * Transformations.switchMap, each chain only computes while its result has an active observer.
 */
package com.quanero.android.seriespage

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import com.quanero.android.BaseApplication
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.data.rest.dto.StreamProgress
import com.quanero.android.common.session.LoginSession
import com.quanero.android.common.ui.DeviceUtils
import com.quanero.android.common.ui.chooseValue
import com.quanero.android.common.ui.isOneOff
import com.quanero.android.data.repository.ContentRepository
import com.quanero.android.data.repository.MarkRepository
import com.quanero.android.data.resource.EmptyLiveData
import com.quanero.android.data.resource.Resource
import com.quanero.android.data.resource.Resource.ResourceStatus.SUCCESS
import com.quanero.android.videoplayer.ad.models.Freewheel
import javax.inject.Inject

/**
 * ViewModel for handling series tv-series data.
 */
class SeriesViewModel(application: Application) : AndroidViewModel(application)  {

  /**
   * Runs before the other init blocks and the property initializers, so the injected fields are
   * set before any receiver or switchMap lambda can read them.
   */
  init {
    BaseApplication.getInstance().component.inject(this)
  }

  @Inject protected lateinit var contentRepository: ContentRepository
  @Inject protected lateinit var markRepository: MarkRepository
  @Inject protected lateinit var userService: LoginSession

  /**
   * seasonUrl is the single input of the whole page chain; selectSeason writes both fields.
   */
  val seasonId = MutableLiveData<Long?>()
  val seasonUrl = MutableLiveData<String>()
  /**
   * Fed only by the three sources added in the last init block, and only with SUCCESS values.
   */
  val favoriteState = MediatorLiveData<Resource<Boolean>>()
  val firstProgramIsOneOff = MutableLiveData<Boolean?>()
  /**
   * Maps an episode guid to its progress. The map is mutable so progressReceiver can insert into
   * it in place.
   */
  val streamProgressMap = MediatorLiveData<Resource<MutableMap<String, StreamProgress>>>()
  val selectedTabName = MutableLiveData<String?>()

  /**
   * toggleFavorite stores the negation of its argument here: true triggers addMark, false
   * triggers removeMark.
   */
  private val addFavorite = MutableLiveData<Boolean?>()
  /**
   * Starts unset. It is filled when the first header arrives or when loginReceiver sees a change.
   */
  private val loggedIn = MutableLiveData<Boolean>()

  private val loginReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      // Writes only on a real change, so repeated broadcasts don't restart the favourite and
      // progress loads that switch on loggedIn.
      if (userService.isLoggedIn != loggedIn.value) {
        loggedIn.value = userService.isLoggedIn
      }
    }
  }

  private val progressReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      // Ignored while logged out. Missing extras default to an empty id, position 0 and duration
      // 1.
      if (userService.isLoggedIn) {
        val episodeId = intent?.getStringExtra("BROADCAST_KEY_EPISODE_ID") ?: ""
        val progress = intent?.getLongExtra("BROADCAST_KEY_LAST_PLAYED_POS", 0L)
        val duration = intent?.getLongExtra("BROADCAST_KEY_DURATION", 1L)
        val streamProgress = StreamProgress(episodeId, progress, null, duration, System.currentTimeMillis())

        // Mutates the published map in place, and the update is dropped if no map exists yet.
        // Reassigning the same value on the next line is what notifies observers, because put
        // alone emits nothing.
        streamProgressMap.value?.data?.put(episodeId, streamProgress)
        streamProgressMap.value = streamProgressMap.value
      }
    }
  }

  init {
    // Both receivers must be unregistered in onCleared, or they keep this ViewModel alive.
    LocalBroadcastManager.getInstance(application).registerReceiver(loginReceiver, IntentFilter("broadcast.login.state_changed"))
    LocalBroadcastManager.getInstance(application).registerReceiver(progressReceiver, IntentFilter("BROADCAST_PROGRESS_UPDATED"))
  }

  private val pageResource = Transformations.switchMap(seasonUrl) { url ->
    contentRepository.loadContentList(url)
  }

  /**
   * Emits the "header" block of a successful page, which every header-based chain below depends
   * on.
   */
  val headerItem = Transformations.switchMap(pageResource) { HeaderFinder(it) }

  /**
   * For each non-null header, looks up the first enabled "groups" block in the current page. It
   * also records whether the first program of that block's first child is a one-off.
   */
  val groupsItem = Transformations.switchMap(headerItem){
    val data = MutableLiveData<Block>()
    if (it != null) {
      data.value = pageResource.value?.data?.find { it.type == "groups" && it.flag?.isEnabled == true }
      firstProgramIsOneOff.value = data.value?.programWrapper?.blocks?.firstOrNull()?.programWrapper?.programList?.firstOrNull()?.isOneOff()
    }
    data
  }

  /**
   * Always emits a list, which is empty unless the page succeeded.
   */
  val visibleItems = Transformations.switchMap(pageResource) {
    val liveData = MutableLiveData<List<Block>>()
    val items = ArrayList<Block>()
    if (it?.status == SUCCESS) {
      items.addAll(filterGroups(it))
    }
    liveData.value = items
    liveData
  }

  /**
   * Lists the child blocks of the enabled "groups" block first, then the filterGroups output.
   * Returning null while the page is not SUCCESS detaches the old source, so the last list stays
   * until the next success.
   */
  val groupItems = Transformations.switchMap(pageResource){
    val liveData = MutableLiveData<List<Block>>()
    if (it?.status == SUCCESS) {
      val items = ArrayList<Block>()
      items.addAll(it.data?.find { it.type == "groups" && it.flag?.isEnabled == true }?.programWrapper?.blocks ?: listOf())
      firstProgramIsOneOff.value = items.firstOrNull()?.programWrapper?.programList?.firstOrNull()?.isOneOff()

      items.addAll(filterGroups(it))
      liveData.value = items
      liveData
    } else {
      null
    }
  }

  private val themeItem = Transformations.switchMap(pageResource) { ThemeFinder(it) }

  /**
   * An ad is only requested when the header carries a freewheel link; otherwise no source is
   * attached.
   */
  private val freewheelResource = Transformations.switchMap(headerItem){ block ->
    block?.links?.freewheel?.href?.let {
      contentRepository.loadFreewheelAd(it)
    }
  }

  val freewheel: LiveData<Resource<Freewheel>>
    get() = freewheelResource

  /**
   * Both mappers emit a boolean for every page value, so the UI gets both the true and the false
   * transitions.
   */
  val errorState = Transformations.switchMap(pageResource) { ErrorStateMapper(it) }
  val loadingState = Transformations.switchMap(pageResource) { LoadingStateMapper(it) }

  init {
    // On each header, seeds loggedIn from the session if nothing has set it yet, then follows
    // loggedIn. This re-emits the login state after every header.
    val selectedProgram = Transformations.switchMap(headerItem) {
      if (loggedIn.value == null) {
        loggedIn.value = userService.isLoggedIn
      }
      loggedIn
    }

    // Rechecks the favourite whenever the login state changes. This needs both a header guid and a
    // logged-in user.
    val favoriteResource = Transformations.switchMap(loggedIn) {
      if (headerItem.value?.seriesHeader?.guid != null && it == true) {
        contentRepository.checkFavourite(headerItem.value?.seriesHeader?.guid ?: "")
      } else {
        EmptyLiveData.empty<Resource<Boolean>>()
      }
    }

    // Does the same check, but it is triggered by each header via selectedProgram, so a newly
    // loaded series is checked without any login change.
    val selectedProgramFavoriteResource = Transformations.switchMap(selectedProgram) {
      if (headerItem.value?.seriesHeader?.guid != null && it == true) {
        contentRepository.checkFavourite(headerItem.value?.seriesHeader?.guid ?: "")
      } else {
        EmptyLiveData.empty<Resource<Boolean>>()
      }
    }

    val favoriteActionResource = Transformations.switchMap(addFavorite) {
      if (it == true) {
        markRepository.addMark(headerItem.value?.seriesHeader?.guid ?: "")
      } else {
        markRepository.removeMark(headerItem.value?.seriesHeader?.guid ?: "")
      }
    }

    // LOADING and ERROR results are ignored, so favoriteState keeps its last successful value.
    favoriteState.addSource(favoriteResource) {
      if (it?.status == SUCCESS) {
        favoriteState.value = Resource.success(it.data == true)
      }
    }
    favoriteState.addSource(selectedProgramFavoriteResource) {
      if (it?.status == SUCCESS) {
        favoriteState.value = Resource.success(it.data == true)
      }
    }
    favoriteState.addSource(favoriteActionResource) {
      if (it?.status == SUCCESS) {
        favoriteState.value = Resource.success(it.data == true)
        // Other screens are told only after an add or a remove has succeeded.
        LocalBroadcastManager.getInstance(getApplication<Application>()).sendBroadcast(Intent("BROADCAST_FAVORITES_UPDATED"))
      }
    }

    // On each groups block, collects the guids of the "group-episodes" programs, mapping a null
    // guid to "", and requests their progress.
    streamProgressMap.addSource(Transformations.switchMap(groupsItem) {
      if (!userService.isLoggedIn) {
        EmptyLiveData.empty<Resource<Map<String,StreamProgress>>>()
      } else {
        val episodeList = ArrayList<String>()
        it?.programWrapper?.blocks?.find { it.type == "group-episodes" }?.apply {
          programWrapper?.programList?.forEach {
            episodeList.add(it.guid ?: "")
          }
        }
        contentRepository.loadStreamProgress(episodeList)
      }
    }) {
      // On a television a non-SUCCESS result is still published. For example, LOADING with null
      // data becomes success(empty map), so the dependent streams still compute.
      if ((it?.status == SUCCESS) || DeviceUtils.isTelevision(application)) {
        val map: MutableMap<String, StreamProgress> = it?.data?.toMutableMap() ?: HashMap()
        streamProgressMap.value = Resource.success(map)
      }
    }

    // Reloads progress when the login state changes, reusing the current groups block. On logout
    // no request is made.
    streamProgressMap.addSource(Transformations.switchMap(loggedIn) {
      if (!it) {
        EmptyLiveData.empty<Resource<Map<String,StreamProgress>>>()
      } else {
        val episodeList = ArrayList<String>()
        groupsItem.value?.apply {
          programWrapper?.blocks?.find { it.type == "group-episodes" }?.apply {
            programWrapper?.programList?.forEach {
              episodeList.add(it.guid ?: "")
            }
          }
        }
        contentRepository.loadStreamProgress(episodeList)
      }
    }) {
      if ((it?.status == SUCCESS) || DeviceUtils.isTelevision(application)) {
        val map: MutableMap<String, StreamProgress> = it?.data?.toMutableMap() ?: HashMap()
        streamProgressMap.value = Resource.success(map)
      }
    }
  }

  /**
   * Pairs each "group-episodes" program, in list order, with its progress or with null.
   */
  val episodeProgressList = Transformations.switchMap(streamProgressMap) {
    val liveData : MutableLiveData<List<Pair<ProgramObject, StreamProgress?>>> = MutableLiveData()
    if (it?.status == SUCCESS) {
      val episodeList = groupsItem.value?.programWrapper?.blocks?.find { it.type == "group-episodes" }?.programWrapper?.programList
      liveData.value = episodeList?.map { episode -> Pair(episode, it.data?.get(episode.guid)) }
    }
    liveData
  }

  /**
   * Picks the entry with the greatest dateWatchedMillis, where a null date counts as 0 and strict
   * > keeps the first of any ties. For example, dates 100, null and 250 select 250, while entries
   * that all have 0 or null select none.
   */
  val playbackProgress = Transformations.switchMap(streamProgressMap) {
    val liveData : MutableLiveData<Pair<StreamProgress?, ProgramObject?>> = MutableLiveData()
    if (it?.status == SUCCESS) {
      var latestProgress:StreamProgress? = null
      it.data?.values?.forEach {
        if ((it.dateWatchedMillis ?: 0L) > (latestProgress?.dateWatchedMillis ?: 0L)) {
          latestProgress = it
        }
      }
      latestProgress?.apply {
        val episodeList = groupsItem.value?.programWrapper?.blocks?.find { it.type == "group-episodes" }?.programWrapper?.programList
        // The episode is null when the progress belongs to an episode that is not in the current
        // list.
        val episode = episodeList?.find { it.guid == latestProgress?.guid }
        liveData.value = Pair(latestProgress, episode)
      }?:run{
        // chooseValue decides between the first episode by number and null based on the TV flag.
        // findFirstEpisode() is evaluated either way, because arguments are computed before the
        // call.
        liveData.value = Pair(latestProgress, chooseValue(DeviceUtils.isTelevision(application), findFirstEpisode(), null))
      }
    }
    liveData
  }

  fun selectSeason(seasonGuid: Long) {
    seasonId.value = seasonGuid
    // Substitutes the guid into the header's season link template, so 42 turns ".../{seasonGuid}"
    // into ".../42". Without a header link, null is sent down the page chain.
    seasonUrl.value = headerItem.value?.links?.seasonLink?.href?.replace("{seasonGuid}", seasonGuid.toString())
  }

  fun toggleFavorite(isFavorite: Boolean) {
    // This drives favoriteActionResource: not a favourite yet (true) adds the mark, a favourite
    // (false) removes it.
    addFavorite.value = !isFavorite
  }

  // Keeps the related-content blocks and flattens the blocks of groups that are not enabled.
  private fun filterGroups(listResource: Resource<out List<Block>>):List<Block>{
    val items = ArrayList<Block>()
    listResource.data?.apply {
      forEach {
        // Input order is kept, and blocks of any other type, including enabled groups, are
        // dropped.
        if (it.type == "similar" || it.type == "theme" || it.type == "recommendations-series" || it.type == "editors-choice") {
          items.add(it)
        } else if (it.type == "groups" && it.flag?.isEnabled != true) {
          items.addAll(it.programWrapper?.blocks ?: listOf())
        }
      }
    }

    return items
  }

  val isLoggedIn: Boolean get() {
    // Reads the session directly, so the result is current even before loggedIn is set.
    return userService.isLoggedIn
  }

  val currentEpisode: ProgramObject? get() {
    // Stays null until playbackProgress has been observed and has computed a pair.
    return playbackProgress.value?.second
  }

  private fun findFirstEpisode(): ProgramObject? {
    // Copies the programs into a new list so that sorting doesn't reorder the block's own list.
    val episodeList = ArrayList<ProgramObject>()
    episodeList.addAll(groupsItem.value?.programWrapper?.blocks?.find { it.type == "group-episodes" }?.programWrapper?.programList ?: listOf())
    if (episodeList.size > 1) {
      episodeList.sortWith(EpisodeNumberComparator())
    }
    return episodeList.firstOrNull()
  }

  fun getNextPageUrl() : String? {
    // Comes from the header, so it is null until a page with a header has loaded.
    return headerItem.value?.links?.nextLink?.href
  }

  override fun onCleared() {
    super.onCleared()
    LocalBroadcastManager.getInstance(getApplication<Application>()).unregisterReceiver(loginReceiver)
    LocalBroadcastManager.getInstance(getApplication<Application>()).unregisterReceiver(progressReceiver)
  }

}
