/*
 * Carries a SkillAttributes object under the JSON key "skill_attributes", which Gson reads and
 * writes through the annotated field.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

public class HomelessSkillsAttribute {

    @SerializedName("skill_attributes")
    private SkillAttributes skillAttributes;

    public SkillAttributes getSkillAttributes() {
        return skillAttributes;
    }

    public void setSkillAttributes(SkillAttributes skillAttributes) {
        this.skillAttributes = skillAttributes;
    }
}
