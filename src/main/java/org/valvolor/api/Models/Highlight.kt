package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

// Every parameter has a default, so Gson can build it with absent fields left null.
data class Highlight
( @SerializedName("id")
  var id: Int? = null,
  @SerializedName("title")
  var title: String? = null,
  @SerializedName("description")
  var description: String? = null,
  @SerializedName("button_label_1")
  var buttonLabel1: String? = null,
  @SerializedName("button_url_1")
  var buttonUrl1: String? = null,
  @SerializedName("button_label_2")
  var buttonLabel2: String? = null,
  @SerializedName("button_url_2")
  var buttonUrl2: String? = null,
  @SerializedName("cover_photo")
  var coverPhoto: String? = null,
  @SerializedName("on_partner_app")
  var onPartnerApp: Boolean? = null,
  @SerializedName("on_citygoer_app")
  var onCitygoerApp: Boolean? = null,
  @SerializedName("expiration_date")
  var expirationDate: String? = null,
  @SerializedName("created_at")
  var createdAt: String? = null,
  @SerializedName("updated_at")
  var updatedAt: String? = null
)
