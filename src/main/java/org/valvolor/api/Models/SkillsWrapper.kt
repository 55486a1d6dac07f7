/*
 * Gson target for the "skills" array, read into an ArrayList of Skill.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

class SkillsWrapper(@SerializedName("skills") val skills: ArrayList<Skill>)
