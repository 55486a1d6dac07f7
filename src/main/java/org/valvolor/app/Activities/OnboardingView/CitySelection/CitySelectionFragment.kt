/*
 * Shows the cities held by the host's OnboardingViewModel and turns a tap into a single selection
 * that is passed back to the host. The host must implement CitySelectionFragmentListener: onAttach
 * stores it, onCreate takes the view model from it, and onViewCreated builds the adapter from the
 * current list and then observes it for updates. A tap clears every city's selected flag, marks
 * the tapped one and tells the host. The subtitle carries a clickable span that opens a prefilled
 * email.
 */
package org.valvolor.app.Activities.OnboardingView.CitySelection

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import org.valvolor.api.Models.City
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.OnboardingView.CitySelection.CityList.CityListAdapter
import org.valvolor.app.Activities.OnboardingView.CitySelection.CityList.CityListDecorator
import org.valvolor.app.Activities.OnboardingView.CitySelection.CityList.CityListViewHolder
import org.valvolor.app.Activities.OnboardingView.OnboardingViewModel
import org.valvolor.app.R

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [CitySelectionFragment.CitySelectionFragmentListener] interface
 * to handle interaction events.
 * Use the [CitySelectionFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CitySelectionFragment : Fragment(), CityListViewHolder.CityListViewHolderListener {
    /**
     * Built in onViewCreated from the view model's current list; each observed change replaces its
     * list.
     */
    private lateinit var cityAdapter : CityListAdapter
    private lateinit var viewModel: OnboardingViewModel
    /**
     * Set in onAttach and cleared in onDetach, so the !! uses in onCreate and cityselected assume
     * the fragment is attached.
     */
    private var listener: CitySelectionFragmentListener? = null
    /**
     * Only changes the heading text shown above the list.
     */
    private var isOnboarding: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onAttach runs before onCreate, so listener is already set here, and the host must have
        // assigned its viewModel before adding this fragment.
        viewModel = listener!!.viewModel

        // Without arguments, as when built with the plain constructor, this stays false and the
        // plain heading is shown.
        isOnboarding = if (arguments != null) arguments!!.getBoolean(IS_ONBOARDING_PARAM, false) else false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_city_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.cityRecyclerView).layoutManager = LinearLayoutManager(context)

        requireView().findViewById<TextViewWithTypeface>(R.id.selectCitySubtitle).text = getSubtitleSpan()
        requireView().findViewById<TextViewWithTypeface>(R.id.selectCitySubtitle).setMovementMethod(LinkMovementMethod.getInstance())

        requireView().findViewById<TextViewWithTypeface>(R.id.textViewWithTypeface).text = if (isOnboarding) "First, select your city" else "Select your city"
        // Precondition: cities must already hold a non-null list when the view is created.
        cityAdapter = CityListAdapter(viewModel.cities.value!!, this)
        requireView().findViewById<RecyclerView>(R.id.cityRecyclerView).adapter = cityAdapter

        // Adding Item Background Ruler Decorator
        requireView().findViewById<RecyclerView>(R.id.cityRecyclerView).addItemDecoration(CityListDecorator())

        requireView().findViewById<ImageView>(R.id.onboardingBackArrow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                activity!!.onBackPressed()
            }
        })

        cityAdapter.notifyDataSetChanged()

        // Tying the observer to viewLifecycleOwner stops updates when the view is destroyed and
        // keeps observers from piling up when the view is recreated.
        viewModel.cities.observe(viewLifecycleOwner, object : Observer<ArrayList<City>> {
            override fun onChanged(cityList: ArrayList<City>) {
                cityAdapter.cityList = cityList
                cityAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CitySelectionFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement CitySelectionFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * position indexes the same cities list the adapter shows; for example, tapping position 2 of
     * 5 leaves only the third city selected before the host is told.
     */
    override fun cityselected(position: Int) {
        viewModel.cities.value!!.forEach {
            it.setSelected(false)
        }
        viewModel.cities.value!!.get(position).setSelected(true)
        listener!!.citySelected(viewModel.cities.value!!.get(position))

        // Redraws every row so each one reflects both the cleared flags and the new selection.
        cityAdapter.notifyDataSetChanged()
    }

    private fun getSubtitleSpan(): SpannableString {
        val subtitleText = context!!.getString(R.string.select_city_subtitle)
        // The link covers only this substring of the subtitle resource, from its start index over
        // its length.
        val linkTextStartIndex = subtitleText.indexOf("Send us an email")
        val subtitleTextSpan = SpannableString(subtitleText)
        subtitleTextSpan.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        AppNavigator.getInstance().goGenericEmail(
                                this@CitySelectionFragment.context!!,
                                "Hoping to give people access to Samaritan in ...",
                                "",
                                "hello@mailbox.example")
                    }

                    // Draws the link in the app's purple colour with an underline instead of the
                    // default link style.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ContextCompat.getColor(context!!, R.color.purple9)
                        ds.isUnderlineText = true
                    }
                },
                linkTextStartIndex,
                linkTextStartIndex+"Send us an email".length,Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return subtitleTextSpan
    }

    interface CitySelectionFragmentListener {
        val viewModel: OnboardingViewModel
        fun citySelected(city: City)
    }

    companion object {
        private val IS_ONBOARDING_PARAM = "IS_ONBOARDING_PARAM"
        /**
         * The flag goes into the arguments bundle, which the fragment manager keeps across
         * recreation, unlike a constructor field.
         */
        @JvmStatic
        fun newInstance(isOnboarding: Boolean = false) =
            CitySelectionFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(IS_ONBOARDING_PARAM, isOnboarding)
                }
            }
    }
}
