package net.caldetra.mea.constants;

/**
 * Types of notifications and of the views that show them in the app.
 */
public class NotificationConst {

    /**
     * The kind of a notification; push messages carry it in upper case as "type".
     */
    public enum eNotificationType {
        PUSH, SYSTEM, NEWS, BEACON, CHAT, REMINDER, INFO
    }

    /**
     * The in-app notification views: the small banner and the big (modal) notification.
     */
    public enum NotificationViewType {
        SMALL, BIG
    }
}
