package org.valvolor.app.Activities.TeamChatActivity

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Date
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Encouragement
import org.valvolor.api.Models.FavorWrapper
import org.valvolor.api.Models.HolderTeam
import org.valvolor.api.Models.NewsfeedNeedPayment
import org.valvolor.api.Models.NewsfeedTransactionAmount
import org.valvolor.api.Models.Payment
import org.valvolor.api.Models.PendingPayment
import org.valvolor.api.Models.TeamMessage
import org.valvolor.api.Models.TeamMessagesWrapper
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.NewsfeedV2.NewsfeedV2Activity
import org.valvolor.app.R
import org.valvolor.app.Utils.AppFlavorController
import org.valvolor.app.Utils.UserSessionData

class TeamChatFragment : Fragment(), View.OnTouchListener {

    private lateinit var root : View

    // User session data.
    private var userSessionData: UserSessionData? = null

    // Prevent the parent Recycler View from being interacted with.
    var interactionAllowed = true

    // Indicator for what to display on the post/cancel buttons on the new post card.
    var editTextIsEmpty = true

    // Dialogue offering the photo options for a new post.
    private lateinit var photoOptionsDialogue: PhotoOptionsDialogue

    // The activity or fragment containing this fragment implements this listener.
    interface TeamChatFragmentListener:
        TeamChatPostViewHolder.TeamChatPostViewHolderListener,
        TeamChatHeaderFragment.TeamChatHeaderFragmentListener,
        SwipeRefreshLayout.OnRefreshListener {

        fun openPhotoGallery()
        fun requestPicturePermissions()
        fun canUseCamera() : Boolean
        fun openCameraPictureCapture()
        fun getPictureUriObservable(): MutableLiveData<Uri?>

        fun updateStatusCompleted(beaconHolder:BeaconHolder)

        fun getMessagesObservable(teamChat:String): MutableLiveData<TeamMessagesWrapper>

        fun getLoadingMessagesObservable(teamChat:String) : MutableLiveData<Boolean>

        fun getFavorsObservable(teamChat:String) : MutableLiveData<FavorWrapper>

        fun getUserFirstName() : String

        fun createNewPost(message:String, onSuccess:(TeamMessage) -> Unit = {})

        fun hideKeyboard()

        fun scrollViewFinishedScrolling()
    }

    // The posts for this fragment
    internal val messages = mutableListOf<TeamMessage>()

    // Reference to the parent activity's implementation of the "TeamChatFragmentListener"
    internal lateinit var listener: TeamChatFragmentListener

    // Reference to the recycler view adapter for the messages
    internal lateinit var adapter : TeamChatPostAdapter

    // Reference to the team chat header fragment.
    // We keep a reference to the fragment so we can communicate with it directly.

    // Reference to the team holder that handles this JSON object.
    private lateinit var team : HolderTeam

    // Reference to the beacon holder that handles this JSON object.
    private lateinit var beaconHolder: BeaconHolder

