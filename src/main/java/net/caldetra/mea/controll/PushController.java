package net.caldetra.mea.controll;

import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.LinkedList;

import net.caldetra.mea.model.greenDao.Notifications;

/**
 * Queue of notices (pushes received in the foreground, app update notes) waiting to be shown as
 * in-app banner by NotificationController, one after the other. The queue can be paused, e.g.
 * while a convention is synchronised.
 */
public final class PushController {

    /**
     * Push token of this device, as registered with GCM.
     */
    public static String mCurrentRegistrationId;

    private static final LinkedList<Pending> sPending = new LinkedList<>();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static boolean sPaused = false;

    private PushController() {
    }

    /**
     * @param replaceQueued drop a queued notice for the same stored notification first
     * @param autoHide      the banner closes by itself; otherwise it stays until tapped
     */
    public static synchronized void addToPending(Notifications notification, boolean replaceQueued, boolean autoHide) {
        if (replaceQueued) {
            for (Iterator<Pending> it = sPending.iterator(); it.hasNext(); ) {
                Long queuedId = it.next().mNotification.getId();
                if (queuedId != null && queuedId.equals(notification.getId())) {
                    it.remove();
                }
            }
        }
        sPending.add(new Pending(notification, autoHide));
        showNext();
    }

    public static synchronized void pausePendingQueue() {
        sPaused = true;
    }

    public static synchronized void resumePendingQueue() {
        sPaused = false;
        showNext();
    }

    /**
     * Shows the next notice on the main thread, unless paused or a banner is still visible.
     * NotificationController calls it again when a banner closes.
     */
    static void showNext() {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Pending next;
                synchronized (PushController.class) {
                    if (sPaused || sPending.isEmpty() || NotificationController.getInstance().isShowing()) {
                        return;
                    }
                    next = sPending.poll();
                }
                if (!NotificationController.getInstance().showNotice(next.mNotification, next.mAutoHide)) {
                    synchronized (PushController.class) {
                        sPending.addFirst(next);
                    }
                }
            }
        });
    }

    private static final class Pending {
        final Notifications mNotification;
        final boolean mAutoHide;

        Pending(Notifications notification, boolean autoHide) {
            mNotification = notification;
            mAutoHide = autoHide;
        }
    }
}
