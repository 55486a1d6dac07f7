/*
 * Appends a subdomain query parameter to each request's URL before sending it on, leaving method,
 * headers and body as they were.
 */
package org.valvolor.api

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class SubdomainInterceptor(private val subdomain: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val origin: Request = chain.request()
        // addQueryParameter encodes the value and appends to any existing query, so ?page=2
        // becomes ?page=2&subdomain= followed by the value.
        val modifiedUrl: HttpUrl = origin.url.newBuilder().addQueryParameter("subdomain", subdomain).build()
        val request = origin.newBuilder().url(modifiedUrl)

                .build()
        return chain.proceed(request)
    }

}
