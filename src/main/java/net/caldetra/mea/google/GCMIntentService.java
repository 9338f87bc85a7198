/*
 * Receives GCM push messages, skips a message id already seen within a short window, and queues
 * valid pushes to be handled one at a time on short-lived worker threads. onMessage parses the
 * JSON payload into a PushData, appends it to pendingPushList and posts pushRunnable; handlePush
 * takes the head and checks whether the news, block or custom event it points to exists locally.
 * If data is missing, the push waits in blockedPushList while an offline or user-data sync runs;
 * otherwise it becomes a broadcast or a system notification. When a sync finishes,
 * processRemainingPushs moves resolved pushes back to the pending queue. A scheduled cleaner
 * purges old ids from receivedMsg, and the restart countdown only works once init has set handler
 * and runnable.
 */
package net.caldetra.mea.google;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.google.android.gcm.GCMBaseIntentService;
import com.joshdholtz.sentry.Sentry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.IntentDefinitions;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.GCMController;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.manager.MeaSystemNotificationManager;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.database.customQueries.CustomEventQueries;
import net.caldetra.mea.database.customQueries.NewsQueries;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.dataStructures.PushData;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.NotificationRequest;
import net.caldetra.mea.network.request.OfflineDataRequest;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaHandler;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService implements NetworkControllerListener {

	private static final String TAG = GCMIntentService.class.getSimpleName();

    public static final String PUSH_EXTRAS_MESSAGE = "message";
    public static final String PUSH_EXTRAS_DATA = "data";
    public static final String TYPE = "type";
    public static final String MESSAGE_ID = "message_id";
    public static final String CONVENTION_ID = "convention_id";
	
	/**
	 * Set while handlePush works on a push, so a second call running at the same time returns
	 * without taking another one.
	 */
	private static volatile boolean pipeBlocked = false;
    /**
     * Together with syncingOffline, lets sync() start at most one sync of each kind at a time; the
     * flags are cleared when the request finishes or is cancelled, or when the user-data listener
     * fires.
     */
    private static volatile boolean syncingUserData;
	private static volatile boolean syncingOffline;

	/**
	 * FIFO of valid pushes waiting for handlePush: producers append at the tail and handlePush
	 * removes the head; writers lock on the list object itself.
	 */
	private static volatile LinkedList<PushData> pendingPushList = new LinkedList<>();
	/**
	 * Pushes whose referenced data is not yet in the local database; they stay here until
	 * processRemainingPushs finds the data after a sync.
	 */
	private static volatile LinkedList<PushData> blockedPushList = new LinkedList<>();
	/**
	 * Static, so every new service instance replaces the shared handler and runnable set up in the
	 * constructor.
	 */
	private static MeaHandler pushHandler;
    private static Runnable pushRunnable;

    /**
     * Assigned in onMessage whenever a new push is accepted; handlePush uses it for screen checks,
     * broadcasts and notifications.
     */
    public static volatile Context context;
    private static volatile boolean alreadyCreatedSentry = false;
	/**
	 * Runs the periodic purge of receivedMsg; it is stopped on every incoming message and
	 * recreated by runnable after a quiet period.
	 */
	private static volatile ScheduledExecutorService cleaner = new ScheduledThreadPoolExecutor(AppSettings.maxCores);
    /**
     * Message id mapped to its receipt time in milliseconds; a repeated id is skipped only while
     * its entry is still here.
     */
    private static volatile HashMap<String, Long> receivedMsg = new HashMap<>();
    /**
     * Age in milliseconds after which a purge may drop an id; with purges every 10 seconds an
     * entry usually lives 3 to 13 seconds after the last message.
     */
    public static final int MIN_INTERVAL = 3*1000;
	/**
	 * Created by init on the calling thread's looper; runnable clears the Sentry flag and starts a
	 * new cleaner.
	 */
	private static Handler handler;
    private static Runnable runnable;

	/**
	 * Each instantiation resets pipeBlocked and replaces the static pushHandler and pushRunnable,
	 * so the last created instance is the one whose handlePush runs.
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
        pipeBlocked = false;
        pushHandler = new MeaHandler();
        pushRunnable = new Runnable() {
            @Override
            public void run() {
                if(!pushHandler.isPaused()) {
                    Thread t = new Thread(new Runnable() { // handle the push off the handler's thread
                        @Override
                        public void run() {
                            handlePush();
                        }
                    });
                    t.setPriority(Thread.MAX_PRIORITY); // Increase it's priority
                    t.start();
                }
            }
        };
	}

	@Override
	protected void onMessage(Context context, final Intent intent) {
		// cleaner is null after deInit; it is recreated here so it is handled like any other
		// message below.
		if(cleaner == null) {
            initCleaner();
        }
        // Stopping the purge while messages keep arriving keeps receivedMsg intact, so duplicates
        // inside a burst are still caught.
        if(cleaner != null && !cleaner.isShutdown()) {
            cleaner.shutdownNow(); // Say that we just received a message
        }
        if(handler != null && runnable != null) {
            // sendEmptyMessage returns false once the looper is quitting, so pending callbacks are
            // only removed while the handler can still take messages.
            if(handler.getLooper().getThread().isAlive() && handler.sendEmptyMessage(1)) {
                handler.removeCallbacks(runnable); // Reset countdown until we start cleaning again the received messages
            }
        }

        // The flag is cleared again when runnable fires after a quiet second, so at most one
        // report goes out per burst of empty messages.
        if(intent.getExtras() == null && !alreadyCreatedSentry) { // send Sentry only once
            alreadyCreatedSentry = true;
            Log.e(TAG, "GCM: NULL on intent Extras - no push payload");
            sendSentry(intent);
        } else if (intent.getExtras() != null) {
            // message is the display text and data a JSON string; malformed JSON or a missing
            // message_id throws JSONException and the push is dropped.
            final String message = intent.getExtras().getString(PUSH_EXTRAS_MESSAGE);
            final String data = intent.getExtras().getString(PUSH_EXTRAS_DATA);

            try {
                final JSONObject json = new JSONObject(data);

                // check duplicates so we don't process the same push twice or more
                if(markReceived(json.getString(MESSAGE_ID))) { // save to holder so we can decide if we should process or skip
                    GCMIntentService.context = context;
                    // setType maps the payload's type string to one of the four kinds that are
                    // queued; anything else marks the push invalid.
                    PushData pushData = new PushData(json, message, data) {
                        @Override
                        public void setType() {
                            String type = json.optString("type");
                            // Example: "general" becomes "push", which upper-cased matches PUSH.
                            if (type != null && type.equals("general")) {
                                type = "push";
                            }

                            // Any type other than these four (also an unknown one) marks the push
                            // invalid, so it is never queued.
                            NotificationConst.eNotificationType known = Utils.getEnumFromString(NotificationConst.eNotificationType.class, type.toUpperCase());
                            // An unmatched name yields null, which is mapped to INFO and so falls
                            // to the default branch.
                            switch (known != null ? known : NotificationConst.eNotificationType.INFO) {
                                case CHAT:
                                    mType = NotificationConst.eNotificationType.CHAT;
                                    break;
                                case NEWS:
                                    mType = NotificationConst.eNotificationType.NEWS;
                                    break;
                                case PUSH:
                                    mType = NotificationConst.eNotificationType.PUSH;
                                    break;
                                case REMINDER:
                                    mType = NotificationConst.eNotificationType.REMINDER;
                                    break;
                                default:
                                    inValidPush = true;
                                    break;
                            }
                        }
                    };

                    if (!pushData.inValidPush) {
                        synchronized (pendingPushList) {
                            // Appended at the tail, so pushes are handled in arrival order.
                            pendingPushList.add(pendingPushList.size(), pushData);
                        }
                        pushHandler.post(pushRunnable); // run push handler -> non blocking way to let handle push in a new thread
                    } else {
                        Log.w(TAG, "received invalid push");
                    }
                }
            } catch (JSONException jsonE) {
                // malformed payloads are ignored
            }
        }

        if(handler != null && runnable != null && handler.getLooper().getThread().isAlive()) {
            handler.postDelayed(runnable, 1*1000); // restart the cleaner after a second without new messages ( countdown starts from 0 again on every message )
        }
    }

	@WorkerThread
	private synchronized void handlePush() {
		// Returns at once when there is nothing to do or another call is still in progress.
		if (!pendingPushList.isEmpty() && pipeBlocked == false) {
			PushData pushData = null;
            pipeBlocked = true;

            Log.d(TAG, "handlePush");

            synchronized (pendingPushList) {
                // Every path through the body ends in break, so only the head entry is examined.
                for (Iterator<PushData> pendingPushListIter = pendingPushList.iterator(); pendingPushListIter.hasNext(); ) {
                    pushData = pendingPushListIter.next(); // get the first one
                    // Keeps the original reference for blockedPushList and logging, since pushData
                    // may be set to null below.
                    final PushData finalPushData = pushData;

                    //
                    // should we sync?
                    //
                    pushData = needSync(pushData);

                    // remove it now; if it needs a sync it is kept in blockedPushList instead
                    pendingPushListIter.remove();

                    // A push that needs data is parked and a sync started; nothing is shown now,
                    // and processRemainingPushs requeues it later.
                    if (pushData.needSync()) {
                        Log.w(TAG, "needSync " + finalPushData.mReferenceId);

                        // contains keeps the same push from being parked twice.
                        if (!blockedPushList.contains(finalPushData)) {
                            blockedPushList.add(blockedPushList.size(), finalPushData);
                        }

                        if (blockedPushList.size() > 0) {
                            sync(finalPushData);
                        }

                        pushData = null;
                    } else {
                        // Re-reads the news with the extra flag; null means the push cannot be
                        // shown and is dropped.
                        pushData = checkRestrictions(pushData);
                        if (pushData == null) {
                            Log.w(TAG, "restricted no access " + finalPushData.mReferenceId);
                            pushData = null;
                        }
                    }

                    if (pushData != null) {
                        // Reminders show nothing here. They reload the notification center for
                        // their convention; the next queued push is handled as usual.
                        if(pushData.mType.equals(NotificationConst.eNotificationType.REMINDER)) {
                            sendNotificationCenterRequest(String.valueOf(pushData.mConventionId));
                            pushData = null;
                            break;
                        }

                        // The push is stored as a temporary notification before it is shown.
                        NotificationQueries.getInstance().insertTempNotification(pushData);
                    }

                    break; // only handle one push per call
                }
            }

            //
            // show local notification or toggle activity push notification action
            //
            if (pushData != null) {
                // && binds tighter than ||: broadcast when the screen is unlocked and the app is
                // in front, or when the user turned push off; otherwise a system notification.
                // Example: locked screen with push enabled gives a system notification.
                if (!Utils.isScreenLocked(context) && Utils.isInForeground(context) || !GlobalPreferences.getInstance().getUserEnabledPush()) {
                    Intent broadcast = new Intent(IntentDefinitions.Push.ACTION);
                    // Chat pushes are identified by mNotificationId, every other type by
                    // mReferenceId.
                    if(pushData.mType.equals(NotificationConst.eNotificationType.CHAT))
                        broadcast.putExtra("push_id", pushData.mNotificationId);
                    else
                        broadcast.putExtra("push_id", pushData.mReferenceId);
                    broadcast.putExtra("convention_id", pushData.mConventionId);
                    broadcast.putExtra("type", pushData.mType.name());
                    context.sendBroadcast(broadcast);
                } else {
                    switch (pushData.mType){
                        case CHAT:
                            MeaSystemNotificationManager.displayChatNotification(pushData.mNotificationId, pushData.mConventionId, pushData.mMessage, pushData.mOriginMsg, pushData.mExtraPushDataJson, context);
                            break;
                        case NEWS:
                            MeaSystemNotificationManager.displayNewsNotification(pushData.mReferenceId, pushData.mConventionId, pushData.mTitle, context);
                            break;
                        default:
                            MeaSystemNotificationManager.displayNotification(pushData.mReferenceId, pushData.mConventionId, pushData.mMessage, context);
                            break;
                    }
                }
            }

            // Released before the requeue check so the reposted runnable's handlePush can enter.
            pipeBlocked = false;

            if(!pendingPushList.isEmpty()){
                pushHandler.post(pushRunnable); // if there are pushes left, handle the next one
            }
        }
	}

	/**
	 * Stops the cleaner and any pending restart; afterwards onMessage rebuilds the cleaner, but
	 * the restart countdown stays off until init runs again.
	 */
	public static synchronized void deInit(){
        if(cleaner != null) {
            cleaner.shutdownNow();
            cleaner = null;
        }

        if(handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }

        handler = null;
        runnable = null;
	}

    /**
     * new Handler() binds to the calling thread's looper, so this must run on a thread that has
     * one; runnable later restarts purging and re-enables the Sentry report.
     */
    public static synchronized void init() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                alreadyCreatedSentry = false;
                initCleaner();
            }
        };

        initCleaner();
    }

	/**
	 * First purge 5 seconds after creation, then every 10 seconds; now is taken before the worker
	 * thread starts. Example: an id stored at 1000 ms is kept at now=3500 (2500 < 3000) and
	 * removed at now=13500.
	 */
	private static void initCleaner() {
        cleaner = new ScheduledThreadPoolExecutor(AppSettings.maxCores);
        cleaner.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if(receivedMsg != null && receivedMsg.size() > 0) {
                    Log.d(TAG, "---- clean received msg holder-----");
                    final long now = System.currentTimeMillis();
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (receivedMsg) {
                                // Ids are collected first and removed afterwards, since removing
                                // from the map while iterating its entry set would throw
                                // ConcurrentModificationException.
                                List<String> toRemove = new ArrayList<>();
                                Iterator<Map.Entry<String, Long>> iterator = receivedMsg.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<String, Long> el = iterator.next();
                                    if (now - el.getValue() >= MIN_INTERVAL) {
                                        toRemove.add(el.getKey());
                                    }
                                }

                                for (String id : toRemove)
                                    receivedMsg.remove(id);
                            }
                        }
                    });
                    t.setPriority(Thread.MAX_PRIORITY); // Increase it's priority
                    t.start();
                }
            }
        }, 5, 10, TimeUnit.SECONDS); // first run after 5 seconds, then every 10 seconds
	}

	/**
	 * Records the id with the current time and returns true when it is new, false when it is
	 * already present; it shares the map's lock with the purge thread.
	 */
	private static boolean markReceived(String id) {
		synchronized (receivedMsg) {
			if (receivedMsg.get(id) != null) {
				return false;
			}
			receivedMsg.put(id, System.currentTimeMillis());
			return true;
		}
	}

	/**
	 * Only NEWS is checked: a news item missing from the database turns the push into null,
	 * otherwise its title, text and thumbnail are copied in; other types pass unchanged.
	 */
	private PushData checkRestrictions(PushData pushData) {
		switch (pushData.mType) {
		case NEWS:
			News news = NewsQueries.getInstance().getNewsById(pushData.mReferenceId, pushData.mConventionId, true);
			if (news == null) {
				pushData = null;
			} else {
                pushData.mTitle = news.getTitle();
                pushData.mMessage = news.getText();
                pushData.mImagePath = news.getThumbnailPath();
            }
			break;
		default:
			break;
		}
		return pushData;
	}

	@NonNull
	private PushData needSync(PushData pushData) {
		switch (pushData.mType) {
		case NEWS:
			News news = NewsQueries.getInstance().getNewsById(pushData.mReferenceId, pushData.mConventionId);
			if (news == null) {
				pushData.setNeedOfflineSync(true);
			} else {
				pushData.setNeedOfflineSync(false);
                pushData.mTitle = news.getTitle();
                pushData.mMessage = news.getText();
                pushData.mImagePath = news.getThumbnailPath();
            }
			break;
		case REMINDER:
			// Meta "block" means the reference id is a block; any other meta points to a custom
			// event.
			if(Utils.hasContent(pushData.mMeta) && pushData.mMeta.equals("block")) {
				if ( BlockQueries.getInstance().getBlockById(Long.parseLong(pushData.mReferenceId), String.valueOf(pushData.mConventionId)) == null ) {
					pushData.setNeedOfflineSync(true);
				} else {
					pushData.setNeedOfflineSync(false);
				}
				break;
			}
			if ( CustomEventQueries.getInstance().getCustomEvent(Long.parseLong(pushData.mReferenceId), String.valueOf(pushData.mConventionId)) == null ) {
				pushData.setNeedUserDataSync(true);
			} else {
				pushData.setNeedUserDataSync(false);
			}
			break;
		default:
			break;
		}
		
		return pushData;
	}

	/**
	 * If a sync of the same kind is already running, nothing new starts; the push stays in
	 * blockedPushList and is rechecked when that sync finishes.
	 */
	private void sync(final PushData pushData) {
        if(!syncingOffline && pushData.needOfflineSync()) {
            syncingOffline = true;
            // shutdown after scheduling lets the single task run and then lets the executor's
            // threads end.
            ScheduledThreadPoolExecutor worker = new ScheduledThreadPoolExecutor(AppSettings.maxCores);
            worker.schedule(new Runnable() {
				
				@Override
				public void run() {
					 sendOfflineDataReq(pushData.mConventionId);
				}
			}, 0, TimeUnit.SECONDS);
            worker.shutdown();
		}
		if (!syncingUserData && pushData.needUserDataSync()) {
			syncingUserData = true;
			// The listener removes itself after its first call, so each user-data sync rechecks
			// the blocked pushes once.
			UserDataHelper.addUserDataListener(new UserDataHelper.UserDataListener() {
				
				@Override
				public void onUserDataSyncFinished() {
					syncingUserData = false;
					UserDataHelper.removeUserDataListener(this);
					processRemainingPushs();
				}
			});
			UserDataHelper.syncUserData(String.valueOf(pushData.mConventionId));
		}
	}
	
    /**
     * An interrupted request reissues itself for the same convention; success clears
     * syncingOffline and rechecks blocked pushes, while cancelling only clears the flag, so
     * blocked pushes wait for a later sync.
     */
    private void sendOfflineDataReq(final Long conventionId) {
        OfflineDataRequest request = new OfflineDataRequest(conventionId) {
			
			@Override
			protected void interrupted() {
				sendOfflineDataReq(conventionId);
				
			}
		};
        request.setIndicatorType(BaseRequest.eIndicator.notification);
        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object params) {
                syncingOffline = false;
                onNetworkTaskFinished(EEventType.getOfflineData, params);
            }
        });
        request.setCancelCallback(new BaseRequest.CancelCallback() {
			
			@Override
			public void onCancelled() {
				syncingOffline = false;
			}
		});
        request.ignoreActivityState();
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    
    /**
     * Asks the server for the convention's notifications with the get action; an interrupted
     * request sends itself again.
     */
    private void sendNotificationCenterRequest(final String conventionId){
        NotificationRequest request = new NotificationRequest(BaseRequest.eIndicator.notification, "", true) {
			
			@Override
			protected void interrupted() {
				sendNotificationCenterRequest(conventionId);
				
			}
		};
		
		request.setConventionId(conventionId);
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new NotificationRequest.eActionType[]{NotificationRequest.eActionType.get});
    }

    /**
     * Only getOfflineData is acted on; it is also called directly from the offline request's
     * success callback.
     */
    @Override
    public void onNetworkTaskFinished(EEventType task, Object... params) {
        Log.d(TAG, "onNetworkTaskFinished " + task);

		if(task.equals(EEventType.getOfflineData)) {
				
			syncingOffline = false;
			processRemainingPushs();
		} 
    }

    /**
     * Rechecks every blocked push: resolved ones leave blockedPushList, and those that pass
     * checkRestrictions are appended to pendingPushList unless already there; ones that fail are
     * dropped.
     */
    private void processRemainingPushs() {
		List<PushData> toRemove = new ArrayList<>();
        for (int i = 0; i < blockedPushList.size(); i++) {
            PushData listItem = blockedPushList.get(i);
            PushData pushData = needSync(listItem);
            
        	if(!pushData.needSync()) { // synced now, move it back to the pending pushes
            	toRemove.add(listItem);
            	
            	pushData = checkRestrictions(pushData);
            	if(pushData == null) {
            		continue;
            	} else {
            		if (!pendingPushList.contains(pushData)) {
                        synchronized (pendingPushList) {
                            pendingPushList.add(pendingPushList.size(), pushData);
                        }
                    }
            	}
            }
        }
        // Removal happens after the loop so the index-based loop above is not shifted while it
        // runs.
        for(PushData pushData : toRemove)
        	blockedPushList.remove(pushData);
        
        // Parsed as: nothing blocked, or no offline-data task pending and none running; in either
        // case this service stops listening to the network controller.
        if (blockedPushList.size() == 0 || !NetworkController.getInstance().isTaskAlreadyPending(EEventType.getOfflineData) && !NetworkController.getInstance().isTaskAlreadyRunning(EEventType.getOfflineData) ) {
            NetworkController.getInstance().removeNetworkListener(this);
        }

        // Restarts handling if requeued pushes are waiting.
        if(!pendingPushList.isEmpty()){
            pushHandler.post(pushRunnable);
        }
	}

    /**************************************************************************
	 * GCM
	 *************************************************************************/

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "*** GCM: Device Registered - Registration Id: " + registrationId + " ***");
        // A new registration id is passed on to GCMController so it can send it to the server.
        GCMController.get().register();
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "*** GCM: Device Unregistered - Registration Id: " + registrationId + " ***");
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
        Log.w(TAG, "*** GCM: Received Deleted Push Notification ***");
	}

	@Override
	public void onError(Context context, String errorId) {
        Log.ee(TAG, "*** GCM: Received Push Message Error: " + errorId + " ***");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
        Log.ee(TAG, "*** GCM: Received Push Message Recoverable Error: " + errorId + " ***");
		// The retry decision is left to the base class.
		return super.onRecoverableError(context, errorId);
	}

    /**
     * Reports a FATAL event with the intent's extras; it is only called when those extras are
     * null.
     */
    private void sendSentry(Intent intent) {
        StringBuilder err = new StringBuilder()
                .append("\nExtras ").append(intent.getExtras());

        Sentry.SentryEventBuilder eventBuilder = new Sentry.SentryEventBuilder();
        eventBuilder.setMessage(
                ("GCM: NULL on intent Extras - no push payload" + err.toString())
        );
        eventBuilder.setLevel(Sentry.SentryEventLevel.FATAL);
        Sentry.captureEvent(eventBuilder);
    }

    private void debugOutput(JSONObject obj) {
        try {
            if(false) { // debug only
                throw new JSONException(
                        "\nPendingPushList size: " + pendingPushList.size() + " " + pendingPushList.toString()
                                + "\nBlockedPushList size: " + blockedPushList.size() + " " + blockedPushList.toString()
                                + "\nReceived Message Size: " + receivedMsg.size() + " " + receivedMsg.toString()
                                + "\ncleaner: " + (cleaner == null ? "null" : cleaner.isShutdown())
                                + "\nmessage: " + obj.toString()
                );
            }
        } catch (JSONException jsonE) {
        }
    }
}
