/*
 * Carries a failed referral-code response and passes its error body, status code, request log and
 * URL label to [NetworkRequestError].
 */
package org.valvolor.api

import okhttp3.ResponseBody

import retrofit2.Response

class ReferralCodeRequestError(
    private val response: Response<*>,
    requestLog: String,
    url: String,
    body: ResponseBody,
    code: Int,
    requestLog1: String,
    url1: String
) : NetworkRequestError(body, code, requestLog1, url1)
