/*
 * Connects the PartnerMessageActivity's layout views to its fields, and later clears them. The
 * one-argument constructor hands the activity's window decor view to the two-argument constructor.
 * That constructor looks up each view by id, checks its type and assigns it to the activity field.
 * unbind drops the activity reference and nulls the same six fields, and it may run only once per
 * binding.
 */
package org.valvolor.app.Activities.MessageView.PartnerMessage;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.valvolor.app.Activities.CommonUI.FullScreenLoader;
import org.valvolor.merchant.R;

public class PartnerMessageActivity_ViewBinding implements Unbinder {
  private PartnerMessageActivity target;

  public PartnerMessageActivity_ViewBinding(PartnerMessageActivity target) {
    // The decor view is the root of the whole window, so every id set by the activity's content
    // view can be found beneath it.
    this(target, target.getWindow().getDecorView());
  }

  public PartnerMessageActivity_ViewBinding(PartnerMessageActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another class, and its
    // message names the quoted field. This id comes from the imported merchant R class, while the
    // other ids are written against the app R class in full.
    target.loader = Utils.findRequiredViewAsType(source, R.id.loader, "field 'loader'", FullScreenLoader.class);
    target.fab = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.fragmentContainer = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.fragmentContainer, "field 'fragmentContainer'", LinearLayout.class);
    target.messageHistoryTitle = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.messageHistoryTitle, "field 'messageHistoryTitle'", TextView.class);
    target.messageToolbar = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.messageToolbar, "field 'messageToolbar'", Toolbar.class);
    target.appBar = Utils.findRequiredViewAsType(source, org.valvolor.app.R.id.appBar, "field 'appBar'", AppBarLayout.class);
  }

  @Override
  public void unbind() {
    PartnerMessageActivity target = this.target;
    // After the first call the target is null, so a second unbind fails loudly instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loader = null;
    target.fab = null;
    target.fragmentContainer = null;
    target.messageHistoryTitle = null;
    target.messageToolbar = null;
    target.appBar = null;
  }
}
