/*
 * Runs the needs step of a visit form, where the user picks a suggested need or types a custom
 * one, enters an amount, and then saves or cancels. The fragment gets its `LCVFormViewModel` from
 * the hosting `LifeCareVisitActivity` in `onCreate`, and all of its handlers depend on it. The
 * entry point is the need label. From there, `onGoalSuggestionSelected` or the custom text's Done
 * action sets `currentNeed.description`, and `displaySelectedSuggestion` then rewrites the
 * statement and opens the amount row. `finishForm` either hands `currentNeed` to the view model or
 * discards it, and then resets every view through `resetForm`, which also replaces `currentNeed`
 * and `suggestions`. Observers on the view model's lists, plus the layout-completed callback, keep
 * the needs list, its divider, the statement and the add-more section in step with the data.
 */
package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import android.content.res.ColorStateList
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import org.valvolor.api.Models.Need
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.LinearLayoutManagerWithCallback
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.LifecareVisitForm.Components.ExpandingEditText
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalSugestionItem.LCVFormSuggestion
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalSugestionItem.LCVFormSuggestionAdapter
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalSugestionItem.LCVFormSuggestionViewHolder
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.NeedsList.NeedsListAdapter
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.NeedsList.NeedsListViewHolder
import org.valvolor.app.Activities.LifecareVisitForm.LCVFormViewModel
import org.valvolor.app.Activities.LifecareVisitForm.LifeCareVisitActivity
import org.valvolor.app.R
import org.valvolor.utils.Fonts

/**
 * Serves as the listener for needs-list row removals, for suggestion-row selections and for the
 * needs list's layout manager, which calls back after each layout pass.
 */
