/*
 * Failure raised when a sighting report gets a non-success response; it exposes the Retrofit
 * response and forwards body, code and request details to NetworkRequestError.
 */
package org.valvolor.api

import okhttp3.ResponseBody

import retrofit2.Response

internal class ReportSightingError(
    val response: Response<*>, requestLog: String, url: String, body: ResponseBody,
    code: Int, requestParams: String, requestUrl: String
) : NetworkRequestError(body, code, requestParams, requestUrl)
