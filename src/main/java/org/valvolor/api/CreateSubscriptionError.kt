/*
 * Thrown by CreateSubscriptionMapper on an unsuccessful response; it keeps the response and gives
 * body, code, errorRequestLog and errorUrl to NetworkRequestError.
 */
package org.valvolor.api

import okhttp3.ResponseBody

import retrofit2.Response

class CreateSubscriptionError(val response: Response<*>,
                              requestLog: String,
                              url: String,
                              body: ResponseBody,
                              code: Int,
                              errorRequestLog: String,
                              errorUrl: String) : NetworkRequestError(body, code, errorRequestLog, errorUrl)
