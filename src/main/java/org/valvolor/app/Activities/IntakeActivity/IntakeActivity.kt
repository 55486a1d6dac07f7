/*
 * Runs a five-step intake flow in a ViewPager2 whose page follows the IntakeViewModel's
 * currentStep LiveData instead of swipes. onCreate builds the repository and view model from
 * UserSessionData and, when launched with a beacon ID, moves past beacon selection. It then
 * observes step, loading, updated-holder and error streams to drive the pager, title, progress
 * bars, loader and dialogs. Step fragments reach the view model and the picture helpers through
 * the IntakeFragmentListener methods implemented here. Gallery or camera results come back as a
 * Uri for the view model, and an updated BeaconHolder opens the profile and sets the finished
 * step, which closes this activity.
 */
package org.valvolor.app.Activities.IntakeActivity

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.CommonUI.CameraActivity.CameraActivity
import org.valvolor.app.Activities.CommonUI.FullScreenLoader
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.IntakeActivity.StepFragments.BeaconSelectionFragment
import org.valvolor.app.Activities.IntakeActivity.StepFragments.HiddenInformationFragment
import org.valvolor.app.Activities.IntakeActivity.StepFragments.IntakeFragmentListener
import org.valvolor.app.Activities.IntakeActivity.StepFragments.PolicyConfirmationFragment
import org.valvolor.app.Activities.IntakeActivity.StepFragments.PublicInformationFragment
import org.valvolor.app.Activities.IntakeActivity.StepFragments.SDOHFragment
import org.valvolor.app.R
import org.valvolor.app.Utils.BeaconManager
import org.valvolor.app.Utils.UserSessionData

/**
 * Fragments reach this activity as an IntakeFragmentListener, so the overrides below are their
 * only route to the view model, permissions and picture capture.
 */
class IntakeActivity : BaseActivity(), IntakeFragmentListener {

    /**
     * Assigned first in onCreate; supplies the tokens and subdomain for the repository and the
     * partner name shown as the organization.
     */
    private lateinit var sessionData: UserSessionData

    /**
     * Comes from ViewModelProviders, so a recreated activity gets the same instance back; goBack
     * and getViewModel need it assigned, which onCreate does before any listener can fire.
     */
    private lateinit var intakeViewModel: IntakeViewModel

    private fun getPickImageChooserIntent(): Intent {
        val allIntents: MutableList<Intent> = ArrayList()
        val packageManager: PackageManager = this.packageManager
        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
        galleryIntent.type = "image/*"

        val listGallery: List<ResolveInfo> =
            packageManager.queryIntentActivities(galleryIntent, 0)
        for (res in listGallery) {
            val intent = Intent(galleryIntent)
            // Each copy is pinned to one handler's component and package, so the chooser lists
            // every gallery app as its own entry.
            intent.component = ComponentName(res.activityInfo.packageName, res.activityInfo.name)
            intent.setPackage(res.activityInfo.packageName)
            allIntents.add(intent)
        }
        // The first resolved intent is the chooser's main target, the rest are offered as extras
        val mainIntent = allIntents[0]

        // Removing the main target keeps it from appearing twice; with handlers A, B and C the
        // chooser gets A as its target and B and C as initial intents.
        allIntents.removeAt(0)
        val chooserIntent = Intent.createChooser(mainIntent, "Select source")
        chooserIntent.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            allIntents.toTypedArray<Parcelable>()
        )
        return chooserIntent
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the repository below, which reads the session and API tokens from this
        // object.
        sessionData = UserSessionData(this)
        setContentView(R.layout.activity_intake)
        setSupportActionBar(findViewById(R.id.intakeToolbar))
        // Indexed by step number, so the order must match fragmentsList in loadFragments and the
        // progress bars: step 0 shows intakeTitlePage1.
        val pageTitles = arrayListOf(
                R.string.intakeTitlePage1,
                R.string.intakeTitlePage2,
                R.string.intakeTitlePage3,
                R.string.intakeTitlePage4,
                R.string.intakeTitlePage5)
        val progressBars = arrayListOf<TextView>(
                findViewById(R.id.progress_bar1),
                findViewById(R.id.progress_bar2),
                findViewById(R.id.progress_bar3),
                findViewById(R.id.progress_bar4),
                findViewById(R.id.progress_bar5))
        val backArrow = findViewById<ImageView>(R.id.intakeBackArrow)
        backArrow.setOnClickListener { goBack() }

