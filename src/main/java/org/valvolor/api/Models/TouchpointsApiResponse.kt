/*
 * Gson target for the "touchpoints" array, kept as a mutable list.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

class TouchpointsApiResponse(@SerializedName("touchpoints") val touchpoints: MutableList<Touchpoint>)
