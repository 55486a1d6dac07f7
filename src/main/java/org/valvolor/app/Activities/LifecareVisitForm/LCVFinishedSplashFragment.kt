/*
 * Shows the finishing screen for a visit form: it greets a holder by first name, loads their photo
 * and passes button taps to the hosting activity. newInstance packs the holder and a renew flag
 * into the fragment arguments, and onCreate reads them back. onViewCreated then binds text, click
 * handlers and the photo. The listener is set in onAttach and cleared in onDetach, so taps reach
 * the host only while it is attached.
 */
package org.valvolor.app.Activities.LifecareVisitForm

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class LCVFinishedSplashFragment : Fragment() {
  private var listener: LCVFinishedSplashFragmentListener? = null
  /**
   * Assigned in onCreate, which runs before onViewCreated reads it.
   */
  private lateinit var holder: BeaconHolder
  private var justRenew: Boolean = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Expects the arguments built by newInstance; if they or the holder are missing, the
    // double-bang throws here.
    holder = arguments!!.getParcelable(HOLDER_ARGS)!!

    // A missing flag reads as false, so the review container stays visible.
    justRenew = arguments!!.getBoolean(JUST_RENEW_ARGS, false)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_lcv_finished_splash, container, false)
  }


  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    val firstname = holder.firstName
    requireView().findViewById<TextViewWithTypeface>(R.id.lcvFinishedSplashTitle)
      .apply {
        // The formatted string resource takes the first name as its argument.
        text = requireContext().getString(R.string.lcv_finished_splash_tite, firstname)
      }

    requireView().findViewById<TextViewWithTypeface>(R.id.lcvFinishedSplashSubtitle)
      .apply {
        text = requireContext().getString(R.string.lcv_finished_splash_subtitle, firstname)
      }

    requireView().findViewById<TextViewWithTypeface>(R.id.returnToProfileBtn)
      .apply {
        // The safe call drops taps that arrive while no host is attached.
        setOnClickListener { listener?.onProfleButtonClicked() }
      }

    // The container, icon and text all lead to the same review callback.
    requireView().findViewById<LinearLayout>(R.id.lastLCVReviewContainer)
      .apply {
        setOnClickListener { listener?.onLCVReviewButtonClicked() }
      }

    requireView().findViewById<IconTextView>(R.id.showReviewLinkIcon)
      .apply {
        setOnClickListener { listener?.onLCVReviewButtonClicked() }
      }

    requireView().findViewById<TextViewWithTypeface>(R.id.showReviewLinkTxt)
      .apply {
        setOnClickListener { listener?.onLCVReviewButtonClicked() }
      }

    // On a renewal the review container is hidden, so tapping it does nothing.
    if(justRenew) {
      requireView().findViewById<LinearLayout>(R.id.lastLCVReviewContainer)
        .apply {
          visibility = View.GONE
        }
    }



    else {
      // Inside this initializer the local val is not yet in scope, so the name refers to the
      // fragment's listener field.
      val listener = View.OnClickListener {
        listener!!.onLCVReviewButtonClicked()
      }
      // Setting a new listener replaces the handler attached earlier in this method.
      requireView().findViewById<IconTextView>(R.id.showReviewLinkIcon)
        .apply {
          setOnClickListener(listener)
        }

      requireView().findViewById<TextViewWithTypeface>(R.id.showReviewLinkTxt)
        .apply {
          setOnClickListener(listener)
        }
    }

    // Glide ties the image request to the context passed here.
    Glide.with(requireContext())
      .load(holder.photo)
      .into(requireView().findViewById<CircleImageView>(R.id.holderPictureSplash))

  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The host activity must implement the callback interface, or attaching fails with a
    // RuntimeException.
    if (context is LCVFinishedSplashFragmentListener) {
      listener = context
    } else {
      throw RuntimeException(context.toString() + " must implement LCVFinishedSplashFragmentListener")
    }
  }

  override fun onDetach() {
    super.onDetach()
    // Dropping the reference means the fragment keeps no hold on a detached host.
    listener = null
  }


  interface LCVFinishedSplashFragmentListener {
    fun onLCVReviewButtonClicked()
    fun onProfleButtonClicked()
  }

  companion object {
    const val HOLDER_ARGS = "HOLDER_ARGS"
    const val JUST_RENEW_ARGS = "JUST_RENEW_ARGS"


    @JvmStatic
    fun newInstance(holder: BeaconHolder, justRenew: Boolean = false): LCVFinishedSplashFragment {
      val frag = LCVFinishedSplashFragment()
      val bundle = Bundle()
      bundle.putParcelable(HOLDER_ARGS, holder)
      bundle.putBoolean(JUST_RENEW_ARGS, justRenew)

      frag.arguments = bundle
      return frag
    }
  }
}
