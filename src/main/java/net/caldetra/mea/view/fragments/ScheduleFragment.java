/*
 * Shows an agenda of events for one day at a time, with a horizontal day bar, filters and text
 * search. onCreateView loads the days, optionally limited by ScheduleContext, and picks a starting
 * day. onStart then builds the event list and the day bar. On phones it adds a filter button that
 * opens AgendaFilterFragment and a row of active-filter chips; on tablets it builds an inline
 * filter panel. Each filter change updates mFilterList, passes it to EventListAdapterBase and
 * usually calls refreshDayList, which recomputes which days still have matching content. Static
 * fields keep the selected day, the title and two flags across fragment instances.
 */
package net.caldetra.mea.view.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.database.customQueries.DayQueries;
import net.caldetra.mea.interfaces.AgendaFilterCallbacks;
import net.caldetra.mea.interfaces.IOnResume;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.interfaces.SearchNotifier;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockCategory;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.util.AgendaFilterHelper;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.exporter.ScheduleExporter;
import net.caldetra.mea.view.adapter.EventListAdapterBase;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaFilterButton;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaMenuIconTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.MeaRelativeLayout;

/**
 * Receives callbacks for network tasks, search text, agenda filter changes, dialog dismissal and
 * user data sync. The network and user data listeners are registered in onStart and removed in
 * onDestroyView.
 */
public class ScheduleFragment extends MeaFragment implements NetworkControllerListener, SearchView.OnQueryTextListener, AgendaFilterCallbacks, DialogInterface.OnDismissListener, UserDataHelper.UserDataListener {
    private static final String TAG = ScheduleFragment.class.getSimpleName();
    private RecyclerView mEventList;
    private MeaButton mResetFilterButton;
    private View mScheduleView;
    /**
     * Static, so it outlives this instance. setBackFromEventDetailsTrue and initDeepLinkParams set
     * it to true, which makes onCreateView keep mSelectedDay and makes onResume reapply the search
     * text. onResume and onDestroyView reset it to false.
     */
    private static boolean mBackFromEventDetails = false;
    /**
     * Set through setEventHasChanged. onStart consumes it once by clearing it and calling
     * refreshDayList.
     */
    private static boolean mEventHasChanged = false;
    /**
     * Days shown in the day bar, in query order. Index i here matches index i in
     * mDayItemContainer, and markDayInDaySelectionBar relies on that pairing.
     */
    private List<Day> mDaysList;
    /**
     * Ids of days that have at least one block or custom event passing the current filters and the
     * context restrictions. Days not in this list are drawn at half alpha in the bar.
     */
    private List<Long> mDayIdListWithContent;
    /**
     * Static title shared by all instances, returned by getName and shown while the day bar is not
     * pushed past half its height.
     */
    private static String mName;
    /**
     * Static selected day. It survives view recreation, and onCreateView keeps it only when
     * mBackFromEventDetails is true.
     */
    private static Day mSelectedDay;
    /**
     * Inflated day item views, kept parallel to mDaysList. For each item, child 0 is read as the
     * day text view and child 1 as the today icon.
     */
    private List<View> mDayItemContainer;
    private EventListAdapterBase mEventAdapter;
    DialogInterface.OnDismissListener mOnFilterDismissListener;
    /**
     * Full date text of the last marked day, set in markDayInDaySelectionBar. It becomes the title
     * once the day bar is scrolled more than half away, or when only one day exists on a phone.
     */
    private String mLongDateName = "";
    private String mRoomIcon = "\ue9f4";
    private final MeaUserManager mCurrentUserPreferences = MeaUserManager.getInstance();
    /**
     * Filters the user picked, in the order they were added. It is passed to AgendaFilterFragment
     * and to the adapter. scheduleExporter adds an uncategorized entry to it only for the duration
     * of an export.
     */
    private List<AgendaFilterHelper.FilterData> mFilterList = new ArrayList<>();
    private RelativeLayout mErrorLayout;
    private TextView mErrorText;
    private LinearLayout mDayAndFilterLayout;
    private MeaFilterButton mFilterButton;
    /**
     * Restrictions on what the agenda shows: days, categories, room, planner-only and
     * booking-only, plus feature flags. onCreate creates a default one only if none was set
     * through setScheduleContext first.
     */
    private ScheduleContext scheduleContext;
    /**
     * Argument key; onCreateView reads the same literal "fromDetail".
     */
    public static String ARGS = "fromDetail";

    public void setScheduleContext(ScheduleContext scheduleContext) {
        this.scheduleContext = scheduleContext;
    }
    public ScheduleContext getScheduleContext() {
        return scheduleContext;
    }

    private IOnResume iOnResume;
    /**
     * Kept so that dayMenuControl can remove the previous listener before adding a new one.
     * Without that, each rebuild would stack another listener that moves the bar.
     */
    private RecyclerView.OnScrollListener mDayBarScrollListener;

    private HorizontalScrollView mDaySelection;

    /**
     * Height of the day selection area in pixels, read from the current activity when the fragment
     * object is created. It is the upper bound for mOffset.
     */
    private int mMax = (int) Controller.getInstance().getCurrentActivity().getResources().getDimension(R.dimen.scheduleDaySelectionHeight);
    /**
     * Pixels by which the day and filter bar is currently pushed up on phones, kept between 0 and
     * mMax by the scroll listener. It is an instance field, so it survives view recreation within
     * one fragment object.
     */
    private int mOffset = 0;
    /**
     * Number of categories and rooms loaded for the tablet panel; a zero hides the matching
     * section and its divider.
     */
    private int mCategoryCounter = 0;
    private int mRoomCounter = 0;
    /**
     * Comes from the "fromDetail" argument and chooses the back button over the menu button in
     * onStart and in the filter dismiss listener.
     */
    private boolean mComeFromEventDeatil = false;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A context injected before onCreate is kept; otherwise all later code reads a default
        // context, so it never has to check for null.
        if(scheduleContext == null) {
            scheduleContext = new ScheduleContext();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mDayItemContainer = new ArrayList<>();
        // getDaysList assigns mDaysList itself and refills mDayIdListWithContent. A null days list
        // means all days.
        mDaysList = getDaysList(scheduleContext.days);
        // A normal entry clears the static selection and picks the saved agenda day, or the first
        // day. Returning from details or a deep link keeps the day set by the static setter.
        if (!mBackFromEventDetails){
            mSelectedDay = null;
            initStartDayAndCategory();
        }
        if(getArguments() != null && getArguments().getBoolean("fromDetail")) {
            mComeFromEventDeatil = true;
        }
        mScheduleView = inflater.inflate(R.layout.schedule, container, false);
        mScheduleView.setBackgroundColor(mColors.getBackgroundColor());
        return mScheduleView;
    }


    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        mPiwikTracker.trackScreenView("agenda", null, mActivity.getApplicationContext());
        if (mComeFromEventDeatil) {
            enableBackButton();
        } else {
            enableMenuButton();
        }

        // Restores the title that matches the bar's scroll state. For example, with mMax 120 and a
        // kept mOffset of 70, 70 > 60 shows the long date instead of the name.
        if (mOffset > mMax/2){
            setTitle(mLongDateName);
        } else {
            setTitle(mName);
        }

        // Both registrations are undone in onDestroyView.
        mNetworkController.addNetworkListener(this);
        UserDataHelper.addUserDataListener(this);

        mEventList = (RecyclerView) mScheduleView.findViewById(R.id.eventList);
        mEventList.setBackgroundColor(mColors.getBackgroundColor());
        mEventList.setLayoutManager(new LinearLayoutManager(mActivity));

