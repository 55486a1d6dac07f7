/*
 * A NetworkRequestError that also keeps the whole Retrofit response. It passes the body, code,
 * errorLog and errorInfo on to its superclass.
 */
package org.valvolor.api

import okhttp3.ResponseBody
import retrofit2.Response

class MakeRedemptionRequestError internal constructor(
        val response: Response<*>,
        requestLog: String,
        url: String,
        body: ResponseBody,
        code: Int,
        errorLog: String,
        errorInfo: String
) : NetworkRequestError(body, code, errorLog, errorInfo)
