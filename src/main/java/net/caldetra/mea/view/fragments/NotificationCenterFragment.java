/*
 * Lists locally stored notifications and keeps them in step with the server. refresh fills
 * mNotifications from the DAO, and the inner NotificationAdapter reads that same list directly, so
 * each change is followed by notifyDataSetChanged. onStart shows the local rows first and then
 * starts a NotificationRequest; a 200 answer reloads the list. Deleting flags a row, reloads, and
 * starts another request whose action depends on whether any rows still wait for sync.
 */
package net.caldetra.mea.view.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.model.greenDao.NotificationsDao;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.NotificationRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.adapter.MeaBaseAdapter;

/**
 * The notification centre (drawer key "notification-center"): the convention's and the app-wide
 * notifications, newest first. Tapping one follows its link; deleting one hides it here and
 * reports it to the server with the next request.
 */
public class NotificationCenterFragment extends MeaFragment {

    private static final String TAG = "NotificationCenterFragment";

    private String mName;
    /**
     * Shared by refresh and the adapter; final, so the adapter always reads the same list object.
     */
    private final List<Notifications> mNotifications = new ArrayList<>();
    private NotificationAdapter mAdapter;
    private TextView mPlaceholder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.list_fragment, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());
        ListView listView = (ListView) layout.findViewById(R.id.listView);
        mAdapter = new NotificationAdapter();
        listView.setAdapter(mAdapter);
        mPlaceholder = (TextView) layout.findViewById(R.id.placeholderText);
        mPlaceholder.setText(L.get("features//notificationcenter//label//lbl_placeholder"));
        mPlaceholder.setTextColor(mColors.getLighterFontColor());
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPiwikTracker.trackScreenView(PiwikTracker.NOTIFICATION_CENTER, null, mActivity.getApplicationContext());
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            enableBackButton();
        } else {
            enableMenuButton();
        }
        setTitle(mName);
        refresh();
        sendNotificationRequest();
    }

    private void refresh() {
        mNotifications.clear();
        // Convention id -1 selects app-wide entries, which are shown alongside the current
        // convention's; a null deleted flag counts as not deleted. The two whereOr groups are
        // combined with AND, so a row of the current convention flagged deleted is left out.
        mNotifications.addAll(mDaoSession.getNotificationsDao().queryBuilder()
                .whereOr(NotificationsDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionLong()),
                        NotificationsDao.Properties.Convention_id.eq(-1L))
                .whereOr(NotificationsDao.Properties.Deleted.isNull(), NotificationsDao.Properties.Deleted.eq(false))
                .orderDesc(NotificationsDao.Properties.Unix_ts).list());
        mAdapter.notifyDataSetChanged();
        mPlaceholder.setVisibility(mNotifications.isEmpty() ? View.VISIBLE : View.GONE);
        // The drawer counter follows every reload, but only once the drawer fragment exists.
        if (MainMenuFragment.isMainMenuFragmentInitialized()) {
            MainMenuFragment.getInstance().updateMenuCounter();
        }
    }

    /**
     * Pulls the list; entries deleted here and not yet reported are sent along (post).
     */
    private void sendNotificationRequest() {
        // An anonymous subclass, so an interrupted request starts a new one.
        NotificationRequest request = new NotificationRequest(BaseRequest.eIndicator.notification, "", true) {
            @Override
            protected void interrupted() {
                sendNotificationRequest();
            }
        };
        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object result) {
                // The result must equal the Integer 200. Any other result, or a view no longer
                // valid, leaves the list unchanged.
                if (isValidViewState && Integer.valueOf(200).equals(result)) {
                    refresh();
                }
            }
        });
        // Uses post while any rows need syncing and get otherwise. The thread pool executor lets
        // the request run in parallel instead of queuing behind other AsyncTasks.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, NotificationQueries.getInstance().getNeedSyncNotifications().isEmpty()
                ? NotificationRequest.eActionType.get : NotificationRequest.eActionType.post);
    }

    private void delete(Notifications notification) {
        // Only flagged, so the row stays in the database; refresh then drops it by its deleted
        // flag.
        notification.setDeleted(true);
        mDaoSession.getNotificationsDao().update(notification);
        refresh();
        sendNotificationRequest();
    }

    /**
     * Links come with the app's scheme, without one ("chat-detail/…", from a push) or as web
     * addresses, which open in the in-app web view.
     */
    private void open(String link) {
        // The literal text "null" is treated like a missing link.
        if (link == null || link.isEmpty() || link.equals("null")) {
            return;
        }
        // An http or https link opens in the in-app web view. "chat-detail/5" gets the app's
        // prefix through generateDeeplink. A link already containing "://" is passed on unchanged.
        if (link.startsWith("http://") || link.startsWith("https://")) {
            mViewController.changeFragment(link, false, false, true);
        } else {
            mViewController.deepLinkNavigation(link.contains("://") ? link : Utils.generateDeeplink(link, ""));
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    private class NotificationAdapter extends MeaBaseAdapter {

        @Override
        public int getCount() {
            return mNotifications.size();
        }

        @Override
        public Object getItem(int position) {
            return mNotifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mNotifications.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so every text and listener below is set again each time, leaving no
            // stale content in a recycled row.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.item_notification, parent, false);
            }
            final Notifications notification = mNotifications.get(position);
            // A missing timestamp gives an empty date; otherwise e.g. 1700000000 becomes
            // 1700000000000 ms before formatting and conversion to the dateTime style.
            TextView date = (TextView) convertView.findViewById(R.id.notificationDate);
            // unix_ts is in seconds
            date.setText(notification.getUnix_ts() == null ? "" : Format.convert(Format.ORIGIN_DATE_TIME_FORMAT
                    .format(new Date(notification.getUnix_ts() * 1000)), Format.eDateTimeFormats.dateTime));
            date.setTextColor(mColors.getLighterFontColor());
            TextView title = (TextView) convertView.findViewById(R.id.notificationTitle);
            title.setText(notification.getTitle());
            title.setTextColor(mColors.getFontColor());
            TextView message = (TextView) convertView.findViewById(R.id.notificationMessage);
            message.setText(Utils.prepareContent(notification.getMessage()));
            message.setTextColor(mColors.getFontColor());
            ImageView delete = (ImageView) convertView.findViewById(R.id.notificationDelete);
            delete.setColorFilter(mColors.getCorporateLinkColor());
            // The listener captures this row's notification, so a tap acts on the item shown now,
            // not on the one the recycled row held before.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(notification);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(notification.getLink());
                }
            });
            super.getView(position, convertView, parent);
            return convertView;
        }
    }
}
