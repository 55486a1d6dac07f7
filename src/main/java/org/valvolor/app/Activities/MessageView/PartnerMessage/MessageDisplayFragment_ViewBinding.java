/*
 * Fills the five view fields of MessageDisplayFragment from its view and clears them in unbind.
 * Both layouts the fragment may inflate must hold all five ids with matching types, because each
 * lookup throws when one is missing or of another type.
 */
package org.valvolor.app.Activities.MessageView.PartnerMessage;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.app.R;

public class MessageDisplayFragment_ViewBinding implements Unbinder {
    private MessageDisplayFragment target;

    /**
     * The quoted labels only name the field in the exception that a failed lookup raises.
     */
    public MessageDisplayFragment_ViewBinding(MessageDisplayFragment target, View source) {
        this.target = target;

        target.partnerMessageFrom = Utils.findRequiredViewAsType(source, R.id.partnerMessageFrom, "field 'partnerMessageFrom'", TextView.class);
        target.partnerMessageDate = Utils.findRequiredViewAsType(source, R.id.partnerMessageDate, "field 'partnerMessageDate'", TextView.class);
        target.partnetMessageContent = Utils.findRequiredViewAsType(source, R.id.partnetMessageContent, "field 'partnetMessageContent'", TextView.class);
        target.partnerMessageReport = Utils.findRequiredViewAsType(source, R.id.partnerMessageReport, "field 'partnerMessageReport'", TextView.class);
        target.replyButton = Utils.findRequiredViewAsType(source, R.id.replyButton, "field 'replyButton'", Button.class);
    }

    @Override
    public void unbind() {
        MessageDisplayFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes any later unbind throw "Bindings already cleared."
        // instead of running again.
        this.target = null;

        target.partnerMessageFrom = null;
        target.partnerMessageDate = null;
        target.partnetMessageContent = null;
        target.partnerMessageReport = null;
        target.replyButton = null;
    }
}
