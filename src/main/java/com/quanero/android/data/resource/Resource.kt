/*
 * A loaded value together with the state of its load: LOADING while a request runs, SUCCESS with
 * the data, or ERROR with the HTTP code and message. The companion (ResourceFactory) builds each
 * state; empty() is a finished load that has no data.
 */
package com.quanero.android.data.resource

data class Resource<out T>(val status: ResourceStatus,
                           val data: T?,
                           val code: Int? = null,
                           val message: String? = null) {

    enum class ResourceStatus {
        LOADING,
        SUCCESS,
        ERROR
    }

    companion object ResourceFactory {
        @JvmStatic
        @JvmOverloads
        fun <T> loading(data: T? = null): Resource<T> = Resource(ResourceStatus.LOADING, data)

        @JvmStatic
        fun <T> success(data: T?): Resource<T> = Resource(ResourceStatus.SUCCESS, data)

        @JvmStatic
        fun <T> error(code: Int, message: String?, data: T?): Resource<T> =
                Resource(ResourceStatus.ERROR, data, code, message)

        @JvmStatic
        fun <T> empty(): Resource<T> = Resource(ResourceStatus.SUCCESS, null)
    }
}
