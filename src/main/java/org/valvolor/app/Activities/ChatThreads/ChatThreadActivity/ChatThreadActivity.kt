/*
 * Shows one chat thread with a single recipient, loads its history through a view model and lets
 * the user send, resend and delete messages. The recipient comes in through the launching intent,
 * and the thread's messages are flattened into contentList as date headers and messages, oldest
 * first. contentList is shared with ChatThreadAdapter, and every adapter notification adds one to
 * a list index because adapter position 0 is taken by the security tip. When the thread is empty,
 * a strip with three shuffled suggested messages is shown instead. On finish the last message, the
 * recipient and whether anything was sent go back to the caller as the result.
 */
package org.valvolor.app.Activities.ChatThreads.ChatThreadActivity

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date

import kotlinx.android.synthetic.main.activity_chat_thread.*

import org.valvolor.api.Models.ChatRoomMessage
import org.valvolor.api.Models.ChatRoomParticipantType
import org.valvolor.api.Models.ChatRoomRecipient
import org.valvolor.api.Models.ChatRoomThread
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.R
import org.valvolor.app.Utils.UserSessionData

class ChatThreadActivity : BaseActivity(), MessageFromUserViewHolder.MessageViewHolderListener, AnonymousTypeSelectionFragment.AnonymousTypeSelectionFragmentListener {

    /**
     * Obtained in setupViewModel; its chatRoomThread LiveData drives the first fill of the list.
     */
    private lateinit var viewModel: ChatThreadViewModel
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: ChatThreadAdapter
    private val contentList =  mutableListOf<AdapterContent>()
    /**
     * Stays -1 until the loaded thread has a message sent by the user, whose sender id is then
     * reused for outgoing messages.
     */
    private var senderId = -1
    /**
     * Whether outgoing messages credit the user by first name; taken from the latest user message
     * unless the user has picked a setting in the anonymity dialog.
     */
    private var shouldCreditUser = true
    private var anonymousTypeSelectionFragment: AnonymousTypeSelectionFragment? = null
    private var isMessageSent = false
    private lateinit var userSessionData: UserSessionData
    private lateinit var chatRoomRecipient: ChatRoomRecipient
    /**
     * Read from the intent, where a missing extra gives 0; any value above zero sends through the
     * need-based endpoint instead of the beacon one.
     */
    private var needIdForEncouragement = 0
    private lateinit var suggestedMessageList: List<AdapterContent>
    /**
     * Set once a suggestion is tapped, so the layout listener no longer brings the strip back.
     */
    var isStripHidden = false
    /**
     * Keeps a later thread load from overwriting the user's own anonymity choice.
     */
    private var anonymitySetByUser = false

