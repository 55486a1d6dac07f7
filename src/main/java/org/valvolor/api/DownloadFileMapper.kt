/*
 * Saves the body of a successful response into the given file and emits that file's Uri. A failure
 * while copying becomes a reportable error from SamaritanErrorBuilder, while a non-2xx status
 * throws NetworkRequestError with the error body and code.
 */
package org.valvolor.api

import android.net.Uri

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import java.io.File
import java.io.FileOutputStream

import okhttp3.ResponseBody

internal class DownloadFileMapper(private val fileToSave: File) : Function<retrofit2.Response<ResponseBody>, ObservableSource<out Uri?>> {

    override fun apply(response: retrofit2.Response<ResponseBody>): ObservableSource<out Uri> {
        if (response.isSuccessful) {
            try {
                val inputStream = response.body()!!.byteStream()
                inputStream.use {
                    // FileOutputStream replaces any existing content of fileToSave, and use closes
                    // both streams even when writing throws.
                    val outputStream = FileOutputStream(fileToSave)
                    outputStream.use {
                        // readBytes loads the whole body into memory before the single write.
                        outputStream.write(inputStream.readBytes())
                        outputStream.flush()
                    }
                }
                return Observable.just(Uri.fromFile(fileToSave))
            } catch (e: Exception) {
                throw SamaritanErrorBuilder().setDisplayMessage("Error while downloading file").setMessage(e.message
                        ?: "Error while downloading file").setShouldReport(true)
                        .build()
            }
        } else {
            throw NetworkRequestError(response.errorBody()!!, response.code())
        }
    }

}
