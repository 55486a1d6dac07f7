/*
 * Holds the ok and success flags plus status, errors and message strings of a JSON reply.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class FollowBeaconHolderResponse(
    @SerializedName("ok") val ok: Boolean,
    @SerializedName("success") val success: Boolean,
    @SerializedName("status") val status: String,
    @SerializedName("errors") val errors: String,
    @SerializedName("message") val message: String
)
{
    /**
     * Prints every field as name=value pairs, without the class name and parentheses of the
     * default data class output.
     */
    override fun toString(): String
    {
        return "ok=$ok, success=$success, status=$status, errors=$errors, message=$message"
    }
}
