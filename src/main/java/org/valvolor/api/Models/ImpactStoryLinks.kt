/*
 * Holds one link's target href and its display label, read from JSON.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class ImpactStoryLinks(
    @SerializedName("href")
    val href: String,
    @SerializedName("label")
    val label: String
)
