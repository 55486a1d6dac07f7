/*
 * Failure for sending a message; exposes the Retrofit response and forwards body, code and request
 * details to NetworkRequestError.
 */
package org.valvolor.api

import okhttp3.ResponseBody

import retrofit2.Response

internal class SendMessageError(
    val response: Response<*>, requestLog: String, url: String, body: ResponseBody,
    code: Int, requestParams: String, requestUrl: String
) : NetworkRequestError(body, code, requestParams, requestUrl)
