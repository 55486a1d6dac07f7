/*
 * Collects an organization name and an organization type for an onboarding step and stores both in
 * the shared viewModel. Typing, focus loss, the IME Next action and radio checks write into the
 * viewModel and call its validate methods. Observers on organizationNameValid and
 * organizationTypeValid restyle the next button. A click on the next button validates both fields
 * again and calls nextStep only when both pass. Every helper goes through requireView(), so the
 * helpers work only while the fragment's view exists.
 */
package org.valvolor.app.Activities.OnboardingView.Authentication

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer

import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.OnboardingView.OnboardingFragment
import org.valvolor.app.Activities.OnboardingView.OnboardingViewModel
import org.valvolor.app.R
import org.valvolor.utils.Fonts

/**
 * This fragment represents the organization name entry and organization type selection screen
 * In this fragment users are able to enter the name of their organization and select which type of
 * organization it is.
 */
class PartnerOrganizationFragment : OnboardingFragment() {

    /**
     * Becomes true only in setOrganizationName, which runs when the name field loses focus or gets
     * the Next action. Until then, the name observer leaves the field's error styling alone.
     */
    private var orgNameChanged = false
    private var orgTypeChanged = false

    companion object {
        @JvmStatic
        fun newInstance(): PartnerOrganizationFragment = PartnerOrganizationFragment()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        val fragmentView = inflater.inflate(
            R.layout.fragment_partner_organization, container,
            false
        )



        return fragmentView;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        /**
         * this is for updating the UI based on errors with the form fields
         */
        viewModel!!.organizationNameValid.observe(viewLifecycleOwner, Observer { valid: Boolean ->
            if (valid!!) {
                // The button is enabled only when both flags are true. organizationTypeValid must
                // already hold a value, or the !! throws.
                if (viewModel!!.organizationTypeValid.value!!) {
                    enableButton()
                } else {
                    disableButton()
                }

            } else {
                disableButton()
            }

            // Error colors appear only after the user has committed the name once and it is not
            // blank. A blank name keeps the neutral look even when it is invalid.
            if (orgNameChanged && !viewModel!!.organizationName.isNullOrBlank()) {
                displayErrorField(requireView().findViewById(R.id.orgNameTxt), valid)
            }
        })


        // This mirrors the name observer. Every case except both flags being true falls through to
        // disableButton.
        viewModel!!.organizationTypeValid.observe(viewLifecycleOwner, Observer { valid: Boolean ->
            if (valid!!) {
                if (viewModel!!.organizationNameValid.value!!) {
                    enableButton()
                    return@Observer
                }
            }

            disableButton()
        })


        // The name is committed when the field loses focus rather than on each keystroke, so
        // orgNameChanged is set and the keyboard is hidden once per edit.
        val orgNameFocusListener =
            View.OnFocusChangeListener { v: View, hasFocus: Boolean ->
                if (!hasFocus) {
                    setField(v as TextView)
                }
            }

        // Returning true for Next consumes the action, which skips the default Next handling.
        // Every other action returns false and keeps its default behavior.
        val controlsListener =
            TextView.OnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? ->
                when (actionId) {
                    EditorInfo.IME_ACTION_NEXT -> {
                        setField(v)
                        true
                    }

                    else -> {
                        false
                    }
                }
            }

