/*
 * Shows a bottom sheet where the user picks a match amount for the item at a given position,
 * either from three preset radio buttons or from a custom-amount dialog, and reports the choice
 * back. newInstance packs the holder, position and previous amount into arguments, which onCreate
 * reads before onViewCreated builds the UI. Checking a button or entering a custom amount sets the
 * shared amount field and refreshes the labels through displaySelectedAmount. The confirm and
 * close controls pass the position, plus the amount on confirm, to a MatchAmountDialogListener
 * found in onAttach, then dismiss.
 */
package org.valvolor.app.Activities.LifecareVisitForm.Components

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import de.hdodenhof.circleimageview.CircleImageView

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Payment
import org.valvolor.app.Activities.CommonUI.GivingComponent.CustomAmountDialog
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class MatchAmountBottomSheetDialog : BottomSheetDialogFragment(), RadioGroup.OnCheckedChangeListener, CustomAmountDialog.OnCustomAmountEnteredListener {

    var beaconHolder: BeaconHolder? = null
    var position = 0
    /**
     * Preselects a radio button when it equals one of values; 10 is used when the arguments omit
     * it.
     */
    var previousAmount = 10.0f
    var listener: MatchAmountDialogListener? = null
    /**
     * Preset amounts; index i belongs to the button ID at the same index in radioButtonIDs.
     */
    val values = arrayListOf(5f, 10f, 20f)
    private val radioButtonIDs = arrayListOf(R.id.matchRbtn0, R.id.matchRbtn1, R.id.matchRbtn2)
    /**
     * Filled in onViewCreated before the group's check() call, because the check listener reads
     * this map.
     */
    var radioButtons = hashMapOf<Int, RadioButton>()
    private val radioButtonsValues = hashMapOf(
        radioButtonIDs[0] to values[0],
        radioButtonIDs[1] to values[1],
        radioButtonIDs[2] to values[2]
    )
    /**
     * The amount sent on confirm; it is overwritten by preset selection, custom entry and the
     * initial previousAmount.
     */
    var amount = 0f
    /**
     * Stays false until onViewCreated finishes, so the custom-amount dialog cannot open while the
     * default button is being checked.
     */
    var dialogInitialized = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Runs once the sheet is on screen, when the design_bottom_sheet frame exists.
        dialog.setOnShowListener { dialog ->
            val bottomSheetDialog = dialog as BottomSheetDialog
            val bottomSheet =
                bottomSheetDialog.findViewById<FrameLayout>(org.valvolor.app.R.id.design_bottom_sheet)
            BottomSheetBehavior.from(bottomSheet!!).state = BottomSheetBehavior.STATE_EXPANDED
            // With skipCollapsed set, dragging the sheet down hides it instead of stopping at a
            // collapsed height.
            BottomSheetBehavior.from(bottomSheet).skipCollapsed = true
            BottomSheetBehavior.from(bottomSheet).isHideable = true
        }
        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A listener already assigned is kept; otherwise the host activity is tried first, then
        // the parent fragment.
        if (context is MatchAmountDialogListener && listener == null) {
            listener = context
        } else if (parentFragment is MatchAmountDialogListener && listener == null) {
            listener = parentFragment as MatchAmountDialogListener?
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // A holder is required whenever arguments exist; a missing one throws here.
            beaconHolder = args.getParcelable<BeaconHolder>(BEACON_HOLDER)!!
            position = args.getInt(MATCH_ITEM_POSITION)
            previousAmount = args.getFloat(PREVIOUS_AMOUNT, 10f)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_lcv_match_amount_bottom_sheet_dialog,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Glide.with(context!!)
            .load(beaconHolder!!.photo)
            .into(requireView().findViewById<CircleImageView>(R.id.matchHolderImgDialog))

        //set dynamic match subtitle
        requireView().findViewById<TextViewWithTypeface>(R.id.matchSubtitle).text =
            context!!.getString(R.string.match_dialog_subtitle, beaconHolder!!.firstName)

        // Registered before check() below, so the initial selection runs onCheckedChanged
        // synchronously.
        requireView().findViewById<RadioGroup>(R.id.matchRadioGroup)
            .setOnCheckedChangeListener(this)

        requireView().findViewById<ConstraintLayout>(R.id.matchBtnContainer).setOnClickListener {
            if (listener != null)
                listener!!.onMatchAmountSelected(position, amount)
            dismiss()
        }

        // Must come before check(): changeFontSizeState dereferences the checked button from this
        // map.
        radioButtons = hashMapOf(
            R.id.matchRbtn0 to view.findViewById(R.id.matchRbtn0),
            R.id.matchRbtn1 to view.findViewById(R.id.matchRbtn1),
            R.id.matchRbtn2 to view.findViewById(R.id.matchRbtn2)
        )

        //set radio buttons text
        radioButtons[R.id.matchRbtn0]!!.text =
            Payment.getDisplayCurrency(radioButtonsValues[R.id.matchRbtn0]!!)
        radioButtons[R.id.matchRbtn1]!!.text =
            Payment.getDisplayCurrency(radioButtonsValues[R.id.matchRbtn1]!!)
        radioButtons[R.id.matchRbtn2]!!.text =
            Payment.getDisplayCurrency(radioButtonsValues[R.id.matchRbtn2]!!)

        //select default amount
        var selectedID = values.indexOf(previousAmount)
        // An amount not among values falls back to the last button; e.g. 15 gives index -1, so
        // matchRbtn2 is checked and briefly sets amount to 20.
        selectedID = if (selectedID < 0) {
            radioButtonIDs.last()
        } else {
            radioButtonIDs[values.indexOf(previousAmount)]
        }

        requireView().findViewById<RadioGroup>(R.id.matchRadioGroup).check(selectedID)

        requireView().findViewById<TextViewWithTypeface>(R.id.matchDialogClose).setOnClickListener {
            if (listener != null)
                listener!!.onMatchAmountCanceled(position)
            dismiss()
        }

        // This runs after check(), so amount and the display show previousAmount even when it fell
        // back to another button.
        amount = previousAmount
        displaySelectedAmount(previousAmount)

        dialogInitialized = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // prevent bottom sheet view from displaying white bg outside on top
        val bottomSheet = view!!.parent as View
        bottomSheet.backgroundTintMode = PorterDuff.Mode.CLEAR
        bottomSheet.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
        bottomSheet.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        changeFontSizeState(checkedId, radioButtons)
        // A positive preset is applied directly; any other value opens the custom-amount dialog.
        if (radioButtonsValues[checkedId]!! > 0) {
            amount = radioButtonsValues[checkedId]!!
            displaySelectedAmount(amount)
        } else {
            openCustomAmountDialog()
        }
    }

    /**
     * Resizes every button on each change, which also removes the extra size from the previously
     * checked one.
     */
    private fun changeFontSizeState(checkedId: Int, radioButtons: HashMap<Int, RadioButton>) {
        // order buttons by amount, "custom" last, and grow the text size with each step
        radioButtons.values.sortedBy {
            val value = it.text.toString().lowercase()
            if (value == "custom") {
                // Sorts custom after any preset whose parsed text is below 1000.
                1000
            } else {
                it.text.toString().replace("$", "").toInt()
            }
        }.forEachIndexed { index, rb ->
            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f + index)
            Fonts.apply(context, rb, "manrope-semibold.otf")
        }

        val rb = radioButtons[checkedId]!!
        // textSize is in pixels, so dividing by scaledDensity converts it back to sp; e.g. a
        // checked 17 sp button becomes 19 sp.
        val fontSizeSP = rb.textSize / resources.displayMetrics.scaledDensity
        rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSP + 2)
        Fonts.apply(context, rb, "manrope-extrabold.otf")
    }

    private fun openCustomAmountDialog() {
        // Ignored during setup, so only a user selection made after onViewCreated opens the
        // dialog.
        if (dialogInitialized) {
            val d = CustomAmountDialog()
            d.setListener(this)
            // Shown on the activity's fragment manager; the result comes back through
            // customAmountEntered.
            d.show(activity!!.supportFragmentManager, "Custom Amount")
        }
    }

    /**
     * Callback from CustomAmountDialog; the value becomes the amount confirmed by the match
     * button.
     */
    override fun customAmountEntered(amount: Float) {
        this.amount = amount
        displaySelectedAmount(amount)
    }

    /**
     * Refreshes the big amount text, the subtitle and the confirm button label, which embeds the
     * formatted amount.
     */
    private fun displaySelectedAmount(amount: Float) {
        requireView().findViewById<TextViewWithTypeface>(R.id.matchAmountDisplay)
            .text = org.valvolor.api.Models.Payment.getDisplayCurrency(amount)
        //update strings
        requireView().findViewById<TextViewWithTypeface>(R.id.matchSubtitle).text =
            context!!.resources.getString(
            R.string.match_dialog_subtitle,
            beaconHolder!!.firstName
        )
        //update btn label
        requireView().findViewById<TextViewWithTypeface>(R.id.dialogMatchBtn).text =
            context!!.resources.getString(
            R.string.lcv_match_amount_diaglog_btn_label,
            org.valvolor.api.Models.Payment.getDisplayCurrency(amount)
        )
    }

    /**
     * position is passed back so the caller can tell which item the result belongs to.
     */
    interface MatchAmountDialogListener {
        fun onMatchAmountCanceled(position: Int)
        fun onMatchAmountSelected(position: Int, amount: Float)
    }

    companion object {
        const val BEACON_HOLDER = "BEACON_HOLDER"
        const val MATCH_ITEM_POSITION = "MATCH_ITEM_POSITION"
        const val PREVIOUS_AMOUNT = "PREVIOUS_AMOUNT"

        /**
         * Builds the fragment with the argument bundle that onCreate reads back under the same
         * keys.
         */
        @JvmStatic
        fun newInstance(beaconHolder: BeaconHolder, position: Int, previousAmount: Float) =
            MatchAmountBottomSheetDialog().apply {
                arguments = Bundle().apply {
                    putParcelable(BEACON_HOLDER, beaconHolder)
                    putFloat(PREVIOUS_AMOUNT, previousAmount)
                    putInt(MATCH_ITEM_POSITION, position)
                }
            }
    }
}
