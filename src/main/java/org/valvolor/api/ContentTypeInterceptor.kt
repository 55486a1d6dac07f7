package org.valvolor.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Marks every request that names no Content-Type as JSON. A body's own media type (multipart,
 * form) still replaces it when OkHttp sends the request.
 */
class ContentTypeInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header("Content-Type") != null) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("Content-Type", "application/json").build())
    }

}
