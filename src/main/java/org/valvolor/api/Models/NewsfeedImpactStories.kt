/*
 * Holds the impact stories read from the JSON "impact_stories" array.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class NewsfeedImpactStories(@SerializedName("impact_stories") val stories : List<NewsfeedImpactStory>)
