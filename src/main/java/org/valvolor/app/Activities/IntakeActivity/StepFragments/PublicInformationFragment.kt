/*
 * Runs the intake step that collects a public profile: a display name, a life story, a profile
 * photo with a hide switch, and lists of goals, needs and skills. Values flow from the view
 * model's LiveData into the photo preview and the list adapters, and edits flow back when a field
 * loses focus, when the keyboard's Done key is pressed, or when the switch changes. Binding a new
 * goal or need item records its view in viewToScrollToTop and scrollToNeeds; scrollToView and
 * onListLayoutCompleted read those two fields to scroll the page. Finishing or cancelling that
 * item clears them. Continue asks the view model to validate the profile, then either moves to the
 * next step or posts an error.
 */
package org.valvolor.app.Activities.IntakeActivity.StepFragments

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import de.hdodenhof.circleimageview.CircleImageView

import java.text.DateFormatSymbols
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import org.valvolor.api.Models.Achievable
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.Skill
import org.valvolor.api.SamaritanErrorBuilder
import org.valvolor.app.Activities.CommonUI.LinearLayoutManagerWithCallback
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.IntakeActivity.SkillItem.SkillAdapter
import org.valvolor.app.Activities.IntakeActivity.SkillItem.SkillViewHolder
import org.valvolor.app.Activities.ProfileActivity.Partner.Achievables.AchievableListAdapter
import org.valvolor.app.Activities.ProfileActivity.Partner.Achievables.AchievableViewHolder
import org.valvolor.app.Activities.ProfileActivity.Partner.Achievables.AchievableViewHolderListener
import org.valvolor.app.Activities.ProfileActivity.Partner.Achievables.ButtonAchievable
import org.valvolor.app.Activities.ProfileActivity.Partner.Achievables.NewGoalViewHolder
import org.valvolor.app.Activities.ProfileActivity.Partner.Achievables.NewPendingNeedViewHolder
import org.valvolor.app.R
import org.valvolor.utils.Fonts

/**
 * Implements the achievable, layout-completed and skill-removal callbacks, so the adapters and
 * layout managers created here report back to this fragment.
 */
