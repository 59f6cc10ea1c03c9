/*
 * Turns one LiveData network call into a LiveData of Resource states. Construction publishes
 * loading and starts the call, then success is published with a converted result, or error with
 * the response's code and message.
 */
package com.quanero.android.data.repository

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import com.quanero.android.data.resource.ApiResponse
import com.quanero.android.data.resource.AppExecutors
import com.quanero.android.data.resource.Resource

abstract class NetworkBoundResource<ResultType, RequestType> constructor(private val appExecutors: AppExecutors) {

    private val result: MediatorLiveData<Resource<ResultType>> = MediatorLiveData()

    protected abstract fun processResponse(response: ApiResponse<RequestType>): ResultType

    protected abstract fun createCall(): LiveData<ApiResponse<RequestType>>

    private fun load() {
        result.value = Resource.ResourceFactory.loading(null)
        val source = createCall()

        // Only the first emission is used, because the source is removed immediately.
        result.addSource(source) { newData ->
            result.removeSource(source)
            if (newData!!.isSuccessful) {
                // Conversion runs on the disk executor, and the state is then set back on the main
                // thread.
                appExecutors.diskIO().execute {
                    val res = processResponse(newData)
                    appExecutors.mainThread().execute {
                        // Re-adding the source redelivers its latest value, and that delivery sets
                        // success.
                        result.addSource(source) {
                            newData -> result.value = Resource.ResourceFactory.success(res)
                        }
                    }
                }
            } else {
                result.addSource(source) {
                    _ -> result.value = Resource.ResourceFactory.error(newData.code, newData.message!!, null)
                }
            }

        }

    }

    init {
        load()
    }

    fun asLiveData(): LiveData<Resource<ResultType>> {
        return result
    }

}
