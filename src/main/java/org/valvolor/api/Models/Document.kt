/*
 * Holds an uploaded file's Gson-parsed record. Every field has a default, so a Document can be
 * built empty, and isEmptyDoc detects that.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

import java.util.Date

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

data class Document(
        @SerializedName("id")
        val id: Int = -1,

        @SerializedName("file_url")
        val fileURL: String = "",

        @SerializedName("name")
        val name: String = "",

        @SerializedName("homeless_id")
        val holderID: Int = -1,

        @SerializedName("created_at")
        val createdAt: Date = java.util.Date(),

        @SerializedName("updated_at")
        val updatedAt: Date = java.util.Date()
) {

    fun formatedUploadedDate(): String {
        val dt = DateTime(createdAt)
        // Uses Joda-Time with a three-letter month, two-digit day, and four-digit year.
        val formatted = dt.toString(DateTimeFormat.forPattern("MMM dd, yyyy"))
        return formatted
    }

    fun isEmptyDoc(): Boolean {
        // The default id is -1, so any negative id marks a placeholder document.
        return (id < 0)
    }

}
