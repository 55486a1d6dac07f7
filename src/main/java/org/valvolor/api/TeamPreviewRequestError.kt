package org.valvolor.api

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Error thrown on a failed response, carrying the request log and URL
 */
class TeamPreviewRequestError(
    private val response: Response<*>,
    requestLog: String,
    url: String,
    body: ResponseBody,
    code: Int,
    requestLog1: String,
    url1: String
) : NetworkRequestError(body, code, requestLog1, url1)
