/*
 * Declares the HTTP calls for payments: managing a user's stored payment methods, fetching a
 * Braintree client token, donating to a beacon holder by card or by promo code alone, redeeming
 * and validating codes, managing pending payments, paging past payments and reading processing-fee
 * rules. Each method returns an Observable of a Retrofit Response, so callers read the status code
 * and typed body themselves. Every call except getStipendRules sends the session as the
 * SESSION_TOKEN query parameter. A stored payment method is addressed by user id plus its
 * Braintree token as a path segment, and that one URL serves delete and set-default, told apart by
 * DELETE versus PUT.
 */
package org.valvolor.api.APIServices;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import org.valvolor.api.Models.BraintreeToken;
import org.valvolor.api.Models.Payment;
import org.valvolor.api.Models.PaymentApiResponse;
import org.valvolor.api.Models.PaymentMethod;
import org.valvolor.api.Models.PaymentMethodSaveRequest;
import org.valvolor.api.Models.PendingPaymentResponse;
import org.valvolor.api.Models.PendingPaymentsWrapper;
import org.valvolor.api.Models.PromoCode;
import org.valvolor.api.Models.PromoCodeListing;
import org.valvolor.api.Models.RedeemRequest;
import org.valvolor.api.Models.StipendRulesWrapper;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PaymentsService {

    /**
     * List all payment methods associated with the user
     */
    @GET("api/v2/payment_profile/{user_id}/payment_methods")
    Observable<Response<List<PaymentMethod>>> listPaymentMethods(@Path("user_id") int user_id, @Query("SESSION_TOKEN") String session_token);

    /**
     * Retrieve braintree token
     */
    @GET("api/v2/braintree_token")
    Observable<Response<BraintreeToken>> getBraintreeToken(@Query("SESSION_TOKEN") String session_token);

    /**
     * Save payment method
     */
    @POST("api/v2/payment_profile/{user_id}/payment_methods")
    Observable<Response<PaymentMethod>> savePaymentMethod(@Path("user_id") int user_id, @Body PaymentMethodSaveRequest request, @Query("SESSION_TOKEN") String session_token);

    /**
     * Delete payment method
     */
    @DELETE("api/v2/payment_profile/{user_id}/payment_methods/{braintree_token}")
    Observable<Response<PaymentMethod>> deletePaymentMethod(@Path("user_id") int user_id, @Path("braintree_token") String braintree_token, @Query("SESSION_TOKEN") String session_token);

    /**
     * Make token default
     */
    @PUT("api/v2/payment_profile/{user_id}/payment_methods/{braintree_token}")
    Observable<Response<PaymentMethod>> makePaymentMethodDefault(@Path("user_id") int user_id, @Path("braintree_token") String braintree_token, @Body RequestBody body, @Query("SESSION_TOKEN") String session_token);

    /**
     * Make payment
     */
    @POST("api/v2/homelesses/{beacon_id}/payments/donate")
    Observable<Response<Payment>> makePayment(@Path("beacon_id") String beacon, @Body RequestBody body, @Query("SESSION_TOKEN") String sessionToken);

    /**
     * Create a pending payment
     */
    @POST("/api/v2/pending_payments")
    Observable<Response<PendingPaymentResponse>> makePendingPayment(@Body RequestBody body, @Query("SESSION_TOKEN") String sessionToken);

    /**
     * Cancel a pending payment
     */
    @DELETE("/api/v2/pending_payments/{pending_payment_id}")
    Observable<Response<Object>> cancelPendingPayment(@Path("pending_payment_id") int pendingPaymentId, @Query("SESSION_TOKEN") String sessionToken);

    /**
     * List pending payments
     */
    @GET("/api/v2/pending_payments")
    Observable<Response<PendingPaymentsWrapper>> listPendingPayments(@Query("SESSION_TOKEN") String sessionToken);

    /**
     * List pending payments by status
     */
    @GET("/api/v2/pending_payments")
    Observable<Response<PendingPaymentsWrapper>> listPendingPaymentsWithStatus(@Query("SESSION_TOKEN") String sessionToken, @Query("status") String status);

    /**
     * Retrieve payment receipts for a user
     */
    @Headers({"Content-Type: application/json"})
    @GET("api/v2/payment_profile/{user_id}/payments")
    Observable<Response<PaymentApiResponse>> listPayments(@Path("user_id") int userId, @Query("page") int page, @Query("SESSION_TOKEN") String sessionToken);

    /**
     * Redeem a promo code
     */
    @POST("api/v2/homelesses/{beacon_id}/payments/redeem")
    Observable<Response<Payment>> makeRedemption(@Path("beacon_id") String beaconId, @Body RedeemRequest redeemRequest, @Query("SESSION_TOKEN") String session_token);

    /**
     * Get User Promo Codes
     */
    @GET("api/v2/promo_codes/codes")
    Observable<Response<PromoCodeListing>> getUserPromoCodes(@Query("user_id") int userId, @Query("SESSION_TOKEN") String sessionToken);

    /**
     * Validate a promotion code for a user
     */
    @GET("api/v2/validate-promotion/{user_id}/{code}")
    Observable<Response<PromoCode>> getPromoCode(@Path("code") String code, @Path("user_id") int userId, @Query("SESSION_TOKEN") String session_token);

    /**
     * Make payment from promo code only
     */
    @POST("api/v2/homelesses/{beacon_id}/payments/donate-via-promotion")
    Observable<Response<Payment>> makeFullPromoPayment(@Path("beacon_id") String beacon, @Body RequestBody body, @Query("SESSION_TOKEN") String sessionToken);

    /**
     * Get stipend rules from the API
     */
    @GET("/api/v3/processing_fee_rules")
    Observable<Response<StipendRulesWrapper>> getStipendRules();
}
