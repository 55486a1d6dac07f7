package org.valvolor.api.Models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every parameter has a default, so Kotlin also generates a no-arg constructor. Gson uses it,
 * and any key missing from the JSON keeps the default shown here.
 */
@Parcelize
data class Organization(
    @SerializedName(value = "id")
    var id: Int? = null,

    @SerializedName(value = "name")
    var name: String? = null,

    @SerializedName(value = "header")
    var header: String? = null,

    @SerializedName(value = "sub_header")
    var subHeader: String? = null,

    @SerializedName(value = "logo")
    var logo: String? = null,

    @SerializedName(value = "donation_url")
    var donationUrl: String? = null,

    @SerializedName(value = "website_url")
    var websiteUrl: String = "",

    @SerializedName(value = "is_hidden")
    var isHidden: Boolean = false
) : Parcelable
