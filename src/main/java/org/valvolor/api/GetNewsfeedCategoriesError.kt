/*
 * Endpoint-specific failure that carries the raw Retrofit response and forwards body, status, log
 * and URL to NetworkRequestError.
 */
package org.valvolor.api

import okhttp3.ResponseBody
import retrofit2.Response

class GetNewsfeedCategoriesError(
        val response: Response<*>,
        requestLog: String,
        url: String,
        body: ResponseBody,
        code: Int,
        logMessage: String,
        requestUrl: String
) : NetworkRequestError(body, code, logMessage, requestUrl)
