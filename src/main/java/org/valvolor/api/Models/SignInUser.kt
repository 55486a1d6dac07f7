package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

/**
 * The user sent under "user" by sign-in and sign-up. A password sign-in leaves authType and
 * authToken null, an OAuth sign-in leaves password null; Gson leaves null fields out of the body.
 */
open class SignInUser(emailAddress: String?,
                      @SerializedName("password") val password: String?,
                      @SerializedName("first_name") val firstName: String?,
                      @SerializedName("last_name") val lastName: String?) {
    @SerializedName("email") val email: String? = emailAddress
    @SerializedName("auth_type") var authType: String? = null
    @SerializedName("auth_token") var authToken: String? = null

    constructor(email: String?, authType: String?, authToken: String?, firstName: String?, lastName: String?) : this(email, null, firstName, lastName) {
        this.authType = authType
        this.authToken = authToken
    }
}
