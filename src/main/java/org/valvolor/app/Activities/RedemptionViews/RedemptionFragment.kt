/*
 * Base fragment for redemption screens: it takes its listener from the host context and a shared
 * view model from the host activity, so subclasses can use both.
 */
package org.valvolor.app.Activities.RedemptionViews

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import java.util.Objects

abstract class RedemptionFragment : Fragment() {
    protected lateinit var viewModel: RedemptionViewModel
    protected lateinit var listener: RedemptionFragmentListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = (Objects.requireNonNull<FragmentActivity>(activity) as RedemptionFragmentListener).viewModel
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreate, so a host lacking the interface fails here before the
        // cast below.
        if (context is RedemptionFragmentListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement IntakeFragmentListener")
        }
    }
}
