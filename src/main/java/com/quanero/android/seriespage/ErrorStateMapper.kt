/*
 * Maps a page resource to a LiveData that always holds a boolean, true only when the status is
 * ERROR. A null resource gives false, so every page update produces a value observers can react
 * to.
 */
package com.quanero.android.seriespage

import android.arch.lifecycle.MutableLiveData
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.data.resource.Resource
import com.quanero.android.data.resource.Resource.ResourceStatus.ERROR

object ErrorStateMapper: Function1<Resource<out List<Block>>?, MutableLiveData<Boolean>?> {

  override fun invoke(listResource: Resource<out List<Block>>?): MutableLiveData<Boolean>? {
    val liveData = MutableLiveData<Boolean>()
    liveData.value = listResource?.status == ERROR
    if (liveData.value == true) {
      liveData.toString()
    }
    return liveData
  }
}
