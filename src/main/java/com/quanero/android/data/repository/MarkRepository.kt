/*
 * Adds and removes starred marks for the logged-in user. Each StarredMarksService call is wrapped
 * in a NetworkBoundResource, which starts the request as soon as it is built and reports loading,
 * then success or error, through the returned LiveData.
 */
package com.quanero.android.data.repository

import android.arch.lifecycle.LiveData
import com.quanero.android.common.session.LoginSession
import com.quanero.android.data.resource.ApiResponse
import com.quanero.android.data.resource.AppExecutors
import com.quanero.android.data.resource.Resource
import com.quanero.android.services.StarredMarksService

class MarkRepository (private val appExecutors: AppExecutors, private val liveDataIdentityService: StarredMarksService, private val userService: LoginSession) {
    /**
     * formatId is passed as the media GUID, and on success the resource holds true whatever the
     * response body is.
     */
    fun addMark(formatId: String): LiveData<Resource<Boolean>> {
        return object : NetworkBoundResource<Boolean, Void?>(appExecutors) {
            override fun processResponse(response: ApiResponse<Void?>): Boolean {
                return true
            }

            override fun createCall(): LiveData<ApiResponse<Void?>> {
                // User id and token are read from the session when the call is made, the token
                // gets the "MTG-AT " prefix, and the current time in milliseconds fills the
                // timestamp segment.
                return liveDataIdentityService.setStarred(userService.user.userId, formatId, System.currentTimeMillis(), "MTG-AT "+userService.authToken)
            }

        }.asLiveData()
    }

    fun removeMark(formatId: String): LiveData<Resource<Boolean>> {
        return object : NetworkBoundResource<Boolean, Void?>(appExecutors) {
            override fun processResponse(response: ApiResponse<Void?>): Boolean {
                // Success always carries false here, the opposite of addMark.
                return false
            }

            override fun createCall(): LiveData<ApiResponse<Void?>> {
                return liveDataIdentityService.removeStarred(userService.user.userId, formatId, "MTG-AT "+userService.authToken)
            }

        }.asLiveData()
    }



}
