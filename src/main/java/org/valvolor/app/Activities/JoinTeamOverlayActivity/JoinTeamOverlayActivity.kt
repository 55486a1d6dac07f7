/*
 * Shows the join-team overlay, a vertical list built from JoinTeamAdapter with close and join
 * buttons, and reports the user's choice back to the activity that started it. onCreate reads a
 * request code and a BeaconHolder from the starting intent. Either button calls closeOverlay,
 * which picks a result code, returns the same BeaconHolder in a new intent and finishes.
 */
package org.valvolor.app.Activities.JoinTeamOverlayActivity

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_join_team.*

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.R
import org.valvolor.app.Utils.UserSessionData

class JoinTeamOverlayActivity : BaseActivity() {

    private var userSessionData: UserSessionData? = null
    private var beaconHolder: BeaconHolder? = null
    private var requestCode = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_join_team)
        userSessionData = UserSessionData(this)

        // Stays -1 when the starting intent has no such extra.
        requestCode = intent.getIntExtra(REQUEST_CODE_INTENT_TAG, requestCode)
        // Null if the extra is missing; whatever is read here is passed back unchanged by
        // closeOverlay.
        beaconHolder = intent.getParcelableExtra(BEACON_HOLDER_INTENT_TAG)

        val adapter = JoinTeamAdapter()
        joinTeamRecyclerView.adapter = adapter

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        joinTeamRecyclerView.layoutManager = linearLayoutManager

        joinTeamCloseButton.setOnClickListener {
            closeOverlay(false)
        }

        joinTeamJoinButton.setOnClickListener {
            closeOverlay(true)
        }
    }

    //region Private Methods
    private fun closeOverlay(shouldJoinTeam: Boolean) {
        val resultCode = if (shouldJoinTeam) {
            JOIN_TEAM_REQUESTED_RESULT_CODE
        } else {
            JOIN_TEAM_CANCELLED_RESULT_CODE
        }

        val returnIntent = Intent()
        returnIntent.putExtra(BEACON_HOLDER_INTENT_TAG, beaconHolder)
        // The caller tells join from cancel by result code, 1121 for join and 1122 for cancel, and
        // reads the BeaconHolder back under BEACON_HOLDER_INTENT_TAG.
        setResult(resultCode, returnIntent)
        finish()
    }
    //endregion

    companion object {
        const val BEACON_HOLDER_INTENT_TAG = "BEACON_HOLDER_INTENT_TAG"
        const val JOIN_TEAM_CANCELLED_RESULT_CODE = 1122
        const val JOIN_TEAM_REQUESTED_RESULT_CODE = 1121
        /**
         * The key string differs from the constant's name, so callers must put the extra using
         * this constant, not a literal copied from its name.
         */
        const val REQUEST_CODE_INTENT_TAG = "REQUEST_CODE_TAG"
    }
}
