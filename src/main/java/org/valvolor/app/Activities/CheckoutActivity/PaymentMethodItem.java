/*
 * Checkout selector row for payments, built in one of three forms chosen by constructor. It can be
 * an action button (card or PayPal) with fixed text, a row wrapping a PaymentMethod with a
 * caller-given subtype and default flag, or a loading placeholder. Title, description and icon
 * branch on the subtype. Selection is mirrored into the wrapped PaymentMethod's default flag, so
 * the model and the row stay in step.
 */
package org.valvolor.app.Activities.CheckoutActivity;

import org.valvolor.api.Models.PaymentMethod;
import org.valvolor.app.Activities.CheckoutActivity.ItemSelector.ItemSelectorItem;
import org.valvolor.app.R;

public class PaymentMethodItem implements ItemSelectorItem {

    public enum ButtonType{
        CARD,
        PAYPAL
    }

    private ElementSubType type;
    private boolean selected;
    private boolean loading;
    private PaymentMethod paymentMethod;
    private String buttonText;
    private ButtonType buttonType;
    /**
     * Starts false and changes only through setFtuxCode.
     */
    private boolean ftuxCode = false;

    public PaymentMethodItem(String buttonText, ButtonType buttonType)
    {
        this.type = ElementSubType.PAYMENT_METHOD_BUTTON;
        this.buttonText = buttonText;
        this.buttonType = buttonType;
        this.selected = false;
        this.loading = false;
    }

    /**
     * buttonType stays null here, so isPayPal and isCreditCard both return false for method rows.
     */
    public PaymentMethodItem(PaymentMethod paymentMethod, boolean isDefault, ElementSubType type){
        this.type = type;
        this.paymentMethod = paymentMethod;
        this.selected = isDefault;
        this.loading = false;
    }

    /**
     * Leaves paymentMethod and buttonType null; the subtype is LOADING whatever value is passed,
     * and only the loading flag varies.
     */
    public PaymentMethodItem(boolean loading){
        this.type = ElementSubType.LOADING;
        this.loading = loading;
    }

    @Override
    public boolean isInput()
    {
        return false;
    }

    @Override
    public ElementSubType getSubType(){
        return type;
    }

    public boolean isPaymentMethodButton()
    {
        return getSubType() == ElementSubType.PAYMENT_METHOD_BUTTON;
    }

    public boolean isVaultMethod(){
        return getSubType() == ElementSubType.PAYMENT_METHOD_VAULT;
    }

    public boolean isPayPal()
    {
        return getButtonType() == ButtonType.PAYPAL;
    }

    public boolean isCreditCard()
    {
        return getButtonType() == ButtonType.CARD;
    }

    public ButtonType getButtonType()
    {
        return buttonType;
    }

    public PaymentMethod getPaymentMethod()
    {
        return paymentMethod;
    }

    /**
     * Button rows show their fixed text; every other subtype reads the title from the wrapped
     * PaymentMethod.
     */
    @Override
    public String getItemTitle() {
        if(type == ElementSubType.PAYMENT_METHOD_BUTTON)
        {
            return buttonText;
        }
        return paymentMethod.getTitle();
    }

    @Override
    public String getItemDescription() {
        if(type == ElementSubType.PAYMENT_METHOD_BUTTON)
        {
            return "";
        }
        return paymentMethod.getDescription();
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * On a button row there is no PaymentMethod, so only the local flag changes.
     */
    public void setSelected(boolean selected)
    {
        this.selected = selected;
        if(paymentMethod != null)
        {
            paymentMethod.setDefault(selected);
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * Only the card button gets a drawable; -1 means no icon, which covers the PayPal button and
     * all method rows.
     */
    @Override
    public int getCustomIconResources() {

        if(type == ElementSubType.PAYMENT_METHOD_BUTTON)
        {
            if(buttonType == ButtonType.CARD) return R.drawable.ic_camera_purple;
        }

        return -1;
    }

    /**
     * LOADING is not in this list, so a loading row reports false here and true from isPromoCode.
     */
    @Override
    public boolean isPaymentMethod() {
        return getSubType() == ItemSelectorItem.ElementSubType.PAYMENT_METHOD_VAULT ||
                getSubType() == ItemSelectorItem.ElementSubType.PAYMENT_METHOD_NEW ||
                getSubType() == ItemSelectorItem.ElementSubType.PAYMENT_METHOD_BUTTON;
    }

    @Override
    public boolean isPromoCode() {
        return !isPaymentMethod();
    }

    @Override
    public boolean isFTUXCode(){
        return ftuxCode;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setFtuxCode(boolean ftuxCode) {
        this.ftuxCode = ftuxCode;
    }

    @Override
    public String getInputPlaceholder() {
        return null;
    }
}
