/*
 * Gson target that holds the single need found under the "need" key.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

class NeedResponse(@SerializedName("need") val need: Need)
