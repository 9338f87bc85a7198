package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the legacy GCM client's registrar (com.google.android.gcm.GCMRegistrar, gcm.jar),
 * which no registry here serves. No Google server is involved: register() issues a registration id
 * itself (UUID based) and delivers it, as GCM would, in a
 * {@link GCMBaseIntentService#ACTION_REGISTRATION} intent (extra "registration_id") to the app's
 * service, which stores it and calls onRegistered; unregister() delivers the same action with
 * extra "unregistered". The app's service is the service its manifest declares whose class extends
 * {@link GCMBaseIntentService}. Registration id and the registered-on-server flag live in
 * SharedPreferences.
 */
public final class GCMRegistrar {

    private static final String TAG = "GCMRegistrar";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** GCM needs Android 2.2 (API 8) or later. */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    /** Fails when the manifest declares no service extending GCMBaseIntentService. */
    public static void checkManifest(Context context) {
        findService(context);
    }

    public static void register(Context context, String... senderIds) {
        String registrationId = UUID.randomUUID().toString();
        Log.i(TAG, "register " + context.getPackageName() + " for senders " + TextUtils.join(",", senderIds));
        deliver(context, new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
                .putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId));
    }

    public static void unregister(Context context) {
        Log.i(TAG, "unregister " + context.getPackageName());
        deliver(context, new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
                .putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, context.getPackageName()));
    }

    /** The stored registration id, or "" when the device is not registered. */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return !getRegistrationId(context).isEmpty();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).apply();
    }

    /** Stores the id that GCMBaseIntentService received; "" clears it. */
    static void setRegistrationId(Context context, String registrationId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void deliver(Context context, Intent intent) {
        intent.setComponent(findService(context));
        context.startService(intent);
    }

    private static ComponentName findService(Context context) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo service : services != null ? services : new ServiceInfo[0]) {
                try {
                    if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(service.name, false, context.getClassLoader()))) {
                        return new ComponentName(context.getPackageName(), service.name);
                    }
                } catch (ClassNotFoundException e) {
                    Log.w(TAG, "declared service " + service.name + " not found");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "manifest lookup failed", e);
        }
        throw new IllegalStateException("No service extending GCMBaseIntentService declared in the manifest of " + context.getPackageName());
    }
}
