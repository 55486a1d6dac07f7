/*
 * Collects an email address and, for some registrations, a phone number during onboarding. Each
 * edit is stored on the shared onboarding view model, and validity is shown back in the fields and
 * on the next button. Text watchers on both fields call setEmail or setPhoneNumber, which store
 * the value, run the view model's validators and restyle the button. LiveData observers on
 * emailValid, phoneValid and emailPhoneSet also recolor the fields and restyle the button. The
 * registration flag comes from the fragment arguments in onCreate, so the fragment should be built
 * through newInstance or the non-null assertion there throws.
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
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_onboarding_auth_email.view.*

import org.valvolor.app.Activities.OnboardingView.OnboardingFragment
import org.valvolor.app.Activities.OnboardingView.OnboardingViewModel
import org.valvolor.app.R
import org.valvolor.app.Utils.AppFlavorController
import org.valvolor.utils.Fonts

class EmailFragment : OnboardingFragment() {

    /**
     * Stays false until setEmail or setPhoneNumber runs, so the validity observers leave the field
     * colors alone before any input. Because setText notifies text watchers, prefilling the fields
     * in onViewCreated already sets it.
     */
    private var hasBeenEdited = false
    /**
     * Defaults to true when the arguments lack the REGISTRATION_FORM key.
     */
    private var isRegistration = true

    /**
     * Shared by both fields. On the IME Next action it stores the field's current text through
     * setField and returns true, which marks the action handled. Any other action returns false
     * and is left to the system.
     */
    private val actionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {

            when (actionId) {
                EditorInfo.IME_ACTION_NEXT -> {
                    setField(v as TextView)
                    return true
                }
            }

            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle: Bundle? = arguments
        isRegistration = bundle!!.getBoolean(REGISTRATION_FORM, true)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_onboarding_auth_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An empty or blank email counts as fine, not as an error. For example, emailValid false
        // with email "" still gives dark blue text and the normal tint, so clearing the field
        // removes the red.
        viewModel!!.emailValid.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(emailValid: Boolean) {
                if(hasBeenEdited) {
                    if (emailValid || viewModel!!.email.isNullOrBlank()) {
                        requireView().emailTxt.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.dark_blue
                            )
                        )
                        DrawableCompat.setTintList(
                            requireView().emailTxt.background,
                            ContextCompat.getColorStateList(
                                requireContext(),
                                R.color.onboarding_edittext
                            )
                        )
                    } else {
                        requireView().emailTxt.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.light_red
                            )
                        )
                        DrawableCompat.setTintList(
                            requireView().emailTxt.background,
                            ContextCompat.getColorStateList(
                                requireContext(),
                                R.color.onboarding_edittext_error
                            )
                        )
                    }
                }
            }
        })

        viewModel!!.phoneValid.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(phoneValid : Boolean) {
                // Phone coloring applies only in the PARTNER flavor and only after an edit. As
                // with email, a blank number is shown in the normal colors.
                if(AppFlavorController.getInstance().flavorType == AppFlavorController.AppFlavor.PARTNER && hasBeenEdited) {
                    if (phoneValid || viewModel!!.phoneNumber.isNullOrBlank()) {
                        requireView().phoneNumberTxt.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.dark_blue
                            )
                        )
                        DrawableCompat.setTintList(
                            requireView().phoneNumberTxt.background,
                            ContextCompat.getColorStateList(
                                requireContext(),
                                R.color.onboarding_edittext
                            )
                        )
                    } else {
                        requireView().phoneNumberTxt.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.light_red
                            )
                        )
                        DrawableCompat.setTintList(
                            requireView().phoneNumberTxt.background,
                            ContextCompat.getColorStateList(
                                requireContext(),
                                R.color.onboarding_edittext_error
                            )
                        )
                    }
                }
            }
        })

        // This observer also restyles the button, so the button shows whichever of this observer,
        // setEmail or setPhoneNumber ran last.
        viewModel!!.emailPhoneSet.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(notEmpty: Boolean) {
                if (notEmpty) {
                    enableButton()
                } else {
                    disableButton()
                }
            }
        })

        // The email watcher reacts in afterTextChanged, while the phone watcher below reacts in
        // onTextChanged. Both pass the field's full current text.
        requireView().emailTxt.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                setEmail(s.toString())
            }
        })
        requireView().emailTxt.setOnEditorActionListener(actionListener)
        // This prefill runs the watcher above, so a stored email is validated again as soon as the
        // view opens.
        requireView().emailTxt.setText(viewModel!!.email)

        requireView().phoneNumberTxt.addTextChangedListener(object: TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setPhoneNumber(s.toString())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun afterTextChanged(s: Editable?) { }
        })

        requireView().phoneNumberTxt.setOnEditorActionListener(actionListener)
        requireView().phoneNumberTxt.setText(viewModel!!.phoneNumber)

        // The button's look does not block clicks, so every tap checks validity again here, this
        // time with showError true.
        requireView().emailNextBtn.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val validEmail = viewModel!!.validateEmailAddress(showError = true)
                // Phone validation on submit applies only to registration in the
                // org.valvolor.merchant package; otherwise the phone counts as valid. Here
                // showError is true, while typing in setEmail passes false.
                val validPhone = if(isRegistration && requireContext().packageName.equals("org.valvolor.merchant")) viewModel!!.validPhoneNumber(isRegistration = true, showError = true) else true
                if(validEmail && validPhone) {
                    viewModel!!.nextStep()
                }
            }
        })

        // The phone field is shown only for registration when userType is not "SAMARITAN". Login
        // never shows it.
        requireView().phoneNumberTxt.visibility = if (viewModel!!.userType != "SAMARITAN" && isRegistration) View.VISIBLE else View.GONE

        //set diff font
        Fonts.apply(context, arrayOf(
                requireView().emailTxt,
                requireView().phoneNumberTxt
        ), "manrope-medium.otf")
    }

    /**
     * Routes a field's text to the matching setter by view id, as if the text had just changed.
     */
    private fun setField(v: TextView) {
        val text = v.text.toString()
        when (v.id) {
            // Ids are matched against org.valvolor.merchant.R. A view whose id matches neither
            // branch is ignored.
            org.valvolor.merchant.R.id.emailTxt -> setEmail(text)
            org.valvolor.merchant.R.id.phoneNumberTxt -> setPhoneNumber(text)
        }
    }

    /**
     * Changes only the background and text color. The click listener stays attached whatever the
     * style.
     */
    private fun enableButton() {
        requireView().emailNextBtn.setBackgroundResource(R.drawable.round_primary_action_button)
        requireView().emailNextBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
    }

    private fun disableButton() {
        requireView().emailNextBtn.setBackgroundResource(R.drawable.round_light_purple_border_button)
        requireView().emailNextBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.light_purple0))
    }

    /**
     * The phone check here applies only to registration in the org.valvolor.merchant package and
     * never shows errors. Elsewhere the phone counts as valid. The button is enabled only when
     * both checks pass.
     */
    private fun setEmail(value: String) {
        hasBeenEdited = true
        viewModel!!.email = value
        // isRegistration is passed as the first argument of the email validator.
        val emailValid = viewModel!!.validateEmailAddress(isRegistration)
        val phoneValid = if(isRegistration && requireContext().packageName.equals("org.valvolor.merchant")) viewModel!!.validPhoneNumber(isRegistration = true, showError = false) else true
        if(emailValid && phoneValid) {
            enableButton()
        } else {
            disableButton()
        }
    }

    /**
     * Unlike setEmail, the button decision here does not check the package. It reads the
     * emailValid and phoneValid LiveData values instead of the validator's return value, which is
     * discarded.
     */
    private fun setPhoneNumber(value: String) {
        hasBeenEdited = true
        viewModel!!.phoneNumber = value
        viewModel!!.validPhoneNumber(isRegistration, false)
        // A value that is still null counts as invalid. For example, phoneValid never set leaves
        // the button disabled even when the email is valid.
        if(viewModel?.emailValid?.value == true && viewModel?.phoneValid?.value == true) {
            enableButton()
        } else {
            disableButton()
        }
    }

    companion object {

        /**
         * Argument key read in onCreate.
         */
        private const val REGISTRATION_FORM: String = "REGISTRATION_FORM"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param isRegistration whether the form is used for registration.
         * @return A new instance of fragment EmailFragment.
         */
        @JvmStatic
        fun newInstance(isRegistration:Boolean = true): EmailFragment {
            val fragment = EmailFragment()
            val args = Bundle()
            // The literal key must equal REGISTRATION_FORM, or onCreate falls back to its default
            // of true.
            args.putBoolean("REGISTRATION_FORM", isRegistration)
            fragment.arguments = args
            return fragment
        }
    }
}
