/*
 * Fills the holder's four view fields by id when ButterKnife binds it and nulls them again on
 * unbind. Each binding instance supports one unbind; a second call throws.
 */
package org.valvolor.app.Activities.RedemptionViews.RedemptionTemplates;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.app.R;

public class RedemptionTemplateViewHolder_ViewBinding implements Unbinder {
    private RedemptionTemplateViewHolder target;

    /**
     * findRequiredViewAsType throws if an id is missing from the inflated layout or the view has
     * another type, and the description string names the field in that error, so a layout change
     * fails when the holder is bound.
     */
    public RedemptionTemplateViewHolder_ViewBinding(RedemptionTemplateViewHolder target, View source) {
        this.target = target;

        target.templateNmeTxt = Utils.findRequiredViewAsType(source, R.id.templateNmeTxt, "field 'templateNmeTxt'", TextView.class);
        target.templateImage = Utils.findRequiredViewAsType(source, org.valvolor.merchant.R.id.templateImage, "field 'templateImage'", ImageView.class);
        target.templateDescriptionTxt = Utils.findRequiredViewAsType(source, R.id.templateDescriptionTxt, "field 'templateDescriptionTxt'", TextView.class);
        target.redemptionTemplateContainer = Utils.findRequiredViewAsType(source, R.id.redemptionTemplateContainer, "field 'redemptionTemplateContainer'", CardView.class);
    }

    @Override
    public void unbind() {
        RedemptionTemplateViewHolder target = this.target;
        // The first call nulls target, so any later call lands here and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.templateNmeTxt = null;
        target.templateImage = null;
        target.templateDescriptionTxt = null;
        target.redemptionTemplateContainer = null;
    }
}
