/*
 * Maps a page resource to a LiveData holding its first "header" block. The LiveData gets no value
 * unless the resource succeeded, so nothing is emitted while loading or after an error.
 */
package com.quanero.android.seriespage

import android.arch.lifecycle.MutableLiveData
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.data.resource.Resource
import com.quanero.android.data.resource.Resource.ResourceStatus.SUCCESS

object HeaderFinder: Function1<Resource<out List<Block>>?, MutableLiveData<Block>?> {
  override fun invoke(listResource: Resource<out List<Block>>?): MutableLiveData<Block>? {
    val liveData = MutableLiveData<Block>()
    if (listResource?.status == SUCCESS) {
      liveData.value = listResource.data?.find { it.type == "header" }
    }
    return liveData
  }
}
