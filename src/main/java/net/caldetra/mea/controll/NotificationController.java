/*
 * NotificationController keeps two independent singletons, each with its own content, listeners
 * and view. Content comes from the setters or from showNotice(). The banner instance registers a
 * receiver on first use. The receiver looks up the stored notification named by a push broadcast
 * and hands it to PushController, which later calls showNotice(). The banner slides in, auto-hides
 * after 4000 ms, and on removal asks PushController.showNext() for the following notice. The modal
 * instance wraps a MeaDialogHelper dialog and forwards its button presses to the registered
 * listeners.
 */
package net.caldetra.mea.controll;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.IntentDefinitions;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.interfaces.INotification;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.model.greenDao.NotificationsDao;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaDialogHelper;
import net.caldetra.mea.util.Utils;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * In-app notifications. getInstance() is the small banner that slides in at the top of the
 * screen for pushes and beacon hints received in the foreground (it listens to the
 * IntentDefinitions.Push.ACTION broadcast and queues the stored notification in PushController;
 * a tap opens its link). getBigModeInstance() is the modal notification with title, message and
 * buttons that screens configure with the fluent setters and show().
 */
public class NotificationController {

    private static final String TAG = NotificationController.class.getSimpleName();
    private static final long BANNER_VISIBLE_MS = 4000;
    private static final long BANNER_SLIDE_MS = 300;

    private static NotificationController sSmallInstance;
    private static NotificationController sBigInstance;

    /**
     * Fixed per instance; isShowing() and show() branch on it between banner and dialog behaviour.
     */
    private final NotificationConst.NotificationViewType mViewType;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Listener lists reject duplicates on add. They are iterated over copies, so a listener may
     * remove itself inside a callback.
     */
    private final List<INotification.INotificationButton> mButtonListeners = new ArrayList<>();
    private final List<INotification.INotificationView> mViewListeners = new ArrayList<>();

    private NotificationConst.eNotificationType mType = NotificationConst.eNotificationType.INFO;
    private String mTitle = "";
    private String mMessage = "";
    private String mPositiveButtonText = "";

    private View mBanner;
    private Dialog mDialog;

    /**
     * A single Runnable instance, so removeCallbacks() can cancel exactly the pending auto-hide.
     */
    private final Runnable mHideBanner = new Runnable() {
        @Override
        public void run() {
            hideBanner();
        }
    };

    private NotificationController(NotificationConst.NotificationViewType viewType) {
        mViewType = viewType;
    }

    /**
     * The banner instance; the first call starts listening for foreground pushes.
     */
    public static synchronized NotificationController getInstance() {
        if (sSmallInstance == null) {
            sSmallInstance = new NotificationController(NotificationConst.NotificationViewType.SMALL);
            // The receiver is registered on the application context, so it outlives activities.
            // The null check means it is registered only once.
            sSmallInstance.registerPushReceiver(Controller.getInstance().getCurrentApplication());
        }
        return sSmallInstance;
    }

    public static synchronized NotificationController getBigModeInstance() {
        if (sBigInstance == null) {
            sBigInstance = new NotificationController(NotificationConst.NotificationViewType.BIG);
        }
        return sBigInstance;
    }

    public NotificationController setType(NotificationConst.eNotificationType type) {
        mType = type;
        return this;
    }

    public NotificationController setTitle(String title) {
        mTitle = title;
        return this;
    }

    public NotificationController setMessage(String message) {
        mMessage = message;
        return this;
    }

    /**
     * "" shows no positive button (only a close button).
     */
    public NotificationController setPositiveButtonText(String text) {
        mPositiveButtonText = text;
        return this;
    }

    public void addNotificationButtonListener(INotification.INotificationButton listener) {
        if (!mButtonListeners.contains(listener)) {
            mButtonListeners.add(listener);
        }
    }

    public void removeNotificationButtonListener(INotification.INotificationButton listener) {
        mButtonListeners.remove(listener);
    }

    public void addNotificationViewListener(INotification.INotificationView listener) {
        if (!mViewListeners.contains(listener)) {
            mViewListeners.add(listener);
        }
    }

    public boolean isShowing() {
        // For the banner, "showing" lasts until removeBanner() clears mBanner, which includes the
        // slide-out animation.
        return mViewType == NotificationConst.NotificationViewType.BIG ? mDialog != null && mDialog.isShowing() : mBanner != null;
    }

