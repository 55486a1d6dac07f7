/*
 * Shows the password step of onboarding, in registration or login mode chosen by a fragment
 * argument. Text watchers copy each input into the shared viewModel and call setPassword, which
 * restyles the next button from the viewModel's validation and, when registering, from whether
 * both inputs match. Once the password has been typed in, the viewModel's passwordValid LiveData
 * recolours the password input. Tapping the next button runs full validation and submits through
 * the viewModel. In login mode the confirmation field is hidden, and the subtext becomes a link to
 * the forgot-password page for the user's city subdomain.
 */
package org.valvolor.app.Activities.OnboardingView.Authentication

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.OnboardingView.OnboardingFragment
import org.valvolor.app.R
import org.valvolor.app.Utils.UserSessionData
import org.valvolor.utils.Fonts

/**
 * A simple [Fragment] subclass.
 * Use the [PasswordFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PasswordFragment : OnboardingFragment() {
    /**
     * Stays false until the password watcher first fires; until then the passwordValid observer
     * leaves the input's colours untouched.
     */
    private var hasBeenEdited = false
    /**
     * Kept in step with the input's transformation method and the toggle's label, so each tap
     * flips all three together.
     */
    private var passwordIsVisible = false
    /**
     * Replaced in onCreate from the arguments; true means the confirmation field and the
     * registration subtext are shown.
     */
    private var isRegistration = true
    /**
     * Default forgot-password address, replaced in onCreate by one built from the stored city
     * subdomain.
     */
    private var forgotPasswordURL = "https://www.portal.example/users/password/new"

    /**
     * Attached to the whole login subtext so that a tap opens forgotPasswordURL in a browser.
     * updateDrawState turns off the underline so the text keeps its custom colour and typeface.
     */
    private val clickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            AppNavigator.getInstance().openBrowserURL(context!!, forgotPasswordURL)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key means registration. arguments!! throws if the fragment was built without a
        // bundle, which newInstance always supplies.
        isRegistration = arguments!!.getBoolean(REGISTRATION_FORM, true)
        // A null or blank subdomain falls back to the "www" host prefix; a subdomain "x" makes the
        // host start with "x.".
        val cityDomain = UserSessionData(context!!).currentCitySubdomain
        forgotPasswordURL =
            "https://" + (if (cityDomain.isNullOrBlank()) "www" else cityDomain) + ".portal.example/users/password/new"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_onboarding_auth_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed. A blank
        // password is styled as normal even when it is invalid, so an emptied field does not show
        // the error colours.
        viewModel!!.passwordValid.observe(viewLifecycleOwner, { valid ->
            if (hasBeenEdited) {
                if (valid || viewModel!!.password.isNullOrBlank()) {
                    requireView().findViewById<AppCompatEditText>(R.id.passwordInput)
                        .setTextColor(ContextCompat.getColor(context!!, R.color.dark_blue))
                    DrawableCompat.setTintList(
                        requireView().findViewById<AppCompatEditText>(R.id.passwordInput).background,
                        ContextCompat.getColorStateList(context!!, R.color.onboarding_edittext)
                    )
                } else {
                    requireView().findViewById<AppCompatEditText>(R.id.passwordInput)
                        .setTextColor(ContextCompat.getColor(context!!, R.color.light_red))
                    DrawableCompat.setTintList(
                        requireView().findViewById<AppCompatEditText>(R.id.passwordInput).background,
                        ContextCompat.getColorStateList(
                            context!!,
                            R.color.onboarding_edittext_error
                        )
                    )
                }
            }
        })

        // When the password is visible, a tap masks it with PasswordTransformationMethod and sets
        // the label to "Show". Otherwise a null transformation shows plain text and the label
        // becomes "Hide".
        requireView().findViewById<TextViewWithTypeface>(R.id.showPasswordToogle).setOnClickListener {
            Log.d("ONBOARDING", "Toogle for password")
            if (passwordIsVisible) {
                Log.d("ONBOARDING", "Password is Visible")
                requireView().findViewById<AppCompatEditText>(R.id.passwordInput)
                    .setTransformationMethod(PasswordTransformationMethod())
                requireView().findViewById<TextViewWithTypeface>(R.id.showPasswordToogle)
                    .setText("Show")
                passwordIsVisible = false
            } else {
                Log.d("ONBOARDING", "Password is NOT Visible")
                requireView().findViewById<AppCompatEditText>(R.id.passwordInput)
                    .setTransformationMethod(null)
                requireView().findViewById<TextViewWithTypeface>(R.id.showPasswordToogle)
                    .setText("Hide")
                passwordIsVisible = true
            }
        }
        requireView().findViewById<AppCompatEditText>(R.id.passwordInput).setOnClickListener {
            Log.d("ONBOARDING", "CLICKING TEXT INPUT")
        }



        // The button's look is only a hint, because the listener is always set. A tap validates
        // again with true as the second argument and submits only if that passes.
        requireView().findViewById<IconTextView>(R.id.passwordsNextBtn).setOnClickListener {
            if (viewModel!!.validatePassword(isRegistration, true)) viewModel!!.submitForm()
        }
        // Shared by both inputs. Next and Done are consumed (return true) after setField, so the
        // keyboard does not also act on them; any other action returns false for default handling.
        val editorActionListener =
            TextView.OnEditorActionListener { v, actionId, event ->
                when (actionId) {
                    EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE -> {
                        setField(v)
                        return@OnEditorActionListener true
                    }
                }
                false
            }
        requireView().findViewById<AppCompatEditText>(R.id.passwordInput)
            .setOnEditorActionListener(editorActionListener)
        // hasBeenEdited is set before setPassword runs validation, so the observer recolours the
        // input for any passwordValid change that validation produces.
        requireView().findViewById<AppCompatEditText>(R.id.passwordInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                hasBeenEdited = true
                viewModel?.password = s.toString()
                setPassword(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Keeps the viewModel's confirmation current and re-checks the button on every change,
        // because in registration the button depends on both fields matching.
        requireView().findViewById<AppCompatEditText>(R.id.passwordConfirmationInput)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    viewModel?.passwordConfirmation = s.toString()
                    setPassword(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })


        // Restoring the text after the watchers are attached runs them, so the viewModel and the
        // button state are refreshed from the restored value.
        requireView().findViewById<AppCompatEditText>(R.id.passwordInput).setText(viewModel!!.password)

        // In login mode the field is GONE and setPassword does not compare against it.
        requireView().findViewById<AppCompatEditText>(R.id.passwordConfirmationInput)
            .setVisibility(
                if (isRegistration) View.VISIBLE else View.GONE
            )
        requireView().findViewById<TextView>(R.id.passwordSubtext).setText(getSubTextSpan())
        // LinkMovementMethod is required for the ClickableSpan in the login subtext to receive
        // taps.
        requireView().findViewById<TextView>(R.id.passwordSubtext).setMovementMethod(LinkMovementMethod.getInstance())
        requireView().findViewById<AppCompatEditText>(R.id.passwordConfirmationInput)
            .setOnEditorActionListener(editorActionListener)
        // Also restored after its watcher is attached, so the button state reflects both restored
        // fields.
        requireView().findViewById<AppCompatEditText>(R.id.passwordConfirmationInput)
            .setText(viewModel!!.passwordConfirmation)


        Fonts.apply(
            context,
            arrayOf(
                requireView().findViewById<AppCompatEditText>(R.id.passwordInput),
                requireView().findViewById<AppCompatEditText>(R.id.passwordConfirmationInput)
            ),
            "manrope-medium.otf"
        )
    }

    /**
     * Handles Next or Done on either input by dispatching on the id of the view whose action
     * fired.
     */
    private fun setField(v: TextView) {
        val text = v.text.toString()
        when (v.id) {
            org.valvolor.merchant.R.id.passwordConfirmationInput -> setPasswordConfirmation(text)
            org.valvolor.merchant.R.id.passwordInput -> setPassword(text)
        }
    }


    /**
     * In login mode the button follows validity alone. In registration it also needs the two
     * inputs' current texts to be equal; for example "abc" and "abd" keep it disabled even when
     * valid.
     */
    private fun setPassword(password: String) {
        val isValid = viewModel!!.validatePassword(isRegistration, false)
        if (!isRegistration) {
            if (isValid) enableButton() else disableButton()
        } else {
            if (isValid && requireView().findViewById<AppCompatEditText>(R.id.passwordInput).text
                    .toString() == requireView().findViewById<AppCompatEditText>(R.id.passwordConfirmationInput).text.toString()
            ) enableButton() else disableButton()
        }
    }

    /**
     * Changes only the background and text colour. The click listener stays active, so the
     * validation on click is what actually guards submission.
     */
    private fun enableButton() {
        requireView().findViewById<IconTextView>(R.id.passwordsNextBtn)
            .setBackgroundResource(R.drawable.round_primary_action_button)
        requireView().findViewById<IconTextView>(R.id.passwordsNextBtn)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
    }

    /**
     * Mirror of enableButton, using the outlined light-purple style for the not-ready state.
     */
    private fun disableButton() {
        requireView().findViewById<IconTextView>(R.id.passwordsNextBtn)
            .setBackgroundResource(R.drawable.round_light_purple_border_button)
        requireView().findViewById<IconTextView>(R.id.passwordsNextBtn)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.light_purple0))
    }

    /**
     * Reached by Next or Done in the confirmation field. It stores the value, validates, moves
     * focus to the next button and hides the keyboard, so the step can be finished without
     * touching the inputs again.
     */
    private fun setPasswordConfirmation(passwordConfirmation: String) {
        viewModel!!.passwordConfirmation = passwordConfirmation
        viewModel!!.validatePassword()
        requireView().findViewById<IconTextView>(R.id.passwordsNextBtn).requestFocus()
        (activity as BaseActivity).hideKeyboard()
    }

    /**
     * Every span covers the whole string, from 0 to length. Registration gets a regular typeface
     * in grey with no link. Login gets an extrabold typeface in purple, and the whole text is made
     * clickable through clickableSpan.
     */
    private fun getSubTextSpan(): SpannableString {
        val spannableString: SpannableString
        if (isRegistration) {
            val buttonText = context!!.getString(R.string.onboarding_password_subtext_registration)
            spannableString = SpannableString(buttonText)
            val typeFace: Typeface = Fonts.createTypeFace(context!!, "manrope-regular.otf")
            spannableString.setSpan(
                CustomTypefaceSpan(typeFace),
                0,
                buttonText.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context!!,
                        R.color.gray_blue_2
                    )
                ),
                0,
                buttonText.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        } else {
            val buttonText = context!!.getString(R.string.onboarding_password_subtext_login)
            spannableString = SpannableString(buttonText)
            val typeFace: Typeface = Fonts.createTypeFace(context!!, "manrope-extrabold.otf")
            spannableString.setSpan(
                CustomTypefaceSpan(typeFace),
                0,
                buttonText.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context!!,
                        R.color.purple15
                    )
                ),
                0,
                buttonText.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannableString.setSpan(clickableSpan, 0, buttonText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        return spannableString
    }


    companion object {
        /**
         * Bundle key written by newInstance and read in onCreate; both sides must use the same
         * constant.
         */
        private const val REGISTRATION_FORM = "REGISTRATION_FORM"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param isRegistration whether the registration form is shown.
         * @return A new instance of fragment PasswordFragment.
         */
        @JvmStatic
        fun newInstance(isRegistration: Boolean = true) =
            PasswordFragment().apply {
                // Passing the flag in the arguments bundle rather than a field lets it survive the
                // fragment being recreated by the framework.
                arguments = Bundle().apply {
                    putBoolean(this@Companion.REGISTRATION_FORM, isRegistration)
                }
            }
    }
}
