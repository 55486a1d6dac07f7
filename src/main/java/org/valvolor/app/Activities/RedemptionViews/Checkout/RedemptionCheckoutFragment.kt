/*
 * Runs the checkout step of a redemption flow. It renders the template held in the shared
 * viewModel, lists that template's items, and collects a charge amount and a payment type. Data
 * arrives through two LiveData observers: selectedTemplate fills the header, amount and payment
 * switch, and selectedTemplateItems rebuilds the item list. Responses typed into item rows come
 * back through the listener callback addItemResponse and are written into that same item list.
 * Submitting stores the payment type and amount on the view model and advances only when item
 * validation passes.
 */
package org.valvolor.app.Activities.RedemptionViews.Checkout

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import org.valvolor.api.Models.Template
import org.valvolor.api.Models.TemplateItem
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.RedemptionViews.RedemptionFragment
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class RedemptionCheckoutFragment : RedemptionFragment(), TemplateItemViewHolder.TemplateItemViewHolderListener {
    /**
     * Starts with an empty list. renderItems replaces this adapter with a new one each time the
     * item list changes, so this instance is only shown before the first emission.
     */
    private var itemsAdapter: RedemeptionTemplateItemsAdapter =
        RedemeptionTemplateItemsAdapter(
            arrayListOf(),
            this
        )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_redemption_checkout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupFont(view.context)
        requireView().findViewById<RecyclerView>(R.id.templateItemsList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.templateItemsList).adapter = itemsAdapter

        // Reads the form in a fixed order: payment type, then parsed amount, then hides the
        // keyboard, then validates. nextStep is called only when validateTemplateItems returns
        // true, so an invalid form leaves the user on this step.
        requireView().findViewById<Button>(R.id.submitCheckoutBtn).setOnClickListener {
            viewModel.partnerPaymentType = (
                if (requireView().findViewById<Switch>(R.id.redemptionTypeSwitch).isChecked) {
                    "REIMBURSE_US"
                } else {
                    "PAY_MERCHANT"
                }
            )

            // Empty or unparseable text becomes 0.0 (for example "abc" gives 0.0), so a bad amount
            // is passed on as zero rather than stopping the submit here.
            val chargeAmount = requireView().findViewById<AppCompatEditText>(R.id.chargeAmountEditText).text.toString().toDoubleOrNull() ?: .0
            val input = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            input.hideSoftInputFromWindow(requireView().findViewById<AppCompatEditText>(R.id.chargeAmountEditText).windowToken, 0)

            viewModel.redemptionAmount = chargeAmount

            if (viewModel.validateTemplateItems()) {
                viewModel.nextStep()
            }
        }

        // The amount field is cleared before rendering, so a newly selected template starts blank
        // unless renderTemplate refills it from template.amount.
        viewModel.selectedTemplate.observe(viewLifecycleOwner, Observer<Template?> { template -> 
            requireView().findViewById<AppCompatEditText>(R.id.chargeAmountEditText).setText("")
            renderTemplate(template)
        })
        // A null or empty list hides both the account-information header and the list. Otherwise
        // both are made visible and the adapter is rebuilt with the new items.
        viewModel.selectedTemplateItems.observe(viewLifecycleOwner, Observer<ArrayList<TemplateItem>> { templateItems ->
            if (templateItems.isNullOrEmpty()) {
                requireView().findViewById<TextViewWithTypeface>(R.id.accountInformationTxt).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.templateItemsList).visibility = View.GONE
            } else {
                requireView().findViewById<TextViewWithTypeface>(R.id.accountInformationTxt).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.templateItemsList).visibility = View.VISIBLE
                renderItems(templateItems)
            }
        })

        requireView().findViewById<AppCompatEditText>(R.id.chargeAmountEditText).addTextChangedListener(object: TextWatcher {
            // The dollar sign is grey while the field is blank and turns dark blue once it holds
            // any non-blank text.
            override fun afterTextChanged(input: Editable?) {
                val dollarSignColor = if (input.isNullOrBlank()) {
                    ContextCompat.getColor(context!!, R.color.disable_gray)
                } else {
                    ContextCompat.getColor(context!!, R.color.dark_blue)
                }

                requireView().findViewById<TextViewWithTypeface>(R.id.dollarSign).setTextColor(dollarSignColor)
            }
            override fun beforeTextChanged(input: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(input: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        requireView().findViewById<AppCompatEditText>(R.id.chargeAmountEditText).setOnFocusChangeListener(object: View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                // Reformats the amount only when the field loses focus. It uses two decimals and
                // US symbols, so "12.5" becomes "12.50" and "7" becomes "7.00". Blank text becomes
                // "", and text that does not parse as a float is put back unchanged.
                if(!hasFocus) {
                    val value = when {
                        requireView().findViewById<AppCompatEditText>(R.id.chargeAmountEditText).text.isNullOrBlank() -> { "" }
                        else -> {
                            val formatter = DecimalFormat("#0.00", DecimalFormatSymbols(Locale.US))
                            val floatValue = requireView().findViewById<AppCompatEditText>(R.id.chargeAmountEditText).text.toString().toFloatOrNull()

                            floatValue?.let { formatter.format(it) } ?: requireView().findViewById<AppCompatEditText>(R.id.chargeAmountEditText).text.toString()
                        }
                    }

                    requireView().findViewById<AppCompatEditText>(R.id.chargeAmountEditText).setText(value)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        viewModel.selectedTemplate.removeObservers(this)
        viewModel.selectedTemplateItems.removeObservers(this)
    }

    private fun setupFont(context: Context) {
        Fonts.apply(
            context, arrayOf<View>(
                requireView().findViewById<AppCompatEditText>(R.id.chargeAmountEditText),
                requireView().findViewById<Button>(R.id.submitCheckoutBtn)
            ), "manrope-medium.otf"
        )
    }

    /**
     * Does nothing for a null template, which leaves the previous content on screen. Merchant
     * templates hide the disclaimer and instructions along with their labels. Other templates
     * always show the disclaimer text, and show the instructions only when they are not blank.
     */
    private fun renderTemplate(template: Template?) {
        if (template == null) {
            return
        }


        if (template.isMerchantTemplate) {
            requireView().findViewById<TextViewWithTypeface>(R.id.disclaimerTxt).visibility = View.GONE
            requireView().findViewById<TextViewWithTypeface>(R.id.instructionsTxt).visibility = View.GONE
            requireView().findViewById<TextViewWithTypeface>(R.id.disclaimerLabelTxt).visibility = View.GONE
            requireView().findViewById<TextViewWithTypeface>(R.id.instructionsLabelTxt).visibility = View.GONE
        } else {
            requireView().findViewById<TextViewWithTypeface>(R.id.disclaimerTxt).text = template.disclaimer

            if (template.instructions.isNullOrBlank()) {
                requireView().findViewById<TextViewWithTypeface>(R.id.instructionsTxt).visibility = View.GONE
                requireView().findViewById<TextViewWithTypeface>(R.id.instructionsLabelTxt).visibility = View.GONE
            } else {
                requireView().findViewById<TextViewWithTypeface>(R.id.instructionsTxt).visibility = View.VISIBLE
                requireView().findViewById<TextViewWithTypeface>(R.id.instructionsLabelTxt).visibility = View.VISIBLE
                requireView().findViewById<TextViewWithTypeface>(R.id.instructionsTxt).text = template.instructions
            }
        }

        requireView().findViewById<TextViewWithTypeface>(R.id.templateCategoryTxt).text = template.category
        requireView().findViewById<TextViewWithTypeface>(R.id.templateTitleTxt).text = template.title

        // Uses the default-locale "%.2f" format, so a minAmount of 10.0 gives "10.00" for the
        // min_redemption_value string below.
        val minValueStr = String.format("%.2f", template.minAmount)

        Log.d("REDEMPTION_VIEW", "minValue => $minValueStr")

        // This runs before the paymentType branch, so a preset amount is already in the field when
        // the automatic click below reads it.
        template.amount?.let {
            requireView().findViewById<AppCompatEditText>(R.id.chargeAmountEditText).setText(template.amount.toString())
        }

        // When the template carries a paymentType, the switch is checked only for "Reimbursement".
        // Submit is then clicked in code, which runs the same handler as a user tap and can move
        // to the next step without any input.
        template.paymentType?.let {
            requireView().findViewById<Switch>(R.id.redemptionTypeSwitch).isChecked = template.paymentType == "Reimbursement"
            requireView().findViewById<Button>(R.id.submitCheckoutBtn).performClick()
        }

        requireView().findViewById<TextViewWithTypeface>(R.id.minValueTxt).text = context!!.resources.getString(R.string.min_redemption_value, minValueStr)

        // The thumbnail is loaded only when the URL is non-empty. An empty URL leaves whatever
        // image was already in the view.
        if (template.thumbnailUrl.length > 0) {
            Glide.with(context!!)
                .load(template.thumbnailUrl)
                .into(requireView().findViewById<ImageView>(R.id.templateImage))
        }
    }

    /**
     * Each call builds a new adapter rather than updating the existing one, so all rows rebind.
     */
    private fun renderItems(items: ArrayList<TemplateItem>) {
        itemsAdapter = RedemeptionTemplateItemsAdapter(
            items,
            this
        )
        requireView().findViewById<RecyclerView>(R.id.templateItemsList).adapter = itemsAdapter
    }

    /**
     * Writes into the list currently held by the LiveData, in place. It throws if that list is
     * null or itemPosition is out of range. Because no new value is posted, the observers are not
     * notified of the change.
     */
    override fun addItemResponse(itemPosition: Int, response: String) {
        viewModel.selectedTemplateItems.value!![itemPosition].response = response
    }

    override fun shouldLoadTemplateList(): Boolean {
        return viewModel.shouldLoadTemplateList()
    }

    companion object {
        val SELECTED_TEMPLATE = "SELECTED_TEMPLATE"

        fun buildInstance(): RedemptionCheckoutFragment {
            return RedemptionCheckoutFragment()
        }
    }
}
