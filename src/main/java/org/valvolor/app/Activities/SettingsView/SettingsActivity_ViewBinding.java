/*
 * Wires the views of a SettingsActivity layout into the activity's fields and clears them again,
 * using ButterKnife's lookup helpers. The constructor finds each id under a root view and assigns
 * it to its field, and unbind() nulls every field it set. The two must be used once each in that
 * order, because a second unbind() throws.
 */
package org.valvolor.app.Activities.SettingsView;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.app.Activities.CommonUI.FullScreenLoader;
import org.valvolor.app.Activities.CommonUI.GivingComponent.AmountGivingComponent;
import org.valvolor.app.Activities.CommonUI.IconTextView;
import org.valvolor.app.R;

public class SettingsActivity_ViewBinding implements Unbinder {
    private SettingsActivity target;

    /**
     * Uses the window's decor view as the lookup root, so the activity's layout must already be in
     * its window when this constructor runs.
     */
    public SettingsActivity_ViewBinding(SettingsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each required lookup throws an IllegalStateException naming the field when the id is missing
     * under source, so a layout without one of these ids fails here instead of leaving a null
     * field. The AsType variants also throw when the view found is not of the requested class.
     */
    public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
        this.target = target;

        target.exitSettingsButton = Utils.findRequiredViewAsType(source, R.id.settings_exit_icon, "field 'exitSettingsButton'", IconTextView.class);
        // These sections and the dropdown button are kept as plain View, so no class check is made
        // for them.
        target.notificationFrequencySection = Utils.findRequiredView(source, R.id.settings_notification_sections, "field 'notificationFrequencySection'");
        target.defaultPaymentMethodSection = Utils.findRequiredView(source, R.id.settings_default_payment_method_section, "field 'defaultPaymentMethodSection'");
        target.defaultPaymentAmountSection = Utils.findRequiredView(source, R.id.settings_default_payment_amount_section, "field 'defaultPaymentAmountSection'");
        target.selectedNotificationFrequencyLabel = Utils.findRequiredViewAsType(source, R.id.notification_frequency_currently_selected_label, "field 'selectedNotificationFrequencyLabel'", TextView.class);
        target.notificationDropdownButton =  Utils.findRequiredView(source, R.id.notificationSectionClickable, "field 'notificationDropdownButton'");
        // This id and the loader id come from the org.valvolor.merchant R class, not this app's R.
        target.paymentMethodList =  Utils.findRequiredViewAsType(source, org.valvolor.merchant.R.id.paymentMethodList, "field 'paymentMethodList'", RecyclerView.class);
        target.defaultGivingInput = Utils.findRequiredViewAsType(source, R.id.defaultGivingInput, "field 'defaultGivingInput'", AmountGivingComponent.class);
        target.loader = Utils.findRequiredViewAsType(source, org.valvolor.merchant.R.id.loader, "field 'loader'", FullScreenLoader.class);
    }

    @Override
    public void unbind() {
        SettingsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The field is cleared before the views so that any later unbind() call fails the check
        // above; the assignments below go through the local copy.
        this.target = null;

        target.exitSettingsButton = null;
        target.notificationFrequencySection = null;
        target.defaultPaymentMethodSection = null;
        target.defaultPaymentAmountSection = null;
        target.selectedNotificationFrequencyLabel = null;
        target.notificationDropdownButton = null;
        target.paymentMethodList = null;
        target.defaultGivingInput = null;
        target.loader = null;
    }
}
