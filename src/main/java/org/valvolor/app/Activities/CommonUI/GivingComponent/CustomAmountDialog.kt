/*
 * A full-screen number pad for entering an amount. The system keyboard is suppressed, so the text
 * field changes only through the dial buttons. A single onClick dispatches by view id: the confirm
 * button parses and rounds the text, sends it to the listener and dismisses. The FAB sends 0 and
 * dismisses, the delete key removes the last character, and every other button appends its label.
 * setListener must be called before confirm or the FAB is used, since both dereference the
 * listener with !!.
 */
package org.valvolor.app.Activities.CommonUI.GivingComponent

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import org.valvolor.app.R

class CustomAmountDialog : DialogFragment(), View.OnClickListener {
    /**
     * Callback that receives the final amount; it is called at most once per dismissal path.
     */
    interface OnCustomAmountEnteredListener {
        fun customAmountEntered(amount: Float)
    }

    /**
     * Kept from onCreateView so onClick and the edit helpers can find child views; every use
     * dereferences it with !!, so they only work after the view exists.
     */
    private var dialogView: View? = null
    private var listener : OnCustomAmountEnteredListener? = null

    private val dialKeyboardNumbers: Array<String> =
                        arrayOf("1", "2", "3",
                                "4", "5", "6",
                                "7", "8", "9",
                                "0", ".")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialogView = inflater.inflate(R.layout.custom_amount_dialog_layout, null)

        val numbersEditText = dialogView!!.findViewById<EditText>(R.id.customAmountEditTxt)!!
        // Keeps the soft keyboard from opening, so input comes only from the on-screen dial
        // buttons.
        numbersEditText.showSoftInputOnFocus = false


        // Buttons 0 to 10 share this listener; none of them matches an id checked in onClick, so
        // each falls through to updateEditText, which appends its label.
        dialogView!!.findViewById<Button>(R.id.customAmountDialBtn0).setOnClickListener(this)
        dialogView!!.findViewById<Button>(R.id.customAmountDialBtn1).setOnClickListener(this)
        dialogView!!.findViewById<Button>(R.id.customAmountDialBtn2).setOnClickListener(this)
        dialogView!!.findViewById<Button>(R.id.customAmountDialBtn3).setOnClickListener(this)
        dialogView!!.findViewById<Button>(R.id.customAmountDialBtn4).setOnClickListener(this)
        dialogView!!.findViewById<Button>(R.id.customAmountDialBtn5).setOnClickListener(this)
        dialogView!!.findViewById<Button>(R.id.customAmountDialBtn6).setOnClickListener(this)
        dialogView!!.findViewById<Button>(R.id.customAmountDialBtn7).setOnClickListener(this)
        dialogView!!.findViewById<Button>(R.id.customAmountDialBtn8).setOnClickListener(this)
        dialogView!!.findViewById<Button>(R.id.customAmountDialBtn9).setOnClickListener(this)
        dialogView!!.findViewById<Button>(R.id.customAmountDialBtn10).setOnClickListener(this)

        // Button 11 is an ImageButton and serves as the delete key.
        val deleteDigitButton = dialogView!!.findViewById<ImageButton>(R.id.customAmountDialBtn11)!!
        deleteDigitButton.setOnClickListener(this)

        val confirmBtn = dialogView!!.findViewById<Button>(R.id.customAmountConfirmBtn)!!
        confirmBtn.setOnClickListener(this)

        val fab = dialogView!!.findViewById<FloatingActionButton>(R.id.customAmountFab)!!
        fab.setOnClickListener(this)

        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.requestFeature(1)
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }
        }
        return dialogView
    }

    fun setListener(listener: OnCustomAmountEnteredListener) {
        this.listener = listener
    }

    override fun onClick(child: View?) {

        val clickedID = child!!.id

        // Compares against the id of the found view, which is the same as the layout id it was
        // looked up by.
        if(clickedID == dialogView!!.findViewById<Button>(R.id.customAmountConfirmBtn).id) {
            val amountString = dialogView!!.findViewById<EditText>(R.id.customAmountEditTxt).text.toString()

            // Empty text parses to null, so confirm does nothing and the dialog stays open.
            if(amountString.toDoubleOrNull() != null) {
                // Locale.US fixes the separator as '.', so toFloat can read the result back; for
                // example, "7" formats to "7.00" and becomes 7.0f, and "12.5" becomes "12.50" and
                // then 12.5f.
                val strippedString = DecimalFormat("#0.00", DecimalFormatSymbols(Locale.US)).format(amountString.toDouble()) //round to two decimal places
                listener!!.customAmountEntered(strippedString.toFloat())
                dialog!!.dismiss()
            }
        } else if (clickedID == dialogView!!.findViewById<FloatingActionButton>(R.id.customAmountFab).id) {
            // The FAB reports an amount of zero rather than the typed text.
            listener!!.customAmountEntered(0f)
            dialog!!.dismiss()

        } else if (clickedID == dialogView!!.findViewById<ImageButton>(R.id.customAmountDialBtn11).id) {
            deleteDigit()

        } else {
            // Any unmatched click is treated as a dial key; updateEditText casts it to Button and
            // fails for any other view type.
            updateEditText(child)
        }
    }

    private fun deleteDigit() {
        var oldText = dialogView!!.findViewById<EditText>(R.id.customAmountEditTxt).text.toString()
        // dropLast on an empty string returns an empty string, so deleting with nothing typed is
        // harmless.
        oldText = oldText.dropLast(1)

        dialogView!!.findViewById<EditText>(R.id.customAmountEditTxt).setText(oldText)
        // Moves the cursor to the end so the next appended key lands after the existing text.
        dialogView!!.findViewById<EditText>(R.id.customAmountEditTxt).setSelection(oldText.length)
    }

    private fun updateEditText(child: View?) {
        var oldText = dialogView!!.findViewById<EditText>(R.id.customAmountEditTxt)!!.text.toString()
        oldText += getKeyToAppend(oldText, child as Button)

        dialogView!!.findViewById<EditText>(R.id.customAmountEditTxt).setText(oldText)
        dialogView!!.findViewById<EditText>(R.id.customAmountEditTxt).setSelection(oldText.length)
    }

    private fun getKeyToAppend(currentString: String, numberButton: Button): CharSequence {
        var keyToAppend = numberButton.text

        // A decimal point is replaced with an empty string when it is not allowed, so the text
        // stays unchanged.
        if(keyToAppend == ".") {
            keyToAppend = if (!isAbleToAddDecimalPoint(currentString))
                                ""
                            else
                                "."
        }

        return keyToAppend
    }

    private fun isAbleToAddDecimalPoint(currentString: String): Boolean {
        // Allows one point, and never as the first character: "" gives false, "12" gives true,
        // "1.5" gives false.
        return !currentString.contains('.') && currentString.isNotEmpty()
    }
}
