package net.caldetra.mea.constants;

/**
 * Intent actions and extras used inside the app.
 */
public class IntentDefinitions {

    /**
     * Broadcast of a push or beacon message while the app is in the foreground.
     */
    public static class Push {
        public static final String ACTION = "net.caldetra.mea.PUSH";
        public static final String EXTRA_PUSH_ID = "push_id";
        public static final String EXTRA_CONVENTION_ID = "convention_id";
        public static final String EXTRA_TYPE = "type";
    }

    /**
     * Actions that start CleanUpService when a grouped system notification is dismissed.
     */
    public static class CleanUp {
        public static final String NEWS_NOTIFICATION_ACTION = "net.caldetra.mea.CLEANUP_NEWS_NOTIFICATION";
        public static final String CHAT_NOTIFICATION_ACTION = "net.caldetra.mea.CLEANUP_CHAT_NOTIFICATION";
        public static final String REMINDER_NOTIFICATION_ACTiON = "net.caldetra.mea.CLEANUP_REMINDER_NOTIFICATION";
    }
}
