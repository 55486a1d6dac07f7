/*
 * One page of needs from a paged response, with the page number and page size read alongside the
 * list.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class NewsfeedNeedsResponse(@SerializedName("page") val page: Int,
                                 @SerializedName("per_page") val perPage: Int,
                                 @SerializedName("needs") val needs: List<Need>)
