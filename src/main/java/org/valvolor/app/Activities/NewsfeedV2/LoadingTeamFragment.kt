/*
 * Shows a beacon holder's photo and first name while team content loads. newInstance stores the
 * holder in the arguments bundle, and onCreate reads it back under the same key, so the fragment
 * should be created through newInstance. onViewCreated then loads the photo with Glide into the
 * circular image and sets the name.
 */
package org.valvolor.app.Activities.NewsfeedV2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class LoadingTeamFragment : Fragment() {

    /**
     * Null until onCreate reads the arguments. onViewCreated dereferences it with !!, so a
     * fragment without this argument throws NullPointerException.
     */
    private var beaconHolder: BeaconHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            beaconHolder = it.getParcelable("BEACON_HOLDER")
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_loading_team, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Glide.with(context!!).load(beaconHolder!!.photo).into(requireView().findViewById<CircleImageView>(R.id.beaconHolderTeamImage))
        requireView().findViewById<TextViewWithTypeface>(R.id.beaconHolderTeamName).text = beaconHolder!!.firstName
    }

    companion object {
        fun newInstance(beaconHolder: BeaconHolder) =
            LoadingTeamFragment().apply {
                arguments = Bundle().apply {
                    // The key must match the one read in onCreate. Because it is kept in the
                    // arguments, the holder is restored when the system recreates the fragment.
                    putParcelable("BEACON_HOLDER", beaconHolder)
                }
            }
    }

}
