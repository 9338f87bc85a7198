/*
 * Decides whether the user may take part in a survey: a SurveyRequest asks the server, and the
 * returned status code is mapped to one of the AvailableCb callbacks. On status 200 the locally
 * stored survey's start and end times are also checked by validateParticipationPossibility, which
 * returns the "SUCCESS" marker or a localised message with formatted dates. A timeout shows a
 * retry dialog on the UI thread that either restarts the whole check or reports onRetryAbort, and
 * an interrupted request restarts the check as well.
 */
package net.caldetra.mea.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.greenDao.EventsHaveVotings;
import net.caldetra.mea.model.greenDao.EventsHaveVotingsDao;
import net.caldetra.mea.model.greenDao.Survey;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.SurveyRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Utils;

/**
 * Service class for surveys.
 */
public class SurveyHelper {

    private static final String TAG = SurveyHelper.class.getSimpleName();

    /**
     * Unlike the other messages this text is a literal rather than an L.get lookup; it is handed
     * to onSurveyUnavailable as it stands when the server answers 400.
     */
    private static final String SURVEY_NOT_FOUND = "400 - Voting not found";
    /**
     * Looked up once when the class is loaded; the %@ placeholders are filled with formatted dates
     * in validateParticipationPossibility.
     */
    private static final String FUTURE_SURVEY_MSG = L.get("features//survey//message//msg_survey_from");
    private static final String PAST_SURVEY_MSG = L.get("features//survey//message//msg_survey_expired");
    private static final String BETWEEN_SURVEY_MSG = L.get("features//survey//message//msg_survey_between");
    private static final String ALREADY_PARTICIPATED_MSG = L.get("features//survey//message//lbl_survey_already_done");
    /**
     * Return marker of validateParticipationPossibility meaning no date rule blocks participation;
     * any other returned string is a message to show.
     */
    private static final String VALIDATION_SUCCESS = "SUCCESS";

