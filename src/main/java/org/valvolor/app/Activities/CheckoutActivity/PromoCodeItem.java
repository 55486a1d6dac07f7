/*
 * Promo code row in the checkout selector, run as a small state machine over its subtype.
 * convertToInput moves BUTTON to INPUT, convertToEntered moves INPUT to ENTERED and stores the
 * code, and revertToButton moves ENTERED or INPUT back to BUTTON. Each call is ignored from any
 * other state. The constructor starts in ENTERED (selected) or SAVED (unselected), and description
 * and input behaviour follow the current subtype.
 */
package org.valvolor.app.Activities.CheckoutActivity;

import org.valvolor.api.Models.Payment;
import org.valvolor.api.Models.PromoCode;
import org.valvolor.app.Activities.CheckoutActivity.ItemSelector.ItemSelectorItem;

public class PromoCodeItem implements ItemSelectorItem {

    private ElementSubType type;
    private boolean selected;
    private boolean loading;
    private PromoCode promoCode;
    private String buttonText;

    public PromoCodeItem(PromoCode promoCode, boolean isEntered){
        this.promoCode = promoCode;
        // isEntered sets both the subtype and the initial selection, so entered codes start
        // selected and saved ones unselected.
        this.type = isEntered ? ElementSubType.PROMO_CODE_ENTERED : ElementSubType.PROMO_CODE_SAVED;
        this.selected = isEntered;
        this.loading = false;
    }

    @Override
    public boolean isPromoCode() {
        return getSubType() == ElementSubType.PROMO_CODE_ENTERED ||
                getSubType() == ElementSubType.PROMO_CODE_SAVED ||
                getSubType() == ElementSubType.PROMO_CODE_BUTTON ||
                getSubType() == ElementSubType.PROMO_CODE_INPUT;
    }

    /**
     * False for all four promo subtypes, so any row of this class reports false.
     */
    @Override
    public boolean isPaymentMethod() {
        return !isPromoCode();
    }

    @Override
    public boolean isFTUXCode() {
        return false;
    }

    @Override
    public boolean isInput()
    {
        return type == ElementSubType.PROMO_CODE_INPUT;
    }

    @Override
    public String getItemTitle() {
        return "Promo Code: ";
    }

    /**
     * Button and input rows have no code to show; otherwise the code is followed by its formatted
     * value in parentheses, or empty if no code is held.
     */
    @Override
    public String getItemDescription() {

        if(type == ElementSubType.PROMO_CODE_BUTTON || type == ElementSubType.PROMO_CODE_INPUT)
        {
            return "";
        }

        if(promoCode != null)
            return promoCode.getCode() + " ("+ Payment.getDisplayCurrency(promoCode.getValue()) + ")";
        else
            return "";
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Only a BUTTON row becomes an input; calls in any other state do nothing.
     */
    public void convertToInput()
    {
        if(type == ElementSubType.PROMO_CODE_BUTTON)
        {
            type = ElementSubType.PROMO_CODE_INPUT;
        }
    }

    /**
     * The code is stored only when leaving INPUT, so a call in any other state leaves both subtype
     * and code unchanged.
     */
    public void convertToEntered(PromoCode promoCode)
    {
        if(this.type == ElementSubType.PROMO_CODE_INPUT)
        {
            this.type = ElementSubType.PROMO_CODE_ENTERED;
            this.promoCode = promoCode;
        }
    }

    /**
     * SAVED rows are unaffected, and the stored promoCode is kept after reverting.
     */
    public void revertToButton()
    {
        if(this.type == ElementSubType.PROMO_CODE_ENTERED || this.type == ElementSubType.PROMO_CODE_INPUT)
        {
            this.type = ElementSubType.PROMO_CODE_BUTTON;
        }
    }

    public PromoCode getPromoCode()
    {
        return promoCode;
    }

    @Override
    public ElementSubType getSubType() {
        return type;
    }

    @Override
    public int getCustomIconResources() {
        return -1;
    }

    @Override
    public String getInputPlaceholder() {
        return "Enter a promo code...";
    }
}
