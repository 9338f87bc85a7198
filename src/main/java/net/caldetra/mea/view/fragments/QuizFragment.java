/*
 * Runs one quiz as a modal, one question at a time, from a QuizDataMapper that each answer round
 * replaces. showQuestion builds a button per option and tags it with the option id. answer
 * disables the buttons and sends the choice, and showResult colors the buttons by comparing those
 * tags with the returned ids. The next button calls loadState, which either shows the next
 * question in this same view or, once the quiz is finished, hands the modal over to
 * QuizResultsFragment. mHandOver keeps the listener from hearing "closed" during that handover,
 * because the results page reports the close itself.
 */
package net.caldetra.mea.view.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.model.greenDao.Quiz;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.QuizRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * A quiz shown as a modal: the current question with its options. A tapped option is sent as the
 * answer (QuizRequest with quiz, question and option id); the result marks the correct option,
 * and "next" loads the quiz state again: the next question, or the results once the quiz is
 * finished (QuizResultsFragment takes over the modal listener).
 */
public class QuizFragment extends MeaFragment {

    private static final String TAG = QuizFragment.class.getSimpleName();

    /**
     * Replaced by each state that loadState fetches; the position, question and quiz id read later
     * all come from the current value.
     */
    private QuizRequest.QuizDataMapper mData;
    /**
     * Passed on unchanged to the results page, so the same listener is told when the modal finally
     * closes.
     */
    private final ModalListener mModalListener;
    /**
     * onStart can run more than once, but the modal is reported ready and tracked only the first
     * time.
     */
    private boolean mModalReady;
    /**
     * Set when the results page replaces this one, so closing does not end the modal.
     */
    private boolean mHandOver;
    private String mName;
    private View mLayout;

