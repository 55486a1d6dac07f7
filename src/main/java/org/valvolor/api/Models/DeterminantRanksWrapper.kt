/*
 * Maps the "determinant_ranks" JSON array to a list of ranks.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class DeterminantRanksWrapper(@SerializedName("determinant_ranks") val determinantRanks: List<DeterminantRank>)
