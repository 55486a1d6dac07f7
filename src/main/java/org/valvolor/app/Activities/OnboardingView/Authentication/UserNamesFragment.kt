/*
 * Collects a user's first and last name during onboarding, writing every edit into the shared
 * onboarding view model and reacting to its validity flags. Text watchers, focus loss and the
 * keyboard Next action all route through setFirstName and setLastName, which store the text, mark
 * the field as touched and ask the view model to validate. Observers on the two validity LiveData
 * values then restyle the Next button and the edited field. The Next button validates both names
 * again before moving the view model to its next step.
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
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer

import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.OnboardingView.OnboardingFragment
import org.valvolor.app.Activities.OnboardingView.OnboardingViewModel
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class UserNamesFragment : OnboardingFragment() {
    /**
     * Touched flags. Each observer ignores validity updates for its field until text has been
     * written to that field, so an untouched form shows no error styling.
     */
    var firstNameChanged = false
    var lastNameChanged = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding_auth_user_names, container, false)
    }

    /**
     * Observers and listeners are registered before the saved names are written back at the end,
     * so those setText calls pass through the watchers and trigger validation and styling.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //ViewModel
        viewModel!!.userFirstNameValid.observe(
            viewLifecycleOwner,
            object : Observer<Boolean?> {
                override fun onChanged(isValid: Boolean?) {
                    if (!firstNameChanged) return

                    // The button is enabled only when both flags are true. For example, a valid
                    // first name with an invalid last name still leads to disableButton.
                    if (isValid!!) {
                        if (viewModel!!.userLastNameValid.value!!) {
                            enableButton()
                        } else {
                            disableButton()
                        }
                    } else {
                        disableButton()
                    }

                    // Don't display error field if value is blank
                    if(viewModel!!.firstName != null && !viewModel!!.firstName!!.isBlank()) {
                        displayErrorField(requireView().findViewById<AppCompatEditText>(R.id.firstNameTxt), isValid)
                    }
                }
            })

        viewModel!!.userLastNameValid.observe(
            viewLifecycleOwner,
            object : Observer<Boolean?> {
                override fun onChanged(isValid: Boolean?) {
                    if (!lastNameChanged) return

                    if (isValid!!) {
                        if (viewModel!!.userFirstNameValid.value!!) {
                            enableButton()
                        } else {
                            disableButton()
                        }
                    } else {
                        disableButton()
                    }

                    // Don't display error field if value is blank
                    if(viewModel!!.lastName != null && !viewModel!!.lastName!!.isBlank()) {
                        displayErrorField(requireView().findViewById<AppCompatEditText>(R.id.lastNameTxt), isValid)
                    }
                }
            })

        // EditText Listeners
        requireView().findViewById<AppCompatEditText>(R.id.firstNameTxt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // No-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // No-op
            }

            // Runs after every edit, so validation follows the text as the user types.
            override fun afterTextChanged(s: Editable?) {
                setFirstName(s.toString())
            }
        })

        requireView().findViewById<AppCompatEditText>(R.id.lastNameTxt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // No-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // No-op
            }

            override fun afterTextChanged(s: Editable?) {
                setLastName(s.toString())
            }
        })

        // Losing focus submits the field's current text again, which re-runs validation even if no
        // key was pressed.
        val focusListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    setField(v as TextView)
                }
            }
        }

        val editorListener = object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Returning true consumes the Next action, so the editor's default handling of it
                // does not also run. Other actions return false and fall through.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    setField(v)
                    return true
                }
                return false
            }
        }

        requireView().findViewById<AppCompatEditText>(R.id.firstNameTxt).setOnEditorActionListener(editorListener)
        requireView().findViewById<AppCompatEditText>(R.id.firstNameTxt).onFocusChangeListener = focusListener

        requireView().findViewById<AppCompatEditText>(R.id.lastNameTxt).setOnEditorActionListener(editorListener)
        requireView().findViewById<AppCompatEditText>(R.id.lastNameTxt).onFocusChangeListener = focusListener

        requireView().findViewById<IconTextView>(R.id.namesNextBtn).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The checks short-circuit: if the first name fails, the last name is not
                    // validated on this click.
                    var canMoveOn = true;
                    if (!viewModel!!.validateFirstName(true)) canMoveOn = false;
                    if (canMoveOn && !viewModel!!.validateLastName(true)) canMoveOn = false;
                    if (!canMoveOn) return;

                    viewModel!!.nextStep()
                }
            })

        // Writes the names held in the view model into the fields. Because the watchers are
        // already attached, this also sets both changed flags and validates both names.
        requireView().findViewById<AppCompatEditText>(R.id.firstNameTxt).setText(viewModel!!.firstName)
        requireView().findViewById<AppCompatEditText>(R.id.lastNameTxt).setText(viewModel!!.lastName)

        Fonts.apply(
            context,
            arrayOf<View>(
                requireView().findViewById(R.id.firstNameTxt),
                requireView().findViewById(R.id.lastNameTxt)
            ),
            "manrope-medium.otf"
        )
    }

    /**
     * Invalid text gets red text and the error tint, and valid text gets dark blue text and the
     * normal tint. Only colours change; the field stays editable.
     */
    private fun displayErrorField(field: EditText, isValid: Boolean) {
        if (!isValid) {
            field.setTextColor(ContextCompat.getColor(context!!, R.color.light_red))
            DrawableCompat.setTintList(
                field.background,
                ContextCompat.getColorStateList(context!!, R.color.onboarding_edittext_error)
            )
        } else {
            field.setTextColor(ContextCompat.getColor(context!!, R.color.dark_blue))
            DrawableCompat.setTintList(
                field.background,
                ContextCompat.getColorStateList(context!!, R.color.onboarding_edittext)
            )
        }
    }

    /**
     * Only restyles the Next button. Its click listener stays active either way, which is why the
     * click handler runs its own validation.
     */
    private fun enableButton() {
        requireView().findViewById<IconTextView>(R.id.namesNextBtn)
            .setBackgroundResource(R.drawable.round_primary_action_button)
        requireView().findViewById<IconTextView>(R.id.namesNextBtn)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
    }

    private fun disableButton() {
        requireView().findViewById<IconTextView>(R.id.namesNextBtn)
            .setBackgroundResource(R.drawable.round_light_purple_border_button)
        requireView().findViewById<IconTextView>(R.id.namesNextBtn)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.light_purple0))
    }

    /**
     * Maps the view id to the matching setter. A view with any other id is ignored.
     */
    private fun setField(v: TextView) {
        val value = v.text.toString()

        when (v.id) {
            org.valvolor.merchant.R.id.firstNameTxt -> setFirstName(value)
            org.valvolor.merchant.R.id.lastNameTxt -> setLastName(value)
        }
    }

    /**
     * The flag is set before validation so that any validity update it triggers passes the
     * observer's touched check.
     */
    private fun setFirstName(name: String) {
        viewModel!!.firstName = name

        firstNameChanged = true
        viewModel!!.validateFirstName()
    }

    private fun setLastName(name: String) {
        viewModel!!.lastName = name

        lastNameChanged = true
        viewModel!!.validateLastName()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment UserNamesFragment.
         */
        @JvmStatic
        fun newInstance(): UserNamesFragment {
            // Takes no arguments, so the new fragment carries no argument bundle.
            val fragment = UserNamesFragment()
            return fragment
        }
    }
}
