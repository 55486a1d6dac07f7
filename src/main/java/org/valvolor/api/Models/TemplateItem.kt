/*
 * Holds one template field that Gson decodes and that moves between Android components as a
 * Parcelable; options choose text or multiselect, and response holds the input that isValid
 * checks.
 */
package org.valvolor.api.Models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class TemplateItem (
    @SerializedName("backend_id")
    var backendId: Int = -1,
    @SerializedName("is_optional")
    var isOptional: Boolean = true,
    @SerializedName("title")
    var title: String = "",
    @SerializedName("options")
    var options: MutableList<String> = mutableListOf(),
    var value: String = ""
    ): Parcelable {

    /**
     * Declared outside the constructor and skipped by Parcelize, so a parceled copy starts with an
     * empty response.
     */
    @IgnoredOnParcel
    var response: String = ""

    companion object {
        val TEXT_TYPE = 0
        val MULTISELECT_TYPE = 1
    }

    constructor(title : String): this(-1, false, title, mutableListOf(), "")

    /**
     * Optional items always pass; a required item needs a non-blank response, so "  " fails.
     */
    val isValid: Boolean get() {
        return (!this.isOptional && !this.response.isBlank()) || this.isOptional
    }

    fun getTemplateType() : Int {
        return if (this.options.isNullOrEmpty()) {
            TEXT_TYPE
        } else {
            MULTISELECT_TYPE
        }
    }
}
