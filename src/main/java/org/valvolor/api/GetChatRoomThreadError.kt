package org.valvolor.api

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Holds the response plus its own requestLog and url, apart from the superclass values.
 */
class GetChatRoomThreadError(internal val response: Response<*>, internal val requestLog: String?, internal val url: String?, body: ResponseBody, code: Int, superRequestLog: String?, superUrl: String?) : NetworkRequestError(body, code, superRequestLog, superUrl) {
}
