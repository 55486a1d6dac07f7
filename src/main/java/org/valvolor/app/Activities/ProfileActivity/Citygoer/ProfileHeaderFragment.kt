/*
 * Shows the header of a profile screen: the profile's name in a bold font, its photo loaded into a
 * circular image, and back and options buttons. newInstance stores the profile in the arguments
 * bundle, and onCreate reads it back, so the fragment must be created through newInstance to have
 * a profile. onAttach requires the hosting context to implement BackButtonClickListener, and the
 * button taps are forwarded to it until onDetach clears the reference.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import kotlin.jvm.JvmStatic

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.R
import org.valvolor.utils.Fonts

/**
 * The bundle key shared by newInstance, which writes the profile, and onCreate, which reads it.
 */
private const val PROFILE_PARAM = "PROFILE_PARAM"

/**
 * A simple [Fragment] subclass.
 * Use the [ProfileHeaderFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ProfileHeaderFragment : Fragment() {
    /**
     * This is set in onAttach and cleared in onDetach, so taps are forwarded only while the
     * fragment is attached.
     */
    private var listener: BackButtonClickListener? = null
    /**
     * This stays null if the fragment was created without arguments; the name then shows empty and
     * Glide receives a null source.
     */
    private var profile: BeaconHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            profile = it.getParcelable(PROFILE_PARAM)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_header, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The null check skips taps that arrive after onDetach cleared the listener.
        requireView().findViewById<IconTextView>(R.id.optionsBtn).setOnClickListener {
            if (listener != null)
                listener!!.optionsBtnClicked()
        }
        requireView().findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            if (listener != null)
                listener!!.backBtnClicked()
        }

        val nameView = requireView().findViewById<TextView>(R.id.profileNameTv)
        nameView.text = profile?.name

        // Setting Image
        Glide.with(this)
            .load(profile?.photo)
            .into(requireView().findViewById<CircleImageView>(R.id.profileImageView))

        // Fonts are applied after the name is set, and this needs the inflated view, so it must
        // not run before onViewCreated.
        setupFonts()
    }

    fun setupFonts() {
        Fonts.apply(context,
            arrayOf(requireView().findViewById<TextView>(R.id.profileNameTv)),
            "manrope-extrabold.otf")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a context without this interface fails immediately with a RuntimeException
        // instead of silently ignoring taps.
        if (context is BackButtonClickListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement BackButtonClickListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * The host activity implements both callbacks: one for the back arrow and one for the options
     * icon.
     */
    interface BackButtonClickListener {
        fun backBtnClicked()
        fun optionsBtnClicked()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param profile Profile shown in the header.
         * @return A new instance of fragment ProfileHeaderFragment.
         */
        @JvmStatic
        fun newInstance(profile: BeaconHolder) =
            ProfileHeaderFragment().apply {
                // The profile is kept as a Parcelable argument so it is restored with the
                // fragment's arguments when the fragment is recreated.
                arguments = Bundle().apply {
                    putParcelable(PROFILE_PARAM, profile)
                }
            }
    }
}
