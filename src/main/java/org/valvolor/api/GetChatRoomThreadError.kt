package org.valvolor.api

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Holds the response; the superclass gets superRequestLog and superUrl.
 */
class GetChatRoomThreadError(internal val response: Response<*>, requestLog: String?, url: String?, body: ResponseBody, code: Int, superRequestLog: String?, superUrl: String?) : NetworkRequestError(body, code, superRequestLog.orEmpty(), superUrl.orEmpty()) {
}
