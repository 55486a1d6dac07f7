/*
 * Base form-step fragment with a nullable listener; scrollToTheTop logs, then hands the step and
 * offset to listener.moveNext, doing nothing while unset.
 */
package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments

import android.util.Log

import androidx.fragment.app.Fragment

abstract class BaseLCVFormFragment: Fragment() {
    protected var listener: LCVFormFragmentListener? = null
    protected fun scrollToTheTop(parentStep: Int, offSet: Int = 0){
        Log.d("LCVFORM", "SCROLLING TO THE TOP OF $parentStep")
        listener?.moveNext(parentStep, offSet)
    }
}
