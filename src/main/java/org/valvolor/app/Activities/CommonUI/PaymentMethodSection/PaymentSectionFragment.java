/*
 * A Fragment subclass with no members; it adds nothing to Fragment.
 */
package org.valvolor.app.Activities.CommonUI.PaymentMethodSection;

import androidx.fragment.app.Fragment;

public class PaymentSectionFragment extends Fragment {

}
