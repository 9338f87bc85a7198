/*
 * Shows the leaderboard stored for the current convention right away, then refreshes it over the
 * network. onCreateView builds the list adapter and calls showLeaderboard, which reads the ranking
 * from GamificationQueries and fills the own-rank header from the login profile. onStart and a
 * pull-to-refresh both call requestLeaderboard, which runs LeaderboardRequest on the thread pool.
 * When the request reports status 200, the callback calls showLeaderboard again. bindRow fills
 * each row with the person loaded from the local database. The row for the logged-in user is
 * highlighted.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.GamificationQueries;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.LeaderboardRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;

/**
 * The leaderboard of the current convention: the own place and points (logged in), then every
 * ranked person. The stored ranking is shown at once; LeaderboardRequest refreshes it on start and
 * on pull.
 */
public class GamificationOverviewFragment extends MeaFragment {

    private static final String TAG = GamificationOverviewFragment.class.getSimpleName();

    private String mName;
    private View mLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds the ranked profiles; showLeaderboard clears and refills it in place.
     */
    private ArrayAdapter<ConventionProfile> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.gamification_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        mLayout.findViewById(R.id.ownRankLayout).setBackgroundColor(mColors.getLighterBackgroundColor());

        // The layout resource is only passed to the base constructor; rows are inflated and bound
        // in getView.
        mAdapter = new ArrayAdapter<ConventionProfile>(mActivity, R.layout.item_leaderboard, new ArrayList<ConventionProfile>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused; bindRow sets every field, including the background, so
                // nothing is left over from an earlier entry.
                View row = convertView != null ? convertView : LayoutInflater.from(mActivity).inflate(R.layout.item_leaderboard, parent, false);
                bindRow(row, getItem(position));
                return row;
            }
        };
        ListView list = (ListView) mLayout.findViewById(R.id.leaderboardList);
        list.setAdapter(mAdapter);
        enableSaveListViewPosition(list);

        mSwipeRefreshLayout = (SwipeRefreshLayout) mLayout.findViewById(R.id.swipeContainer);
        mSwipeRefreshLayout.setColorSchemeColors(mColors.getCorporateLinkColor());
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestLeaderboard();
            }
        });
        // The stored ranking is shown before any request, so the list is filled while the refresh
        // runs.
        showLeaderboard();
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(L.get("generalui//label//lbl_gamification"));
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            enableBackButton();
        } else {
            enableMenuButton();
        }
        // Every start asks for a fresh ranking.
        requestLeaderboard();
    }

    private void requestLeaderboard() {
        // The spinner is switched on here and switched off only in the callback, and only if the
        // fragment is still added with a valid view.
        mSwipeRefreshLayout.setRefreshing(true);
        LeaderboardRequest request = new LeaderboardRequest(BaseRequest.eIndicator.notification, "", true) {
            @Override
            protected void interrupted() {
                // After an interruption, a new request is started, and it switches the spinner on
                // again.
                requestLeaderboard();
            }
        };
        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object status) {
                if (!isAdded() || !isValidViewState) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                // Comparing Integer.valueOf(200) with the status also handles a null or
                // non-Integer status without an exception. Any status other than 200 shows a toast
                // and keeps the current list.
                if (Integer.valueOf(200).equals(status)) {
                    showLeaderboard();
                } else {
                    Toast.makeText(mActivity, L.get("generalui//alert//alertmessage//alert_msg_internet_error"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Runs on the thread pool rather than AsyncTask's serial default executor, so it does not
        // wait behind other tasks.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showLeaderboard() {
        // The list is cleared before the stored ranking is added again, so repeated calls do not
        // pile up entries.
        mAdapter.clear();
        mAdapter.addAll(GamificationQueries.getInstance().getLeaderboard());
        MeaRegularTextView noEntries = (MeaRegularTextView) mLayout.findViewById(R.id.noEntries);
        noEntries.setText(L.get("features//gamification//label//lbl_no_ranking"));
        noEntries.setTextColor(mColors.getLighterFontColor());
        // The no-ranking text shows only when the stored ranking is empty.
        noEntries.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);

        View ownLayout = mLayout.findViewById(R.id.ownRankLayout);
        ownLayout.setVisibility(mSessionController.isLoggedIn() ? View.VISIBLE : View.GONE);
        if (mSessionController.isLoggedIn()) {
            Profile profile = mSessionController.getLoginData().getProfile();
            MeaMediumTextView ownRank = (MeaMediumTextView) ownLayout.findViewById(R.id.ownRank);
            // A rank of 0 or less shows "-": rank 5 gives the place label and " 5", and rank 0
            // gives the place label and " -".
            ownRank.setText(L.get("features//gamification//label//lbl_place") + " " + (profile.getMemberRank() > 0 ? profile.getMemberRank() : "-"));
            ownRank.setTextColor(mColors.getFontColor());
            MeaMediumTextView ownPoints = (MeaMediumTextView) ownLayout.findViewById(R.id.ownPoints);
            ownPoints.setText(profile.getMemberPoints() + " " + L.get("features//gamification//label//lbl_points_short"));
            ownPoints.setTextColor(mColors.getCorporateLinkColor());
        }
    }

    private void bindRow(View row, ConventionProfile entry) {
        // The person may be missing from the local database. Its names then become empty, and the
        // image model is null, so only the letter tile shows.
        Person person = mDaoSession.getPersonDao().load(entry.getPerson_id());
        String firstName = person != null ? person.getFirstname() : "";
        String lastName = person != null ? person.getLastname() : "";
        // The row belongs to the user when its person id equals the login profile's member id,
        // which is checked only while logged in.
        boolean own = mSessionController.isLoggedIn()
                && entry.getPerson_id().equals(mSessionController.getLoginData().getProfile().getMemberId());
        row.setBackgroundColor(own ? mColors.getLighterBackgroundColor() : mColors.getBackgroundColor());

        MeaMediumTextView rank = (MeaMediumTextView) row.findViewById(R.id.rank);
        rank.setText(String.valueOf(entry.getRank()));
        rank.setTextColor(mColors.getFontColor());
        MeaRegularTextView name = (MeaRegularTextView) row.findViewById(R.id.personName);
        // Trimming removes the joining space when one name is empty: "Ann" + " " + "" becomes
        // "Ann".
        name.setText((firstName + " " + lastName).trim());
        name.setTextColor(mColors.getFontColor());
        MeaRegularTextView points = (MeaRegularTextView) row.findViewById(R.id.points);
        // A missing score is shown as 0 points.
        points.setText((entry.getScore() != null ? entry.getScore() : 0) + " " + L.get("features//gamification//label//lbl_points_short"));
        points.setTextColor(mColors.getCorporateLinkColor());

        RoundedImageViewGlide image = (RoundedImageViewGlide) row.findViewById(R.id.personImage);
        image.setOval(true);
        // The placeholder is a letter tile made from the two names, so it appears whenever there
        // is no thumbnail and also while the image loads.
        MeaGlide.with(this).load(person != null ? person.getThumbnailPath() : null)
                .apply(new RequestOptions().placeholder(new BitmapDrawable(mActivity.getResources(),
                        new LetterTileProvider(mActivity).getLetterTile(firstName, lastName))).dontAnimate())
                .into(image);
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
