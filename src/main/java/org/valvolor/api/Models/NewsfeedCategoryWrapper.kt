/*
 * Wraps one newsfeed category read from a JSON "name" field.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class NewsfeedCategoryWrapper(
    @SerializedName("name")
    val category: NewsfeedCategory
)