    /**
     * The data and listener live only in fields, not in the arguments.
     */
    public QuizFragment(QuizRequest.QuizDataMapper data, ModalListener modalListener) {
        mData = data;
        mModalListener = modalListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.quiz_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        showQuestion();
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title comes from the local quiz table and falls back to the generic quiz label when
        // the quiz is not stored.
        Quiz quiz = mDaoSession.getQuizDao().load(mData.getQuizId());
        setTitle(quiz != null ? quiz.getName() : L.get("features//events//eventdetails//button//btn_quiz"));
        enableLeftMultiPurposeButton(R.drawable.close_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (!mModalReady) {
            mModalReady = true;
            mPiwikTracker.trackScreenView(PiwikTracker.QUIZ + "/" + mData.getQuizId(), quiz != null ? quiz.getName() : null, mActivity.getApplicationContext());
            mModalListener.onModalIsReady();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!mHandOver) {
            mModalListener.onModalIsClosed();
        }
    }

    private void showQuestion() {
        MeaRegularTextView position = (MeaRegularTextView) mLayout.findViewById(R.id.quizPosition);
        // For example "2 / 5" on the second question of five.
        position.setText(mData.getCurrentPosition() + " / " + mData.getMaxPosition());
        position.setTextColor(mColors.getLighterFontColor());
        MeaMediumTextView question = (MeaMediumTextView) mLayout.findViewById(R.id.quizQuestion);
        // A question without content shows empty text rather than failing.
        question.setText(mData.getQuestion() != null ? Utils.prepareContent(mData.getQuestion().getQuestionName()) : "");
        question.setTextColor(mColors.getFontColor());
        mLayout.findViewById(R.id.quizFeedback).setVisibility(View.GONE);
        mLayout.findViewById(R.id.quizNext).setVisibility(View.GONE);

        LinearLayout options = (LinearLayout) mLayout.findViewById(R.id.quizOptions);
        // showQuestion runs again for each new question, so the old buttons are cleared first.
        options.removeAllViews();
        // Without options the list stays empty, and the feedback and next controls stay hidden.
        if (mData.getOptions() == null) {
            return;
        }
        for (final QuizRequest.OptionsDataMapper option : mData.getOptions()) {
            MeaButton button = new MeaButton(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = (int) Utils.convertDpToPixel(8);
            button.setLayoutParams(params);
            button.setText(option.getOptionName());
            // The option id in the tag is how showResult finds the correct button and the chosen
            // one.
            button.setTag(option.getOptionId());
            button.setBackgroundColor(mColors.getLighterBackgroundColor());
            button.setTextColor(mColors.getFontColor());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(option.getOptionId());
                }
            });
            options.addView(button);
        }
    }

    private void setOptionsEnabled(boolean enabled) {
        LinearLayout options = (LinearLayout) mLayout.findViewById(R.id.quizOptions);
        for (int i = 0; i < options.getChildCount(); i++) {
            options.getChildAt(i).setEnabled(enabled);
        }
    }

    private void answer(final String optionId) {
        // Blocks a second answer while the request runs; the buttons are enabled again only if the
        // request fails.
        setOptionsEnabled(false);
        QuizRequest request = new QuizRequest(BaseRequest.eIndicator.full, "", true) {
            @Override
            protected void interrupted() {
                answer(optionId);
            }
        };
        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object result) {
                // The answer can arrive after the fragment has left its activity; it is dropped
                // then.
                if (!isAdded()) {
                    return;
                }
                if (result instanceof QuizRequest.QuestionResultDataMapper) {
                    showResult((QuizRequest.QuestionResultDataMapper) result);
                } else {
                    setOptionsEnabled(true);
                    Toast.makeText(mActivity, L.get("generalui//alert//alertmessage//alert_msg_internet_error"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Sends the quiz, question and option ids; mData must hold a question at this point.
        request.execute(mData.getQuizId(), mData.getQuestion().getQuestionId(), optionId);
    }

    /**
     * Marks the correct option green and a wrong choice red, then offers the next step.
     */
    private void showResult(QuizRequest.QuestionResultDataMapper result) {
        LinearLayout options = (LinearLayout) mLayout.findViewById(R.id.quizOptions);
        for (int i = 0; i < options.getChildCount(); i++) {
            MeaButton button = (MeaButton) options.getChildAt(i);
            Object id = button.getTag();
            // The correct-option check comes first, so a right choice turns green: chosen 4,
            // correct 4 gives green only, while chosen 2, correct 4 gives green on 4 and red on 2.
            if (id != null && id.equals(result.getCorrectOptionId())) {
                button.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.ticketCheckIn));
                button.setTextColor(mColors.getCorporateContrastColor());
            } else if (id != null && id.equals(result.getYourOptionId())) {
                button.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.failColor));
                button.setTextColor(mColors.getCorporateContrastColor());
            }
        }
        MeaRegularTextView feedback = (MeaRegularTextView) mLayout.findViewById(R.id.quizFeedback);
        feedback.setText(L.get(result.isCorrect() ? "features//quiz//label//lbl_answer_correct" : "features//quiz//label//lbl_answer_wrong"));
        feedback.setTextColor(mColors.getFontColor());
        feedback.setVisibility(View.VISIBLE);
        MeaButton next = (MeaButton) mLayout.findViewById(R.id.quizNext);
        // Position 3 of 5 offers the next question; 5 of 5 offers the results.
        next.setText(L.get(mData.getCurrentPosition() < mData.getMaxPosition() ? "features//quiz//button//btn_next_question" : "features//quiz//button//btn_show_results"));
        next.setBackgroundColor(mColors.getCorporateBackgroundColor());
        next.setTextColor(mColors.getCorporateContrastColor());
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadState();
            }
        });
    }

    /**
     * Loads the quiz state after an answer: the next question, or the results.
     */
    private void loadState() {
        QuizRequest request = new QuizRequest(BaseRequest.eIndicator.full, "", true) {
            @Override
            protected void interrupted() {
                loadState();
            }
        };
        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object result) {
                if (!isAdded()) {
                    return;
                }
                // On failure only a toast appears; the next button stays visible, so tapping it
                // tries again.
                if (!(result instanceof QuizRequest.QuizDataMapper)) {
                    Toast.makeText(mActivity, L.get("generalui//alert//alertmessage//alert_msg_internet_error"), Toast.LENGTH_SHORT).show();
                } else if (((QuizRequest.QuizDataMapper) result).isFinished()) {
                    // Set before dismiss, because dismiss triggers onDismiss, which reads this
                    // flag.
                    mHandOver = true;
                    dismiss();
                    // The results page gets the same listener, and its own dismiss reports the
                    // modal as closed.
                    mViewController.addFragment(new QuizResultsFragment((QuizRequest.QuizDataMapper) result, mModalListener), true, true, true);
                } else {
                    // An unfinished state brings in the next question in this same view.
                    mData = (QuizRequest.QuizDataMapper) result;
                    showQuestion();
                }
            }
        });
        request.execute(mData.getQuizId());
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
