/*
 * Unwraps the holder_team_favor JSON key to reach its nested FavorWrapper.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class FavorExternalWrapper(@SerializedName("holder_team_favor") val holderTeamFavor: FavorWrapper)
