/*
 * Declares the single call that fetches the city list from the v3 API as a raw Response.
 */
package org.valvolor.api.APIServices

import io.reactivex.Observable
import org.valvolor.api.Models.CityWrapper
import retrofit2.Response
import retrofit2.http.GET

interface CitiesService {
    @GET("/api/v3/cities")
    fun getCities() : Observable<Response<CityWrapper>>
}
