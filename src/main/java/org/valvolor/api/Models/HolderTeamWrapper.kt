/*
 * Wraps a single holder team under the JSON key holder_team.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class HolderTeamWrapper (
    @SerializedName("holder_team")
    val holderTeam: HolderTeam
)