    // Active ID to target goal action favors.
    companion object {

        const val GOAL_ACTION_FAVORS_REQUEST_CODE = 1010

        const val DONATION_FAVORS_RESULT_CODE = 1011

        const val NEED_FAVORS_REQUEST_CODE = 1012

        const val GENERAL_DONATION_REQUEST_CODE = 1019

        const val MESSAGE_FAVORS_REQUEST_CODE = 1017

        // These are identifiers used whenever the fragment is launched either by TeamChatActivity,
        // or by NewsfeedV2Activity.
        const val HOLDER_TEAM_TAG = "HOLDER_TEAM_TAG"
        private const val BEACON_HOLDER_TAG = "BEACON_HOLDER_TAG"
        private const val TEAM_CHAT_HEADER_FRAGMENT_TAG = "TEAM_CHAT_HEADER_FRAGMENT_TAG"

        fun newInstance(pair: Pair<HolderTeam, BeaconHolder>) : TeamChatFragment {

            val fragment = TeamChatFragment()
            val args = Bundle()

            args.putParcelable(HOLDER_TEAM_TAG, pair.first)
            args.putParcelable(BEACON_HOLDER_TAG, pair.second)

            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        root =  inflater.inflate(R.layout.fragment_team_chats, container, false)

        root.setOnTouchListener(this)
        return root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both parcelables are put in by newInstance and are required; a fragment built without
        // them fails here.
        team = requireArguments().getParcelable(HOLDER_TEAM_TAG)!!

        beaconHolder = requireArguments().getParcelable(BEACON_HOLDER_TAG)!!

        // If the listener is not a TeamChatActivity, the host activity must be a
        // NewsfeedV2Activity, or the cast throws. setupRecyclerView later replaces this adapter
        // with one built on messages.
        adapter = if (listener is TeamChatActivity) {
            TeamChatPostAdapter(mutableListOf<TeamMessage>(), listener, activity as TeamChatActivity)
        } else {
            TeamChatPostAdapter(
                mutableListOf<TeamMessage>(),
                listener,
                activity as NewsfeedV2Activity
            )
        }


        // photoOptionsDialogue is only initialized for a TeamChatActivity host. The add-photo
        // click handlers check the activity type before touching it, because the lateinit would
        // throw otherwise.
        if (listener is TeamChatActivity) {
            photoOptionsDialogue = PhotoOptionsDialogue(listener as TeamChatActivity)
        }

        // This observer is tied to the fragment lifecycle, not the view's. LiveData only delivers
        // once the owner is started, which is after onViewCreated, so requireView has a view by
        // then.
        listener.getLoadingMessagesObservable(beaconHolder.beaconId).observe(this) {
            if (it) {
                requireView().findViewById<ProgressBar>(R.id.teamChatsLoaderDialog).visibility =
                    View.GONE
            } else {
                requireView().findViewById<ProgressBar>(R.id.teamChatsLoaderDialog).visibility =
                    View.VISIBLE
            }

        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The listener is resolved in this order: parent fragment, then host activity, then
        // context. onCreate reads it, so it must be set here, and attaching to a host that
        // implements none of them throws.
        listener = if (parentFragment != null && parentFragment is TeamChatFragment.TeamChatFragmentListener) {
            parentFragment as TeamChatFragmentListener
        } else if (activity is TeamChatFragment.TeamChatFragmentListener) {
            activity as TeamChatFragment.TeamChatFragmentListener
        } else if (context is TeamChatFragment.TeamChatFragmentListener) {
            context
        } else {
            throw RuntimeException("$context must implement TeamChatFragmentListener")
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        userSessionData = UserSessionData(context)

        // Initialize the team chat header fragment and display this holder team.
        inflateTeamChatHeaderFragment()

        // This flavor hides the new post card and its post action. The photo controls are hidden
        // at the end of onViewCreated, after setupNewPostCard has run.
        if (AppFlavorController.getInstance().isCitygoerApp()) {
            requireView().findViewById<CardView>(R.id.teamChatsNewPostCard).visibility = View.GONE
            requireView().findViewById<TextViewWithTypeface>(R.id.newPostPostLabel).setOnClickListener(null)
        }

        setupProfileTitleBar()

        // Wire up functionality to new post card.
        setupNewPostCard()

        // Initialize the stateful recycler view.
        setupRecyclerView()

        // Wire up functionality to the swipe to refresh functionality of the NestedScrollView.
        setupSwipeToRefresh()

        listener.getPictureUriObservable()

        // Bound to viewLifecycleOwner so a recreated view does not keep an observer on the old
        // one. Null values are ignored.
        listener.getMessagesObservable(beaconHolder.beaconId).observe(viewLifecycleOwner) {
            if (it != null) {
                teamMessagesLoadedIn(it)
            }
        }


        if (AppFlavorController.getInstance().isCitygoerApp()) {
            requireView().findViewById<IconTextView>(R.id.addPhotoIcon).visibility = View.GONE
            requireView().findViewById<TextViewWithTypeface>(R.id.addPhotoLabel).visibility = View.GONE
            requireView().findViewById<TextViewWithTypeface>(R.id.verticalBar).visibility = View.GONE

        }
    }

    // Sets up the naviagation title bar
    private fun setupProfileTitleBar() {

        if (activity is NewsfeedV2Activity) {

            requireView().findViewById<ConstraintLayout>(R.id.TeamChatFragmentProfileContainer).visibility = View.VISIBLE

            requireView().findViewById<TextViewWithTypeface>(R.id.TeamChatFragmentBeaconHolderTeamName).text = beaconHolder.firstName

            // Glide Code
            val context = requireContext()
            Glide.with(context)
                .load(beaconHolder.photo)
                .into(requireView().findViewById<CircleImageView>(R.id.TeamChatFragmentBeaconHolderTeamImage))

            requireView().findViewById<TextViewWithTypeface>(R.id.TeamChatFragmentProfileButton).setOnClickListener {
                AppNavigator.getInstance().goToProfile(this@TeamChatFragment.context, beaconHolder.beaconId)
            }
        }

    }

    // Initialize the team chat header fragment.
    private fun inflateTeamChatHeaderFragment() {

        // Replacing by tag in the child manager keeps a single header fragment in the container,
        // owned by this fragment's lifecycle.
        teamChatHeaderFragment = TeamChatHeaderFragment.newInstance(team, false)

        // Assign the fragment to view.
        if (teamChatHeaderFragment != null) {
            childFragmentManager
                .beginTransaction()
                .replace(R.id.teamChatsHeaderFragmentContainer, teamChatHeaderFragment!!, TEAM_CHAT_HEADER_FRAGMENT_TAG).commit()
        }
    }


    // Setup on click listener, and text watcher for new post card.
    private fun setupNewPostCard() {

        requireView().findViewById<EditText>(R.id.newPostEditText).setOnClickListener {
            // Focus in touch mode must be enabled before requesting focus from touch, or the
            // request is refused.
            requireView().findViewById<EditText>(R.id.newPostEditText).isFocusableInTouchMode = true
            requireView().findViewById<EditText>(R.id.newPostEditText).requestFocusFromTouch()

            if (context != null) {
                showKeyboardFor(context!!, requireView().findViewById(R.id.newPostEditText))
            }
        }

        requireView().findViewById<TextViewWithTypeface>(R.id.newPostNameLabel).text = listener.getUserFirstName()

        editTextIsEmpty = true
        updateNewPostCard()

        requireView().findViewById<EditText>(R.id.newPostEditText).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only text counts as empty, so it can't be posted.
                editTextIsEmpty = s?.isBlank() ?: true
                updateNewPostCard()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        requireView().findViewById<TextViewWithTypeface>(R.id.newPostCancelLabel).setOnClickListener {
            requireView().findViewById<EditText>(R.id.newPostEditText).text.clear()
            Glide.with(this).clear(requireView().findViewById<ImageView>(R.id.newPostImage))
            requireView().findViewById<CardView>(R.id.newPostImageContainer).visibility = View.GONE
            listener.hideKeyboard()
        }

        requireView().findViewById<IconTextView>(R.id.addPhotoIcon).setOnClickListener {
            if (activity is TeamChatActivity) {
                photoOptionsDialogue.showDialogue()
            }
        }

        requireView().findViewById<TextViewWithTypeface>(R.id.addPhotoLabel).setOnClickListener {
            if (activity is TeamChatActivity) {
                photoOptionsDialogue.showDialogue()
            }
        }

        requireView().findViewById<TextViewWithTypeface>(R.id.newPostPostLabel).setOnClickListener {
            // The empty check uses the last value set by the text watcher, not the current text.
            if (!editTextIsEmpty) {
                listener.createNewPost(requireView().findViewById<EditText>(R.id.newPostEditText).text.toString()) {
                    // This runs only on success, so the draft text and image are kept if the post
                    // fails.
                    requireView().findViewById<EditText>(R.id.newPostEditText).text.clear()
                    Glide.with(this).clear(requireView().findViewById<ImageView>(R.id.newPostImage))
                    requireView().findViewById<CardView>(R.id.newPostImageContainer).visibility = View.GONE
                    // The new post is inserted at the top, matching a newest-first list.
                    messages.add(0, it)
                    adapter.notifyItemInserted(0)
                }
            }
        }
    }

    // Update the buttons on the new post card based on whether the edit text is empty or not.
    private fun updateNewPostCard() {

        if (editTextIsEmpty) {
            requireView().findViewById<TextViewWithTypeface>(R.id.newPostCancelLabel).visibility = View.INVISIBLE
            requireView().findViewById<TextViewWithTypeface>(R.id.newPostPostLabel).setTextColor(requireContext().resources.getColor(R.color.light_purple0))
        } else {
            requireView().findViewById<TextViewWithTypeface>(R.id.newPostCancelLabel).visibility = View.VISIBLE
            requireView().findViewById<TextViewWithTypeface>(R.id.newPostPostLabel).setTextColor(requireContext().resources.getColor(R.color.purple0))
        }
    }

    // Initialize the recycler view that we will use to display user posts.
    private fun setupRecyclerView(){
        // Initializes the Adapter's messages array
        // Creates a LinearLayoutManager and sets its orientaion to VERTICAL
        adapter = if (listener is TeamChatActivity){
            // The adapter gets messages, which new posts, paging and temp payments mutate before
            // each notify call.
            TeamChatPostAdapter(messages, listener, activity as TeamChatActivity)
        } else {
            TeamChatPostAdapter(messages, listener, activity as NewsfeedV2Activity)
        }
        requireView().findViewById<RecyclerView>(R.id.teamChatsRecyclerView).adapter = adapter
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.teamChatsRecyclerView).layoutManager = linearLayoutManager
        // Allows the RecyclerView to expand and contract as the user scrolls through messages
        requireView().findViewById<RecyclerView>(R.id.teamChatsRecyclerView).isNestedScrollingEnabled = false



        // canScrollVertically(1) is false once the scroll view is at the bottom. This fires on
        // every scroll change while there, so the listener can be called repeatedly for one bottom
        // reach. The window keeps the listener after this fragment's view is destroyed, and then
        // it does nothing.
        requireView().findViewById<NestedScrollView>(R.id.teamChatsScrollView).viewTreeObserver.addOnScrollChangedListener {
            if (view?.findViewById<NestedScrollView>(R.id.teamChatsScrollView) != null) {
                if (!requireView().findViewById<NestedScrollView>(R.id.teamChatsScrollView).canScrollVertically(1)) {
                    listener.scrollViewFinishedScrolling()
                }
            }
        }
    }


    // Wire up functionality to the swipe to refresh layout.
    private fun setupSwipeToRefresh() {

        requireView().findViewById<SwipeRefreshLayout>(R.id.teamChatsSwipeToRefresh).setColorSchemeResources(R.color.purple0)
        // Pull-to-refresh is handled entirely by the listener; this fragment only stops the
        // spinner when page 1 arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.teamChatsSwipeToRefresh).setOnRefreshListener(listener)
    }


    private var teamChatHeaderFragment: TeamChatHeaderFragment? = null

    // Update displayed organization and team.
    fun updateTeamChatHeaderFragment() {
        teamChatHeaderFragment?.let {
            it.displayOrganization()
            it.displayTeam()
        }
    }


    fun showLoadingIcon(shouldShow: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.teamChatsLoaderDialog).visibility =
            if (shouldShow) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    // Updates a single col_post view holder at target adapter position.
    // Use this method instead of "notifyDataSetChanged" for performance.
    // Updates and selectively updates data set at target adapter position.
    fun updatePostAtPosition(
        adapterPosition: Int,
        teamMessage: TeamMessage? = null,
        payment: Payment? = null,
        isGoal: Boolean = false,
        isNeed: Boolean = false,
        isMessage: Boolean = false) {

        // Update local data set.
        if (teamMessage != null) {
            // adapterPosition must be a valid index into messages.
            messages[adapterPosition] = teamMessage
        }

        // Assign pending payment temporarily.
        if (payment != null) {

            if (isGoal) {
                val pendingPayment = createTempPendingPayment(payment)
                // Requires the message to have a goalAction; a null one throws.
                messages[adapterPosition].goalAction!!.pendingPayments.add(pendingPayment)
                adapter.notifyItemChanged(adapterPosition)
            }
            else if (isNeed) {
                val donation = createTempDonation(payment)
                messages[adapterPosition].need!!.donations.add(donation)
                adapter.notifyItemChanged(adapterPosition)
            }

        }
        // Assign temp encouragement if needed.
        else if (isMessage) {
            val encouragement = Encouragement()
            // userSessionData is set in onViewCreated, so this method must not run before the view
            // exists.
            encouragement.senderId = userSessionData!!.userID
            // Requires the message to have a need; a null one throws.
            messages[adapterPosition].need!!.needEncouragements.add(encouragement)
            adapter.notifyItemChanged(adapterPosition)
        }
        else {
            // Notify adapter.
            adapter.notifyItemChanged(adapterPosition)
        }
    }

    // Create temporary pending pending payment.
    private fun createTempPendingPayment(payment: Payment) : PendingPayment {

        val newPendingPayment = PendingPayment()

        val newPaymentMethod = org.valvolor.api.Models.PaymentMethod("temp", "pending", "temporary", "throwaway temporary")
        newPaymentMethod.userId = userSessionData!!.userID

        newPendingPayment.paymentMethod = newPaymentMethod

        val amount = payment.amount
        // amount must contain "$" followed by a number, as in "$12.50", which gives 12.5f. Without
        // a "$" the index throws, and trailing non-numeric text makes toFloat throw.
        val amountFloat = amount.split("$")[1].toFloat()
        newPendingPayment.amount = amountFloat

        return newPendingPayment
    }


    // Instantiate class with most vital information for data purposes.
    private fun createTempDonation(payment: Payment) : NewsfeedNeedPayment {

        val giveAmount = payment.giveAmount
        val userId = userSessionData!!.userID
        val needId = beaconHolder.id
        val now = Date()
        // The totals are derived from giveAmount alone. For a giveAmount of 10 this gives charged
        // 20.0, given 10.0, fee 0.0 and matched 10.0.
        val amount = NewsfeedTransactionAmount(
            charged = 2*giveAmount.toDouble(),
            given = giveAmount.toDouble(),
            fee = 0.0,
            matched = 0.0 + giveAmount.toDouble())

        // Built locally so the post shows the donation at once. The id and token are
        // fixed values set here rather than received from the server.
        return NewsfeedNeedPayment(
            id = -9999,
            userId = userId,
            needId = needId,
            type = "donation",
            date = now,
            token = "blank token",
            amounts = amount,
            homelessId = beaconHolder.id
        )
    }

    // Populate adapter's dataset with data new in from the server.
    fun teamMessagesLoadedIn(wrapper: TeamMessagesWrapper, position : Int = -1) {

        // Page 1 (or lower) replaces the whole list and ends the pull-to-refresh spinner. Later
        // pages are appended at the end.
        if (wrapper.page <= 1) {
            messages.clear()
            messages.addAll(wrapper.messages)
            adapter.notifyDataSetChanged()
            requireView().findViewById<SwipeRefreshLayout>(R.id.teamChatsSwipeToRefresh).isRefreshing = false
        } else {
            // Record the size before appending so only the new rows are announced. For example, 20
            // held plus a page of 10 notifies 10 inserts starting at index 20.
            val oldIndex = messages.size
            messages.addAll(wrapper.messages)
            adapter.notifyItemRangeInserted(oldIndex, wrapper.messages.size)
        }

        // Any non-negative position forces a full rebind after the page is applied.
        if (position > -1) {
            adapter.notifyDataSetChanged()
        }
    }

    fun showKeyboardFor(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, 0)
    }

    // Prevents the recycler view's click function from executing while a recycler view is reloading.
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Returning true consumes the touch, so the root swallows all touches while
        // interactionAllowed is false.
        return !interactionAllowed
    }
}
