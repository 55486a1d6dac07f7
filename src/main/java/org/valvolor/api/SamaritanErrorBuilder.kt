/*
 * Fluent setters fill one SamaritanError that is created with the builder. build returns that same
 * instance, so setter calls made after build still change the error already returned.
 */
package org.valvolor.api

class SamaritanErrorBuilder {
    val error = SamaritanError()
    fun setDisplayMessage(message: String): SamaritanErrorBuilder {
        error.displayMessage = message
        return this
    }

    fun setMessage(message: String): SamaritanErrorBuilder {
        error.errorMessage = message
        return this
    }

    fun setShouldReport(shouldReport: Boolean): SamaritanErrorBuilder {
        error.shouldReport = shouldReport
        return this
    }

    fun setBaseError(e: Exception): SamaritanErrorBuilder {
        error.baseError = e
        return this
    }

    fun build(): SamaritanError {
        return error
    }
}
