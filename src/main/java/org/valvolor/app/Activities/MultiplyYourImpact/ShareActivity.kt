/*
 * Shows the user's referral sharing screen: on creation it reads the stored user from session
 * data, gets the system clipboard service and then calls render. The private helpers all read the
 * referral code, count or value from that user, so they depend on onCreate having set it first.
 * One helper builds a share line with the code in a highlight color, one picks a phrase for the
 * referral count, one copies the code to the clipboard and shows a centered toast, and one reports
 * a share type to analytics.
 */
package org.valvolor.app.Activities.MultiplyYourImpact

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import org.valvolor.api.Models.User
import org.valvolor.app.R
import org.valvolor.app.Utils.AnalyticsTrackerHelper
import org.valvolor.app.Utils.UserSessionData

class ShareActivity : AppCompatActivity() {

    /**
     * Lateinit, so any helper that runs before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var user: User
    private lateinit var sessionData: UserSessionData
    private lateinit var clipboardManager: ClipboardManager


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multiply_your_impact)
        sessionData = UserSessionData(this)
        // The session data must be built on the line above before the user can be read from it.
        user = sessionData.userData
        clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        render()

    }

    fun render() {
    }

    private fun trackShareAnalytics(shareType: String) {
        val analyticsHelper = AnalyticsTrackerHelper(this@ShareActivity)
        analyticsHelper.measureShare(shareType)
    }



    private fun getBottomShareText(): SpannableString {
        val fullText = resources.getString(R.string.myi_share_code, getReferralCode())
        val fullSpannable = SpannableString(fullText)
        // Highlight everything after the colon, i.e. the code itself
        val codeStart = fullText.indexOf(':') + 1
        val codeEnd = fullText.length
        // If the formatted text has no colon, indexOf returns -1, so the span starts at 0 and
        // colors the whole text. With "Code: AB12", the colored part is " AB12", including the
        // space.
        fullSpannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.purple0)), codeStart, codeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return fullSpannable
    }

    private fun getReferralCode(): String {
        return user.referralCode
    }

    private fun getReferralCount(): Int {
        return user.referralCount
    }

    private fun getValueCode(): Int {
        return user.referralCodeValue
    }

    private fun getReferralCountText(): String {
        // Only 0 and 1 get fixed phrases. Any other value, such as 5 or a negative, goes to the
        // plural string as its format argument.
        return when (getReferralCount()) {
            0 -> resources.getString(R.string.myi_samaritan_none_referred)
            1 -> resources.getString(R.string.myi_samaritan_one_referred)
            else -> resources.getString(R.string.myi_samaritan_multiple_referred, getReferralCount())
        }
    }

    private fun copyReferralCode() {
        val clip = ClipData.newPlainText("referralCode", user.referralCode) // Creates the ClipData
        clipboardManager.setPrimaryClip(clip) // Sets the clipboard to that data

        val toast = Toast.makeText(baseContext, "Code Copied", Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }


}
