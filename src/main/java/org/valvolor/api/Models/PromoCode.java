/*
 * A discount code with a value and a count of remaining uses. A sentinel instance whose code is
 * EMPTY_CODE stands for having no code.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Model that represents a discount code.
 */
public class PromoCode {

    public static final String EMPTY_CODE = "EMPTY_CODE";

    @SerializedName("code")
    private String code;
    @SerializedName("value")
    private int value;
    @SerializedName("uses")
    private int remainingUses;

    public PromoCode() { }

    public PromoCode(String code, int value, int remainingUses) {
        this.code = code;
        this.value = value;
        this.remainingUses = remainingUses;
    }


    public String getCode() {
        return code;
    }

    public int getValue() {
        return value;
    }

    public int getRemainingUses() {
        return remainingUses;
    }

    /**
     * Compares against the sentinel text. code must be non-null, which the no-arg constructor does
     * not guarantee.
     */
    public boolean isEmptyCode() {
        return code.equals(EMPTY_CODE);
    }

    /**
     * Each call builds a new sentinel, with value and remaining uses both 0.
     */
    public static PromoCode getEmptyPromoCode() {
        return new PromoCode(EMPTY_CODE, 0, 0);
    }
}
