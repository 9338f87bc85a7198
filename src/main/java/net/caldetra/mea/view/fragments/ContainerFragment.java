/*
 * Shows a list of events in a grid, with a search box that filters it, header buttons for entering
 * or scanning an event code, a slide-down menu of legal pages, and pull-to-refresh. onCreateView
 * inflates the layout into mLayout and restyles the status bar and the SearchView's inner widgets;
 * onStart then wires every listener, builds the grid and starts the version check and the instance
 * load. Both requests run on the AsyncTask thread pool, and each one starts again from its
 * interrupted() hook. The swipe handler, its one-minute timer and the search listener all share
 * mAbleToRefresh, so a recent refresh or a non-blank query blocks swipe reloads.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.market.InstancesRequest;
import net.caldetra.mea.network.request.market.MarketVersionRequest;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.adapter.EventListRecyclerViewAdapter;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.dialogs.ContainerEnterInstanceDialogHelper;

public class ContainerFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Tag for the Log call in onCreateView.
     */
    private static final String TAG = ContainerFragment.class.getSimpleName();

    /**
     * Hidden while the search box has focus and shown again when search mode ends.
     */
    private RelativeLayout headerLayout;

    /**
     * Root view inflated in onCreateView; every later findViewById goes through it, so onStart and
     * all click handlers depend on onCreateView having run first.
     */
    private View mLayout;

    /**
     * Created in onStart; its item view types decide grid span sizes and its filter serves the
     * search box.
     */
    private EventListRecyclerViewAdapter mEventAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SearchView searchEventView;

    /**
     * Assigned in insertMoreFunctionality and hidden while search mode is active.
     */
    private ImageView moreButton;

    /**
     * Gate for pull-to-refresh: false for one minute after a swipe reload and while the search
     * query is non-blank.
     */
    private boolean mAbleToRefresh = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView" );
        mLayout = inflater.inflate(R.layout.container_fragment, container, false);

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so older devices keep their
        // default status bar; the window comes from Controller's current activity rather than
        // getActivity().
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = Controller.getInstance().getCurrentActivity().getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // While FLAG_TRANSLUCENT_STATUS is set the window ignores setStatusBarColor, so it
            // must be cleared before the white colour and dark status icons take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(Color.WHITE);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        searchEventView = (SearchView) mLayout.findViewById(R.id.searchEvent);
        headerLayout = (RelativeLayout) mLayout.findViewById(R.id.headerLayout);

        // Dropping focus and making the view unfocusable keeps the search box from grabbing focus
        // and opening the keyboard when the screen first appears.
        if (searchEventView.hasFocus()){
            searchEventView.clearFocus();
        }
        searchEventView.setFocusable(false);
        searchEventView.setOnQueryTextListener(this);

        // SearchView's inner views have no public ids, so they are looked up by framework id name
        // through Utils.getAndroidResId; the query text gets a grey hint, black text and a 14sp
        // size.
        EditText search_text = (EditText) this.searchEventView.findViewById(Utils.getAndroidResId(searchEventView, "search_src_text"));
        search_text.setHintTextColor(this.searchEventView.getContext().getResources().getColor(R.color.grey155));
        search_text.setTextColor(Color.BLACK);
        search_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        ImageView searchIcon = (ImageView) this.searchEventView.findViewById(Utils.getAndroidResId(searchEventView, "search_mag_icon"));
        searchIcon.getDrawable().setColorFilter(this.searchEventView.getContext().getResources().getColor(R.color.grey155), PorterDuff.Mode.SRC_ATOP);

        ImageView closeIcon = (ImageView) this.searchEventView.findViewById(Utils.getAndroidResId(searchEventView, "search_close_btn"));
        closeIcon.getDrawable().setColorFilter(this.searchEventView.getContext().getResources().getColor(R.color.grey155), PorterDuff.Mode.SRC_ATOP);

        // Making the search plate transparent removes the default background drawn behind the text
        // field.
        View v = searchEventView.findViewById(Utils.getAndroidResId(searchEventView, "search_plate"));
        v.setBackgroundColor(this.searchEventView.getContext().getResources().getColor(R.color.transparent));

        // Strips padding and left margins from every view inside the SearchView so the text starts
        // flush with its edge.
        trimChildMargins(searchEventView);

        RelativeLayout al = (RelativeLayout) mLayout.findViewById(R.id.animationLayout);
        // getLayoutTransition returns null unless the layout enables animated layout changes, so
        // this line relies on animationLayout declaring them; here they are shortened to 200 ms.
        al.getLayoutTransition().setDuration(200);

        return mLayout;
    }

    /**
     * Depth-first walk: each child's own subtree is trimmed before the child itself gets zero
     * padding and, if it has margin params, a zero left margin. The root vg keeps its own padding.
     * For a SearchView holding a LinearLayout that holds an EditText, the EditText is trimmed
     * first, then the LinearLayout.
     */
    private void trimChildMargins(@NonNull ViewGroup vg){
        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++){
            View child = vg.getChildAt(i);
            if (child instanceof ViewGroup){
                trimChildMargins((ViewGroup) child);
            }
            // Only MarginLayoutParams carry margins; other param types are skipped and only their
            // padding is cleared.
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if(lp instanceof ViewGroup.MarginLayoutParams){
                ((ViewGroup.MarginLayoutParams) lp).leftMargin = 0;
            }
            child.setPadding(0,0,0,0);
        }
    }

    /**
     * Runs on every start, so listeners, the adapter and both requests are set up again each time
     * the fragment comes back to the foreground.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Order matters: insertMoreFunctionality assigns moreButton, which the search listeners
        // use, and initSwipeToRefresh assigns mSwipeRefreshLayout before reqMarketInstances calls
        // setRefreshing on it.
        insertMoreFunctionality();
        initSwipeToRefresh();
        final MeaRegularTextView cancelSearch = (MeaRegularTextView) mLayout.findViewById(R.id.cancelSearch);
        cancelSearch.setTextColor(Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.meaBlue));
        cancelSearch.disableColorChange();
        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setQuery with an empty string and no submit still triggers
                // onQueryTextChange(""), which clears the filter and re-enables swipe refresh.
                searchEventView.setQuery("", false);
                searchEventView.clearFocus();
                headerLayout.setVisibility(View.VISIBLE);
                cancelSearch.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
            }
        });
        // Gaining focus enters search mode. Losing focus leaves it only when the query is empty,
        // so a typed filter stays on screen with Cancel visible until Cancel is tapped.
        searchEventView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    headerLayout.setVisibility(View.GONE);
                    cancelSearch.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.GONE);
                }else{
                    if(searchEventView.getQuery().length() == 0) {
                        headerLayout.setVisibility(View.VISIBLE);
                        cancelSearch.setVisibility(View.GONE);
                        moreButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        final MeaRegularTextView catalogLabel = (MeaRegularTextView) mLayout.findViewById(R.id.catalogLabel);
        catalogLabel.setTypeface(Typeface.DEFAULT_BOLD);
        final LinearLayout eventCodeButton = (LinearLayout) mLayout.findViewById(R.id.eventCodeButton);
        eventCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContainerEnterInstanceDialogHelper.createDialog(null).show();
            }
        });
        ImageView keyIcon = (ImageView) mLayout.findViewById(R.id.keyIcon);
        keyIcon.setColorFilter(Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.meaBlue), PorterDuff.Mode.SRC_ATOP);
        final LinearLayout scannerButton = (LinearLayout) mLayout.findViewById(R.id.scannerButton);
        scannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner screen is opened through changeFragment with the same three flags
                // the legal-page items use.
                ViewController.getInstance().changeFragment(new EventCodeScannerFragment(), true, true, false);
            }
        });

        final RecyclerView eventRecyclerView = (RecyclerView) mLayout.findViewById(R.id.eventRecyclerView);

        mEventAdapter = new EventListRecyclerViewAdapter();

        // Tablets get four grid columns and phones two.
        final int maxColumns = Utils.isTablet(getActivity()) ? 4 : 2;

        final GridLayoutManager layoutManager = new GridLayoutManager(eventRecyclerView.getContext(), maxColumns);
        // On a phone, maxColumns is 2: an item of view type 2 takes span 1, so two sit side by
        // side, while any other type takes span 2 and fills its own row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 2 takes a single column, every other type spans the whole row
                return mEventAdapter.getItemViewType(position) == 2 ? 1 : maxColumns;
            }
        });
        // Not fixed size, because filtering and reloads change the item count.
        eventRecyclerView.setHasFixedSize(false);
        eventRecyclerView.setLayoutManager(layoutManager);
        eventRecyclerView.setAdapter(mEventAdapter);

        // The version check and the instance load run at the same time on the thread pool; neither
        // waits for the other.
        reqMarketVersion();
        reqMarketInstances(null);
    }

    private void insertMoreFunctionality() {

        moreButton = (ImageView) mLayout.findViewById(R.id.moreButton);
        moreButton.setColorFilter(Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.meaBlue));

        // Both slides move by 40% of the parent's height over 300 ms: the in-animation starts 40%
        // above the menu's place and ends there, and the out-animation goes the other way.
        final float moveDownPos = 0.4f;
        final Animation animTopIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -moveDownPos, Animation.RELATIVE_TO_PARENT, 0.0f);
        animTopIn.setDuration(300);

        final Animation animTopOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -moveDownPos);
        animTopOut.setDuration(300);
        // The menu and clickToHideMoreButton are hidden only when the slide-out ends, so the menu
        // stays visible while it moves and a tap during that time starts the slide-out again.
        animTopOut.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                mLayout.findViewById(R.id.moreLayout).setVisibility(View.GONE);
                mLayout.findViewById(R.id.clickToHideMoreButton).setVisibility(View.GONE);
            }

            @Override public void onAnimationRepeat(Animation animation) {}
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout more = (LinearLayout) mLayout.findViewById(R.id.moreLayout);
                // Toggle: a GONE menu is shown and slides in; any other state slides out, and the
                // listener on animTopOut hides it at the end.
                if(more.getVisibility() == View.GONE) {
                    more.setVisibility(View.VISIBLE);
                    // clickToHideMoreButton is shown together with the menu; tapping it slides the
                    // menu out.
                    mLayout.findViewById(R.id.clickToHideMoreButton).setVisibility(View.VISIBLE);

                    more.clearAnimation();
                    more.startAnimation(animTopIn);
                }else{
                    more.clearAnimation();
                    more.startAnimation(animTopOut);
                }
            }
        });

        mLayout.findViewById(R.id.clickToHideMoreButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout more = (LinearLayout) mLayout.findViewById(R.id.moreLayout);
                if(more.getVisibility() == View.VISIBLE) {
                    more.clearAnimation();
                    more.startAnimation(animTopOut);
                }
            }
        });

        // Each legal item opens ContainerImprintFragment with a different IMPRINT_ID (imprint 0,
        // privacy 1, terms 2, licences 5) and then slides the menu out if it is still visible.
        MeaRegularTextView imprint = (MeaRegularTextView) mLayout.findViewById(R.id.imprintItem);
        imprint.disableColorChange();
        imprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContainerImprintFragment fragment = new ContainerImprintFragment();
                Bundle args = new Bundle();
                args.putInt("IMPRINT_ID", 0);
                fragment.setArguments(args);
                ViewController.getInstance().changeFragment(fragment, true, true, false);
                LinearLayout more = (LinearLayout) mLayout.findViewById(R.id.moreLayout);
                if(more.getVisibility() == View.VISIBLE) {
                    more.clearAnimation();
                    more.startAnimation(animTopOut);
                }
            }
        });
        // Same flow as the imprint item, with IMPRINT_ID 2.
        MeaRegularTextView terms = (MeaRegularTextView) mLayout.findViewById(R.id.termsItem);
        terms.disableColorChange();
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContainerImprintFragment fragment = new ContainerImprintFragment();
                Bundle args = new Bundle();
                args.putInt("IMPRINT_ID", 2);
                fragment.setArguments(args);
                ViewController.getInstance().changeFragment(fragment, true, true, false);
                LinearLayout more = (LinearLayout) mLayout.findViewById(R.id.moreLayout);
                if(more.getVisibility() == View.VISIBLE) {
                    more.clearAnimation();
                    more.startAnimation(animTopOut);
                }
            }
        });
        // Same flow, with IMPRINT_ID 1.
        MeaRegularTextView privacy = (MeaRegularTextView) mLayout.findViewById(R.id.privacyItem);
        privacy.disableColorChange();
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContainerImprintFragment fragment = new ContainerImprintFragment();
                Bundle args = new Bundle();
                args.putInt("IMPRINT_ID", 1);
                fragment.setArguments(args);
                ViewController.getInstance().changeFragment(fragment, true, true, false);
                LinearLayout more = (LinearLayout) mLayout.findViewById(R.id.moreLayout);
                if(more.getVisibility() == View.VISIBLE) {
                    more.clearAnimation();
                    more.startAnimation(animTopOut);
                }
            }
        });
        // Same flow, with IMPRINT_ID 5.
        MeaRegularTextView library = (MeaRegularTextView) mLayout.findViewById(R.id.licenseItem);
        library.disableColorChange();
        library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContainerImprintFragment fragment = new ContainerImprintFragment();
                Bundle args = new Bundle();
                args.putInt("IMPRINT_ID", 5);
                fragment.setArguments(args);
                ViewController.getInstance().changeFragment(fragment, true, true, false);
                LinearLayout more = (LinearLayout) mLayout.findViewById(R.id.moreLayout);
                if(more.getVisibility() == View.VISIBLE) {
                    more.clearAnimation();
                    more.startAnimation(animTopOut);
                }
            }
        });
    }

    private void initSwipeToRefresh() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mLayout.findViewById(R.id.eventSwipeRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A permitted swipe clears the flag, schedules it to be set again after 60,000 ms
                // and reloads. Example: a swipe at 0 s loads, a swipe at 30 s only stops the
                // spinner, and a swipe at 61 s loads again. Clearing the search query also sets
                // the flag, even inside that minute.
                if (mAbleToRefresh) {
                    mAbleToRefresh = false;
                    // The runnable is posted on the view's handler, so it runs on the UI thread
                    // like the other writes to the flag.
                    mSwipeRefreshLayout.getHandler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mAbleToRefresh = true;
                        }
                    }, 1 * 1000 * 60);

                    reqMarketInstances(null);
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }

    /**
     * Checks the result string: "can update" shows the optional update screen unless MainActivity
     * says it was already shown, and "must update" shows the forced version. Any other value or
     * type is ignored. If the request is interrupted, a fresh request is started.
     */
    private void reqMarketVersion() {

        new MarketVersionRequest(){
            @Override
            protected void interrupted(){
                reqMarketVersion();
            }
        }.setCallbackWithParams(
                new BaseRequest.CallbackWithParams() {
                    @Override
                    public void callback(Object params) {
                        if(params instanceof String) {
                            String res = (String) params;

                            switch (res) {
                                case "can update":

                                    // Casting requires the current activity to be a MainActivity;
                                    // anything else throws ClassCastException.
                                    if(!((MainActivity) Controller.getInstance().getCurrentActivity()).wasAppUpdatePossibilityAlreadyShown()) {
                                        ViewController.getInstance().addFragment(MeaUpdateFragment.newInstance(false), true, true, true);
                                    }
                                    break;
                                case "must update":
                                    ViewController.getInstance().addFragment(MeaUpdateFragment.newInstance(true), true, true, true);
                                    break;
                            }
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Turns the spinner on, then passes code to the task as its execution parameter; both callers
     * here pass null. The callback ignores its params, only tells the adapter to re-read its data,
     * and then stops the spinner. If the request is interrupted, it is re-issued with the same
     * code.
     */
    private void reqMarketInstances(final String code) {
        mSwipeRefreshLayout.setRefreshing(true);

        new InstancesRequest(){
            @Override
            protected void interrupted(){
                reqMarketInstances(code);
            }
        }.setCallbackWithParams(
                new BaseRequest.CallbackWithParams() {
                    @Override
                    public void callback(Object params) {
                        mEventAdapter.customNotifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, code);
    }

    /**
     * Returning false leaves submit to SearchView's default handling, because filtering already
     * happens on every text change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // A blank or whitespace-only query such as "  " clears the filter and re-enables swipe
        // refresh. Any other text filters with the untrimmed text and blocks swipe refresh.
        // Returning true marks the change as handled.
        if (newText.trim().isEmpty()) {
            mAbleToRefresh = true;
            mEventAdapter.getFilter().filter("");
        } else {
            mAbleToRefresh = false;
            mEventAdapter.getFilter().filter(newText);
        }

        return true;
    }
}
