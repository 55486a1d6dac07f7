/*
 * Base class for the life-updates tabs that gives subclasses the host listener and the shared view
 * model. Android calls onAttach before onCreate, so the listener is stored first.
 */
package org.valvolor.app.Activities.LifeUpdatesActivity.UpdateFragments

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment

import org.valvolor.app.Activities.LifeUpdatesActivity.LifeUpdatesViewModel

abstract class UpdateFragment : Fragment() {
    protected lateinit var listener: UpdateFragmentListener
    protected lateinit var viewModel: LifeUpdatesViewModel

    interface UpdateFragmentListener {
        fun getBeaconHolderName(): String
        fun getViewModel(): LifeUpdatesViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the view model from the hosting activity, which onAttach has already checked to
        // implement the interface.
        viewModel = (activity as UpdateFragmentListener).getViewModel()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the interface fails right away with a RuntimeException naming the
        // context.
        if (context is UpdateFragmentListener) listener = context else throw RuntimeException("$context must implement UpdateFragmentListener")
    }
}
