/*
 * Carries a failed skills response and forwards its body, code, request log and URL to
 * [NetworkRequestError].
 */
package org.valvolor.api

import okhttp3.ResponseBody

import retrofit2.Response

class SkillsRequestError(
    private val response: Response<*>,
    requestLog: String,
    url: String,
    body: ResponseBody,
    code: Int,
    requestLog1: String,
    url1: String
) : NetworkRequestError(body, code, requestLog1, url1)
