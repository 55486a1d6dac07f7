/*
 * Holds one partner news feed entry as Gson decodes it from snake_case JSON keys, and repackages
 * its payment fields into a Payment for code that works with that type. Several getters replace a
 * missing value with a default: 0, 0f, an empty string, a fallback field or the current time.
 * Others return the stored value, null included. getPaymentInfo reads through those getters, so
 * the defaults and fallbacks decide what the Payment receives. None of the getters change state.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Implements Serializable, so any non-null BeaconHolder, MatchedBy or Response it holds must also
 * be serializable for Java serialization of an item to succeed.
 */
public class PartnerNewsFeedItem implements Serializable {

    @SerializedName("beacon_id")
    private String beaconId;

    @SerializedName("beacon_holder")
    private BeaconHolder beaconHolder;

    /**
     * Money values arrive here as Float, while given and fee below arrive as strings; Payment
     * keeps the same split.
     */
    @SerializedName("charged")
    private Float charged;

    @SerializedName("matched")
    private Float matched;

    @SerializedName("given")
    private String given;

    @SerializedName("fee")
    private String fee;

    @SerializedName("matched_by")
    private MatchedBy matchedBy;

    @SerializedName("promo_code")
    private String promoCode;

    @SerializedName("transaction_id")
    private String transactionId;

    /**
     * date stays raw text and is handed to Payment unparsed; createdAt is a Date that Gson
     * converts itself.
     */
    @SerializedName("date")
    private String date;

    @SerializedName("amount")
    private Float amount;

    @SerializedName("donation")
    private Float donation;

    @SerializedName("fee_amount")
    private Float feeAmount;

    @SerializedName("payment_type")
    private Boolean paymentType;

    @SerializedName("redeem_transaction_id")
    private String redeemTransactionId;

    @SerializedName("braintree_transaction_id")
    private String braintreeTransactionId;

    @SerializedName("user_id")
    private Integer userId;

    @SerializedName("homeless_id")
    private Integer homelessId;

    @SerializedName("promo_code_value")
    private Integer promoCodeValue;

    @SerializedName("merchant_name")
    private String merchantName;

    @SerializedName("description")
    private String description;

    @SerializedName("id")
    private Integer id;

    @SerializedName("executor")
    private String executor;

    @SerializedName("score")
    private Integer score;

    @SerializedName("created_at")
    private Date createdAt;

    /**
     * serviceDescription, organizationName and createdAt have no setter in this class; their
     * values come from the JSON mapping.
     */
    @SerializedName("service_description")
    private String serviceDescription;

    @SerializedName("organization_name")
    private String organizationName;

    @SerializedName("responses")
    private List<Response> responses;

    //Getters

    public String getBeaconId() {
        // Prefers the top-level beacon_id, then the id carried by the nested beacon_holder. It
        // returns an empty string rather than null when both are absent.
        if(beaconId != null){
            return beaconId;
        }else if(beaconHolder != null) {
            return beaconHolder.getBeaconId();
        }
        return "";
    }

    public BeaconHolder getBeaconHolder() {
        return beaconHolder;
    }

    public Float getCharged() {
        // A missing charged amount reads as 0f, so arithmetic on the result cannot hit null
        // unboxing; getDonation and getFeeAmount follow the same rule.
        if(charged != null){
            return charged;
        }
        return 0f;
    }

    /**
     * Returns the stored value as is, so callers get null when the JSON had no matched key.
     */
    public Float getMatched() {
        return matched;
    }

    public String getGiven() {
        return given;
    }

