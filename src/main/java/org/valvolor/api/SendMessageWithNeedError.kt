/*
 * Failure for sending a message with a need; keeps the Retrofit response and passes body, code and
 * request details to NetworkRequestError.
 */
package org.valvolor.api

import okhttp3.ResponseBody

import retrofit2.Response

internal class SendMessageWithNeedError(
    val response: Response<*>, requestLog: String, url: String, body: ResponseBody,
    code: Int, requestParams: String, requestUrl: String
) : NetworkRequestError(body, code, requestParams, requestUrl)
