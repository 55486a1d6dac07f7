/*
 * Defines the newsfeed categories that Gson reads and writes by their names. The companion maps
 * each category to its position in a fixed list and back, so a category can be stored or sent as
 * an Int.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

enum class NewsfeedCategory(val value: String) {
    @SerializedName("GOALS")
    GOALS("GOALS"),
    @SerializedName("NEEDS")
    NEEDS("NEEDS"),
    @SerializedName("IMPACT_STORIES")
    IMPACT_STORIES("IMPACT_STORIES"),
    @SerializedName("REDEMPTIONS")
    REDEMPTIONS("REDEMPTIONS"),
    @SerializedName("DONATIONS")
    DONATIONS("DONATIONS"),
    @SerializedName("TOUCHPOINTS")
    TOUCHPOINTS("TOUCHPOINTS"),
    @SerializedName("LOW_INCOME_HOLDERS")
    LOW_INCOME_HOLDERS("LOW_INCOME_HOLDERS"),
    ANNOUNCEMENTS("ANNOUNCEMENTS");

    companion object {
        private val enumList = listOf(GOALS,
                NEEDS,
                IMPACT_STORIES,
                REDEMPTIONS,
                DONATIONS,
                TOUCHPOINTS,
                LOW_INCOME_HOLDERS,
                ANNOUNCEMENTS)
        /**
         * Each category maps to its list position: GOALS gives 0 and ANNOUNCEMENTS gives 7.
         */
        private val enumMap = enumList.withIndex().associate { it.value to it.index }
        fun getIntFromType(category: NewsfeedCategory): Int {
            // Every constant is in enumList, so the lookup always finds an index.
            return enumMap[category]!!
        }

        fun getTypeFromInt(num: Int): NewsfeedCategory {
            // A number outside 0..7 throws IndexOutOfBoundsException.
            return enumList[num]
        }
    }
}
