/*
 * Gson-mapped survey question that turns its type string into an integer code, offers slider
 * options only for one type, and writes its constructor fields to an Android Parcel in a fixed
 * order. The creator reads the fields back in exactly the order writeToParcel writes them, with
 * the nested relations in the middle, so the two must change together.
 */
package org.valvolor.api.Models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TouchpointQuestion(
    @SerializedName("id") var id: Int = -1,
    @SerializedName("question") val question: String = "",
    @SerializedName("question_type") var questionType: String = "",
    @SerializedName("value") var value: Int = -1,
    @SerializedName("z_index") var zIndex: Int = -1,
    @SerializedName("icon_name") var icon: String = "",
    @SerializedName("relations") var relations: TouchpointQuestionRelations = TouchpointQuestionRelations(ArrayList()),
    @SerializedName("friendly_name") var friendlyName: String
) : Parcelable {

    /**
     * These two are not written to the parcel, so after a round trip they return to null and -1.
     */
    var previousAnswer: String? = null
    var currentSelectedOption: Int = -1

    companion object {
        val UNKOWN = -1
        val FREE_RESPONSE = 0
        val SLIDER = 1
        val YES_NO = 2
        val SOCIAL_DETERMINANT = 3

        @JvmField
        val CREATOR = object : Parcelable.Creator<TouchpointQuestion> {
            override fun createFromParcel(parcel: Parcel): TouchpointQuestion = TouchpointQuestion(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                TouchpointQuestionRelations.CREATOR.createFromParcel(parcel),
                parcel.readString()!!
            )

            override fun newArray(size: Int): Array<TouchpointQuestion?> = arrayOfNulls(size)
        }
    }

    /**
     * Turns the type string into a companion code: "YES_OR_NO" gives 2, and any unmatched string
     * gives -1.
     */
    val questionType_2: Int
        get() = if (questionType == "YES_OR_NO") {
            YES_NO
        } else if (questionType == "SLIDER") {
            SLIDER
        } else if (questionType == "FREE_RESPONSE") {
            FREE_RESPONSE
        } else if (questionType == "SOCIAL_DETERMINANT") {
            SOCIAL_DETERMINANT
        } else {
            UNKOWN
        }

    val sliderOptions: ArrayList<SliderOption> get() {
        // Only social-determinant questions return options, so a question typed "SLIDER" gets an
        // empty list here.
        return if (questionType_2 == SOCIAL_DETERMINANT) {
            // The cast needs an ArrayList underneath; the parcel creator and the default value
            // both supply one.
            relations.slider_options as ArrayList
        } else {
            ArrayList()
        }

    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(question)
        parcel.writeString(questionType)
        parcel.writeInt(value)
        parcel.writeInt(zIndex)
        parcel.writeString(icon)
        relations.writeToParcel(parcel, 0)
        parcel.writeString(friendlyName)
    }
}