class NeedsFragment : BaseLCVFormFragment(),NeedsListViewHolder.NeedsListViewHolderListener
    , LCVFormSuggestionViewHolder.LCVFormSuggestionSelectedListener,LinearLayoutManagerWithCallback.LayoutCompletedListener {

    // Assigned in `onCreate` from the hosting activity's view model for the current profile. Every
    // view handler reads it, so it is set before `onViewCreated` runs.
    lateinit var viewModel: LCVFormViewModel
    // Holds the need being composed. Description and amount are written into this object, and
    // `resetForm` swaps in a fresh one after each save or cancel, so the fragment stops writing to
    // an object already passed to `addNewNeed`.
    private var currentNeed:Need = Need(true)
    // Row models for the suggestions list, whose `selected` flags are mutated in place.
    // `resetForm` rebuilds the list from `NEED_SUGGESTIONS`, so a previous selection mark does not
    // carry over to the next need.
    var suggestions: ArrayList<LCVFormSuggestion> = LCVFormSuggestion.fromStringList(LCVFormViewModel.NEED_SUGGESTIONS)

    companion object {
        @JvmStatic
        fun newInstance(): NeedsFragment = NeedsFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast means this fragment works only when hosted by `LifeCareVisitActivity`.
        val activity = this.activity as LifeCareVisitActivity
        this.viewModel  = activity.getViewModel(activity.getProfile())


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_needs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fonts are applied before any listener or observer can change label text or styling.
        setFonts()
        // Passing `this` makes the fragment the target of `onListLayoutCompleted`, which re-checks
        // list and divider visibility after each layout.
        val linearLayoutManagerWithCallback: LinearLayoutManagerWithCallback = LinearLayoutManagerWithCallback(requireContext(),this)
        requireView().findViewById<RecyclerView>(R.id.needsList).layoutManager = linearLayoutManagerWithCallback
        // The adapter starts empty. `needsObserver` replaces its list whenever the view model
        // emits.
        requireView().findViewById<RecyclerView>(R.id.needsList).adapter = NeedsListAdapter(arrayListOf<Need>(),
            this)

        // Rows are separated by the `lcvform_divider` drawable, laid out in the same orientation
        // as the layout manager.
        val dividerItemDecoration = DividerItemDecoration(requireContext(),
            linearLayoutManagerWithCallback.orientation
        )
        dividerItemDecoration.setDrawable(
            ContextCompat.getDrawable(requireContext(), R.drawable.lcvform_divider)!!
        )
        requireView().findViewById<RecyclerView>(R.id.needsList).addItemDecoration(dividerItemDecoration)


        // Shared by both text inputs. While either input has focus, p1 is true and the vertical
        // navigators are hidden; losing focus sets the value back to true.
        val adjustNavigatorDisplayFocusChange = object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, p1: Boolean) {
                viewModel.showVerticalNavigators.value = !p1
            }
        }
        requireView().findViewById<ExpandingEditText>(R.id.customNeedEditText).setOnFocusChangeListener(adjustNavigatorDisplayFocusChange)
        requireView().findViewById<EditText>(R.id.needAmountInput).setOnFocusChangeListener(adjustNavigatorDisplayFocusChange)

        // Done on the amount keyboard saves the need through the same path as tapping the finish
        // button. The navigators are shown explicitly because the input may still hold focus. Any
        // other action returns false, so the system handles it as usual.
        requireView().findViewById<EditText>(R.id.needAmountInput).setOnEditorActionListener(
            object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    var handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        handled = true
                        viewModel.showVerticalNavigators.value = true
                        requireView().findViewById<Button>(R.id.needsFinishBtn).performClick()
                        (activity as BaseActivity).hideKeyboard(activity)
                    }
                    return handled
                }
            }
        )





        // Tapping the add-more area only reveals the need statement container. It does not reset
        // or touch `currentNeed`.
        requireView().findViewById<ConstraintLayout>(R.id.addMoreContainer).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    addNewNeed()
                }
            }
        )



        // On every emission, the adapter gets the new list and is fully refreshed. An empty list
        // hides the list and its first divider, shows the statement and hides add-more; a
        // non-empty list does the reverse.
        val needsObserver: Observer<ArrayList<Need>> =
            Observer<ArrayList<Need>> { needsList ->
                val needsListView = requireView().findViewById<RecyclerView>(R.id.needsList)
                val needsListDividerView  = requireView().findViewById<View>(R.id.needsFirstDivider)
                val adapter:NeedsListAdapter = needsListView.adapter as NeedsListAdapter
                val divider_view_visibility:Int = if (needsList.isEmpty())  View.GONE else View.VISIBLE
                needsListDividerView.visibility = divider_view_visibility
                adapter.needsList = needsList
                adapter.notifyDataSetChanged()



                if(needsList.isEmpty()){
                    this.showStatement(true)
                    this.showAddMoreSection(false)
                    needsListView.visibility = View.GONE

                }
                else {
                    needsListView.visibility = View.VISIBLE
                    this.showStatement(false)
                    this.showAddMoreSection(true)
                }
            }

        // The "from last month" label is visible only while the active needs list is neither null
        // nor empty.
        val activeNeedsObserver: Observer<ArrayList<Need>> =
            Observer<ArrayList<Need>> { activeNeedsList ->
                requireView().findViewById<TextViewWithTypeface>(R.id.needsFromLastMonthLabel).visibility = if(activeNeedsList.isNullOrEmpty()) View.GONE else View.VISIBLE
            }


        // The fragment's view lifecycle is the lifecycle owner for both observers.
        viewModel.needsList.observe(viewLifecycleOwner,needsObserver)
        viewModel.activeNeeds.observe(viewLifecycleOwner,activeNeedsObserver)




        // Used by both the add icon and the add-another text. It brings back the statement and
        // hides the add-more section, so a new need can be started.
        val adjustDisplayOnClickListener:View.OnClickListener = object  : View.OnClickListener{
            override fun onClick(v: View?) {
                showStatement(true)
                showAddMoreSection(false)
            }
        }

        // Builds the suggestions list for the initial `currentNeed`. A suggestion is pre-marked
        // only if its text matches the need's description.
        this.setupGoalSuggestions(this.suggestions,
            this.currentNeed.getDescription())


        requireView().findViewById<IconTextView>(R.id.addIconTextView).setOnClickListener(adjustDisplayOnClickListener)
        requireView().findViewById<TextView>(R.id.addAnotherBtn).setOnClickListener(adjustDisplayOnClickListener)
        // Opening the need picker highlights the need label and shows the selection container
        // together with its suggestions.
        requireView().findViewById<TextView>(R.id.needLabel).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    changeTextViewToActive(requireView().findViewById<TextView>(R.id.needLabel))
                    showCurrentNeedSelectionContainer(true)
                    showNeedsSuggestionsContainer(true)

                }
            }
        )


        // Choosing to write your own need hides the suggestions and swaps the custom button for
        // the editable text field.
        requireView().findViewById<TextView>(R.id.customNeedBtnLabel).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    showNeedsSuggestionsContainer(false)
                    showCustomNeed(true)

                }
            }
        )



        // The custom text is accepted only on Done and only if it is not blank. For example, "   "
        // is ignored and the method returns false, while " Rent " is stored as typed, spaces
        // included. On acceptance, the pickers close and the amount row opens before the statement
        // is redrawn.
        requireView().findViewById<ExpandingEditText>(R.id.customNeedEditText).setOnEditorActionListener(
            object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    var handled = false;
                    val customNeedText = v!!.text.toString()
                    if (actionId == EditorInfo.IME_ACTION_DONE && customNeedText.isNotBlank()) {
                        showNeedsSuggestionsContainer(false)
                        showCustomNeed(false)
                        showNeedsSuggestionsContainer(false)
                        showCurrentNeedSelectionContainer(false)
                        showNeedAmount(true)

                        this@NeedsFragment.currentNeed.description = customNeedText //set the new need description
                        handled = true
                        (activity as BaseActivity).hideKeyboard(activity)
                        // Redraws the statement with the typed need and moves on to the amount
                        // entry, the same as picking a suggestion does.
                        displaySelectedSuggestion(this@NeedsFragment.currentNeed.description)

                    }

                    return handled
                }
            }
        )

        // The finish button is the only save path. The amount keyboard's Done reaches it through
        // `performClick`.
        val finishBtn:Button =  requireView().findViewById<Button>(R.id.needsFinishBtn)
        finishBtn.setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    finishForm(true)
                }
            }
        )

        // Tapping anywhere in the custom-need container opens the edit field, just as tapping its
        // label does.
        requireView().findViewById<LinearLayout>(R.id.customNeedContainer).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    showCustomNeed(true)
                }
            }
        )

        // Cancelling resets the form without adding the need. `finishForm` leaves the add-more
        // section showing and the statement hidden, so when the view model's current needs are
        // empty, this restores the statement and hides add-more again.
        val cancelAddingNeed = object : View.OnClickListener{
            override fun onClick(p0: View?) {
                finishForm(false)
                // This reads `currentNeeds`, a separate LiveData from the `needsList` that the
                // list view observes. It must hold a value when cancel is tapped.
                val needs =  viewModel.currentNeeds.value!!
                if (needs.isEmpty()){
                    showStatement(true)
                    showAddMoreSection(false)
                }
            }
        }
        val cancelActionBtn:TextView = requireView().findViewById<TextView>(R.id.deleteNeedBtn)
        cancelActionBtn.setOnClickListener(cancelAddingNeed)
        // The text button and the icon share one handler, so both cancel the same way.
        requireView().findViewById<IconTextView>(R.id.cancelNeedIconTextView).setOnClickListener(cancelAddingNeed)



    }

    // Only makes the statement container visible. The rest of the form state is left as
    // `finishForm` or `resetForm` last set it.
    private fun addNewNeed(){
        requireView().findViewById<LinearLayout>(R.id.needStatementContainer).visibility = View.VISIBLE
    }

    // `isNewNeed` is read before `removeNeed`, because the item at `position` may no longer be
    // there afterwards. `removeNeed` runs for every need, but the adapter is told about a removed
    // row only when the need was new.
    override fun onNeedRemoveClick(position: Int) {
        val needsList = viewModel.needsList.value!!
        val need = needsList[position]
        val shouldRemoveNeed = need.isNewNeed

        viewModel.removeNeed(position)



        if (shouldRemoveNeed) {
            val needsListView = requireView().findViewById<RecyclerView>(R.id.needsList)
            (needsListView.adapter as NeedsListAdapter).notifyItemRemoved(position)
        }

        // Only after removing a new need, and only if the view model's current needs are now
        // empty, does the empty-state layout return: the statement is shown and add-more is
        // hidden.
        if (shouldRemoveNeed){
            val needs =  viewModel.currentNeeds.value!!
            if (needs.isEmpty()){
                showStatement(true)
                showAddMoreSection(false)
            }
        }

    }

    private fun showAddMoreSection(show:Boolean){
        if (show) requireView().findViewById<ConstraintLayout>(R.id.addMoreContainer).visibility = View.VISIBLE
        else requireView().findViewById<ConstraintLayout>(R.id.addMoreContainer).visibility = View.GONE
    }

    // Showing also reveals the first statement arrow. Hiding leaves that arrow as it is;
    // `showNeedAmount(true)` and `resetForm` are what hide it.
    private fun showStatement(show:Boolean){
        if (show) {
            requireView().findViewById<ConstraintLayout>(R.id.statementContainer1).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.statementContainer2).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.firstStatementArrow).visibility = View.VISIBLE

        }
        else {
            requireView().findViewById<ConstraintLayout>(R.id.statementContainer1).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.statementContainer2).visibility = View.GONE
        }
    }

    private fun showCurrentNeedSelectionContainer(show:Boolean){
        if (show) requireView().findViewById<LinearLayout>(R.id.currentNeedSelectionContainer).visibility = View.VISIBLE
        else requireView().findViewById<LinearLayout>(R.id.currentNeedSelectionContainer).visibility = View.GONE
    }

    private fun showNeedsSuggestionsContainer(show:Boolean){
        if (show)requireView().findViewById<LinearLayout>(R.id.needsSuggestionsContainer).visibility = View.VISIBLE
        else requireView().findViewById<LinearLayout>(R.id.needsSuggestionsContainer).visibility = View.GONE
    }

    // Marks at most one suggestion as selected: the first whose text equals `selection` once both
    // are lowercased in the default locale and every whitespace run is collapsed to one space. For
    // example, "Home  Repair" matches "home repair" at its index. Other flags are never cleared
    // here. Each call installs a new layout manager and a new adapter over the given list.
    private fun setupGoalSuggestions(goalSuggestions: ArrayList<LCVFormSuggestion>, selection:String){

                    var selectedSuggestionPosition = -1
                    var goalSuggestionPosition = 0

                    // Mark the suggestion matching the current selection, ignoring case and repeated whitespace
                    for(suggestion in goalSuggestions){
                        val suggestionText = selection.lowercase(Locale.getDefault()).replace(Regex("\\s+"), " ")
                        val goalText = suggestion.suggestion.lowercase(Locale.getDefault()).replace(Regex("\\s+"), " ")

                        if (suggestionText == goalText){
                            selectedSuggestionPosition = goalSuggestionPosition
                            break;
                        }

                        goalSuggestionPosition +=1
                    }


                    // If nothing matches, `selectedSuggestionPosition` stays at -1 and no row is
                    // marked.
                    if(selectedSuggestionPosition >= 0){
                        goalSuggestions[selectedSuggestionPosition].selected = true
                    }
                    val layoutManager = LinearLayoutManager(this.getContext())
                    requireView().findViewById<RecyclerView>(R.id.needsSuggestionsList).layoutManager = layoutManager
                    // The adapter is handed the very list object it displays.
                    // `onGoalSuggestionSelected` indexes `this.suggestions` by row position, and
                    // that only lines up because every caller passes `this.suggestions`.
                    requireView().findViewById<RecyclerView>(R.id.needsSuggestionsList).adapter = LCVFormSuggestionAdapter(goalSuggestions,this)


    }

    // Has three modes, and every mode first hides the suggestions container. `show` swaps the
    // button for the edit field. `selected` styles the button as chosen and fills the field with
    // the text. Otherwise, the button is restyled as unselected, the field is cleared and the
    // button comes back. `customNeedText` must be non-empty, because its first character is read.
    private fun showCustomNeed(show: Boolean, selected: Boolean = false, customNeedText:String = "Write your own...") {

        // Capitalize the first character of the text
        val displayedNeedText = customNeedText.replaceFirst(customNeedText.get(0), customNeedText.get(0).uppercaseChar(), false)


        this.showNeedsSuggestionsContainer(false)
        if (show) {
            requireView().findViewById<FrameLayout>(R.id.customNeedBtn).visibility = View.GONE
            requireView().findViewById<ExpandingEditText>(R.id.customNeedEditText).visibility = View.VISIBLE

        } else if (selected) {
            requireView().findViewById<FrameLayout>(R.id.customNeedBtn).background =
                requireContext().getDrawable(R.drawable.lcv_selected_round_square_btn)
            requireView().findViewById<IconTextView>(R.id.customNeedCheckMark).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.customNeedBtnLabel).setTextColor(
                ContextCompat.getColor(
                requireContext(),
                R.color.white
            ))
            requireView().findViewById<ExpandingEditText>(R.id.customNeedEditText).setText(displayedNeedText)

        } else {


            requireView().findViewById<FrameLayout>(R.id.customNeedBtn).background =
                requireContext().getDrawable(R.drawable.lcv_unselected_round_square_btn)
            requireView().findViewById<IconTextView>(R.id.customNeedCheckMark).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.customNeedBtnLabel).setTextColor(
                ContextCompat.getColor(
                requireContext(),
                R.color.light_purple4
            ))
            requireView().findViewById<ExpandingEditText>(R.id.customNeedEditText).setText("")

            //show the default container
            requireView().findViewById<FrameLayout>(R.id.customNeedBtn).visibility = View.VISIBLE
            requireView().findViewById<ExpandingEditText>(R.id.customNeedEditText).visibility = View.GONE

        }

    }

    // Showing hides the first arrow, then reveals the action buttons and the second arrow. Hiding
    // only hides the action buttons; `resetForm` clears the second arrow.
    private fun showNeedAmount(show:Boolean){
        if(show) {
            requireView().findViewById<ImageView>(R.id.firstStatementArrow).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.actionsContainer).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.secondStatementArrow).visibility = View.VISIBLE
        }
        else requireView().findViewById<LinearLayout>(R.id.actionsContainer).visibility = View.GONE
    }

    // With `saveNeed` set, the typed amount is stored on `currentNeed` and the need goes to the
    // view model; without it, nothing is added. Both paths then close every picker, hide the
    // statement, show add-more and call `resetForm`. `resetForm` runs last and rebuilds the
    // suggestions from a fresh Need.
    private fun finishForm(saveNeed:Boolean){
        if(saveNeed) {

            // An empty amount counts as 0. Non-empty text that does not parse as a float also
            // counts as 0.
            val needAmount = if (requireView().findViewById<EditText>(R.id.needAmountInput).text.toString().isNotEmpty()) (requireView().findViewById<EditText>(R.id.needAmountInput).text.toString().toFloatOrNull() ?: 0.toFloat()) else 0.toFloat()
            // For example, "12.5" is stored as 12.5f and "" is stored as 0f.
            this.currentNeed.amount = needAmount
            // The same `currentNeed` object is passed on. `resetForm` then replaces the field, so
            // later edits go to a new Need.
            viewModel.addNewNeed(currentNeed)
            val needsListView = requireView().findViewById<RecyclerView>(R.id.needsList)
            needsListView.visibility = View.VISIBLE
            // The list is made visible and fully refreshed here, without waiting for the observer.
            // `onListLayoutCompleted` hides it again after layout if the adapter's list is empty.
            needsListView.adapter!!.notifyDataSetChanged()


        }

        this.showCustomNeed(false)
        this.showNeedAmount(false)
        this.showNeedsSuggestionsContainer(false)
        this.showCurrentNeedSelectionContainer(false)
        this.showStatement(false)
        this.setupGoalSuggestions(this.suggestions,
            this.currentNeed.getDescription())
        this.showAddMoreSection(true)
        resetForm()
    }

    // Returns the statement to its starting state: the bare prefix in extrabold dark blue, an
    // unselected need label and the undefined cost style. It also replaces `currentNeed` and
    // `suggestions`, clears the amount and hides both statement arrows.
    private fun resetForm() {
        val currentNeedPrefix = requireContext().getString(R.string.current_need_prefix_label);
        val currentNeedSpannableString = SpannableString(currentNeedPrefix);
        val typeface = Fonts.createTypeFace(this.requireContext(),"manrope-extrabold.otf");
        val fontColor = ContextCompat.getColor(requireContext(), R.color.dark_blue)
        // Both spans cover the whole prefix, from 0 to its length, so the entire label gets the
        // font and the colour.
        currentNeedSpannableString.setSpan(CustomTypefaceSpan(typeface), 0 , currentNeedPrefix.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        currentNeedSpannableString.setSpan(ForegroundColorSpan(fontColor),0,currentNeedPrefix.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // The need label was hidden by `displaySelectedSuggestion`, so it is both restyled and
        // made visible again.
        changeTextViewToUnselected(requireView().findViewById<TextView>(R.id.needLabel))
        requireView().findViewById<TextView>(R.id.needPrefixLabel).text = currentNeedSpannableString
        requireView().findViewById<TextView>(R.id.needLabel).visibility = View.VISIBLE
        displayUndefinedAction()

        this.currentNeed = Need(true)
        // A new suggestions list is built before `setupGoalSuggestions`, so no row is still marked
        // from the previous need.
        this.suggestions = LCVFormSuggestion.fromStringList(LCVFormViewModel.NEED_SUGGESTIONS)
        this.setupGoalSuggestions(this.suggestions,
            this.currentNeed.getDescription())
        this.showCustomNeed(false)
        requireView().findViewById<EditText>(R.id.needAmountInput).setText("")
        requireView().findViewById<ImageView>(R.id.firstStatementArrow).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.secondStatementArrow).visibility = View.GONE

    }

    // Two font groups are used: extrabold for the statement, titles, amount and action buttons,
    // and medium for the cost label and the need label.
    private fun setFonts(){
        Fonts.apply(requireContext(),
            arrayOf(requireView().findViewById<TextView>(R.id.needPrefixLabel),
                requireView().findViewById<TextView>(R.id.needSuffixLabel),
                requireView().findViewById<TextView>(R.id.currentNeedsTitle),
                requireView().findViewById<TextView>(R.id.currentNeedSuggestionsTitle),
                requireView().findViewById<TextView>(R.id.addAnotherBtn),
                requireView().findViewById<TextView>(R.id.needDollarSign),
                requireView().findViewById<TextView>(R.id.needAmountInput),
                requireView().findViewById<TextView>(R.id.deleteNeedBtn),
                requireView().findViewById<TextView>(R.id.needsFinishBtn)
            ),"manrope-extrabold.otf")

        Fonts.apply(requireContext(),
            arrayOf(requireView().findViewById<TextView>(R.id.needCostLabel),
                requireView().findViewById<TextView>(R.id.needLabel)
            ),"manrope-medium.otf")




    }

    // Builds the prefix, a space and the lowercased need. The whole string is set in extrabold,
    // the prefix in dark blue and the need in `purple0`. For example, with an 8-character prefix
    // and "Rent", the full text is 13 characters long and the need spans 9 to 13. The need label
    // is then hidden and the cost step opens.
    private fun displaySelectedSuggestion(suggestion:String){
        val currentNeedPrefix = requireContext().getString(R.string.current_need_prefix_label);
        val fullText = "${currentNeedPrefix} ${suggestion.lowercase(Locale.getDefault())}"
        val currentNeedSpannableString = SpannableString(fullText);

        // `indexOf` returns the first occurrence of the lowercased need in the full text. The end
        // index adds the original suggestion's length.
        val startIndexOfNeed = fullText.indexOf(suggestion.lowercase(Locale.getDefault()))
        val endIndexOfNeed = startIndexOfNeed + suggestion.length
        val typeface = Fonts.createTypeFace(this.requireContext(),"manrope-extrabold.otf");
        val fontColor = ContextCompat.getColor(requireContext(), R.color.dark_blue)

        val goaldspecificDescriptionColor = ContextCompat.getColor(requireContext(), R.color.purple0)

        currentNeedSpannableString.setSpan(CustomTypefaceSpan(typeface), 0 , fullText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        currentNeedSpannableString.setSpan(ForegroundColorSpan(fontColor), 0, startIndexOfNeed,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        currentNeedSpannableString.setSpan(ForegroundColorSpan(goaldspecificDescriptionColor), startIndexOfNeed, endIndexOfNeed,Spannable.SPAN_INCLUSIVE_INCLUSIVE)


        requireView().findViewById<TextView>(R.id.needPrefixLabel).text = currentNeedSpannableString
        requireView().findViewById<TextView>(R.id.needLabel).visibility = View.GONE
        displayApplicableCost()
    }

    // Gives the cost label its not-yet-chosen look: an unselected background tinted
    // `light_purple3`, matching text colour and 14sp text. Padding is 17dp left and right and 12dp
    // top and bottom, converted to whole pixels; at density 2.0 that is 34px and 24px.
    private fun displayUndefinedAction(){
        requireView().findViewById<TextView>(R.id.needCostLabel).background = ContextCompat.getDrawable(requireContext(), R.drawable.lcv_unselected_action)
        requireView().findViewById<TextView>(R.id.needCostLabel).setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);
        requireView().findViewById<TextView>(R.id.needCostLabel).setTextColor(ContextCompat.getColor(requireContext(), R.color.light_purple3))
        val csl = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.light_purple3));
        ViewCompat.setBackgroundTintList(requireView().findViewById<TextView>(R.id.needCostLabel), csl);

        val left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            17f, requireContext().getResources().getDisplayMetrics()).toInt()
        val top = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            12f, requireContext().getResources().getDisplayMetrics()).toInt()
        requireView().findViewById<TextView>(R.id.needCostLabel).setPadding(left,top,left,top)
    }

    // Marks the cost label active, closes the need picker and opens the amount row with its
    // actions.
    private fun displayApplicableCost(){
        changeTextViewToActive(requireView().findViewById<TextView>(R.id.needCostLabel))
        showCurrentNeedSelectionContainer(false)
        showNeedAmount(true)
    }

    // First applies the unselected base (padding, size and colour), then swaps the background.
    // Clearing the tint undoes the tint that `displayUndefinedAction` sets, so the drawable shows
    // its own colours.
    private fun changeTextViewToActive(textView: TextView){
        changeTextViewToUnselected(textView)
        textView.background = requireContext().getDrawable(R.drawable.lcv_unselected_goal_active)
        textView.backgroundTintList = null
    }

    // The padding is asymmetric: 16dp left, 17dp right and 10dp top and bottom. Each value is
    // truncated to pixels, so at density 3.0 it becomes 48, 51 and 30px. Text is set to 14sp in
    // `purple8`.
    private fun changeTextViewToUnselected(textView: TextView){
        textView.background = requireContext().getDrawable(R.drawable.lcv_unselected_round_square_btn)
        textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.purple8));
        val left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            16f, requireContext().getResources().getDisplayMetrics())
        val top = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            10f, requireContext().getResources().getDisplayMetrics())
        val right = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            17f, requireContext().getResources().getDisplayMetrics())

        textView.setPadding(left.toInt(), top.toInt(), right.toInt(), top.toInt())
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);
    }

    // The loop variable shadows the `suggestion` parameter; the original string is used again
    // after the loop. All flags are cleared before the one at `position` is set, so exactly one
    // row shows as selected. The list is then fully refreshed and the statement is redrawn.
    override fun onGoalSuggestionSelected(suggestion: String, position: Int) {
        this.currentNeed.description = suggestion //set the new need description

        for (suggestion in this.suggestions){
            suggestion.selected = false
        }

        this.suggestions[position].selected = true

        requireView().findViewById<RecyclerView>(R.id.needsSuggestionsList).adapter!!.notifyDataSetChanged()

        this.displaySelectedSuggestion(suggestion)

    }

    // Runs after each layout of the needs list. It derives visibility from the adapter's current
    // list, not from the LiveData: an empty or null list hides both the list and its first
    // divider.
    override fun onListLayoutCompleted() {

        val needsListView = requireView().findViewById<RecyclerView>(R.id.needsList)
        val adapter: NeedsListAdapter = needsListView.adapter as NeedsListAdapter
        val needsList = adapter.needsList
        val visibility = if(needsList.isNullOrEmpty()) View.GONE else View.VISIBLE
        requireView().findViewById<View>(R.id.needsFirstDivider).visibility = visibility
        needsListView.visibility = visibility
    }


}
