/*
 * Gives each intake step fragment its host listener and the shared intake view model, filling both
 * early in the fragment lifecycle.
 */
package org.valvolor.app.Activities.IntakeActivity.StepFragments

import android.content.Context
import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import org.valvolor.app.Activities.IntakeActivity.IntakeViewModel

/**
 * Base for the intake step fragments; provides the host listener and the shared view model.
 */
abstract class IntakeFragment: Fragment() {
    protected lateinit var listener: IntakeFragmentListener
    protected lateinit var viewModel: IntakeViewModel

    /**
     * Subclasses must call super before touching viewModel, which stays uninitialized until this
     * runs.
     */
    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = (activity as IntakeFragmentListener).getViewModel()
    }

    /**
     * Runs before onCreate, so a host that does not implement the listener fails here before the
     * cast in onCreate is reached.
     */
    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IntakeFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement IntakeFragmentListener")
        }
    }
}
