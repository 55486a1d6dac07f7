package org.valvolor.api.APIServices;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import org.valvolor.api.Models.BeaconHolderWrapperArrayForTabs;
import org.valvolor.api.Models.FollowedHoldersWrapper;
import org.valvolor.api.Models.HighlightListWrapper;
import org.valvolor.api.Models.NotificationRegistrationResponse;
import org.valvolor.api.Models.NotificationSettings;
import org.valvolor.api.Models.ReferralCode;
import org.valvolor.api.Models.SignInData;
import org.valvolor.api.Models.StatusSupport;
import org.valvolor.api.Models.User;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface for user related API calls
 */

public interface UserService {

    /**
     * Get the beacon holders that the user follows
     */
    @GET("/api/v2/users/{user_id}/holders_followed")
    Observable<Response<FollowedHoldersWrapper>> getFollowedHolders(@Path("user_id") int userId, @Query("SESSION_TOKEN") String sessionToken, @Query("include_most_recent") boolean most_recent);

    /**
     * Get a specific user and his/her info from the API
     */
    @GET("/api/v2/users/{user_id}")
    Observable<Response<User>> getUserInfo(@Path("user_id") int userId, @Query("SESSION_TOKEN") String sessionToken);

    /**
     * Get the referral code of a user
     */
    @GET("/api/v2/users/referral_code")
    Observable<Response<ReferralCode>> getReferralCode(@Query("SESSION_TOKEN") String sessionToken, @Query("id") int user_id);

    /**
     * Get the current highlights
     */
    @GET("/api/v2/highlights")
    Observable<Response<HighlightListWrapper>> getHighlight(@Query("SESSION_TOKEN") String sessionToken);

    /**
     * Get the beacon holders for the given beacon ids
     */
    @GET("/api/v2/homelesses")
    Observable<Response<BeaconHolderWrapperArrayForTabs>> getFollowedHoldersFromBeaconId(@Query("SESSION_TOKEN") String sessionToken, @Query("beacon_ids") String beacon_ids);

    /**
     * Create a payment profile for a user, necessary for making payments
     */
    @POST("/api/v2/payment_profile/{user_id}")
    Observable<Response<User>> createPaymentProfile(@Path("user_id") int userId, @Query("SESSION_TOKEN") String sessionToken);

    /**
     * Register the user's device to the API for push notifications
     */
    @FormUrlEncoded
    @POST("/api/v2/users/{id}/notification/register/android/{token}")
    Observable<Response<NotificationRegistrationResponse>> registerDevice(@Path("id") int id, @Path("token") String token, @Query("SESSION_TOKEN") String sessionToken, @Field("client_type") String clientType);

    /**
     * Get the user's app settings
     */
    @GET("/api/v2/users/settings")
    Observable<Response<NotificationSettings>> getUserSettings(@Query("SESSION_TOKEN") String sessionToken);

    /**
     * Register a merchant with the valvolor API
     */
    @POST("/api/v2/merchants")
    Observable<Response<User>> registerMerchant(@Body SignInData user_data);

    /**
     * Register a non profit with the valvolor API
     */
    @POST("/api/v2/non_profits")
    Observable<Response<User>> registerNonprofit(@Body SignInData user_data);

    /**
     * Set user settings on the valvolor API
     */
    @PUT("/api/v2/users/settings")
    Observable<Response<NotificationSettings>> setUserSettings(@Body RequestBody body, @Query("SESSION_TOKEN") String sessionToken);


    /**
     * Checks the support status of the given android app version
     */
    @GET("/api/v2/support_status/{app}/android/{version}")
    Observable<Response<StatusSupport>> supportStatus(@Path("app") String app, @Path("version") String version);
}
