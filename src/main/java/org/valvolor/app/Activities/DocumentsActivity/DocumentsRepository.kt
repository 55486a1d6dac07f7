/*
 * Sends a beacon holder's document calls to the v3 API: listing, deleting and multipart upload,
 * plus saving a file from a URL through the shared downloader. Each call builds its service from
 * the subdomain and apiToken and subscribes on the io scheduler. Callers therefore only choose the
 * thread they observe on.
 */
package org.valvolor.app.Activities.DocumentsActivity

import android.net.Uri

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.UUID

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.valvolor.api.Models.Document
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseRepository
import org.valvolor.app.Utils.Services

class DocumentsRepository(user: User, subdomain: String, val apiToken: String) :BaseRepository(user,subdomain){
    fun getAllDocumentsForHolder(holderID: Int): Observable<ArrayList<Document>> {
        return Services.getAPIv3Service(subdomain,apiToken)
            .getDocumentsForHolder(holderID)
            .subscribeOn(Schedulers.io())
    }

    fun deleteDocument(documentID: Int): Observable<Document> {
        return Services.getAPIv3Service(subdomain,apiToken)
            .deleteDocument(documentID)
            .subscribeOn(Schedulers.io())
    }

    fun upload(
        file: File,
        holderID: Int,
        name: String,
        mimeType: String
    ): Observable<Document> {
        // The extension is the mime subtype. For example, "application/pdf" gives "pdf" and
        // "image/jpeg" gives "jpeg". A type with no slash gives the whole string.
        val documentExtension = mimeType.split("/").last()
        // The server receives a random UUID name with that extension, not the local file's name.
        val randomDocName = UUID.randomUUID().toString() + "." + documentExtension
        // toMediaTypeOrNull returns null for a malformed mime type, and the file part is then sent
        // without a content type.
        val filePart = file.asRequestBody(mimeType.toMediaTypeOrNull())
        val holderIDPart: RequestBody = holderID.toString().toRequestBody(
            "text/plain".toMediaTypeOrNull()
        )
        val namePart: RequestBody = name.toRequestBody(
            "text/plain".toMediaTypeOrNull()
        )
        // The first key contains a closing quote and a filename attribute. If the key is written
        // into a quoted part name, the file part's header carries the random name, for example "…;
        // filename=\"<uuid>.jpeg\"".
        val map = mutableMapOf("holder_document[file]\"; filename=\"$randomDocName\" " to filePart,
            "holder_document[homeless_id]" to holderIDPart,
            "holder_document[name]" to namePart)

        return Services.getAPIv3Service(subdomain,apiToken).saveNewDocument(map)
                .subscribeOn(Schedulers.io())
    }

    fun downloadFile(url: String, fileToSave: File): Observable<Uri> = Services.getDownloader().downloadFile(url,fileToSave).subscribeOn(Schedulers.io())


}
