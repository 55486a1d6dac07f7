/*
 * Unwraps the cities list from a successful CityWrapper response into a one-item Observable, so
 * subscribers get the whole List at once. Failures throw CitiesError with the error body, the code
 * and the request details.
 */
package org.valvolor.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import org.valvolor.api.Models.City
import org.valvolor.api.Models.CityWrapper

internal object GetCitiesMapper : Function<retrofit2.Response<CityWrapper>, ObservableSource<out List<City>>> {

    override fun apply(t: retrofit2.Response<CityWrapper>): ObservableSource<out List<City>> {
        if (t.isSuccessful) {
            // An empty cities list is still emitted as one item.
            return Observable.just(t.body()!!.cities)
        } else {
            val url = "Method: " + t.raw().request.method + " " + t.raw().request.url
            val requestLog = RequestBodyLogger(t.raw().request).parseParams()
            throw CitiesError(t, requestLog, url, t.errorBody()!!, t.code(), requestLog, url)
        }
    }

}
