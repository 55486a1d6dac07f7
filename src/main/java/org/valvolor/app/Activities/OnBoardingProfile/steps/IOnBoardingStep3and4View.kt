/*
 * Contract for a view that moves onboarding on to step 4, given an action button, two layouts and
 * a translation offset.
 */
package org.valvolor.app.Activities.OnBoardingProfile.steps

import android.widget.LinearLayout
import org.valvolor.app.Activities.CommonUI.IconTextView

interface IOnBoardingStep3and4View {

     fun goToStep4(
        actionButton: IconTextView,
        viewToTranslate: LinearLayout,
        viewWithInformation: LinearLayout,
        translateValue: Float
    )
}