    /**
     * Shows the configured notification; while one is still shown, the view listeners are told
     * instead.
     */
    public void show() {
        // A second show() never replaces the visible notification; the listeners can retry after
        // onNotificationClosed.
        if (isShowing()) {
            for (INotification.INotificationView listener : new ArrayList<>(mViewListeners)) {
                listener.onNotificationViewAlreadyInUse(mViewType);
            }
            return;
        }
        if (mViewType == NotificationConst.NotificationViewType.BIG) {
            showDialog();
        } else {
            // A banner shown this way has no link, so a tap only hides it, because openLink()
            // returns on null.
            showBanner(null, true);
        }
    }

    /**
     * Stops the banner at once (the activity pauses); queued notices wait for the next one.
     */
    public void cancelAnimation() {
        mHandler.removeCallbacks(mHideBanner);
        if (mBanner != null) {
            mBanner.animate().cancel();
            // Passing false skips PushController.showNext(). Cancelling the animation also keeps a
            // running hide's withEndAction from firing, since that action runs only when an
            // animation ends normally.
            removeBanner(false);
        }
    }

    /**
     * Shows a queued notice of PushController as banner.
     *
     * @return false when there is no activity to show it in
     */
    boolean showNotice(Notifications notice, boolean autoHide) {
        mType = Utils.getEnumFromString(NotificationConst.eNotificationType.class, notice.getType());
        // Types that do not map to the enum are shown with the PUSH colour.
        if (mType == null) {
            mType = NotificationConst.eNotificationType.PUSH;
        }
        mTitle = notice.getTitle();
        mMessage = notice.getMessage();
        // On false nothing is shown, but type, title and message on the shared instance have still
        // been overwritten.
        return showBanner(notice.getLink(), autoHide);
    }

