/*
 * Backs a content page: it loads a page of blocks for a URL, filters them against the login state,
 * and runs separate loads for the continue-watching, favorites and user-specific recommendation
 * rows. loadPage feeds pageUrl, which switches pageResource to a new repository load. The mediator
 * rebuilds the filtered list whenever that resource or loginState emits. The three item LiveData
 * values drive switchMap loads for the single-row results. registerReceivers hooks local
 * broadcasts that re-post the current items or the login state, and onCleared unregisters all four
 * receivers.
 */
package com.quanero.android.contentpage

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
import com.quanero.android.common.data.rest.dto.TechNotification
import com.quanero.android.common.session.LoginSession
import com.quanero.android.common.ui.DeviceUtils
import com.quanero.android.common.ui.isUserContent
import com.quanero.android.data.repository.ContentRepository
import com.quanero.android.data.resource.EmptyLiveData
import com.quanero.android.data.resource.Resource
import com.quanero.android.leanback.recommendation.featured.FeaturedRecommendations
import javax.inject.Inject

class ContentPageViewModel(application: Application): AndroidViewModel(application) {
    @Inject
    lateinit var repository: ContentRepository

    @Inject
    lateinit var userService: LoginSession

    /**
     * Pairs the page URL with the withThemes flag; every new value makes the switchMap below start a
     * fresh repository load.
     */
    private val pageUrl: MutableLiveData<Pair<String, Boolean>> = MutableLiveData()
    private val loginState: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Observers get one filtered list, whether the rebuild was started by a login change or by a
     * page-resource emission.
     */
    val mediator: MediatorLiveData<List<Block>?> = MediatorLiveData()

    /**
     * These indices and titles are written as side effects of buildContentList; the defaults 1, 2
     * and 3 stay until a page containing the matching row type has been built.
     */
    var continueWatchingIndex = 1
        private set
    var continueWatchingTitle: String = ""
        private set
    var favoritesIndex = 2
        private set
    var favoritesTitle: String = ""
        private set
    var recommendationsIndex = 3
        private set

    private val pageResource: LiveData<Resource<List<Block>>>
    val loadState: LiveData<Resource.ResourceStatus>

    private val progressItem = MutableLiveData<Block?>()
    private val favoritesItem = MutableLiveData<Block?>()
    private val recommendationItem = MutableLiveData<Block?>()

    init {
        // Injection runs first in init, so repository and userService are set before any source
        // wired below can emit.
        BaseApplication.getInstance().component.inject(this)

        pageResource = Transformations.switchMap(pageUrl) { (url, withThemes) ->
            repository.loadContentList(url, withThemes)
        }

        mediator.addSource(loginState) {
            mediator.value = buildContentList()
        }

        mediator.addSource(pageResource) {
            mediator.value = buildContentList()
        }

        // Each resource emission is wrapped in a new LiveData holding only its status, so
        // loadState follows the status of the most recent load.
        loadState = Transformations.switchMap(pageResource) {
            MutableLiveData<Resource.ResourceStatus>().apply { value = it.status }
        }
    }

    /**
     * Links are followed only for a logged-in user; a null item or a logged-out user gives an
     * empty LiveData instead of a request.
     */
    val progressResult: LiveData<Resource<Block>> = Transformations.switchMap(progressItem) {
        if (it != null && userService.isLoggedIn()) {
            repository.loadContent(it.links.authenticated.url)
        } else {
            EmptyLiveData.empty()
        }
    }

    val recommendationResult: LiveData<Resource<Block>> = Transformations.switchMap(recommendationItem) {
        if (it != null && userService.isLoggedIn()) {
            repository.loadContent(it.links.authenticated.url)
        } else {
            EmptyLiveData.empty()
        }
    }

    /**
     * Unlike progress and recommendations, favorites also load for anonymous users, through the
     * anonymous link and loadBlock.
     */
    val favoritesResult: LiveData<Resource<Block>> = Transformations.switchMap(favoritesItem) {
        when {
            it == null -> EmptyLiveData.empty()
            !userService.isLoggedIn() -> repository.loadBlock(it.links.anonymous.url)
            else -> repository.loadContent(it.links.authenticated.url)
        }
    }

