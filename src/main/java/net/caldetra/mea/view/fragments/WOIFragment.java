/*
 * Shows one wall of ideas as a list of posts, loaded from the local database by the wall id passed
 * in the fragment arguments, and keeps it current while the screen is visible. onStart sets up the
 * title bar, registers for network events and starts the feed. requestFeed downloads posts in the
 * background, and showFeed redraws the adapter from stored data. A self-reposting Runnable reloads
 * the feed every 60 seconds. onResume, onPause and the adapter's WOIUpdateControl calls start and
 * stop that reload loop, so at most one chain of reloads stays queued.
 */
package net.caldetra.mea.view.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.HttpURLConnection;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.PushController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.controll.manager.MeaVisibilityManager;
import net.caldetra.mea.model.greenDao.WallOfIdea;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.WoiFeedRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.adapter.WOIAdapter;
import net.caldetra.mea.view.customViews.MeaMenuIconTextView;
import net.caldetra.mea.view.customViews.MeaRelativeLayout;

public class WOIFragment extends MeaFragment {

    private final static String TAG = WOIFragment.class.getSimpleName();
    /**
     * Static, so every instance of this fragment shares one name through getName and setName.
     */
    private static String mName;
    /**
     * Static and overwritten by each onCreateView that has arguments. 0 selects the menu button
     * and 1 the back button in onStart.
     */
    private static int mNavType = 0;

    private long mWallId;

    private RelativeLayout noEntriesLayout;

    private RecyclerView mWoiRecyclerView;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private WallOfIdea mWall;
    private WOIAdapter mWOIAdapter;
    private View.OnClickListener mOnPostClick;
    private Handler mFeedUpdateHandler;
    private Runnable mFeedUpdateRunnable;
    private WOIUpdateControl updateControl;
    private MeaConnectionManager mConnection;
    private MeaVisibilityManager mVisibility;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Without arguments mWall stays null, and onStart then calls errorHandling instead of
        // starting the feed.
        Bundle b = getArguments();
        if (b != null) {
            mNavType = b.getInt("woi_nav");
            mWallId = b.getLong("woi_id");
            mWall = mDaoSession.getWallOfIdeaDao().load(mWallId);
        }

        MeaRelativeLayout layout = (MeaRelativeLayout) inflater.inflate(R.layout.woi_fragment, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());

        noEntriesLayout = (RelativeLayout) layout.findViewById(R.id.errorLayout);
        TextView mErrorText = (TextView) noEntriesLayout.findViewById(R.id.noEntries);
        mErrorText.setText(Utils.prepareContent(L.get("features//schedule//label//lbl_no_match")));
        mErrorText.setTextColor(mColors.getLighterFontColor());
        mErrorText.setTypeface(Typeface.DEFAULT_BOLD);

        ((MeaMenuIconTextView) noEntriesLayout.findViewById(R.id.searchIcon)).setTextColor(mColors.getLighterFontColor());

        mWOIAdapter = new WOIAdapter(mActivity, mWall);

