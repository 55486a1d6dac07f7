/*
 * Callbacks fired when the check icon of one of the three permission rows is tapped.
 */
package org.valvolor.app.Activities.CommonUI.PermissionSection;

public interface PermisionFragmentListener {
    void onBluetoothEnableClick();
    void onPermissionEnableClick();
    void onScanningPermissionEnableClick();
}
