package net.caldetra.mea.interfaces;

import net.caldetra.mea.constants.NotificationConst;

/**
 * Listeners of the in-app notifications shown by NotificationController.
 */
public interface INotification {

    /**
     * The buttons of a notification.
     */
    interface INotificationButton {

        void onPositiveButtonPressed();

        void onNegativeButtonPressed();
    }

    /**
     * Showing and hiding of a notification view.
     */
    interface INotificationView {

        void onNotificationOpened(NotificationConst.NotificationViewType viewType);

        void onNotificationClosed(NotificationConst.NotificationViewType viewType);

        /**
         * A notification was to be shown while the view still shows another one.
         */
        void onNotificationViewAlreadyInUse(NotificationConst.NotificationViewType viewType);
    }
}
