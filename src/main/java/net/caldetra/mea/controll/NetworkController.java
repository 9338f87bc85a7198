/*
 * Queues network actions keyed by EEventType, starts one AsyncTask per action, and delivers each
 * result to registered listeners. handleRequest appends to a pending list, and generateTask pops
 * its head and starts a DownloadTask (or an image download) that is recorded in the running map.
 * When a task ends, networkTaskFinished removes it, notifies listeners, may end the session or
 * start a follow-up picture download, and then calls generateTask again. Interrupted tasks come
 * back through mInterruptionCb and are re-queued unless the user changed in between. Error results
 * from DownloadTask.onPostExecute can kill every task, delete convention data, show a dialog or
 * leave to the global view.
 */
package net.caldetra.mea.controll;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.widget.Toast;

import com.joshdholtz.sentry.Sentry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.manager.MeaUpdateManager;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.image.ImageRequest;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.interfaces.UserListener;
import net.caldetra.mea.model.RequestMapperObjects.VersionEntity;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Countdown;
import net.caldetra.mea.util.EnterConventionHelper;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.fragments.MeaFragment;

public class NetworkController implements NetworkControllerListener, UserListener{
    private final static String TAG = NetworkController.class.getSimpleName();
    /**
     * Lazily created by getInstance; volatile so a fully built instance is seen across threads.
     */
    private static volatile NetworkController sInstance;
    /**
     * Written by a getVersions DownloadTask on its background thread and read by
     * networkTaskFinished when the result string is "Version", so listeners receive the
     * VersionEntity instead of that marker.
     */
    private VersionEntity mVersionResponse;
    /**
     * Set by userHasChanged and reset by the next interruption callback, which then drops
     * interrupted work instead of re-queueing it.
     */
    private boolean mUserChanged = false;
    private SessionController mSessionController = SessionController.getInstance();


    /**
     * Cache path of the document being downloaded, set in DownloadTask.doInBackground and used by
     * the cancel handlers to delete the partial file.
     */
    private String filePath;

    public interface PasswordExpiredListener{
        void onPasswordExpired();
    }

    /**
     * Interrupted actions whose type was already pending when they came back; they are moved into
     * the pending list only once it runs empty.
     */
    private List<Pair<EEventType,Object[]>> mInterruptedTaskList = new ArrayList<>();
    /**
     * FIFO of (action, arguments). handleRequest and the interruption callback append to it, and
     * generateTask removes from the head.
     */
    private List<Pair<EEventType,Object[]>> mPendingTaskList = new ArrayList<>();

    /**
     * At most one task per action, because put replaces any earlier entry. Entries are removed on
     * finish, interruption, killTask and killAll; image downloads and the follow-up picture
     * download are never stored here.
     */
    private HashMap<EEventType,AsyncTask<Object,Void,String>> mRunningNetworkTasks = new HashMap<>();

    /**
     * Notified in list order by onNetworkTaskFinished; emptied by clearNetworkListenerList and by
     * onPostExecute's error path.
     */
    private List<NetworkControllerListener> mNetworkListener = new ArrayList<>();


    /**
     * registers this controller as user listener
     */
    private NetworkController(){
        // Registration lets userHasChanged set mUserChanged.
        MeaUserManager.getInstance().addUserListener(this);
    }

    /**
     * Singleton Implementation
     */
    public static synchronized NetworkController getInstance() {
        // The first call creates the instance and every later call returns that same object.
        if(sInstance == null) {
            synchronized (NetworkController.class) {
                if (sInstance == null) {
                    sInstance = new NetworkController();
                }
            }
        }

        return sInstance;
    }

    /**
     * entry point for task generation
     *
     * @param currentAction describe the action need to start
     * @param objects       give the required object to start the action
     */
    public void handleRequest(EEventType currentAction, Object... objects) {
        Log.b(TAG, "Request: " + currentAction.toString());
        // A duplicate request is dropped together with its arguments, so the queued entry keeps
        // the first caller's values; two getEventSurvey requests with different ids before the
        // first starts run only the first id.
        if (isTaskAlreadyPending(currentAction)) {
            Log.w(TAG, "skip! already pending");
        } else {
            mPendingTaskList.add(new Pair<>(currentAction, objects));
            // Each request starts at most one queued task, and that task is not necessarily this
            // one.
            generateTask();
        }
    }

