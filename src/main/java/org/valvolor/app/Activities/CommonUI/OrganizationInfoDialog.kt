/*
 * Shows a bottom sheet about one Organization, which getInstance packs with an optional holder
 * first name into the fragment arguments. onCreate reads both back into lateinit fields, so the
 * dialog has to be built through getInstance or those reads throw. onViewCreated then fills the
 * layout in one of two ways: for a hidden organization it hides the logo and website row and shows
 * anonymous texts built from the holder's name; otherwise it shows the logo, name, subheader and a
 * tappable website link. Both ways make the donate container open a browser page.
 * onActivityCreated later clears the background of the sheet's parent container.
 */
package org.valvolor.app.Activities.CommonUI

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import de.hdodenhof.circleimageview.CircleImageView

import org.valvolor.api.Models.Organization
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.R

class OrganizationInfoDialog : BottomSheetDialogFragment() {

    private lateinit var organization: Organization
    private lateinit var holderFirstName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both `!!` throw NullPointerException if there are no arguments or no stored
        // organization; these fields must be set here because onViewCreated reads them.
        organization = arguments!!.getParcelable(ORGANIZATION_PARAM)!!
        // The key is always written by getInstance, so the empty default only applies to arguments
        // built another way.
        holderFirstName = arguments!!.getString(HOLDER_NAME, "")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_organization_info_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // isHidden alone chooses the fill; the close button is wired the same way in both cases.
        if (organization.isHidden) displayHiddenOrganization(holderFirstName)
        else displayOrganization(organization)

        requireView().findViewById<TextViewWithTypeface>(R.id.orgDialogClose).setOnClickListener {
            dismiss()
        }
    }

    private fun displayHiddenOrganization(holderFirstName: String) {
        // The hidden case removes the logo, website text and link icon with GONE, so the title and
        // description move up into their space.
        requireView().findViewById<CircleImageView>(R.id.orgLogoImgDialog).visibility = View.GONE
        requireView().findViewById<TextViewWithTypeface>(R.id.orgWebsiteLink).visibility = View.GONE
        requireView().findViewById<IconTextView>(R.id.linkIcon).visibility = View.GONE
        requireView().findViewById<TextViewWithTypeface>(R.id.orgNameTitle).text = requireContext().getString(R.string.anonymous_org_title)
        // The holder's first name fills the format argument of the anonymous description; with the
        // default "" the sentence is formatted with an empty name.
        requireView().findViewById<TextViewWithTypeface>(R.id.orgDescription).text = requireContext().getString(R.string.anonymous_org_description, holderFirstName)
        requireView().findViewById<ConstraintLayout>(R.id.donateBtnContainer).setOnClickListener {
            // In the hidden case the button opens a fixed address and does not use any field of
            // the organization.
            AppNavigator.getInstance().openBrowserURL(context, "https://www.charity-app.example")
        }
    }

    private fun displayOrganization(organization: Organization) {
        // Each display method sets the same three views' visibility itself, so the result does not
        // depend on the layout's initial visibility.
        requireView().findViewById<CircleImageView>(R.id.orgLogoImgDialog).visibility = View.VISIBLE
        requireView().findViewById<TextViewWithTypeface>(R.id.orgWebsiteLink).visibility = View.VISIBLE
        requireView().findViewById<IconTextView>(R.id.linkIcon).visibility = View.VISIBLE
        // Glide loads the logo in the background, tied to this context, and places it in the
        // circle image view when it is ready.
        Glide.with(requireContext())
            .load(organization.logo)
            .into(requireView().findViewById(R.id.orgLogoImgDialog))

        requireView().findViewById<TextViewWithTypeface>(R.id.orgNameTitle).text = organization.name
        requireView().findViewById<TextViewWithTypeface>(R.id.orgDescription).text = organization.subHeader

        requireView().findViewById<TextViewWithTypeface>(R.id.orgWebsiteLink).text = getWebsiteSpann()
        // The ClickableSpan from getWebsiteSpann responds to taps only after LinkMovementMethod is
        // set on the text view.
        requireView().findViewById<TextViewWithTypeface>(R.id.orgWebsiteLink).movementMethod = LinkMovementMethod.getInstance()

        requireView().findViewById<ConstraintLayout>(R.id.donateBtnContainer).setOnClickListener {
            AppNavigator.getInstance().openBrowserURL(context, organization.donationUrl)
        }
    }

    /**
     * This runs after onViewCreated; requireView().parent is cast to View, so the view must
     * already be attached to the sheet's container.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (requireView().parent as View).backgroundTintMode = PorterDuff.Mode.CLEAR
        (requireView().parent as View).backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
        (requireView().parent as View).setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * The whole website URL becomes one clickable span, from 0 to its length; a 20-character URL
     * gives the range [0, 20), and an empty URL gives a zero-length span.
     */
    private fun getWebsiteSpann(): SpannableString {
        val w = organization.websiteUrl
        val ss = SpannableString (w)
        ss.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The URL is read again from organization when the link is tapped, not taken
                    // from the string that was displayed.
                    AppNavigator.getInstance().openBrowserURL(requireContext(), organization.websiteUrl)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // updateDrawState is applied each time the span is drawn, giving the link the
                    // resource color and an underline.
                    ds.color = ContextCompat.getColor(requireContext(), R.color.purple15)
                    ds.isUnderlineText = true
                }
            }, 0, w.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return ss
    }

    companion object {

        private const val ORGANIZATION_PARAM = "ORGANIZATION_PARAM"
        private const val HOLDER_NAME = "HOLDER_NAME"

        @JvmStatic
        fun getInstance(organization: Organization, holderFirstName: String = ""): OrganizationInfoDialog {
            val f = OrganizationInfoDialog()
            val args = Bundle()
            args.putString(HOLDER_NAME, holderFirstName)
            args.putParcelable(ORGANIZATION_PARAM, organization)
            f.arguments = args
            return f
        }
    }
}
