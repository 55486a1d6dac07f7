/*
 * Optional user and holder linked to a newsfeed transaction; each may be null.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class NewsfeedTransactionRelations(
        @SerializedName("user") val user: NewsfeedUserInfo?,
        @SerializedName("homeless") val homeless: BeaconHolder?
)
