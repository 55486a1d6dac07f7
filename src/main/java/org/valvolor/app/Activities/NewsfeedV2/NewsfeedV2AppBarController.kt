/*
 * Wires up the dashboard toolbar and switches it among three states: the default bar with nav
 * menu, beacon status and search icon; a search mode with a text field and exit sign; and a
 * nearby-beacons mode with its own title and exit icon. initAppBarLayout must run after the
 * activity's layout is set, because every listener is attached by finding views on the activity.
 * Keystrokes in the search field feed a debounced keyword search on the activity's view model, and
 * the holders adapter is refreshed afterwards. Both exit controls lead to resetAppBarLayout, which
 * restores the default state and shows the feed again.
 */
package org.valvolor.app.Activities.NewsfeedV2

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import java.util.Timer
import java.util.TimerTask
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.NavOverlayMenu.NavOverlayActivity
import org.valvolor.app.R
import org.valvolor.app.Utils.BeaconManager
import org.valvolor.utils.Fonts

/**
 * Partner's dashboard appbar/toolbar controller
 */
class NewsfeedV2AppBarController(
    val newsfeedV2Activity: NewsfeedV2Activity
) {
    /**
     * Counts taps on the beacon status indicator. It only grows, stops at 20, and this class never
     * resets it.
     */
    private var tapsToBeDeveloper = 0
    private val DEBUG_BEACON = "virtual_virtual_6SFS-LX1UW"

    // Debounces search input
    internal var timer = Timer()
    /**
     * Debounce window for the search field, in milliseconds.
     */
    internal val DELAY: Long = 500

    /**
     * Standard init for the nav bar
     */
    fun initAppBarLayout() {
        newsfeedV2Activity.setSupportActionBar(newsfeedV2Activity.findViewById<Toolbar>(R.id.community_toolbar_partner))
        val context = newsfeedV2Activity.context
        Fonts.apply(
            context,
            arrayOf<View>(newsfeedV2Activity.findViewById(R.id.searchView)),
            "manrope-light.otf"
        )
        setUpOnClickListeners()
        // Tapping the search icon enters search mode. showSearchBar runs first so that its
        // requestFocus fires the focus listener below, which raises the keyboard and exit sign;
        // the feed and team selector are hidden after that.
        newsfeedV2Activity.findViewById<TextViewWithTypeface>(R.id.searchIcon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showSearchBar(show = true)
                showNavMenuIcon(show = false)
                showBeaconStatus(show = false)
                newsfeedV2Activity.findViewById<LinearLayout>(R.id.newsfeedContainer).visibility = View.GONE
                newsfeedV2Activity.findViewById<ConstraintLayout>(R.id.teamSelectorContainer).visibility = View.GONE
            }
        })
        newsfeedV2Activity.findViewById<EditText>(R.id.searchView).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View, hasFocus: Boolean) {
                    // The exit sign is shown on any focus change, including losing focus, while
                    // the keyboard is requested only when focus is gained.
                    showExitSearchButton(show = true)
                    if (hasFocus) {
                        val imm =
                            newsfeedV2Activity.context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(
                            newsfeedV2Activity.findViewById<EditText>(R.id.searchView),
                            0
                        )
                    }
                }
            }
        newsfeedV2Activity.findViewById<EditText>(R.id.searchView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showExitSearchButton(show = true)
            }
        })
        newsfeedV2Activity.findViewById<EditText>(R.id.searchView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // A cancelled java.util.Timer cannot schedule again, so each keystroke discards
                // the pending task and builds a new Timer. For example, typing "a" then "b" 200 ms
                // apart cancels the "a" task, and one search with "ab" runs 500 ms after "b",
                // which is 700 ms after "a".
                timer.cancel()
                timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        // Timer tasks run on the timer's background thread, so the search and
                        // adapter refresh are posted to the UI thread.
                        newsfeedV2Activity.runOnUiThread {
                            newsfeedV2Activity.viewModel.searchBeaconHoldersWithKeyword(
                                editable.toString()
                            )
                            newsfeedV2Activity.localBeaconHoldersAdapter!!.notifyDataSetChanged()
                        }
                    }
                }, DELAY)
            }
        })
        newsfeedV2Activity.findViewById<EditText>(R.id.searchView).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // The keyboard's search action searches at once with the current text, skipping
                // the debounce, and hides the keyboard. A debounced task from the last keystroke
                // may still run after it with the same text.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    newsfeedV2Activity.runOnUiThread {
                        newsfeedV2Activity.viewModel.searchBeaconHoldersWithKeyword(
                            v.text.toString()
                        )
                        newsfeedV2Activity.localBeaconHoldersAdapter!!.notifyDataSetChanged()
                        newsfeedV2Activity.hideKeyboard()
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false
            }
        })
    }

    private fun setUpOnClickListeners() {
        val navMenuIcon = newsfeedV2Activity.findViewById<IconTextView>(R.id.navMenuIconPartner)
        navMenuIcon.setOnClickListener {
            newsfeedV2Activity.startActivity(
                Intent(
                    newsfeedV2Activity,
                    NavOverlayActivity::class.java
                )
            )
        }
        val beaconStatusIndicator = newsfeedV2Activity.findViewById<View>(R.id.beaconStatusIndicator)
        beaconStatusIndicator.setOnClickListener {
            // The first 20 taps only count. The 21st and every later tap reports a sighting of the
            // fixed debug beacon and shows a toast.
            if (tapsToBeDeveloper < 20) {
                tapsToBeDeveloper++
            } else {
                BeaconManager.getInstance().handleSighting(DEBUG_BEACON, 3)
                Toast.makeText(newsfeedV2Activity.context, "Congratulations you are now a Samaritan Developer", Toast.LENGTH_SHORT).show()
            }
        }
        val beaconStatusTextIndicator = newsfeedV2Activity.findViewById<LinearLayout>(R.id.beaconStatusIndicatorContainer)
        // Tapping the status text asks the activity to show nearby beacons and swaps the bar into
        // its nearby-beacons state.
        beaconStatusTextIndicator.setOnClickListener {
            newsfeedV2Activity.displayNearbyBeacons()
            showNearbyBeaconsAppBarContent()
        }
        val nearbyBeaconsExitIcon = newsfeedV2Activity.findViewById<ConstraintLayout>(R.id.nearbyBeaconsExitIcon)
        nearbyBeaconsExitIcon.setOnClickListener { resetAppBarLayout() }

        // Cancel search when exit sign is clicked
        newsfeedV2Activity.findViewById<TextViewWithTypeface>(R.id.exitSign).setOnClickListener {
            resetAppBarLayout()
        }
    }

    /**
     * Resets the page to default
     */
    fun resetAppBarLayout() {
        newsfeedV2Activity.hideKeyboard()
        // The view model gets an empty keyword right away, with no adapter refresh here. Clearing
        // a non-empty field below also fires the text watcher, which schedules a debounced search
        // with "" and refreshes the adapter 500 ms later.
        newsfeedV2Activity.viewModel.searchBeaconHoldersWithKeyword("")
        newsfeedV2Activity.findViewById<EditText>(R.id.searchView).visibility = View.GONE
        newsfeedV2Activity.findViewById<EditText>(R.id.searchView).text.clear()
        showNavMenuIcon(true)
        showBeaconStatus(true)
        // showSearchBar(false) also restores the search icon, which showNearbyBeaconsAppBarContent
        // hides directly, so one reset serves both search mode and nearby-beacons mode.
        showSearchBar(false)
        showExitSearchButton(false)
        newsfeedV2Activity.findViewById<ConstraintLayout>(R.id.nearbyBeaconsExitIcon).visibility = View.GONE
        newsfeedV2Activity.findViewById<TextViewWithTypeface>(R.id.nearbyBeaconsTitle).visibility = View.GONE

        //Show news feed
        newsfeedV2Activity.findViewById<LinearLayout>(R.id.newsfeedContainer).visibility = View.VISIBLE
        newsfeedV2Activity.findViewById<ConstraintLayout>(R.id.teamSelectorContainer).visibility = View.VISIBLE
    }

    private fun showSearchBar(show: Boolean) {
        newsfeedV2Activity.findViewById<TextViewWithTypeface>(R.id.searchIcon).visibility =
            if (show) View.GONE else View.VISIBLE
        newsfeedV2Activity.findViewById<EditText>(R.id.searchView).visibility =
            if (show) View.VISIBLE else View.GONE
        // requestFocus triggers the focus listener set in initAppBarLayout, which shows the exit
        // sign and the keyboard.
        if (show) newsfeedV2Activity.findViewById<EditText>(R.id.searchView).requestFocus()
    }

    private fun showExitSearchButton(show: Boolean) {
        newsfeedV2Activity.findViewById<TextViewWithTypeface>(R.id.exitSign).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    private fun showNavMenuIcon(show: Boolean) {
        newsfeedV2Activity.findViewById<IconTextView>(R.id.navMenuIconPartner).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    private fun showBeaconStatus(show: Boolean) {
        // Beacon status covers both the text container and the nearby bubble, so the two always
        // appear and disappear together.
        newsfeedV2Activity.findViewById<LinearLayout>(R.id.beaconStatusIndicatorContainer).visibility =
            if (show) View.VISIBLE else View.GONE
        newsfeedV2Activity.findViewById<ConstraintLayout>(R.id.nearbyBeaconsBubbleContainer).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    fun showNearbyBeaconsAppBarContent() {
        newsfeedV2Activity.findViewById<ConstraintLayout>(R.id.nearbyBeaconsExitIcon).visibility =
            View.VISIBLE
        newsfeedV2Activity.findViewById<TextViewWithTypeface>(R.id.nearbyBeaconsTitle).visibility =
            View.VISIBLE
        showNavMenuIcon(false)
        showBeaconStatus(false)
        // The search icon is hidden directly rather than through showSearchBar, so the search
        // field keeps whatever visibility it had.
        newsfeedV2Activity.findViewById<TextViewWithTypeface>(R.id.searchIcon).visibility =
            View.GONE
    }
}
