/*
 * Hosts three update tabs, goals, needs and SDOH, as radio buttons that swap a matching fragment
 * into one container and highlight the chosen label. It also acts as the UpdateFragmentListener
 * for those fragments, lazily building a shared LifeUpdatesViewModel from session data, a
 * repository and the BeaconHolder passed in the intent. It hides the loading spinner once the view
 * model reports loaded content. The BeaconHolder must arrive under BEACON_HOLDER_EXTRA, because
 * getBeaconHolder asserts that both the extras bundle and the parcelable are non-null.
 */
package org.valvolor.app.Activities.LifeUpdatesActivity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.LifeUpdatesActivity.UpdateFragments.GoalsUpdateFragment
import org.valvolor.app.Activities.LifeUpdatesActivity.UpdateFragments.NeedsUpdateFragment
import org.valvolor.app.Activities.LifeUpdatesActivity.UpdateFragments.SDOHUpdateFragment
import org.valvolor.app.Activities.LifeUpdatesActivity.UpdateFragments.UpdateFragment
import org.valvolor.app.R
import org.valvolor.app.Utils.UserSessionData
import org.valvolor.utils.Fonts

class LifeUpdatesActivity : BaseActivity(), UpdateFragment.UpdateFragmentListener {

    /**
     * The getter runs findViewById on every access, so it only works after setContentView.
     */
    private val radioButtonArray: Array<RadioButton>
        get() = arrayOf(
                findViewById(R.id.goalsRadioButton),
                findViewById(R.id.needsRadioButton),
                findViewById(R.id.sdohRadioButton))

