/*
 * Drives a checkout screen for a giving request: it takes a CheckoutViewModel from the hosting
 * activity, observes that view model's LiveData and redraws the line items, payment methods, promo
 * codes, tip buttons and charge button whenever they change. User actions on tip buttons, promo
 * code entry, list selections and the charge button are handed to the view model, and payment
 * method buttons start Braintree flows whose results come back through the BraintreeListener
 * callbacks below. The calls must run in this order: onAttach stores the host listener, onCreate
 * takes the view model from it, and onViewCreated builds the helper, binds the views and registers
 * the observers. The collapsing toolbar shows the title only when the bar is fully expanded or
 * fully collapsed.
 */
package org.valvolor.app.Activities.CheckoutActivity

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.braintreepayments.api.models.PayPalAccountNonce
import com.braintreepayments.api.models.PaymentMethodNonce
import com.bumptech.glide.Glide
import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.SkeletonScreen
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

import kotlin.math.abs

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.GivingRequest
import org.valvolor.api.Models.Payment
import org.valvolor.api.Models.PaymentMethodSaveRequest
import org.valvolor.api.SamaritanErrorBuilder
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.CheckoutActivity.ItemSelector.ItemSelectorItem
import org.valvolor.app.Activities.CheckoutActivity.ItemSelector.ItemSelectorListAdapter
import org.valvolor.app.Activities.CheckoutActivity.LineItems.LineItem
import org.valvolor.app.Activities.CheckoutActivity.LineItems.LineItemAdapter
import org.valvolor.app.Activities.CheckoutActivity.LineItems.LineItemViewHolder
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.Activities.CommonUI.FullScreenLoader
import org.valvolor.app.Activities.CommonUI.StipendBottomSheetDialog
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R
import org.valvolor.app.Utils.AnalyticsTrackerHelper
import org.valvolor.app.Utils.BraintreeHelper
import org.valvolor.app.Utils.FormatUtils
import org.valvolor.utils.Fonts

class CheckoutFragment : Fragment(), BraintreeHelper.BraintreeListener, AppBarLayout.OnOffsetChangedListener, ItemSelectorListAdapter.ItemSelectedListener, LineItemViewHolder.LinetItemActionListener {

    /**
     * Assigned in onCreate from the host listener, so the view model is shared with the activity;
     * reading it before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: CheckoutViewModel
    /**
     * Built in onViewCreated with this fragment as its listener; the scanned card observer
     * dereferences it with !!, so it must exist before setupViewModelListeners runs.
     */
    private var braintreeHelper: BraintreeHelper? = null
    /**
     * Both selector adapters start with an empty list and a null listener; onViewCreated sets the
     * listener, and the display methods swap in real items.
     */
    private var paymentMethodListAdapter: ItemSelectorListAdapter = ItemSelectorListAdapter(arrayListOf(), null)
    private var promoCodeListAdapter: ItemSelectorListAdapter = ItemSelectorListAdapter(arrayListOf(), null)
    private var lineItemsAdapter: LineItemAdapter = LineItemAdapter(arrayListOf())

    /**
     * Cached in onViewCreated and written back to the toolbar by onOffsetChanged whenever the app
     * bar reaches a fully expanded or fully collapsed position.
     */
    private var title: String = ""
    /**
     * Non-null only between onAttach and onDetach; the !! uses in onCreate, the toolbar back
     * button and the completed payment observer depend on that window.
     */
    private var listener: CheckoutFragmentListener? = null
    /**
     * Created by showShimmerSkeleton and hidden once the matching list first receives data.
     */
    private var paymentMethodsSkeletonScreen: SkeletonScreen? = null
    private var lineItemsSkeletonScreen: SkeletonScreen? = null
    private var promoCodesSkeletonScreen: SkeletonScreen? = null
    private var bottomSheetDialog: StipendBottomSheetDialog? = null
    /**
     * Maps a tip amount to its radio button; the selectedTipOption observer looks buttons up here
     * with !!, so every value the view model emits must be one of the four keys 0, 1, 2 or 5.
     */
    private var tipBtns: HashMap<Float, RadioButton> = HashMap()

