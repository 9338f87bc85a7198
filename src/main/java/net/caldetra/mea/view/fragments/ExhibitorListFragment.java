/*
 * Lists the current convention's exhibitors sorted by name, case-insensitively. onCreateView
 * connects one adapter to the shared mExhibitors list and sets up the empty-list placeholder.
 * onStart reloads the list through refresh and registers for network events, and onStop
 * unregisters. Each finished offline-data download calls refresh again. The inner adapter reads
 * mExhibitors directly, so refresh changes that list in place and then notifies the adapter.
 * Tapping a row opens ExhibitorDetailsFragment with that exhibitor's id.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.ExhibitorDao;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.adapter.MeaBaseAdapter;
import net.caldetra.mea.view.adapter.PersonListAdapter;

/**
 * The convention's exhibitors (drawer key "exhibitors") by name, with their favourite stars for a
 * logged-in user; a row opens the exhibitor's details. Refreshed with the offline data.
 */
public class ExhibitorListFragment extends MeaFragment {

    private static final String TAG = "ExhibitorListFragment";

    private String mName;
    /**
     * Final because the inner adapter reads this same instance: refresh clears and refills it
     * rather than replacing it.
     */
    private final List<Exhibitor> mExhibitors = new ArrayList<>();
    private ExhibitorAdapter mAdapter;
    private TextView mPlaceholder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.list_fragment, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());
        ListView listView = (ListView) layout.findViewById(R.id.listView);
        mAdapter = new ExhibitorAdapter();
        listView.setAdapter(mAdapter);
        enableSaveListViewPosition(listView);
        mPlaceholder = (TextView) layout.findViewById(R.id.placeholderText);
        mPlaceholder.setText(L.get("features//exhibitors//label//lbl_placeholder"));
        mPlaceholder.setTextColor(mColors.getLighterFontColor());
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPiwikTracker.trackScreenView(PiwikTracker.EXHIBITORS, null, mActivity.getApplicationContext());
        // With entries on the back stack the toolbar shows a back button; otherwise it shows the
        // menu button.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            enableBackButton();
        } else {
            enableMenuButton();
        }
        setTitle(mName);
        refresh();
        // Registered after the first refresh and removed again in onStop, so each start and stop
        // pair adds and removes exactly one listener.
        mNetworkController.addNetworkListener(this);
    }

    @Override
    public void onStop() {
        mNetworkController.removeNetworkListener(this);
        super.onStop();
    }

    private void refresh() {
        mExhibitors.clear();
        mExhibitors.addAll(mDaoSession.getExhibitorDao().queryBuilder()
                .where(ExhibitorDao.Properties.Convention_id.eq(currentConvention))
                .orderRaw("lower(" + ExhibitorDao.Properties.Name.columnName + ")").list());
        // The adapter reads mExhibitors directly, so it must be notified after the list is
        // refilled.
        mAdapter.notifyDataSetChanged();
        // The placeholder shows only when the query returned no exhibitors.
        mPlaceholder.setVisibility(mExhibitors.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNetworkTaskFinished(EEventType type, Object... data) {
        super.onNetworkTaskFinished(type, data);
        // Only offline-data events trigger a refresh, and only while the view is valid, so that
        // the adapter and placeholder exist. An event with no data, or whose first item is "-1",
        // does not refresh.
        if (type == EEventType.getOfflineData && isValidViewState && data.length > 0 && !"-1".equals(data[0])) {
            refresh();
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

    private class ExhibitorAdapter extends MeaBaseAdapter {

        @Override
        public int getCount() {
            return mExhibitors.size();
        }

        @Override
        public Object getItem(int position) {
            return mExhibitors.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the database ids of the exhibitors.
            return mExhibitors.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. Every view below is set on each call, so a reused row never keeps
            // the previous exhibitor's logo, name, star or click target.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.item_person, parent, false);
            }
            final Exhibitor exhibitor = mExhibitors.get(position);
            // Without a link, a null model is loaded so that Glide shows the placeholder in place
            // of a recycled row's old logo.
            MeaGlide.with(ExhibitorListFragment.this)
                    .load(Utils.hasContent(exhibitor.getPicturelink()) ? exhibitor.getPicturelink() : null)
                    .apply(new RequestOptions().dontAnimate().placeholder(R.drawable.logoplatzhalter))
                    .into((ImageView) convertView.findViewById(R.id.personImage));
            TextView name = (TextView) convertView.findViewById(R.id.personName);
            name.setText(exhibitor.getName());
            name.setTextColor(mColors.getFontColor());
            // The person-row layout is reused here; its info line is hidden for exhibitors.
            convertView.findViewById(R.id.personInfo).setVisibility(View.GONE);

            ImageView favorite = (ImageView) convertView.findViewById(R.id.personFavorite);
            // The star is hidden for a logged-out user but is still bound, which keeps a recycled
            // row consistent.
            favorite.setVisibility(mSessionController.isLoggedIn() ? View.VISIBLE : View.GONE);
            PersonListAdapter.bindFavorite(favorite, exhibitor);
            // The listener is replaced on every bind so that it opens the exhibitor now shown in
            // the row, not an earlier one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id goes through the details fragment's argument constructor, so a
                    // re-created details screen still has it.
                    mViewController.changeFragment(new ExhibitorDetailsFragment(exhibitor.getId()), true, true, false);
                }
            });
            // The base implementation is called after binding; its return value is ignored and
            // convertView is returned.
            super.getView(position, convertView, parent);
            return convertView;
        }
    }
}
