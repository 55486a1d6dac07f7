package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

/**
 * A new skill, sent by name for the server to create.
 */
class SkillAttributes {
    @SerializedName("name") var name: String = ""
}
