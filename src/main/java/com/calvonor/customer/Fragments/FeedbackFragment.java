/*
 * Runs a one-time like/dislike poll about a subscription plan named by the "subscriptionPlan"
 * argument. Picking like or dislike shows the comment box and submit button. Submit sends the
 * choice and comment through Utilities.submitFeedback, closes the fragment and calls the host's
 * FeedbackUI.hideFeedback. The poll is marked done by writing true under "<plan>_fbPoll" in the
 * default shared preferences, on submit, on cancel, or on detach after a choice. feedbackType
 * carries the pending choice between the click handlers and onDetach.
 */
package com.calvonor.customer.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.calvonor.customer.R;
import com.calvonor.customer.utils.Utilities;

public class FeedbackFragment extends BaseFragment {


    private Button likeButton;
    private Button dislikeButton;
    private Button submitButton;
    private EditText commentField;
    private ImageView cancelIcon;


    private FeedbackUI feedbackListener;
    private String subscriptionPlan;
    private String feedbackKey;
    private String feedbackType;
    private String pollKey;
    private SharedPreferences preferences;
    /**
     * Every write through this editor uses apply(), which saves in the background without blocking
     * the UI.
     */
    SharedPreferences.Editor editor;

    public static FeedbackFragment newInstance(Bundle params) {
        FeedbackFragment fragment = new FeedbackFragment();
        // The plan is read back from these arguments, which a recreated fragment keeps too.
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.getfeedback, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(super.getCurrentActivity());
        editor = PreferenceManager.getDefaultSharedPreferences(super.getCurrentActivity()).edit();

        likeButton = (Button) view.findViewById(R.id.btnlike);
        dislikeButton = (Button) view.findViewById(R.id.btnDislike);
        submitButton = (Button) view.findViewById(R.id.btnSubmit);

        commentField = (EditText) view.findViewById(R.id.etMoreDetails);
        cancelIcon = (ImageView) view.findViewById(R.id.ivCancel);
        initPollKeys();
        setupListeners();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            feedbackListener = (FeedbackUI) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IFragmentToActivity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A like/dislike chosen without a submitted comment is still recorded
        if (feedbackType != null) {
            // Submit clears feedbackType, so feedback is not sent twice. Cancel does not clear it,
            // so a choice made before cancelling is still sent here, with a null comment.
            Utilities.submitFeedback(getCurrentActivity(), feedbackKey, feedbackType, null);
            editor.putBoolean(pollKey, true).apply();
        }
    }

    /**
     * Both keys come out equal; a plan "gold" gives "gold_fbPoll" for each. A missing plan
     * argument makes the string concatenation produce "null_fbPoll".
     */
    private void initPollKeys() {
        subscriptionPlan = getArguments().getString("subscriptionPlan");
        pollKey = subscriptionPlan + "_fbPoll";
        feedbackKey = subscriptionPlan + "_fbPoll";
    }

    private void setupListeners() {

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both icons are reset and then the tapped one is highlighted, so only one shows
                // as selected. Tapping the other button changes the choice, and the last tap wins.
                resetIconStates();
                likeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_like_selected, 0, 0);
                commentField.setHint("Your comment on plan");
                showInputFields();
                feedbackType = "like";
            }
        });

        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIconStates();
                dislikeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dlike_selected, 0, 0);
                showInputFields();
                feedbackType = "dislike";
                commentField.setHint("Your suggestions for plan");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comments = commentField.getText().toString();
                // An empty comment shows a toast and sends nothing. The choice is kept and the
                // poll stays open, so the user can type a comment and submit again.
                if (comments == null || comments.length() <= 0) {
                    Toast.makeText(getCurrentActivity(), "Please enter the comment", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Utilities.submitFeedback(getCurrentActivity(), feedbackKey, feedbackType, comments);
                    Toast.makeText(getCurrentActivity(), "Thanks for your feedback", Toast.LENGTH_SHORT).show();
                    getActivity().getSupportFragmentManager().popBackStack();
                    feedbackListener.hideFeedback();
                }
                // Cleared after submitting because popBackStack is asynchronous: onDetach runs
                // later, and it must see null so it does not send the choice again.
                feedbackType = null;
                editor.putBoolean(pollKey, true).apply();
            }
        });

        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel marks the poll done whether or not a choice was made, so the poll is not
                // offered again.
                editor.putBoolean(pollKey, true).apply();
                getActivity().getSupportFragmentManager().popBackStack();
                feedbackListener.hideFeedback();
            }
        });
    }

    /**
     * Puts both buttons back to their unselected drawables before a new choice is highlighted.
     */
    private void resetIconStates() {
        likeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_like, 0, 0);
        dislikeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_dlike, 0, 0);
    }

    /**
     * The fields are only ever made visible here and are never hidden again, even when the choice
     * changes.
     */
    private void showInputFields () {
        commentField.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Implemented by the hosting activity. hideFeedback is called after a submit and after a
     * cancel.
     */
    public interface FeedbackUI {

        void hideFeedback();
    }
}
