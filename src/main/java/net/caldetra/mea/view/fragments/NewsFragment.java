/*
 * Lists the convention's news through NewsListViewAdapter and shows a placeholder when the list is
 * empty. onStart reloads the adapter and registers with the network controller, so finished
 * offline-data downloads reload it again. onStop unregisters, so those reloads happen only while
 * the fragment is started. initDeepLinkParams stores a news id, and the next onStart consumes it
 * by pushing a NewsDetailsFragment.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.database.customQueries.NewsQueries;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.view.adapter.NewsListViewAdapter;

/**
 * The convention's news (drawer key "news"), refreshed with the offline data. A deep link
 * "news/<id>" opens that news item's details.
 */
public class NewsFragment extends MeaFragment {

    private static final String TAG = "NewsFragment";

    private String mName;
    private NewsListViewAdapter mAdapter;
    private TextView mPlaceholder;
    /**
     * -1 means no pending deep link.
     */
    private long mDeepLinkNewsId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.list_fragment, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());
        ListView listView = (ListView) layout.findViewById(R.id.listView);
        // the rows draw their own dividers
        listView.setDivider(null);
        mAdapter = new NewsListViewAdapter(mActivity);
        listView.setAdapter(mAdapter);
        enableSaveListViewPosition(listView);
        mPlaceholder = (TextView) layout.findViewById(R.id.placeholderText);
        mPlaceholder.setText(L.get("features//news//label//lbl_placeholder"));
        mPlaceholder.setTextColor(mColors.getLighterFontColor());
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPiwikTracker.trackScreenView(PiwikTracker.NEWS, null, mActivity.getApplicationContext());
        // Entries on the back stack mean this screen was pushed, so it shows the back button
        // instead of the menu button.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            enableBackButton();
        } else {
            enableMenuButton();
        }
        setTitle(mName);
        refresh();
        // Registered here and removed in onStop, so network callbacks arrive only between the two.
        mNetworkController.addNetworkListener(this);

        if (mDeepLinkNewsId != -1) {
            News news = NewsQueries.getInstance().getNewsById(String.valueOf(mDeepLinkNewsId), currentConvention, true);
            // Cleared before the result is used, so a later onStart, for example on returning from
            // the details, neither reopens the item nor repeats a failed lookup.
            mDeepLinkNewsId = -1;
            if (news != null) {
                // The found object is handed over, so NewsDetailsFragment skips its own database
                // load.
                mViewController.changeFragment(new NewsDetailsFragment(news), true, true, false);
            } else {
                Log.w(TAG, "news of the link not found");
            }
        }
    }

    @Override
    public void onStop() {
        mNetworkController.removeNetworkListener(this);
        super.onStop();
    }

    private void refresh() {
        mAdapter.refreshData();
        // The placeholder follows the adapter's count after every reload.
        mPlaceholder.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNetworkTaskFinished(EEventType type, Object... data) {
        super.onNetworkTaskFinished(type, data);
        // Reloads only for offline-data results, only while isValidViewState is set, and only when
        // the first value is not the text "-1".
        if (type == EEventType.getOfflineData && isValidViewState && data.length > 0 && !"-1".equals(data[0])) {
            refresh();
        }
    }

    /**
     * "news/<id>" opens the news item once the list is shown.
     */
    @Override
    public boolean initDeepLinkParams(String query) {
        // E.g. "news/17" splits into "news" and "17" and sets the id to 17. Plain "news" has one
        // part, leaves the id at -1 and still returns true. "news/abc" returns false.
        String[] params = query.split("/");
        if (params.length > 1) {
            try {
                mDeepLinkNewsId = Long.parseLong(params[1]);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
}