        // The fragment container's window token is used to hide the keyboard from whatever field
        // currently holds it.
        val keyboardRootView = findViewById<CoordinatorLayout>(R.id.intakeContainer)
        //Hide Keyboard on clicking around
        keyboardRootView.setOnClickListener {
            val inputManager: InputMethodManager =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            val mainContainer = findViewById<LinearLayout>(R.id.intakeFragmentContainer)
            inputManager.hideSoftInputFromWindow(mainContainer.windowToken,
                    // hide the keyboard
                    0)
        }

        //Load dependencies
        val intakeRepository = IntakeRepository(
                sessionData.sessionToken,
                sessionData.userData.apiToken,
                sessionData.currentCitySubdomain)

        // The factory passes the repository and session data into the view model, since the
        // default provider could not construct it with arguments.
        intakeViewModel =
                ViewModelProviders.of(this, IntakeViewModelFactory(intakeRepository, this.sessionData))
                        .get(IntakeViewModel::class.java)

        val beaconID = intent.getStringExtra(BEACON_ID_EXTRA)
        // This must run after intakeViewModel is assigned. With a beacon ID it selects that
        // profile and advances one step; without one the flow is left unchanged.
        // It runs only on first creation, since the retained view model keeps the step.
        if (savedInstanceState == null) {
            skipToPublicInfoFragment(beaconID)
        }

        // When the user data has no partner name, the literal fallback is shown instead.
        intakeViewModel.organizationName = sessionData.userData.partnerName ?: "Community Partner"

        //Load the list of fragments to be displayed
        loadFragments()

        //Get beacon data from repository
        intakeViewModel.loadData()

        // Observe changes in step
        intakeViewModel.currentStep.observe(this, Observer { f ->
            Log.d("INTAKE_FLOW", "currentStep => $f")
            // The finished value is checked first, so it never reaches the indexing below; any
            // other step is used as an index into pageTitles and the pager, and must be 0 to 4.
            if (f != null && f == IntakeViewModel.INTAKE_FINISHED_STEP) {
                finish()
            } else if (f != null) {
                //Change view pager current item
                val viewPager = findViewById<ViewPager2>(R.id.intakeViewPager)
                viewPager.currentItem = f

                //Change page title
                val pageTitleView = findViewById<TextViewWithTypeface>(R.id.intakePageTitle)
                pageTitleView.setText(pageTitles[f])

                //Change progress indicator bars
                for (position in progressBars.indices) {
                    // Only the bar matching the step is highlighted; for step 2 the third bar gets
                    // the medium purple drawable and the other four the light one.
                    progressBars[position].background = if (f == position) {
                        this.getDrawable(R.drawable.intake_progress_bar_medium_purple_single)
                    } else {
                        this.getDrawable(R.drawable.intake_progress_bar_light_purple_single)
                    }
                }
            }
        })

        // Observe loading status
        intakeViewModel.loadingStatus.observe(this, Observer { loading -> showLoading(loading) })

        // Observe beacon upates
        intakeViewModel.updatedBeaconHolder.observe(this, Observer { holder ->
            if (holder != null) {
                // Null holders are ignored, so only a real update triggers navigation to the
                // profile.
                reloadHolderData(holder)
            }
        })

