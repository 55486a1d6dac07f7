/*
 * Carries an app error with a message for users and a flag that marks it for reporting. It can
 * wrap another exception, whose message and stack trace then stand in for this one's.
 */
package org.valvolor.api

import java.io.PrintStream
import java.io.PrintWriter

open class SamaritanError(var errorMessage: String = "", var shouldReport:Boolean = true) : Exception(errorMessage){
    var baseError: Exception? = null
    var displayMessage: String = ""
    get() {
        // A blank value, including the empty default, yields the fixed fallback text.
        return if (field.isBlank()) messageFallback
        else field
    }
    companion object {
        val messageFallback = "Whoops!! there was an unexpected error if this continues please contact us at support@helpdesk.example"
    }

    override fun printStackTrace() {
        baseError?.printStackTrace() ?: super.printStackTrace()
    }

    override fun printStackTrace(s: PrintStream?) {
        baseError?.printStackTrace(s) ?: super.printStackTrace(s)
    }

    override fun printStackTrace(s: PrintWriter?) {
        baseError?.printStackTrace(s) ?: super.printStackTrace(s)
    }

    override fun getStackTrace(): Array<StackTraceElement> {
        return baseError?.stackTrace ?: super.getStackTrace()
    }

    override val cause: Throwable?
        get() {
            // When an exception is wrapped, this reports that exception's own cause, not the
            // wrapped exception itself.
            return if (baseError != null) baseError!!.cause else super.cause
        }

    override val message: String
        get() {
            // The wrapped exception's message takes precedence over errorMessage. errorMessage is
            // used only when there is no wrapped exception or its message is null.
            return baseError?.message ?: errorMessage
        }
}
