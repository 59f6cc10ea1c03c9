/*
 * Holds the search query and turns it into a stream of search results plus an OK or EMPTY state.
 * setQuery sets the state first and the query second, and the switchMap on the query reads that
 * state. As a result, only non-empty queries are searched. Non-empty queries are URL-encoded as
 * UTF-8 before the repository search, and switchMap drops the previous search's source whenever
 * the query changes.
 */
package com.quanero.android.search

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.text.TextUtils
import com.quanero.android.BaseApplication
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.data.repository.ContentRepository
import com.quanero.android.data.resource.Resource
import java.net.URLEncoder
import javax.inject.Inject

class SearchViewModel(application: Application) : AndroidViewModel(application) {

    enum class SearchState {
        OK,
        EMPTY
    }

    @Inject
    lateinit var repository: ContentRepository

    val stateLiveData = MutableLiveData<SearchState>()
    private val queryLiveData = MutableLiveData<String>()
    val results: LiveData<Resource<List<ProgramObject>>>
    val query: String?
        get() = queryLiveData.value

    init {
        BaseApplication.getInstance().getComponent().inject(this)
        results = Transformations.switchMap(queryLiveData) { query ->
            if (stateLiveData.value == SearchState.OK) {
                repository.searchPrograms(URLEncoder.encode(query, "UTF-8") ?: "")
            }
            else {
                // Blank query: hand out a source that only ever carries null
                object : LiveData<Resource<List<ProgramObject>>>() {
                    override fun postValue(value: Resource<List<ProgramObject>>?) {
                        super.postValue(null)
                    }
                }
            }
        }
    }

    fun setQuery(query: String?) {
        if (TextUtils.isEmpty(query)) {
            // TextUtils.isEmpty treats both null and "" as empty, so either one gives EMPTY.
            stateLiveData.value = SearchState.EMPTY
        }
        else {
            stateLiveData.value = SearchState.OK
        }
        queryLiveData.value = query
    }
}
