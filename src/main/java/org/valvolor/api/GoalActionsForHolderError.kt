package org.valvolor.api

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Keeps response; errorLog and errorUrl are given to NetworkRequestError.
 */
class GoalActionsForHolderError(
        val response: Response<*>,
        requestLog: String,
        url: String,
        body: ResponseBody,
        code: Int,
        errorLog: String,
        errorUrl: String

): NetworkRequestError(body, code, errorLog, errorUrl)
