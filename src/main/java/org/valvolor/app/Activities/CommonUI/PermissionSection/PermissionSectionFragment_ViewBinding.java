/*
 * Binds the eighteen view fields of PermissionSectionFragment, six per row, by id from the
 * fragment's root view, and clears them on unbind. Every field is set by a required lookup, so a
 * layout missing any of these ids fails at bind time. unbind may run only once per binding.
 */
package org.valvolor.app.Activities.CommonUI.PermissionSection;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.valvolor.app.Activities.CommonUI.IconTextView;
import org.valvolor.app.R;

public class PermissionSectionFragment_ViewBinding implements Unbinder {
  private PermissionSectionFragment target;

  /**
   * Only this two-argument form exists, matching ButterKnife.bind(this, view) in onViewCreated,
   * where the inflated layout is the source and the fragment is the target.
   */
  public PermissionSectionFragment_ViewBinding(PermissionSectionFragment target, View source) {
    this.target = target;

    // Containers are looked up as plain View with no cast, because the fragment only sets click
    // listeners and visibility on them.
    target.bluetoothContainer = Utils.findRequiredView(source, R.id.permissionsBluetoothContainer, "field 'bluetoothContainer'");
    // Check images are cast to ImageView because the fragment swaps their drawable and listens for
    // clicks on them.
    target.bluetoothCheck = Utils.findRequiredViewAsType(source, R.id.permissionsBluetoothCheckImage, "field 'bluetoothCheck'", ImageView.class);
    target.bluetoothTitle = Utils.findRequiredViewAsType(source, R.id.permissionsBluetoothTitle, "field 'bluetoothTitle'", TextView.class);
    target.bluetoothSubtitle = Utils.findRequiredViewAsType(source, R.id.permissionsBluetoothSubtitle, "field 'bluetoothSubtitle'", TextView.class);
    // Learn buttons must be IconTextView, the type on which the fragment sets chevron text.
    target.bluetoothLearnBtn = Utils.findRequiredViewAsType(source, R.id.permissionsBluetoothLearnButton, "field 'bluetoothLearnBtn'", IconTextView.class);
    // Expanding images are the views whose layout width the fragment animates.
    target.bluetoothExpandingImage = Utils.findRequiredViewAsType(source, R.id.permissionsBluetoothExpandingImage, "field 'bluetoothExpandingImage'", ImageView.class);
    target.locationPermContainer = Utils.findRequiredView(source, R.id.permissionsLocationPermContainer, "field 'locationPermContainer'");
    target.locationPermCheck = Utils.findRequiredViewAsType(source, R.id.permissionsLocationPermCheckImage, "field 'locationPermCheck'", ImageView.class);
    target.locationPermTitle = Utils.findRequiredViewAsType(source, R.id.permissionsLocationPermTitle, "field 'locationPermTitle'", TextView.class);
    target.locationPermSubtitle = Utils.findRequiredViewAsType(source, R.id.permissionsLocationPermSubtitle, "field 'locationPermSubtitle'", TextView.class);
    target.locationPermLearnBtn = Utils.findRequiredViewAsType(source, R.id.permissionsLocationPermLearnButton, "field 'locationPermLearnBtn'", IconTextView.class);
    target.locationPermExpandingImage = Utils.findRequiredViewAsType(source, R.id.permissionsLocationPermExpandingImage, "field 'locationPermExpandingImage'", ImageView.class);
    // The scanning row follows the same pattern, but its ids drop the permissions prefix and some
    // field names differ from their ids, such as scanningNotificationExpandingImage for
    // scanningNotificationPermExpandingImage.
    target.scanningNotificationPermContainer = Utils.findRequiredView(source, R.id.scanningNotificationPermContainer, "field 'scanningNotificationPermContainer'");
    target.scanningNotificationPermCheckImage = Utils.findRequiredViewAsType(source, R.id.scanningNotificationPermCheckImage, "field 'scanningNotificationPermCheckImage'", ImageView.class);
    target.scanningNotificationPermTitle = Utils.findRequiredViewAsType(source, R.id.scanningNotificationPermTitle, "field 'scanningNotificationPermTitle'", TextView.class);
    target.scanningNotificationPermSubtitle = Utils.findRequiredViewAsType(source, R.id.scanningNotificationPermSubtitle, "field 'scanningNotificationPermSubtitle'", TextView.class);
    target.scanningNotificationPermLearnButton = Utils.findRequiredViewAsType(source, R.id.scanningNotificationPermLearnButton, "field 'scanningNotificationPermLearnButton'", IconTextView.class);
    target.scanningNotificationExpandingImage = Utils.findRequiredViewAsType(source, R.id.scanningNotificationPermExpandingImage, "field 'scanningNotificationExpandingImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Reads and clears target first, so a second unbind on this binding throws instead of
    // repeating the work.
    PermissionSectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All eighteen fields are nulled, so any code in the fragment that touches them after unbind
    // sees null.
    target.bluetoothContainer = null;
    target.bluetoothCheck = null;
    target.bluetoothTitle = null;
    target.bluetoothSubtitle = null;
    target.bluetoothLearnBtn = null;
    target.bluetoothExpandingImage = null;
    target.locationPermContainer = null;
    target.locationPermCheck = null;
    target.locationPermTitle = null;
    target.locationPermSubtitle = null;
    target.locationPermLearnBtn = null;
    target.locationPermExpandingImage = null;
    target.scanningNotificationPermContainer = null;
    target.scanningNotificationPermCheckImage = null;
    target.scanningNotificationPermTitle = null;
    target.scanningNotificationPermSubtitle = null;
    target.scanningNotificationPermLearnButton = null;
    target.scanningNotificationExpandingImage = null;
  }
}
