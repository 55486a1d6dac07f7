/*
 * Thrown by CancelPendingPaymentMapper when a response is not 2xx; it keeps the whole Retrofit
 * response and hands body, code, errorRequestLog and errorUrl to NetworkRequestError.
 */
package org.valvolor.api

import okhttp3.ResponseBody

import retrofit2.Response

class CancelPendingPaymentError(val response: Response<*>,
                                requestLog: String,
                                url: String,
                                body: ResponseBody,
                                code: Int,
                                errorRequestLog: String,
                                errorUrl: String) : NetworkRequestError(body, code, errorRequestLog, errorUrl)
