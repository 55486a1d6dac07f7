package org.valvolor.api.Models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The user who sent an encouragement, as nested under its "user" key.
 */
@Parcelize
data class EncouragementSender(@SerializedName("name") val name: String = "") : Parcelable
