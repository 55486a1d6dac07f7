/*
 * Gson reads the holder_documents JSON array into a list of Document.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class DocumentsWrapper(@SerializedName("holder_documents") val holderDocuments: ArrayList<Document>)