        mErrorLayout = (RelativeLayout) mScheduleView.findViewById(R.id.errorLayout);
        ((MeaMenuIconTextView) mErrorLayout.findViewById(R.id.searchIcon)).setTextColor(mColors.getLighterFontColor());

        mErrorText = (TextView) mScheduleView.findViewById(R.id.noEvent);
        mErrorText.setText(Utils.prepareContent(L.get("features//schedule//label//lbl_no_match")));
        mErrorText.setTextColor(mColors.getLighterFontColor());
        mErrorText.setTypeface(Typeface.DEFAULT_BOLD);

        mEventAdapter = new EventListAdapterBase();

        mEventAdapter.setScheduleContext(scheduleContext);

        // Lets the adapter trigger this fragment's onResume, which reapplies filters and refreshes
        // the empty state.
        iOnResume = new IOnResume() {
            @Override
            public void callOnResume() {
                ScheduleFragment.this.onResume();
            }
        };

        mEventAdapter.setOnResumeNotifier(iOnResume);

        // mSelectedDay may still be null here when no days exist.
        mEventAdapter.displayEventsByDay(mSelectedDay);

        mEventList.setAdapter(mEventAdapter);
        enableSaveRecyclerViewPosition(mEventList);
        mDaySelection = (HorizontalScrollView) mScheduleView.findViewById(R.id.daySelectionScrollView);
        // Builds the day bar. It must run after mEventList, mDaySelection and mEventAdapter are
        // set, because it calls setDayPadding and, on phones, attaches a scroll listener to the
        // list.
        dayMenuControl();
        // The flag is cleared before refreshing so the refresh happens once per setEventHasChanged
        // call.
        if (mEventHasChanged){
            mEventHasChanged = false;
            refreshDayList();
        }

        // On the first visit to the agenda, jumps to the first day that is today or later and
        // saves it as the agenda day. For example, with days on the 10th, 11th and 12th and now
        // being the 11th, the 10th is neither today nor after now, and the 11th matches isToday.
        // If every day is past, the selection is unchanged.
        if (mGlobalPreferences.getAgendaFirstVisit()){
            mGlobalPreferences.setAgendaFirstVisit(false, mGlobalPreferences.getCurrentConventionString());
            int counter = 0;

            Calendar c = Calendar.getInstance();

            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.MINUTE, 0);

