/*
 * Failure for saving a payment method; keeps the Retrofit response and hands body, code and
 * request description to NetworkRequestError.
 */
package org.valvolor.api

import okhttp3.ResponseBody

import retrofit2.Response

internal class SavePaymentMethodError(
    val response: Response<*>, requestLog: String, url: String, body: ResponseBody,
    code: Int, requestParams: String, requestUrl: String
) : NetworkRequestError(body, code, requestParams, requestUrl)
