/*
 * Holds a transaction user's id and name, filled by Gson from JSON.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class TransactionUser(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String
)
