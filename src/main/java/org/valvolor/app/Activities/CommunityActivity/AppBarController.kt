/*
 * Drives the community screen's app bar through three states: the default bar with nav menu icon,
 * beacon status and search icon; a search mode with an editable field and exit sign; and a
 * nearby-beacons mode with its own title and exit icon. initAppBarLayout must run once after the
 * activity's layout exists, because it installs the toolbar and every listener. The listeners then
 * switch states by toggling visibility through the show helpers. Search text filters the view
 * model's localBeaconHolders by name into the activity's filteredBeaconHolders list, and
 * resetAppBarLayout returns to the default bar and restores the full list.
 */
package org.valvolor.app.Activities.CommunityActivity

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

import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.NavOverlayMenu.NavOverlayActivity
import org.valvolor.app.R
import org.valvolor.app.Utils.BeaconManager
import org.valvolor.utils.Fonts

/**
 * Keeps no view references; every call looks views up again on communityView, so it works only
 * while that activity's layout is inflated.
 */
class AppBarController(val communityView: CommunityActivity) {

    /**
     * Constant for development beacon.
     */
    private val DEBUG_BEACON = "virtual_virtual_6SFS-LX1UW"

    /**
     * Counts taps on the beacon status indicator; once enough taps are made,
     * every further tap reports a sighting of the debug beacon.
     */
    private var tapsToBeDeveloper = 0

    /* -----------------------------------Setup--------------------------------- */

