/*
 * Fetches registration statistics from a server-root path, sending no session token, as an
 * Observable of a Retrofit Response.
 */
package org.valvolor.api.APIServices;

import io.reactivex.Observable;

import org.valvolor.api.Models.RegistrationStatistics;

import retrofit2.Response;
import retrofit2.http.GET;

public interface RegistrationStatisticsService {

    /**
     * Get the registration statistics from the API
     */
    @GET("/api/v2/users/total")
    Observable<Response<RegistrationStatistics>> getRegistrationStatistics();
}
