/*
 * Holds a user's account and referral data as Gson reads it: session token, identity and contact
 * fields, merchant and non-profit flags, referral code, value and counts, payment methods, and two
 * customer id fields. Each field maps one JSON key and has a getter and setter that pass it
 * through. Many fields are typed Object, so their runtime type depends on the JSON, and callers
 * must check it before casting.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model that represents an authenticated users referral information.
 */

public class ReferralCode {

    @SerializedName("referral_code_value")
    @Expose
    private Integer referralCodeValue;
    /**
     * Typed Object, so it may hold a Boolean, a String, a Double or null, depending on the JSON.
     */
    @SerializedName("success")
    @Expose
    private Object success;
    @SerializedName("session_token")
    @Expose
    private String sessionToken;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * Typed Object; a JSON string arrives as a String, and a missing key leaves null.
     */
    @SerializedName("name")
    @Expose
    private Object name;
    @SerializedName("last_name")
    @Expose
    private Object lastName;
    /**
     * Typed Object; a numeric JSON value arrives as a Double, not an Integer.
     */
    @SerializedName("donator_id")
    @Expose
    private Object donatorId;
    @SerializedName("phone_number")
    @Expose
    private Object phoneNumber;
    /**
     * Typed Object; a number such as 5 arrives as the Double 5.0.
     */
    @SerializedName("default_give_amount")
    @Expose
    private Object defaultGiveAmount;
    @SerializedName("auth_type")
    @Expose
    private Object authType;
    @SerializedName("is_merchant")
    @Expose
    private Boolean isMerchant;
    @SerializedName("is_non_profit")
    @Expose
    private Boolean isNonProfit;
    @SerializedName("partner_name")
    @Expose
    private Object partnerName;
    @SerializedName("referral_code")
    @Expose
    private String referralCode;
    @SerializedName("referral_count")
    @Expose
    private Integer referralCount;
    @SerializedName("referred_by")
    @Expose
    private Integer referredBy;
    /**
     * Elements are generic Gson values: each JSON object arrives as a map keyed by field name, not
     * as a typed payment method.
     */
    @SerializedName("payment_methods")
    @Expose
    private List<Object> paymentMethods = null;
    @SerializedName("user_id")
    @Expose
    private Integer userId;
    /**
     * Read only from the "braintree_customer_id" key.
     */
    @SerializedName("braintree_customer_id")
    @Expose
    private String braintreeCustomerId;
    /**
     * Filled from the separately spelled "braintree_custumer_id" key. The two fields are
     * independent, so either may be null while the other is set.
     */
    @SerializedName("braintree_custumer_id")
    @Expose
    private String braintreeCustumerId;

    /**
     * No args constructor for use in serialization
     *
     */
    public ReferralCode() {
    }

    /**
     * Returns the raw value; check its type before treating it as a Boolean.
     */
    public Object getSuccess() {
        return success;
    }

    public void setSuccess(Object success) {
        this.success = success;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns whatever Gson produced; a JSON string comes back as a String.
     */
    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

    public Object getLastName() {
        return lastName;
    }

    public void setLastName(Object lastName) {
        this.lastName = lastName;
    }

    public Object getDonatorId() {
        return donatorId;
    }

    public void setDonatorId(Object donatorId) {
        this.donatorId = donatorId;
    }

    public Object getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(Object phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Object getDefaultGiveAmount() {
        return defaultGiveAmount;
    }

    public void setDefaultGiveAmount(Object defaultGiveAmount) {
        this.defaultGiveAmount = defaultGiveAmount;
    }

    public Object getAuthType() {
        return authType;
    }

    public void setAuthType(Object authType) {
        this.authType = authType;
    }

    /**
     * Boxed, so this is null when the key is absent, and unboxing it directly would throw.
     */
    public Boolean getIsMerchant() {
        return isMerchant;
    }

    public void setIsMerchant(Boolean isMerchant) {
        this.isMerchant = isMerchant;
    }

    /**
     * Null when the key is absent, like getIsMerchant.
     */
    public Boolean getIsNonProfit() {
        return isNonProfit;
    }

    public void setIsNonProfit(Boolean isNonProfit) {
        this.isNonProfit = isNonProfit;
    }

    public Object getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(Object partnerName) {
        this.partnerName = partnerName;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public Integer getReferralCount() {
        return referralCount;
    }

    public void setReferralCount(Integer referralCount) {
        this.referralCount = referralCount;
    }

    public Integer getReferredBy() {
        return referredBy;
    }

    public void setReferredBy(Integer referredBy) {
        this.referredBy = referredBy;
    }

    /**
     * Null when the JSON leaves out the key.
     */
    public Integer getReferralCodeValue() {
        return referralCodeValue;
    }

    public void setReferralCodeValue(Integer referralCodeValue) {
        this.referralCodeValue = referralCodeValue;
    }

    /**
     * Null unless the JSON has the key or setPaymentMethods has been called.
     */
    public List<Object> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(List<Object> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * Returns only the value from "braintree_customer_id".
     */
    public String getBraintreeCustomerId() {
        return braintreeCustomerId;
    }

    public void setBraintreeCustomerId(String braintreeCustomerId) {
        this.braintreeCustomerId = braintreeCustomerId;
    }

    /**
     * Returns only the value from the alternate key, with no fallback to getBraintreeCustomerId.
     */
    public String getBraintreeCustumerId() {
        return braintreeCustumerId;
    }

    public void setBraintreeCustumerId(String braintreeCustumerId) {
        this.braintreeCustumerId = braintreeCustumerId;
    }
}
