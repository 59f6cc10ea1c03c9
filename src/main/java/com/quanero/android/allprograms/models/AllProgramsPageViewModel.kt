/*
 * Loads the all-programs page from the repository and exposes it as LiveData for a screen: a load
 * status, category and channel filter lists, and a program list that follows the user's filter
 * choices. Every stream is derived from one repository LiveData. programsSource merges that load
 * with the two selection LiveData, recomputing the list whenever either selection changes.
 * Injection must finish before repository is read in init.
 */
package com.quanero.android.allprograms.models

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import com.quanero.android.BaseApplication
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.data.repository.ContentRepository
import com.quanero.android.data.resource.EmptyLiveData
import com.quanero.android.data.resource.Resource
import com.quanero.android.data.resource.Resource.ResourceStatus
import javax.inject.Inject

class AllProgramsPageViewModel(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var repository: ContentRepository

    private val resource: LiveData<Resource<List<Block>>>

    private val programsSource = MediatorLiveData<List<ProgramObject>>()
    val programs: LiveData<List<ProgramObject>>

    private val selectedCategoryData = MutableLiveData<FilterItem>()
    private val selectedChannelData = MutableLiveData<FilterItem>()

    val status: LiveData<Resource.ResourceStatus>
    val categories: LiveData<List<FilterItem>>
    val channels: LiveData<List<FilterItem>>

    fun getSelectedCategory(): FilterItem? = selectedCategoryData.value

    fun setSelectedCategory(selectedCategory: FilterItem) {
        selectedCategoryData.value = selectedCategory
    }

    fun getSelectedChannel(): FilterItem? = selectedChannelData.value

    fun setSelectedChannel(selectedChannel: FilterItem) {
        selectedChannelData.value = selectedChannel
    }

    init {
        // Must run before the next line, because repository is lateinit and reading it before
        // injection throws.
        BaseApplication.getInstance().component.inject(this)
        resource = repository.loadAllPrograms()

        // Each emission is wrapped in a fresh single-value LiveData, so status mirrors every
        // resource state, not only success.
        status = Transformations.switchMap(resource) { programResource ->
            MutableLiveData<ResourceStatus>().apply {
                value = programResource.status
            }
        }

        // Initialize programs source and combine with filter changes
        programsSource.addSource(resource) { resource ->
            if (resource?.status == ResourceStatus.SUCCESS) {
                // Only a SUCCESS emission replaces the list, and other states keep the last value;
                // if no block has the id all-programs, the value becomes null.
                val block = resource.data?.find { it.id == "all-programs" }
                programsSource.value = block?.programWrapper?.programList?.let { filterPrograms() }
            }
        }

        // A selection change always filters from the latest loaded resource, not from the previous
        // output, so successive filters never compound.
        programsSource.addSource(selectedCategoryData) {
            programsSource.value = filterPrograms()
        }

        programsSource.addSource(selectedChannelData) {
            programsSource.value = filterPrograms()
        }

        // Republishes each programsSource value through a new LiveData, so observers see the same
        // lists.
        programs = Transformations.switchMap(programsSource) { programs ->
            MutableLiveData<List<ProgramObject>>().apply {
                value = programs
            }
        }

        categories = Transformations.switchMap(resource) { programResource ->
            if (programResource.status == ResourceStatus.SUCCESS) {
                MutableLiveData<List<FilterItem>>().apply {
                    val block = programResource.data?.find { it.id == "all-programs" }
                    // A category whose id is null maps to 0; for example, id "12" with name
                    // "Drama" becomes FilterItem(12, "Drama").
                    value = block?.categoryData?.categories.orEmpty()
                        .map { cat -> FilterItem(cat.id?.toLong() ?: 0, cat.name) }
                }
            } else {
                // Until the load succeeds, categories switches to EmptyLiveData.empty() instead of
                // a list.
                EmptyLiveData.empty()
            }
        }

        channels = Transformations.switchMap(resource) { programResource ->
            if (programResource.status == ResourceStatus.SUCCESS) {
                MutableLiveData<List<FilterItem>>().apply {
                    val block = programResource.data?.find { it.id == "all-programs" }
                    value = block?.categoryData?.channels.orEmpty()
                        .map { chan -> FilterItem(chan.id?.toLong() ?: 0, chan.name) }
                }
            } else {
                EmptyLiveData.empty()
            }
        }
    }

    /**
     * Returns an empty list while the resource has no data or no all-programs block.
     */
    private fun filterPrograms(): List<ProgramObject> {
        val allPrograms = resource.value?.data
            ?.find { it.id == "all-programs" }
            ?.programWrapper
            ?.programList

        val selectedChan = getSelectedChannel()
        val selectedCat = getSelectedCategory()

        // With no selection at all, a copy of the full list is returned.
        if (selectedCat == null && selectedChan == null) {
            return allPrograms?.toList() ?: emptyList()
        }

        // Example: channel id 5 and category id -1 keep only programs with a channel whose id is
        // "5", and the category is ignored; a program whose channel list is null never matches a
        // real channel.
        return allPrograms?.filter { program ->
            // If no channel is selected or its id is -1,
            // don't filter by channel
            val matchesChannel = selectedChan == null ||
                    selectedChan.id == -1L ||
                    program.channels?.any { it.id == selectedChan.id.toString() } == true

            // If no category is selected or its id is -1,
            // don't filter by category
            val matchesCategory = selectedCat == null ||
                    selectedCat.id == -1L ||
                    program.categories?.any { it.id == selectedCat.id.toString() } == true

            // A program is kept only if it passes both checks.
            matchesChannel && matchesCategory
        } ?: emptyList()
    }
}
