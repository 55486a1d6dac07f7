/*
 * Holds the document screen state for one beacon holder. The state covers the document list, the
 * selected document, upload settings, downloaded file URIs and a master/detail step. Load, delete,
 * upload and download each set the loading flag, call the repository, observe on the main thread
 * and add their subscription to the base disposables. After a delete or upload succeeds, the same
 * list instance is changed and assigned back to documentList so that observers fire. A 403 during
 * a download clears the list and reloads it from the server.
 */
package org.valvolor.app.Activities.DocumentsActivity

import android.net.Uri
import android.util.Log

import androidx.lifecycle.MutableLiveData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.File
import java.util.ArrayList

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Document
import org.valvolor.api.Models.User
import org.valvolor.api.NetworkRequestError
import org.valvolor.api.SamaritanErrorBuilder
import org.valvolor.app.Activities.BaseViewModel

class DocumentsViewModel(
    val beaconHolder: BeaconHolder,
    sessionData: User,
    private val documentsRepository: DocumentsRepository
) : BaseViewModel(sessionData) {

    companion object {
        const val DOCUMENT_AVAILABLE_TIMEOUT = 10L
        /**
         * step holds MASTER_STEP or DETAIL_STEP and starts at MASTER_STEP.
         */
        const val MASTER_STEP = 0
        const val DETAIL_STEP = 1
    }

    val documentList = MutableLiveData<ArrayList<Document>>(ArrayList())
    var selectedDocument: Document? = null
    val documentURI = MutableLiveData<Uri>()
    var documentMimeType = "image/jpeg"
    var newDocumentName = ""
    /**
     * Pairs the saved file's Uri with the external flag passed to downloadFileForDoc.
     */
    val pdfDocumenURI = MutableLiveData<Pair<Uri, Boolean>>()
    var timeoutDisposable: Disposable? = null
    /**
     * Maps a document id to the Uri it was saved to. An entry is written only when a download
     * succeeds.
     */
    val downloadedDocs = mutableMapOf<Int, Uri>()
    var step: MutableLiveData<Int> = MutableLiveData(MASTER_STEP)

    /**
     * The !! holds because step starts at MASTER_STEP and the methods here only set it to one of
     * the two constants.
     */
    fun isMasterStep() = step.value!! == MASTER_STEP
    fun isDetailStep() = step.value!! == DETAIL_STEP

    fun moveToMaster() = step.setValue(MASTER_STEP)
    fun moveToDetail() = step.setValue(DETAIL_STEP)

    fun getDocument(aPosition: Int): Document {
        // Throws if the position is outside the current list.
        return documentList.value!![aPosition]
    }

    override fun onCleared() {
        super.onCleared()
        // timeoutDisposable is kept outside disposables, so it is disposed here on its own.
        timeoutDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }


    /**
     * Loading is cleared on both success and failure. On success the whole list is replaced by the
     * server's list.
     */
    public override fun loadData() {
        setLoading(true)
        disposables.add(documentsRepository.getAllDocumentsForHolder(beaconHolder.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    setLoading(false)
                    documentList.value = it
                }, {
                    setLoading(false)
                    handleError(it)
                }))
    }

    fun deleteDocument(position: Int) {
        // Does nothing if the list is null or empty.
        documentList.value?.let {
            if (it.isNotEmpty()) {
                setLoading(true)
                try {
                    val docList = documentList.value!!
                    // An out-of-range position throws here, before any request is made, and is
                    // caught below as a reported error.
                    val document = docList[position]
                    disposables.add(
                        documentsRepository.deleteDocument(document.id)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                setLoading(false)
                                // Removes by the position given at call time, once the server
                                // confirms the delete.
                                docList.removeAt(position)
                                // The same list instance is assigned back so that LiveData
                                // observers are notified.
                                documentList.value = docList
                            }, {
                                handleError(it)
                            })
                    )
                } catch (ex: IndexOutOfBoundsException) {
                    setLoading(false)
                    handleError(
                        SamaritanErrorBuilder()
                            .setDisplayMessage("Attempt to delete a document that is not in the list")
                            .setMessage("Attempt to delete a document that is not in the list")
                            .setShouldReport(true)
                            .build()
                    )
                }
            }
        }
    }

    fun uploadDocument(
        file: File,
        name: String
    ) {
        // Size is bytes / 1024 / 1000. For example, 10,485,760 bytes gives 10240 / 1000 = 10.24,
        // which is over 10 and is rejected.
        val fileSizeMB = (file.length() / 1024.0) / 1000
        // An oversized file raises an error that is not reported, and no upload is started.
        if (fileSizeMB > 10)
            handleError(SamaritanErrorBuilder()
                .setDisplayMessage("File to large to upload it should be no more than 10Mb")
                .setMessage("File to large to upload it should be no more than 10Mb")
                .setShouldReport(false)
                .build())
        else {
            Log.d("DOCUMENT_VIEW_MODEL", "File size => $fileSizeMB Mb")
            setLoading(true)
            disposables.add(
                documentsRepository.upload(file, beaconHolder.id, name, documentMimeType)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        setLoading(false)
                        // Appends the document returned by the server, then assigns the list back
                        // to notify observers.
                        val docList = documentList.value!!
                        docList.add(it)
                        documentList.value = docList
                    }, {
                        handleError(it)
                    })
            )
        }
    }


    fun downloadFileForDoc(docID: Int, url: String, fileToSave: File, external: Boolean) {
        setLoading(true)
        disposables.add(
            documentsRepository.downloadFile(url, fileToSave)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    setLoading(false)
                    Log.d("DOCUMENT_VIEW_MODEL", "saved uri => $it")
                    // Records the saved Uri under the document id before publishing it with the
                    // external flag.
                    downloadedDocs[docID] = it
                    pdfDocumenURI.value = Pair(it, external)
                }, {
                    // A 403 is shown as an expired link. Other errors go straight to handleError.
                    if (it is NetworkRequestError && it.status == 403) {
                        handleError(
                            SamaritanErrorBuilder()
                                .setDisplayMessage("Link expired loading files again")
                                .setMessage("Link expired loading files again")
                                .setShouldReport(false)
                                .build()
                        )
                        // The list is emptied before loadData runs, so old entries are not shown
                        // while the new list loads.
                        documentList.value = ArrayList()
                        loadData()
                    } else {
                        handleError(it)
                    }
                })
        )
    }
}
