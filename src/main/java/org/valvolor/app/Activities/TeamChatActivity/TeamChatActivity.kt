/*
 * Runs a beacon holder's team chat screen. It reads a BeaconHolder from the launching intent and
 * builds a TeamChatViewModel, then places a TeamChatFragment once the team has loaded. The
 * fragment calls back through the listener methods to post, like, comment, donate, message and
 * pick pictures, and the activity turns each call into a view-model call or a launch of another
 * screen with a request code. Results come back in onActivityResult, which uses the positions and
 * flags stored before each launch to tell the fragment which post to refresh. String-tagged
 * loading flags drive the fragment's spinner and a full-screen loader. Messages load only when the
 * holder is subscribed or the app runs the partner flavor.
 */
package org.valvolor.app.Activities.TeamChatActivity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import java.io.File
import java.io.FileOutputStream
import kotlinx.android.synthetic.main.activity_team_chats.*
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.FavorWrapper
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.HolderTeam
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.Organization
import org.valvolor.api.Models.Payment
import org.valvolor.api.Models.TeamMember
import org.valvolor.api.Models.TeamMessage
import org.valvolor.api.Models.TeamMessagesWrapper
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.ChatThreads.ChatThreadActivity.ChatThreadActivity
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.GoalStakeFragment
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.MeetNeedFinanciallyFragment
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.MeetNeedFinanciallyFragmentListener
import org.valvolor.app.Activities.CommonUI.OrganizationInfoDialog
import org.valvolor.app.Activities.JoinTeamOverlayActivity.JoinTeamOverlayActivity
import org.valvolor.app.R
import org.valvolor.app.Utils.AppFlavorController
import org.valvolor.app.Utils.ImageUtils
import org.valvolor.app.Utils.UserSessionData

