/*
 * Turns an incoming deep-link Uri into a LiveData result. handleUri pushes the Uri into a private
 * MutableLiveData, and linkResult switch-maps each new value to one of two results: a success
 * built here for the sign-up and password-reset paths, or the repository's resolution for anything
 * else.
 */
package com.quanero.android.deeplink

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.net.Uri
import com.quanero.android.BaseApplication
import com.quanero.android.common.session.LoginSession
import com.quanero.android.common.statistics.ga.AnalyticsTracker
import com.quanero.android.data.repository.ContentRepository
import com.quanero.android.data.resource.EmptyLiveData
import com.quanero.android.data.resource.Resource
import javax.inject.Inject

class DeepLinkViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Injection runs here, before the property initializers below, so the repository is set before
     * the switchMap lambda can use it.
     */
    init {
        BaseApplication.getInstance().component.inject(this)
    }

    @Inject lateinit var repository: ContentRepository
    @Inject lateinit var userService: LoginSession
    @Inject lateinit var googleAnalyticsHelper: AnalyticsTracker

    private val deepLinkUri = MutableLiveData<Uri>()

    val linkResult: LiveData<Resource<DeepLinkType>> = Transformations.switchMap(deepLinkUri) { uri ->
        if(uri?.path?.isEmpty() == true) return@switchMap EmptyLiveData.empty()
        if(uri?.path == "/skapa-konto") {
            return@switchMap MutableLiveData<Resource<DeepLinkType>>().apply {
                value = Resource.success(DeepLinkType.SIGNUP)
            }
        }
        // Needs exactly two segments: for "/reset/abc" the segments are ["reset", "abc"] and the
        // token is "abc". The token goes into the shared RESETPASS bundle, where observers read
        // it.
        if(uri?.path?.contains("reset")==true && uri.pathSegments!=null && uri.pathSegments.size==2 && uri.pathSegments[0]=="reset") {
                val token= uri.pathSegments.getOrNull(1)
            return@switchMap MutableLiveData<Resource<DeepLinkType>>().apply {
                DeepLinkType.RESETPASS.value.putString("bundle_link_key", token)
                value = Resource.success(DeepLinkType.RESETPASS)
            }
        }
        // Every other path falls through to here, and so does a null Uri.
        return@switchMap repository.resolveDeepLink(uri)
    }

    fun handleUri(uri: Uri?) {
        deepLinkUri.value = uri
        trackSource(uri)
    }

    private fun trackSource(uri: Uri?) {
        val source = uri?.getQueryParameter("utm_source") ?: "unknown"
        googleAnalyticsHelper.trackReferral(source)
    }
}