    companion object {
       private val DATE_FORMAT = SimpleDateFormat("dd MMMM yyyy")

        /**
         * Labels a header date relative to now: a date on today's calendar day gives "Today", the
         * day before gives "Yesterday", anything else is formatted with DATE_FORMAT.
         */
        fun getDateFormatted(date: Date): String {
            val todayDate = Date()
            return when {
                todayDate.isSameDayAs(date) -> {
                    "Today"
                }
                else -> {
                    // isOneDayBefore moves date forward one day and compares it with today, so a
                    // message dated 14 March read on 15 March gives "Yesterday".
                    if (todayDate.isOneDayBefore(date)){
                        "Yesterday"
                    }else {
                        DATE_FORMAT.format(date)
                    }
                }
            }
        }

        /**
         * Compares only the local year, month and day fields, so any two times on the same
         * calendar day match.
         */
        private fun Date.isSameDayAs(date: Date): Boolean {
            return (this.year == date.year && this.month == date.month && this.date == date.date)
        }

        private fun Date.isOneDayBefore(date: Date): Boolean {
            val whileDate = Calendar.getInstance()
            whileDate.time = date
            whileDate.add(Calendar.DATE, 1)
            return this.isSameDayAs(whileDate.time)
        }

        /**
         * Sent as the result code in finish, so callers must check for this value.
         */
        const val CHAT_THREAD_ACTIVITY_RESULT_CODE = 3030
        const val INTENT_TAG_CHAT_ROOM_RECIPIENT = "INTENT_TAG_CHAT_ROOM_RECIPIENT"
        const val RETURN_INTENT_LAST_MESSAGE = "RETURN_INTENT_LAST_MESSAGE"
        const val RETURN_INTENT_CHAT_RECIPIENT = "RETURN_INTENT_CHAT_RECIPIENT"
        /**
         * Intent extra key for the need id used in the encouragement flow.
         */
        const val NEED_ID_FOR_ENCOURAGEMENT = "NEED_ID_FOR_ENCOURAGEMENT"

        const val OPTIONS_POPUP_ANONYMITY = "Anonymity Setting"
        const val OPTIONS_POPUP_REPORT = "Report"
        const val SEND_FAILURE_RESEND_OPTION = "Resend"
        const val SEND_FAILURE_DELETE_OPTION = "Delete"

        /**
         * Dialog clicks map back through these arrays, so order and text must match the when
         * branches.
         */
        val options =
            arrayOf(OPTIONS_POPUP_ANONYMITY, OPTIONS_POPUP_REPORT)
        val sendFailureOptions =
            arrayOf(SEND_FAILURE_RESEND_OPTION, SEND_FAILURE_DELETE_OPTION)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = resources.getColor(R.color.white)

        setContentView(R.layout.activity_chat_thread)
        // Both non-null assertions make a launch without extras or without the recipient
        // parcelable throw here.
        chatRoomRecipient =
            intent.extras!!.getParcelable(INTENT_TAG_CHAT_ROOM_RECIPIENT)!!
        needIdForEncouragement = intent.extras!!.getInt(NEED_ID_FOR_ENCOURAGEMENT)
        // Built before the view model is observed, because showSuggestedStrip reads this list when
        // an empty thread arrives.
        suggestedMessageList = generateSuggestedMessagesContentList()
        // Resizing the window for the keyboard shrinks the recycler view, and that shrink triggers
        // its scroll-to-bottom layout listener.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        );

        // The shimmer covers the hidden list until the first non-null thread arrives in the
        // observer.
        chatThreadShimmer.visibility = View.VISIBLE
        chatThreadShimmer.startShimmerAnimation()
        chatThreadRecyclerView.visibility = View.INVISIBLE
        // The observer registered here uses adapter; LiveData only delivers once the activity is
        // started, which happens after setupRecyclerView has run.
        setupViewModel()
        setupRecyclerView()
        setupToolbar()
        setupMessageBar()
        hideKeyboard()
    }

    override fun finish() {
        val data = Intent()
        data.putExtra(RETURN_INTENT_LAST_MESSAGE, contentList.lastOrNull()?.message)
        data.putExtra(RETURN_INTENT_CHAT_RECIPIENT, chatRoomRecipient)
        // The recipient's beaconId itself is the extra key under which the caller finds whether a
        // message was sent.
        data.putExtra(chatRoomRecipient.beaconId, isMessageSent)
        setResult(CHAT_THREAD_ACTIVITY_RESULT_CODE, data)
        super.finish()
    }

