/*
 * Retrofit calls that create or update a holder record from a prebuilt RequestBody; each returns
 * the full Response so the caller inspects the status.
 */
package org.valvolor.api.APIServices;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import org.valvolor.api.Models.BeaconHolder;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IntakeService {

    @POST("/api/v2/homelesses")
    Observable<Response<BeaconHolder>> createBeaconHolder(@Query("SESSION_TOKEN") String sessionToken, @Body RequestBody body, @Query("is_virtual") boolean isVirtual);

    /**
     * Identical request to updateBeaconHolderWithPicture: both PUT the given body to the same path
     * and differ only in name.
     */
    @PUT("/api/v2/homelesses/{beacon_id}")
    Observable<Response<BeaconHolder>> updateBeaconHolder(@Path("beacon_id") String beaconId, @Query("SESSION_TOKEN") String sessionToken, @Body RequestBody body);

    @PUT("/api/v2/homelesses/{beacon_id}")
    Observable<Response<BeaconHolder>> updateBeaconHolderWithPicture(@Path("beacon_id") String beaconId, @Query("SESSION_TOKEN") String sessionToken, @Body RequestBody body);
}