    fun initAppBarLayout() {
        val view = communityView
        val toolbar = view.findViewById<Toolbar>(R.id.community_toolbar_partner)
        // Installs the toolbar as the activity's support action bar.
        communityView.setSupportActionBar(toolbar)

        // Only the search field gets this font.
        Fonts.apply(communityView.context,
                arrayOf<View>(communityView.findViewById<EditText>(R.id.searchView)),
                "manrope-light.otf")

        setUpOnClickListeners()
        setUpSearchQueryListeners()

        // Tapping the search icon enters search mode: the icon is swapped for the field, which
        // takes focus, and the nav menu and beacon status are hidden.
        communityView.findViewById<TextViewWithTypeface>(R.id.searchIcon)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        showSearchBar(true)
                        showNavMenuIcon(false)
                        showBeaconStatus(false)
                    }
                })

        communityView.findViewById<EditText>(R.id.searchView)
                .setOnFocusChangeListener(object : View.OnFocusChangeListener {
                    override fun onFocusChange(v: View?, hasFocus: Boolean) {
                        // The exit sign is shown on any focus change, gained or lost; only gaining
                        // focus also asks the input method to show the keyboard.
                        showExitSearchButton(true)
                        if (hasFocus) {
                            val imm = communityView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.showSoftInput(communityView.findViewById<EditText>(R.id.searchView), 0)
                        }
                    }
                })

        communityView.findViewById<EditText>(R.id.searchView)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Tapping a field that already has focus fires no focus change, so the
                        // click shows the exit sign as well.
                        showExitSearchButton(true)
                    }
                })
    }

    private fun setUpSearchQueryListeners() {

        // The watcher is bound to this same field and checks that field's current length, not the
        // changed span.
        communityView.findViewById<EditText>(R.id.searchView)
                .addTextChangedListener(textWatcher(communityView.findViewById<EditText>(R.id.searchView)))

        communityView.findViewById<EditText>(R.id.searchView)
                .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                        // Returning false for actions other than Done lets the editor apply its
                        // default handling.
                        return searchIMEAction(communityView.findViewById<EditText>(R.id.searchView), actionId)
                    }
                })
    }

    private fun setUpOnClickListeners() {
        communityView.findViewById<IconTextView>(R.id.navMenuIconPartner)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Opens the navigation overlay as a new activity on top of this one.
                        val intent = Intent(communityView, NavOverlayActivity::class.java)
                        communityView.startActivity(intent)
                    }

                })

        communityView.findViewById<View>(R.id.beaconStatusIndicator)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Taps 1 to 20 only raise the counter from 0 to 20; from the 21st tap on,
                        // each tap reports the debug beacon and shows the toast again.
                        if (tapsToBeDeveloper < 20) tapsToBeDeveloper++
                        else {
                            BeaconManager.getInstance().handleSighting(DEBUG_BEACON, 3)
                            Toast.makeText(communityView.context, "Congratulations you are now a Samaritan Developer", Toast.LENGTH_SHORT).show()
                        }
                    }
                })

        communityView.findViewById<LinearLayout>(R.id.beaconStatusIndicatorContainer)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The activity shows the nearby beacons first, then the bar switches to
                        // nearby-beacons mode.
                        communityView.displayNearbyBeacons()
                        showNearbyBeaconsAppBarContent()
                    }
                })

        communityView.findViewById<ConstraintLayout>(R.id.nearbyBeaconsExitIcon)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // user is again on Community Screen
                        resetAppBarLayout()
                    }
                })

        communityView.findViewById<TextViewWithTypeface>(R.id.exitSign)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        resetAppBarLayout()
                    }
                })
    }

    private fun searchIMEAction(searchView: EditText, actionId: Int) : Boolean {

        // Only IME_ACTION_DONE is consumed here.
        var handledComplete = false

        when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                // Filters once more with the field's final text, then closes the keyboard.
                filterBeaconHoldersList()
                (communityView as BaseActivity).hideKeyboard()
                handledComplete = true
            }
        }
        return handledComplete
    }

    /**
     * Filtering reads searchView, whatever field is passed in; the passed field only decides
     * whether filtering runs.
     */
    fun textWatcher(editText: EditText): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int,
                                       before: Int, count: Int) {
                // Only non-empty text filters. Deleting the last character leaves the list as last
                // filtered, and the full list returns through resetAppBarLayout.
                if (editText.length() != 0) {
                    filterBeaconHoldersList()
                }
            }
        }
    }

    /* -----------------------------------App bar functions ---------------------------------*/
    fun resetAppBarLayout() {
        (communityView as BaseActivity).hideKeyboard()

        // user is again on Community Screen therefore...
        // hide exit sign
        // hide back arrow, show status box and search icon
        communityView.findViewById<EditText>(R.id.searchView).visibility = View.GONE
        // Clearing the text fires the watcher, but at length 0 it does not filter.
        communityView.findViewById<EditText>(R.id.searchView).text.clear()
        // Restores the default controls: nav menu icon and beacon status visible, search icon back
        // in place of the field, exit sign hidden.
        showNavMenuIcon(true)
        showBeaconStatus(true)
        showSearchBar(false)
        showExitSearchButton(false)
        // Both exit signs call this reset, so the nearby-beacons icon and title are hidden too.
        communityView.findViewById<ConstraintLayout>(R.id.nearbyBeaconsExitIcon).visibility = View.GONE
        communityView.findViewById<TextViewWithTypeface>(R.id.nearbyBeaconsTitle).visibility = View.GONE

        // replace beacon holder list with list from viewmodel
        revertToOriginalBeaconHoldersList()
    }

    private fun revertToOriginalBeaconHoldersList() {
        // With no view model, no live data value or an empty list, it returns early and the
        // displayed list stays as it was.
        if(communityView.viewModel?.localBeaconHolders?.value.isNullOrEmpty()) return

        var originalBeaconHolders = communityView.viewModel?.localBeaconHolders?.value!!

        // Refills filteredBeaconHolders in place rather than replacing it, then tells the adapter
        // the whole data set changed.
        communityView.filteredBeaconHolders?.clear()
        communityView.filteredBeaconHolders?.addAll(originalBeaconHolders)
        communityView.localBeaconHoldersAdapter!!.notifyDataSetChanged()
    }

    /* --------------------------------Filter beacon holders ---------------------------*/
    private fun filterBeaconHoldersList() {

        // Case-insensitive substring match: with search text "an", a holder named "Anna" matches,
        // since "anna" contains "an". An empty query matches every holder. The view model and its
        // localBeaconHolders value must be non-null here, or the !! throws.
        var filteredBeaconHolders =
                communityView.viewModel?.localBeaconHolders?.value?.filter { beaconHolder ->
                    // filter by search name
                    beaconHolder.name.toLowerCase().contains(communityView.findViewById<EditText>(R.id.searchView).text.toString().toLowerCase())

                }!!

        // Same in-place refill and adapter notification as the revert path.
        communityView.filteredBeaconHolders?.clear()
        communityView.filteredBeaconHolders?.addAll(filteredBeaconHolders)
        communityView.localBeaconHoldersAdapter!!.notifyDataSetChanged()
    }

    /* ---------------------------------Show and Hide UI Components---------------- */
    private fun showSearchBar(show: Boolean) {
        // The icon and the field are swapped so that only one is visible at a time.
        communityView.findViewById<TextViewWithTypeface>(R.id.searchIcon).visibility = if (show) View.GONE else View.VISIBLE
        communityView.findViewById<EditText>(R.id.searchView).visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            // Requesting focus fires the field's focus listener, which shows the exit sign and
            // raises the keyboard.
            communityView.findViewById<EditText>(R.id.searchView).requestFocus()
        }
    }

    private fun showExitSearchButton(show: Boolean) {
        communityView.findViewById<TextViewWithTypeface>(R.id.exitSign).visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showNavMenuIcon(show: Boolean) {
        communityView.findViewById<IconTextView>(R.id.navMenuIconPartner).visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showBeaconStatus(show: Boolean) {
        communityView.findViewById<LinearLayout>(R.id.beaconStatusIndicatorContainer).visibility = if (show) View.VISIBLE else View.GONE
        // The indicator container and the nearby-beacons bubble are always shown or hidden
        // together.
        communityView.findViewById<ConstraintLayout>(R.id.nearbyBeaconsBubbleContainer).visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showNearbyBeaconsAppBarContent() {
        // Enters nearby-beacons mode: its exit icon and title appear and the default controls are
        // hidden. The search field's visibility is left unchanged.
        communityView.findViewById<ConstraintLayout>(R.id.nearbyBeaconsExitIcon).visibility = View.VISIBLE
        communityView.findViewById<TextViewWithTypeface>(R.id.nearbyBeaconsTitle).visibility = View.VISIBLE
        showNavMenuIcon(false)
        showBeaconStatus(false)
        communityView.findViewById<TextViewWithTypeface>(R.id.searchIcon).visibility = View.GONE
    }
}
