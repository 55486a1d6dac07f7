/*
 * Downloads a URL's body into a given file and returns the file's Uri, wrapped in an RxJava
 * Observable. getFileObservable defers the work to subscription time, so each subscription
 * downloads again. The download runs on the subscribing thread, so subscribers must use a
 * background scheduler. Errors reach subscribers through onError.
 */
package org.valvolor.app.Utils

import android.net.Uri

import io.reactivex.Observable

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

class FileDownloader {

    fun getFileObservable(imageURL: String, fileToWriteTo: File): Observable<Uri> {
        // fromCallable emits one Uri and completes; nothing runs until subscribe.
        return Observable.fromCallable{
            downloadImage(imageURL, fileToWriteTo)
        }
    }

    private fun downloadImage(imageURL: String, file: File) : Uri {

        val url = URL(imageURL)
        val connection = url.openConnection() as HttpURLConnection
        connection.doInput = true
        connection.connect()

        try {
            // The whole body is read into memory, then written over any existing file content.
            connection.inputStream.use { inputStream ->

                FileOutputStream(file).use { outputStream ->
                    outputStream.write(inputStream.readBytes())
                    outputStream.flush()
                    outputStream.close()
                }
            }
        } finally {
            // Runs even when reading or writing throws, so the connection is released before the
            // error propagates.
            connection.disconnect()
        }

        return Uri.fromFile(file)
    }
}