    /**
     * Makes the four tip buttons act as one exclusive group and reports the chosen amount; for
     * example, a click on tippingOpt3 leaves only that button checked and sends 2.0f to the view
     * model.
     */
    private val clickListener = View.OnClickListener { v ->

        requireView().findViewById<RadioButton>(R.id.tippingOpt1).isChecked = false;
        requireView().findViewById<RadioButton>(R.id.tippingOpt2).isChecked = false;
        requireView().findViewById<RadioButton>(R.id.tippingOpt3).isChecked = false;
        requireView().findViewById<RadioButton>(R.id.tippingOpt4).isChecked = false;

        val selectedTipOption : Float = when(v.id){
            R.id.tippingOpt1 -> {
                requireView().findViewById<RadioButton>(R.id.tippingOpt1).isChecked =true
                0.0f
            }
            R.id.tippingOpt2 -> {
                requireView().findViewById<RadioButton>(R.id.tippingOpt2).isChecked =true
                1.0f
            }
            R.id.tippingOpt3 -> {
                requireView().findViewById<RadioButton>(R.id.tippingOpt3).isChecked =true
                2.0f
            }
            R.id.tippingOpt4 -> {
                requireView().findViewById<RadioButton>(R.id.tippingOpt4).isChecked =true
                5.0f
            }
            else -> {
                requireView().findViewById<RadioButton>(R.id.tippingOpt1).isChecked =true
                0.0f
            }
        }
        viewModel.setTippingOption(selectedTipOption)
    }

    /**
     * Recolours a tip button's label on every check change: purple15 when checked, dark_blue when
     * not.
     */
    private val checkListener = CompoundButton.OnCheckedChangeListener{
        view, isChecked ->

        val colorId = if (isChecked) R.color.purple15 else R.color.dark_blue
        view.setTextColor(ContextCompat.getColor(this.context!!,colorId));
    }