    private var goalsUpdateFragment: GoalsUpdateFragment? = null
    private var needsUpdateFragment: NeedsUpdateFragment? = null
    private var sdohUpdateFragment: SDOHUpdateFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_life_updates)

        // On recreation the fragment manager restores the previous fragment itself, so only a
        // first launch adds the goals fragment.
        if (savedInstanceState == null) inflateGoalsUpdateFragment()

        // The goals label is highlighted on every create, whichever fragment was restored.
        setRadioButtonLabelColors(1)
        setupFonts()

        // The first getViewModel call builds the view model and starts loadData. The spinner is
        // hidden only on a true value and is never shown again here.
        getViewModel().contentLoaded?.observe(this, Observer { isContentLoaded ->
            if (isContentLoaded) {
                findViewById<ProgressBar>(R.id.updatesLoading).visibility = View.GONE
            }
        })

        findViewById<RadioButton>(R.id.goalsRadioButton).setOnClickListener {
            inflateGoalsUpdateFragment()
            setRadioButtonLabelColors(1)
        }

        findViewById<RadioButton>(R.id.needsRadioButton).setOnClickListener {
            inflateNeedsUpdateFragment()
            setRadioButtonLabelColors(2)
        }

        findViewById<RadioButton>(R.id.sdohRadioButton).setOnClickListener {
            inflateSDOHUpdateFragment()
            setRadioButtonLabelColors(3)
        }

        findViewById<ImageView>(R.id.lifeUpdatesBackArrow).setOnClickListener {
            finish()
        }
    }

    /**
     * Resets all three labels to the unpressed color, then paints the chosen one. For example, 2
     * leaves goals and SDOH light purple with needs dark blue, and a value outside 1..3 leaves all
     * three unpressed.
     */
    fun setRadioButtonLabelColors(tabNumber: Int){
        val pressedColor = context.resources.getColor(R.color.dark_blue)
        val unpressedColor = context.resources.getColor(R.color.light_purple0)
        findViewById<RadioButton>(R.id.goalsRadioButton).setTextColor(unpressedColor)
        findViewById<RadioButton>(R.id.needsRadioButton).setTextColor(unpressedColor)
        findViewById<RadioButton>(R.id.sdohRadioButton).setTextColor(unpressedColor)

        if(tabNumber == 1)
            findViewById<RadioButton>(R.id.goalsRadioButton).setTextColor(pressedColor)
        else if(tabNumber == 2)
            findViewById<RadioButton>(R.id.needsRadioButton).setTextColor(pressedColor)
        else if (tabNumber == 3)
            findViewById<RadioButton>(R.id.sdohRadioButton).setTextColor(pressedColor)
    }

    private fun inflateGoalsUpdateFragment() {
        // A new fragment is created on every call, even when goals is already showing.
        goalsUpdateFragment = GoalsUpdateFragment.newInstance()

        supportFragmentManager
                .beginTransaction()
                .replace(R.id.updatesFragmentContainer, goalsUpdateFragment!!,
                        GOALS_UPDATE_FRAGMENT_TAG)
                .apply { if (supportFragmentManager.findFragmentById(R.id.updatesFragmentContainer) != null) addToBackStack(GOALS_UPDATE_FRAGMENT_TAG) }
                .commitAllowingStateLoss()
    }

    private fun inflateNeedsUpdateFragment() {
        needsUpdateFragment = NeedsUpdateFragment.newInstance()

        supportFragmentManager
                .beginTransaction()
                .replace(R.id.updatesFragmentContainer, needsUpdateFragment!!,
                        NEEDS_UPDATE_FRAGMENT_TAG)
                .addToBackStack(NEEDS_UPDATE_FRAGMENT_TAG)
                .commitAllowingStateLoss()
    }

    private fun inflateSDOHUpdateFragment() {
        sdohUpdateFragment = SDOHUpdateFragment.newInstance()

        supportFragmentManager
                .beginTransaction()
                .replace(R.id.updatesFragmentContainer, sdohUpdateFragment!!,
                        SDOH_UPDATE_FRAGMENT_TAG)
                .addToBackStack(SDOH_UPDATE_FRAGMENT_TAG)
                .commitAllowingStateLoss()
    }

    //region Private methods
    private fun setupFonts() {
        Fonts.apply(context, radioButtonArray, "manrope-regular.otf")
    }
    //endregion

    //region UpdateFragmentListener
    override fun getViewModel(): LifeUpdatesViewModel {
        // Caching makes loadData run once per activity instance. After recreation,
        // ViewModelProviders can hand back the retained view model, and this field starts null
        // again, so loadData runs on it again.
        if (cachedViewModel == null) {
            val userData = sessionData.userData
            val citySubdomain = sessionData.currentCitySubdomain
            val repository = LifeUpdatesRepository(userData, citySubdomain)
            cachedViewModel = ViewModelProviders
                    .of(this, LifeUpdatesViewModelFactory(getBeaconHolder(), repository, sessionData))
                    .get(LifeUpdatesViewModel::class.java)

            cachedViewModel!!.loadData()
        }

        return cachedViewModel!!
    }

    fun getBeaconHolder(): BeaconHolder {
        // Reads the parcelable once and caches it; throws if the intent has no extras or the extra
        // is missing.
        if (cachedBeaconHolder == null) {
            val intent = intent
            val bundle = intent.extras
            cachedBeaconHolder = bundle!!.getParcelable(BEACON_HOLDER_EXTRA)
        }

        return cachedBeaconHolder!!
    }

    /**
     * Depends on getBeaconHolder having filled the cache first, which happens when getViewModel
     * builds the view model in onCreate; before that, this throws.
     */
    override fun getBeaconHolderName(): String = cachedBeaconHolder!!.firstName
    //endregion

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy. The view model was cached in onCreate, so this returns it
        // rather than building a new one.
        getViewModel().contentLoaded.removeObservers(this)
    }

    //region Objects & Variables
    private var cachedBeaconHolder: BeaconHolder? = null
    private var cachedViewModel: LifeUpdatesViewModel? = null
    /**
     * Built during field initialization with the activity as its context, before onCreate runs.
     * getViewModel reads userData and currentCitySubdomain from it.
     */
    private val sessionData = UserSessionData(this)

    companion object {
        const val BEACON_HOLDER_EXTRA = "BEACON_HOLDER_EXTRA"
        private const val GOALS_UPDATE_FRAGMENT_TAG = "GOALS_UPDATE_FRAGMENT_TAG"
        private const val NEEDS_UPDATE_FRAGMENT_TAG = "NEEDS_UPDATE_FRAGMENT_TAG"
        private const val SDOH_UPDATE_FRAGMENT_TAG = "SDOH_UPDATE_FRAGMENT_TAG"
    }
    //endregion
}
