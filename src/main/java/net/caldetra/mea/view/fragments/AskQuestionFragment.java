/*
 * Builds a form with the session's name, a question field and a sender name field, then posts the
 * question through the network controller and waits for the postQuestion result. The event id
 * comes from the constructor or, after recreation, from the saved state, and onCreateView loads
 * the event with it. The fragment registers as a network listener in onStart and removes itself in
 * onStop. A "200" result closes the form through the back handling, and any other result shows an
 * error toast.
 */
package net.caldetra.mea.view.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaButton;

/**
 * Sends a question to the speakers of a session (dialog over the event details). The name is
 * preset from the profile of a logged-in user; a question already asked is reported by the
 * NetworkController.
 */
public class AskQuestionFragment extends MeaFragment {

    private static final String TAG = AskQuestionFragment.class.getSimpleName();
    /**
     * Bundle key for the event id, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String EVENT_ID = "eventID";

    private String mName;
    private long mEventId;
    private View mLayout;

    public AskQuestionFragment() {
    }

    public AskQuestionFragment(long eventId) {
        mEventId = eventId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the no-argument constructor runs and leaves mEventId at 0, so the saved
        // id restores it.
        if (savedInstanceState != null) {
            mEventId = savedInstanceState.getLong(EVENT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.ask_question_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        // A missing event leaves the name label empty instead of failing.
        Event event = mDaoSession.getEventDao().load(mEventId);
        TextView eventName = (TextView) mLayout.findViewById(R.id.questionEventName);
        eventName.setText(event != null ? Utils.prepareContent(event.getName()) : "");
        eventName.setTextColor(mColors.getLighterFontColor());
        for (int id : new int[]{R.id.questionLabel, R.id.questionNameLabel}) {
            ((TextView) mLayout.findViewById(id)).setTextColor(mColors.getLighterFontColor());
        }
        ((TextView) mLayout.findViewById(R.id.questionLabel)).setText(L.get("features//events//eventdetails//label//lbl_question"));
        ((TextView) mLayout.findViewById(R.id.questionNameLabel)).setText(L.get("features//events//eventdetails//label//lbl_question_name"));

        final TextView question = (TextView) mLayout.findViewById(R.id.questionText);
        final TextView name = (TextView) mLayout.findViewById(R.id.questionName);
        question.setTextColor(mColors.getFontColor());
        name.setTextColor(mColors.getFontColor());
        // Preset only on first creation, so on recreation the field keeps what it restored. For
        // example, first name "A" with last name null gives "A null", which becomes "A " and then
        // "A" after trim.
        if (savedInstanceState == null && mSessionController.isLoggedIn() && mSessionController.getLoginData().getProfile() != null) {
            Profile profile = mSessionController.getLoginData().getProfile();
            name.setText((profile.getFirstName() + " " + profile.getLastName()).replace("null", "").trim());
        }

        MeaButton send = (MeaButton) mLayout.findViewById(R.id.questionSend);
        send.setText(L.get("generalui//button//btn_send"));
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = question.getText().toString().trim();
                // Blank or whitespace-only questions stop here with a toast, and nothing is sent.
                if (text.isEmpty()) {
                    Toast.makeText(mActivity, L.get("features//events//eventdetails//label//msg_question_missing"), Toast.LENGTH_SHORT).show();
                    return;
                }
                Utils.hideKeyboard(question, mActivity);
                // The spinner is hidden again in onNetworkTaskFinished when the postQuestion
                // result arrives.
                showSmallSpinner();
                // Arguments are the trimmed question, the trimmed sender name (which may be empty)
                // and the event id narrowed to int.
                mNetworkController.handleRequest(EEventType.postQuestion, text, name.getText().toString().trim(), (int) mEventId);
            }
        });
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPiwikTracker.trackScreenView(PiwikTracker.ASK_A_QUESTION, null, mActivity.getApplicationContext());
        setTitle(L.get("features//events//eventdetails//button//btn_ask_question"));
        enableLeftMultiPurposeButton(L.get("generalui//button//btn_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackButton();
            }
        });
        // Registered here and removed in onStop, matching the span in which the fragment is
        // started.
        mNetworkController.addNetworkListener(this);
    }

    @Override
    public void onStop() {
        mNetworkController.removeNetworkListener(this);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EVENT_ID, mEventId);
    }

    /**
     * "200" closes the dialog; any other answer keeps the question for another try.
     */
    @Override
    public void onNetworkTaskFinished(EEventType type, Object... data) {
        // Other event types go to the base handling, so this fragment acts only on postQuestion.
        if (type != EEventType.postQuestion) {
            super.onNetworkTaskFinished(type, data);
            return;
        }
        hideSmallSpinner();
        // data[0] is compared as the string "200". Null or any other code falls to the error toast
        // and leaves the text in place for another send.
        if ("200".equals(data[0])) {
            Toast.makeText(mActivity, L.get("features//events//eventdetails//label//msg_question_sent"), Toast.LENGTH_SHORT).show();
            // Closes the dialog through the same path as the cancel button.
            handleBackButton();
        } else {
            Toast.makeText(mActivity, L.get("generalui//alert//alerttitle//alert_title_error"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The dismiss listener runs before the base class's onDismiss, the reverse of the order in
        // ApprovalFragment.
        getOnDismissListener().onDismiss(dialog);
        super.onDismiss(dialog);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
}