    /**
     * Fails fast if the host does not implement CheckoutFragmentListener, because onCreate and
     * several callbacks need it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        val listener = context
        if (listener is CheckoutFragmentListener) {
            this.listener = listener
        } else {
            throw RuntimeException(context!!.toString() + " must implement CheckoutFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Relies on onAttach having stored the listener; the view model comes from the host rather
     * than being created here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.viewModel =  this.listener!!.getViewModel()
    }

    /**
     * The layout is inflated without attaching it to the container; the fragment manager adds the
     * returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_citygoer_checkout, container, false)
    }

    /**
     * The order matters: the Braintree helper must exist before observers use it, and the adapters
     * and tipBtns are filled after the observers are registered; LiveData held by
     * viewLifecycleOwner only delivers once that owner is started, which comes after this method
     * returns.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        this.braintreeHelper = BraintreeHelper(this.activity!! as AppCompatActivity, this)
        this.initFragment()
        this.setupViewModelListeners()

        // Uses the view model's own recurring flag and amount; onOffsetChanged reuses this cached
        // string later.
        val title = this.getFormattedTittle(this.viewModel.givingRequest.giveAmount, this.viewModel.isRecurringGiving, this.viewModel.holder.firstName)
        this.title = title
        this.setupToolBar()

        // Set up listeners
        requireView().findViewById<TextView>(R.id.applyPromoCodeTxt).setOnClickListener {
            this.showPromoCodeInput(true)
            requireView().findViewById<EditText>(R.id.newPromoCodeInput).requestFocus()
            requireView().findViewById<EditText>(R.id.newPromoCodeInput).postDelayed({
                val keyboard =
                    context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                keyboard.showSoftInput(
                    requireView().findViewById<EditText>(R.id.newPromoCodeInput),
                    0
                )
            }, 200)
        }

        requireView().findViewById<Button>(R.id.cancelPromoCodeBtn).setOnClickListener {
            this.showPromoCodeInput(false)
            val keyboard =
                context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The promo code input is attached, so its window token is valid.
            keyboard.hideSoftInputFromWindow(
                requireView().findViewById<EditText>(R.id.newPromoCodeInput).windowToken,
                0
            )
        }

        // Hides the entry section before validating; the raw field text, even if empty, goes to
        // the view model, which produces the updated promo list.
        requireView().findViewById<Button>(R.id.applyBtn).setOnClickListener { view ->
            this.showPromoCodeInput(false)
            // Validate new promo code
            val promoCode =
                requireView().findViewById<EditText>(R.id.newPromoCodeInput).text.toString()
            viewModel.validateAndAddPromoCode(promoCode)
        }


        requireView().findViewById<RecyclerView>(R.id.checkoutLineItems).adapter = lineItemsAdapter
        requireView().findViewById<RecyclerView>(R.id.checkoutLineItems).layoutManager =
            LinearLayoutManager(this.context!!)

        // Both selector adapters report to this fragment, and onItemSelected tells payment methods
        // and promo codes apart by the item type.
        paymentMethodListAdapter.setItemSelectedListener(this)
        requireView().findViewById<RecyclerView>(R.id.paymentMethodList).adapter =
            paymentMethodListAdapter
        requireView().findViewById<RecyclerView>(R.id.paymentMethodList).layoutManager =
            LinearLayoutManager(this.context!!)

        promoCodeListAdapter.setItemSelectedListener(this)
        requireView().findViewById<RecyclerView>(R.id.promoCodeList).adapter = promoCodeListAdapter
        requireView().findViewById<RecyclerView>(R.id.promoCodeList).layoutManager =
            LinearLayoutManager(this.context!!)

        // Clicks stay off until the completedPayment observer turns them back on, so a second tap
        // cannot start another charge; the analytics attempt records giveAmount, not the total
        // charged.
        requireView().findViewById<Button>(R.id.chargeBtn).setOnClickListener {
            requireView().findViewById<Button>(R.id.chargeBtn).isClickable = false
            this.trackDonationAttemptAnalytics(viewModel.givingRequest.giveAmount)
            this.viewModel.processDonation()
        }

        // Placeholder rows cover the line item and payment method lists until their observers
        // deliver the first data.
        this.showShimmerSkeleton(true)

        requireView().findViewById<AppBarLayout>(R.id.profileAppBar).addOnOffsetChangedListener(this);

        requireView().findViewById<RadioButton>(R.id.tippingOpt1).setOnClickListener(clickListener);
        requireView().findViewById<RadioButton>(R.id.tippingOpt2).setOnClickListener(clickListener);
        requireView().findViewById<RadioButton>(R.id.tippingOpt3).setOnClickListener(clickListener);
        requireView().findViewById<RadioButton>(R.id.tippingOpt4).setOnClickListener(clickListener);

        requireView().findViewById<RadioButton>(R.id.tippingOpt1).setOnCheckedChangeListener(checkListener);
        requireView().findViewById<RadioButton>(R.id.tippingOpt2).setOnCheckedChangeListener(checkListener);
        requireView().findViewById<RadioButton>(R.id.tippingOpt3).setOnCheckedChangeListener(checkListener);
        requireView().findViewById<RadioButton>(R.id.tippingOpt4).setOnCheckedChangeListener(checkListener);

        // Keys must match the amounts chosen in clickListener so that the observer can find the
        // button for a value the view model emits.
        tipBtns[0.0f] = requireView().findViewById(R.id.tippingOpt1);
        tipBtns[1.0f] = requireView().findViewById(R.id.tippingOpt2);
        tipBtns[2.0f] = requireView().findViewById(R.id.tippingOpt3);
        tipBtns[5.0f] = requireView().findViewById(R.id.tippingOpt4);

        // Starts every checkout with no tip; the selectedTipOption observer then checks the first
        // button through callOnClick.
        viewModel.setTippingOption(0.0f)
        this.displayTippingSection(viewModel)
    }

    /**
     * Fills the static header from the view model: charge button text, profile photo, toolbar
     * title and fonts, and the promo link's visibility.
     */
    private fun initFragment(){
        val citygoer: BeaconHolder = viewModel.holder
        val request : GivingRequest = viewModel.givingRequest

        // In FTUX mode the button shows fixed text instead of the amount; the checkoutLineItems
        // observer later overwrites this text from the charge line item.
        requireView().findViewById<Button>(R.id.chargeBtn).text = if(viewModel.useFTUXPromoCode) "Invest $1, on us." else "Charge ${Payment.getDisplayCurrency(request.totalToCharge)}"
        Glide.with(this)
            .load(citygoer.photo)
            .into(requireView().findViewById<ImageView>(R.id.checkoutProfileImageView))

        requireView().findViewById<CollapsingToolbarLayout>(R.id.checkoutToolbarLayout).title = this.getFormattedTittle(request.giveAmount, request.isRecurringGiving, citygoer.firstName)
        requireView().findViewById<CollapsingToolbarLayout>(R.id.checkoutToolbarLayout).setExpandedTitleTypeface(Fonts.createTypeFace(context, "manrope-semibold.otf"))
        requireView().findViewById<CollapsingToolbarLayout>(R.id.checkoutToolbarLayout).setCollapsedTitleTypeface(Fonts.createTypeFace(context, "manrope-extrabold.otf"))

        // Optional promo code
        requireView().findViewById<TextView>(R.id.applyPromoCodeTxt).visibility = if(this.viewModel.isPendingPayment || this.viewModel.useFTUXPromoCode) View.GONE else View.VISIBLE

    }

