/*
 * Shows the user's chat thread previews in a paged list that a view model loads. A full-screen
 * loader covers the first load, pull-to-refresh reloads, and reaching the bottom asks for the next
 * page. The activity owns chatThreads and hands that same list to the adapter, so every change to
 * it must be followed by an adapter notify call. Opening a thread starts the thread screen for a
 * result, and a returned last message updates and re-sorts the matching preview.
 */
package org.valvolor.app.Activities.ChatThreads.ChatThreadSelection

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import org.valvolor.api.Models.ChatRoomMessage
import org.valvolor.api.Models.ChatRoomPreview
import org.valvolor.api.Models.ChatRoomRecipient
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.ChatThreads.ChatThreadActivity.ChatThreadActivity
import org.valvolor.app.Activities.CommonUI.FullScreenLoader
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.NewsfeedV2.NewsfeedV2Activity
import org.valvolor.app.R
import org.valvolor.app.Utils.UserSessionData

/**
 * Shows the list of the user's chat threads
 */
class ChatThreadSelectionActivity : BaseActivity(),
        ChatThreadSelectionViewHolder.ChatThreadSelectionViewHolderListener {

    companion object {
        /**
         * Used both to launch the thread screen and to recognise its result in onActivityResult.
         */
        const val CHAT_THREAD_SELECTION_REQUEST_CODE = 3031
    }

    private lateinit var viewModel: ChatThreadSelectionViewModel
    private lateinit var userSessionData: UserSessionData
    private lateinit var adapter: ChatThreadSelectionAdapter
    /**
     * The adapter reads this list directly, so it must only be changed on the main thread and
     * followed by a notify call.
     */
    private val chatThreads = mutableListOf<ChatRoomPreview>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_thread_selection)

        findViewById<FullScreenLoader>(R.id.chatThreadFullScreenLoader).visibility = View.VISIBLE

        // Must run before setupViewModel, because the loadingStatus observer writes
        // adapter.showLoadingIcon and adapter is lateinit until this call.
        setupRecyclerView()
        setupViewModel()
        setupSwipeToRefresh()
        setupToolbar()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a result from the thread screen launched by chatThreadClicked, with its own result
        // code, is handled; any other result is ignored.
        if (requestCode == CHAT_THREAD_SELECTION_REQUEST_CODE && resultCode == ChatThreadActivity.CHAT_THREAD_ACTIVITY_RESULT_CODE) {
            val messageLast = data!!.getParcelableExtra<ChatRoomMessage>("RETURN_INTENT_LAST_MESSAGE")
            // the recipient whose thread gets the new last message
            val recipient = data.getParcelableExtra<ChatRoomRecipient>("RETURN_INTENT_CHAT_RECIPIENT")

            if (messageLast != null) {
                var wasUpdated = false
                // Every preview whose recipient id matches gets the message, so duplicate entries
                // for one recipient are all updated.
                chatThreads.forEach {
                    if (it.recipient.id == recipient!!.id) {
                        it.lastMessage = messageLast
                        wasUpdated = true
                    }
                }

                if (wasUpdated) {
                    if (chatThreads.size > 1) {
                        // Newest first, so the updated thread moves up; for example, a thread at
                        // position 4 whose new message is the latest moves to position 0.
                        chatThreads.sortByDescending { it.lastMessage.date }
                    }
                    // A full refresh is used because the sort may have moved any number of rows.
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onBackPressed() {
        // The base call finishes this screen, then the newsfeed starts in a new task that clears
        // the back stack.
        super.onBackPressed()

        val i = Intent(context, NewsfeedV2Activity::class.java)
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(i)
    }

    private fun setupViewModel() {
        userSessionData = UserSessionData(this)
        val repo = ChatThreadSelectionRepository(userSessionData.userData, userSessionData.currentCitySubdomain)
        val factory = ChatThreadSelectionViewModelFactory(userSessionData.userData, repo)
        // The provider returns the same view model for this activity across configuration changes,
        // so data already loaded survives a rotation.
        viewModel = ViewModelProviders.of(this, factory).get(ChatThreadSelectionViewModel::class.java)

        viewModel.chatRoomPreviews.observe(this, Observer {
            if (it != null) {
                // The page number decides whether the list is replaced or appended to.
                chatRoomPreviewListLoaded(it.encouragementChatRooms, it.page)
            }
        })

        viewModel.loadingStatus.observe(this, Observer { isLoading ->
            if (!isLoading) {
                findViewById<SwipeRefreshLayout>(R.id.chatThreadsSwipeRefreshLayout).isRefreshing = false
                findViewById<FullScreenLoader>(R.id.chatThreadFullScreenLoader).visibility = View.INVISIBLE
            }
            adapter.showLoadingIcon = isLoading
        })

        viewModel.error.observe(this, Observer { error ->
            showErrorDialog(error)
        })

        // Starts the first fetch; results arrive through the observers above.
        viewModel.loadData()
    }

    private fun setupRecyclerView() {
        adapter = ChatThreadSelectionAdapter(chatThreads, this)
        findViewById<RecyclerView>(R.id.chatThreadsRecyclerView).adapter = adapter
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.chatThreadsRecyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.chatThreadsRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // This runs when the scroll state changes, not for every scrolled pixel.
                // canScrollVertically(1) is false at the bottom edge, and the isLoading and
                // hasMoreData checks keep one request in flight and stop after the last page.
                if (!recyclerView.canScrollVertically(1) && !viewModel.isLoading && viewModel.hasMoreData) {
                    viewModel.loadNextPage()
                }
            }
        })
    }

    private fun setupSwipeToRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.chatThreadsSwipeRefreshLayout).setColorSchemeResources(R.color.purple0)

        findViewById<SwipeRefreshLayout>(R.id.chatThreadsSwipeRefreshLayout).setOnRefreshListener {
            viewModel.reloadData()
        }
    }

    private fun setupToolbar() {
        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            onBackPressed()
        }
    }

    private fun chatRoomPreviewListLoaded(chatRoomPreviewList: List<ChatRoomPreview>, pageLoaded: Int) {
        // Page 1 or lower is a first load or a pull-to-refresh, so old rows are dropped before the
        // new ones are appended.
        if (pageLoaded <= 1) {
            //first call
            chatThreads.clear()
            adapter.notifyDataSetChanged()
        }

        // Appending keeps earlier rows in place. With 20 rows and a page of 10, rows 20 to 29 are
        // inserted and the footer moves to 30.
        val startIndex = chatThreads.size
        chatThreads.addAll(chatRoomPreviewList)
        adapter.notifyItemRangeInserted(startIndex, chatRoomPreviewList.size)

        // An empty result hides the list and shows the no-messages label instead.
        if (chatThreads.isEmpty()) {
            findViewById<RecyclerView>(R.id.chatThreadsRecyclerView).visibility = View.GONE
            findViewById<TextViewWithTypeface>(R.id.chatThreadsNoMessagesLabel).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.chatThreadsRecyclerView).visibility = View.VISIBLE
            findViewById<TextViewWithTypeface>(R.id.chatThreadsNoMessagesLabel).visibility = View.GONE
        }
    }



    override fun chatThreadClicked(recipient: ChatRoomRecipient) {
        AppNavigator.getInstance().goToChatThreadActivity(this, recipient, CHAT_THREAD_SELECTION_REQUEST_CODE)
    }
}