    private fun setupViewModel() {
        userSessionData = UserSessionData(this)
        val userData = userSessionData.userData
        val currentCitySubdomain = userSessionData.currentCitySubdomain
        val repository =
            ChatThreadRepository(
                userData,
                currentCitySubdomain
            )
        this.viewModel =
            ViewModelProviders.of(
                this,
                ChatThreadViewModelFactory(
                    userSessionData.userData,
                    repository,
                    chatRoomRecipient
                )
            )
                .get(ChatThreadViewModel::class.java)
        // Null values are ignored, so the shimmer stays until real data arrives.
        this.viewModel.chatRoomThread.observe(this) {
            if (it != null) {
                chatThreadShimmer.visibility = View.INVISIBLE
                chatThreadShimmer.stopShimmerAnimation()
                chatThreadRecyclerView.visibility = View.VISIBLE
                setMessagesFromChatThread(it)
                val view: View = window.decorView.findViewById(android.R.id.content)
                // Added on each non-null emission; it toggles the suggestion strip on every global
                // layout pass.
                view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val r = Rect()
                        view.getWindowVisibleDisplayFrame(r)
                        val screenHeight: Int = view.rootView.height

                        // Compares the root view height with the parent layout height to tell
                        // whether the keyboard takes up the screen.
                        val parent_height = parent_view.height
                        if ((screenHeight-parent_height) > 300) {
                            // keyboard is opened
                            suggested_msg_view.visibility = View.GONE
                        } else {
                            // With the keyboard down, the strip is shown only while the adapter's
                            // content holds fewer than two entries and no suggestion has been
                            // picked.
                            if(adapter.content.size < 2 && !isStripHidden){
                                suggested_msg_view.visibility = View.VISIBLE
                            }else {
                                suggested_msg_view.visibility = View.INVISIBLE
                            }
                        }
                    }
                })
            }
        }
        // Starts the load whose result reaches the chatRoomThread observer above.
        viewModel.loadData()
    }

    /**
     * The thread's messages arrive newest first, as the reversed loop in setMessagesFromChatThread
     * assumes, so the first user message found is the latest one.
     */
    private fun getMostRecentMessageFromUser(messages: List<ChatRoomMessage>): ChatRoomMessage? {
        return messages.firstOrNull { message ->
            message.senderType == ChatRoomParticipantType.UserParticipant
        }
    }

    private fun setupRecyclerView() {
        // The adapter receives the same contentList this activity mutates, so every list change
        // must be followed by an adapter notification.
        adapter =
            ChatThreadAdapter(
                contentList,
                this
            )
        chatThreadRecyclerView.adapter = adapter
        layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        chatThreadRecyclerView.layoutManager = layoutManager
        // When the list's bottom edge moves up, for example because the keyboard resized the
        // window, it scrolls to the last item so the newest message stays visible.
        chatThreadRecyclerView.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            try {
                if (bottom < oldBottom && !adapter.content.isNullOrEmpty()) {
                    // content.size is the adapter position of the last list item, since the tip
                    // sits at position 0.
                    chatThreadRecyclerView.smoothScrollToPosition(adapter.content.size)
                }
            } catch (ignored: IllegalArgumentException) {
            }
        }
    }

    private fun setupToolbar() {
        backBtn.setOnClickListener {
            finish()
        }

        optionsBtn.setOnClickListener {
            optionsBtnClicked()
        }

        chatThreadBeaconHolderName.text = chatRoomRecipient.name

        // Falls back to the placeholder profile drawable if the recipient's photo fails to load.
        Glide.with(this.context)
            .load(chatRoomRecipient.mobilePhoto)
            .error(R.drawable.bh_placeholder_profile)
            .into(chatThreadBeaconHolderProfileImage)
    }

    private fun setupMessageBar() {
        // Tapping the field makes it focusable, focuses it and opens the keyboard;
        // suggestedMessageClicked triggers this same path through callOnClick.
        chatThreadMessageEditText.setOnClickListener {
            chatThreadMessageEditText.isFocusableInTouchMode = true
            chatThreadMessageEditText.requestFocusFromTouch()
            this.context?.let {
                showKeyboardFor(
                    it,
                    chatThreadMessageEditText
                )
            }
        }

        chatThreadMessageSendParent.setOnClickListener {
            sendClicked()
        }

        // Swaps the send button background between the empty and non-empty drawables after each
        // edit.
        chatThreadMessageEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                chatThreadMessageSend.setBackgroundDrawable(
                    if (p0.toString().isEmpty()) context.resources.getDrawable(R.drawable.gray_blue_circle)
                    else context.resources.getDrawable(R.drawable.purple_gradient_circle)
                )
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })
    }

    private fun optionsBtnClicked() {
        // The tapped index is mapped back to its label through options, so the when branches match
        // by text.
        AlertDialog.Builder(this)
            .setItems(options) { dialog, which ->
                when (options[which]) {
                    OPTIONS_POPUP_REPORT -> reportClicked()
                    OPTIONS_POPUP_ANONYMITY -> openAnonymitySettings()
                }
            }.setNeutralButton("Dismiss") { dialog, _ ->
                dialog.cancel()
            }
            .show()
    }

    private fun reportClicked() {

    }

    private fun openAnonymitySettings() {
        // The fragment gets the current crediting choice; the user's pick comes back through
        // anonymousTypeSelected.
        anonymousTypeSelectionFragment = AnonymousTypeSelectionFragment.newInstance(chatRoomRecipient, shouldCreditUser)
        anonymousTypeSelectionFragment?.show(supportFragmentManager, "ANONYMOUS_TYPE_SELECTION_FRAGMENT")
    }

    private fun sendClicked() {
        val message = chatThreadMessageEditText.text.toString()
        // Empty input is ignored, so nothing is added to the list and the field is left as it is.
        if (message.isNotEmpty()) {

            val lastContentObject = contentList.lastOrNull()
            // If the list still ends with suggested-message entries, they are cleared before the
            // real message is appended.
            if (lastContentObject != null && lastContentObject.messageState == MessageState.SuggestedMessage) {
                contentList.clear()
                adapter.notifyDataSetChanged()
            }

            sendMessage(message)
            chatThreadMessageEditText.setText("", TextView.BufferType.EDITABLE)
        }
    }

    private fun sendMessage(message: String) {
        layoutManager.stackFromEnd = false
        // senderId is still -1 here when the loaded thread had no message from the user.
        val outgoingMessage = ChatRoomMessage.createMessageFromUser(
            message,
            shouldCreditUser,
            chatRoomRecipient.id,
            senderId
        )
        // The entry starts as Sending and is switched to Sent or FailedToSend by the callbacks
        // below.
        val content = AdapterContent.createContentType(outgoingMessage, MessageState.Sending)
        // The delivery callbacks look up this message's current position when they update its state.
        addMessageToList(content)
        chatThreadRecyclerView.scrollToPosition(adapter.itemCount - 1)
        // A need id above zero routes the message through the need endpoint keyed by the recipient
        // id; otherwise it goes to the beacon id.
        if (needIdForEncouragement > 0) {
            viewModel.sendMessageWithNeed(message, shouldCreditUser, needIdForEncouragement, chatRoomRecipient.id, {
                // isSuccessful
                content.messageState = MessageState.Sent
                notifyContentChanged(content)
                chatThreadRecyclerView.scrollToPosition(adapter.itemCount - 1)
                // Only a successful send sets this flag, which finish returns to the caller.
                isMessageSent = true
            },{
                // isFailure
                content.messageState = MessageState.FailedToSend
                notifyContentChanged(content)
                chatThreadRecyclerView.scrollToPosition(adapter.itemCount - 1)
            })
        } else {
            viewModel.sendMessage(
                chatRoomRecipient.beaconId,
                message,
                shouldCreditUser,
                {
                    // isSuccessful
                    content.messageState = MessageState.Sent
                    notifyContentChanged(content)
                    chatThreadRecyclerView.scrollToPosition(adapter.itemCount - 1)
                    isMessageSent = true
                },
                {
                    // isFailure
                    content.messageState = MessageState.FailedToSend
                    notifyContentChanged(content)
                    chatThreadRecyclerView.scrollToPosition(adapter.itemCount - 1)
                }
            )
        }
    }

    /**
     * adapterPosition counts the tip at 0, so the resend and delete helpers subtract one to reach
     * contentList.
     */
    override fun failureIconClicked(adapterPosition: Int) {
        AlertDialog.Builder(this)
            .setItems(ChatThreadActivity.sendFailureOptions) { dialog, which ->
                when (ChatThreadActivity.sendFailureOptions[which]) {
                    SEND_FAILURE_RESEND_OPTION -> resendMessage(adapterPosition)
                    SEND_FAILURE_DELETE_OPTION -> deleteMessage(adapterPosition)
                }
            }.setNeutralButton("Dismiss") { dialog, _ ->
                dialog.cancel()
            }
            .show()
    }

    /**
     * Clears the suggestion entries, puts the chosen text into the field and reuses the field's
     * click listener to focus it and open the keyboard.
     */
    override fun suggestedMessageClicked(message: String) {
        layoutManager.stackFromEnd = false
        contentList.clear()
        adapter.notifyDataSetChanged()
        chatThreadMessageEditText.setText(message)
        chatThreadMessageEditText.callOnClick()
    }

    /**
     * Hides the keyboard when a touch lifts or moves outside the vertical bounds of a focused
     * non-webkit EditText, and always passes the event on.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val focusedView = this.currentFocus
        if (focusedView != null) {
            if ((ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE)
                    && focusedView is EditText && !focusedView::class.java.name.startsWith("android.webkit.")) {
                val scrcoords = IntArray(2)
                focusedView.getLocationOnScreen(scrcoords)
                // Converts the raw screen y into the EditText's parent coordinates: with the
                // view's top at 1400 and its screen y at 1500, a touch at rawY 1000 gives 900,
                // above the view, so the keyboard closes.
                val y = ev.rawY + focusedView.top - scrcoords[1]
                if (y < focusedView.top || y > focusedView.bottom) {
                    hideKeyboard(this)
                    focusedView.clearFocus()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Reuses the failed entry in place, setting it back to Sending and sending its text again by
     * the same route sendMessage chose.
     */
    private fun resendMessage(adapterPosition: Int) {
        // The list index is one below the adapter position because of the tip row.
        val messageToResend = contentList[adapterPosition - 1]
        messageToResend.messageState = MessageState.Sending
        adapter.notifyItemChanged(adapterPosition)
        chatThreadRecyclerView.scrollToPosition(adapterPosition)
        if (needIdForEncouragement > 0) {
            viewModel.sendMessageWithNeed(messageToResend.message!!.message, shouldCreditUser, needIdForEncouragement, chatRoomRecipient.id, {
                // isSuccessful
                messageToResend.messageState = MessageState.Sent
                notifyContentChanged(messageToResend)
                chatThreadRecyclerView.scrollToPosition(adapter.itemCount - 1)
                isMessageSent = true
            },{
                // isFailure
                messageToResend.messageState = MessageState.FailedToSend
                notifyContentChanged(messageToResend)
                chatThreadRecyclerView.scrollToPosition(adapter.itemCount - 1)
            })
        } else {
            viewModel.sendMessage(
                chatRoomRecipient.beaconId,
                messageToResend.message!!.message,
                shouldCreditUser,
                {
                    // isSuccessful
                    messageToResend.messageState = MessageState.Sent
                    notifyContentChanged(messageToResend)
                    chatThreadRecyclerView.scrollToPosition(adapter.itemCount - 1)
                    isMessageSent = true
                },
                {
                    // isFailure
                    messageToResend.messageState = MessageState.FailedToSend
                    notifyContentChanged(messageToResend)
                    chatThreadRecyclerView.scrollToPosition(adapter.itemCount - 1)
                }
            )
        }
    }

    /**
     * Removes the message and drops its date header when that header would be left with no
     * messages under it.
     */
    private fun deleteMessage(adapterPosition: Int) {
        val index = adapterPosition - 1 // the security tip holds the adapter's position 0
        contentList.removeAt(index)
        adapter.notifyItemRemoved(adapterPosition)
        // If index is 0, there is no earlier entry, so no header check happens.
        if (index - 1 >= 0) {
            // An earlier header followed by another header or by the end of the list is now empty;
            // for [H, m1, H, m2], deleting m2 (adapter 4, index 3) leaves [H, m1, H], and the
            // trailing header at index 2 is removed too.
            if (contentList[index - 1].type == ContentType.HEADER) {
                if (index < contentList.size) {
                    if (contentList[index].type == ContentType.HEADER) {
                        contentList.removeAt(index - 1)
                        adapter.notifyItemRemoved(adapterPosition - 1)
                    } else {
                        // Do nothing. The last section has still more messages, so we shouldn't delete header
                    }
                } else {
                    contentList.removeAt(index - 1)
                    adapter.notifyItemRemoved(adapterPosition - 1)
                }
            } else {
                // The earlier entry is a message, so it is redrawn now that the entry after it has
                // gone.
                adapter.notifyItemChanged(adapterPosition - 1)
                chatThreadRecyclerView.scrollToPosition(adapterPosition - 1)
            }
        }
    }

    /**
     * Records the user's choice and marks it as user-set so a later thread load keeps it.
     */
    override fun anonymousTypeSelected(shouldShowFirstName: Boolean) {
        shouldCreditUser = shouldShowFirstName
        anonymitySetByUser = true
        closeAnonymousTypeFragment()
    }

    override fun closeAnonymousTypeFragment() {
        anonymousTypeSelectionFragment?.dismiss()
    }

    /**
     * Rebuilds contentList from a loaded thread, or shows the suggestion strip when the thread has
     * no messages.
     */
    fun setMessagesFromChatThread(chatThread: ChatRoomThread) {
        if (chatThread.messages.isNullOrEmpty()) {
            showSuggestedStrip()
        } else {
            contentList.clear()
            suggested_msg_view.visibility = View.GONE
            // The messages are walked oldest first, without per-item notifications, so headers are
            // inserted in date order and one notifyDataSetChanged covers the whole rebuild.
            for (message in chatThread.messages.asReversed()) {
                val adapterContent = AdapterContent.createContentType(message, MessageState.Sent)
                addMessageToList(adapterContent, false)
            }
            val lastMessageFromUser = getMostRecentMessageFromUser(chatThread.messages)
            if (lastMessageFromUser != null) {
                senderId = lastMessageFromUser.senderId
                if (!anonymitySetByUser) {
                    shouldCreditUser = lastMessageFromUser.shouldCreditSender
                }
            }
        }
        adapter.notifyDataSetChanged()
        // Scrolls to content.size - 1, one row above the last message's adapter position.
        chatThreadRecyclerView.scrollToPosition(adapter.content.size - 1)
    }

    /**
     * Fills the three suggestion buttons from indices 1 to 3, since index 0 of
     * suggestedMessageList is the header.
     */
    private fun showSuggestedStrip() {
        suggested_msg_view.visibility = View.VISIBLE
        suggestion_1.text = suggestedMessageList[1].message?.message
        suggestion_2.text = suggestedMessageList[2].message?.message
        suggestion_3.text = suggestedMessageList[3].message?.message
        suggestion_1.setOnClickListener {
            suggestedMessageClicked(suggestedMessageList[1].message?.message ?: "")
            suggested_msg_view.visibility = View.GONE
            isStripHidden = true
        }
        suggestion_2.setOnClickListener {
            suggestedMessageClicked(suggestedMessageList[2].message?.message ?: "")
            suggested_msg_view.visibility = View.GONE
            isStripHidden = true
        }
        suggestion_3.setOnClickListener {
            suggestedMessageClicked(suggestedMessageList[3].message?.message ?: "")
            suggested_msg_view.visibility = View.GONE
            isStripHidden = true
        }
    }

    /**
     * Appends a message, adding a date header in front of it when shouldAddHeader says so, and
     * returns its adapter position.
     */
    private fun addMessageToList(newContent: AdapterContent, shouldUpdate: Boolean = true): Int {
        // insertedFrom is the list index of the first new entry, which is adapter position
        // insertedFrom + 1.
        val insertedFrom = contentList.size
        if (shouldAddHeader(newContent)) {
            val header = AdapterContent.createHeaderType(getDateFormatted(newContent.message!!.date))
            contentList.add(header)
        }
        contentList.add(newContent)
        if (shouldUpdate) {
            if (contentList.size >= 3) {
                // Redraws adapter position insertedFrom, which is the entry that was last before
                // this insert.
                adapter.notifyItemChanged(insertedFrom)
            }
            // With four entries before and a header plus message added, this inserts two rows at
            // adapter positions 5 and 6.
            adapter.notifyItemRangeInserted(insertedFrom + 1, contentList.size - insertedFrom)
            chatThreadRecyclerView.scrollToPosition(adapter.itemCount - 1)
        }
        return contentList.size // its adapter position: the security hint comes first
    }

    /**
     * Finds the entry by identity because deletes and headers can shift its index while a send is
     * in flight; an entry already deleted gives -1 and is skipped.
     */
    private fun notifyContentChanged(content: AdapterContent) {
        val index = contentList.indexOfFirst { it === content }
        if (index >= 0) {
            adapter.notifyItemChanged(index + 1)
        }
    }

    /**
     * A header is added for the first entry and whenever the day differs from the last message;
     * none is added right after another header or for a header itself.
     */
    private fun shouldAddHeader(newContent: AdapterContent): Boolean {
        if (newContent.type == ContentType.HEADER) return false
        val lastContent = contentList.lastOrNull()
        return if (lastContent == null) {
            true
        } else {
            lastContent.type != ContentType.HEADER && !newContent.message!!.date.isSameDayAs(
                lastContent.message!!.date
            )

        }
    }

    /**
     * Shuffles the seven rendered templates, takes the first three, and puts a header in front, so
     * indices 1 to 3 hold the suggestions.
     */
    private fun generateSuggestedMessagesContentList(): List<AdapterContent> {
        val templates = getRenderedTemplates()
        Collections.shuffle(templates)
        return listOf(
            AdapterContent.createHeaderType("Suggested Messages"),
            AdapterContent.createSuggestedMessage(templates[0]),
            AdapterContent.createSuggestedMessage(templates[1]),
            AdapterContent.createSuggestedMessage(templates[2]))
    }

    /**
     * Some templates take the recipient's first name as a format argument and some take none.
     */
    private fun getRenderedTemplates(): MutableList<String> {
        val firstName = chatRoomRecipient.getFirstName()
        return mutableListOf(
            context!!.resources.getString(R.string.encouraging_message_suggested_message_1),
            context!!.resources.getString(R.string.encouraging_message_suggested_message_2, firstName),
            context!!.resources.getString(R.string.encouraging_message_suggested_message_3, firstName),
            context!!.resources.getString(R.string.encouraging_message_suggested_message_4, firstName),
            context!!.resources.getString(R.string.encouraging_message_suggested_message_5),
            context!!.resources.getString(R.string.encouraging_message_suggested_message_6, firstName),
            context!!.resources.getString(R.string.encouraging_message_suggested_message_7)
        )
    }

    /**
     * Asks the input method manager to show the soft keyboard for view, with no flags.
     */
    fun showKeyboardFor(context: Context, view: View) {
        val imm: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, 0);
    }
}
