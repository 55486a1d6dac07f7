/*
 * Gson target for the "sightings" array, read as a list of Sighting.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

class SightingsApiResponse(@SerializedName("sightings") val sightings: List<Sighting>)