    override fun onCleared() {
        super.onCleared()
        LocalBroadcastManager.getInstance(getApplication())
                .unregisterReceiver(progressReceiver)
        LocalBroadcastManager.getInstance(getApplication())
                .unregisterReceiver(favoritesReceiver)
        LocalBroadcastManager.getInstance(getApplication())
                .unregisterReceiver(recommendationReceiver)
        LocalBroadcastManager.getInstance(getApplication())
                .unregisterReceiver(loginReceiver)
    }

    private val progressReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            setProgressItem(getProgressItem())
        }
    }

    private val favoritesReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            setFavoritesItem(getFavoritesItem())
        }
    }

    private val recommendationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            setRecommendationItem(getRecommendationItem())
        }
    }

    private val loginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            loginState.value = userService.isLoggedIn()
        }
    }

    private fun buildContentList(): List<Block>? {
        // The index from filterIndexed is the position in the unfiltered data, so favorites at
        // position 4 with a hidden row at position 1 still records 4; a missing resource or null
        // data makes the result null.
        val list = pageResource.value?.data?.filterIndexed { index, it ->
            when {
                it.type == "continueWatching" -> {
                    continueWatchingIndex = index
                    continueWatchingTitle = it.title ?: ""
                }
                it.type == "favorites" -> {
                    favoritesIndex = index
                    favoritesTitle = it.title ?: ""
                }
                it.type == "recommendations-user-specific" -> {
                    recommendationsIndex = index
                }
                // Feature-box programs are pushed to FeaturedRecommendations only on television
                // and only when the list is non-empty.
                DeviceUtils.isTelevision(getApplication()) && it.type == "feature-box" -> {
                    if (!it.programWrapper?.programList.isNullOrEmpty()) {
                        FeaturedRecommendations.update(getApplication(), it.programWrapper?.programList)
                    }
                }
            }
            // User specific rows are hidden for anonymous users, except continue watching outside of TV
            !it.isUserContent() || (userService.isLoggedIn() || !(DeviceUtils.isTelevision(getApplication()) || it.type != "continueWatching"))
        }
        return list
    }

    fun getProgressItem(): Block? {
        return progressItem.value
    }

    fun getFavoritesItem(): Block? {
        return favoritesItem.value
    }

    fun getRecommendationItem(): Block? {
        return recommendationItem.value
    }

    /**
     * The receivers stay registered until onCleared unregisters them.
     */
    fun registerReceivers() {
        LocalBroadcastManager.getInstance(getApplication())
                .registerReceiver(progressReceiver, IntentFilter("BROADCAST_PROGRESS_UPDATED"))
        LocalBroadcastManager.getInstance(getApplication())
                .registerReceiver(favoritesReceiver, IntentFilter("BROADCAST_FAVORITES_UPDATED"))
        LocalBroadcastManager.getInstance(getApplication())
                .registerReceiver(recommendationReceiver, IntentFilter("BROADCAST_PROGRESS_UPDATED"))
        LocalBroadcastManager.getInstance(getApplication())
                .registerReceiver(loginReceiver, IntentFilter("broadcast.login.state_changed"))
    }

    fun loadPage(url: String, withThemes: Boolean = false) {
        // A reload is skipped only when the URL matches and the login state has not changed; the
        // withThemes flag is not compared, so the same URL with a different flag does not reload.
        if (pageUrl.value?.first == url && userService.isLoggedIn() == loginState.value)
            return
        // Setting loginState first makes the mediator rebuild from the current page data before
        // pageUrl switches to the new load.
        loginState.value = userService.isLoggedIn()
        pageUrl.value = Pair(url, withThemes)
    }

    fun setProgressItem(item: Block?) {
        // postValue delivers on the main thread and re-emits even an unchanged item, so the
        // matching switchMap loads again; the receivers rely on this to refresh a row.
        progressItem.postValue(item)
    }

    fun setRecommendationItem(item: Block?) {
        recommendationItem.postValue(item)
    }

    fun setFavoritesItem(item: Block?) {
        favoritesItem.postValue(item)
    }

    /**
     * Passes straight through to the repository and returns its LiveData without keeping a
     * reference.
     */
    fun fetchTechNotification(sectionName: String?, programGuid: String?) : LiveData<Resource<TechNotification>>  {
        return repository.loadTechNotification(sectionName, programGuid)
    }
}
