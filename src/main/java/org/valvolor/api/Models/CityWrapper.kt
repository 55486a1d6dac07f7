/*
 * Gson target that unwraps the "cities" array into a list of City.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

class CityWrapper(@SerializedName("cities") val cities: List<City>)