class TeamChatActivity : BaseActivity(), TeamChatFragment.TeamChatFragmentListener,
    GoalStakeFragment.GoalStakeFragmentListener, MeetNeedFinanciallyFragmentListener {

    /**
     * Set in setupViewModel during onCreate, so it must not be used before that call.
     */
    private lateinit var viewModel: TeamChatViewModel

    /**
     * Created before getViewModel is called, because the view-model factory reads it.
     */
    private lateinit var userSessionData: UserSessionData

    private lateinit var beaconHolder: BeaconHolder
    /**
     * Assigned only when viewModel.team emits. updateSubscribedState reads its cgMembers when an
     * unsubscribed holder becomes subscribed, so the team must have arrived before that happens.
     */
    private lateinit var team: HolderTeam

    /**
     * Stays null until the team loads. Calls made through ?. are skipped until then.
     */
    private var teamChatFragment: TeamChatFragment? = null

    private var goalStakeFragment: GoalStakeFragment? = null
    private var meetNeedFinanciallyFragment: MeetNeedFinanciallyFragment? = null

    /**
     * -1 means no comment screen is pending. It holds the adapter position of the post whose
     * comments were opened, and is reset once the returned message has been applied.
     */
    private var lastCommentClickedPosition = -1

    /**
     * True only while a chat thread opened for a specific need is outstanding, so that a general
     * message does not refresh a post.
     */
    private var isNeedBasedMessage = false
    /**
     * A single position shared by goal checkout, need checkout and need messaging, so only the
     * most recent launch is remembered.
     */
    private var goalOrNeedOrMessagePositionToUpdate = -1

    companion object {
        const val TAG = "TeamChatActivity"

        const val RESULT_FOR_CAMERA_PICTURE = 300
        const val RESULT_FOR_GALLERY_PICTURE = 200

        const val BEACON_HOLDER_TAG = "BEACON_HOLDER_TAG"
        const val HOLDER_TEAM_TAG = "HOLDER_TEAM_TAG"


        /**
         * The comments screen is launched with this request code and is expected to return the
         * result code below.
         */
        const val TEAM_CHAT_COMMENTS_REQUEST_CODE = 3006
        const val TEAM_CHAT_COMMENTS_RESULT_CODE = 3005

        /**
         * The join overlay is launched with this request code, and a successful join returns the
         * result code below.
         */
        const val JOIN_TEAM_REQUEST_CODE = 1120
        const val JOIN_TEAM_RESULT_CODE = 1121

        private const val TEAM_CHAT_FRAGMENT_TAG = "TEAM_CHAT_FRAGMENT_TAG"
        private const val ORGANIZATION_INFO_FRAGMENT_TAG = "ORGANIZATION_INFO_FRAGMENT_TAG"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_chats)

        // The launching intent must carry extras with a BeaconHolder under BEACON_HOLDER_TAG, or
        // the !! throws.
        val bundle = intent.extras!!

        beaconHolder = bundle.getParcelable(BEACON_HOLDER_TAG)!!

        // beaconHolder has to be read first because the view-model factory and loadTeamForHolder
        // both use it.
        setupViewModel()
        setupToolbar()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)


        // After a join, the holder is followed and the same result code is passed back to
        // whichever screen opened this one.
        if (requestCode == JOIN_TEAM_REQUEST_CODE && resultCode == JOIN_TEAM_RESULT_CODE) {
            viewModel.followBeaconHolder()
            setResult(JOIN_TEAM_RESULT_CODE)
        } else if (requestCode == TEAM_CHAT_COMMENTS_REQUEST_CODE && resultCode == TEAM_CHAT_COMMENTS_RESULT_CODE) {
            if (lastCommentClickedPosition >= 0) {
                teamChatFragment?.let {
                    // The returned message comes from the "RETURN_INTENT_TEAM_MESSAGE" extra and
                    // may be null. No payment is passed and all three type flags are false.
                    it.updatePostAtPosition(lastCommentClickedPosition,
                            intent?.getParcelableExtra("RETURN_INTENT_TEAM_MESSAGE"),
                            null,
                            isGoal = false,
                            isNeed = false,
                            isMessage = false)
                    lastCommentClickedPosition = -1
                }
            }

        } else if (requestCode == RESULT_FOR_GALLERY_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful gallery pick must return a data Uri. Its file path is resolved
                // before both are handed to the view model.
                val uri = intent!!.data!!
                val photoUriPath = getGalleryPhotoUriPath(uri)
                viewModel.setPictureUri(uri, photoUriPath)
            }

        } else if (requestCode == RESULT_FOR_CAMERA_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // No output Uri is given to the camera intent, so the camera returns a small
                // bitmap in the "data" extra.
                val bitmapImage = intent?.extras?.get("data") as Bitmap?

                val photoUri = getPhotoUriFromBitmap(bitmapImage!!)
                // The path is taken from the Uri that getPhotoUriFromBitmap returns after
                // resizing, not from the full-quality file.
                val photoUriPath = photoUri.path!!

                viewModel.setPictureUri(photoUri, photoUriPath)
            }
        } else if (requestCode == 1010 && resultCode == 1011) {
            // Goal donation checkout completed
            val completedPayment: Payment? = intent!!.extras!!.getParcelable("COMPLETED_PAYMENT")
            // 1010 is the code used by submitGoalStakeRequest. The flags mark this as a goal
            // update at the position stored by openGoalCheckout.
            teamChatFragment?.updatePostAtPosition(goalOrNeedOrMessagePositionToUpdate, null, completedPayment, true, false, false)

        } else if (requestCode == 1012) {
            // Need donation checkout returned
            intent?.let {
                val completedPayment: Payment? = it.extras!!.getParcelable("COMPLETED_PAYMENT")
                // 1012 comes from submitPaymentRequest. It is handled for any result code as long
                // as a data intent came back, and the flags mark a need update.
                teamChatFragment?.updatePostAtPosition(goalOrNeedOrMessagePositionToUpdate, null, completedPayment, false, true, false)
            }
        } else if (requestCode == 1017 && resultCode == ChatThreadActivity.CHAT_THREAD_ACTIVITY_RESULT_CODE) {
            // Returned from the chat thread with the beacon holder
            if (isNeedBasedMessage) {
                // The chat thread result holds a boolean keyed by the holder's beaconId.
                // Bundle.getBoolean yields false when the key is absent, so nothing is refreshed
                // in that case.
                val updateViewFlagsMap = intent!!.extras!!.getBoolean(beaconHolder.beaconId)
                if (updateViewFlagsMap) {
                    teamChatFragment?.updatePostAtPosition(goalOrNeedOrMessagePositionToUpdate, null, null, false, false, true)
                }
            }
        }
    }

    private fun setupViewModel() {
        userSessionData = UserSessionData(this)
        viewModel = getViewModel()

        // A true value (loading completed) hides the fragment's spinner, and false shows it.
        viewModel.isLoadingCompleted("TEAM_MESSAGES_TAG").observe(this, Observer { isCompleted: Boolean? ->
            isCompleted?.let {
                teamChatFragment?.showLoadingIcon(!it)
            }
        })

        viewModel.loadTeamForHolder(beaconHolder.id)

        // The follow, post and like tags share one full-screen loader, so any change to one of
        // them rechecks all three.
        viewModel.isLoadingCompleted("FOLLOW_BEACON_HOLDER_TAG").observe(this, Observer { isCompleted: Boolean? ->
            updateFullScreenLoaderStatus()
        })

        viewModel.isLoadingCompleted("POST_TEAM_MESSAGE_TAG").observe(this, Observer {
            updateFullScreenLoaderStatus()
        })

        viewModel.isLoadingCompleted("LIKE_TEAM_MESSAGE_TAG").observe(this, Observer {
            updateFullScreenLoaderStatus()
        })

        // A null emission would make the !! throw.
        viewModel.isSubscribed.observe(this, Observer { isSubscribed: Boolean? ->
            updateSubscribedState(isSubscribed!!)
        })

        // Each team emission builds a new fragment that replaces the current one in the container.
        viewModel.team.observe(this, Observer { data: HolderTeam? ->
            data?.let {
                team = it
                inflateTeamChatFragment()

                teamChatProgressBar.visibility = View.GONE

                // The join buttons appear only when the current user's id is not found in
                // cgMembers. updateSubscribedState hides them again.
                if (!isUserTeamMember(it)) {
                    joinButtonGroup.visibility = View.VISIBLE
                }
            }

        })
        viewModel.error.observe(this, Observer { showErrorDialog(it) })

        // This is the first message load, under the same subscribed-or-partner gate used by
        // onRefresh and scrollViewFinishedScrolling.
        if (beaconHolder.subscribed || AppFlavorController.getInstance().flavorType == AppFlavorController.AppFlavor.PARTNER) {
            viewModel.loadTeamMessages()
        }
    }

    /**
     * Scans the members in order and returns as soon as one has the session user's id.
     */
    private fun isUserTeamMember(team: HolderTeam): Boolean {
        team.cgMembers.forEach {
            if (it.id == userSessionData.userID) {
                return true
            }
        }
        return false
    }


    private fun setupToolbar() {
        backBtn.setOnClickListener { finish() }

        Glide.with(context)
                .load(beaconHolder.photo)
                .error(R.drawable.bh_placeholder_profile)
                .into(teamChatBeaconHolderProfileImage)

        // The toolbar shows the first name followed by the initial that displayName returns. A
        // one-word name gives an empty initial, leaving only the first name and a trailing space.
        teamChatBeaconHolderName.text = "${beaconHolder.firstName} ${displayName(beaconHolder.name)}"
    }

    private fun displayName(fullName: String): String {
        // Empty pieces are dropped so repeated spaces don't shift the words. For example, "A  Bc"
        // becomes ["A", "Bc"], which gives "B.".
        val namesArray = fullName.split(" ").filter { it.isNotEmpty() }
        var lastNameInitial = ""
        if (namesArray.size > 1) {
            // Takes the second word, not the last, so "A B C" also gives "B.".
            lastNameInitial = namesArray[1].substring(0, 1) + "."
        }
        return lastNameInitial
    }

    private fun inflateTeamChatFragment() {
        teamChatFragment = TeamChatFragment.newInstance(Pair(team, beaconHolder))

        if (teamChatFragment != null) {
            // The replace is tagged, so repeated team emissions swap the fragment instead of
            // stacking new ones.
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.teamChatsFragmentContainer, teamChatFragment!!, TEAM_CHAT_FRAGMENT_TAG)
                    .commit()
        }
    }

    private fun optionsBtnClicked() {}
    private fun openJoinTeamFragment(beaconHolder: BeaconHolder) {
        // The overlay receives the request code and the holder, and its outcome is handled by the
        // JOIN_TEAM branch of onActivityResult.
        val intent = Intent(context, JoinTeamOverlayActivity::class.java)
        intent.putExtra("REQUEST_CODE_TAG", JOIN_TEAM_REQUEST_CODE)
        intent.putExtra("BEACON_HOLDER_INTENT_TAG", beaconHolder)
        startActivityForResult(intent, JOIN_TEAM_REQUEST_CODE)
    }

    override fun openOrgDialog(organization: Organization, isHidden: Boolean) {
        OrganizationInfoDialog.getInstance(organization, "Beacon Holder").show(supportFragmentManager, ORGANIZATION_INFO_FRAGMENT_TAG)
    }

    override fun openTeamPage(team: HolderTeam) {}

    private fun updateSubscribedState(isSubscribed: Boolean) {
        // Handles only the change from unsubscribed to subscribed. It adds the current user to the
        // members locally, refreshes the header and loads messages. Because
        // beaconHolder.subscribed is set to true here, later emissions don't add the user a second
        // time.
        if (!beaconHolder.subscribed && isSubscribed) {
            beaconHolder.subscribed = isSubscribed
            team.cgMembers.add(TeamMember.getTeamMemberFromUserData(userSessionData.userData))
            teamChatFragment?.updateTeamChatHeaderFragment()
            viewModel.loadTeamMessages()
        }

        // Interaction is turned off only for an unsubscribed holder outside the partner flavor. In
        // every other case the join buttons are hidden and interaction is allowed.
        if (!isSubscribed && AppFlavorController.getInstance().flavorType != AppFlavorController.AppFlavor.PARTNER) {
            teamChatFragment?.interactionAllowed = false
        } else {
            joinButtonGroup.visibility = View.GONE
            teamChatFragment?.interactionAllowed = true
        }

        // The click listener is set again on every emission and always opens the join overlay for
        // this holder.
        joinButton.setOnClickListener { openJoinTeamFragment(beaconHolder) }
    }

    private fun updateFullScreenLoaderStatus() {

        val allFlagsCompleted = viewModel.flagSubsetCompleted(listOf(
                "FOLLOW_BEACON_HOLDER_TAG",
                "POST_TEAM_MESSAGE_TAG",
                "LIKE_TEAM_MESSAGE_TAG"
        ))
        // The loader is hidden when flagSubsetCompleted reports true for the three tags, and shown
        // otherwise.
        loader.visibility = if (allFlagsCompleted) View.GONE else View.VISIBLE
    }

    override fun onRefresh() {
        if (beaconHolder.subscribed || AppFlavorController.getInstance().flavorType == AppFlavorController.AppFlavor.PARTNER) {
            // Reloads through the view model, under the same gate as the initial load.
            viewModel.reloadData()
        }
    }

    /**
     * ViewModelProviders returns the same instance to this activity across configuration changes.
     * The factory needs userSessionData and beaconHolder, so both must already be set.
     */
    fun getViewModel(): TeamChatViewModel =
            ViewModelProviders.of(this, TeamChatViewModelFactory(userSessionData, beaconHolder)).get(TeamChatViewModel::class.java)


    override fun scrollViewFinishedScrolling() {
        if (beaconHolder.subscribed || AppFlavorController.getInstance().flavorType == AppFlavorController.AppFlavor.PARTNER) {
            // Called when the fragment's scroll view stops, and asks for another message load
            // under the same gate.
            viewModel.loadTeamMessages()
        }
    }

    /**
     * Both observables are shared view-model LiveData objects, returned no matter which teamChat
     * string is passed.
     */
    override fun getMessagesObservable(teamChat: String): MutableLiveData<TeamMessagesWrapper> = viewModel.teamMessages
    override fun getLoadingMessagesObservable(teamChat: String): MutableLiveData<Boolean> = viewModel.isLoadingCompleted("TEAM_MESSAGES_TAG")

    override fun createNewPost(message: String, onSuccess: (TeamMessage) -> Unit) {
        viewModel.postTeamMessage(message, onSuccess)
    }

    override fun newCommentClicked(message: TeamMessage, adapterPosition: Int) {
        // The position is recorded right after the comments screen is launched, and the
        // TEAM_CHAT_COMMENTS branch of onActivityResult reads it.
        AppNavigator.getInstance().goToTeamChatCommentsActivity(this, beaconHolder, message, TEAM_CHAT_COMMENTS_REQUEST_CODE)
        lastCommentClickedPosition = adapterPosition
    }

    override fun likePostClicked(message: TeamMessage, adapterPosition: Int) {
        // When the like succeeds, the callback replaces the post at that adapter position with the
        // updated message.
        viewModel.likeTeamMessage(message) { updatedMessage: TeamMessage -> teamChatFragment?.updatePostAtPosition(adapterPosition, updatedMessage, null, false, false, false) }
    }

    /**
     * The map must already hold an entry for teamChat, or the !! throws.
     */
    override fun getFavorsObservable(teamChat: String): MutableLiveData<FavorWrapper> = viewModel.favorWrapperForTeamChat[teamChat]!!

    override fun updateStatusCompleted(beaconHolder: BeaconHolder) {
        val favorWrapper = viewModel.favorWrapperForTeamChat[beaconHolder.beaconId]
        // shouldReturnFavor is changed on the current value in place, without setting a new value,
        // so observers of this LiveData are not notified.
        favorWrapper!!.apply {
            value!!.shouldReturnFavor = false
        }
    }

    override fun openGoalCheckout(goal: GoalAction, position: Int) {
        openGoalDonateFragment(beaconHolder, goal)
        // The position is stored for the 1010 result branch.
        goalOrNeedOrMessagePositionToUpdate = position
    }

    override fun OpenNeedCheckout(need: Need, position: Int) {
        openMeetNeedFinanciallyFragment(beaconHolder, need)
        // The position is stored for the 1012 result branch.
        goalOrNeedOrMessagePositionToUpdate = position
    }

    override fun messageHolder(need: Need?, position: Int) {
        // Reset on every call. A general message passes need id 0, and only a need-specific
        // message sets the flag and stores the position.
        isNeedBasedMessage = false
        if (need == null) {
            AppNavigator.getInstance().goToChatThreadActivity(this, beaconHolder, 1017, 0)
        } else {
            isNeedBasedMessage = true
            goalOrNeedOrMessagePositionToUpdate = position
            AppNavigator.getInstance().goToChatThreadActivity(this, beaconHolder, 1017, need.id)
        }
    }

    private fun openMeetNeedFinanciallyFragment(beaconHolder: BeaconHolder, need: Need) {
        meetNeedFinanciallyFragment = MeetNeedFinanciallyFragment.newInstance(beaconHolder, need)

        meetNeedFinanciallyFragment?.show(supportFragmentManager, "MEET_NEED_FINANCIALLY_FRAGMENT")
    }

    private fun openGoalDonateFragment(beaconHolder: BeaconHolder, goal: GoalAction) {
        goalStakeFragment = GoalStakeFragment.newInstance(beaconHolder, goal)
        goalStakeFragment?.show(supportFragmentManager, "GOAL_STAKE_FRAGMENT")
    }

    override fun closeGoalStakeFragment() {
        // The goal sheet must have been created by openGoalDonateFragment, or the !! throws.
        goalStakeFragment!!.dismiss()
    }

    override fun closeMeetNeedFinanciallyFragment() {
        meetNeedFinanciallyFragment?.dismiss()
    }

    override fun submitGoalStakeRequest(amount: Float, beaconHolder: BeaconHolder, goalAction: GoalAction) {
        // Checkout is launched with code 1010 and the stake sheet is then dismissed.
        AppNavigator.getInstance().goToPendingDonationCheckout(this, beaconHolder, amount, goalAction.id, 1010)
        closeGoalStakeFragment()
    }

    override fun submitPaymentRequest(amount: Float, beaconHolder: BeaconHolder, need: Need) {
        // Checkout is launched with code 1012 and the need sheet is then dismissed.
        AppNavigator.getInstance().goToNeedDonationCheckout(this, beaconHolder, amount, need.id, 1012)
        closeMeetNeedFinanciallyFragment()
    }

    override fun getPictureUriObservable(): MutableLiveData<Uri?> = viewModel.pictureUri

    override fun requestPicturePermissions() {
        // Runtime permission requests apply only on API 23 and above. Older versions grant
        // permissions at install.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!canUseCamera()) {
                // Request code 107 ties this request to onRequestPermissionsResult. The request is
                // made only when any of the three permissions is missing.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 107)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The camera opens when request 107 returns with the camera permission granted.
        if (requestCode == 107 && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCameraPictureCapture()
        }
    }

    override fun openCameraPictureCapture() {
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), RESULT_FOR_CAMERA_PICTURE)
    }

    override fun openPhotoGallery() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, RESULT_FOR_GALLERY_PICTURE)

    }

    fun getPhotoUriFromBitmap(bitmap: Bitmap): Uri {
        // The millisecond timestamp gives each capture its own file name.
        val fileName = "JPEG_" + System.currentTimeMillis().toString() + ".jpeg"

        val file = File(filesDir, fileName)
        val photo = file.path
        // The bitmap is written as a full-quality JPEG into filesDir. The same bitmap and file
        // name are then given to ImageUtils.resizeAndCompress, whose Uri is returned.
        FileOutputStream(photo).use { fileOutputStream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
        }

        return ImageUtils.resizeAndCompress(this, bitmap, fileName)
    }

    fun getGalleryPhotoUriPath(uri: Uri): String {
        @SuppressLint("Recycle")
        val cursor = managedQuery(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
        startManagingCursor(cursor)
        val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
        cursor.moveToFirst()
        val photoPath = cursor.getString(columnIndex)
        return photoPath
    }

    override fun canUseCamera(): Boolean {
        val result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val result3 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Returns true only if camera, read-storage and write-storage permissions are all granted.
        return result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns the first name from the session's user data.
     */
    override fun getUserFirstName(): String = userSessionData.userData.firstName

}
