/*
 * Gson target for the "timeline" array, where each TimelineItem keeps its raw JSON.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

class TimelineWrapper(@SerializedName("timeline") val timeline: List<TimelineItem>)
