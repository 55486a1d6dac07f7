/*
 * Shows a dialog with month and day number pickers and keeps the day range in step with the chosen
 * month. On Done, it hands the zero-based month index and the day to the fragment's setBirthday.
 * Cancel closes the dialog without any callback.
 */
package org.valvolor.app.Activities.IntakeActivity

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.NumberPicker

import androidx.appcompat.app.AlertDialog

import java.text.DateFormatSymbols

import org.valvolor.app.Activities.IntakeActivity.StepFragments.HiddenInformationFragment
import org.valvolor.app.R

class BDayPickerDialog(val listener: HiddenInformationFragment) {

    fun showBDayPicker(view: View) {
        val alertDialog = view.context?.let { AlertDialog.Builder(it) }
        val inflater = view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View = inflater.inflate(R.layout.item_bday_picker, null)

        dialogView.findViewById<NumberPicker>(R.id.month_picker).minValue = 0
        dialogView.findViewById<NumberPicker>(R.id.month_picker).maxValue = 11
        // Month names come from the default locale. Picker value 0 shows the first name in the
        // array.
        dialogView.findViewById<NumberPicker>(R.id.month_picker).displayedValues =
            DateFormatSymbols().months
        dialogView.findViewById<NumberPicker>(R.id.day_picker).minValue = 1
        dialogView.findViewById<NumberPicker>(R.id.day_picker).maxValue = 31

        // Each time the month changes, the day's upper bound is reset to that month's length, with
        // February fixed at 28. NumberPicker clamps a value that is now too large: day 31 becomes
        // 30 when April (index 3) is picked.
        dialogView.findViewById<NumberPicker>(R.id.month_picker)
            .setOnValueChangedListener(NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
                when (newVal) {
                    0 -> dialogView.findViewById<NumberPicker>(R.id.day_picker).maxValue = 31
                    1 -> dialogView.findViewById<NumberPicker>(R.id.day_picker).maxValue = 28
                    2 -> dialogView.findViewById<NumberPicker>(R.id.day_picker).maxValue = 31
                    3 -> dialogView.findViewById<NumberPicker>(R.id.day_picker).maxValue = 30
                    4 -> dialogView.findViewById<NumberPicker>(R.id.day_picker).maxValue = 31
                    5 -> dialogView.findViewById<NumberPicker>(R.id.day_picker).maxValue = 30
                    6 -> dialogView.findViewById<NumberPicker>(R.id.day_picker).maxValue = 31
                    7 -> dialogView.findViewById<NumberPicker>(R.id.day_picker).maxValue = 31
                    8 -> dialogView.findViewById<NumberPicker>(R.id.day_picker).maxValue = 30
                    9 -> dialogView.findViewById<NumberPicker>(R.id.day_picker).maxValue = 31
                    10 -> dialogView.findViewById<NumberPicker>(R.id.day_picker).maxValue = 30
                    11 -> dialogView.findViewById<NumberPicker>(R.id.day_picker).maxValue = 31
                }
            })

        alertDialog?.setView(dialogView)
        alertDialog?.setCancelable(true)

        // The dialog is dismissed before the values are read. The views stay reachable through the
        // captured dialogView, so reading them afterwards still works.
        alertDialog?.setPositiveButton("Done", DialogInterface.OnClickListener { p0, p1 ->
            p0.dismiss()
            listener.setBirthday(
                dialogView.findViewById<NumberPicker>(R.id.month_picker).value,
                dialogView.findViewById<NumberPicker>(R.id.day_picker).value
            )
        })

        alertDialog?.setNegativeButton("Cancel", DialogInterface.OnClickListener { p0, p1 ->
            p0.cancel()
        })

        // The title is set on the built dialog, not on the builder, just before it is shown.
        val alert: AlertDialog? = alertDialog?.create()
        alert?.setTitle("Select Birthday")
        alert?.show()
    }
}
