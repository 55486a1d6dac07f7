/*
 * Thrown by GetCitiesMapper on a non-2xx response; it keeps that response and passes body, code,
 * errorRequestLog and errorUrl to NetworkRequestError.
 */
package org.valvolor.api

import okhttp3.ResponseBody

import retrofit2.Response

class CitiesError(val response: Response<*>,
                  requestLog: String,
                  url: String,
                  body: ResponseBody,
                  code: Int,
                  errorRequestLog: String,
                  errorUrl: String) : NetworkRequestError(body, code, errorRequestLog, errorUrl)
