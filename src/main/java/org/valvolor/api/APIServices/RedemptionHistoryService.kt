/*
 * Fetches one page of a holder's beacon redemptions. per_page defaults to 20 when called from
 * Kotlin, so the page size is 20 unless the caller passes another.
 */
package org.valvolor.api.APIServices

import io.reactivex.Observable
import org.valvolor.api.Models.RedemptionHistory
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface RedemptionHistoryService {
    @GET("/api/v3/beacon_redemptions")
    fun getRedemptionHistoryForHolder(@Query("beacon_redemptions[homeless_id][]") homelessID: Int,
                                      @Query("page") pageNum: Int,
                                      @Query("per_page") perPageNum: Int = 20): Observable<Response<RedemptionHistory>>
}
