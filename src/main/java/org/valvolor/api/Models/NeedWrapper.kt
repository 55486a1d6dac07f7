/*
 * Wraps a single need under the JSON key need for deserialization.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

class NeedWrapper (
    @SerializedName("need")
    val need: Need
)
