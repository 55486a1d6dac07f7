/*
 * Keeps the whole Retrofit response alongside NetworkRequestError and passes its other arguments
 * up, reordered as body, code, requestLog, url.
 */
package org.valvolor.api

import okhttp3.ResponseBody
import retrofit2.Response

class UpdateNeedRequestError(val response: Response<*>,
                             requestLog: String,
                             url: String,
                             body: ResponseBody,
                             code: Int): NetworkRequestError(body, code, requestLog, url)