    /**
     * Checks whether the survey is available to participate or not.
     *
     * @param surveyId The survey id to check for.
     * @param eventId  The event id to check for if its a event survey, or -1 if it's a blockSurvey.
     */
    public static synchronized void checkSurveyAvailable(final long surveyId, final long eventId, @NonNull final AvailableCb availableCb) {

        // The synchronized lock only covers setting up the request; executeOnExecutor returns at
        // once, so the network call and its callbacks run outside the lock.
        SurveyRequest surveyRequest = new SurveyRequest(BaseRequest.eIndicator.full, "", true) {
            @Override
            protected void interrupted() {
                // Each interruption starts a fresh check through this same entry point with the
                // same ids and callback.
                SurveyHelper.checkSurveyAvailable(surveyId, eventId, availableCb);
            }

        };

        // The dialog is built inside runInUiThread because Android dialogs must be created and
        // shown on the UI thread.
        surveyRequest.setTimeoutCallback(new BaseRequest.TimeoutCallback() {
            @Override
            public void onTimeout() {
                // a real timeout
                Utils.runInUiThread(new Runnable() {
                    @Override
                    public void run() {

                        AlertDialog.Builder builder = new AlertDialog.Builder(Controller.getInstance().getCurrentActivity());
                        builder.setTitle(L.get("generalui//alert//AlertTitle//alert_title_advice"));
                        builder.setMessage(L.get("generalui//alert//alertmessage//alert_msg_internet_error"))
                                .setPositiveButton(L.get("generalui//Button//btn_retry"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Retry starts a complete new check rather than re-running
                                        // this request, since an AsyncTask can be executed only
                                        // once.
                                        SurveyHelper.checkSurveyAvailable(surveyId, eventId, availableCb);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(L.get("generalui//Button//btn_cancel"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancel is the only path that calls onRetryAbort; no
                                        // availability result is reported for this check.
                                        availableCb.onRetryAbort();
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }
        });

        surveyRequest.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object params) {
                // The request hands over the status as a boxed Integer; a code other than 200, 409
                // or 400 matches no branch, so the callback then gets no call.
                int res = (int) params;
                if (res == 200) {
                    // Even with a 200 the local date window decides, e.g. a survey starting
                    // tomorrow yields the "from" message instead of onSurveyAvailable.
                    String msg = validateParticipationPossibility(surveyId, eventId);
                    if (msg.equals(VALIDATION_SUCCESS)) {
                        // Available for participating
                        availableCb.onSurveyAvailable();

                    } else {
                        // not available cause of start/end date
                        availableCb.onSurveyUnavailable(msg);
                    }
                } else if (res == 409) {
                    // already participated
                    availableCb.onSurveyUnavailable(ALREADY_PARTICIPATED_MSG);
                } else if (res == 400) {

                    availableCb.onSurveyUnavailable(SURVEY_NOT_FOUND);
                }
            }
        });

        ViewController.getInstance().closeMenu();
        // surveyId and eventId go to the request as its varargs; THREAD_POOL_EXECUTOR runs it
        // alongside other AsyncTasks instead of queueing on the serial default executor.
        surveyRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, surveyId, eventId);

    }

    /**
     * Validates the participation possibility according to start and end date.
     *
     * @param surveyId The survey to validate
     * @return <pre>"SUCCESS"</pre> if it's still available, the message to show otherwise.
     * @see #checkSurveyAvailable(long, long, AvailableCb)
     */
    public static String validateParticipationPossibility(long surveyId, long eventId) {
        boolean acces = true;
        Survey survey = DatabaseController.getDaoSession().getSurveyDao().loadDeep(surveyId);
        // An eventId of -1 keeps the survey loaded by id; otherwise the survey is taken from the
        // first event-voting link matching both ids, so such a link must exist or get(0) throws.
        if (eventId != -1) {
            survey = DatabaseController.getDaoSession().getEventsHaveVotingsDao().queryBuilder().where(EventsHaveVotingsDao.Properties.SurveyId.eq(surveyId), EventsHaveVotingsDao.Properties.Event_id.eq(eventId)).list().get(0).getSurvey();
        }

        SimpleDateFormat dateFormat;
        // "DMY" selects d.M.yyyy in German locale and any other value MM/dd/yyyy in English; a
        // time setting other than "24" adds an AM/PM marker.
        String dateFormatTarget = GlobalPreferences.getInstance().getDateFormat();
        String timeFormatTarget = GlobalPreferences.getInstance().getTimeFormat();

        // create an format for parsing
        if (dateFormatTarget.equals("DMY")) {
            if (timeFormatTarget.equals("24")) {
                dateFormat = Format.createSimpleDateFormat("d.M.yyyy HH:mm", Locale.GERMAN);
            } else {
                dateFormat = Format.createSimpleDateFormat("d.M.yyyy h:mm a", Locale.GERMAN);
            }
        } else {
            if (timeFormatTarget.equals("24")) {
                dateFormat = Format.createSimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH);
            } else {
                dateFormat = Format.createSimpleDateFormat("MM/dd/yyyy h:mm a", Locale.ENGLISH);
            }
        }

        String errMsg = "";
        Date startTime = null;
        Date endTime = null;

        // Start and end are epoch milliseconds; a null bound leaves that side of the window open.
        if (survey.getStart_time() != null) {
            startTime = new Date(survey.getStart_time());
        }

        if (survey.getEnd_time() != null) {
            endTime = new Date(survey.getEnd_time());
        }

        Date currentTime = new Date();
        boolean before = false;

        if (startTime != null) {
            before = currentTime.before(startTime);
            if (before) {
                errMsg = FUTURE_SURVEY_MSG.replace("%@", dateFormat.format(startTime));
                acces = false;
            }
        }
        if (endTime != null) {
            boolean after = currentTime.after(endTime);
            // Before the start with an end also set, the "between" message replaces the "from"
            // message: the first %@ becomes the start, every remaining %@ the end.
            if (!after && before) {
                errMsg = BETWEEN_SURVEY_MSG;
                errMsg = errMsg.replaceFirst("%@", dateFormat.format(startTime));
                errMsg = errMsg.replace("%@", dateFormat.format(endTime));
                acces = false;
            }
            // Being past the end overrides both other messages, and the expired text carries no
            // dates.
            if (after) {
                errMsg = PAST_SURVEY_MSG;
                acces = false;
            }
        }
        // Example: start an hour ago and end in an hour leave before and after false, so acces
        // stays true and "SUCCESS" is returned.
        if (acces) {
            errMsg = VALIDATION_SUCCESS;
        }
        return errMsg;
    }

    /**
     * Results of checkSurveyAvailable: the status branches call onSurveyAvailable or
     * onSurveyUnavailable, while the timeout dialog's cancel button calls onRetryAbort.
     */
    public interface AvailableCb {
        void onSurveyAvailable();

        void onSurveyUnavailable(String message);

        void onRetryAbort();
    }

}