        View listTopSpacing = new View(mActivity);
        listTopSpacing.setBackgroundColor(mColors.getBackgroundColor());
        listTopSpacing.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 8));

        mFeedUpdateHandler = new Handler();
        // Each tick reposts itself after 60 s. The loop runs until removeCallbacks is called in
        // onPause, in pause(), or before a repost in onResume.
        mFeedUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "*** Woi Post Feed Update Tick ***");
                requestFeed();
                mFeedUpdateHandler.postDelayed(this, 60000); //60s
            }
        };

        // The adapter uses this to suspend the periodic reload and to restart it after a delay.
        updateControl = new WOIUpdateControl() {
            @Override
            public void pause() {
                mSwipeRefreshLayout.setRefreshing(false);
                mFeedUpdateHandler.removeCallbacks(mFeedUpdateRunnable);
            }

            @Override
            public void resume(long delay) {
                // A like answered after onPause must not restart the ticks of a left wall.
                if (!isResumed()) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(true);
                mFeedUpdateHandler.postDelayed(mFeedUpdateRunnable, delay);
            }
        };

        mWOIAdapter.setUpdateControl(updateControl);

        //recyclerview
        mWoiRecyclerView = (RecyclerView) layout.findViewById(R.id.woiRecyclerView);
        // Tablets use a two-column staggered grid and phones a single vertical list.
        if (Utils.isTablet(mActivity)) {
            mWoiRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL));
        } else {
            mWoiRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        }
        mWoiRecyclerView.setAdapter(mWOIAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipeContainer);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestFeed();
            }
        });

        mOnPostClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPostFragment();
            }
        };

        mConnection = MeaConnectionManager.getInstance();
        mVisibility = MeaVisibilityManager.getInstance();
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "onStart");
        if (mWall != null) {
            mPiwikTracker.trackScreenView("wall-of-ideas/" + String.valueOf(mWallId),
                    mWall.getName(), mActivity.getApplicationContext());
            updateTitle(0);

            // Any other mNavType value leaves both the left button and the post button unchanged.
            switch (mNavType) {
                case 0:
                    enableMenuButton();
                    // Posting is offered when login is enabled or when the wall accepts anonymous
                    // posts. Otherwise the right button is removed.
                    if (mGlobalPreferences.getLoginEnabled() || mWall.getAnonymousAllowed()) {
                        enableRightMultiPurposeButton(L.get("generalui//button//btn_post"), R.drawable.write_post, mOnPostClick);
                    } else {
                        disableRightMultiPurposeButton();
                    }
                    break;
                case 1:
                    enableBackButton();
                    if (mGlobalPreferences.getLoginEnabled() || mWall.getAnonymousAllowed()) {
                        enableRightMultiPurposeButton(L.get("generalui//button//btn_post"), R.drawable.write_post, mOnPostClick);
                    } else {
                        disableRightMultiPurposeButton();
                    }
                    break;
            }

            // Paired with endAppVisibilityTask and removeNetworkListener in onDestroyView.
            mVisibility.startAppVisibilityTask();
            mNetworkController.addNetworkListener(this);
            startFeed();

            showInfoPopup();
        } else {
            errorHandling();
        }
        PushController.resumePendingQueue();
        // Tapping the title scrolls the list back to the top.
        setTitleBarTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWoiRecyclerView != null) {
                    mWoiRecyclerView.smoothScrollToPosition(0);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        checkVisibility();
        if (mWall != null) {
            // startFeed in onStart has already queued a tick. Removing it first leaves a single 60
            // s chain instead of two parallel ones.
            mFeedUpdateHandler.removeCallbacks(mFeedUpdateRunnable);
            mFeedUpdateHandler.postDelayed(mFeedUpdateRunnable, 60000); //60s
        }
    }

    @Override
    public void onPause() {
        // Stops the tick chain. onResume posts a new one.
        mFeedUpdateHandler.removeCallbacks(mFeedUpdateRunnable);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        mVisibility.endAppVisibilityTask();
        mNetworkController.removeNetworkListener(this);
        super.onDestroyView();
    }

    /**
     * A new post queues a feed reload (WOIPostRequest); shows the posts it stored.
     */
    @Override
    public void onNetworkTaskFinished(EEventType type, Object... data) {
        super.onNetworkTaskFinished(type, data);
        // Redraws only for a successful feed event, and only while the view is still usable.
        if (type == EEventType.getWOIPostFeed && "200".equals(data[0]) && isValidViewState) {
            showFeed();
        }
    }

    /**
     * No deep-link parameters are read; returning true accepts any input.
     */
    @Override
    public boolean initDeepLinkParams(String mSavedText) {
        return true;
    }

    /**
     * A count of 1 or less, or up to 2 on a tablet, is treated as no entries. For example, a
     * tablet adapter with 2 items shows the empty layout, and one with 3 shows the list.
     */
    private void checkVisibility() {
        if (mWOIAdapter.getItemCount() <= 1 || (Utils.isTablet(mActivity) && mWOIAdapter.getItemCount() <= 2)) {
            mWoiRecyclerView.setVisibility(View.GONE);
            noEntriesLayout.setVisibility(View.VISIBLE);
        } else {
            mWoiRecyclerView.setVisibility(View.VISIBLE);
            noEntriesLayout.setVisibility(View.GONE);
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

    /**
     * Shows the empty layout at once when the adapter has nothing. When offline it draws stored
     * posts instead of requesting.
     */
    private void startFeed() {
        if (mWOIAdapter.getItemCount() == 0) {
            mWoiRecyclerView.setVisibility(View.GONE);
            noEntriesLayout.setVisibility(View.VISIBLE);
        }

        if (mConnection.isNetworkConnected()) {
            requestFeed();
        } else {
            showFeed();
        }
        // Starts the periodic loop, which onResume replaces right afterwards.
        mFeedUpdateHandler.postDelayed(mFeedUpdateRunnable, 60000); //60s
    }

    /**
     * Requests nothing while offline or while the app is in the background, and only clears the
     * refresh spinner in that case.
     */
    private void requestFeed() {
        boolean okToRun = mConnection.isNetworkConnected() && !mVisibility.isInBackGround();
        if (okToRun) {
            mSwipeRefreshLayout.setRefreshing(true);
            WoiFeedRequest woiFeedRequest = new WoiFeedRequest() {
                @Override
                protected void interrupted() {
                    requestFeed();
                }
            };
            woiFeedRequest.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
                @Override
                public void callback(Object response) {
                    // Only an Integer response equal to 200 clears the spinner and redraws. Other
                    // responses leave the spinner as it is.
                    if (response instanceof Integer) {
                        int result = (int) response;
                        if (result == HttpURLConnection.HTTP_OK) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            showFeed();
                        }
                    }
                }
            });
            // Runs on the thread pool executor so it does not queue behind other AsyncTasks, with
            // the wall id passed as a string.
            woiFeedRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(mWallId));
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The list is made visible first, then checkVisibility may hide it again if the adapter holds
     * too few items.
     */
    private void showFeed() {
        mWoiRecyclerView.setVisibility(View.VISIBLE);
        mWOIAdapter.customNotifyDataSetChanged();
        checkVisibility();
    }

    /**
     * A count of 0 gives the bare wall name, and 3 gives "Name (3)".
     */
    private void updateTitle(int count) {
        String title = mWall.getName();
        if (count != 0) {
            title += " (" + count + ")";
        }

        setTitle(title);
    }


    private void showInfoPopup() {
        String wallInfo = mWall.getInfo();
        // Shown once per wall. After display, the flag is stored for this wall id together with
        // the current convention string.
        if (!mGlobalPreferences.getWOIPopupShown(mWallId) && Utils.hasContent(wallInfo)) {
            new AlertDialog.Builder(mActivity)
                    .setMessage(wallInfo)
                    .setPositiveButton(L.get("generalui//button//btn_ok"), null)
                    .create().show();
            mGlobalPreferences.setWOIPopupShown(mWallId, mGlobalPreferences.getCurrentConventionString());
        }
    }

    /**
     * Returns true, and shows a login prompt, only when the wall refuses anonymous posts and
     * nobody is logged in. Confirming ends the no-login session and opens the login screen, or the
     * global splash screen when login is disabled.
     */
    private boolean showAnonWarning() {
        boolean showWarning = !mWall.getAnonymousAllowed() && !mSessionController.isLoggedIn();
        if (showWarning) {
            DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSessionController.stopNoLoginSession();

                    if (mGlobalPreferences.getLoginEnabled()) {
                        MeaFragment loginFragment = ViewController.getInstance().fragmentFactory("feature", "login", "login", null, true);
                        Bundle args = new Bundle();
                        args.putBoolean("fromConvention", true);
                        loginFragment.setArguments(args);
                        ViewController.getInstance().changeFragment(loginFragment, false, false);
                    } else {
                        FragmentTransaction fTransaction = getFragmentManager().beginTransaction()
                                .replace(R.id.mainView, new SplashscreenGlobalFragment());
                        ViewController.getInstance().performFragmentTransaction(fTransaction);
                    }
                }
            };
            Utils.alert(L.get("generalui//alert//alerttitle//alert_title_advice"),
                    L.get("features//wallofidea//alert//alertmessage//alert_msg_login_first"),
                    L.get("generalui//button//btn_cancel"), L.get("features//login//button//btn_login"), null, onOkClick, mActivity);
        }
        return showWarning;
    }

    private void goToPostFragment() {
        if (!showAnonWarning()) {
            Bundle b = new Bundle();
            b.putLong("woi_id", mWallId);
            b.putBoolean("woi_anon", mWall.getAnonymousAllowed());

            WOIPostFragment woiPostFragment = new WOIPostFragment();
            woiPostFragment.setArguments(b);

            FragmentTransaction fTransaction = getFragmentManager().beginTransaction();
            // Phones replace the wall with the post form. Tablets add the form on top and keep the
            // wall underneath.
            if (!Utils.isTablet(mActivity)) {
                fTransaction = fTransaction.replace(R.id.mainView, woiPostFragment);
            } else {
                fTransaction = fTransaction.add(R.id.mainView, woiPostFragment);
            }

            // Back navigation returns from the post form to this wall.
            fTransaction = fTransaction.addToBackStack("WOI_POST");

            ViewController.getInstance().performFragmentTransaction(fTransaction);
        }
    }

    /**
     * Implemented inside onCreateView, where pause stops the spinner and the queued tick, and
     * resume restarts them after the given delay if the fragment is resumed.
     */
    public interface WOIUpdateControl {
        void pause();

        void resume(long delay);
    }

}
