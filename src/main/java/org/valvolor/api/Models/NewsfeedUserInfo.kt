/*
 * User id, name and email attached to newsfeed entries, mapped from matching JSON keys.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class NewsfeedUserInfo (
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String,
        @SerializedName("email") val email: String
)
