/*
 * Runs a network request as an AsyncTask and wraps it in a shared loading indicator, an optional
 * timeout and a minimum display time, then routes the result to the registered callbacks.
 * Construction captures the current activity, the API URLs, the session and auth identifiers and
 * the convention id, and hooks an interruption listener into the RequestHelper. onPreExecute shows
 * either an overlay in the main view or a status-bar notification and schedules the timeout;
 * subclasses do the HTTP work in doInBackground after calling super. onPostExecute either
 * postpones delivery through AsyncTimer until minRunTime has passed or calls validateResult at
 * once, and validateResult turns special result codes into side effects or invokes the callbacks.
 * A static flag shared by every instance stops two indicators from showing at the same time.
 */
package net.caldetra.mea.network.request;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.joshdholtz.sentry.Sentry;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ConventionController;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.network.Connection;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.network.RequestHelper;
import net.caldetra.mea.network.RequestSender;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Countdown;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public abstract class BaseRequest<PARAMS, PROGRESS, RESULT> extends AsyncTask<PARAMS, PROGRESS, RESULT>
        implements Application.ActivityLifecycleCallbacks, Network.ResponseRunnable {

    /**
     * Minimum milliseconds an indicator stays up before the result is delivered, unless
     * mIgnoreMinTime is set.
     */
    private static final long minRunTime = 1000;
    private static final String TAG = BaseRequest.class.getSimpleName();
    protected Connection connection;
    protected Network.ResponseRunnable responseRunnable;
    /**
     * Taken when the object is built; the cast throws ClassCastException if the current activity
     * is not a MainActivity.
     */
    private MainActivity activity = (MainActivity) Controller.getInstance().getCurrentActivity();
    /**
     * Lets timeoutRunnable query the task status and cancel it.
     */
    private BaseRequest self;
    /**
     * Static, so it is shared across all requests: while it is true no new indicator is shown and
     * the appearance setters are ignored.
     */
    private static boolean sLoadingIndicatorActive = false;
    private View mLoadingIndicatorView = null;
    private eIndicator mLoadingIndicatorType = null;
    private String mLoadingText = "";
    private int mIndicatorColor = Color.LTGRAY;
    private Boolean mIgnoreMinTime = false;
    private long mStartTime;
    private Callback mCallback;
    protected CallbackWithParams mCallbackWithParams;
    private CancelCallback mCancelCallback;
    private CancelCallbackWithResult mCancelCallbackWithResult;
    private Float mBgAlpha = 0f;
    private int mPriority = Thread.NORM_PRIORITY;
    private boolean mIsInterrupted = false;
    private boolean ignoreInterruption = false;
    private boolean mIgnoreActivityState = true;
    private boolean isTimeout = false;
    private boolean mInvalidSetting = false;
    private ErrorCallback errorCallback;
    protected StringBuilder response;
    /**
     * Holds the last result; the value -89 is written by timeoutRunnable and read in
     * validateResult and onCancelled.
     */
    private RESULT mResult;
    private boolean errPwExpired = false;
    private long mTimeoutLimit = 0;
    private boolean forceTimeout = false;
    /**
     * Per-instance despite the prefix; filled in init only when a usable activity exists.
     */
    private RelativeLayout.LayoutParams sLoadingLayoutParams;
    private ViewGroup sMainViewGroup;

    /**
     * String resource ids; validateResult compares mSessionRecoveryAbort's id as text against the
     * result's toString.
     */
    protected Integer m401ErrorMessage = R.string.sessionExpired;
    protected Integer m409ErrorMessage = R.string.emailTakeExpired;
    protected Integer m424ErrorMessage = R.string.passwordAlreadyUsed;
    protected Integer m423PwExpired = R.string.passwordExpired;
    protected Integer mSessionRecoveryAbort = R.string.sessionRecoveryAborted;

    protected RequestSender mRequestSender;
    protected RequestHelper mRequestHelper;
    protected ObjectMapper mObjMapper;

    protected String url, currentConventionId, marketUrl;
    protected String sessionId, authId;

    protected StringBuilder mUrl;
    protected String mRequestName = "";
    private EEventType type;
    private boolean alreadyRunning = false;
    /**
     * Set through a synchronized setter and read from the helper's interruption callback, which
     * may run on another thread.
     */
    private volatile NetworkController.iThreadInterruptionCb mThreadInterruptionCb;
    private TimeoutCallback mTimeoutCallback;

    /**
     * No indicator type is set, so no indicator is shown and the min-time delay never applies.
     */
    protected BaseRequest(){
        mObjMapper = new ObjectMapper();
        response = new StringBuilder();
        mUrl = new StringBuilder();
        init();
    }

    protected BaseRequest(@NonNull eIndicator indicator, @NonNull String indicatorText, @NonNull Boolean ignoreMinTime, @NonNull Float bgAlpha){
        mObjMapper = new ObjectMapper();
        response = new StringBuilder();
        mUrl = new StringBuilder();

        mLoadingIndicatorType = indicator;
        mLoadingText = indicatorText;
        mIgnoreMinTime = ignoreMinTime;
        mBgAlpha = bgAlpha;

        init();
    }

    /**
     * Shared setup for both constructors; it reads the global session and preference singletons,
     * so it must run before any request field is used.
     */
    private void init(){
        self = this;
        connection = new Connection();
        mIsInterrupted = false;


        url = RequestDefinitions.apiURL;


        marketUrl = RequestDefinitions.marketURL;

        // When nobody is logged in, sessionId becomes null and authId falls back to the device
        // UUID.
        sessionId = SessionController.getInstance().isLoggedIn() ? SessionController.getInstance().getLoginData().getIdentifier() : null;
        authId = SessionController.getInstance().isLoggedIn() ? SessionController.getInstance().getLoginData().getIdentifier() : GlobalPreferences.getInstance().getUUID();
        // An empty convention string is stored as null.
        currentConventionId = !GlobalPreferences.getInstance().getCurrentConventionString().isEmpty() ? GlobalPreferences.getInstance().getCurrentConventionString() : null;

        // The corporate link color replaces light gray unless the global version config is -1.
        if(GlobalPreferences.getInstance().getGlobalVersionConfig() != -1)    {
            mIndicatorColor = MeaColor.getInstance().getCorporateLinkColor();
        }
        mRequestSender = new RequestSender();
        mRequestHelper = mRequestSender.getRequestHelper();
        // Ignored while a timeout cancel is under way. Otherwise it marks the request interrupted,
        // which suppresses the callbacks and the indicator removal, runs the subclass hook and
        // tells the thread callback the event type and params.
        mRequestHelper.setInterruptionCb(new RequestHelper.iInterruptionCb() {
            @Override
            public void interrupted() {
                Log.w(TAG, "baseRequest interruption triggered");
                if (!ignoreInterruption) {
                    Sentry.addBreadcrumb("Network", TAG + " interrupted " + mRequestName);
                    mIsInterrupted = true;
                    BaseRequest.this.interrupted();
                    if(mThreadInterruptionCb != null)
                        mThreadInterruptionCb.interrupted(mRequestSender.getmEventType(), mRequestSender.getmTaskParams());
                }
            }
        });

        // Without a live activity, mInvalidSetting blocks the indicator in onPreExecute.
        if(activity != null && !activity.isDestroyed()){
            if(sMainViewGroup == null){
                sMainViewGroup = (ViewGroup) activity.findViewById(R.id.mainView);
            }
            if(sLoadingLayoutParams == null){
                sLoadingLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
        }
        else{
            mInvalidSetting = true;
        }
    }

    @Override
    protected void onPreExecute() {
        // The indicator is shown only if a type was chosen, the activity was valid, no other
        // indicator is active and the request is not interrupted.
        if(mLoadingIndicatorType != null && !mInvalidSetting && !sLoadingIndicatorActive && !mIsInterrupted){
            switch (mLoadingIndicatorType){
                case full:
                    // The view is inflated lazily; its alpha and spinner color come from the
                    // fields.
                    if(mLoadingIndicatorView == null) {
                        mLoadingIndicatorView = activity.getLayoutInflater().inflate(R.layout.loading_indicator, null, false);
                        if (mBgAlpha != 0) {
                            mLoadingIndicatorView.findViewById(R.id.bgAlphaLayout).setAlpha(mBgAlpha);
                        }
                        ((ProgressBar) mLoadingIndicatorView.findViewById(R.id.loadingProgressCircle)).getIndeterminateDrawable().setColorFilter(mIndicatorColor, PorterDuff.Mode.SRC_ATOP);
                    }

                    if(mLoadingIndicatorView != null){
                        if (mBgAlpha != 0) {
                            mLoadingIndicatorView.findViewById(R.id.bgAlphaLayout).setAlpha(mBgAlpha);
                        }
                        if(mLoadingText != null && !mLoadingText.isEmpty()){
                            ((MeaRegularTextView) mLoadingIndicatorView.findViewById(R.id.loadingText)).setText(mLoadingText);
                            mLoadingIndicatorView.findViewById(R.id.loadingText).setVisibility(View.VISIBLE);
                        }
                        else{
                            mLoadingIndicatorView.findViewById(R.id.loadingText).setVisibility(View.GONE);
                        }
                        // Added only if the view has no parent and the main view holds no
                        // indicator yet. On the main thread it is added directly, otherwise it is
                        // posted through runOnUiThread; the flag is set just before the add either
                        // way.
                        if(mLoadingIndicatorView.getParent() == null && sMainViewGroup.findViewById(R.id.loadingIndicator) == null) {
                            try{
                                Looper mainLooper = activity.getMainLooper();
                                if(mainLooper.getThread().getId() == Thread.currentThread().getId()){
                                    sLoadingIndicatorActive = true;
                                    sMainViewGroup.addView(mLoadingIndicatorView, sLoadingLayoutParams);
                                }
                                else{
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sLoadingIndicatorActive = true;
                                            sMainViewGroup.addView(mLoadingIndicatorView, sLoadingLayoutParams);
                                        }
                                    });
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case notification:
                    if(activity != null){
                        // The notification builder needs a content intent, so an intent with a
                        // placeholder action is supplied.
                        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, new Intent("dummy intent"), PendingIntent.FLAG_UPDATE_CURRENT);
                        // Only make the status bar spinner show up, if we are inside the app
                        if(Utils.isInForeground(activity)){
                            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                            Notification statusBarNotification = new NotificationCompat.Builder(activity)
                                    .setSmallIcon(R.drawable.bar_spinner)
                                    .setContentText(mLoadingText)
                                    .setContentIntent(pendingIntent)
                                    .build();

                            // Uses R.id.statusBarSpinner as the notification id, which
                            // hideLoadingIndicator cancels later.
                            notificationManager.notify(R.id.statusBarSpinner, statusBarNotification);
                            sLoadingIndicatorActive = true;
                        }
                    }
                    break;

            }
        }
        // Uses a fresh executor per request. Calling shutdown after scheduling still lets the
        // delayed task fire, because by default ScheduledThreadPoolExecutor runs existing delayed
        // tasks after shutdown.
        if(mTimeoutLimit > 0) {
            ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(AppSettings.maxCores);
            scheduledThreadPoolExecutor.schedule(timeoutRunnable, mTimeoutLimit, TimeUnit.MILLISECONDS);
            scheduledThreadPoolExecutor.shutdown();
        }
        // Start time for the minimum-run-time check in onPostExecute.
        mStartTime = System.currentTimeMillis();
        super.onPreExecute();
    }

    @CallSuper
    @Override
    protected RESULT doInBackground(PARAMS... params) {
        // The priority applies to the pooled worker thread running this task.
        Thread.currentThread().setPriority(mPriority);
        if(forceTimeout) {
            synchronized (this) {
                try {
                    this.wait(mTimeoutLimit + 500);
                } catch (InterruptedException e) {
                    // nothing happens, forced timeout
                }
            }
        }
        // The base returns null; subclasses call super first and then return their own result.
        return null;
    }

    /**
     * If the task is still pending or running, it sets ignoreInterruption so the helper's
     * interruption during the cancel is not treated as a real interruption. It then stores -89 and
     * cancels with interrupt, after which AsyncTask calls onCancelled instead of onPostExecute.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if(self.getStatus() == AsyncTask.Status.RUNNING || self.getStatus() == AsyncTask.Status.PENDING){
                ignoreInterruption = true;
                mResult = (RESULT) new Integer(-89);
                self.cancel(true);
            }
        }
    };

    /**
     * Runs validateResult so that a timeout (-89) reaches the TimeoutCallback. The cancel callback
     * fires only for cancellations that are not timeouts, and only while alreadyRunning is false.
     */
    @Override
    protected void onCancelled() {
        Log.w(TAG, "onCancelled " + this.toString());
        if(activity != null && !activity.isDestroyed()) {
            hideLoadingIndicator();
            validateResult();
            if (mCancelCallback != null && (mResult == null || !mResult.equals(-89)) && !alreadyRunning)
            mCancelCallback.onCancelled();
        }
        super.onCancelled();
    }

    /**
     * Unlike the no-argument variant, this does not run validateResult, so it delivers no timeout
     * or other callbacks.
     */
    @Override
    protected void onCancelled(RESULT result) {
        Log.w(TAG, "onCancelled " + this.toString() + " | res " + result);
        if(activity != null && !activity.isDestroyed()) {
            hideLoadingIndicator();
            if (mCancelCallbackWithResult != null && (mResult == null || !mResult.equals(-89)) && !alreadyRunning)
                mCancelCallbackWithResult.onCancelled(result);
        }
        super.onCancelled(result);
    }

    @CallSuper
    @Override
    protected void onPostExecute(RESULT result) {
        mResult = result;
        // A result of -69 marks the request interrupted, so validateResult will deliver no
        // callbacks.
        if(mResult != null && mResult instanceof Integer){
            if(((Integer)mResult) == -69){
                mIsInterrupted = true;
            }
            if(((Integer)mResult) == -9999 && mIsInterrupted){
                // clear the interruption so the callbacks are delivered again
                mIsInterrupted = false;
            }
        }

        // Example: a request that took 300 ms with an indicator and min time on makes AsyncTimer
        // wait the remaining 700 ms before delivering.
        long elapsedTime = System.currentTimeMillis() - mStartTime;
        boolean deliveryDelayed = false;


        // Once the activity is gone or has saved its state, the result is dropped unless
        // ignoreActivityState() was called, which sets mIgnoreActivityState to false.
        if(activity != null && !activity.isDestroyed() && !activity.isActivityStateIsSaved()){
            if(elapsedTime < minRunTime && mLoadingIndicatorType != null && !mIgnoreMinTime){
                deliveryDelayed = true;
                new AsyncTimer().execute(elapsedTime, result);
            } else {
                validateResult();
            }
        } else {
            if(!mIgnoreActivityState) {
                validateResult();
            }
        }

        // Skipped when delivery was postponed, because AsyncTimer hides the indicator itself.
        if(!deliveryDelayed) {
            hideLoadingIndicator();
        }
        // mResult is passed instead of result because validateResult may have replaced it.
        super.onPostExecute(mResult);
    }

    /**
     * Checks run in order: timeout, then expired password, then 403, and only after those the
     * normal callbacks, which are skipped when session recovery was aborted. The interruption flag
     * is always cleared at the end.
     */
    private void validateResult(){
        boolean userChangedRecoveryAbort;

        // Session recovery was aborted: don´t notify any listeners
        if((mResult != null && mResult.toString().contains(mSessionRecoveryAbort.toString()))
                || mResult != null && mResult instanceof Integer && (Integer)mResult == -666){
            userChangedRecoveryAbort = true;
        }
        else{
            userChangedRecoveryAbort = false;
        }
        // Timeout path: it only resets ignoreInterruption and notifies the TimeoutCallback, and
        // the normal callbacks are not called.
        if(mResult != null && mResult.equals(-89)){
            if(ignoreInterruption){
                ignoreInterruption = false;
            }
            mResult = (RESULT) new Integer(-89);
            if(mTimeoutCallback != null){
                mTimeoutCallback.onTimeout();
            }
        }
        else if(errPwExpired){
            // The flag comes from onError with code 4230. It is cleared, the app navigates to the
            // expired-password screen, and the result becomes the message resource id.
            errPwExpired = false;

            pwExpiredReceived();

            mResult = (RESULT) m423PwExpired;
        }
        else if(mResult instanceof Integer && (Integer)mResult == 403){
            Log.w(TAG,"### handling 403 BaseRequest");
            ConventionQueries conventionQueries = ConventionQueries.getInstance();
            conventionQueries.deleteConventionAndAllRelations(GlobalPreferences.getInstance().getCurrentConventionLong());
            Countdown.CountdownBuilder goToGlobal = new Countdown.CountdownBuilder()
                    .addPreAction(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Controller.getInstance().getCurrentActivity(), Controller.getInstance().getCurrentActivity().getResources().getString(R.string.errorConvention),Toast.LENGTH_LONG).show();
                        }
                    })
                    .addPostAction(new Runnable() {
                        @Override
                        public void run() {
                            ConventionController.leaveToGlobal();
                        }
                    })
                    .setCountdown(1)
                    .setTickInterval(250);
            goToGlobal.build().run();

        } else if (!userChangedRecoveryAbort){
            // Both callbacks can fire for the same result; each is skipped while the request is
            // interrupted.
            if(mCallback != null && !mIsInterrupted){
                mCallback.callback();
            }
            if(mCallbackWithParams != null && !mIsInterrupted){
                mCallbackWithParams.callback(mResult);
            }
        }
        // Reset here so that a later delivery is not suppressed.
        mIsInterrupted = false;
    }

    /**
     * Does nothing while interrupted. Otherwise it removes the overlay found by
     * loadingIndicatorLayout and cancels the status-bar notification, whichever type was shown,
     * and clears the shared flag.
     */
    private void hideLoadingIndicator(){
        if(sLoadingIndicatorActive && !mIsInterrupted){
            if(sMainViewGroup != null && sMainViewGroup.findViewById(R.id.loadingIndicatorLayout) != null){
                sMainViewGroup.removeView(sMainViewGroup.findViewById(R.id.loadingIndicatorLayout));
                sLoadingIndicatorActive = false;
            }
            if(activity != null) {
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(R.id.statusBarSpinner);
                sLoadingIndicatorActive = false;
            }
        }
    }

    /**
     * Sets the flag to false, which makes onPostExecute validate the result even without a live
     * activity.
     */
    public void ignoreActivityState () {
        mIgnoreActivityState = false;
    }

    public BaseRequest setCallback(Callback callback){
        mCallback = callback;
        return this;
    }

    public BaseRequest setCallbackWithParams(CallbackWithParams callback){
        mCallbackWithParams = callback;
        return this;
    }

    public BaseRequest setCancelCallback(CancelCallback cancelCallback){
        mCancelCallback = cancelCallback;
        return this;
    }

    public BaseRequest setErrorCallback(ErrorCallback errorCallback){
        this.errorCallback = errorCallback;
        return this;
    }

    /**
     * This and the other appearance setters have no effect while any request's indicator is
     * active.
     */
    public BaseRequest setIndicatorType(eIndicator indicatorType){
        if(!sLoadingIndicatorActive){
            mLoadingIndicatorType = indicatorType;
        }
        return this;
    }

    public BaseRequest setIndicatorText(String indicatorText){
        mLoadingText = indicatorText;
        return this;
    }

    /**
     * Ignored while forceTimeout is set.
     */
    public BaseRequest setTimeoutLimit (long timeoutLimitValue) {
        if(!forceTimeout){
            mTimeoutLimit = timeoutLimitValue;
        }
        return this;
    }

    public BaseRequest setConventionId(String conventionId){
        currentConventionId = conventionId;
        return this;
    }

    public BaseRequest ignoreMinTime(){
        if(!sLoadingIndicatorActive){
            mIgnoreMinTime = true;
        }
        return this;
    }

    public BaseRequest useMinTime(){
        if(!sLoadingIndicatorActive){
            mIgnoreMinTime = false;
        }
        return this;
    }

    public BaseRequest setBgAlpha (float alpha){
        if(!sLoadingIndicatorActive){
            mBgAlpha = alpha;
        }
        return this;
    }

    public BaseRequest setIndicatorColor (int color){
        if(!sLoadingIndicatorActive){
            mIndicatorColor = color;
        }
        return this;
    }

    /**
     * Priorities outside MIN_PRIORITY..MAX_PRIORITY fall back to NORM_PRIORITY; for example, 11
     * becomes 5.
     */
    public BaseRequest setPriority(int priority){
        mPriority = priority;
        if(priority < Thread.MIN_PRIORITY || priority > Thread.MAX_PRIORITY){
            mPriority = Thread.NORM_PRIORITY;
        }
        return this;
    }

    public BaseRequest setType(EEventType type){
        this.type = type;
        return this;
    }

    public BaseRequest setTimeoutCallback(TimeoutCallback timeoutCallback){
        mTimeoutCallback = timeoutCallback;
        return this;
    }

    public BaseRequest forceTimeout(){
        return this;
    }

    /**
     * Clears both the timeout limit and the force flag, so no timeout is scheduled on the next
     * execute.
     */
    public BaseRequest resetForceTimeOut(){
        mTimeoutLimit = 0;
        forceTimeout = false;
        return this;
    }

    /**
     * Called when the helper reports an interruption, when onError gets -69, and after a
     * successful session recovery; subclasses decide how to react, for example by resending.
     */
    protected abstract void interrupted();

    /**
     * Some codes trigger side effects; the error callback is notified afterwards for every code.
     */
    @Override
    public void onError(int statusCode, String message, String response) {
        Log.e(TAG, "onError "+statusCode+": "+message+" optional: "+ response);
        switch (statusCode) {
            case -89:
                if(mTimeoutCallback != null){
                    mTimeoutCallback.onTimeout();
                }
                break;
            case -69:
                interrupted();
                break;
            // A 401 starts session recovery only when a user is logged in.
            case 401:
                if(SessionController.getInstance().isLoggedIn()){
                    sendSessionRecovery(true);
                }
                break;
            case 4230:
                errPwExpired = true;
                break;
            default:
        }

        if(errorCallback != null){
            errorCallback.onError(statusCode,message,response);
        }
    }

    @Override
    public void onSuccess(String response) {
    }

    /**
     * These lifecycle hooks keep the captured activity current; each one casts to MainActivity.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.activity = (MainActivity) activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.activity = (MainActivity) activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.activity = (MainActivity) activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // With a null activity, onPostExecute skips delivery unless ignoreActivityState() was
        // called.
        this.activity = null;
    }

    public interface Callback{
        void callback();
    }
    public interface InterruptionCallback{
        void interrupted();
    }
    public interface TimeoutCallback{
        void onTimeout();
    }
    public interface CallbackWithParams{
        void callback(Object result);
    }
    public interface ErrorCallback{
        void onError(int statusCode, String message, String response);
    }
    public interface CancelCallback{
        void onCancelled();
    }
    private interface CancelCallbackWithResult{
        void onCancelled(Object regObj);
    }
    /**
     * Builds a deep link to the password-expired screen: the plain profile path when there is no
     * current convention, otherwise the path scoped to that convention. It is posted to the UI
     * thread and skipped if the activity is gone or has saved its state.
     */
    public static void pwExpiredReceived(){
        final MainActivity activity = (MainActivity) Controller.getInstance().getCurrentActivity();
        if(activity != null && !activity.isDestroyed() && !activity.isActivityStateIsSaved()){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String link = "net.caldetra.mea.gims://";

                    if(GlobalPreferences.getInstance().getCurrentConventionLong() == null){
                        link += "profile/pw-expired";
                    }
                    else{
                        link += GlobalPreferences.getInstance().getCurrentConventionString() + "/profile/pw-expired";
                    }

                    ViewController.getInstance().deepLinkNavigation(link);
                }
            });
        }
    }

    public synchronized void setInterruptionCb(NetworkController.iThreadInterruptionCb cb){
        mThreadInterruptionCb = cb;
    }

    public enum eReqType{
        GET, POST, PUT, DELETE
    }
    public enum eIndicator{
        full, notification
    }

    /**
     * The recovery result decides what happens next: 200 re-runs this request's interrupted hook,
     * a 401 on the first try retries once with firstTry false, and anything else ends the session.
     * If the recovery request itself is interrupted, it is resent with the same firstTry.
     */
    private void sendSessionRecovery(final boolean firstTry){
        SessionRecoveryRequest recoveryRequest = new SessionRecoveryRequest(){
            @Override
            protected void interrupted() {
                BaseRequest.this.sendSessionRecovery(firstTry);
            }
        };
        recoveryRequest.setCallbackWithParams(new CallbackWithParams() {
            @Override
            public void callback(Object result) {
                if(result instanceof Integer ){
                    int resultCode = (Integer) result;
                    if(resultCode == 200){
                        BaseRequest.this.interrupted();
                    }
                    else if(resultCode == 401 && firstTry){
                        BaseRequest.this.sendSessionRecovery(false);
                    }
                    else{
                        SessionController.getInstance().sessionLost();
                    }
                }
            }
        });
        recoveryRequest.execute();
    }

    /**
     * params[0] is the elapsed time in ms. A Timer fires after minRunTime minus that value,
     * cancels itself, and on the UI thread hides the indicator and validates the result.
     */
    private class AsyncTimer extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            try{
                long timeOfReq = (Long) params[0];
                final Timer defaultTimer = new Timer();
                TimerTask defaultTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        defaultTimer.cancel();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingIndicator();
                                validateResult();
                            }
                        });
                    }
                };
                defaultTimer.schedule(defaultTimerTask, minRunTime - timeOfReq);
            }
            catch (Exception e){}
            return null;
        }
    }
}