    /**
     * pop first action of pendinglist and start corresponding task
     */
    private void generateTask() {

        // With nothing pending, interrupted tasks are moved over and the method recurses once to
        // start the first of them; with both lists empty there is nothing to do.
        if (!(mPendingTaskList.size() > 0)) {
            if (mInterruptedTaskList.size() > 0){
                Log.d(TAG, "Pending List is empty - get all remaining interrupted exception");
                mPendingTaskList.addAll(mInterruptedTaskList);
                mInterruptedTaskList.clear();
                generateTask();
                return;
            } else {
                return;
            }
        }

        EEventType currentAction = null;
        Object[] objects = null;

        // The loop only looks at the head: it reads it, removes it and breaks. A null head is
        // removed without setting currentAction, which makes the method return below.
        Iterator<Pair<EEventType,Object[]>> pendingListIterator = mPendingTaskList.iterator();
        while (pendingListIterator.hasNext()) {
            Pair<EEventType,Object[]> current = pendingListIterator.next();
            if (null != current) {
                currentAction = current.first;
                objects = current.second;
            }
            pendingListIterator.remove();
            break;
        }

        // A popped request whose action is still running is discarded, not put back.
        if (currentAction == null || isTaskAlreadyRunning(currentAction)) {
            Log.w(TAG, "skip! already running");
            return;
        }
        Sentry.addBreadcrumb("Network", TAG + " generate Task for " + currentAction);
        // Each DownloadTask is put in the map before it is executed, so isTaskAlreadyRunning sees
        // it right away. getVersions and getWOIPostFeed use the thread pool and run alongside
        // others, while execute() uses AsyncTask's serial executor. getAppVersion and
        // downloadConfigurationPictures start nothing here. Cases taking arguments need non-null
        // objects and pass positional entries: three for postQuestion and two for postRating and
        // validateToken.
        switch (currentAction) {
            case downloadSingleImage:
                if (objects != null) {
                    // Image downloads go straight to ImageRequest and are not tracked, so killTask
                    // cannot stop them; only killAll's ImageRequest.cancelAll reaches them.
                    ImageRequest.startDownload((String)objects[0]);
                }
                break;
            case getMembers:
                DownloadTask gmTask = new DownloadTask(currentAction, mInterruptionCb);
                mRunningNetworkTasks.put(currentAction, gmTask);
                gmTask.execute();
                break;
            case getVersions:
                DownloadTask gvTask = new DownloadTask(currentAction, mInterruptionCb);
                gvTask.setPriority(10);
                mRunningNetworkTasks.put(currentAction, gvTask);
                gvTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case getOfflineData:
                DownloadTask godTask = new DownloadTask(currentAction, mInterruptionCb);
                godTask.setIndicatorType(BaseRequest.eIndicator.notification);
                mRunningNetworkTasks.put(currentAction, godTask);
                godTask.execute();
                break;
            case getConvention:
                DownloadTask gcTask = new DownloadTask(currentAction, mInterruptionCb);
                mRunningNetworkTasks.put(currentAction, gcTask);
                gcTask.execute();
                break;
            case getConfiguration:
                DownloadTask gcfTask = new DownloadTask(currentAction, mInterruptionCb);
                mRunningNetworkTasks.put(currentAction, gcfTask);
                gcfTask.execute();
                break;
            case getWeather:
                DownloadTask gwTask = new DownloadTask(currentAction, mInterruptionCb);
                mRunningNetworkTasks.put(currentAction, gwTask);
                gwTask.execute();
                break;
            case getAppVersion:
                break;
            case getConfigVersion:
            case globalConfig:
            case getOfflineDataVersion:
                DownloadTask goidTask = new DownloadTask(currentAction, mInterruptionCb);
                mRunningNetworkTasks.put(currentAction, goidTask);
                goidTask.execute();
                break;
            case downloadConfigurationPictures:
                break;
            case downloadSingleDocument:
                if (objects != null) {
                    DownloadTask dsdTask = new DownloadTask(currentAction, mInterruptionCb);
                    mRunningNetworkTasks.put(currentAction, dsdTask);
                    dsdTask.execute(objects[0]);
                }
                break;
            case getEventSurvey:
                if (objects != null) {
                    DownloadTask gesTask = new DownloadTask(currentAction, mInterruptionCb);
                    mRunningNetworkTasks.put(currentAction, gesTask);
                    gesTask.execute(objects[0]);
                }
                break;
            case getWOIPostFeed:
                if (objects != null) {
                    DownloadTask gwpTask = new DownloadTask(currentAction, mInterruptionCb);
                    mRunningNetworkTasks.put(currentAction, gwpTask);
                    gwpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, objects[0]);
                }
                break;
            case postQuestion:
                if (objects != null) {
                    DownloadTask pqTask = new DownloadTask(currentAction, mInterruptionCb);
                    mRunningNetworkTasks.put(currentAction, pqTask);
                    pqTask.execute(objects[0], objects[1], objects[2]);
                }
                break;
            case postRating:
                if (objects != null) {
                    DownloadTask prTask = new DownloadTask(currentAction, mInterruptionCb);
                    mRunningNetworkTasks.put(currentAction, prTask);
                    prTask.execute(objects[0], objects[1]);
                }
                break;
            case validateToken:
                if (objects != null) {
                    DownloadTask vtTask = new DownloadTask(currentAction, mInterruptionCb);
                    mRunningNetworkTasks.put(currentAction, vtTask);
                    vtTask.execute(objects[0], objects[1]);
                }
                break;
            default:
                break;
        }
    }

    /**
     * killAll() is the force quit of all running tasks.
     * clearing pendingTask list - to avoid next start task
     * abort all running task in hashmap
     */
    public void killAll(){
        // The pending list is emptied but the interrupted list is kept. Each cancelled task still
        // runs onCancelled(String), which calls networkTaskFinished and generateTask, and that can
        // restart those kept interrupted tasks.
        Log.e(TAG, "killAll");
        mPendingTaskList.clear();
        for (Map.Entry<EEventType, AsyncTask<Object, Void, String>> task : mRunningNetworkTasks.entrySet()) {
            task.getValue().cancel(true);
        }
        mRunningNetworkTasks.clear();
        ImageRequest.cancelAll();
    }

    public boolean isTaskAlreadyRunning(EEventType currentAction) {
        boolean result = false;
        if (currentAction != null) {
            // Only a task whose status is RUNNING counts; an entry left in the map after it
            // finished does not block a new start.
            if (mRunningNetworkTasks.get(currentAction) != null && mRunningNetworkTasks.get(currentAction).getStatus() == AsyncTask.Status.RUNNING) {
                result = true;
            }
        }
        return result;
    }

    /**
     * check if the same type of task already exist in pending list
     * @param currentAction - the task that should be checked
     * @return true if match otherwise false
     */
    public boolean isTaskAlreadyPending(EEventType currentAction){
        // Matches on the action alone, whatever arguments the queued entry holds.
        for (Pair<EEventType, Object[]> current : mPendingTaskList){
            if (current.first.equals(currentAction)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live map, so changes made by a caller affect scheduling directly.
     */
    public HashMap<EEventType, AsyncTask<Object, Void, String>> getRunningNetworkTasks() {
        return mRunningNetworkTasks;
    }

    public int getNumberOfRunningNetworksTasks() {
        return mRunningNetworkTasks.size();
    }

    /**
     * Returns false when no task is stored for the action. A cancelled task still reports through
     * onCancelled(String) and networkTaskFinished.
     */
    public boolean killTask(EEventType currentAction){
        boolean result = false;
        if (mRunningNetworkTasks.containsKey(currentAction)){

            mRunningNetworkTasks.get(currentAction).cancel(true);
            mRunningNetworkTasks.remove(currentAction);

            result =  true;
        }
        return result;
    }

    /**
     * Given to every DownloadTask that generateTask starts, both to the task and to its request
     * sender.
     */
    private iThreadInterruptionCb mInterruptionCb = new iThreadInterruptionCb() {
        @Override
        public void interrupted(EEventType currentAction, Object... optionalParameter){

            Log.w(TAG, "iThreadInterruptionCb triggered " + currentAction);
            Sentry.addBreadcrumb("Network", TAG + " handle interruption " + currentAction);
            Object[] params = null;
            if (optionalParameter != null && optionalParameter.length > 0){
                // The first optional argument must be an Object[] of the original task parameters,
                // because it is cast to that type without a check.
                params = (Object[])optionalParameter[0];
            }

            // remove from running tasks - this one is dead
            mRunningNetworkTasks.remove(currentAction);

            // clear interruptedTaskList when user was changed duo to not relevant information
            if (mUserChanged){
                // After a user change every parked interrupted task is discarded as well.
                mInterruptedTaskList.clear();
            }

            //put task back in interrupted or pending list
            if (alreadyInPending(currentAction) && !mUserChanged){
                mInterruptedTaskList.add(new Pair<EEventType, Object[]>(currentAction, params));
            } else if (!mUserChanged){
                mPendingTaskList.add(new Pair<EEventType, Object[]>(currentAction, params));
            }

            // The flag covers a single interruption; the ones after it are re-queued normally.
            mUserChanged = false;


            // Keeps the queue moving, because the dead task will not reach networkTaskFinished on
            // its own.
            generateTask();
        }
    };

    /**
     * @param currentAction use to handle result
     * @param string result string
     */
    public void networkTaskFinished(EEventType currentAction, String string) {

        Log.d(TAG, "networkTaskFinished " + currentAction  + " result " + string);

        // Removed before listeners run, so a listener that calls handleRequest for the same action
        // is not blocked by isTaskAlreadyRunning.
        mRunningNetworkTasks.remove(currentAction);

        Object result = null;
        if (string != null && string.equals("Version")) {
            result = mVersionResponse;
        } else {
            result = string;
        }

        onNetworkTaskFinished(currentAction, result);

        // A "401" result ends the session, except for the config and offline-data version checks.
        // Listeners have already been notified before sessionLost is called.
        if (string != null && string.equals("401")
                && currentAction != EEventType.getConfigVersion
                && currentAction != EEventType.getOfflineDataVersion) {
            mSessionController.sessionLost();
        }
        else if (string != null && !string.equals("-1")){
            switch (currentAction){
                case getConfiguration:
                    // Follow-up picture download after getConfiguration. It has no interruption
                    // callback and no map entry, so isTaskAlreadyRunning, killTask and killAll do
                    // not see it.
                    new DownloadTask(EEventType.downloadConfigurationPictures).execute();
                    break;
                default:
                    break;
            }
        }

        // start next task
        Log.d(TAG, "networkTaskFinished - generate next task");
        generateTask();
    }

    public void clearNetworkListenerList(){
        Log.d(TAG, "*** CLEAR NETWORKLISTENER LIST ***");
        mNetworkListener.clear();
    }

    public void addNetworkListener(NetworkControllerListener l) {
        // Null and already-registered listeners are ignored, so each listener is notified at most
        // once per result.
        if (l != null && !mNetworkListener.contains(l)) {
            mNetworkListener.add(l);
        }
    }

    public void removeNetworkListener(NetworkControllerListener l) {
        if (l != null && mNetworkListener.contains(l)) {
            mNetworkListener.remove(l);
        }
    }

    @Override
    public void profileUpdated(Profile profile) {

    }

    @Override
    public void profileGroupsUpdated() {

    }

    @Override
    public void userHasChanged(@NonNull String oldUserId, @NonNull String newUserId) {
        // Only sets the flag; its effect waits until the next interruption callback.
        mUserChanged = true;
    }

    /**
     * Called with the interrupted action and, optionally, an Object[] of its original parameters
     * as the first extra argument.
     */
    public interface iThreadInterruptionCb{
        void interrupted(EEventType currentAction, Object... optionalParameter);
    }

    /**
     * Lets request code cancel the running task; doInBackground passes one to
     * downloadSingleDocument.
     */
    public interface iCancel{
        void cancelTask(AsyncTask task);
    }

    /**
     * Runs one request per instance. As an inner class it uses the controller's mVersionResponse,
     * filePath and mNetworkListener directly.
     */
    public final class DownloadTask extends BaseRequest<Object, Void, String> {
        private final String TAG = DownloadTask.class.getSimpleName();

        private iThreadInterruptionCb mInterruptionCb;
        private String response;
        private EEventType mCurrentAction;
        private boolean pwExpirationTriggered = false;
        /**
         * Captured when the task is constructed, so the request uses the convention that was
         * current then, even if it changes before the task runs.
         */
        private Long mCurrentConventionId = GlobalPreferences.getInstance().getCurrentConventionLong();

        private Object[] params;

        /**
         * Used for the follow-up picture download, which has no interruption callback.
         */
        public DownloadTask(EEventType eventType) {
            mCurrentAction = eventType;
            mRequestSender.setEventType(mCurrentAction);
            response = "-1";
        }

        public DownloadTask(EEventType eventType, iThreadInterruptionCb interruptionCb) {
            mInterruptionCb = interruptionCb;
            mCurrentAction = eventType;

            mRequestSender.setEventType(mCurrentAction);
            mRequestSender.setInterruptionCb(mInterruptionCb);

            // The same callback is also handed to BaseRequest through setInterruptionCb.
            setInterruptionCb(interruptionCb);

            response = "-1";
        }


        @Override
        protected void interrupted() {
            Log.w(TAG, "interrupted");
            // Replaces the response with "-69", which networkTaskFinished does not treat like the
            // default "-1".
            response = String.valueOf(-69);
        }

        @Override
        protected String doInBackground(Object... params) {

            super.doInBackground(params);

            // Parameters are forwarded to the sender only when the caller passed any.
            if (params.length > 0){

                mRequestSender.setTaskParams(params);
            }

            long start, elapsed;
            start = System.currentTimeMillis();

            final iCancel cancelCallback = new iCancel() {
                @Override
                public void cancelTask(AsyncTask task) {
                    // Cancels only once; later calls on a task that is already cancelled do
                    // nothing.
                    if (!task.isCancelled()) {
                        Sentry.addBreadcrumb("Network", TAG + " cancel task " + task);
                        task.cancel(true);
                    }
                }
            };


            Sentry.addBreadcrumb("Network", TAG + " execute: " + mCurrentAction + " | task: " + this);
            try {
                synchronized (this) {
                    switch (mCurrentAction) {
                        case downloadConfigurationPictures:
                            response = mRequestSender.downloadConfigurationPictures(mCurrentConventionId);
                            break;
                        case downloadSingleDocument:
                            // The path comes from the URL string's hashCode; for example, a URL
                            // whose hashCode is 12345 maps to rootDir +
                            // "/CachedDocuments/12345.pdf".
                            filePath = AppSettings.rootDir + "/CachedDocuments/" + params[0].hashCode() + ".pdf";
                            response = mRequestSender.downloadSingleDocument((String) params[0], cancelCallback, this);
                            break;
                        case getConfigVersion:
                            response = mRequestSender.getVersion("version_config", mCurrentConventionId);
                            break;
                        case globalConfig:
                            response = mRequestSender.getConfiguration(null);
                            break;
                        case getOfflineDataVersion:
                            response = mRequestSender.getDataVersion(mCurrentConventionId);
                            break;
                        case getAppVersion:
                            response = mRequestSender.getVersion("version_app", mCurrentConventionId);
                            break;
                        case getWOIPostFeed:
                            response = mRequestSender.getWOIPostFeed((Long) params[0], mCurrentConventionId);
                            break;
                        case getVersions:
                            // The entity is kept on the controller and only the "Version" marker
                            // is returned. An error code of 403 turns the marker into
                            // "403Handling", which onPostExecute sends to handleError with
                            // errorIs403 true.
                            mVersionResponse = mRequestSender.getVersions(mCurrentConventionId);
                            response = "Version";
                            if (mVersionResponse.getErrorCode() == 403) {
                                response = "403Handling";
                            }
                            break;
                        case getOfflineData:
                            response = mRequestSender.getOfflineData(mCurrentConventionId);
                            break;
                        case getConfiguration:
                            response = mRequestSender.getConfiguration(mCurrentConventionId);
                            break;
                        case getWeather:
                            response = mRequestSender.getWeather(mCurrentConventionId);
                            break;
                        case postQuestion:
                            response = mRequestSender.postQuestion((String) params[0], (String) params[1], (Integer) params[2], mCurrentConventionId);
                            break;
                        case postRating:
                            response = mRequestSender.postRating((Integer) params[0], (Integer) params[1], mCurrentConventionId);
                            break;
                        case getConvention:
                            response = mRequestSender.getConvention();
                            break;
                        case getMembers:
                            response = mRequestSender.getPersons(mCurrentConventionId);
                            break;
                        case validateToken:
                            response = mRequestSender.validateToken((String) params[0], (String) params[1]);
                            break;
                        default:
                            Log.e(TAG, "undefined " + mCurrentAction);
                            break;
                    }
                }
            } catch (Exception e) {
            }

            // If an exception was thrown above, response keeps its last value, "-1" by default,
            // and that value is returned.
            elapsed = System.currentTimeMillis() - start;
            Log.d(TAG, mCurrentAction + " ElapsedTime = " + elapsed + " - Response " + response);
            return response;

        }


        @Override
        protected void onCancelled(String result) {
            Log.d(TAG, "onCancelled " + mCurrentAction + " Result: " + result);
            Sentry.addBreadcrumb("Network", TAG + " cancelled: " + mCurrentAction + " | " + result);
            // A cancelled document download deletes its partial file; then the result is reported
            // so the queue continues.
            switch (mCurrentAction) {
                case downloadSingleDocument:
                    if (filePath != null && !filePath.isEmpty()) {
                        File file = new File(filePath);
                        if (file.exists())
                            file.delete();
                    }
                    break;
                default:
                    break;
            }
            networkTaskFinished(mCurrentAction, result);
            super.onCancelled(result);
        }


        @Override
        protected void onCancelled() {
            Log.d(TAG, "onCancelled " + mCurrentAction);
            Sentry.addBreadcrumb("Network", TAG + " cancelled: " + mCurrentAction);
            switch (mCurrentAction) {
                case downloadSingleDocument:
                    if (filePath != null && !filePath.isEmpty()) {
                        File file = new File(filePath);
                        if (file.exists())
                            file.delete();
                    }
                    break;
                default:
                    break;
            }

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, "onPostExecute " + result);
            Sentry.addBreadcrumb("Network", TAG + " finish: " + mCurrentAction + " | onPostExecute: " + result);
            super.onPostExecute(result);

            // Compares the result with m423PwExpired's string form to detect an expired password.
            if (result.equals(m423PwExpired.toString())){
                pwExpirationTriggered = true;
            }

            MainActivity currentActivity = (MainActivity) Controller.getInstance().getCurrentActivity();
            // Without a live MainActivity the result is dropped. Listeners are not told, the map
            // entry stays and generateTask is not called, so the queue waits for the next request
            // or completion.
            if (currentActivity == null || currentActivity.isDestroyed()) {
                return;
            }

            // && binds tighter than ||, so the branch is taken when the result contains "Handling"
            // but not "Token", or when the password expired. For example, "403Handling" enters
            // this branch.
            if (result.contains("Handling") && !result.contains("Token") || pwExpirationTriggered) {

                if(pwExpirationTriggered) {
                    // Password expiry reaches listeners as "pw-expired" through the normal finish
                    // path.
                    networkTaskFinished(mCurrentAction, "pw-expired");
                    // Clearing the action stops this task from being handled a second time.
                    mCurrentAction = null;

                    pwExpirationTriggered = false;
                } else {

                    // Listeners are cleared and all tasks killed only when both lists are
                    // non-empty, and not for a question already asked (only a dialog follows).
                    if (!result.contains("409QuestionHandling") && !mNetworkListener.isEmpty() && !mRunningNetworkTasks.isEmpty()) {
                        mNetworkListener.clear();
                        killAll();
                    }
                    // A result containing "403" deletes the convention data and leaves;
                    // "409QuestionHandling" only shows a dialog. Any other Handling result leaves
                    // without deleting anything.
                    handleError(result.contains("403"), result.contains("409QuestionHandling"));
                    mCurrentAction = null;
                }
            }
            else {
                // Stores the offline data version for the current convention. For example, "42" is
                // stored as 42, and a non-numeric result is stored as -1.
                if (mCurrentAction.equals(EEventType.getOfflineDataVersion)) {
                    Log.e(TAG, "currentAction if offline version " + result);
                    GlobalPreferences.getInstance().setVersionOffline(parseVersion(result), GlobalPreferences.getInstance().getCurrentConventionString());
                }

                NetworkController.this.networkTaskFinished(mCurrentAction, result);

                mCurrentAction = null;
            }
        }
    }

    private void handleError(Boolean errorIs403, Boolean error409QuestionHandling) {

        Log.e(TAG, "handlerError 403 " + errorIs403);
        // The pre-action shows the error toast and the post-action leaves to the global view. The
        // countdown is only run at the end of this method, so the 409 path never triggers it.
        Countdown countdown = new Countdown.CountdownBuilder().setCountdown(1).setTickInterval(250).
                addPreAction(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "#### show leaving toast");
                        Toast.makeText(Controller.getInstance().getCurrentActivity(), Controller.getInstance().getCurrentActivity().getResources().getString(R.string.errorConvention), Toast.LENGTH_LONG).show();
                    }
                }).
                addPostAction(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "#### leaveToGlobal");
                        ConventionController.leaveToGlobal();
                    }
                }).build();

        if (errorIs403){
            Log.e(TAG, "DELETE by 403");
            ConventionQueries cquery = ConventionQueries.getInstance();

            // Deletes the current convention and all its related data before the countdown leaves.
            cquery.deleteConventionAndAllRelations(GlobalPreferences.getInstance().getCurrentConventionLong());
        } else if (error409QuestionHandling){
            Log.e(TAG, "409 Error");
            AlertDialog.Builder builder;

            builder = new AlertDialog.Builder(Controller.getInstance().getCurrentActivity());

            builder.setTitle(L.get("GeneralUI//Alert//AlertTitle//alert_title_advice"))
                    .setMessage(L.get("Features//Events//EventDetails//Label//msg_question_already_in_system"))
                    .setPositiveButton(L.get("GeneralUI//button//btn_ok"), new DialogInterface.OnClickListener() {
                        // The OK button only closes the dialog; nothing else runs.
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
            // Returns early so the 409 case neither runs the countdown nor leaves the convention.
            return;
        }

        countdown.run();
    }

    /**
     * Integer.parseInt also throws NumberFormatException for null, so a null value returns -1 too.
     */
    private static int parseVersion(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private boolean alreadyInPending(EEventType currentAction) {
        boolean result = false;
        for (Pair<EEventType,Object[]> current : mPendingTaskList){
            if (current.first.equals(currentAction)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void onNetworkTaskFinished(EEventType currentAction, Object... objects) {

        // A VersionEntity payload reaches only MeaUpdateManager and EnterConventionHelper
        // listeners, while any other payload reaches every non-null listener. Fragments that are
        // not added are always skipped. The loop reads the list size on every pass.
        for (int i = 0; i < mNetworkListener.size(); i++) {
            NetworkControllerListener currentListener = mNetworkListener.get(i);
            boolean isAllowed = false;

            if (currentListener != null && objects != null && (!(objects[0] instanceof VersionEntity))) {
                isAllowed = true;
            } else if (currentListener != null && (currentListener instanceof MeaUpdateManager || currentListener instanceof EnterConventionHelper) && objects != null && objects[0] != null && (objects[0] instanceof VersionEntity)) {
                isAllowed = true;
            }
            if (currentListener instanceof MeaFragment && !((MeaFragment) currentListener).isAdded()) {
                isAllowed = false;
            }
            if (!isAllowed) {
                continue;
            }

            // Nothing is delivered while the current activity is null, destroyed or has saved its
            // state; the result is not kept for later.
            if (Controller.getInstance().getCurrentActivity() != null && !Controller.getInstance().getCurrentActivity().isDestroyed() && !Controller.getInstance().getCurrentActivity().isActivityStateIsSaved()) {
                currentListener.onNetworkTaskFinished(currentAction, objects);
            }
        }
    }

}
