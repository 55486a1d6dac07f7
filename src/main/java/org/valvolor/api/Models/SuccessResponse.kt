/*
 * Maps a JSON response's success flag to a Boolean.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

class SuccessResponse(@SerializedName("success") val success: Boolean)
