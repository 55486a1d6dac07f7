/*
 * Describes one fee band parsed from JSON: bounds that may each be null, a multiplying coefficient
 * and a constant amount.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class StipendRule(@SerializedName("upper_bound") val upperBound: Float?,
                       @SerializedName("lower_bound") val lowerBound: Float?,
                       @SerializedName("coefficient") val coefficient: Float,
                       @SerializedName("constant_cents") val constantCents: Float)
