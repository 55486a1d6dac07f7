/*
 * Error type that holds a Retrofit response alongside body, code, errorRequestLog and errorUrl,
 * which go to the NetworkRequestError constructor.
 */
package org.valvolor.api

import okhttp3.ResponseBody

import retrofit2.Response

class FollowBeaconHolderError(val response: Response<*>,
                              requestLog: String,
                              url: String,
                              body: ResponseBody,
                              code: Int,
                              errorRequestLog: String,
                              errorUrl: String) : NetworkRequestError(body, code, errorRequestLog, errorUrl)
