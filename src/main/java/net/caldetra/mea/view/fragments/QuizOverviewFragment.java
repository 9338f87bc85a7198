/*
 * Lists quizzes from the local database for a drawer entry and opens the tapped one as a modal.
 * The quiz ids come as JSON array text and are also stored in the arguments, so that a page
 * re-created through the empty constructor rebuilds the same list. A tap fetches the quiz state
 * from the server and adds QuizFragment, or QuizResultsFragment when the quiz is finished, with
 * mQuizModal as their listener. That listener locks the drawer while the modal is open and unlocks
 * it when the modal closes.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.QuizQueries;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.model.greenDao.Quiz;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.QuizRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * The quizzes of a drawer entry "quiz" (its related ids, or all quizzes the user may see). A
 * tapped quiz is loaded (QuizRequest) and opened as a modal: its current question, or its results
 * when it is finished.
 */
public class QuizOverviewFragment extends MeaFragment {

    private static final String TAG = QuizOverviewFragment.class.getSimpleName();

    /**
     * Arguments key for the parsed id list.
     */
    private static final String ARG_QUIZ_IDS = "QUIZ_IDS";

    /**
     * Filled by the JSON constructor or, after re-creation, from the arguments in onCreateView.
     */
    private final List<Long> mQuizIds = new ArrayList<>();
    private String mName;

    /**
     * Re-enables the drawer when the quiz modal closes.
     */
    private final ModalListener mQuizModal = new ModalListener() {
        @Override
        public void onModalIsReady() {
            mViewController.setSlideOutMenuEnabled(false);
            mViewController.onModalIsReady();
        }

        @Override
        public void onModalIsClosed() {
            mViewController.setSlideOutMenuEnabled(true);
            mViewController.setMenuClickEnabled(true);
            mViewController.onModalIsClosed();
        }
    };

    /**
     * Public for re-creation; the quiz ids come back from the arguments.
     */
    public QuizOverviewFragment() {
    }

    /**
     * @param quizIds JSON array text such as "[3,7]"; "null" or no ids lists every quiz
     */
    public QuizOverviewFragment(String quizIds) {
        // The text "null" is treated like no ids.
        if (quizIds != null && !quizIds.equals("null")) {
            try {
                JSONArray ids = new JSONArray(quizIds);
                for (int i = 0; i < ids.length(); i++) {
                    mQuizIds.add(ids.getLong(i));
                }
            } catch (JSONException e) {
                Log.e(TAG, "invalid quiz ids " + quizIds);
            }
        }
        Bundle args = new Bundle();
        // A copy of the list goes into the arguments, so it survives re-creation.
        args.putSerializable(ARG_QUIZ_IDS, new ArrayList<>(mQuizIds));
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.quiz_overview_fragment, container, false);
        // Empty here means the page was re-created through the empty constructor, so the ids come
        // back from the arguments.
        if (mQuizIds.isEmpty()) {
            mQuizIds.addAll((List<Long>) getArguments().getSerializable(ARG_QUIZ_IDS));
        }
        layout.setBackgroundColor(mColors.getBackgroundColor());
        ViewGroup list = (ViewGroup) layout.findViewById(R.id.quizList);
        List<Quiz> quizzes = QuizQueries.getInstance().getQuizList(mQuizIds);
        for (final Quiz quiz : quizzes) {
            View row = inflater.inflate(R.layout.item_quiz, list, false);
            MeaRegularTextView name = (MeaRegularTextView) row.findViewById(R.id.quizName);
            name.setText(quiz.getName());
            name.setTextColor(mColors.getFontColor());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openQuiz(quiz.getId());
                }
            });
            list.addView(row);
        }
        MeaRegularTextView noEntries = (MeaRegularTextView) layout.findViewById(R.id.noEntries);
        noEntries.setText(L.get("features//quiz//label//lbl_no_quiz"));
        noEntries.setTextColor(mColors.getLighterFontColor());
        // The no-entries label shows only when the query returns no quiz.
        noEntries.setVisibility(quizzes.isEmpty() ? View.VISIBLE : View.GONE);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(mName != null && !mName.isEmpty() ? mName : L.get("features//events//eventdetails//button//btn_quiz"));
        // Reached through the back stack it shows a back button; as a root page it shows the menu
        // button.
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            enableBackButton();
        } else {
            enableMenuButton();
        }
    }

    private void openQuiz(final long quizId) {
        QuizRequest request = new QuizRequest(BaseRequest.eIndicator.full, "", true) {
            @Override
            protected void interrupted() {
                openQuiz(quizId);
            }
        };
        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object result) {
                // A result that arrives after the page has left its activity is ignored.
                if (!isAdded()) {
                    return;
                }
                if (result instanceof QuizRequest.QuizDataMapper) {
                    QuizRequest.QuizDataMapper data = (QuizRequest.QuizDataMapper) result;
                    // A finished quiz opens directly on its results; any other opens on its
                    // current question.
                    mViewController.addFragment(data.isFinished() ? new QuizResultsFragment(data, mQuizModal)
                            : new QuizFragment(data, mQuizModal), true, true, true);
                } else {
                    Toast.makeText(mActivity, L.get("generalui//alert//alertmessage//alert_msg_internet_error"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        request.execute(quizId);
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
