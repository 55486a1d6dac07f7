package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user as the sign-in, sign-up and user endpoints return it. Every field has a
 * default, so a stored "{}" still gives empty tokens rather than null.
 */
class User(
    @SerializedName("id") var id: Int = -1,
    @SerializedName("user_id") var userId: Int = -1,
    @SerializedName("api_token") var apiToken: String = "",
    @SerializedName("session_token") var sessionToken: String = "",
    @SerializedName("email") var email: String = "",
    @SerializedName("first_name") var firstName: String = "",
    @SerializedName("last_name") var lastName: String = "",
    @SerializedName("phone_number") var phoneNumber: String = "",
    @SerializedName("partner_name") var partnerName: String = "",
    @SerializedName("is_non_profit") var isNonProfit: Boolean = false,
    @SerializedName("is_merchant") var isMerchant: Boolean = false,
    @SerializedName("is_new_user") var isNewUser: Boolean = false,
    @SerializedName("referral_code") var referralCode: String = "",
    @SerializedName("referral_count") var referralCount: Int = 0,
    @SerializedName("referral_code_value") var referralCodeValue: Int = 0
)
