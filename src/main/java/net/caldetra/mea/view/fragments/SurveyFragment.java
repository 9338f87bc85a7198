/*
 * Loads a voting's questions and options with a GET, builds one row per question, checks that
 * every question has an answer and posts the answers with VotingRequest. The id constructor
 * resolves the voting and session ids and stores them in the arguments. After re-creation with the
 * empty constructor, onCreateView reads them back. The loaded JSON stays in mVotingJson, so a new
 * view is rebuilt from it without loading again. mQuestionViews mirrors the rows on screen and is
 * what send reads. A 409 status, on loading or sending, shows the already-done message.
 */
package net.caldetra.mea.view.fragments;

import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.model.entity.survey.Answer;
import net.caldetra.mea.model.greenDao.EventsHaveVotings;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.VotingRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaRegularEditText;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * Takes part in a voting. A session's voting is opened with the id of its EventsHaveVotings link
 * and participation "" (the answers name the session); a voting of its own (drawer entry
 * "voting") with the voting id and participation "once" (no session). The caller has checked the
 * voting with SurveyHelper, which stores only its dates and question types, so this page loads
 * the questions and options from the same endpoint and sends the answers with VotingRequest.
 */
public class SurveyFragment extends MeaFragment {

    private static final String TAG = SurveyFragment.class.getSimpleName();
    private static final String PARTICIPATION_ONCE = "once";

    private static final String ARG_IDS = "SURVEY_AND_EVENT_ID";
    private static final String ARG_TEXTS = "PARTICIPATION_AND_NAME";

    private String mParticipation;
    /**
     * -1 means no voting was resolved: no load starts, and onStart calls errorHandling and stops.
     */
    private long mSurveyId = -1;
    /**
     * -1 means no session, so the load URL ends with the voting id.
     */
    private long mEventId = -1;
    private String mVotingName;
    private String mName;
    /**
     * The loaded voting ("voting_questions", "voting_options"), kept for a re-created view.
     */
    private String mVotingJson;
    private MeaRegularTextView mInfo;
    private ViewGroup mContainer;
    private MeaButton mSend;
    /**
     * Cleared together with mContainer each time it is rebuilt, so its entries always match the
     * rows shown.
     */
    private final List<QuestionViews> mQuestionViews = new ArrayList<>();

    /**
     * Public for re-creation; the survey comes back from the arguments.
     */
    public SurveyFragment() {
    }

