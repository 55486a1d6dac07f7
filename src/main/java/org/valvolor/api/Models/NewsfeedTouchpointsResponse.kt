/*
 * Gson target for one page of newsfeed touchpoints, carrying paging numbers with the list.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class NewsfeedTouchpointsResponse(
        @SerializedName("page") val page: Int,
        @SerializedName("per_page") val perPage: Int,
        @SerializedName("touchpoints") val touchpoints: List<Touchpoint>
)
