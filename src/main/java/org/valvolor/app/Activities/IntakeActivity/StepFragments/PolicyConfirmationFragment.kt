/*
 * Runs the terms-agreement step, greeting the holder by profile name and letting them tick a box
 * that records their agreement in the view model. Tapping the agree button submits the intake form
 * only when that agreement is recorded. The button starts dimmed. Each checkbox click updates the
 * stored flag, the button shading and the checkbox colours together.
 */
package org.valvolor.app.Activities.IntakeActivity.StepFragments

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.LightingColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class PolicyConfirmationFragment : IntakeFragment() {

    companion object {
        private val HOLDER_NAME_EXTRA = "HOLDER_NAME_EXTRA"

        fun newInstance(): PolicyConfirmationFragment {
            return PolicyConfirmationFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_terms_and_agreements, container, false)

    @SuppressLint("StringFormatInvalid", "StringFormatMatches")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The button is dimmed on entry but stays clickable, so only the flag check in its handler
        // gates submission.
        shadeAgreeButton(true)

        val holderName = viewModel.profileName
        val context = requireContext()
        // Both strings take the profile name as a format argument, and the lint suppression above
        // covers these format calls.
        requireView().findViewById<TextViewWithTypeface>(R.id.agreementTitleTxt).text = context.resources.getString(R.string.terms_agreement_title, holderName)
        requireView().findViewById<TextViewWithTypeface>(R.id.agreementSubtitleTxt).text = context.resources.getString(R.string.terms_agreement_subtitle, holderName)

        // A checked box stores true, undims the button and inverts the checkbox colours, and
        // unchecking reverses all three.
        requireView().findViewById<CheckBox>(R.id.agreeingCheckbox).setOnClickListener { view ->
            val boxStatus = (view as CheckBox).isChecked()

            viewModel.isHolderAgree.value = boxStatus
            shadeAgreeButton(!boxStatus)
            checkBox(boxStatus)
        }

        requireView().findViewById<TextViewWithTypeface>(R.id.agreeBtn).setOnClickListener { view ->
            if (viewModel.isHolderAgree.value!!) {
                viewModel.submitForm()
            }
        }

        Fonts.apply(context, arrayOf<View>(
                requireView().findViewById<CheckBox>(R.id.agreeingCheckbox),
                requireView().findViewById<TextViewWithTypeface>(R.id.agreeBtn)
            ), "manrope-extrabold.otf")
    }

    /**
     * Checked shows a white tick on a purple6 square, while unchecked shows a purple6 tick with
     * the background cleared.
     */
    fun checkBox(status: Boolean) {
        if(status){
            requireView().findViewById<CheckBox>(R.id.agreeingCheckbox).buttonTintList = ColorStateList.valueOf(resources.getColor(R.color.white))
            requireView().findViewById<ConstraintLayout>(R.id.agreeingCheckboxIconBackround).setBackgroundColor(requireContext().resources.getColor(R.color.purple6))
        } else{
            requireView().findViewById<CheckBox>(R.id.agreeingCheckbox).buttonTintList = ColorStateList.valueOf(resources.getColor(R.color.purple6))
            requireView().findViewById<ConstraintLayout>(R.id.agreeingCheckboxIconBackround).background = null
        }
    }

    /**
     * true dims the button: the lighting filter multiplies each colour channel by 0x88/0xFF and
     * adds nothing, so a white 0xFF channel becomes 0x88, about 53 percent. false removes the
     * filter and restores white text.
     */
    fun shadeAgreeButton(status: Boolean) {
        val agreeBtn = requireView().findViewById<TextViewWithTypeface>(R.id.agreeBtn)
        if (status) {
            agreeBtn.background.colorFilter = LightingColorFilter(0xFF888888.toInt(), 0x00000000)
            agreeBtn.setTextColor(requireContext().resources.getColor(R.color.gray_blue_2))
        } else {
            agreeBtn.background.colorFilter = null
            agreeBtn.setTextColor(requireContext().resources.getColor(R.color.white))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any observers this fragment owns on the shared agreement flag, while the flag's
        // value stays in the view model.
        viewModel.isHolderAgree.removeObservers(this)
    }
}