        requireView().findViewById<AppCompatEditText>(R.id.orgNameTxt)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Nothing to do.
                }

                // Each keystroke stores the text and recomputes the button state at once. The &&
                // means validateOrgType runs only when validateOrgName returns true.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if(viewModel != null) {
                        viewModel!!.organizationName = s.toString()
                    }

                    if(viewModel!!.validateOrgName(false) && viewModel!!.validateOrgType()) {
                        enableButton()
                    } else {
                        disableButton()
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                    // Doing validation on onTextChanged so not needed here
                }
            })

        requireView().findViewById<AppCompatEditText>(R.id.orgNameTxt)
            .onFocusChangeListener = orgNameFocusListener

        requireView().findViewById<AppCompatEditText>(R.id.orgNameTxt)
            .setOnEditorActionListener(controlsListener)

        // Checking either radio button, whether by the user or by the restore code below, goes
        // through selectOrgType.
        requireView().findViewById<RadioGroup>(R.id.partnerTypeGroup)
            .setOnCheckedChangeListener { group, checkedId ->
                selectOrgType(checkedId)
            }

        requireView().findViewById<IconTextView>(R.id.orgNextBtn)
            .setOnClickListener {
                // Both checks are called with true here, unlike the false passed while typing.
                // Because && short-circuits, the type is validated only after the name passes.
                if(viewModel!!.validateOrgName(true) && viewModel!!.validateOrgType(true)) {
                    viewModel!!.nextStep()
                }
            }

        // The listeners above are registered first, so this setText fires onTextChanged and
        // refreshes the button. Checking a radio button below likewise runs selectOrgType, which
        // recolors both buttons.
        requireView().findViewById<AppCompatEditText>(R.id.orgNameTxt).setText(viewModel!!.organizationName)

        when(viewModel!!.organizationType) {
            "NON_PROFIT" -> {
                requireView().findViewById<RadioButton>(R.id.nonprofitTypeRadioBtn).isChecked = true
            }
            "MERCHANT" -> {
                requireView().findViewById<RadioButton>(R.id.merchantTypeRadioBtn).isChecked = true
            }
        }






        // Applies the same font file to the name field and to both radio buttons.
        Fonts.apply(context, arrayOf(requireView().findViewById<AppCompatEditText>(R.id.orgNameTxt),requireView().findViewById<RadioButton>(R.id.nonprofitTypeRadioBtn),requireView().findViewById<RadioButton>(R.id.merchantTypeRadioBtn)), "manrope-semibold.otf")





    }

    /**
     * Dispatches on the view id. Only the name field is handled, and any other id is ignored.
     */
    private fun setField(v: TextView) {
        val value = v.text.toString()
        when (v.id) {
            org.valvolor.merchant.R.id.orgNameTxt -> setOrganizationName(value)
        }
    }


    /**
     * Enable the button based on validation of the other form fields
     */
    private fun enableButton() {
        // This changes only the button's look. The click listener does not read this styling and
        // validates again by itself.
        requireView().findViewById<IconTextView>(R.id.orgNextBtn).setBackgroundResource(R.drawable.round_primary_action_button)
        requireView().findViewById<IconTextView>(R.id.orgNextBtn).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
    }

    /**
     * Disable the button based on validation of the other form fields
     */
    private fun disableButton() {
        requireView().findViewById<IconTextView>(R.id.orgNextBtn).setBackgroundResource(R.drawable.round_light_purple_border_button)
        requireView().findViewById<IconTextView>(R.id.orgNextBtn).setTextColor(ContextCompat.getColor(requireContext(), R.color.light_purple0))
    }

    /**
     * Set the organization name in the view model and then validate
     *
     * @param value
     */
    private fun setOrganizationName(value: String) {
        // Stores the value, validates it, marks the name as changed and hides the keyboard. The
        // cast requires the host activity to be a BaseActivity.
        viewModel!!.organizationName = value

        viewModel!!.validateOrgName(false)

        orgNameChanged = true

        (activity as BaseActivity).hideKeyboard()
    }

    /**
     * This takes the results of the radio button selection and assigns it to the
     * view model and then validates the selection
     *
     * @param checkedId
     */
    private fun selectOrgType(checkedId: Int) {
        // Maps the checked id to the strings "MERCHANT" and "NON_PROFIT", which onViewCreated
        // matches when restoring. The selected button gets white text and the other gets purple15.
        // An id matching neither leaves the type unchanged, but the flag is still set and
        // validation still runs.
        when(checkedId) {
            org.valvolor.merchant.R.id.merchantTypeRadioBtn -> {
                requireView().findViewById<RadioButton>(R.id.nonprofitTypeRadioBtn).setTextColor(ContextCompat.getColor(context!!, R.color.purple15))
                requireView().findViewById<RadioButton>(R.id.merchantTypeRadioBtn).setTextColor(ContextCompat.getColor(context!!, R.color.white))
                viewModel!!.organizationType = "MERCHANT"
            }
            org.valvolor.merchant.R.id.nonprofitTypeRadioBtn -> {
                requireView().findViewById<RadioButton>(R.id.nonprofitTypeRadioBtn).setTextColor(ContextCompat.getColor(context!!, R.color.white))
                requireView().findViewById<RadioButton>(R.id.merchantTypeRadioBtn).setTextColor(ContextCompat.getColor(context!!, R.color.purple15))
                viewModel!!.organizationType = "NON_PROFIT"
            }
        }

        orgTypeChanged = true

        viewModel!!.validateOrgType()
    }

    /**
     * An invalid field gets red text and the error tint list. Otherwise the field gets dark blue
     * text and the normal tint list. The tint is applied to the field's background drawable.
     */
    private fun displayErrorField(field: EditText, valid: Boolean) {
        if (!valid) {
            field.setTextColor(ContextCompat.getColor(context!!, R.color.light_red))
            DrawableCompat.setTintList(field.background, ContextCompat.getColorStateList(context!!, R.color.onboarding_edittext_error))
        } else {
            field.setTextColor(ContextCompat.getColor(context!!, R.color.dark_blue))
            DrawableCompat.setTintList(field.background, ContextCompat.getColorStateList(context!!, R.color.onboarding_edittext))
        }
    }
}
