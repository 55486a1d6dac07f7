/*
 * Shows a list of Encouragement messages, or a placeholder when there are none. buildInstance
 * stores the messages in the argument bundle and keeps the selection listener on the instance.
 * onCreate reads the messages back, and onViewCreated binds the views and then either shows the
 * placeholder or sets up an EncourageMessageAdapter with a vertical LinearLayoutManager. Row taps
 * go straight to the listener, not through the fragment.
 */
package org.valvolor.app.Activities.MessageView.PartnerMessage;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import org.valvolor.api.Models.Encouragement;
import org.valvolor.app.R;

public class EncourageMessageListFragment extends Fragment {

    private ArrayList<Encouragement> messages;


    @BindView(R.id.recycleMessageView)
    RecyclerView recycleMessageView;

    @BindView(R.id.noMessageToPresentContraint)
    ConstraintLayout noMessageToPresentContraint;

    EncourageMessageAdapter messagesAdapter;

    /**
     * Kept only on this instance and not in the arguments, so a fragment the system re-creates
     * starts with it null until setListener is called.
     */
    EncourageMessageAdapter.MessageSelectedListener listener;

    public EncourageMessageAdapter.MessageSelectedListener getListener() {
        return listener;
    }


    public static EncourageMessageListFragment buildInstance(List<Encouragement> messages, EncourageMessageAdapter.MessageSelectedListener listener) {

        EncourageMessageListFragment fragment = new EncourageMessageListFragment();
        Bundle args = new Bundle();
        // The cast requires the caller to pass an ArrayList whose elements are Parcelable; any
        // other List type throws ClassCastException here.
        args.putParcelableArrayList("MESSAGES_INBOX", (ArrayList<? extends Parcelable>) messages);
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            messages = getArguments().getParcelableArrayList("MESSAGES_INBOX");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_encourage_message_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the views below are touched, because it fills the two bound fields from
        // the inflated layout.
        ButterKnife.bind(this, view);

        // Null and empty are treated the same: the placeholder shows, no adapter is made, and
        // messagesAdapter stays null.
        if (messages==null || messages.isEmpty()) {
            noMessageToPresentContraint.setVisibility(View.VISIBLE);
            recycleMessageView.setVisibility(View.GONE);
            return;
        }
        messagesAdapter = new EncourageMessageAdapter(messages, listener);

        recycleMessageView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recycleMessageView.setAdapter(messagesAdapter);


    }

    public void setListener(EncourageMessageAdapter.MessageSelectedListener listener) {
        this.listener = listener;
    }
}
