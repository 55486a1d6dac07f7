package org.valvolor.api.Models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A payment method saved in the user's vault; braintreeToken addresses it on the backend.
 */
@Parcelize
data class PaymentMethod(
    @SerializedName("id") var id: String = "",
    @SerializedName("braintree_token") var braintreeToken: String = "",
    @SerializedName("title") var title: String = "",
    @SerializedName("description") var description: String = "",
    @SerializedName("is_default") var isDefault: Boolean = false,
    @SerializedName("user_id") var userId: Int = -1
) : Parcelable
