/*
 * Holds the newsfeed category list read from the newsfeed_categories JSON key.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class NewsfeedCategories (
        @SerializedName("newsfeed_categories")
        val categories: List<NewsfeedCategoryWrapper>
)
