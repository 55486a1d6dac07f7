/*
 * Builds a text summary of an OkHttp request for error reports. parseParams lists the headers and
 * copies the body into an Okio buffer. It reads the body as text only when isPlaintext judges it
 * to be text, and otherwise uses the declared content length. The string it returns holds the
 * method and URL.
 */
package org.valvolor.api

import okhttp3.Request
import okio.Buffer
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset

class RequestBodyLogger(val request: Request) {
    @Throws(IOException::class)
    fun parseParams(): String {
        val requestBody = request.body
        val headers = request.headers
        val headerKeys = mutableListOf<String>()
        for (i in 0 until headers.size) {
            headerKeys.add("${headers.name(i)}: ${headers.value(i)}")
        }
        if(requestBody != null) {
            val buffer = Buffer()
            // writeTo serializes the body into a local buffer, and this is where an IOException
            // can arise.
            requestBody.writeTo(buffer)
            var charset = UTF8
            val contentType = requestBody.contentType()
            if (contentType != null) {
                // The charset from Content-Type wins, and UTF-8 is used when the type or its
                // charset parameter is absent.
                charset = contentType.charset(UTF8)
            }

            if (isPlaintext(buffer)) {
                buffer.readString(charset).toString()
            } else {
                // contentLength is -1 when the length is unknown.
                requestBody.contentLength().toString()
            }
        }
        return "Method: ${request.method} ${request.url}\n"
    }

    // Looks at up to 16 code points of the first 64 bytes to decide whether the body is text.
    private fun isPlaintext(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            // copyTo leaves the source buffer unread, so readString later still sees the whole
            // body. A 10-byte body has only its 10 bytes checked.
            val byteCount = if (buffer.size < 64) buffer.size else 64
            buffer.copyTo(prefix, 0, byteCount)
            for (i in 0..15) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                // Tab, newline and carriage return pass as whitespace, while a NUL byte (code
                // point 0) fails at once, which rejects most binary bodies.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            return false // Truncated UTF-8 sequence.
        }
    }

    /**
     * Although declared last, this is initialized during construction, before any method can use
     * it.
     */
    val UTF8 = Charset.forName("UTF-8")
}
