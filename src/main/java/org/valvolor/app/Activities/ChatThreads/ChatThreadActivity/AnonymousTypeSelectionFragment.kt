/*
 * Shows a bottom sheet where the user chooses between showing their first name and staying
 * anonymous, and reports the choice back to the hosting activity. newInstance packs the recipient
 * and the starting choice into the arguments, onCreate unpacks them, and onActivityCreated binds
 * the buttons and the switch. The switch is checked for anonymous, so its state is the inverse of
 * shouldShowFirstName, which onCheckedChanged keeps in step while recolouring the two labels. Done
 * passes the current choice to the listener, and Close only asks it to close the sheet.
 */
package org.valvolor.app.Activities.ChatThreads.ChatThreadActivity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.appcompat.widget.SwitchCompat

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import org.valvolor.api.Models.ChatRoomRecipient
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class AnonymousTypeSelectionFragment : BottomSheetDialogFragment(), CompoundButton.OnCheckedChangeListener {

    private var recipient: ChatRoomRecipient? = null
    /**
     * Stays true when the fragment has no arguments.
     */
    private var shouldShowFirstName: Boolean = true
    private lateinit var listener: AnonymousTypeSelectionFragmentListener

    interface AnonymousTypeSelectionFragmentListener {
        fun anonymousTypeSelected(shouldShowFirstName: Boolean)
        fun closeAnonymousTypeFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! makes a bundle without a recipient fail at this point.
            recipient = it.getParcelable<ChatRoomRecipient>(RECIPIENT_TAG)!!
            shouldShowFirstName = it.getBoolean(ANONYMOUS_TYPE_TAG)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_anonymous_type_selection, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The hosting activity must implement the listener interface, or this cast throws
        // ClassCastException.
        listener = activity as AnonymousTypeSelectionFragmentListener
        setupClickListeners()
        requireView().findViewById<SwitchCompat>(R.id.fragmentAnonymousToggle).setOnCheckedChangeListener(this)
        // The change listener is attached first, so setting the starting value also runs
        // onCheckedChanged and colours the labels, but only when the value differs from the
        // switch's current state.
        requireView().findViewById<SwitchCompat>(R.id.fragmentAnonymousToggle).isChecked = !shouldShowFirstName

    }

    private fun setupClickListeners() {
        requireView().findViewById<TextViewWithTypeface>(R.id.fragmentCloseButton).setOnClickListener { listener.closeAnonymousTypeFragment() }
        requireView().findViewById<TextViewWithTypeface>(R.id.fragmentDoneButton).setOnClickListener { listener.anonymousTypeSelected(shouldShowFirstName) }
    }

    companion object {
        private const val RECIPIENT_TAG = "RECIPIENT_TAG"
        private const val ANONYMOUS_TYPE_TAG = "ANONYMOUS_TYPE_TAG"

        fun newInstance(recipient: ChatRoomRecipient, shouldShowFirstName: Boolean): AnonymousTypeSelectionFragment {
            val fragment = AnonymousTypeSelectionFragment()
            val args = Bundle()
            args.putParcelable(RECIPIENT_TAG, recipient)
            args.putBoolean(ANONYMOUS_TYPE_TAG, shouldShowFirstName)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Checked means anonymous: for example, turning the switch on sets shouldShowFirstName to
        // false and shows the anonymous label in dark blue.
        shouldShowFirstName = !isChecked
        if (shouldShowFirstName) {
            requireView().findViewById<TextViewWithTypeface>(R.id.fragmentShowFirstNameLabel).setTextColor(requireContext().resources.getColor(R.color.dark_blue))
            requireView().findViewById<TextViewWithTypeface>(R.id.fragmentRemaingAnonymousLabel).setTextColor(requireContext().resources.getColor(R.color.light_purple0))
        } else {
            requireView().findViewById<TextViewWithTypeface>(R.id.fragmentShowFirstNameLabel).setTextColor(requireContext().resources.getColor(R.color.light_purple0))
            requireView().findViewById<TextViewWithTypeface>(R.id.fragmentRemaingAnonymousLabel).setTextColor(requireContext().resources.getColor(R.color.dark_blue))
        }
    }

    override fun getTheme(): Int {
        return R.style.DialogThemeWithAnimation;
    }

}