    /**
     * For recurring giving it builds a two-font explanation and hides the promo link; otherwise it
     * hides the explanation and its label.
     */
    private fun showRecurringGivingText(request : GivingRequest){

        if(request.isRecurringGiving){
            val text = getString(R.string.recurring_giving_explanation, FormatUtils().formatNumberToCurrency(request.monthlyRecurringChargeBig), request.formattedRecurringGiving())
            // The formatted string must contain " will": everything before it gets the extrabold
            // face and everything from it onward the light face; if it is missing, indexOf returns
            // -1 and setSpan rejects the negative end.
            val indexOfWill: Int = text.indexOf(" will")
            val spannable = SpannableString(text)
            val extrabold: Typeface = Fonts.createTypeFace(this.context!!, "manrope-extrabold.otf")
            val regular: Typeface = Fonts.createTypeFace(this.context!!, "manrope-light.otf")
            spannable.setSpan(CustomTypefaceSpan(extrabold),0, indexOfWill, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(CustomTypefaceSpan(regular),indexOfWill, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            this.requireView().findViewById<TextView>(R.id.recurringGivingText).text = spannable

            this.requireView().findViewById<TextView>(R.id.applyPromoCodeTxt).visibility = View.GONE

        }else{
            requireView().findViewById<TextView>(R.id.recurringGivingText).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.recurringGivingLabel).visibility = View.GONE
        }
    }

    /**
     * Wires every view model stream to its rendering method; all observers use viewLifecycleOwner
     * so they stop when the view is destroyed.
     */
    private fun setupViewModelListeners(){
        viewModel.paymentMethodItems.observe(viewLifecycleOwner, Observer {
            this.displayPaymentMethods(it)
        })

        viewModel.checkoutLineItems.observe(viewLifecycleOwner, Observer {

            // Stipend line items get this fragment as their action so a tap on their help control
            // reaches onHelpActionClicked.
            for (item in it){
                if(item.itemType == LineItem.STIPEND_ITEM){
                    item.action = this;
                }
            }

            // The charge line item's amount drives the button text, so the label follows tips and
            // promo codes once the view model recomputes the items.
            val chargeItem = it.find { it.itemType == LineItem.CHARGE_ITEM }
            if(chargeItem != null){
                requireView().findViewById<Button>(R.id.chargeBtn).text = if(viewModel.useFTUXPromoCode) "Invest $1, on us." else "Charge ${FormatUtils().formatNumberToCurrency(chargeItem.amount)}"
            }

            this.displayLineItems(it)
            // The recurring explanation is rebuilt on every line item update from the current
            // giving request.
            this.showRecurringGivingText(viewModel.givingRequest)
        })

        viewModel.selectedTipOption.observe(viewLifecycleOwner, Observer {
            // callOnClick re-runs clickListener, which checks the matching button and sends the
            // value back to the view model through setTippingOption.
            tipBtns[it]!!.callOnClick()
        })

        // A scanned card is turned into a Braintree token using the view model's client token;
        // month and year are passed as strings, and the result arrives in onNonceCreated or
        // onError.
        viewModel.scannedCreditCard.observe(viewLifecycleOwner, Observer {
            if(it != null){
                braintreeHelper!!.createCardToken(viewModel.braintreeToken.token, it.cardNumber, it.expiryMonth.toString(), it.expiryYear.toString(), it.cvv)
            }
        })

        viewModel.promoCodeItems.observe(viewLifecycleOwner, Observer {
            this.displayPromoCodes(it)
        })

        // A null payment only re-enables the charge button; a non-null one is tracked and handed
        // to the host along with the view model's recurring flag.
        viewModel.completedPayment.observe(viewLifecycleOwner, Observer {
            if(it != null){
                this.trackDonationAnalytics(it.charged, it.transactionId)
                this.listener!!.checkoutFinished(it, this.viewModel.isRecurringGiving)
            }
            requireView().findViewById<Button>(R.id.chargeBtn).isClickable = true
        })

        viewModel.newPaymentMethodSavedInVault.observe(viewLifecycleOwner, Observer {
            this.trackPaymentInfoAdded()
        })

        // Charging stays disabled until the view model reports that its processing rules loaded.
        viewModel.processingRulesLoadedSuccessfully.observe(viewLifecycleOwner, Observer { success ->
            requireView().findViewById<Button>(R.id.chargeBtn).isEnabled = success
        })
    }

    /**
     * Installs the fragment's toolbar as the activity's action bar; the back arrow calls the
     * host's back instead of popping the fragment itself.
     */
    private fun setupToolBar(){
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.checkoutToolbar))
        requireView().findViewById<Toolbar>(R.id.checkoutToolbar).navigationIcon = context!!.getDrawable(R.drawable.ic_purple_circle_left_karret)
        requireView().findViewById<Toolbar>(R.id.checkoutToolbar).setNavigationOnClickListener {
            this.listener!!.back()
        }
    }

    private fun showLoading(show : Boolean){
        if(show){
            requireView().findViewById<FullScreenLoader>(R.id.checkoutLoader).visibility = View.VISIBLE
        }else{
            requireView().findViewById<FullScreenLoader>(R.id.checkoutLoader).visibility = View.GONE
        }
    }


    /**
     * Binds three placeholder rows over each list; hiding uses safe calls, so it does nothing if
     * show was never called.
     */
    private fun showShimmerSkeleton(show : Boolean){
        if(show){
            Log.d("CHECKOUT", "SOME LOGS...")
            this.lineItemsSkeletonScreen = Skeleton.bind(requireView().findViewById<RecyclerView>(R.id.checkoutLineItems))
                .adapter(lineItemsAdapter)
                .load(R.layout.shimmer_checkout_detail_layout)
                .count(3)
                .show()

            this.paymentMethodsSkeletonScreen = Skeleton.bind(requireView().findViewById<RecyclerView>(R.id.paymentMethodList))
                .adapter(paymentMethodListAdapter)
                .load(R.layout.shimmer_item_selector_layout)
                .count(3)
                .show()
        } else {
            lineItemsSkeletonScreen?.hide()
            paymentMethodsSkeletonScreen?.hide()
        }
    }

        /**
         * Swaps in the new list object and redraws everything, then hides the shimmer; later
         * updates make the hide call again.
         */
        private fun displayLineItems(items: ArrayList<LineItem>){
        lineItemsAdapter.lineItems = items
        lineItemsAdapter.notifyDataSetChanged()

            // Dismiss the line items shimmer
            this.lineItemsSkeletonScreen?.hide()
    }

    /**
     * The list is cast to the adapter's element type; the cast is unchecked at runtime because of
     * generic erasure, and the adapter receives the same list object.
     */
    private fun displayPaymentMethods(items: ArrayList<PaymentMethodItem>){
        paymentMethodListAdapter.setItems(items as ArrayList<ItemSelectorItem>)
        paymentMethodListAdapter.notifyDataSetChanged()

        // Dismiss the payment methods shimmer
        this.paymentMethodsSkeletonScreen?.hide()
    }

    /**
     * When hidden, the adapter keeps whatever items it held before, because it is only updated in
     * the visible branch.
     */
    private fun displayPromoCodes(items: ArrayList<PromoCodeItem>){
        // Hide promo codes container if there are none or user comes from FTUX
        if(items.isEmpty() || this.viewModel.useFTUXPromoCode) {
            requireView().findViewById<RecyclerView>(R.id.promoCodeList).visibility = View.GONE
        }else{
            requireView().findViewById<RecyclerView>(R.id.promoCodeList).visibility = View.VISIBLE
            promoCodeListAdapter.setItems(items as ArrayList<ItemSelectorItem>)
            promoCodeListAdapter.notifyDataSetChanged()
        }
    }

    private fun showPromoCodeOverGiving() {
        requireView().findViewById<TextView>(R.id.paymentMethodsLabel).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.paymentMethodList).visibility = View.GONE
    }

    private fun showPaymentMethods() {
        requireView().findViewById<TextView>(R.id.paymentMethodsLabel).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.paymentMethodList).visibility = View.VISIBLE
    }

    /**
     * Swaps the bottom charge area and placeholder image for the promo code entry section, or back
     * again when show is false.
     */
    fun showPromoCodeInput(show: Boolean) {
        if(show){
            requireView().findViewById<ConstraintLayout>(R.id.chargeFloatingSection).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.placeHolderImage).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.newPromoCodeSection).visibility = View.VISIBLE
        }else{
            requireView().findViewById<ConstraintLayout>(R.id.chargeFloatingSection).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.placeHolderImage).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.newPromoCodeSection).visibility = View.GONE
        }
    }

    /**
     * Builds a new dialog on every call with the formatted giving amount and shows it on the child
     * fragment manager under a fixed tag.
     */
    private fun showStipendDialog(holderName : String, donation : Float) {
        bottomSheetDialog = StipendBottomSheetDialog.newInstance(holderName,  Payment.getDisplayCurrency(donation))
        bottomSheetDialog!!.show(childFragmentManager, STIPPEND_FRAGMENT_TAG)
    }

    /**
     * Hides the tipping block for FTUX checkouts, pending payments and holders without an
     * organization; otherwise it picks a title by whether the organization is hidden and whether
     * giving recurs.
     */
    private fun displayTippingSection(viewModel: CheckoutViewModel){

        val organization = viewModel.holder.organization

        val tip = (viewModel.isFromFTUX || viewModel.isPendingPayment || organization ==  null)

        requireView().findViewById<ConstraintLayout>(R.id.tippingContainer).visibility = if(tip) View.GONE else View.VISIBLE

        if(!tip) {
            val tippingTitle = if (viewModel.holder.organization.isHidden) {
                getString(R.string.checkout_tipping_title_org_hidden)
            } else {
                if (viewModel.isRecurringGiving) {
                    getString(R.string.checkout_tipping_title_recurring, organization.name)
                } else {
                    getString(R.string.checkout_tipping_title_one_time, organization.name)
                }
            }

            requireView().findViewById<TextViewWithTypeface>(R.id.tippingTitle).text = tippingTitle

            requireView().findViewById<TextViewWithTypeface>(R.id.tippingSubtitle).text =
                getString(R.string.checkout_tipping_description, viewModel.holder.firstName)
        }

    }

    /**
     * Whole amounts are shown as a dollar sign and integer, other amounts through
     * getDisplayCurrency; for example, 25.0 recurring gives "$25 to holderName / month", while
     * 12.5 routes through getDisplayCurrency.
     */
    private fun getFormattedTittle(amount : Float, isRecurringGiving: Boolean, holderName : String) : String{

        var text = ""
        if(isRecurringGiving){
            // The value is the fractional part; any value above zero marks the amount as not
            // whole.
            val isFloat = Math.abs(amount - amount.toInt())
            text = if (isFloat > 0f)
                "${Payment.getDisplayCurrency(amount)} to $holderName / month"
            else
                "$${amount.toInt()} to $holderName / month"
        }else{
            val isFloat = Math.abs(amount - amount.toInt())
            text = if (isFloat > 0f)
                "${Payment.getDisplayCurrency(amount)} to $holderName"
            else
                "$${amount.toInt()} to $holderName"
        }

        return text
    }

    /**
     * Must be implemented by the hosting activity; it supplies the shared view model and receives
     * navigation and completion events.
     */
    interface CheckoutFragmentListener {
        fun back()

        /**
         * Recurring defaults to false when callers omit it.
         */
        fun checkoutFinished(completedPayment: Payment, isRecurringGiving: Boolean = false)

        fun getViewModel(): CheckoutViewModel
    }


    /**
     * A PayPal nonce is kept as a one-time code when the view model does not require a vault
     * payment method; all other nonces, including scanned cards, are sent to be saved as a payment
     * method.
     */
    override fun onNonceCreated(paymentMethodNonce: PaymentMethodNonce) {
        val targetNonce = paymentMethodNonce.nonce

        val isVaultNonce: Boolean
        isVaultNonce = if (paymentMethodNonce.javaClass == PayPalAccountNonce::class.java) {
            !viewModel.requiredVaultPaymentMethod()
        } else {
            false
        }

        if (isVaultNonce) {
            viewModel.setPayPalOneTimeCode(targetNonce)
        } else {
            // True when the observed list is null or empty, so the first request argument is true
            // only when at least one payment method item is already shown.
            val hasPaymentMethods = viewModel.paymentMethodItems.value == null || viewModel.paymentMethodItems.value!!.isEmpty()


            val request = PaymentMethodSaveRequest(!hasPaymentMethods, targetNonce, paymentMethodNonce.typeLabel, paymentMethodNonce.description)
            viewModel.savePaymentMethod(request)
        }
    }

    /**
     * Cancelling only logs; the screen state is left as it was.
     */
    override fun onBraintreeCancel() {
        Log.d("CHECKOUT_FORM", "Braintree cancel")
    }

    /**
     * Braintree failures surface through the view model's error stream with a fixed message and
     * reporting turned off.
     */
    override fun onError(error: Exception) {
        Log.e("BraintreeHelper", "Braintree Error on checkout => ", error)
        viewModel.error.value = SamaritanErrorBuilder()
            .setDisplayMessage("Error while creating payment method token")
            .setMessage("Error while creating payment method token")
            .setShouldReport(false)
            .build()
    }

    /**
     * Device data is stored on the shared giving request.
     */
    override fun onDeviceDataGenerated(deviceData: String) {
        viewModel.givingRequest.deviceData = deviceData
    }

    /**
     * Intentionally left empty; only selections are handled by this screen.
     */
    override fun onItemSubmit(item: ItemSelectorItem?, input: String?, cancel: Boolean) {
    }

    /**
     * LOADING rows are ignored. New or vault payment methods go to the view model, add buttons
     * start the card scanner or a PayPal flow, and promo codes toggle their selection.
     */
    override fun onItemSelected(item: ItemSelectorItem) {

        if(item.subType == ItemSelectorItem.ElementSubType.LOADING){
            return
        }

        if(item.isPaymentMethod()){
            item as PaymentMethodItem
            if(item.subType == ItemSelectorItem.ElementSubType.PAYMENT_METHOD_NEW || item.subType == ItemSelectorItem.ElementSubType.PAYMENT_METHOD_VAULT){
                viewModel.handlePaymentMethodSelection(item)
            }else if(item.subType == ItemSelectorItem.ElementSubType.PAYMENT_METHOD_BUTTON){

                if(item.isCreditCard()){
                    AppNavigator.getInstance().goToCardIO(context!!)
                }else if(item.isPayPal()){
                    // With a vault payment method required, PayPal creates a nonce; otherwise it
                    // requests a token for the current total, and either way the result returns
                    // through onNonceCreated.
                    if(viewModel.requiredVaultPaymentMethod()) {
                        braintreeHelper?.createPayPalNonce(viewModel.braintreeToken.token)
                    }else{
                        braintreeHelper?.createPayPalToken(viewModel.braintreeToken.token, viewModel.givingRequest.totalToCharge)
                    }

                }
            }

        }else if(item.isPromoCode()){
            item as PromoCodeItem
            // The view model receives the opposite of the item's current selection state, so each
            // tap toggles the promo code.
            val newState = !item.isSelected()
            viewModel.onPromoSelectionStateChanged(item, newState)
        }
    }

    // APP BAR ANIMATION
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {

        // The ratio runs from 0 when expanded to 1 when collapsed; for example, an offset of -150
        // with a range of 300 gives 0.5, so the title is blanked, and a zero range gives NaN,
        // which also blanks it.
        val collapseFactor = abs(verticalOffset) * 1.0 / appBarLayout!!.totalScrollRange;
        if(collapseFactor == 1.0){
            requireView().findViewById<CollapsingToolbarLayout>(R.id.checkoutToolbarLayout).title = this.title
        }else if(collapseFactor == 0.0){
            requireView().findViewById<CollapsingToolbarLayout>(R.id.checkoutToolbarLayout).title = this.title
        }else{
            requireView().findViewById<CollapsingToolbarLayout>(R.id.checkoutToolbarLayout).title = " "
        }
        Log.d("RECURING_GIVING", "addOnOffsetChangedListener verticalOffset => $verticalOffset")
    }

    /**
     * Records a donation attempt with the amount under the "donation" key.
     */
    private fun trackDonationAttemptAnalytics(donation : Float){
       var params = hashMapOf<String, Any>(
           "donation" to donation
       )
        AnalyticsTrackerHelper(this.context!!).measureDonationAttempt(params);
    }

    private fun trackPaymentInfoAdded(){
        AnalyticsTrackerHelper(this.context!!).measurePaymentInfoAdded();
    }

    /**
     * Records a completed donation with its charged total and transaction id.
     */
    private fun trackDonationAnalytics(total: Float, transactionId: String){
        var params = hashMapOf<String, Any>(
            "total" to total,
            "transaction_id" to transactionId
        )
        AnalyticsTrackerHelper(this.context!!).measureDonationEvent(params);
    }

    /**
     * Triggered by stipend line items, which receive this fragment as their action in the line
     * items observer.
     */
    override fun onHelpActionClicked() {
        this.showStipendDialog(this.viewModel.holder.firstName, this.viewModel.givingRequest.giveAmount)
    }

    companion object {

        /**
         * Tag used to find the stipend bottom sheet in the child fragment manager.
         */
        private const val STIPPEND_FRAGMENT_TAG = "STIPPEND_FRAGMENT_TAG"

        /**
         * Takes no arguments; all data comes from the host's view model after attach.
         */
        @JvmStatic
        fun newInstance()
                = CheckoutFragment()
    }
}
