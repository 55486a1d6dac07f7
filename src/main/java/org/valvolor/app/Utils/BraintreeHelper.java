/*
 * Wraps Braintree card tokenization, PayPal one-time payment and billing-agreement requests, and
 * device-data collection behind one object. That object serves as the fragment's nonce, cancel,
 * error and response listener. Each public request method first gets a single cached
 * BraintreeFragment built from the client token, registers this helper where needed, and starts
 * the library call. Results arrive asynchronously in the override methods, which pass them to the
 * BraintreeListener given at construction. Errors are also logged with session data before they
 * are passed on.
 */
package org.valvolor.app.Utils;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;

public class BraintreeHelper implements PaymentMethodNonceCreatedListener, BraintreeCancelListener, BraintreeErrorListener, BraintreeResponseListener<String> {

    public static final String TAG = "BraintreeHelper";
    private AppCompatActivity activity;
    /**
     * Created on the first request and reused afterwards; it stays null until then, or after
     * creation fails.
     */
    private BraintreeFragment braintreeFragment;
    private BraintreeListener listener;

    public BraintreeHelper(AppCompatActivity activity, BraintreeListener listener){
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Callback contract for the owning screen, with one method per outcome, each called from the
     * matching override below.
     */
    public interface BraintreeListener{
        void onNonceCreated(PaymentMethodNonce nonce);
        void onError(Exception ex);
        void onBraintreeCancel();
        void onDeviceDataGenerated(String deviceData);
    }


    /**
     * Returns the cached fragment whenever one exists, so once a fragment has been made, the token
     * passed on later calls is ignored. On InvalidArgumentException it prints the trace and
     * returns null, and callers treat that as a silent abort without notifying the listener.
     */
    private BraintreeFragment getBraintreeFragment(String braintreeToken, AppCompatActivity activity){
        try {
            if (braintreeFragment != null)
                return braintreeFragment;

            return braintreeFragment = BraintreeFragment.newInstance(activity, braintreeToken);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Request a braintree security token
     */
    public void createCardToken(String braintreeClientToken, String cardNumber, String expMonth, String expYear, String cvv){
        Log.d(TAG, "Tokenizing Card");
        braintreeFragment = getBraintreeFragment(braintreeClientToken, activity);
        if (braintreeFragment == null)
            return;

        CardBuilder cardBuilder = new CardBuilder()
                .cardNumber(cardNumber)
                .expirationMonth(expMonth)
                .expirationYear(expYear)
                .cvv(cvv);
        // Registers this helper so that the nonce or error from tokenization reaches
        // onPaymentMethodNonceCreated or onError.
        braintreeFragment.addListener(this);
        Card.tokenize(braintreeFragment, cardBuilder);
    }

    /**
     * Requests a security token using the paypal service
     */
    public void createPayPalToken(String clientToken, float totalAmount){
        braintreeFragment = getBraintreeFragment(clientToken, activity);
        if (braintreeFragment == null){
            return;
        }

        braintreeFragment.addListener(this);
        // The amount goes through Float.toString, so 25.5f becomes "25.5" and 10f becomes "10.0".
        // Currency and intent are fixed to USD and authorize.
        PayPalRequest request = new PayPalRequest(Float.toString(totalAmount))
                .currencyCode("USD")
                .intent(PayPalRequest.INTENT_AUTHORIZE);
        PayPal.requestOneTimePayment(braintreeFragment, request);
    }

    /**
     * Requests a PayPal billing agreement nonce
     */
    public void createPayPalNonce(String clientToken){
        braintreeFragment = getBraintreeFragment(clientToken, activity);
        if (braintreeFragment == null){
            return;
        }

        braintreeFragment.addListener(this);

        PayPalRequest request = new PayPalRequest()
                .localeCode("US")
                .billingAgreementDescription("Samaritan giving");
        PayPal.requestBillingAgreement(braintreeFragment, request);
    }

    /**
     * Creates a device ID to prevent fraudulent transactions
     */
    public void generateDeviceData(String braintreeToken) {
        braintreeFragment = getBraintreeFragment(braintreeToken, activity);
        if (braintreeFragment == null)
            return;

        // There is no addListener call here because this helper is passed directly as the response
        // listener, so the device data string arrives in onResponse.
        DataCollector.collectDeviceData(braintreeFragment, this);
    }

    @Override
    public void onCancel(int requestCode) {
        listener.onBraintreeCancel();
    }

    @Override
    public void onError(Exception error) {
        Log.e(TAG, "Braintree Error => ", error);
        // Session data is read for each error so the crash log records the current user context
        // before the listener is told.
        UserSessionData sessionData = new UserSessionData(activity);
        CrashlyticsHelper crashlyticsHelper = new CrashlyticsHelper();
        crashlyticsHelper.logError(error, sessionData);
        listener.onError(error);
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        Log.d(TAG, "Nonce created: " + paymentMethodNonce.getDescription());
        listener.onNonceCreated(paymentMethodNonce);
    }

    @Override
    public void onResponse(String deviceData) {
        listener.onDeviceDataGenerated(deviceData);
    }
}
