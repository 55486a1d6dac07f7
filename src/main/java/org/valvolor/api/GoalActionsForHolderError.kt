package org.valvolor.api

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Keeps response, requestLog and url apart from errorLog and errorUrl given to
 * NetworkRequestError.
 */
class GoalActionsForHolderError(
        val response: Response<*>,
        val requestLog: String,
        val url: String,
        body: ResponseBody,
        code: Int,
        errorLog: String,
        errorUrl: String

): NetworkRequestError(body, code, errorLog, errorUrl)
