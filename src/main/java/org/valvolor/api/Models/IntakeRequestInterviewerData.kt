package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

/**
 * The signed-in partner who runs an intake, sent under "interviewed_by".
 */
class IntakeRequestInterviewerData(user: User) {
    @SerializedName("name") val name: String = "${user.firstName} ${user.lastName}".trim()
    @SerializedName("email") val email: String = user.email
    @SerializedName("phone") val phone: String = user.phoneNumber
}
