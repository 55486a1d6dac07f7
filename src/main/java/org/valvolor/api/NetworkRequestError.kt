/*
 * Turns a failed HTTP response into an error whose user-facing message depends on the status code
 * and, for status 400, on the JSON body. The constructor reads the error body once, parses it as
 * JSON and picks a message. Any failure along the way leaves the generic fallback in place. The
 * companion strings supply every text, and messageFallback also goes to the superclass.
 */
package org.valvolor.api

import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

open class NetworkRequestError(val errorResponseBody: ResponseBody,
                               val status: Int = 400,
                               val requestLog: String = "",
                               val url: String = ""
): SamaritanError(messageFallback, shouldReport = true) {

    var jsonErrorBody: JSONObject = JSONObject()
    var jsonResponse: String = ""

    init {
        var errorMessage = messageFallback
        try {
            // string() consumes the body, so it can be read only once, and jsonResponse keeps the
            // raw text. A non-JSON body throws at the next line, so even a 404 with an HTML body
            // shows the generic fallback instead of messageFallback404.
            jsonResponse = errorResponseBody.string()
            jsonErrorBody = JSONObject(jsonResponse)
            errorMessage = processErrorMessage()
        } catch(e: JSONException) {
            errorMessage = messageFallback
        } catch(e: Exception) {
            errorMessage = messageFallback
        }
        displayMessage = errorMessage

        // errorMessage carries the URL for diagnostics, while displayMessage holds the text meant
        // for the user.
        this.errorMessage = "Network Error: $url"
    }


    /**
     * Only status 400 looks into the body. For example, 403 yields messageFallback403, and 502
     * yields the generic fallback.
     */
    private fun processErrorMessage(): String {
        when (status) {
            400 -> return processErrorJSON()
            401 -> return messageFallback401
            403 -> return messageFallback403
            404 -> return messageFallback404
            500 -> return messageFallback500
            else -> return messageFallback
        }
    }

    private fun processErrorJSON(): String {
        // Newlines are removed, so a message of "Bad", a newline and "input" becomes "Badinput". A
        // body without a message key falls back to the generic text.
        val processedMessage = if (jsonErrorBody.has("message")) {
            jsonErrorBody.getString("message").replace("\n", "")
        } else messageFallback
        return processedMessage
    }

    companion object {
        val messageFallback = "Whoops!! there was an unexpected error if this continues please contact us at support@helpdesk.example"
        val messageFallback401 = "Whoops!! it seems you have not signed in to the app. Please sign out and sign in again"
        val messageFallback403 = "Whoops!! it seems you do not have access to requested resource. Please contact us at support@helpdesk.example"
        val messageFallback404 = "Whoops!! it seems the requested resource is not available. Please contact us at support@helpdesk.example"
        val messageFallback500 = "Whoops!! it seems the is an issue with our servers please try again later if the issue persists please contact us at support@helpdesk.example"
    }
}
