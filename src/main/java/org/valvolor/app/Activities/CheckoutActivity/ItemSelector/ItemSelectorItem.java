/*
 * Data contract for one checkout selector row; the view holder reads these flags and texts to
 * choose and fill the row's layout.
 */
package org.valvolor.app.Activities.CheckoutActivity.ItemSelector;

public interface ItemSelectorItem {

    enum ElementSubType {
        LOADING,
        PAYMENT_METHOD_VAULT,
        PAYMENT_METHOD_NEW,
        PAYMENT_METHOD_BUTTON,
        PROMO_CODE_ENTERED,
        PROMO_CODE_SAVED,
        PROMO_CODE_BUTTON,
        PROMO_CODE_INPUT,
    }

    boolean isLoading();
    boolean isPaymentMethod();
    boolean isPromoCode();
    boolean isSelected();
    boolean isInput();
    boolean isFTUXCode();
    ElementSubType getSubType();
    /**
     * -1 means no icon; the view holder then hides the icon view.
     */
    int getCustomIconResources();
    String getItemTitle();
    String getItemDescription();
    String getInputPlaceholder();
}
