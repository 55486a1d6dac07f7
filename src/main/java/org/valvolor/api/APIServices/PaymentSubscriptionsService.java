/*
 * Retrofit CRUD calls for payment subscriptions addressed by numeric id, each taking the session
 * token and returning the full Response.
 */
package org.valvolor.api.APIServices;

import io.reactivex.Observable;

import org.valvolor.api.Models.PaymentSubscriptionsWrapper;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PaymentSubscriptionsService {

    @GET("/api/v2/payment_subscriptions")
    Observable<Response<PaymentSubscriptionsWrapper>> listPaymentSubscriptions(@Query("SESSION_TOKEN") String sessionToken);

    /**
     * The body is a model object, not a RequestBody, so the Retrofit converter serialises it;
     * create and update use the same wrapper type.
     */
    @POST("/api/v2/payment_subscriptions")
    Observable<Response<PaymentSubscriptionsWrapper>> createSubscription(@Body PaymentSubscriptionsWrapper body, @Query("SESSION_TOKEN") String sessionToken);

    @GET("/api/v2/payment_subscriptions/{subscription_id}")
    Observable<Response<PaymentSubscriptionsWrapper>> getSubscription(@Path("subscription_id") int subscription_id, @Query("SESSION_TOKEN") String sessionToken);

    /**
     * Unlike the other calls the body is typed Object, so callers get no specific model from it.
     */
    @DELETE("/api/v2/payment_subscriptions/{subscription_id}")
    Observable<Response<Object>> deleteSubscription(@Path("subscription_id") int subscription_id, @Query("SESSION_TOKEN") String sessionToken);

    @PUT("/api/v2/payment_subscriptions/{subscription_id}")
    Observable<Response<PaymentSubscriptionsWrapper>> updateSubscription(@Path("subscription_id") int subscription_id, @Query("SESSION_TOKEN") String sessionToken, @Body PaymentSubscriptionsWrapper body);
}
