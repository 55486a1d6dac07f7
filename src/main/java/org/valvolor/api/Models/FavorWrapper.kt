/*
 * Pairs a mutable should_return_favor flag with an optional suggested favor, null by default.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class FavorWrapper(@SerializedName("should_return_favor") var shouldReturnFavor: Boolean, @SerializedName("suggested_favor") val favor: Favor? = null)
