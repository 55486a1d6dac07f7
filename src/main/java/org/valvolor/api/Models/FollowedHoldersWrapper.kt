/*
 * SerializedName maps the holders_followed JSON key to the holdersFollowing property.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class FollowedHoldersWrapper(
    @SerializedName("holders_followed") val holdersFollowing: List<FollowedHolder>
)
