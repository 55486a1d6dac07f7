/*
 * Gson maps a JSON object's holder_document key onto one Document.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class DocumentWrapper(@SerializedName("holder_document") val holderDocument: Document)
