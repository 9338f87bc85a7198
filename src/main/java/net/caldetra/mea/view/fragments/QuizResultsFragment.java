/*
 * Shows a finished quiz's outcome as a modal: a score line and one row per result, with the user's
 * answer colored green or red and the correct answer added under wrong ones. The score and the
 * rows are built once in onCreateView from the QuizDataMapper passed in. The modal listener is
 * told when the modal is ready (only once) and when it is dismissed, which happens either after
 * QuizFragment hands over or when the quiz is opened already finished.
 */
package net.caldetra.mea.view.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.model.greenDao.Quiz;
import net.caldetra.mea.network.request.QuizRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * The results of a finished quiz, shown as a modal: the number of correct answers and, per
 * question, the own answer and (when wrong) the correct one.
 */
public class QuizResultsFragment extends MeaFragment {

    private static final String TAG = QuizResultsFragment.class.getSimpleName();

    /**
     * Fixed at construction; the results are not loaded again.
     */
    private final QuizRequest.QuizDataMapper mData;
    private final ModalListener mModalListener;
    private boolean mModalReady;
    private String mName;

    public QuizResultsFragment(QuizRequest.QuizDataMapper data, ModalListener modalListener) {
        mData = data;
        mModalListener = modalListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.quiz_results_fragment, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());
        LinearLayout results = (LinearLayout) layout.findViewById(R.id.quizResults);
        // count includes every result row, answered or not; correct counts only answers marked
        // correct.
        int correct = 0;
        int count = 0;
        if (mData.getResults() != null) {
            for (QuizRequest.QuizResultDataMapper result : mData.getResults()) {
                View row = inflater.inflate(R.layout.item_quiz_result, results, false);
                MeaMediumTextView question = (MeaMediumTextView) row.findViewById(R.id.resultQuestion);
                question.setText(result.getQuestion() != null ? Utils.prepareContent(result.getQuestion().getQuestionName()) : "");
                question.setTextColor(mColors.getFontColor());
                QuizRequest.QuizResultOptionDataMapper answer = result.getAnswer();
                // A question without an answer shows only its text and is still counted in the
                // total.
                if (answer != null) {
                    MeaRegularTextView yours = (MeaRegularTextView) row.findViewById(R.id.resultYourAnswer);
                    // "-" stands for an answer without an option name.
                    yours.setText(L.get("features//quiz//label//lbl_your_answer") + ": " + (answer.getYourOptionName() != null ? answer.getYourOptionName() : "-"));
                    yours.setTextColor(ContextCompat.getColor(mActivity, answer.isCorrect() ? R.color.ticketCheckIn : R.color.failColor));
                    // The correct answer line is shown only when the user's answer was wrong.
                    if (!answer.isCorrect()) {
                        MeaRegularTextView right = (MeaRegularTextView) row.findViewById(R.id.resultCorrectAnswer);
                        right.setText(L.get("features//quiz//label//lbl_correct_answer") + ": " + answer.getCorrectOptionName());
                        right.setTextColor(mColors.getLighterFontColor());
                        right.setVisibility(View.VISIBLE);
                    }
                    // For example, four results with one unanswered and two correct give "2 / 4".
                    correct += answer.isCorrect() ? 1 : 0;
                }
                count++;
                results.addView(row);
            }
        }
        MeaMediumTextView score = (MeaMediumTextView) layout.findViewById(R.id.quizScore);
        score.setText(L.get("features//quiz//label//lbl_correct_answers") + ": " + correct + " / " + count);
        score.setTextColor(mColors.getFontColor());
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Quiz quiz = mDaoSession.getQuizDao().load(mData.getQuizId());
        setTitle(quiz != null ? quiz.getName() : L.get("features//events//eventdetails//button//btn_quiz"));
        enableLeftMultiPurposeButton(R.drawable.close_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // onStart can run more than once, but the modal is reported ready only once.
        if (!mModalReady) {
            mModalReady = true;
            mModalListener.onModalIsReady();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Unlike QuizFragment, this page always reports the close, because no page follows it.
        mModalListener.onModalIsClosed();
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
