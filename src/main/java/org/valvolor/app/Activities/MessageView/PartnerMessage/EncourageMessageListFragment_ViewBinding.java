/*
 * Fills the list and placeholder fields of EncourageMessageListFragment from a view and clears
 * them again; unbind may run only once per binding.
 */
package org.valvolor.app.Activities.MessageView.PartnerMessage;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.app.R;

public class EncourageMessageListFragment_ViewBinding implements Unbinder {
    private EncourageMessageListFragment target;

    public EncourageMessageListFragment_ViewBinding(EncourageMessageListFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view is of another type, and
        // the quoted text names the field in that error.
        target.recycleMessageView = Utils.findRequiredViewAsType(source, R.id.recycleMessageView, "field 'recycleMessageView'", RecyclerView.class);
        target.noMessageToPresentContraint = Utils.findRequiredViewAsType(source, R.id.noMessageToPresentContraint, "field 'noMessageToPresentContraint'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        EncourageMessageListFragment target = this.target;
        // A second unbind throws instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recycleMessageView = null;
        target.noMessageToPresentContraint = null;
    }
}
