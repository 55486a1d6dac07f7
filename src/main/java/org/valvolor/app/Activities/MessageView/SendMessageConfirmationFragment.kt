/*
 * Shows the body of a sent message and moves the message flow on through the presenter's nextStep,
 * either on a delay after the fragment resumes or as soon as the sent button is tapped.
 * newInstance stores the receiver name and body in the arguments, and onCreate reads them back.
 * The listener and presenter are set as plain fields instead, so only the two strings come from
 * the arguments.
 */
package org.valvolor.app.Activities.MessageView

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.valvolor.app.R

class SendMessageConfirmationFragment : Fragment(R.layout.fragment_send_message_confirmation)
{
    lateinit var messageBody: String
    lateinit var messageReceiverName: String
    private var mListener: SendMessageFragment.SendMessageListener? = null
    var presenter: CitygoerMessagePresenter? = null
    private val advanceHandler = Handler(Looper.getMainLooper())
    /**
     * The same Runnable instance is posted and removed, which lets removeCallbacks cancel exactly
     * this pending advance.
     */
    private val advanceRunnable = Runnable { presenter?.nextStep() }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! throws if either key is missing, and newInstance sets both. The receiver name
            // key is a literal rather than a constant.
            messageBody = it.getString(MESSAGE_BEING_SENT_TAG)!!
            messageReceiverName = it.getString("MESSAGE_RECEIVER_NAME")!!
        }
    }

    override fun onResume()
    {
        super.onResume()
        // Advances the flow two seconds after every resume. Tapping the button can advance it
        // sooner, and the delayed call is then cancelled.
        advanceHandler.postDelayed(advanceRunnable, 2000)
    }

    override fun onPause()
    {
        // Cancels the pending advance so it can't fire while paused. The next onResume posts a
        // fresh one.
        advanceHandler.removeCallbacks(advanceRunnable)
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        val messageEditText = requireView().findViewById<TextView>(R.id.messageEditText)
        messageEditText.text = messageBody

        val quickAcceptButton = view.findViewById<LinearLayout>(R.id.linearLayoutSentButton)
        quickAcceptButton.setOnClickListener {
            // The timer is cancelled first, so nextStep is not run a second time when the delay
            // expires.
            advanceHandler.removeCallbacks(advanceRunnable)
            presenter?.nextStep()
        }
    }

    fun setListener(listener: SendMessageFragment.SendMessageListener) {
        mListener = listener
    }

    companion object
    {
        const val MESSAGE_BEING_SENT_TAG = "MESSAGE_BEING_SENT"

        // Builds the fragment with its arguments, listener and presenter. Creating it directly
        // skips the arguments that onCreate requires.
        fun newInstance(messageReceiverName:String, messageBody: String, listener : SendMessageFragment.SendMessageListener, presenter: CitygoerMessagePresenter) : SendMessageConfirmationFragment
        {
            val fragment = SendMessageConfirmationFragment()
            fragment.arguments = Bundle().apply {
                putString(MESSAGE_BEING_SENT_TAG,messageBody)
                putString("MESSAGE_RECEIVER_NAME",messageReceiverName)
            }
            fragment.setListener(listener)
            fragment.presenter = presenter

            return fragment
        }
    }
}
