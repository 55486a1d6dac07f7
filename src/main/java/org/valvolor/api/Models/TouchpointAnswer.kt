/*
 * Holds one touchpoint answer that Gson decodes from snake_case JSON keys and that moves between
 * Android components as a Parcelable.
 */
package org.valvolor.api.Models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every parameter has a default, so absent JSON keys leave -1, empty text or null.
 */
@Parcelize
data class TouchpointAnswer(
    @SerializedName("id")
    var id: Int = -1,
    @SerializedName("answer")
    var answer: String = "",
    @SerializedName("context")
    var context: String = "",
    @SerializedName("question")
    var question: TouchpointQuestion? = null,
    @SerializedName("answer_index")
    var answerIndex: Int? = null,
    @SerializedName("slider_option_count")
    var sliderOptionCount: Int? = null,
    @SerializedName("touchpoint_question_id")
    var touchpointQuestionId: Int? = null
): Parcelable
