package org.valvolor.api.APIServices;

import io.reactivex.Observable;

import org.valvolor.api.Models.ReplacementBeacon;

import retrofit2.Response;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Service for communicating with the replacement beacon service
 */
public interface ReplacementBeaconService {

    /**
     * Update beacon's replacement
     */
    @PUT("/api/v2/beacons/{id}")
    Observable<Response<ReplacementBeacon>> updateBeacon(@Path("id") String id, @Query("becon_id") String beacon_id, @Query("SESSION_TOKEN") String sessionToken);

}
