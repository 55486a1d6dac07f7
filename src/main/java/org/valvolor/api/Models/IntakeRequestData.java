/*
 * Request body for creating an intake record. The constructor fills placeholder contact fields and
 * the interviewer from a User, the setters fill the rest, and isValid checks the two required text
 * fields. toJSON turns the object into a JSONObject through Gson, using the SerializedName keys.
 * IntakeRequestDataWrapper nests it under the "homeless" key.
 */
package org.valvolor.api.Models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IntakeRequestData {
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("date_of_birth")
    private String birthDate;
    @SerializedName("phone")
    private String phone;
    @SerializedName("email")
    private String email;

    /**
     * With no SerializedName, Gson writes this field under its own field name, pictureURL.
     */
    private String pictureURL;
    /**
     * Sent under the send_email_update key, so marking the request finalized is what the server
     * receives as that flag; it defaults to false.
     */
    @SerializedName("send_email_update")
    private boolean isFinalized = false;
    @SerializedName("skill_ids")
    private List<Integer> skillIds = null;
    @SerializedName("homeless_skills_attributes")
    private List<HomelessSkillsAttribute> homelessSkillsAttributes = null;
    /**
     * Boxed Boolean that starts as true, so the photo is reported hidden unless setPhotoIsHidden
     * changes it.
     */
    @SerializedName("photo_is_hidden")
    private Boolean photoIsHidden = true;
    @SerializedName("interviewed_by")
    private IntakeRequestInterviewerData interviewer;

    /**
     * Name starts as a placeholder and phone and email as empty strings, so those keys are sent
     * even when never set; description, birth date, picture and both lists stay null.
     */
    public IntakeRequestData(User user){
        interviewer = new IntakeRequestInterviewerData(user);
        name = "New Beacon Holder";
        phone = "";
        email = "";
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public boolean isFinalized() {
        return isFinalized;
    }

    public List<Integer> getSkillIds() {
        return skillIds;
    }

    public List<HomelessSkillsAttribute> getHomelessSkillsAttributes() {
        return homelessSkillsAttributes;
    }

    public Boolean getPhotoIsHidden() {
        return photoIsHidden;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFinalized(boolean finalized) {
        isFinalized = finalized;
    }

    public void setPictureURL(String pictureURL) {
        this.pictureURL = pictureURL;
    }

    public void setInterviewer(IntakeRequestInterviewerData interviewer) {
        this.interviewer = interviewer;
    }

    public void setSkillIds(List<Integer> skillIds) {
        this.skillIds = skillIds;
    }

    public void setHomelessSkillsAttributes(List<HomelessSkillsAttribute> homelessSkillsAttributes) {
        this.homelessSkillsAttributes = homelessSkillsAttributes;
    }

    public void setPhotoIsHidden(Boolean photoIsHidden) {
        this.photoIsHidden = photoIsHidden;
    }

    /**
     * True only when neither name nor description is an empty string.
     */
    public boolean isValid(){
        return !(name.isEmpty() || description.isEmpty());
    }

    public IntakeRequestInterviewerData getInterviewer() {
        return interviewer;
    }

    /**
     * Round-trips through Gson text so the keys follow the SerializedName annotations; Gson leaves
     * out null fields by default, so unset lists and an unset description are absent rather than
     * null.
     */
    public JSONObject toJSON() throws JSONException {
        return new JSONObject(new Gson().toJson(this));
    }
}
