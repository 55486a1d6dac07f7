/*
 * Downloads a file over HTTP, writes it to local storage and emits the file's Uri through RxJava.
 * The constructor builds one Retrofit instance for the first configured environment and creates
 * the DocumentService from it, so every download goes through that client. downloadFile chains the
 * service call with a flatMap that either saves the body or throws an error. RxJava delivers that
 * error to subscribers as onError.
 */
package org.valvolor.api

import android.net.Uri
import android.util.Log
import io.reactivex.Observable
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.valvolor.api.APIServices.DocumentService
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class DownloadFileService {

    /**
     * Set once in init. documentService is created from this instance, so assigning a new Retrofit
     * later does not change which client downloads use.
     */
    var retrofit: Retrofit? = null
    private val documentService: DocumentService

    /**
     * The first environment entry is used, and the !! in init throws if that entry is null.
     */
    private var currentEnvironment: APIService.APIEnvironment? = APIService.ENVIRONMENTS[0]

    init {
        retrofit = initRetrofit(currentEnvironment!!)
        documentService = retrofit!!.create(DocumentService::class.java)
    }

    /**
     * Nothing is fetched until the returned Observable is subscribed. The save then runs inside
     * flatMap, on whichever thread delivers the response.
     */
    fun downloadFile(url: String, fileToSave: File): Observable<Uri> {
        return documentService.downloadFileFromURL(url)
                .flatMap { response ->
                    if (response.isSuccessful) {
                        try {
                            val contentType = response.headers().get("application/pdf")
                            Log.d("DOCS_SERVICE", "url => $url fileToSave absolutePath => ${fileToSave.absolutePath}")
                            // readBytes pulls the whole body into memory before anything is
                            // written, so the file size is bounded by the heap. A null body throws
                            // here and is caught below.
                            val ins = response.body()!!.byteStream()
                            try {
                                // FileOutputStream truncates an existing file rather than
                                // appending to it.
                                val fos = FileOutputStream(fileToSave)
                                try {
                                    val by =  ins.readBytes()

                                    fos.write(by)
                                    fos.flush()
                                } finally {
                                    // The output closes first and the input second, and both close
                                    // even when the read or write throws.
                                    fos.close()
                                }
                            } finally {
                                ins.close()
                            }

                            Observable.just(Uri.fromFile(fileToSave))
                        } catch (e: Exception) {
                            Log.e("DOCS_ACTIVITY", "Error", e)
                            // Any failure while reading, writing or closing is rethrown as a
                            // reportable error built by SamaritanErrorBuilder. It keeps the
                            // exception's message when there is one.
                            throw SamaritanErrorBuilder()
                                    .setDisplayMessage("Error while downloading file")
                                    .setMessage(e.message ?: "Error while downloading file")
                                    .setShouldReport(true)
                                    .build()
                        }
                    } else {
                        // This is thrown outside the try, so an HTTP error status is not
                        // rewrapped. requestLog and url keep their empty defaults.
                        throw NetworkRequestError(response.errorBody()!!, response.code())
                    }
                }
    }

    companion object {
        /**
         * Connecting may take up to 10 seconds and waiting between reads up to 60. The base URL is
         * https plus the host looked up by env.value.
         */
        fun initRetrofit(env: APIService.APIEnvironment): Retrofit {
            val baseURL = "https://" + APIService.ENVIRONMENTS_URL[env.value]
            val builder = OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(10, TimeUnit.SECONDS)
            // BODY level logs full request and response bodies, including downloaded file bytes,
            // so only debug builds log.
            if (BuildConfig.DEBUG) {
                val interceptor = HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.BODY)
                builder.addInterceptor(interceptor)
            }

            val client = builder.build()

            // RxJava2CallAdapterFactory lets service methods return the Observable types that
            // downloadFile chains on.
            return Retrofit.Builder()
                    .baseUrl(baseURL)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build()
        }
    }
}
