/*
 * Adds the API token as an Authorization header to each request and then passes the rebuilt
 * request on down the chain.
 */
package org.valvolor.api

import okhttp3.Interceptor
import okhttp3.Response

class ApiTokenInterceptor(private val apiToken: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        // For token abc the header value is Token token=abc,realm="Application".
        val request = chain.request().newBuilder()
                .addHeader("Authorization", "Token token=" + apiToken + ",realm=\"Application\"").build()

        return chain.proceed(request)
    }

}