            Date currentTime = Calendar.getInstance().getTime();
            for (Day currentDay : mDaysList) {
                String dateFormatTarget = mGlobalPreferences.getDateFormat();
                SimpleDateFormat inFormat;
                // The "DMY" preference selects the DE parser and every other value selects the EN
                // one; the same rule is used in markDayInDaySelectionBar and dayMenuControl.
                if (dateFormatTarget.equals("DMY")) {
                    inFormat = Format.DAY_FORMAT_DE;
                } else {
                    inFormat = Format.DAY_FORMAT_EN;
                }

                try {
                    Date dayDate = inFormat.parse(currentDay.getDay_date());
                    if (DateUtils.isToday(dayDate.getTime()) || dayDate.after(currentTime)) {
                        // counter follows the for-each position, so it indexes the same day as
                        // currentDay.
                        setDay(mDaysList.get(counter).getId());
                        markDayInDaySelectionBar(mSelectedDay);
                        mCurrentUserPreferences.setAgendaDay(mDaysList.get(counter).getId());
                        mEventAdapter.displayEventsByDay(mSelectedDay);
                        break;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                counter++;
            }
        }

        // On phones these callbacks use mDayAndFilterLayout and mFilterButton, which are only
        // assigned further down in this method.
        enableSearchButtonTitlebar(this, null, new SearchNotifier() {
            @Override
            public void searchIsEnabled() {
                if (!Utils.isTablet(mActivity)) {
                    mDayAndFilterLayout.setVisibility(View.GONE);
                    mFilterButton.setVisibility(View.GONE);
                } else {
                    mScheduleView.findViewById(R.id.filterScrollView).setVisibility(View.GONE);
                    mScheduleView.findViewById(R.id.dayLayout).setVisibility(View.GONE);
                    ((RelativeLayout.LayoutParams)mScheduleView.findViewById(R.id.eventList).getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                }
            }

            @Override
            public void searchIsDisabled() {
                if (!Utils.isTablet(mActivity)) {
                    mDayAndFilterLayout.setVisibility(View.VISIBLE);
                    mFilterButton.setVisibility(View.VISIBLE);
                } else {
                    mScheduleView.findViewById(R.id.filterScrollView).setVisibility(View.VISIBLE);
                    mScheduleView.findViewById(R.id.dayLayout).setVisibility(View.VISIBLE);
                    ((RelativeLayout.LayoutParams)mScheduleView.findViewById(R.id.eventList).getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                }
            }
        });

        // The export action runs scheduleExporter only when the context allows export.
        if (scheduleContext.isExportable) {
            enableExport(scheduleExporter);
        } else {
            disableExport();
        }

        // On phones, filters are edited in a separate fragment and active ones show as removable
        // chips. On tablets, the filter panel is built inline with checkmark items.
        if (!Utils.isTablet(mActivity)) {
            mDayAndFilterLayout = (LinearLayout) mScheduleView.findViewById(R.id.dayFilterLinearLayout);
            mScheduleView.findViewById(R.id.labelActiveFilter).setVisibility(View.GONE);
            mScheduleView.findViewById(R.id.filterHorizontalScrollView).setBackgroundColor(mColors.getLighterBackgroundColor());
            mScheduleView.findViewById(R.id.active_filter_bar).setVisibility(View.GONE);
            // When the filter fragment closes, this restores the status bar colour on Lollipop and
            // later, rebuilds the chips, restores the navigation button and reapplies the filters
            // to the list.
            mOnFilterDismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mActivity.getWindow().setStatusBarColor(mColors.getCorporateColorDark());
                    }

                    addToActiveSlider();

                    if (mComeFromEventDeatil) {
                        enableBackButton();
                    } else {
                        enableMenuButton();
                    }

                    mEventAdapter.notifyDataSetChanged(mFilterList);
                    checkVisibility();
                }
            };
            mFilterButton = (MeaFilterButton) mScheduleView.findViewById(R.id.filterButton);
            final ScheduleFragment fragment = this;
            mFilterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the filter fragment also puts the day bar fully back into view when
                    // there are days.
                    mViewController.addFragment(new AgendaFilterFragment(fragment, mOnFilterDismissListener, mFilterList, scheduleContext), true, true, true);

                    if (mDaysList.size() > 0) {
                        //init daySelection for slide bar
                        mOffset = 0;
                        mDayAndFilterLayout.setTranslationY(0);
                    }

                }
            });

            if(!scheduleContext.isFilterAvailable) {
                mFilterButton.setVisibility(View.GONE);
            }

            // Needs mFilterButton to be set, since it writes the filter counter on it.
            addToActiveSlider();
        } else {
            if(!scheduleContext.isFilterAvailable) {
                mScheduleView.findViewById(R.id.filterScrollView).setVisibility(View.GONE);
                // Without filters, the event list takes the full width that the panel would share.
                mScheduleView.findViewById(R.id.eventList).getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
            } else {
                ImageView categoryFilterIcon = (ImageView) mScheduleView.findViewById(R.id.tabletFilterIcon);
                categoryFilterIcon.getDrawable().setColorFilter(mColors.getLighterFontColor(), PorterDuff.Mode.SRC_ATOP);
                mScheduleView.findViewById(R.id.filterLayoutTablet).setBackgroundColor(mColors.getLighterBackgroundColor());
                mScheduleView.findViewById(R.id.filterScrollView).setBackgroundColor(mColors.getLighterBackgroundColor());

                MeaRegularTextView categoryFilterLabel = (MeaRegularTextView) mScheduleView.findViewById(R.id.filterLabel);
                categoryFilterLabel.setText(L.get("features//schedule//label//lbl_filter_options"));
                categoryFilterLabel.setTextColor(mColors.getLighterFontColor());

                MeaRegularTextView catFilterTextView = (MeaRegularTextView) mScheduleView.findViewById(R.id.categoryFilterLabel);
                catFilterTextView.setText(L.get("features//schedule//label//lbl_category"));
                catFilterTextView.setTextColor(mColors.getLighterFontColor());

                MeaRegularTextView roomFilterTextView = (MeaRegularTextView) mScheduleView.findViewById(R.id.roomFilterLabel);
                roomFilterTextView.setText(L.get("features//schedule//label//lbl_room"));
                roomFilterTextView.setTextColor(mColors.getLighterFontColor());

                LinearLayout container = (LinearLayout) mScheduleView.findViewById(R.id.generalContainer);
                // onStart runs on every start, so the general items are cleared before they are
                // added again.
                container.removeAllViews();

                AgendaFilterHelper.FilterData plannerFilterData = new AgendaFilterHelper.FilterData("\uea0f", L.get("features//schedule//label//lbl_my_planner"), null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.GENERAL);
                AgendaFilterHelper.FilterData runningFilterData = new AgendaFilterHelper.FilterData("\uea00", L.get("features//schedule//label//lbl_currently_running"), null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.GENERAL);

                // Order of general items: planner first. When logged in, bookings (if the booking
                // preference is on), then currently running, then reminder last. Otherwise
                // currently running is last. Only the last added item gets isLast true.
                addGeneralItemToFilter(plannerFilterData, false);

                if (SessionController.getInstance().isLoggedIn()) {
                    AgendaFilterHelper.FilterData alarmFilterData = new AgendaFilterHelper.FilterData("\uea09", L.get("features//schedule//label//lbl_reminder"), null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.GENERAL);
                    AgendaFilterHelper.FilterData bookingFilterData = new AgendaFilterHelper.FilterData("\ue9ca", L.get("features//schedule//label//lbl_bookings"), null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.GENERAL);
                    if(mGlobalPreferences.getBooking()) {
                        addGeneralItemToFilter(bookingFilterData, false);
                    }
                    addGeneralItemToFilter(runningFilterData, false);
                    addGeneralItemToFilter(alarmFilterData, true);
                } else {
                    addGeneralItemToFilter(runningFilterData, true);
                }

                addCategoryItemToFilter();
                addRoomItemToFilter();

                // The uncategorized item is always added to the category container, but it is
                // hidden with the whole section when the query returns no categories.
                if (mCategoryCounter == 0) {
                    catFilterTextView.setVisibility(View.GONE);
                    mScheduleView.findViewById(R.id.categoryContainer).setVisibility(View.GONE);
                    mScheduleView.findViewById(R.id.categoryBottomDivider).setVisibility(View.GONE);
                }

                if (mRoomCounter == 0) {
                    roomFilterTextView.setVisibility(View.GONE);
                    mScheduleView.findViewById(R.id.roomContainer).setVisibility(View.GONE);
                    mScheduleView.findViewById(R.id.roomBottomDivider).setVisibility(View.GONE);
                }

                mResetFilterButton = (MeaButton) mScheduleView.findViewById(R.id.resetFilterButton);
                mResetFilterButton.setText(L.get("features//schedule//label//lbl_reset_filter"));
                // Reset hides the checkmarks in all three containers, empties mFilterList, dims
                // the button and reapplies the empty filter to the list.
                mResetFilterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LinearLayout generalContainer = (LinearLayout) mScheduleView.findViewById(R.id.generalContainer);
                        for (int i = 0; i < generalContainer.getChildCount(); i++) {
                            generalContainer.getChildAt(i).findViewById(R.id.checkmark).setVisibility(View.GONE);
                        }

                        LinearLayout categoryContainer = (LinearLayout) mScheduleView.findViewById(R.id.categoryContainer);
                        for (int i = 0; i < categoryContainer.getChildCount(); i++) {
                            categoryContainer.getChildAt(i).findViewById(R.id.checkmark).setVisibility(View.GONE);
                        }

                        LinearLayout roomContainer = (LinearLayout) mScheduleView.findViewById(R.id.roomContainer);
                        for (int i = 0; i < roomContainer.getChildCount(); i++) {
                            roomContainer.getChildAt(i).findViewById(R.id.checkmark).setVisibility(View.GONE);
                        }

                        mResetFilterButton.setAlpha(0.5f);
                        mFilterList.clear();
                        mEventAdapter.notifyDataSetChanged(mFilterList);

                        checkVisibility();
                    }
                });

                // Half alpha marks the reset button as having nothing to reset.
                if (mFilterList.size() == 0) {
                    mResetFilterButton.setAlpha(0.5f);
                }
            }
        }
        super.onStart();


        // Tapping the title scrolls the event list back to the top.
        setTitleBarTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEventList != null) {
                    mEventList.smoothScrollToPosition(0);
                }
            }
        });
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");

        // After returning from event details with the search bar still open, the search text is
        // applied again so the list shows search results rather than the whole day. On phones the
        // day bar stays hidden while searching.
        if (mBackFromEventDetails && mScheduleView.findViewById(R.id.searchButtonLayout).getVisibility() == View.VISIBLE) {
            // Get reference to the SearchView by doing 'findViewById'
            SearchView searchView = (SearchView) mScheduleView.findViewById(R.id.search_view);

            // Capture the input text area inside the SearchView
            int textViewId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            AutoCompleteTextView tv = (AutoCompleteTextView) searchView.findViewById(textViewId);

            if (!tv.getText().toString().trim().isEmpty()) {
                // Re-apply the current search text
                mEventAdapter.getFilter().filter(tv.getText());
            }

            if (!Utils.isTablet(mActivity)) {
                mDayAndFilterLayout.setVisibility(View.GONE);
            }

            // The day bar is hidden during search, so the list drops its top padding.
            mEventAdapter.setDayPadding(false);
        }

        // Runs on every resume, so the list and empty state always reflect mFilterList.
        mEventAdapter.notifyDataSetChanged(mFilterList);
        checkVisibility();

        // Cleared after use, so only the resume right after a return from details reapplies
        // search.
        mBackFromEventDetails = false;
        if(scheduleContext.room != null) {
            handleRoomPreSelection();
        }

        super.onResume();
    }

    /**
     * When the context is limited to a room and exactly one event is found there, the schedule is
     * replaced by that event's details. Otherwise the back button is shown. This check runs on
     * every onResume while a room is set.
     */
    private void handleRoomPreSelection() {
        List<EventData> currentList = BlockQueries.getInstance().getEventsByRooms(scheduleContext.room);
        if(currentList.size() == 1) {
            mViewController.changeFragment(new EventDetailsFragment(currentList.get(0).mEvent.getId(), currentList.get(0).mBlock.getId()), false, true);
        } else {
            enableBackButton();
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the onStart registrations and clears the return flag, so the next view starts
        // with a fresh day selection unless a static setter runs again.
        mNetworkController.removeNetworkListener(this);
        UserDataHelper.removeUserDataListener(this);
        mBackFromEventDetails = false;
        super.onDestroyView();
    }

    /**
     * Exports the schedule that is currently filtered. If the context preselects category id 0,
     * which fillDayIdListWithContent also treats as uncategorized, an uncategorized filter is
     * added to mFilterList for the export. The finally block removes that same object, so
     * mFilterList is restored even if the export throws.
     */
    private Runnable scheduleExporter = new Runnable() {
        @Override
        public void run() {

            boolean hasUnCatFilter = false;
            AgendaFilterHelper.FilterData unCatExportFilter = null;
            if (scheduleContext.isCatPreFiltered() && scheduleContext.cats.contains(0L)) {
                unCatExportFilter = new AgendaFilterHelper.FilterData(null, AgendaFilterHelper.UNCATEGORIZED_FILTER, null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.CATEGORY);
                mFilterList.add(unCatExportFilter);
                hasUnCatFilter = true;
            }

            // Shows the category column only when the context names at least one real category.
            // For example: cats {0} gives false, {0, 5} gives true, {5} gives true, and an empty
            // or null list gives false.
            boolean showCat = scheduleContext.isCatPreFiltered() && (scheduleContext.cats.size() > 1 || !hasUnCatFilter);

            try {
                // The export query reads the adapter's filter list together with every loaded day,
                // not only the selected one.
                new ScheduleExporter(mActivity).prepareEmailContent(BlockQueries.getInstance().getExportList(mEventAdapter.getFilterList(), mDaysList, showCat));
            } finally {
                if (unCatExportFilter != null) {
                    mFilterList.remove(unCatExportFilter);
                }
            }
        }
    };

    /**
     * Call this before the fragment is recreated; onCreateView will then keep latestDay instead of
     * picking the saved agenda day.
     */
    public static void setBackFromEventDetailsTrue(Day latestDay) {
        mBackFromEventDetails = true;
        mSelectedDay = latestDay;
    }

    /**
     * The next onStart sees the flag and reloads the day list once.
     */
    public static void setEventHasChanged() {
        mEventHasChanged = true;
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
     * Splits the deep link query on "/" and, with exactly two segments, reads the second as a day
     * id. For example, "x/42" selects the day with id 42. A parse failure leaves the id at 0, so
     * setDay falls back to the first day unless a day has id 0. All days are loaded, ignoring
     * context days, and the method always returns true.
     */
    @Override
    public boolean initDeepLinkParams(String query) {
        String[] params = query.split("/");

        mDaysList = getDaysList(null);

        long dayID = 0;

        // Only changing the agenda day is supported; the day id is the second path segment.
        if (params.length == 2) {
            try {
                dayID = Long.parseLong(params[1]);
            } catch (Exception e) {
                Log.w(TAG, "initDeepLinkParams - Can not parse long values.");
            }

            setDay(dayID);
            // Makes the next onCreateView keep the day chosen here.
            mBackFromEventDetails = true;
        }

        return true;
    }

    @Override
    public void onNetworkTaskFinished(EEventType type, Object... data) {
        // Late network results are dropped once the activity is gone or destroyed.
        if (mActivity == null || mActivity.isDestroyed()){
            return;
        }

        // The first extra argument is expected to be a String.
        String result = (String)data[0];

        if (type == EEventType.getOfflineData){
            // The day list is only refreshed for offline data results that are neither null nor
            // "-1", and only when a day is selected, which means the bar was built.
            if (result != null && !result.equals("-1")){
                if (mSelectedDay != null) {
                    Log.e(TAG, "onNetworkTaskFinished refreshDayList");
                    refreshDayList();
                }
            }
        }
    }

    /**
     * Restyles the whole day bar. Every item first gets the unselected colours and an alpha based
     * on content. The item at the day's index is then highlighted, mLongDateName and the month
     * label are set, and the bar scrolls to it. If the day is not in mDaysList, the index is -1,
     * so no item matches and the fallback below highlights the first item.
     */
    private void markDayInDaySelectionBar(Day day){
        if (day != null) {
            final int indexOfDayToMark = getDayIndexByDay(day);
            final int dayItemContainerSize = mDayItemContainer.size();

            boolean dayMarked = false;

            MeaRegularTextView currentDayView;
            ImageView icon;

            for (int IndexForViews = 0; IndexForViews < dayItemContainerSize; IndexForViews++) {
                currentDayView = (MeaRegularTextView) ((MeaRelativeLayout) mDayItemContainer.get(IndexForViews)).getChildAt(0);
                icon = (ImageView) ((MeaRelativeLayout) mDayItemContainer.get(IndexForViews)).getChildAt(1);

                // Removes any previous selected-state drawable before the plain background colour
                // is applied.
                currentDayView.setBackgroundResource(0);
                currentDayView.setTextColor(mColors.getCorporateContrastColor());
                currentDayView.setBackgroundColor(mColors.getCorporateBackgroundColor());
                if(icon.getVisibility() == View.VISIBLE) {
                    icon.setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);
                }
                // Uses the view index to index mDaysList, which is valid only while
                // mDayItemContainer stays parallel to mDaysList.
                if (mDayIdListWithContent.contains(mDaysList.get(IndexForViews).getId())) {
                    currentDayView.setAlpha(1f);
                } else {
                    currentDayView.setAlpha(0.5f);
                }

                if (IndexForViews == indexOfDayToMark){
                    String input = mDaysList.get(indexOfDayToMark).getDay_date();
                    String dateFormatTarget =  mGlobalPreferences.getDateFormat();

                    SimpleDateFormat inFormat;
                    SimpleDateFormat outFormatFull;
                    SimpleDateFormat outFormatMonth;
                    String monthName = "";

                    // Phones use the abbreviated month name and tablets the full one, in German or
                    // English depending on the date format preference.
                    if (dateFormatTarget.equals("DMY")){
                        inFormat = Format.DAY_FORMAT_DE;
                        outFormatFull = Format.createSimpleDateFormat("EEEE, d. MMMM", Locale.GERMAN);
                        if (Utils.isTablet(mActivity)) {
                            outFormatMonth = Format.createSimpleDateFormat("MMMM", Locale.GERMAN);
                        } else {
                            outFormatMonth = Format.createSimpleDateFormat("MMM", Locale.GERMAN);
                        }
                    } else {
                        inFormat = Format.DAY_FORMAT_EN;
                        outFormatFull = Format.createSimpleDateFormat("EEEE, MMMM dd", Locale.ENGLISH);
                        if (Utils.isTablet(mActivity)) {
                            outFormatMonth = Format.createSimpleDateFormat("MMMM", Locale.ENGLISH);
                        } else {
                            outFormatMonth = Format.createSimpleDateFormat("MMM", Locale.ENGLISH);
                        }
                    }

                    try {
                        Date wholeDate = inFormat.parse(input);
                        mLongDateName = outFormatFull.format(wholeDate);
                        monthName = outFormatMonth.format(wholeDate);
                        // Abbreviated month names may end with a period, which is removed before
                        // display.
                        if(monthName.endsWith(".")) {
                            monthName = monthName.substring(0, monthName.length() - 1);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    currentDayView.setBackgroundResource(R.drawable.day_button_selected);
                    // The selected drawable is tinted with the contrast colour and the text
                    // switches to the background colour, which inverts the normal item colours.
                    currentDayView.getBackground().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

                    currentDayView.setTextColor(mColors.getCorporateBackgroundColor());
                    final MeaRegularTextView monthNameTV = (MeaRegularTextView) mScheduleView.findViewById(R.id.monthName);
                    SpannableString ss1 = new SpannableString(monthName);
                    // AbsoluteSizeSpan with dip true sets 17dp for the month name beneath the bold
                    // label.
                    ss1.setSpan(new AbsoluteSizeSpan(17, true), 0, ss1.length(), 0);
                    monthNameTV.setBackgroundColor(mColors.getCorporateBackgroundColor());
                    monthNameTV.setTextColor(mColors.getCorporateContrastColor());
                    monthNameTV.setText(TextUtils.concat(Utils.prepareContent("<b>" + L.get("features//schedule//label//lbl_month") + "</b>"), "\n", ss1));

                    if(icon.getVisibility() == View.VISIBLE) {
                        icon.setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                    }

                    dayMarked = true;

                    // Scrolls after 100 ms to the item's x offset, with each item counted as 50dp.
                    // For example, index 3 scrolls to 150dp converted to pixels.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // automatic scroll to matching day
                            mDaySelection.smoothScrollTo((int) (indexOfDayToMark * Utils.convertDpToPixel(50)), 0);
                        }
                    }, 100);
                }
            }

            // Used when the day was not found. The first item is highlighted and the month label
            // uses that item's tag text, or an empty string if it has no tag.
            if (!dayMarked && dayItemContainerSize > 0){
                currentDayView = (MeaRegularTextView) ((MeaRelativeLayout) mDayItemContainer.get(0)).getChildAt(0);
                currentDayView.setBackgroundResource(R.drawable.day_button_selected);
                currentDayView.getBackground().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);
                currentDayView.setTextColor(mColors.getCorporateBackgroundColor());
                MeaRegularTextView monthNameTV = (MeaRegularTextView) mScheduleView.findViewById(R.id.monthName);
                SpannableString ss1;
                if(currentDayView.getTag() != null) {
                    ss1 = new SpannableString((CharSequence) currentDayView.getTag());
                } else {
                    ss1 = new SpannableString("");
                }
                ss1.setSpan(new AbsoluteSizeSpan(17, true), 0, ss1.length(), 0);
                monthNameTV.setText(TextUtils.concat(Utils.prepareContent("<b>" + L.get("features//schedule//label//lbl_month") + "</b>"), "\n", ss1));
            }
        }
    }

    /**
     * Rebuilds the day bar from scratch. Each day gets one item with a bold day name over its day
     * number, a today icon, an alpha based on content and a click handler that selects the day. It
     * then marks the selected day, decides whether the bar is shown, and on phones attaches the
     * listener that pushes the bar away as the list scrolls.
     */
    private void dayMenuControl() {
        mDaySelection.setVisibility(View.VISIBLE);

        // Cleared together with the layout so the views stay parallel to mDaysList.
        mDayItemContainer.clear();

        LinearLayout dayContainer = (LinearLayout) mScheduleView.findViewById(R.id.dayContainer);
        dayContainer.removeAllViews();
        dayContainer.setBackgroundColor(mColors.getCorporateBackgroundColor());

        for (int IndexForDays = 0; IndexForDays < mDaysList.size(); IndexForDays++) {

            MeaRelativeLayout dayItem =  (MeaRelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.item_day, (ViewGroup) mScheduleView, false);

            final MeaRegularTextView dayTextView = (MeaRegularTextView) dayItem.findViewById(R.id.dayTextView);

            final int dayIndex = IndexForDays;
            dayItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked day is saved as the agenda day, so initStartDayAndCategory picks
                    // it on the next normal entry.
                    mSelectedDay = mDaysList.get(dayIndex);
                    mCurrentUserPreferences.setAgendaDay(mSelectedDay.getId());
                    mEventAdapter.displayEventsByDay(mSelectedDay);
                    mEventAdapter.notifyDataSetChanged(mFilterList);
                    markDayInDaySelectionBar(mSelectedDay);
                    checkVisibility();
                    // Runs after markDayInDaySelectionBar has dimmed days without content, so the
                    // clicked day is always shown at full alpha.
                    dayTextView.setAlpha(1f);
                }
            });


            SimpleDateFormat inFormat;
            SimpleDateFormat outFormatDayName;
            SimpleDateFormat outFormatDayNumber;

            // "-" stays visible when the date cannot be parsed; the catch swallows any exception
            // from parsing or formatting.
            String dayNumber = "-";
            String dayName = "-";

            try {
                String input = mDaysList.get(IndexForDays).getDay_date();
                String dateFormatTarget = mGlobalPreferences.getDateFormat();
                if (dateFormatTarget.equals("DMY")) {
                    inFormat = Format.DAY_FORMAT_DE;
                    outFormatDayNumber = Format.createSimpleDateFormat("dd", Locale.GERMAN);
                    outFormatDayName = Format.createSimpleDateFormat("EEE", Locale.GERMAN);
                } else {
                    inFormat = Format.DAY_FORMAT_EN;
                    outFormatDayNumber = Format.createSimpleDateFormat("dd", Locale.ENGLISH);
                    outFormatDayName = Format.createSimpleDateFormat("EEE", Locale.ENGLISH);
                }

                Date wholeDate = inFormat.parse(input);

                ImageView icon = (ImageView) dayItem.findViewById(R.id.currentDay);
                if (DateUtils.isToday(wholeDate.getTime()))    {
                    icon.setVisibility(View.VISIBLE);
                    icon.setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);
                } else {
                    dayItem.findViewById(R.id.currentDay).setVisibility(View.GONE);
                }

                dayName = outFormatDayName.format(wholeDate);
                dayNumber = outFormatDayNumber.format(wholeDate);
            } catch (Exception e) {}

            SpannableString ss1= new SpannableString(dayNumber);
            ss1.setSpan(new AbsoluteSizeSpan(17, true), 0, ss1.length(), 0);


            // Abbreviated day names can end with a period, which is removed before the bold name
            // is built.
            if(dayName.endsWith(".")) {
                dayName = dayName.substring(0, dayName.length() - 1);
            }

            dayTextView.setText(TextUtils.concat(Utils.prepareContent("<b>" + dayName + "</b>"), "\n", ss1));

            boolean hasContent = false;
            // Compares ids by value. The result matches mDayIdListWithContent.contains, as used in
            // markDayInDaySelectionBar.
            for (Long l : mDayIdListWithContent) {
                if (l.longValue() == mDaysList.get(IndexForDays).getId()) {
                    hasContent = true;
                    break;
                }
            }

            if (hasContent) {
                dayTextView.setAlpha(1f);
            } else {
                dayTextView.setAlpha(0.5f);
            }

            mDayItemContainer.add(dayItem);
            dayContainer.addView(dayItem);
        }


        // Must run after the loop, because it reads mDayItemContainer for styling.
        markDayInDaySelectionBar(mSelectedDay);

        // On phones with zero or one day, the bar and month label are hidden, the list loses its
        // top padding and the title becomes the long date set just above.
        if (mDaysList.size() <= 1 && !Utils.isTablet(mActivity)){
            mDaySelection.setVisibility(View.GONE);
            mEventAdapter.setDayPadding(false);
            mScheduleView.findViewById(R.id.monthName).setVisibility(View.GONE);
            setTitle(mLongDateName);
        } else {
            mEventAdapter.setDayPadding(true);
            mDaySelection.setVisibility(View.VISIBLE);
            mScheduleView.findViewById(R.id.monthName).setVisibility(View.VISIBLE);
        }


        // Phones only; any previous listener is removed first, so repeated rebuilds leave exactly
        // one listener.
        if (!Utils.isTablet(mActivity)) {
            if (mDayBarScrollListener != null) {
                mEventList.removeOnScrollListener(mDayBarScrollListener);
            }
            // Clamps mOffset to 0..mMax and moves the bar up by it, then adds dy only while there
            // is room in the scroll direction. Because the clamp runs before dy is added, the
            // offset can overshoot until the next event. For example, with mMax 120, offset 100
            // and dy 40, the bar moves to -100, the offset becomes 140, and the next call clamps
            // it to 120. The title switches to the long date above mMax/2.
            mDayBarScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (mOffset > mMax) {
                        mOffset = mMax;
                    } else if (mOffset < 0) {
                        mOffset = 0;
                    }

                    mDayAndFilterLayout.setTranslationY(-mOffset);

                    if ((mOffset < mMax && dy > 0) || ((mOffset > 0 && dy < 0))) {
                        mOffset += dy;

                        if (mOffset > mMax / 2) {
                            setTitle(mLongDateName);
                        } else {
                            setTitle(mName);
                        }
                    }
                }
            };
            mEventList.addOnScrollListener(mDayBarScrollListener);
        }
    }

    /**
     * Loads all days for a null list, or only the given ids. It stores the result in mDaysList and
     * recomputes the content day ids. It returns the same list it stored.
     */
    private List<Day> getDaysList(List<Long> dayIds) {
        if(dayIds == null) {
            mDaysList = DayQueries.getInstance().getDayList();
        } else {
            mDaysList = DayQueries.getInstance().getDayList(dayIds);
        }
        fillDayIdListWithContent();
        return mDaysList;
    }

    /**
     * Combines the user filters with the context restrictions, each marked as a CMS filter. It
     * then queries matching blocks and custom events and collects their day ids, keeping only days
     * allowed by the context. Category id 0 becomes the uncategorized filter, and ids with no
     * stored category are skipped. When subsessions are off, a general filter named
     * "excludeNonUserRelevantEvents" is also passed to the queries.
     */
    private void fillDayIdListWithContent() {
        List<AgendaFilterHelper.FilterData> tempFilter = new ArrayList<>();
        tempFilter.addAll(mFilterList);
        if(scheduleContext.cats != null && scheduleContext.cats.size() > 0) {
            for (Long l : scheduleContext.cats) {
                long current = l;
                if (current == 0) {
                    AgendaFilterHelper.FilterData unCatFilter = new AgendaFilterHelper.FilterData(null, AgendaFilterHelper.UNCATEGORIZED_FILTER, null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.CATEGORY);
                    unCatFilter.setCmsFilter(true);
                    tempFilter.add(unCatFilter);
                } else {
                    BlockCategory cat = mDaoSession.getBlockCategoryDao().load(current);
                    if (cat != null) {
                        AgendaFilterHelper.FilterData catFilter = new AgendaFilterHelper.FilterData(null, cat.getName(), cat.getId(), Color.parseColor(cat.getColor()), AgendaFilterHelper.eType.CATEGORY);
                        catFilter.setCmsFilter(true);
                        tempFilter.add(catFilter);
                    }
                }
            }
        }

        if(scheduleContext.room != null) {
            AgendaFilterHelper.FilterData roomFilter = new AgendaFilterHelper.FilterData("\ue9f4", scheduleContext.room, null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.ROOM);
            roomFilter.setCmsFilter(true);
            tempFilter.add(roomFilter);
        }

        if(scheduleContext.isPlannerOnly) {
            AgendaFilterHelper.FilterData plannerFilter = new AgendaFilterHelper.FilterData("\uea0f", L.get("features//schedule//label//lbl_my_planner"), null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.GENERAL);
            plannerFilter.setCmsFilter(true);
            tempFilter.add(plannerFilter);
        }

        if(scheduleContext.isBookingOnly) {
            AgendaFilterHelper.FilterData bookingFilter = new AgendaFilterHelper.FilterData("\ue9ca", L.get("features//schedule//label//lbl_bookings"), null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.GENERAL);
            bookingFilter.setCmsFilter(true);
            tempFilter.add(bookingFilter);
        }

        if(!scheduleContext.areSubsessionsAvailable) {
            tempFilter.add(new AgendaFilterHelper.FilterData(null, "excludeNonUserRelevantEvents", null, 0, AgendaFilterHelper.eType.GENERAL));
        }

        List<Block> tempBlockList = BlockQueries.getInstance().getAllAccessibleEventData(tempFilter);
        List<CustomEvent> tempCustomEventList = BlockQueries.getInstance().getAllCustomEvents(tempFilter);

        mDayIdListWithContent = new ArrayList<>();
        for (Block current : tempBlockList) {
            // A null context day list allows any day, while an empty one allows none. Block days
            // may be added more than once, which does not affect the contains checks made later.
            if(scheduleContext.days == null || (scheduleContext.days.size() > 0 && scheduleContext.days.contains(current.getDay().getId()))) {
                mDayIdListWithContent.add(current.getDay().getId());
            }
        }

        for (CustomEvent current : tempCustomEventList) {
            // && binds tighter than ||, so this has the same day rule as the block loop, plus a
            // duplicate check.
            if (!mDayIdListWithContent.contains(current.getDayId()) && (scheduleContext.days == null || scheduleContext.days.size() > 0 && scheduleContext.days.contains(current.getDayId()))) {
                mDayIdListWithContent.add(current.getDayId());
            }
        }
    }

    /**
     * Selects the saved agenda day if it is in mDaysList, or the first day otherwise. A negative
     * saved id also means the first day. With no days, mSelectedDay is left unchanged.
     */
    private void initStartDayAndCategory() {
        if (mDaysList.size() > 0) {

            long defaultDay = mCurrentUserPreferences.getAgendaDay();

            if (defaultDay >= 0){
                boolean found = false;
                Day current;

                for (int i = 0; i < mDaysList.size(); i++){
                    current = mDaysList.get(i);

                    if (current.getId() == defaultDay){
                        mSelectedDay = mDaysList.get(i);
                        found = true;
                        break;
                    }
                }

                if (!found){
                    mSelectedDay = mDaysList.get(0);
                }
            } else {
                mSelectedDay = mDaysList.get(0);
            }
        }
    }

    /**
     * Selects the day with the given id. If no day matches, the selection ends on the first day;
     * with an empty list it is left unchanged.
     */
    private void setDay(long dayID){

        for (int IndexForDays = 0; IndexForDays < mDaysList.size(); IndexForDays++){
            if (mDaysList.get(IndexForDays).getId() == dayID){
                mSelectedDay = mDaysList.get(IndexForDays);
                break;
            } else {
                mSelectedDay = mDaysList.get(0);
            }
        }
    }

    /**
     * Returns -1 when the day is not in mDaysList; day must not be null.
     */
    private int getDayIndexByDay(Day day){
        int i;

        for (i = 0; i < mDaysList.size(); i++){
            if (mDaysList.get(i).getId() == day.getId()){
                return i;
            }
        }

        return -1;
    }

    /**
     * Reloads the days and their content under the current filters and rebuilds the bar. An
     * existing mSelectedDay is kept even if it is no longer listed, in which case the bar
     * highlights its first item.
     */
    private void refreshDayList() {

        mDaysList.clear();

        getDaysList(scheduleContext.days);

        if (mSelectedDay == null){
            initStartDayAndCategory();
        }

        dayMenuControl();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView.
        return false;
    }

    /**
     * Filters as the user types. The empty-state layout is updated only after the asynchronous
     * filter has finished, using the adapter's new item count.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        mEventAdapter.getFilter().filter(newText, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int i) {
                if (mEventAdapter.getItemCount() == 0) {
                    mErrorLayout.setVisibility(View.VISIBLE);
                } else {
                    mErrorLayout.setVisibility(View.GONE);
                }
            }
        });
        return false;
    }

    private void checkVisibility() {
        // The empty-state layout shows when the adapter has no items, or exactly one item while
        // appointments are available.
        if ((mEventAdapter.getItemCount() == 1 && scheduleContext.isAppointmentAvailable) || mEventAdapter.getItemCount() == 0) {
            mErrorLayout.setVisibility(View.VISIBLE);
        } else {
            mErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the filter contents in place so that every holder of mFilterList sees the change,
     * then rebuilds the day bar. The list adapter is notified separately, for example by the
     * filter dismiss listener on phones.
     */
    @Override
    public void updateFilter(List<AgendaFilterHelper.FilterData> filter) {
        mFilterList.clear();
        mFilterList.addAll(filter);
        refreshDayList();
    }

    /**
     * Compares each day's date string with today formatted by Format.DAY_FORMAT and shows the
     * first match. If nothing matches, the selection is unchanged.
     */
    @Override
    public void onLiveFilterActivated() {
        String today = Format.DAY_FORMAT.format(new Date());
        for (Day current : mDaysList) {
            if(current.getDay_date().equals(today)) {
                mSelectedDay = current;
                mEventAdapter.displayEventsByDay(mSelectedDay);
                markDayInDaySelectionBar(current);
                break;
            }
        }
    }

    /**
     * Sets the filter counter to the full list size, then rebuilds one chip for each filter that
     * is not a CMS filter. The event list gets a 50dp top margin while any chip is shown and 0
     * otherwise. If every filter is a CMS filter, the counter is reset to 0 and the bar is hidden.
     */
    private void addToActiveSlider() {
        mFilterButton.setCounter(mFilterList.size());

        if (mFilterList.size() > 0) {
            mScheduleView.findViewById(R.id.active_filter_bar).setVisibility(View.VISIBLE);
            mScheduleView.findViewById(R.id.active_filter_shadow).setVisibility(View.VISIBLE);
            final LinearLayout sliderContainer = (LinearLayout) mScheduleView.findViewById(R.id.sliderContainer);
            sliderContainer.removeAllViews();

            int  skipCount = 0;
            for (final AgendaFilterHelper.FilterData current : mFilterList) {
                if(current.isCmsFilter()) {
                    skipCount++;
                    Log.e(TAG, "isCMS Filter skip");
                } else {
                    Log.w(TAG, "### addToActiveSlider");
                    final View item = mActivity.getLayoutInflater().inflate(R.layout.item_filter_active, sliderContainer, false);
                    LayerDrawable layerDrawable;
                    layerDrawable = (LayerDrawable) item.getBackground();
                    GradientDrawable gradientDrawableBorder = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.border);
                    GradientDrawable gradientDrawableBackground = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background);
    
                    // Category chips use their own colour for the border, except the uncategorized
                    // one. That chip and all other types use the separator colour.
                    if (current.getType() == AgendaFilterHelper.eType.CATEGORY) {
                        // Uncategorized filters get the separator color as border
                        if (current.getName().equals(AgendaFilterHelper.UNCATEGORIZED_FILTER)) {
                            gradientDrawableBorder.setColor(mColors.getSeparatorColor());
                        } else {
                            gradientDrawableBorder.setColor(current.getColor());
                        }
                    } else {
                        gradientDrawableBorder.setColor(mColors.getSeparatorColor());
                    }
    
                    gradientDrawableBackground.setColor(current.getColor());
    
                    MeaMediumTextView filterNameTv = (MeaMediumTextView) item.findViewById(R.id.filterName);
    
                    MeaMenuIconTextView filterIcon = (MeaMenuIconTextView) item.findViewById(R.id.filterIcon);
                    ImageView closeIcon = (ImageView)item.findViewById(R.id.closeIcon);
                    // Filters with an icon, and the uncategorized filter, use the font colour for
                    // the text and close icon. Other category chips use the contrast colour with
                    // an untinted close icon. mutate() keeps each tint from affecting other views
                    // that share the drawable.
                    if (current.getIcon() != null){
                        filterIcon.setText(current.getIcon());
                        filterIcon.setTextColor(mColors.getFontColor());
                        filterIcon.setVisibility(View.VISIBLE);
                        filterNameTv.setTextColor(mColors.getFontColor());
                        closeIcon.getDrawable().mutate().setColorFilter(mColors.getFontColor(), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        if(current.getName().equals(AgendaFilterHelper.UNCATEGORIZED_FILTER)) {
                            filterNameTv.setTextColor(mColors.getFontColor());
                            closeIcon.getDrawable().mutate().setColorFilter(mColors.getFontColor(), PorterDuff.Mode.SRC_ATOP);
                        } else {
                            filterNameTv.setTextColor(mColors.getCorporateContrastColor());
                            closeIcon.getDrawable().mutate().setColorFilter(null);
                        }
                    }
    
                    filterNameTv.setText(current.getName());
    
                    // Removing a chip drops that exact filter object, updates the counter, hides
                    // the bar when nothing is left, then reapplies the filters and rebuilds the
                    // day bar.
                    item.findViewById(R.id.closeIcon).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LinearLayout sliderContainer = (LinearLayout) mScheduleView.findViewById(R.id.sliderContainer);
                            mFilterList.remove(current);
                            sliderContainer.removeView(item);
                            mFilterButton.setCounter(mFilterList.size());
    
                            if (mFilterList.size() == 0) {
                                mScheduleView.findViewById(R.id.active_filter_bar).setVisibility(View.GONE);
                                mScheduleView.findViewById(R.id.active_filter_shadow).setVisibility(View.GONE);
    
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEventList.getLayoutParams();
                                params.topMargin = (int) Utils.convertDpToPixel(0);
                            }
    
                            mEventAdapter.notifyDataSetChanged(mFilterList);
                            checkVisibility();
                            refreshDayList();
                        }
                    });
    
                    // Each chip is inserted at position 0, so chips appear in reverse order of
                    // mFilterList, with the newest first.
                    sliderContainer.addView(item, 0);
                }

            }
            // An equal count means no chip was added, so the bar is hidden as if the list were
            // empty.
            if(skipCount == mFilterList.size()) {
                mFilterButton.setCounter(0);
                mScheduleView.findViewById(R.id.active_filter_bar).setVisibility(View.GONE);
                mScheduleView.findViewById(R.id.active_filter_shadow).setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEventList.getLayoutParams();
                params.topMargin = (int) Utils.convertDpToPixel(0);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEventList.getLayoutParams();
                params.topMargin = (int) Utils.convertDpToPixel(50);
            }
        } else {
            mScheduleView.findViewById(R.id.active_filter_bar).setVisibility(View.GONE);
            mScheduleView.findViewById(R.id.active_filter_shadow).setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEventList.getLayoutParams();
            params.topMargin = (int) Utils.convertDpToPixel(0);
        }
    }

    /**
     * Adds a tablet general filter item. Its checkmark starts from isFilterActive. A click toggles
     * the checkmark, adds the item's FilterData or removes an equal one, adjusts the reset button
     * alpha, reapplies the filters and rebuilds the day bar.
     */
    private void addGeneralItemToFilter(final AgendaFilterHelper.FilterData filterData, boolean isLast) {
        LinearLayout generalContainer = (LinearLayout) mScheduleView.findViewById(R.id.generalContainer);
        final View plannerView = AgendaFilterHelper.generateIconAgendaFilterItem(filterData, generalContainer, AgendaFilterHelper.isFilterActive(filterData, mFilterList), isLast);
        plannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View checkmark = view.findViewById(R.id.checkmark);

                if (checkmark.getVisibility() == View.GONE) {
                    checkmark.setVisibility(View.VISIBLE);
                    mFilterList.add(filterData);
                    mResetFilterButton.setAlpha(1f);
                } else {
                    checkmark.setVisibility(View.GONE);
                    // Removal goes through value matching, so an equal filter added elsewhere, for
                    // example one restored in mFilterList, is also removed.
                    removeFilterItem(filterData);
                    if (mFilterList.size() == 0) {
                        mResetFilterButton.setAlpha(0.5f);
                    }
                }

                mEventAdapter.notifyDataSetChanged(mFilterList);
                checkVisibility();
                refreshDayList();
            }
        });
        generalContainer.addView(plannerView);
    }

    /**
     * Builds the tablet category items: uncategorized first, then the categories. The categories
     * are limited to the context's ids unless the context is planner-only or has no ids.
     * mCategoryCounter counts only real categories, so a context with no matching categories hides
     * the section even though the uncategorized item exists.
     */
    private void addCategoryItemToFilter() {
        LinearLayout categoryContainer = (LinearLayout) mScheduleView.findViewById(R.id.categoryContainer);
        categoryContainer.setBackgroundColor(mColors.getLighterBackgroundColor());
        categoryContainer.removeAllViews();

        List<BlockCategory> blockCategories;
        if (scheduleContext != null && !scheduleContext.isPlannerOnly && scheduleContext.cats != null) {
            blockCategories = BlockQueries.getInstance().getBlockCategoriesPrefiltered(scheduleContext.cats);
        } else {
            blockCategories = BlockQueries.getInstance().getBlockCategories();
        }

        mCategoryCounter = blockCategories.size();

        // Uncategorized
        final AgendaFilterHelper.FilterData unCatFilter = new AgendaFilterHelper.FilterData(null, AgendaFilterHelper.UNCATEGORIZED_FILTER, null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.CATEGORY);
        final View unCatView = AgendaFilterHelper.generateCircleAgendaFilterItem(unCatFilter, categoryContainer, AgendaFilterHelper.isFilterActive(unCatFilter, mFilterList), false);
        unCatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View checkmark = unCatView.findViewById(R.id.checkmark);

                if (checkmark.getVisibility() == View.GONE) {
                    checkmark.setVisibility(View.VISIBLE);
                    mFilterList.add(unCatFilter);
                    mResetFilterButton.setAlpha(1f);
                } else {
                    checkmark.setVisibility(View.GONE);
                    removeFilterItem(unCatFilter);
                    if (mFilterList.size() == 0) {
                        mResetFilterButton.setAlpha(0.5f);
                    }
                }

                mEventAdapter.notifyDataSetChanged(mFilterList);
                checkVisibility();
                refreshDayList();
            }
        });
        categoryContainer.addView(unCatView);

        for (int i = 0; i < mCategoryCounter; i++) {
            final BlockCategory currentCategory = blockCategories.get(i);
            final AgendaFilterHelper.FilterData filterData = new AgendaFilterHelper.FilterData(null, currentCategory.getName(), currentCategory.getId(), Color.parseColor(currentCategory.getColor()), AgendaFilterHelper.eType.CATEGORY);
            // Only the last real category gets isLast true; the uncategorized item always gets
            // false.
            final View item = AgendaFilterHelper.generateCircleAgendaFilterItem(filterData, categoryContainer, AgendaFilterHelper.isFilterActive(filterData, mFilterList), (i == blockCategories.size() - 1));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View checkmark = view.findViewById(R.id.checkmark);

                    if (checkmark.getVisibility() == View.GONE) {
                        checkmark.setVisibility(View.VISIBLE);
                        mFilterList.add(filterData);
                        mResetFilterButton.setAlpha(1f);
                    } else {
                        checkmark.setVisibility(View.GONE);
                        removeFilterItem(filterData);
                        if (mFilterList.size() == 0) {
                            mResetFilterButton.setAlpha(0.5f);
                        }
                    }

                    mEventAdapter.notifyDataSetChanged(mFilterList);
                    checkVisibility();
                    refreshDayList();
                }
            });
            categoryContainer.addView(item);
        }
    }

    /**
     * Builds the tablet room items from the stored rooms. When the context names a room, only that
     * room gets an item, but mRoomCounter and the isLast index still count every room in the query
     * result.
     */
    private void addRoomItemToFilter() {
        LinearLayout roomContainer = (LinearLayout) mScheduleView.findViewById(R.id.roomContainer);
        roomContainer.setBackgroundColor(mColors.getLighterBackgroundColor());
        roomContainer.removeAllViews();

        List<Block> blockList = BlockQueries.getInstance().getBlockRooms();
        mRoomCounter = blockList.size();

        for (int i = 0; i < mRoomCounter; i++) {
            Block currentBlock = blockList.get(i);

            if(scheduleContext.room == null || currentBlock.getRoom().equals(scheduleContext.room)) {
                final AgendaFilterHelper.FilterData filterData = new AgendaFilterHelper.FilterData(mRoomIcon, currentBlock.getRoom(), null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.ROOM);
                final View item = AgendaFilterHelper.generateIconAgendaFilterItem(filterData, roomContainer, AgendaFilterHelper.isFilterActive(filterData, mFilterList), (i == blockList.size() - 1));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View checkmark = view.findViewById(R.id.checkmark);

                        if (checkmark.getVisibility() == View.GONE) {
                            checkmark.setVisibility(View.VISIBLE);
                            mFilterList.add(filterData);
                            mResetFilterButton.setAlpha(1f);
                        } else {
                            checkmark.setVisibility(View.GONE);
                            removeFilterItem(filterData);
                            if (mFilterList.size() == 0) {
                                mResetFilterButton.setAlpha(0.5f);
                            }
                        }

                        mEventAdapter.notifyDataSetChanged(mFilterList);
                        checkVisibility();
                        refreshDayList();
                    }
                });
                roomContainer.addView(item);
            }

        }
    }

    /**
     * Removes the first filter whose icon (both null or equal), name and colour match; ids are not
     * compared. For example, of two category filters with the same name and colour but different
     * ids, the earlier one is removed. The loop stops right after the removal, so the iterator
     * never advances over the changed list.
     */
    private void removeFilterItem(AgendaFilterHelper.FilterData data) {
        for (AgendaFilterHelper.FilterData current : mFilterList) {
            if (((current.getIcon() == null && data.getIcon() == null) || (current.getIcon() != null && data.getIcon() != null && current.getIcon().equals(data.getIcon()))) && current.getName().equals(data.getName()) && current.getColor() == data.getColor()) {
                mFilterList.remove(current);
                break;
            }
        }
    }

    /**
     * Sync can finish before onStart has created the adapter, so the adapter notification is
     * guarded. The day list is then reloaded because synced user data can change which days have
     * content.
     */
    @Override
    public void onUserDataSyncFinished() {
        if(mEventAdapter != null) {
            mEventAdapter.notifyDataSetChanged(mFilterList);
        }
        checkVisibility();
        refreshDayList();
    }

}
