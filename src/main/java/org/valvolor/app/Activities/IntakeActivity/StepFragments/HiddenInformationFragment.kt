/*
 * Runs the intake step that collects the holder's birthday, email and phone number and hands them
 * to the shared intake view model. Email and phone text are copied into the view model only when
 * their field loses focus. The birthday is stored through setBirthday, which also sets the visible
 * month-and-day label. The continue button asks the view model to validate what it holds, then
 * either advances the step or publishes a non-reported error through viewModel.error.
 */
package org.valvolor.app.Activities.IntakeActivity.StepFragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import java.text.DateFormatSymbols
import org.valvolor.api.SamaritanErrorBuilder
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.IntakeActivity.BDayPickerDialog
import org.valvolor.app.Activities.IntakeActivity.PopUpHiddenInfoFAQs
import org.valvolor.app.R
import org.valvolor.utils.Fonts
import org.joda.time.DateTime

class HiddenInformationFragment: IntakeFragment() {
    companion object {
        private val TAG = "HIDDEN_INFO_FRAGMENT"

        fun newInstance(): HiddenInformationFragment {
            return HiddenInformationFragment()
        }
    }

    /**
     * The birthday text, email field and phone field share this listener, which acts only on focus
     * loss and matches the view by id. Only the email and phone ids have branches, so a focus loss
     * on the birthday text changes nothing.
     */
    @SuppressLint("StringFormatInvalid")
    private val onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
        if(!hasFocus){
            val id = view.id

            if (id == requireView().findViewById<EditText>(R.id.emailEditText).id) {
                val emailHolder: String = requireView().findViewById<EditText>(R.id.emailEditText).text.toString()
                viewModel.email = emailHolder
            } else if (id == requireView().findViewById<EditText>(R.id.phoneNumberEditText).id) {
                val phoneHolder: String = requireView().findViewById<EditText>(R.id.phoneNumberEditText).text.toString()
                viewModel.phoneNumber = phoneHolder
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_hidden_information, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = context

        val textboxes = arrayOf<View>(
            requireView().findViewById<EditText>(R.id.emailEditText),
            requireView().findViewById<EditText>(R.id.phoneNumberEditText)
        )
        Fonts.apply(context, textboxes, "manrope-medium.otf")

        requireView().findViewById<TextViewWithTypeface>(R.id.bdayTextView).setOnClickListener {
            BDayPickerDialog(this).showBDayPicker(view)
        }
        requireView().findViewById<TextViewWithTypeface>(R.id.bdayTextView).onFocusChangeListener = onFocusChangeListener
        requireView().findViewById<EditText>(R.id.emailEditText).onFocusChangeListener = onFocusChangeListener

        // Reformats the number as it is typed, using the locale's phone format, so the text the
        // focus listener stores includes those separators.
        requireView().findViewById<EditText>(R.id.phoneNumberEditText).addTextChangedListener(PhoneNumberFormattingTextWatcher())
        requireView().findViewById<EditText>(R.id.phoneNumberEditText).onFocusChangeListener = onFocusChangeListener

        requireView().findViewById<AppCompatButton>(R.id.bdayQuestionButton).setOnClickListener {
            PopUpHiddenInfoFAQs().showPopupWindow(view, getString(R.string.bdayExplainerTitle), getString(R.string.bdayExplainerText))
        }
        requireView().findViewById<AppCompatButton>(R.id.contactInfoQuestionButton).setOnClickListener {
            PopUpHiddenInfoFAQs().showPopupWindow(view, getString(R.string.contactInfoExplainerTitle), getString(R.string.contactInfoExplainerText))
        }

        // validateHiddenInformation yields a status and a message. On failure that one message
        // fills both the message and the display message, and the error is marked not to be
        // reported.
        requireView().findViewById<AppCompatButton>(R.id.continueButtonHiddenInformation).setOnClickListener { view ->
            //next button
            val (status, errorMessage) = viewModel.validateHiddenInformation()
            if(status){
                viewModel.nextStep()
            } else{
                val error = SamaritanErrorBuilder()
                    .setMessage(errorMessage)
                    .setDisplayMessage(errorMessage)
                    .setShouldReport(false)
                    .build()
                viewModel.error.value = error
            }
        }
    }

    /**
     * month is zero-based, as the +1 for Joda and the 0 to 11 lookup show. For example, month 0
     * and day 5 store 1775-01-05 10:10 and show "January 5" in an English locale. Year and time
     * are fixed, so only month and day carry data, and the day must exist in that month of that
     * year or the DateTime constructor throws.
     */
    @SuppressLint("StringFormatInvalid", "StringFormatMatches")
    fun setBirthday(month: Int, day: Int) {
        viewModel.birthday = DateTime(1775, month + 1, day, 10, 10)
        requireView().findViewById<TextViewWithTypeface>(R.id.bdayTextView).setText(
            getMonthForInt(month) + " " + day)
    }

    /**
     * Maps a zero-based month to the default locale's full month name and anything outside 0 to 11
     * to the text "invalid", so it never returns null despite the nullable type.
     */
    private fun getMonthForInt(m: Int): String? {
        var month = "invalid"
        val dfs = DateFormatSymbols()
        val months = dfs.getMonths()
        if (m < 0 || m > 11) {
            month = "invalid"
        } else {
            month = months[m]
        }
        return month
    }
}
