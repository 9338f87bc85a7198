package com.joshdholtz.sentry;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Sentry Android client (com.joshdholtz.sentry), which no registry here serves.
 * Nothing is sent anywhere: breadcrumbs and captured events are kept in memory (the newest
 * {@link #MAX_BREADCRUMBS} breadcrumbs, every event) and each one is written to android.util.Log
 * under the tag "Sentry", so a report stays readable in the log and through {@link #getEvents()}.
 */
public final class Sentry {

    private static final String TAG = "Sentry";
    /** Like a crash reporter, only the most recent breadcrumbs travel with an event. */
    private static final int MAX_BREADCRUMBS = 100;

    private static final List<String> sBreadcrumbs = new ArrayList<>();
    private static final List<String> sEvents = new ArrayList<>();

    private Sentry() {
    }

    public enum SentryEventLevel {
        FATAL, ERROR, WARNING, INFO
    }

    /**
     * One event to capture; built with fluent setters, default level ERROR.
     */
    public static class SentryEventBuilder {
        private String mMessage = "";
        private SentryEventLevel mLevel = SentryEventLevel.ERROR;

        public SentryEventBuilder setMessage(String message) {
            mMessage = String.valueOf(message);
            return this;
        }

        public SentryEventBuilder setLevel(SentryEventLevel level) {
            mLevel = level;
            return this;
        }
    }

    /** Starts reporting for the app; the stand-in only logs that it did. */
    public static void init(Context context) {
        Log.i(TAG, "init for " + context.getPackageName());
    }

    public static synchronized void addBreadcrumb(String category, String message) {
        String crumb = "[" + category + "] " + message;
        if (sBreadcrumbs.size() == MAX_BREADCRUMBS) {
            sBreadcrumbs.remove(0);
        }
        sBreadcrumbs.add(crumb);
        Log.d(TAG, "breadcrumb " + crumb);
    }

    /** Breadcrumb of one finished HTTP call. */
    public static void addHttpBreadcrumb(String url, String method, int statusCode) {
        addBreadcrumb("http", method + " " + url + " -> " + statusCode);
    }

    /** Breadcrumb of a move between two screens. */
    public static void addNavigationBreadcrumb(String category, String from, String to) {
        addBreadcrumb(category, from + " -> " + to);
    }

    /**
     * Records the event together with the breadcrumbs collected so far and logs it at a priority
     * that matches its level.
     */
    public static synchronized void captureEvent(SentryEventBuilder builder) {
        String event = builder.mLevel + ": " + builder.mMessage + "\nbreadcrumbs:\n" + TextUtils.join("\n", sBreadcrumbs);
        sEvents.add(event);
        Log.println(builder.mLevel == SentryEventLevel.INFO ? Log.INFO
                : builder.mLevel == SentryEventLevel.WARNING ? Log.WARN : Log.ERROR, TAG, "event " + event);
    }

    /** Captured events, oldest first (read by the device stand-in and tests). */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(sEvents);
    }
}
