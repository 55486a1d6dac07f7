/*
 * Looks up each view field of ReceiptActivity by id under a root view, and clears the fields again
 * on unbind. The one-argument constructor uses the activity window's decor view as root, so it
 * must run after the content view is set. Every lookup goes through Utils.findRequiredViewAsType,
 * which fails with the quoted field name when the id is missing or the view has another type.
 */
package org.valvolor.app.Activities.ReceiptActivity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface;
import org.valvolor.merchant.R;

public class ReceiptActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; its null value marks the bindings as cleared.
   */
  private ReceiptActivity target;

  public ReceiptActivity_ViewBinding(ReceiptActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Ids are mixed between the merchant R class imported here and the fully qualified app R class,
   * matching the annotations on the activity fields. A field resolves only if its id exists in the
   * inflated layout.
   */
  public ReceiptActivity_ViewBinding(ReceiptActivity target, View source) {
    this.target = target;

    target.backButton = Utils.findRequiredViewAsType(source, R.id.backButton, "field 'backButton'", ImageView.class);
    target.receiptTransactionId = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.receiptTransactionId, "field 'receiptTransactionId'", TextView.class);
    target.receiptTransactionDate = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.receiptTransactionDate, "field 'receiptTransactionDate'", TextView.class);
    target.spendingPromiseExplainTxt = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.spendingPromiseExplainTxt, "field 'spendingPromiseExplainTxt'", TextView.class);
    target.spendingPromiseContainer = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.spendingPromiseContainer, "field 'spendingPromiseContainer'", ConstraintLayout.class);
    target.receiptShareBtn = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.receiptShareBtn, "field 'receiptShareBtn'", Button.class);
    target.receiptBhImage = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.receiptBhImage, "field 'receiptBhImage'", ImageView.class);
    target.redemptionDescription = Utils.findRequiredViewAsType(source, R.id.redemptionDescription, "field 'redemptionDescription'", TextView.class);
    target.receiptList = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.receiptList, "field 'receiptList'", RecyclerView.class);
    target.receiptTitle = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.receiptTitle, "field 'receiptTitle'", TextView.class);
    target.receiptPaymentSummaryTitle = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.receiptPaymentSummaryTitle, "field 'receiptPaymentSummaryTitle'", TextView.class);
    target.spendingPromiseTitleTxt = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.spendingPromiseTitleTxt, "field 'spendingPromiseTitleTxt'", TextView.class);
    target.receiptHeader = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.receiptHeader, "field 'receiptHeader'", ConstraintLayout.class);
    target.recurringGivingText = Utils.findRequiredViewAsType(source, R.id.recurringGivingText, "field 'recurringGivingText'", TextView.class);
    target.recurringGivingLabelReceipt = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.recurringGivingLabelReceipt, "field 'recurringGivingLabelReceipt'", TextViewWithTypeface.class);
  }

  @Override
  public void unbind() {
    ReceiptActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;
    target.receiptTransactionId = null;
    target.receiptTransactionDate = null;
    target.spendingPromiseExplainTxt = null;
    target.spendingPromiseContainer = null;
    target.receiptShareBtn = null;
    target.receiptBhImage = null;
    target.redemptionDescription = null;
    target.receiptList = null;
    target.receiptTitle = null;
    target.receiptPaymentSummaryTitle = null;
    target.spendingPromiseTitleTxt = null;
    target.receiptHeader = null;
    target.recurringGivingText = null;
    target.recurringGivingLabelReceipt = null;
  }
}
