/*
 * Runs a bottom-sheet dialog where the user picks a notification frequency. newInstance stores the
 * current option in the arguments. onViewCreated builds the adapter, reapplies that option so its
 * row is highlighted, and wires the buttons. Row taps only update selectedOption; Done hands it to
 * the host activity and Close cancels. The host must implement
 * NotificationFrequencyFragmentListener, since onActivityCreated casts the activity to it.
 */
package org.valvolor.app.Activities.SettingsView.NotificationFrequencySelector

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class NotificationFrequencyFragment : BottomSheetDialogFragment(), NotificationFrequencyAdapter.NotificationAdapterListener {
    private var adapter: NotificationFrequencyAdapter? = null
    /**
     * Assigned from the host activity in onActivityCreated; both buttons call it.
     */
    lateinit var listener: NotificationFrequencyFragmentListener
    /**
     * Null until the arguments are read or a row is tapped; Done reports it.
     */
    private var selectedOption: FrequencyOption? = null
    /**
     * Listed in code order 0 to 3. The adapter receives this same list and flips its selected
     * flags.
     */
    val options: List<FrequencyItem> = listOf(
            FrequencyItem(FrequencyOption.EVERY_TIME, false),
            FrequencyItem(FrequencyOption.ONCE_DAILY, false),
            FrequencyItem(FrequencyOption.ONCE_WEEKLY, false),
            FrequencyItem(FrequencyOption.ONCE_MONTHLY, false)

    )

    companion object {
        @JvmStatic
        fun newInstance(currentlySelected: FrequencyOption): NotificationFrequencyFragment {
            val fragment = NotificationFrequencyFragment()
            val bundle = Bundle()
            bundle.putSerializable("currently selected", currentlySelected)
            fragment.arguments = bundle
            // No view or adapter exists yet, so this call only sets selectedOption; highlighting
            // waits for onViewCreated.
            fragment.bundleArguments(bundle)
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification_frequency_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.frequencySettingsRV)
        adapter = NotificationFrequencyAdapter(options, this)
        recyclerView.adapter = adapter
        // Placed after the adapter is created so highlightOption reaches it. For example, passing
        // ONCE_WEEKLY leaves only the Weekly row marked.
        arguments?.let { bundleArguments(it) }
        val llm = LinearLayoutManager(context)
        llm.orientation = LinearLayoutManager.VERTICAL

        requireView().findViewById<RecyclerView>(R.id.frequencySettingsRV).layoutManager = llm
        requireView().findViewById<TextViewWithTypeface>(R.id.frequencySettingsCloseBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                listener.cancelSelection()
            }
        })
        requireView().findViewById<TextViewWithTypeface>(R.id.frequencySettingDoneBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // With no argument and no tap the option is still null, so Done acts like Close.
                if (selectedOption != null) {
                    listener.optionChosen(selectedOption!!)
                } else {
                    listener.cancelSelection()
                }
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity
        listener = activity as NotificationFrequencyFragmentListener
    }

    private fun bundleArguments(args: Bundle) {
        val frequency = args.getSerializable("currently selected") as FrequencyOption
        selectedOption = frequency
        adapter?.highlightOption(frequency)
    }

    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    interface NotificationFrequencyFragmentListener {
        fun cancelSelection()
        fun optionChosen(option: FrequencyOption)
    }

    /**
     * Only remembers the tap; nothing reaches the host until Done is pressed.
     */
    override fun itemWasSelected(option: FrequencyOption) {
        selectedOption = option
    }
}