        // Observe errors
        intakeViewModel.error.observe(this, Observer { throwable ->
            if (throwable != null) {
                showErrorDialog(throwable)
            }
        })
    }

    /**
     * Calls the view model, so it is only valid after intakeViewModel is assigned in onCreate.
     */
    private fun skipToPublicInfoFragment(beaconId: String?){
        if (beaconId != null){
            intakeViewModel.selectProfile(beaconId)
            intakeViewModel.nextStep()
        }
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * System back and the toolbar arrow share goBack, so both step backwards and close only from
     * the first step.
     */
    override fun onBackPressed() {
        goBack()
    }

    private fun loadFragments() {
        val intakeViewPager = findViewById<ViewPager2>(R.id.intakeViewPager)
        // With swiping disabled, the pager moves only when the currentStep observer sets
        // currentItem.
        intakeViewPager.isUserInputEnabled = false

        // List position is the step index that currentStep, pageTitles and progressBars all share.
        val fragmentsList =
            arrayListOf<Fragment>(
                BeaconSelectionFragment.newInstance(),
                PublicInformationFragment.newInstance(),
                HiddenInformationFragment.newInstance(),
                SDOHFragment.newInstance(),
                PolicyConfirmationFragment.newInstance())

        // IntakeFragmentsAdapter receives this activity as host together with the fixed fragment
        // list.
        val adapter = IntakeFragmentsAdapter(this, fragmentsList)
        intakeViewPager.adapter = adapter
    }

    /**
     * On the beacon selection step there is no earlier step, so the activity closes; on any other
     * step the view model moves back and the observer updates pager and title.
     */
    private fun goBack() {
        if (intakeViewModel.isOnBeaconSelectionStep()) {
            finish()
            return
        }
        intakeViewModel.previousStep()
    }

    /**
     * INVISIBLE hides the loader while keeping its layout space, so the screen does not shift when
     * loading toggles.
     */
    fun showLoading(loading: Boolean) {
        if (loading) {
            findViewById<FullScreenLoader>(R.id.loader).visibility = View.VISIBLE
        } else {
            findViewById<FullScreenLoader>(R.id.loader).visibility = View.INVISIBLE
        }
    }

    /**
     * Reuses a fragment found under its tag or makes a new one, replaces the
     * intakeFragmentContainer contents, and records a back stack entry under the same tag;
     * commitAllowingStateLoss lets the commit run after state is saved, at the cost of it being
     * lost on restore.
     */
    private fun showBeaconSelectionFragment() {
        var fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_BEACON_SELECTION) as? BeaconSelectionFragment
        if (fragment == null) {
            fragment = BeaconSelectionFragment.newInstance()
        }
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.animator.enter_from_rigth,
                        R.animator.exit_from_left,
                        R.animator.enter_from_left,
                        R.animator.exit_from_rigth)
                .replace(org.valvolor.merchant.R.id.intakeFragmentContainer, fragment, FRAGMENT_BEACON_SELECTION)
                .addToBackStack(FRAGMENT_BEACON_SELECTION)
                .commitAllowingStateLoss()
    }

    /**
     * Same reuse, replace and back stack pattern as showBeaconSelectionFragment, keyed by
     * FRAGMENT_POLICY_FORM.
     */
    private fun showTermsAndAgreements() {
        var fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_POLICY_FORM) as? PolicyConfirmationFragment
        if (fragment == null) {
            fragment = PolicyConfirmationFragment.newInstance()
        }

        supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.animator.enter_from_rigth,
                        R.animator.exit_from_left,
                        R.animator.enter_from_left,
                        R.animator.exit_from_rigth)
                .replace(org.valvolor.merchant.R.id.intakeFragmentContainer, fragment, FRAGMENT_POLICY_FORM)
                .addToBackStack(FRAGMENT_POLICY_FORM)
                .commitAllowingStateLoss()
    }

    /**
     * Same reuse, replace and back stack pattern as showBeaconSelectionFragment, keyed by
     * FRAGMENT_SDOH_FORM.
     */
    private fun showSDOHFragment() {
        var fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_SDOH_FORM) as? SDOHFragment
        if (fragment == null) {
            fragment = SDOHFragment.newInstance()
        }

        supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.animator.enter_from_rigth,
                        R.animator.exit_from_left,
                        R.animator.enter_from_left,
                        R.animator.exit_from_rigth)
                .replace(org.valvolor.merchant.R.id.intakeFragmentContainer, fragment, FRAGMENT_SDOH_FORM)
                .addToBackStack(FRAGMENT_SDOH_FORM)
                .commitAllowingStateLoss()
    }

    /**
     * The chosen image comes back through onActivityResult under RESULT_FOR_GALLERY_PICTURE.
     */
    private fun openGalleryPictureCapture() {
        val galleryChooserIntent = getPickImageChooserIntent()
        startActivityForResult(galleryChooserIntent, RESULT_FOR_GALLERY_PICTURE)
    }

    /**
     * Both branches act only on RESULT_OK, so a cancelled pick leaves the view model's picture
     * untouched; other request codes are ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            RESULT_FOR_GALLERY_PICTURE -> {

                if (resultCode == Activity.RESULT_OK) {
                    // The gallery returns the picked content Uri as the result intent's data.
                    val imageUri: Uri? = data!!.data
                    Log.d(TAG, "PIC URL => ${imageUri!!}")
                    //Send to viewModel
                    intakeViewModel.setPictureUri(imageUri)
                }
            }
            // CameraActivity returns the captured file's Uri the same way, and it takes the same
            // path into the view model.
            RESULT_FOR_CAMERA_PICTURE -> {
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "Returning from CameraActivity")
                    Log.d(TAG, "Intent Data => ${data!!.data!!}")
                    val imageUri: Uri? = data.data
                    //Send to viewModel
                    intakeViewModel.setPictureUri(imageUri!!)
                }
            }

        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // 107 matches the code passed in requestPicturePermissions. The camera opens only
            // when CAMERA is granted; the storage permissions are not granted from API 33 on.
            107 -> {
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openCameraPictureCapture()
                }
            }
        }
    }


    /**
     * Fragments call this to share the activity's view model instance instead of creating their
     * own.
     */
    override fun getViewModel(): IntakeViewModel {
        return this.intakeViewModel
    }

    /**
     * Below API 23 permissions are granted at install, so nothing is requested; when all three are
     * already held, nothing happens here either, and the answer otherwise arrives in
     * onRequestPermissionsResult under code 107.
     */
    override fun requestPicturePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!canUseCamera()) {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE), 107)
            }
        }
    }

    /**
     * The extra names the picture file "Profile"; the result returns under
     * RESULT_FOR_CAMERA_PICTURE.
     */
    override fun openCameraPictureCapture() {
        val intent = Intent(this, CameraActivity::class.java)
        intent.putExtra("PICTURE_FILE_NAME_EXTRA", "Profile")
        startActivityForResult(intent, RESULT_FOR_CAMERA_PICTURE)
    }

    /**
     * True only when camera, read storage and write storage are all granted; one missing
     * permission makes it false.
     */
    override fun canUseCamera(): Boolean {
        val result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
        val result3 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val result4 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return result == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED && result4 == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        private const val UPCOMING_EVENTS_URL = "http://events-host.example/serve"
        private const val VOLUNTEER_FAQ = "https://blog.example/volunteering-faq"
        val TAG = "BEACON SELECTION"
        private val PLACEHOLDER_YEAR = 1776

        /**
         * The two request codes differ so onActivityResult can tell a gallery pick from a camera
         * capture.
         */
        const val RESULT_FOR_GALLERY_PICTURE = 200
        const val RESULT_FOR_CAMERA_PICTURE = 300

        /**
         * Read in onCreate; when present the flow starts on the step after beacon selection.
         */
        const val BEACON_ID_EXTRA = "BEACON_ID_EXTRA"

        /**
         * These tags serve both as fragment tags for lookup and as back stack entry names.
         */
        const val FRAGMENT_BEACON_SELECTION = "FRAGMENT_BEACON_SELECTION"
        const val FRAGMENT_FORM = "FRAGMENT_FORM"
        const val FRAGMENT_POLICY_FORM = "FRAGMENT_POLICY_FORM"
        const val FRAGMENT_SDOH_FORM = "FRAGMENT_SDOH_FORM"
    }

    /**
     * Glide's memory cache is cleared on the calling thread, while the disk clear is sent to the
     * io scheduler because Glide does not allow disk clearing on the main thread.
     */
    private fun reloadHolderData(updatedHolder: BeaconHolder) {
        BeaconManager.getInstance().refreshBeaconSighting(updatedHolder.beaconId)
        val glideCache: Glide = Glide.get(this)
        glideCache.clearMemory()
        val glideDiskCacheCleared: Disposable = Observable.just(glideCache)
                .subscribeOn(Schedulers.io())
                .subscribe { glide -> glide.clearDiskCache() }

        // Keeping the subscription in the view model's disposables ties the background disk clear
        // to the view model rather than to this activity.
        intakeViewModel.disposables.add(glideDiskCacheCleared)

        // Navigation starts before the step changes, so the profile screen is already launched
        // when the finished step makes the observer call finish.
        AppNavigator.getInstance()
                .goToProfile(this, updatedHolder.beaconId)
        intakeViewModel.currentStep.value = IntakeViewModel.INTAKE_FINISHED_STEP
    }
}