class PublicInformationFragment : IntakeFragment(),
    AchievableViewHolderListener,
    LinearLayoutManagerWithCallback.LayoutCompletedListener,
    SkillViewHolder.SkillSelectedToRemoveListener {

    /**
     * Set once in setupGoalsLayout; the activeGoals observer later puts a new adapter on the same
     * RecyclerView, so this field keeps only the first one.
     */
    var addGoalsAdapter: AchievableListAdapter? = null
    var addNeedsAdapter: AchievableListAdapter? = null
    /**
     * Wraps viewModel.selectedSkillList.value, which addSkill and onSkillRemoved change before
     * they call notifyDataSetChanged.
     */
    var addSkillsAdapter: SkillAdapter? = null

    /**
     * Item view of the most recently bound NewGoalViewHolder or NewPendingNeedViewHolder, or null;
     * both scroll methods do nothing while it is null, and it is the view whose window token is
     * used to hide the keyboard.
     */
    var viewToScrollToTop: View? = null
    /**
     * True when the last bound holder was a NewPendingNeedViewHolder; it makes the scroll methods
     * use the needs offset instead of the goals offset.
     */
    var scrollToNeeds = false

    companion object {
        private const val TAG = "PUBLIC_INFO_FRAGMENT"
        fun newInstance(): PublicInformationFragment {
            return PublicInformationFragment()
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_public_information, container, false)
    }

    /**
     * The three setup calls run before the LiveData observers are registered, so each RecyclerView
     * already has a layout manager when the first goals or needs list arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fragment.context is nullable here, so Fonts.apply and the layout managers may receive
        // null.
        val context = context

        Fonts.apply(
            context,
            arrayOf<View>(
                requireView().findViewById<EditText>(R.id.profileNameEditText),
                requireView().findViewById<EditText>(R.id.lifeStoryEditText)
            ),
            "manrope-medium.otf"
        )

        // set profile photo color filter
        val profilePhoto = requireView().findViewById<ImageView>(R.id.picturePreview)
        // This tint stays on a photo loaded from a URL and is removed only when a local Uri
        // preview is shown.
        profilePhoto.setColorFilter(resources.getColor(R.color.dark_blue_transparent))

        // set current day & month
        requireView().findViewById<TextViewWithTypeface>(R.id.currentDayTv).text = getDayAndMonth("day")
        // Both labels come from the device clock when the view is created and do not refresh
        // later.
        requireView().findViewById<TextViewWithTypeface>(R.id.currentMonthTv).text = getDayAndMonth("month")

        // goals
        setupGoalsLayout()

        // needs
        setupNeedsLayout()

        // skills
        setupSkillsLayout()

        // listeners
        requireView().findViewById<ImageView>(R.id.picturePreview).setOnClickListener {
            Log.d(TAG, "OPEN CAMERA")
            // Without camera access it only requests permission, so the user has to tap again
            // after granting it to open the capture screen.
            if (!listener.canUseCamera()) {
                listener.requestPicturePermissions()
            } else {
                listener.openCameraPictureCapture()
            }
        }

        // observers
        viewModel.photoURL.observe(viewLifecycleOwner) { beaconPhoto ->
            Log.d(TAG, "Observing photoURL => $beaconPhoto")
            // A locally picked picture takes priority: the saved photo URL is shown only when
            // pictureUri is null, and a null or blank URL shows the placeholder instead.
            if (viewModel.pictureUri.value == null) {
                when {
                    !beaconPhoto.isNullOrBlank() -> showProfileImagePreview(beaconPhoto)
                    else -> showPlaceholderPreview()
                }
            }
        }

        // A new capture replaces any URL preview, and clearing it brings back the placeholder.
        viewModel.pictureUri.observe(viewLifecycleOwner) { photoURI ->
            Log.d(TAG, "Observing pictureUri => $photoURI")
            when {
                photoURI != null -> showProfileImagePreview(photoURI)
                else -> showPlaceholderPreview()
            }
        }

        // Resets the hidden flag to false each time the view is created, before any switch change
        // updates it.
        viewModel.intakeRequestData.setPhotoIsHidden(false)
        requireView().findViewById<EditText>(R.id.profileNameEditText).onFocusChangeListener = onFocusChangeListener
        // Only IME_ACTION_DONE is handled; editTextIMEAction returns false for other actions so
        // the system handles them.
        requireView().findViewById<EditText>(R.id.profileNameEditText).setOnEditorActionListener { textView, id, _ ->
            editTextIMEAction(
                requireView().findViewById(R.id.profileNameEditText),
                id
            )
        }

        // A checked switch means the photo is hidden, and the label changes to match.
        requireView().findViewById<Switch>(R.id.sharePhotoSwitch).setOnCheckedChangeListener { _, isChecked ->
            viewModel.intakeRequestData.setPhotoIsHidden(isChecked)
            if (!isChecked) requireView().findViewById<TextViewWithTypeface>(R.id.sharePhotoTextView).text =
                getString(R.string.sharePhoto)
            if (isChecked) requireView().findViewById<TextViewWithTypeface>(R.id.sharePhotoTextView).text =
                getString(R.string.hidePhoto)
        }

        // Each emission builds a new adapter around the emitted list instead of updating the
        // existing one.
        viewModel.activeGoals.observe(viewLifecycleOwner) { goalActions ->
            requireView().findViewById<RecyclerView>(R.id.addGoalsRecyclerView).adapter =
                AchievableListAdapter(goalActions, this)
            requireView().findViewById<RecyclerView>(R.id.addGoalsRecyclerView).adapter!!.notifyDataSetChanged()
        }

        viewModel.activeNeeds.observe(viewLifecycleOwner) { needs ->
            requireView().findViewById<RecyclerView>(R.id.addNeedsRecyclerView).adapter =
                AchievableListAdapter(needs, this)
            requireView().findViewById<RecyclerView>(R.id.addNeedsRecyclerView).adapter!!.notifyDataSetChanged()
        }

        requireView().findViewById<EditText>(R.id.lifeStoryEditText).onFocusChangeListener = onFocusChangeListener
        // Shows the skill input and scrolls toward the bottom; the target is the scroll view
        // height plus the Continue button top, which goes past the end, and NestedScrollView stops
        // at its maximum scroll.
        requireView().findViewById<ConstraintLayout>(R.id.addNewSkillButtonContainer).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.addSkillEditText).visibility == View.GONE) {
                requireView().findViewById<EditText>(R.id.addSkillEditText).visibility = View.VISIBLE
            }
            requireView().findViewById<NestedScrollView>(R.id.publicInfoScrollView).smoothScrollTo(
                0,
                requireView().findViewById<NestedScrollView>(R.id.publicInfoScrollView).height +
                        requireView().findViewById<AppCompatButton>(R.id.continueButtonPublicInformation).top
            )
        }

        requireView().findViewById<EditText>(R.id.addSkillEditText).onFocusChangeListener = onFocusChangeListener
        requireView().findViewById<EditText>(R.id.addSkillEditText).setOnEditorActionListener { textView, id, _ ->
            editTextIMEAction(
                requireView().findViewById(R.id.addSkillEditText),
                id
            )
        }

        requireView().findViewById<AppCompatButton>(R.id.continueButtonPublicInformation).setOnClickListener(View.OnClickListener {
            // first is true when the profile is valid; second holds the message to show when it is
            // not.
            val errorValues: Pair<Boolean, String> = viewModel.validatePublicProfile()
            if (errorValues.first) {
                // The error is built with shouldReport false, so a validation failure is only
                // shown to the user.
                viewModel.nextStep()
            } else viewModel.error.value =
                SamaritanErrorBuilder().setMessage(errorValues.second).setDisplayMessage(errorValues.second)
                    .setShouldReport(false).build()
        })
    }

    /**
     * "month" returns up to three characters of today's month name; any other argument returns the
     * day of the month. For example, on March 7 in an English locale this gives "Mar" and "7".
     */
    private fun getDayAndMonth(monthOrDay: String): String {
        val c = Calendar.getInstance()
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]

        return when (monthOrDay) {
            "month" -> getMonthForInt(month)
            else -> day.toString()
        }
    }

    /**
     * Calendar.MONTH is zero-based, so 2 maps to "March" in an English locale and becomes "Mar";
     * an out-of-range value gives "invalid", which becomes "inv".
     */
    private fun getMonthForInt(num: Int): String {
        // DateFormatSymbols() uses the default locale, so the name follows the device language.
        val month = if (num in 0..11) DateFormatSymbols().months[num] else "invalid"
        // some locales have month names shorter than three characters
        return month.take(3)
    }

    /**
     * Compares the given field with the looked-up views to choose the action; true consumes the
     * Done key, and false leaves it to the system.
     */
    private fun editTextIMEAction(editText: EditText, actionId: Int): Boolean {
        return when {
            editText == requireView().findViewById<EditText>(R.id.addSkillEditText) && actionId == EditorInfo.IME_ACTION_DONE -> {
                // Pressing Done on the skill field adds the skill and hides the keyboard.
                addSkill()
                context?.let { hideKeyboardFrom(it, editText) }
                true
            }
            editText == requireView().findViewById<EditText>(R.id.profileNameEditText) && actionId == EditorInfo.IME_ACTION_DONE -> {
                // Pressing Done on the name field saves it right away instead of waiting for the
                // field to lose focus.
                viewModel.profileName = requireView().findViewById<EditText>(R.id.profileNameEditText).text.toString()
                context?.let { hideKeyboardFrom(it, editText) }
                true
            }
            else -> false
        }
    }

    /**
     * Always hides and clears the skill field, and adds a skill only when the text is not empty.
     * The clear at the end means a focus loss after Done finds empty text and adds nothing a
     * second time.
     */
    private fun addSkill() {
        requireView().findViewById<EditText>(R.id.addSkillEditText).visibility = View.GONE
        if (requireView().findViewById<EditText>(R.id.addSkillEditText).text != null && requireView().findViewById<EditText>(
                R.id.addSkillEditText
            ).text.toString() != ""
        ) {
            // The name is lowercased and trimmed before matching, so " Cooking " and "cooking" are
            // treated as the same skill.
            val enteredSkillName =
                requireView().findViewById<EditText>(R.id.addSkillEditText).text.toString().lowercase(Locale.getDefault()).trim()

            // Matches against the known skills set using the same lowercase and trim rule; a null
            // set counts as no match.
            val matchingSkills =
                viewModel.skillsSet.value?.filter { it.name.lowercase(Locale.getDefault()).trim() == enteredSkillName }

            // With no match, a new Skill is created from the normalized name; otherwise only the
            // first match has its new flag cleared, and every match is appended.
            if (matchingSkills.isNullOrEmpty()) {
                viewModel.selectedSkillList.value?.add(Skill(enteredSkillName))
            } else {
                // skill already exists in skills set - disable the New flag and add to selected skills
                matchingSkills[0].setNewSkill(false)
                viewModel.selectedSkillList.value?.addAll(matchingSkills)
            }

            // The view model is told about the change before the chips redraw from the changed
            // list.
            viewModel.changeSelectedSkills()
            requireView().findViewById<RecyclerView>(R.id.skillsRecyclerView).adapter!!.notifyDataSetChanged()
        }
        requireView().findViewById<EditText>(R.id.addSkillEditText).text.clear()
    }

    private fun setupSkillsLayout() {
        // Lays the skill chips out in rows from the start edge, centred vertically within each
        // line.
        val layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW)
        layoutManager.justifyContent = JustifyContent.FLEX_START
        layoutManager.alignItems = AlignItems.CENTER

        requireView().findViewById<RecyclerView>(R.id.skillsRecyclerView).layoutManager = layoutManager
        // The !! requires selectedSkillList to hold a list before the view is created, or setup
        // throws.
        addSkillsAdapter = SkillAdapter(viewModel.selectedSkillList.value!!, this)
        requireView().findViewById<RecyclerView>(R.id.skillsRecyclerView).adapter = addSkillsAdapter
    }

    private fun setupGoalsLayout() {
        // Starts with an empty list; real goals arrive through the activeGoals observer.
        addGoalsAdapter = AchievableListAdapter(arrayListOf(), this)
        requireView().findViewById<RecyclerView>(R.id.addGoalsRecyclerView).adapter = addGoalsAdapter

        // The callback layout manager calls onListLayoutCompleted after each layout pass; with a
        // null context no layout manager is set.
        val llmGoals = context?.let {
            LinearLayoutManagerWithCallback(
                it,
                this
            )
        }
        requireView().findViewById<RecyclerView>(R.id.addGoalsRecyclerView).layoutManager = llmGoals
    }

    private fun setupNeedsLayout() {
        // Starts with an empty list; real needs arrive through the activeNeeds observer.
        addNeedsAdapter = AchievableListAdapter(arrayListOf(), this)
        requireView().findViewById<RecyclerView>(R.id.addNeedsRecyclerView).adapter = addNeedsAdapter

        val llmNeeds = context?.let {
            LinearLayoutManagerWithCallback(
                it,
                this
            )
        }
        requireView().findViewById<RecyclerView>(R.id.addNeedsRecyclerView).layoutManager = llmNeeds
    }

    override fun onSkillRemoved(skillName: String, position: Int) {
        // Removes by position, so position must be a valid index in the selected list at the time
        // of the call.
        viewModel.selectedSkillList.value?.removeAt(position)
        viewModel.changeSelectedSkills()
        requireView().findViewById<RecyclerView>(R.id.skillsRecyclerView).adapter!!.notifyDataSetChanged()
    }

    /**
     * A local capture clears the tint and hides the plus sign and label so the photo shows
     * clearly.
     */
    private fun showProfileImagePreview(pictureUri: Uri) {
        requireView().findViewById<CircleImageView>(R.id.picturePreview).setImageURI(pictureUri)
        requireView().findViewById<CircleImageView>(R.id.picturePreview).colorFilter = null
        showPhotoPlusAndLabel(false)
    }

    /**
     * Glide loads the URL asynchronously into the same view; the tint and the plus and label
     * visibility stay as they were.
     */
    private fun showProfileImagePreview(profileURL: String) {
        Glide.with(this)
            .load(profileURL)
            .into(requireView().findViewById<CircleImageView>(R.id.picturePreview))

    }

    /**
     * Both the plus sign and the label are shown or hidden together.
     */
    private fun showPhotoPlusAndLabel(show: Boolean) {
        requireView().findViewById<TextViewWithTypeface>(R.id.plusSign).visibility = if (show) View.VISIBLE else View.GONE
        requireView().findViewById<TextViewWithTypeface>(R.id.profilePhotoLabel).visibility = if (!show) View.GONE else View.VISIBLE
    }

    /**
     * Shows the placeholder drawable and brings back the plus sign and label that invite a photo.
     */
    private fun showPlaceholderPreview() {
        requireView().findViewById<CircleImageView>(R.id.picturePreview).setImageDrawable(ContextCompat.getDrawable(
            requireContext(), R.drawable.obscure_image))
        showPhotoPlusAndLabel(true)
    }

    /**
     * Detaches this fragment, as owner, from the view model's LiveData when its view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.photoURL.removeObservers(this)
        viewModel.pictureUri.removeObservers(this)
        viewModel.activeGoals.removeObservers(this)
        viewModel.activeNeeds.removeObservers(this)
        viewModel.skillsSet.removeObservers(this)
    }

    /**
     * Only newly created goals or needs are handled. The keyboard is hidden from the pending item,
     * the scroll target is cleared so later layout passes stop scrolling, and the item with its
     * position goes to the view model.
     */
    override fun onAchievableSetupFinished(achievable: Achievable, position: Int) {
        if (achievable is GoalAction && achievable.isNewGoal()) {
            context?.let { context ->
                viewToScrollToTop?.let { hideKeyboardFrom(context, it) }
            }
            viewToScrollToTop = null
            viewModel.displayGoalAction(achievable, position)
        } else if (achievable is Need && achievable.isNewNeed()) {
            context?.let { context ->
                viewToScrollToTop?.let { hideKeyboardFrom(context, it) }
            }
            viewToScrollToTop = null
            viewModel.displayNeed(achievable, position)
        }
    }

    /**
     * Unlike setup finished, cancel applies to any GoalAction or Need, new or not, and clears the
     * scroll target in the same way.
     */
    override fun onAchievableSetupCanceled(achievable: Achievable, position: Int) {
        if (achievable is GoalAction) {
            context?.let { context ->
                viewToScrollToTop?.let { hideKeyboardFrom(context, it) }
            }
            viewToScrollToTop = null
            viewModel.cancelGoalAction(achievable, position)
        } else if (achievable is Need) {
            context?.let { context ->
                viewToScrollToTop?.let { hideKeyboardFrom(context, it) }
            }
            viewToScrollToTop = null
            viewModel.cancelNeed(achievable, position)
        }
    }

    /**
     * Only goals get suggestions; the !! requires goalSuggestions to hold a list, and needs always
     * get an empty list.
     */
    override fun getAchievableSuggestions(achievable: Achievable): ArrayList<String> {
        return if (achievable is GoalAction) {
            viewModel.goalSuggestions.value!!
        } else arrayListOf()
    }

    /**
     * Only button items act: the goal button is checked first, then the need button, and other
     * items are ignored.
     */
    override fun onAchievableItemClick(achievable: Achievable, position: Int) {
        if (achievable is ButtonAchievable && achievable.isGoalActionButton) {
            viewModel.addNewGoalAction()
        } else if (achievable is ButtonAchievable && achievable.isNeedActionButton) {
            viewModel.addNewNeed()
        }
    }

    /**
     * Every bind overwrites both fields, so binding any other holder type clears the target; the
     * fields always reflect the last holder bound.
     */
    override fun onViewHolderBindToView(viewHolder: AchievableViewHolder) {
        viewToScrollToTop =
            if (viewHolder is NewGoalViewHolder || viewHolder is NewPendingNeedViewHolder) viewHolder.itemView else null
        scrollToNeeds = viewHolder is NewPendingNeedViewHolder
    }

    /**
     * Each top is relative to its parent, so the sum treats the containers as nested one inside
     * the next down to v. For example, goalsAndNeeds 400, goalsView 20, goals list 60, item 300, v
     * 40 and the other tops 0 give yTop 820.
     */
    override fun scrollToView(v: View) {
        if (viewToScrollToTop != null) {
            val yTop =
                requireView().findViewById<LinearLayout>(R.id.nameAndPhotoContainer).top + requireView().findViewById<LinearLayout>(
                    R.id.goalsAndNeedsContainer
                ).top + requireView().findViewById<LinearLayout>(R.id.titleContainer).top + requireView().findViewById<LinearLayout>(
                    R.id.goalsView
                ).top +
                        requireView().findViewById<RecyclerView>(R.id.addGoalsRecyclerView).top + viewToScrollToTop!!.top + v.top

            // Builds on yTop, swapping the goals section and goals list offsets for the needs
            // section and needs list offsets.
            val yIntermediate =
                requireView().findViewById<LinearLayout>(R.id.needsView).top + yTop +
                        requireView().findViewById<RecyclerView>(R.id.addNeedsRecyclerView).top -
                        requireView().findViewById<LinearLayout>(R.id.goalsView).top -
                        requireView().findViewById<RecyclerView>(R.id.addGoalsRecyclerView).top

            // The needs offset is used only when the last bound holder was a new pending need.
            val yScrollTo = if (scrollToNeeds) yIntermediate else yTop

            requireView().findViewById<NestedScrollView>(R.id.publicInfoScrollView).smoothScrollTo(
                0, yScrollTo
            )
        }
    }

    override fun getBeaconHolderName(): String {
        return viewModel.updatedBeaconHolder.value?.firstName.toString()
    }

    /**
     * Runs after each list layout pass while a new item is pending. The goals target includes the
     * item's top but not a child view, and the needs target stops at the top of the needs list
     * rather than at the item.
     */
    override fun onListLayoutCompleted() {
        if (viewToScrollToTop != null) {
            val yTop =
                requireView().findViewById<LinearLayout>(R.id.nameAndPhotoContainer).top + requireView().findViewById<LinearLayout>(
                    R.id.goalsAndNeedsContainer
                ).top + requireView().findViewById<LinearLayout>(R.id.titleContainer).top + requireView().findViewById<LinearLayout>(
                    R.id.goalsView
                ).top +
                        requireView().findViewById<RecyclerView>(R.id.addGoalsRecyclerView).top + viewToScrollToTop!!.top

            // Example: goalsAndNeeds 400, needsView 500, needs list 60 and the other tops 0 give
            // 960, while the goals path with goalsView 20, list 60 and item 300 gives 780.
            val yIntermediate =
                requireView().findViewById<LinearLayout>(R.id.nameAndPhotoContainer).top + requireView().findViewById<LinearLayout>(
                    R.id.goalsAndNeedsContainer
                ).top + requireView().findViewById<LinearLayout>(R.id.titleContainer).top + requireView().findViewById<LinearLayout>(
                    R.id.needsView
                ).top + requireView().findViewById<RecyclerView>(R.id.addNeedsRecyclerView).top

            val yScrollTo = if (scrollToNeeds) yIntermediate else yTop

            requireView().findViewById<NestedScrollView>(R.id.publicInfoScrollView).smoothScrollTo(
                0, yScrollTo
            )
        }

    }

    /**
     * Saves each field when it loses focus, so values typed without pressing Done are still kept.
     */
    private val onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
        // On Focus Change Listener for UI elements
        if (!hasFocus) {
            when (view.id) {
                // The name goes to a plain property while the life story goes to LiveData;
                // blurring the skill field adds any text it holds as a skill.
                requireView().findViewById<EditText>(R.id.profileNameEditText).id -> viewModel.profileName = requireView().findViewById<EditText>(R.id.profileNameEditText).text.toString()
                requireView().findViewById<EditText>(R.id.lifeStoryEditText).id -> viewModel.profileBioDesc.value =
                    requireView().findViewById<EditText>(R.id.lifeStoryEditText).text.toString()
                requireView().findViewById<EditText>(R.id.addSkillEditText).id -> addSkill()
            }
        }
    }

    /**
     * Uses the given view's window token, so the view must still be attached to a window for the
     * keyboard to close.
     */
    fun hideKeyboardFrom(context: Context, view: View) {
        val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

}
