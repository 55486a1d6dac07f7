/*
 * Shows a profile story as styled text. newInstance packs a story, a skill list and a beacon
 * holder into the fragment's arguments, and onCreate reads them back and fetches the host
 * activity's view model. Once the view exists, the story is split into lines, each line becomes a
 * title or content span, and the spans are joined into one text for the description view. Fonts on
 * the label and description are then set from an asset name.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Skill
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.R
import org.valvolor.utils.Fonts

/**
 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them, so both
 * sides must use the same names.
 */
private const val STORY_PARAM = "STORY_PARAM"
private const val SKILL_LIST_PARAM = "SKILL_LIST_PARAM"
private const val HOLDER_PARAM = "HOLDER_PARAM"

/**
 * A simple [Fragment] subclass.
 * Use the [ProfileStoryFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ProfileStoryFragment : Fragment() {
    private var story: String? = null
    private var skillList: ArrayList<Skill>? = null
    private var holder: BeaconHolder? = null
    private var viewModel: ProfileViewModel? = null

    /**
     * Copies the arguments into fields. The cast requires the host to be a ProfileActivity,
     * otherwise it throws ClassCastException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            story = it.getString(STORY_PARAM)
            skillList = it.getParcelableArrayList(SKILL_LIST_PARAM)
            holder = it.getParcelable(HOLDER_PARAM)
        }
        viewModel = (activity as ProfileActivity).getViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_story, container, false)
    }

    /**
     * Needs story set from the arguments: a fragment built without newInstance has a null story,
     * and the story!! below throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Setting the story
        this.view!!.findViewById<TextView>(R.id.lifeStoryDescriptionTxt)!!.text = parseStory(story!!)

        setupFont()
    }

    /**
     * Must run after the view is inflated, because view!! throws before then.
     */
    fun setupFont() {
        val views = arrayOf(
            view!!.findViewById<TextView>(R.id.lifeStoryLabel),
            view!!.findViewById<TextView>(R.id.lifeStoryDescriptionTxt)
        )
        Fonts.apply(context, views, "manrope-regular.otf")
    }

    /**
     * Removes the first '#' anywhere in the text, then splits on CRLF followed by '# ', trying the
     * single-break form first. For example, "#A\r\n# B" gives ["A", "B"], and text with neither
     * separator comes back as one section.
     */
    fun getSections(story: String): List<String>{
        return when {
            story.indexOf("\r\n# ") >= 0 -> story.replaceFirst("#", "").split(Regex("\r\n# "))
            story.indexOf("\r\n\r\n# ") >= 0 -> story.replaceFirst("#", "").split(Regex("\r\n\r\n# "))
            else -> listOf(story.replaceFirst("#", ""))
        }
    }


    // Lines starting with '#' become titles, all other lines become content
    private fun parseStory(rawStory: String): CharSequence {
        // Splits on LF only, so CRLF lines keep a trailing '\r'; title lines strip it below,
        // content lines do not. Blank lines stay as empty content spans so paragraph gaps survive.
        val stories = rawStory.split("\n").map {
            if (it.isBlank()) {
                return@map getContentSpann(it)
            }
            // first() cannot fail here because blank and empty lines have already returned.
            val first: Char = it.first()
            return@map if (first.toString() == "#") {
                // '#' and '\r' are removed everywhere in the line, not only at the start, so "# C#
                // tips" becomes "C tips".
                getTitleSpan(it.replace("(#|\r)".toRegex(), "").trim())
            } else {
                getContentSpann(it)
            }
        }

        // Rejoins the lines with the '\n' the split removed. A single line, such as an empty
        // story, is returned as it is without concatenation.
        return stories.reduce<CharSequence, SpannableString> { acc, charSequence -> TextUtils.concat(acc, "\n", charSequence) }
    }

    private fun getTitleSpan(titleString: String): SpannableString {
        val titleSpann = SpannableString(titleString)
        val typeface = Fonts.createTypeFace(context, "manrope-extrabold.otf")
        // 16sp is converted to pixels with the display's text scaling and then truncated by toInt,
        // so a scale of 2 gives 32 px. All three spans cover the whole title.
        val pxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16F, context!!.resources.displayMetrics)
        titleSpann.setSpan(AbsoluteSizeSpan(pxSize.toInt(), false), 0, titleSpann.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE )
        titleSpann.setSpan(CustomTypefaceSpan(typeface), 0, titleSpann.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE )
        val purpleColor = context!!.resources.getColor(R.color.purple9)
        titleSpann.setSpan(ForegroundColorSpan(purpleColor), 0, titleSpann.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE )
        return titleSpann
    }

    private fun getContentSpann(contentString: String): SpannableString {
        val titleSpann = SpannableString(contentString)
        val typeface = Fonts.createTypeFace(context, "manrope-medium.otf")
        // Content uses 18sp, larger than the 16sp title, in medium weight and white.
        val pxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18F, context!!.resources.displayMetrics)
        titleSpann.setSpan(AbsoluteSizeSpan(pxSize.toInt(), false), 0, contentString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE )
        titleSpann.setSpan(CustomTypefaceSpan(typeface), 0, contentString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE )
        val purpleColor = context!!.resources.getColor(R.color.white)
        titleSpann.setSpan(ForegroundColorSpan(purpleColor), 0, contentString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE )
        return titleSpann
    }

    private fun getHTMLText(text: String): Spanned {
        // FROM_HTML_MODE_LEGACY exists from API 24 (N); older versions fall back to the
        // one-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(text)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(story: String, skills: ArrayList<Skill>, beaconHolder: BeaconHolder) =
            ProfileStoryFragment().apply {
                arguments = Bundle().apply {
                    putString(STORY_PARAM, story)
                    putParcelableArrayList(SKILL_LIST_PARAM, skills)
                    putParcelable(HOLDER_PARAM, beaconHolder)
                }
            }
    }
}