    /**
     * @param id            EventsHaveVotings id, or with participation "once" the voting id
     * @param participation "once" for a voting without session, else ""
     */
    public SurveyFragment(long id, String participation) {
        mParticipation = participation;
        if (PARTICIPATION_ONCE.equals(participation)) {
            mSurveyId = id;
        } else {
            // If no link is stored under this id, both ids stay -1 and the voting name stays null.
            EventsHaveVotings link = mDaoSession.getEventsHaveVotingsDao().load(id);
            if (link != null) {
                mSurveyId = link.getSurveyId();
                mEventId = link.getEvent_id();
                mVotingName = link.getEvent_voting_name();
            }
        }
        Bundle args = new Bundle();
        // Both cases are written to the arguments, so a fragment re-created with the empty
        // constructor gets the same ids and texts.
        args.putLongArray(ARG_IDS, new long[]{mSurveyId, mEventId});
        args.putStringArray(ARG_TEXTS, new String[]{mParticipation, mVotingName});
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.survey_fragment, container, false);
        // mParticipation is only unset when the empty constructor ran, so the values come from the
        // arguments.
        if (mParticipation == null) {
            mSurveyId = getArguments().getLongArray(ARG_IDS)[0];
            mEventId = getArguments().getLongArray(ARG_IDS)[1];
            mParticipation = getArguments().getStringArray(ARG_TEXTS)[0];
            mVotingName = getArguments().getStringArray(ARG_TEXTS)[1];
        }
        layout.setBackgroundColor(mColors.getBackgroundColor());
        mInfo = (MeaRegularTextView) layout.findViewById(R.id.surveyInfo);
        mInfo.setTextColor(mColors.getLighterFontColor());
        mContainer = (ViewGroup) layout.findViewById(R.id.surveyContainer);
        mSend = (MeaButton) layout.findViewById(R.id.surveySend);
        mSend.setText(L.get("generalui//button//btn_send"));
        mSend.setBackgroundColor(mColors.getCorporateBackgroundColor());
        mSend.setTextColor(mColors.getCorporateContrastColor());
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // A voting kept from an earlier view is shown at once. Otherwise it is loaded, and only
        // when an id was resolved.
        if (mVotingJson != null) {
            showQuestions(inflater);
        } else if (mSurveyId != -1) {
            loadVoting();
        }
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mSurveyId == -1) {
            errorHandling();
            return;
        }
        // Title order: the name set on the page, then the session's voting name from the link,
        // then the general voting label.
        String title = Utils.hasContent(mName) ? mName : Utils.hasContent(mVotingName) ? mVotingName
                : L.get("features//events//eventdetails//button//btn_survey");
        setTitle(title);
        // The screen path carries the voting id, for example VOTING + "/42".
        mPiwikTracker.trackScreenView(PiwikTracker.VOTING + "/" + mSurveyId, title, mActivity.getApplicationContext());
        // A drawer page is a root page (no back stack), a session's voting is pushed.
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            enableBackButton();
        } else {
            enableMenuButton();
        }
    }

    /**
     * GET votings/{conv}/{auth}/{voting}[/{event}] (SurveyRequest's endpoint), keeping the answer.
     */
    private void loadVoting() {
        BaseRequest<Void, Void, Integer> request = new BaseRequest<Void, Void, Integer>(BaseRequest.eIndicator.full, "", true, 0.5f) {
            private String mBody;

            @Override
            protected void interrupted() {
                loadVoting();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                super.doInBackground(params);
                // For voting 42 in session 7 the path ends in "/votings/{conv}/{auth}/42/7". With
                // mEventId -1 it ends in "/42".
                return connection.url(url + "/votings/" + currentConventionId + "/" + authId + "/" + mSurveyId + (mEventId != -1 ? "/" + mEventId : ""))
                        .setResponseRunnable(this)
                        .get()
                        .connect();
            }

            @Override
            public void onSuccess(String response) {
                // The body is kept until onPostExecute, where it is stored only if the status is
                // 200.
                mBody = response;
            }

            @Override
            protected void onPostExecute(Integer status) {
                // Stored before the call to the base class, so the callback below, which only
                // looks at mVotingJson, finds the loaded voting.
                if (status != null && status == 200) {
                    mVotingJson = mBody;
                }
                super.onPostExecute(status);
            }
        };
        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object status) {
                // The answer can arrive after the fragment was detached or before its view exists.
                // Then nothing is shown.
                if (!isAdded() || mContainer == null) {
                    return;
                }
                if (mVotingJson != null) {
                    showQuestions(LayoutInflater.from(mActivity));
                } else {
                    // 409 means the voting was already answered. Any other status, including null,
                    // gets the general internet error.
                    showInfo(Integer.valueOf(409).equals(status) ? L.get("features//survey//message//lbl_survey_already_done")
                            : L.get("generalui//alert//alertmessage//alert_msg_internet_error"));
                }
            }
        });
        // The thread pool lets this load run beside other AsyncTasks instead of queuing behind
        // them on the serial executor.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showInfo(String message) {
        // Removes the rows and their views and hides the send button, so only the message stays.
        mContainer.removeAllViews();
        mQuestionViews.clear();
        mSend.setVisibility(View.GONE);
        mInfo.setText(message);
        mInfo.setVisibility(View.VISIBLE);
    }

    /**
     * One row per question (in "position" order) with its options: radio buttons for a single
     * choice, check boxes for "multiple", a text field for "input".
     */
    private void showQuestions(LayoutInflater inflater) {
        mContainer.removeAllViews();
        mQuestionViews.clear();
        try {
            JSONObject voting = new JSONObject(mVotingJson);
            // Both arrays are flat. The options of every question come in one list and are matched
            // to a question by question_id below.
            List<JSONObject> questions = sorted(voting.getJSONArray("voting_questions"));
            List<JSONObject> options = sorted(voting.getJSONArray("voting_options"));
            ColorStateList tint = ColorStateList.valueOf(mColors.getCorporateLinkColor());
            for (JSONObject question : questions) {
                View row = inflater.inflate(R.layout.item_survey_question, mContainer, false);
                MeaMediumTextView text = (MeaMediumTextView) row.findViewById(R.id.questionText);
                text.setText(Utils.prepareContent(question.optString("question")));
                text.setTextColor(mColors.getFontColor());
                // The RadioGroup holds the options for both kinds. Its one-checked rule applies to
                // RadioButtons, so check boxes can be ticked together.
                QuestionViews views = new QuestionViews(question.getLong("id"), question.optString("type"),
                        (RadioGroup) row.findViewById(R.id.questionOptions), (MeaRegularEditText) row.findViewById(R.id.questionInput));
                for (JSONObject option : options) {
                    // optLong gives 0 for an option without question_id, so such an option matches
                    // no question with a non-zero id.
                    if (option.optLong("question_id") != views.mId) {
                        continue;
                    }
                    if (views.isInput()) {
                        // The option an "input" question carries is sent along with the text.
                        if (views.mInputOption == null) {
                            // Only the first matching option is kept and used as the hint. If none
                            // matches, mInputOption stays null.
                            views.mInputOption = option.getLong("id");
                            views.mInput.setHint(option.optString("option"));
                        }
                        continue;
                    }
                    CompoundButton button = views.isMultiple() ? new CheckBox(mActivity) : new RadioButton(mActivity);
                    button.setText(option.optString("option"));
                    // The option id is stored as a Long tag, and send casts it back to Long.
                    button.setTag(option.getLong("id"));
                    button.setTextColor(mColors.getFontColor());
                    button.setButtonTintList(tint);
                    views.mOptions.addView(button);
                }
                if (views.isInput()) {
                    views.mInput.setVisibility(View.VISIBLE);
                    views.mInput.setTextColor(mColors.getFontColor());
                    views.mInput.setHintTextColor(mColors.getLighterFontColor());
                }
                mQuestionViews.add(views);
                mContainer.addView(row);
            }
            mInfo.setVisibility(View.GONE);
            // With no questions there is nothing to send, so the button stays hidden.
            mSend.setVisibility(questions.isEmpty() ? View.GONE : View.VISIBLE);
        } catch (JSONException e) {
            // Malformed JSON or a missing array or id gives the same message as a failed load.
            Log.e(TAG, "invalid voting: " + e.getMessage());
            showInfo(L.get("generalui//alert//alertmessage//alert_msg_internet_error"));
        }
    }

    /**
     * Skips entries that are not objects and sorts by "position" in ascending order. A missing
     * position counts as 0. Collections.sort is stable, so entries with equal positions keep their
     * array order.
     */
    private static List<JSONObject> sorted(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                list.add(array.optJSONObject(i));
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optInt("position") - b.optInt("position");
            }
        });
        return list;
    }

    /**
     * Collects one Answer per chosen option (or typed text); every question needs an answer.
     */
    private void send() {
        ArrayList<Answer> answers = new ArrayList<>();
        for (QuestionViews views : mQuestionViews) {
            // The list size before this question shows whether the question added at least one
            // answer.
            int before = answers.size();
            if (views.isInput()) {
                String text = views.mInput.getText().toString().trim();
                if (!text.isEmpty()) {
                    // The typed text fills both text arguments of Answer. Empty or blank text adds
                    // nothing.
                    answers.add(new Answer(views.mId, views.mInputOption, text, text, mEventId));
                }
            } else {
                for (int i = 0; i < views.mOptions.getChildCount(); i++) {
                    CompoundButton button = (CompoundButton) views.mOptions.getChildAt(i);
                    if (button.isChecked()) {
                        // A chosen option sends its label as the third argument and null as the
                        // fourth.
                        answers.add(new Answer(views.mId, (Long) button.getTag(), button.getText().toString(), null, mEventId));
                    }
                }
            }
            // For example, a "multiple" question with no ticked box leaves the size unchanged. The
            // first unanswered question stops the whole send with a toast, and nothing is posted.
            if (answers.size() == before) {
                Toast.makeText(mActivity, L.get("features//survey//message//msg_answer_all_questions"), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Utils.hideKeyboard(mContainer, mActivity);
        postAnswers(answers);
    }

    private void postAnswers(final ArrayList<Answer> answers) {
        VotingRequest request = new VotingRequest(mActivity, mParticipation) {
            @Override
            protected void interrupted() {
                // On an interruption, the same answers are posted again with a new request.
                postAnswers(answers);
            }
        };
        request.setIndicatorType(BaseRequest.eIndicator.full);
        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object status) {
                if (!isAdded()) {
                    return;
                }
                // 200 means sent and 409 means already done. Both clear mVotingJson, so a new view
                // loads the voting again instead of showing the old questions.
                boolean sent = Integer.valueOf(200).equals(status);
                if (sent || Integer.valueOf(409).equals(status)) {
                    mVotingJson = null;
                    if (sent) {
                        Utils.showPopupWithIcon(mActivity, L.get("features//survey//message//msg_survey_sent"), R.drawable.checked_popup, 1500, false);
                    }
                    // A sent voting on a pushed page closes it. A drawer root page, or a 409,
                    // shows the already-done message in place.
                    if (sent && getFragmentManager().getBackStackEntryCount() > 0) {
                        getFragmentManager().popBackStack();
                    } else {
                        showInfo(L.get("features//survey//message//lbl_survey_already_done"));
                    }
                } else {
                    // Any other status keeps the rows and their choices, so the user can tap send
                    // again.
                    Toast.makeText(mActivity, L.get("generalui//alert//alertmessage//alert_msg_internet_error"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, answers);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    /**
     * The views of one question.
     */
    private static class QuestionViews {
        private final long mId;
        private final String mType;
        private final RadioGroup mOptions;
        private final MeaRegularEditText mInput;
        /**
         * The option id sent with an "input" answer. It stays null when the question has no
         * option.
         */
        private Long mInputOption;

        QuestionViews(long id, String type, RadioGroup options, MeaRegularEditText input) {
            mId = id;
            mType = type;
            mOptions = options;
            mInput = input;
        }

        boolean isInput() {
            // Type matching ignores case. A type that is neither "input" nor "multiple", including
            // an empty one, is shown as single choice.
            return "input".equalsIgnoreCase(mType);
        }

        boolean isMultiple() {
            return "multiple".equalsIgnoreCase(mType);
        }
    }
}
