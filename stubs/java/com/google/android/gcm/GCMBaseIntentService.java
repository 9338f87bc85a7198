package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the legacy GCM client's service base (com.google.android.gcm.GCMBaseIntentService,
 * gcm.jar), which no registry here serves. The app's subclass is started with the intents GCM
 * would deliver (action names as in the real client):
 * <ul>
 * <li>{@link #ACTION_REGISTRATION} with extra "registration_id": the id is stored
 * (GCMRegistrar.getRegistrationId) and onRegistered runs; with extra "unregistered": the id is
 * cleared and onUnregistered runs with the old one; with extra "error": onRecoverableError for
 * "SERVICE_NOT_AVAILABLE" (true registers again with the sender ids), onError for the rest.
 * GCMRegistrar.register/unregister send these.</li>
 * <li>{@link #ACTION_RECEIVE}: a push message; its payload is the intent's string extras (this app
 * reads "message" and "data") and goes to onMessage. With extra "message_type" =
 * "deleted_messages" it goes to onDeletedMessages with the count from the string extra
 * "total_deleted".</li>
 * </ul>
 * Callbacks run on the IntentService worker thread with the application context.
 */
public abstract class GCMBaseIntentService extends IntentService {

    private static final String TAG = "GCMBaseIntentService";

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_MESSAGE_TYPE = "message_type";
    public static final String EXTRA_TOTAL_DELETED = "total_deleted";
    public static final String VALUE_DELETED_MESSAGES = "deleted_messages";
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private final String[] mSenderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + TextUtils.join(",", senderIds));
        mSenderIds = senderIds;
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onDeletedMessages(Context context, int total);

    protected abstract void onError(Context context, String errorId);

    /** Return true to register again (the default), false to give up. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent == null ? null : intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            handleRegistration(context, intent);
        } else if (ACTION_RECEIVE.equals(action)) {
            if (VALUE_DELETED_MESSAGES.equals(intent.getStringExtra(EXTRA_MESSAGE_TYPE))) {
                String total = intent.getStringExtra(EXTRA_TOTAL_DELETED);
                onDeletedMessages(context, total != null && total.matches("\\d+") ? Integer.parseInt(total) : 0);
            } else {
                onMessage(context, intent);
            }
        } else {
            Log.w(TAG, "ignoring intent with action " + action);
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
        String error = intent.getStringExtra(EXTRA_ERROR);
        if (registrationId != null) {
            GCMRegistrar.setRegistrationId(context, registrationId);
            onRegistered(context, registrationId);
        } else if (intent.hasExtra(EXTRA_UNREGISTERED)) {
            String oldId = GCMRegistrar.getRegistrationId(context);
            GCMRegistrar.setRegistrationId(context, "");
            onUnregistered(context, oldId);
        } else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
            if (onRecoverableError(context, error)) {
                GCMRegistrar.register(context, mSenderIds);
            }
        } else {
            onError(context, error);
        }
    }
}
