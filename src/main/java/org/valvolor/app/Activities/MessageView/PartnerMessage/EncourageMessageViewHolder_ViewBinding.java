/*
 * Fills the four views of EncourageMessageViewHolder from a row view and clears them in unbind.
 * Each lookup throws if its id is missing or the view is of another type, so the row layout must
 * hold all four.
 */
package org.valvolor.app.Activities.MessageView.PartnerMessage;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.app.R;

public class EncourageMessageViewHolder_ViewBinding implements Unbinder {
    private EncourageMessageViewHolder target;

    public EncourageMessageViewHolder_ViewBinding(EncourageMessageViewHolder target, View source) {
        this.target = target;

        target.messagefrom = Utils.findRequiredViewAsType(source, R.id.messagefrom, "field 'messagefrom'", TextView.class);
        target.messagecontent = Utils.findRequiredViewAsType(source, R.id.messagecontent, "field 'messagecontent'", TextView.class);
        target.messagedatetime = Utils.findRequiredViewAsType(source, R.id.messagedatetime, "field 'messagedatetime'", TextView.class);
        target.messagecontainer = Utils.findRequiredViewAsType(source, R.id.messagecontainer, "field 'messagecontainer'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        EncourageMessageViewHolder target = this.target;
        // The target is cleared before the fields, so a second call throws instead of clearing
        // them again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.messagefrom = null;
        target.messagecontent = null;
        target.messagedatetime = null;
        target.messagecontainer = null;
    }
}
