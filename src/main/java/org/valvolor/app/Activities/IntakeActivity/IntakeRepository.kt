/*
 * Wraps the v3 API service for an intake flow: loading questions and skills, posting a first
 * touchpoint, and sending an intake form with an optional photo. Each call builds the service from
 * subdomain and apiToken and returns an Observable the caller subscribes to. Every call except the
 * touchpoint post is set to run on the io scheduler. For the form, submitFormWithPicture chooses
 * between a create and an update call, and getMultipartBody builds the body. That body holds the
 * required fields, then the optional fields that have content, then the photo file, then the
 * hidden-photo flag.
 */
package org.valvolor.app.Activities.IntakeActivity

import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.IntakeRequestData
import org.valvolor.api.Models.Skill
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.app.Utils.Services
import org.json.JSONObject

class IntakeRepository(
    val sessionToken : String,
    val apiToken : String,
    val subdomain : String) {

    /**
     * Sends jsonParams as a UTF-8 JSON body and unwraps the touchpoint from the response; no
     * scheduler is set here, so the subscriber's thread applies.
     */
    fun submitInitialTouchpointRequest(holderID: Int, jsonParams: JSONObject, sessionToken: String): Observable<Touchpoint> {
        val requestBody = jsonParams.toString().toRequestBody(
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )

        return Services.getAPIv3Service(subdomain, apiToken).reportNewTouchpoint(holderID, requestBody)
            .flatMap { Observable.just(it.touchpoint) }

    }

    fun getSDOHQuestions(): Observable<List<TouchpointQuestion>> {
        return Services.getAPIv3Service(subdomain, apiToken).getTouchpointQuestionsWithSliderOptions().subscribeOn(Schedulers.io())
    }

    /**
     * Unwraps the skills list from the response wrapper.
     */
    fun getSkills(): Observable<ArrayList<Skill>> {
        return Services.getAPIv3Service(subdomain, apiToken)
            .getSkills(sessionToken)
            .flatMap { Observable.just(it.skills) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * When isVirtual is true a new holder is created and the flag is passed on; otherwise the
     * existing holder named by beaconID is updated. In both cases beaconID names the photo part.
     */
    fun submitFormWithPicture(beaconID: String, intakeData : IntakeRequestData, isVirtual: Boolean = false): Observable<BeaconHolder> {
        val multiPartBody = getMultipartBody(beaconID, intakeData)
        return  if(isVirtual) {
            Services.getAPIv3Service(subdomain, apiToken).createBeaconHolderWithPicture(sessionToken, multiPartBody, isVirtual).subscribeOn(Schedulers.io())
        }else {
            Services.getAPIv3Service(subdomain, apiToken).updateBeaconHolderWithPicture(beaconID, sessionToken, multiPartBody).subscribeOn(Schedulers.io())
        }
    }

    private fun getMultipartBody(beaconId: String, intakeRequestData: IntakeRequestData): MultipartBody {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // required fields
        builder.addFormDataPart("homeless[name]", intakeRequestData.name)
        builder.addFormDataPart("homeless[description]", intakeRequestData.description)

        // not required fields
        val interviewer = intakeRequestData.interviewer
        // Blank optional values are left out of the form rather than sent as empty parts.
        if(interviewer.name.isNotBlank()){
            builder.addFormDataPart("homeless[interviewed_by][name]", interviewer.name)
        }
        if(interviewer.email.isNotBlank()){
            builder.addFormDataPart("homeless[interviewed_by][email]", interviewer.email)
        }
        if(interviewer.phone.isNotBlank()){
            builder.addFormDataPart("homeless[interviewed_by][cellPhone]", interviewer.phone)
        }
        if(intakeRequestData.birthDate.isNotBlank()){
            builder.addFormDataPart("homeless[date_of_birth]", intakeRequestData.birthDate)
        }
        if(intakeRequestData.email.isNotBlank()){
            builder.addFormDataPart("homeless[email]", intakeRequestData.email)
        }
        if(intakeRequestData.phone.isNotBlank()){
            builder.addFormDataPart("homeless[phone]", intakeRequestData.phone)
        }

        // every entry uses its position in the list as its index
        if(intakeRequestData.homelessSkillsAttributes.isNotEmpty()){
            // With two skills the parts are named with [0] and [1], so order in the list decides
            // the index.
            intakeRequestData.homelessSkillsAttributes.forEachIndexed { i, it ->
                builder.addFormDataPart("homeless[homeless_skills_attributes][$i][skill_attributes][name]", it.skillAttributes.name)
            }
        }

        // The same part name is repeated once per id, e.g. ids 3 and 7 give two
        // homeless[skill_ids][] parts.
        if(intakeRequestData.skillIds.isNotEmpty()){
            intakeRequestData.skillIds.forEach {
                builder.addFormDataPart("homeless[skill_ids][]", it.toString())
            }
        }

        // pictureURL is read as a local file path; the upload is named beaconId plus .jpeg
        // whatever the file holds.
        if (intakeRequestData.pictureURL != null) {
            val file = File(intakeRequestData.pictureURL)
            val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
            builder.addFormDataPart("homeless[photo]", "$beaconId.jpeg", requestFile)
        }

        // Sent as JSON text and added unconditionally, so this field is present in every form.
        val photoIsHidden = Gson().toJson(intakeRequestData.photoIsHidden)
        builder.addFormDataPart("homeless[photo_is_hidden]", photoIsHidden)
        return builder.build()
    }
}
