package org.valvolor.api.Models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A touchpoint question with the answer given to it.
 */
@Parcelize
data class Response(
    @SerializedName("question") val question: String = "",
    @SerializedName("question_type") val questionType: String = "",
    @SerializedName("parsed_answer_value") val parsedAnswerValue: String = ""
) : Parcelable