    public String getFee() {
        return fee;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public MatchedBy getMatchedBy() {
        return matchedBy;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getDate() {
        return date;
    }

    public Float getAmount() {
        return amount;
    }

    public Float getDonation() {
        if(donation != null){
            return donation;
        }
        return 0f;
    }


    public Float getFeeAmount() {
        if(feeAmount != null){
            return feeAmount;
        }
        return 0f;
    }

    public Integer getUserId() {
        return userId;
    }

    public Boolean getPaymentType() {
        return paymentType;
    }

    public String getRedeemTransactionId() {
        return redeemTransactionId;
    }

    public String getBraintreeTransactionId() {
        return braintreeTransactionId;
    }

    public Date getCreatedAt(){
        // A missing created_at yields the current time as a fresh Date on each call, so two calls
        // on the same item can return different instants.
        return createdAt != null ? createdAt : new Date();
    }

    public Integer getPromoCodeValue() {
        // An absent promo value, homeless id, id or score reads as 0 in its getter.
        return promoCodeValue != null ? promoCodeValue : 0;
    }

    public Integer getHomelessId() {
        return homelessId != null ? homelessId : 0;
    }


    public String getMerchantName() {
        return merchantName;
    }

    public String getOrganizationName(){ return organizationName; }

    public String getServiceDescription() {
        return serviceDescription;
    }

    public String getDescription() {
        return description;
    }

    public Integer getId() {
        return id != null ? id : 0;
    }

    public String getExecutor() {
        return executor;
    }

    public Integer getScore() {
        return score != null ? score : 0;
    }

    public List<Response> getResponses() {
        return responses;
    }

    //Convenience methods
    public Payment getPaymentInfo(){
        // Copies the payment fields through this class's getters, so their defaults apply. For
        // example, an item with no charged, donation or fee_amount still gives the Payment 0f for
        // each, and beaconId may come from the beacon holder. Getters without a default pass null
        // on, and that null replaces the Payment's own initial value for the field.
        Payment payment = new Payment();
        payment.setAmount(getAmount());
        payment.setCharged(getCharged());
        payment.setDonation(getDonation());
        payment.setFeeAmount(getFeeAmount());
        payment.setFee(getFee());
        payment.setBeaconHolder(getBeaconHolder());
        payment.setPromoCode(getPromoCode());
        payment.setBraintreeTransactionId(getBraintreeTransactionId());
        payment.setBeaconId(getBeaconId());
        payment.setTransactionId(getTransactionId());
        // The promo value is copied even when promoCode is null; Payment.getPromoCodeValue then
        // reports 0 because it checks hasPromo first.
        payment.setPromoCodeValue(getPromoCodeValue());
        // Payment reads this flag as GIVING when true and as REDEMPTION when false.
        payment.setPaymentType(getPaymentType());
        payment.setRedeemTransactionId(getRedeemTransactionId());
        payment.setHomelessId(getHomelessId());
        payment.setMatchedBy(getMatchedBy());
        payment.setMatched(getMatched());
        payment.setUserId(getUserId());
        // given, merchant_name, description, service_description, organization_name, created_at,
        // id, executor, score and responses are not copied. The Payment keeps its own initial
        // values, and its createdAt stays null, so Payment.getItemDate falls back to the current
        // time.
        payment.setDate(getDate());
        return payment;
    }

    //Setters

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public void setBeaconHolder(BeaconHolder beaconHolder) {
        this.beaconHolder = beaconHolder;
    }

    public void setCharged(Float charged) {
        this.charged = charged;
    }

    public void setMatched(Float matched) {
        this.matched = matched;
    }

    public void setGiven(String given) {
        this.given = given;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setMatchedBy(MatchedBy matchedBy) {
        this.matchedBy = matchedBy;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public void setDonation(Float donation) {
        this.donation = donation;
    }

    public void setFeeAmount(Float feeAmount) {
        this.feeAmount = feeAmount;
    }

    public void setPaymentType(Boolean paymentType) {
        this.paymentType = paymentType;
    }

    public void setRedeemTransactionId(String redeemTransactionId) {
        this.redeemTransactionId = redeemTransactionId;
    }

    public void setBraintreeTransactionId(String braintreeTransactionId) {
        this.braintreeTransactionId = braintreeTransactionId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setHomelessId(Integer homelessId) {
        this.homelessId = homelessId;
    }

    public void setPromoCodeValue(Integer promoCodeValue) {
        this.promoCodeValue = promoCodeValue;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setExecutor(String executor) {
        this.executor = executor;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setResponses(List<Response> responses) {
        this.responses = responses;
    }


}
