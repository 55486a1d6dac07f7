/*
 * Gson model for one page of beacon holders, with its page number and page size.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class BeaconHolderListWrapper(
    @SerializedName("page") val page: Int,
    @SerializedName("per_page") val  perPage: Int,
    @SerializedName("holders") val holders: List<BeaconHolderWrapper>
)