    private void showDialog() {
        // With no positive text, the single remaining button reads "OK" instead of "Cancel".
        boolean withPositive = mPositiveButtonText != null && !mPositiveButtonText.isEmpty();
        MeaDialogHelper.get().setTitle(mTitle).setMessage(mMessage)
                .setPositiveButton(withPositive ? mPositiveButtonText : "")
                .setNegativeButton(L.get(withPositive ? "generalui//button//btn_cancel" : "generalui//button//btn_ok"));
        mDialog = MeaDialogHelper.createDialog(new MeaDialogHelper.DialogCallback() {
            @Override
            public void onPositiveButtonClicked() {
                for (INotification.INotificationButton listener : new ArrayList<>(mButtonListeners)) {
                    listener.onPositiveButtonPressed();
                }
            }

            @Override
            public void onNegativeButtonClicked() {
                for (INotification.INotificationButton listener : new ArrayList<>(mButtonListeners)) {
                    listener.onNegativeButtonPressed();
                }
            }
        });
        int typeColor = MeaColor.getInstance().getNotificationIconBackground(mType);
        // 0 means the type has no colour, and the dialog's own title colour stays.
        if (typeColor != 0) {
            ((TextView) mDialog.findViewById(R.id.dialogTitle)).setTextColor(typeColor);
        }
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the reference makes isShowing() false, so the next show() builds a
                // fresh dialog.
                mDialog = null;
                notifyViewListeners(false);
            }
        });
        mDialog.show();
        notifyViewListeners(true);
    }

    private boolean showBanner(final String link, boolean autoHide) {
        Activity activity = Controller.getInstance().getCurrentActivity();
        // A destroyed or finishing activity is rejected too, since its content view may no longer
        // be shown.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Log.w(TAG, "no activity for the notification " + mTitle);
            return false;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Inflated without attaching; it is added below with explicit top-gravity FrameLayout
        // params.
        mBanner = activity.getLayoutInflater().inflate(R.layout.notification_banner, content, false);
        MeaColor colors = MeaColor.getInstance();
        mBanner.setBackgroundColor(colors.getLighterBackgroundColor());
        mBanner.findViewById(R.id.notificationIcon).setBackgroundColor(colors.getNotificationIconBackground(mType));
        TextView title = (TextView) mBanner.findViewById(R.id.notificationTitle);
        title.setText(mTitle);
        title.setTextColor(colors.getFontColor());
        // An empty or null title is hidden so the message moves up.
        title.setVisibility(mTitle == null || mTitle.isEmpty() ? View.GONE : View.VISIBLE);
        TextView message = (TextView) mBanner.findViewById(R.id.notificationMessage);
        message.setText(Utils.prepareContent(mMessage));
        message.setTextColor(colors.getLighterFontColor());
        mBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding first lets the slide-out run and the next queued notice follow while
                // navigation happens.
                hideBanner();
                openLink(link);
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        content.addView(mBanner, params);
        // Starts 120 dp above its place and slides to 0 in 300 ms. The auto-hide below is timed
        // from this moment, so the banner sits fully in view for about 3700 ms.
        mBanner.setTranslationY(-Utils.convertDpToPixel(120f));
        mBanner.animate().translationY(0f).setDuration(BANNER_SLIDE_MS).start();
        notifyViewListeners(true);
        if (autoHide) {
            mHandler.postDelayed(mHideBanner, BANNER_VISIBLE_MS);
        }
        return true;
    }

    private void hideBanner() {
        // Cancelling here keeps a tap-triggered hide from being followed by the timed one.
        mHandler.removeCallbacks(mHideBanner);
        if (mBanner == null) {
            return;
        }
        // Slides up by its own measured height; removal and the next notice happen only in the end
        // action.
        mBanner.animate().translationY(-mBanner.getHeight()).setDuration(BANNER_SLIDE_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                removeBanner(true);
            }
        }).start();
    }

    /**
     * @param next go on with the next queued notice
     */
    private void removeBanner(boolean next) {
        // Makes removal idempotent when both the cancel path and an animation end reach it.
        if (mBanner == null) {
            return;
        }
        if (mBanner.getParent() != null) {
            ((ViewGroup) mBanner.getParent()).removeView(mBanner);
        }
        mBanner = null;
        notifyViewListeners(false);
        if (next) {
            // Only a completed slide-out continues the queue; cancelAnimation() passes false.
            PushController.showNext();
        }
    }

    /**
     * Links are stored without scheme ("7/news/12", "chat-detail/…"); web links open in the in-app
     * web view.
     */
    private static void openLink(String link) {
        // The literal text "null" is also treated as no link.
        if (link == null || link.isEmpty() || link.equals("null")) {
            return;
        }
        if (link.startsWith("http://") || link.startsWith("https://")) {
            ViewController.getInstance().changeFragment(link, false, false, true);
        } else if (link.contains("://")) {
            ViewController.getInstance().deepLinkNavigation(link);
        } else {
            ViewController.getInstance().deepLinkNavigation(Utils.generateDeeplink(link, ""));
        }
    }

    private void notifyViewListeners(boolean opened) {
        for (INotification.INotificationView listener : new ArrayList<>(mViewListeners)) {
            if (opened) {
                listener.onNotificationOpened(mViewType);
            } else {
                listener.onNotificationClosed(mViewType);
            }
        }
    }

    private void registerPushReceiver(Context context) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast carries only ids, so nothing is queued unless the notification was
                // stored before the broadcast.
                Notifications notification = findNotification(intent);
                if (notification != null) {
                    PushController.addToPending(notification, true, true);
                }
            }
        };
        IntentFilter filter = new IntentFilter(IntentDefinitions.Push.ACTION);
        // RECEIVER_NOT_EXPORTED and the three-argument overload exist from Android 13. They keep
        // broadcasts from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * The notification the push broadcast refers to (stored before it was sent): a chat by its
     * notification id, anything else by its reference id, in the given convention.
     */
    private static Notifications findNotification(Intent intent) {
        String type = intent.getStringExtra(IntentDefinitions.Push.EXTRA_TYPE);
        // Read as Object because it is matched raw for chats but as text for reference ids, e.g. a
        // long 42 becomes "42".
        Object pushId = intent.getExtras() != null ? intent.getExtras().get(IntentDefinitions.Push.EXTRA_PUSH_ID) : null;
        // A missing convention id becomes -1 in the query.
        long conventionId = intent.getLongExtra(IntentDefinitions.Push.EXTRA_CONVENTION_ID, -1);
        if (type == null || pushId == null) {
            return null;
        }
        WhereCondition byId = NotificationConst.eNotificationType.CHAT.name().equals(type)
                ? NotificationsDao.Properties.Notification_id.eq(pushId)
                : NotificationsDao.Properties.Reference_id.eq(String.valueOf(pushId));
        List<Notifications> found = DatabaseController.getDaoSession().getNotificationsDao().queryBuilder()
                .where(byId, NotificationsDao.Properties.Convention_id.eq(conventionId), NotificationsDao.Properties.Type.eq(type))
                .orderDesc(NotificationsDao.Properties.Id).limit(1).list();
        return found.isEmpty() ? null : found.get(0);
    }
}
