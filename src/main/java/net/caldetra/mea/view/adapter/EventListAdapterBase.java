/*
 * Shows one day's schedule, or search results, as a swipeable RecyclerView with four row kinds: a
 * leading create-appointment row (a null entry), top-level sessions, sub-sessions and separators.
 * getItemViewType picks the kind for each position, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills the row and attaches swipe actions for the planner, reminders
 * and booking. mEventDataList is replaced either by notifyDataSetChanged(List), which builds
 * filter entries from the ScheduleContext and queries BlockQueries, or by the Filter from
 * getFilter, which runs searches on a serial AsyncTask and keeps the pre-search list in
 * mCachedList until the query becomes blank. setScheduleContext must be called before any method
 * that reads scheduleContext, because none of them checks it for null.
 */
package net.caldetra.mea.view.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.database.customQueries.ReminderQueries;
import net.caldetra.mea.interfaces.IOnResume;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockCategory;
import net.caldetra.mea.model.greenDao.BlockCategoryDao;
import net.caldetra.mea.model.greenDao.BlockHaveBlockCategory;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Reminder;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.AgendaFilterHelper;
import net.caldetra.mea.util.BookingDialogHelper;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.ReminderDialogHelper;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaDivider;
import net.caldetra.mea.view.customViews.MeaLinearLayout;
import net.caldetra.mea.view.customViews.MeaMenuIconTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.fragments.CustomScheduleFragment;
import net.caldetra.mea.view.fragments.EventDetailsFragment;
import net.caldetra.mea.view.fragments.ScheduleContext;

/**
 * Swipe-capable adapter that also exposes a Filter for text search. RecyclerSwipeAdapter supplies
 * mItemManger, which remembers which rows are swiped open, and getSwipeLayoutResourceId tells it
 * where the SwipeLayout sits in each row.
 */
public class EventListAdapterBase extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. MY_PLANNER is used for null list entries, which serve as the
     * create-appointment row.
     */
    private static final int MY_PLANNER = 0;
    private static final int SESSION = 1;
    private static final int SUB_SESSION = 2;
    private static final int SEPARATOR = 3;

    /**
     * Log tag built from the class name.
     */
    private static final String TAG = EventListAdapterBase.class.getSimpleName();

    /**
     * Shared singletons: the global preferences (booking switch and date format) and the colour
     * palette applied to every bound view.
     */
    private GlobalPreferences mGlobalPreferences = GlobalPreferences.getInstance();
    private MeaColor mColors = MeaColor.getInstance();

    /**
     * Search and filter flags for the current screen (appointment row, planner-only, booking-only,
     * sub-sessions, room, categories). This is null until setScheduleContext is called, and nearly
     * every accessor below dereferences it.
     */
    protected ScheduleContext scheduleContext;

    /**
     * Rows currently shown, in display order, with null standing for the create-appointment row.
     * It is reassigned wholesale by filtering and by notifyDataSetChanged(List), and trimmed in
     * place when a custom event is deleted.
     */
    private List<EventData> mEventDataList;
    private IOnResume mNotifier;
    /**
     * Last search constraint, written by the filter and read during binding to pick the text to
     * highlight and to decide whether date headers appear.
     */
    private String mSearchString = "";

    /**
     * When true, the first row shows its daySelectionPadding view. Search turns it off for
     * non-blank queries and back on for blank ones.
     */
    private boolean mDayPadding = false;
    /**
     * Day whose events are loaded from the database. It is also passed to CustomScheduleFragment
     * when the user creates a new appointment.
     */
    private Day mCurrentDay = null;
    private FragmentManager mFragmentManager;
    /**
     * Cleared while a search is active. It is read only when session rows are bound, where it
     * enables or disables swiping.
     */
    private boolean mAllowSwipe = true;
    /**
     * Filter entries from the last notifyDataSetChanged(List) call: the caller's entries plus the
     * ones derived from scheduleContext.
     */
    private List<AgendaFilterHelper.FilterData> mFilterList = new ArrayList<>();
    /**
     * Copy of the unfiltered list, taken on the first filter pass. A blank query brings it back,
     * and it is emptied once the query becomes blank.
     */
    private List<EventData> mCachedList = new ArrayList<>();
    /**
     * Localised "from" label, passed through Utils.replaceInFormat with an empty replacement and
     * trimmed. The trailing newline puts the start time on the line below the label when a row has
     * no end time.
     */
    private String mTimeFrom = Utils.replaceInFormat(L.get("features//events//label//lbl_time_from"), "").trim() + "\n";
    private int mLayoutResourceId;

    public void setOnResumeNotifier(IOnResume onResumeNotifier) {
        this.mNotifier = onResumeNotifier;
    }

    /**
     * Only stores the day. Nothing reloads here, so the new day takes effect on the next
     * notifyDataSetChanged(List) call or filter pass.
     */
    public void displayEventsByDay(Day currentDay) {
        this.mCurrentDay = currentDay;
    }

    /**
     * Requires the list to be loaded already; unlike getItemCount it does not check for null.
     */
    public int getListSize(){
        return mEventDataList.size();
    }

    /**
     * Tells the data queries to put the create-appointment row first.
     * getCurrentlyDisplayingEventList also reads this flag to skip that row.
     */
    public void setAppointmentAvailable(boolean isAvailable) {
        scheduleContext.isAppointmentAvailable = isAvailable;
    }

    public boolean isAppointmentAvailable() {
        return scheduleContext.isAppointmentAvailable;
    }

    public void setOnlyPlaner(boolean isOnlyPlaner){
        scheduleContext.isPlannerOnly = isOnlyPlaner;
    }

    public boolean isOnlyPlanner(){
        return scheduleContext.isPlannerOnly;
    }

    /**
     * Category ids for filtering. notifyDataSetChanged(List) treats the id 0 as "uncategorised",
     * and search passes the ids on to BlockQueries.
     */
    public void setCatFilter(List<Long> catIds){
        scheduleContext.cats = catIds;
    }

    public void setScheduleContext (ScheduleContext scheduleContext){
        this.scheduleContext = scheduleContext;
    }

    public void setDayPadding(boolean isDayPadding) {
        mDayPadding = isDayPadding;
    }

    /**
     * Null means the create-appointment row. A row counts as nested when it has a real parent id
     * (non-null, not the text "null", not empty) or when its event type is anything other than
     * "event". Nested rows become SEPARATOR if their type is "separator" and SUB_SESSION
     * otherwise. Everything else is a SESSION.
     */
    @Override
    public int getItemViewType(int position) {
        if(mEventDataList.get(position) == null){
            return MY_PLANNER;
        }
        // Examples: parent id "null" with type "event" gives SESSION; parent id "42" with type
        // "event" gives SUB_SESSION; an empty parent id with type "separator" gives SEPARATOR.
        if((mEventDataList.get(position).mBlock.getParent_id() != null && !mEventDataList.get(position).mBlock.getParent_id().equals("null") && !mEventDataList.get(position).mBlock.getParent_id().isEmpty()) || !mEventDataList.get(position).mEvent.getType().equals("event")){
            if(mEventDataList.get(position).mEvent.getType().equals("separator")){
                return SEPARATOR;
            }else{
                return SUB_SESSION;
            }
        }else{
            return SESSION;
        }
    }

    /**
     * Inflates a different layout for each view type without attaching it to the parent. An
     * unknown type leaves the holder null, but getItemViewType only produces the four handled
     * codes.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case SESSION: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, parent, false);
                holder = new SessionViewHolder(view);
                break;
            }
            case SUB_SESSION: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_subsession, parent, false);
                holder = new SubSessionViewHolder(view);
                break;
            }
            case SEPARATOR: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_separator, parent, false);
                holder = new SeparatorViewHolder(view);
                break;
            }
            case MY_PLANNER: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_my_planner, parent, false);
                holder = new MyPlannerViewHolder(view);
                break;
            }
        }

        return holder;
    }


    /**
     * Every row uses the same id, so the swipe item manager looks for R.id.swipeLayout in each
     * row. Separator and create-appointment rows are never passed to bindView.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipeLayout;
    }
    /**
     * Fills a recycled holder for one position. Each view property is set in both branches of
     * every condition, because a recycled holder still carries state from the row it showed
     * before. The swipe listeners and click listeners close over currentEventData, so they act on
     * the row being bound now.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position){
        // This is null for the create-appointment row, which is why only the MY_PLANNER branch
        // avoids reading it.
        final EventData currentEventData = mEventDataList.get(position);

        switch (getItemViewType(position)) {
            case MY_PLANNER: {
                final MyPlannerViewHolder viewHolder = (MyPlannerViewHolder) holder;
                // The top spacer appears only on phones, and only when day padding is on.
                if(mDayPadding && !Utils.isTablet(Controller.getInstance().getCurrentActivity())){
                    viewHolder.dayPadding.setVisibility(View.VISIBLE);
                    viewHolder.dayPadding.setBackgroundColor(mColors.getBackgroundColor());
                }else{
                    viewHolder.dayPadding.setVisibility(View.GONE);
                }
                viewHolder.eventListEntry.setBackgroundColor(mColors.getLighterBackgroundColor());
                viewHolder.addMyPlanerIcon.setTextColor(mColors.getCorporateLinkColor());
                viewHolder.addMyPlanerCross.setTextColor(mColors.getCorporateLinkColor());
                viewHolder.addMyPlanerCross.setTypeface(Typeface.DEFAULT_BOLD);
                viewHolder.addMyPlanerText.setText(L.get("features//schedule//label//lbl_create_own_appointment"));
                viewHolder.addMyPlanerText.setTypeface(Typeface.DEFAULT_BOLD);
                viewHolder.addMyPlanerText.setTextColor(mColors.getCorporateLinkColor());
                // Tapping opens the appointment editor for mCurrentDay. With no event id, it is
                // assumed to create a new appointment.
                viewHolder.eventListEntry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomScheduleFragment fragment = new CustomScheduleFragment(mCurrentDay);
                        fragment.setComingFromList(true);
                        ViewController.getInstance().changeFragment(fragment, true, true, false);
                    }
                });
                break;
            }

            case SUB_SESSION: {
                // mIsInPlaner is recomputed on every bind. Custom events always count as in the
                // planner. Other rows count only when both the block flag and the event flag are
                // true; for example, block true with event false gives false.
                if(!currentEventData.mIsCustomEvent && (!currentEventData.mBlock.getInPlaner() || !currentEventData.mEvent.getIsInPlanner())){
                    currentEventData.mIsInPlaner = false;
                }else {
                    currentEventData.mIsInPlaner = true;
                }

                final SubSessionViewHolder subViewHolder = (SubSessionViewHolder) holder;
                // The reminder key comes from the custom event for own appointments and from the
                // block otherwise. ReminderQueries has a separate lookup for each.
                long tempBlockId;

                if(currentEventData.mIsCustomEvent){
                    tempBlockId = currentEventData.mCustomEvent.getId();
                }else{
                    tempBlockId = currentEventData.mBlock.getId();
                }

                // Resets both reminder views to GONE, then shows the swipe action only for
                // upcoming rows while the user is logged in. It shows a filled icon plus a minutes
                // label when a reminder exists. It runs once at bind time, again when a swipe
                // starts, and from the reminder dialog after a change.
                final ReminderDialogHelper.ReminderHelperCb subReminderHelperCb = new ReminderDialogHelper.ReminderHelperCb() {
                    @Override
                    public void onReminderUpdate(@Nullable Reminder reminder) {
                        subViewHolder.reminderActionIconLayout.setVisibility(View.GONE);
                        subViewHolder.reminderLayout.setVisibility(View.GONE);

                        if(currentEventData.isUpcoming() && SessionController.getInstance().isLoggedIn()) {
                            subViewHolder.reminderActionIconLayout.setVisibility(View.VISIBLE);

                            if(reminder == null) {
                                subViewHolder.reminderActionIcon.setImageDrawable(subViewHolder.reminderActionIcon.getResources().getDrawable(R.drawable.reminder));
                                subViewHolder.reminderLayout.setVisibility(View.GONE);

                            }else{
                                subViewHolder.reminderActionIcon.setImageDrawable(subViewHolder.reminderActionIcon.getResources().getDrawable(R.drawable.reminder_filled));
                                subViewHolder.reminderLayout.setVisibility(View.VISIBLE);

                                subViewHolder.reminderIcon.setImageDrawable(subViewHolder.reminderIcon.getResources().getDrawable(R.drawable.reminder_filled));
                                subViewHolder.reminderIcon.setColorFilter(mColors.getReminderColor(), PorterDuff.Mode.SRC_ATOP);
                                // The localised short-minutes text has its "%@" placeholder
                                // replaced by the reminder span. A span of 15 puts 15 in place of
                                // the placeholder.
                                String tempMins = L.get("generalui//label//lbl_min_placeholder_short").replace("%@", String.valueOf(reminder.getRemindSpan()));
                                subViewHolder.reminderTime.setText(tempMins);
                                subViewHolder.reminderTime.setTextColor(mColors.getReminderColor());
                                subViewHolder.reminderTime.setTypeface(Typeface.DEFAULT_BOLD);
                            }
                        }
                    }
                };

                // Shows the stored reminder state right away, so the row is correct before any
                // swipe happens.
                Reminder tempSubReminder = currentEventData.mIsCustomEvent ? ReminderQueries.getInstance().getReminderForCustomEvent(tempBlockId) : ReminderQueries.getInstance().getReminderForBlock(tempBlockId);
                subReminderHelperCb.onReminderUpdate(tempSubReminder);
                // Passed to the booking dialog. After a booking change, it swaps the booking icons
                // between filled and outline and tints the row when booked.
                final BookingDialogHelper.BookingHelperCb subBookingCallback = new BookingDialogHelper.BookingHelperCb() {
                    @Override
                    public void onBookingUpdate(@Nullable Block block) {
                        if(block.getIsBooked()) {
                            subViewHolder.bookingActionIcon.setImageResource(R.drawable.booking_filled);
                            subViewHolder.bookingIcon.setImageResource(R.drawable.booking_filled);
                            subViewHolder.eventListItem.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
                        }else{
                            subViewHolder.bookingActionIcon.setImageResource(R.drawable.booking);
                            subViewHolder.bookingIcon.setImageResource(R.drawable.booking);
                            subViewHolder.eventListItem.setBackgroundColor(mColors.getLighterBackgroundColor());
                        }
                    }
                };

                // Sub-sessions slide their content over the action panel (LayDown), while sessions
                // use PullOut. The action panel is registered on the right edge on every bind.
                subViewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                subViewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, subViewHolder.bottomLayout);

                // Final copy of the id so the anonymous listeners below can capture it.
                final long subIdCopy = tempBlockId;

                // Holders are recycled, so the listener from the previous bind is removed first.
                // Without this, every rebind would stack another listener, and old ones would keep
                // acting on rows the holder no longer shows.
                subViewHolder.swipeLayout.removeSwipeListener(subViewHolder.swipeListener);
                subViewHolder.swipeLayout.addSwipeListener(subViewHolder.swipeListener = new SwipeLayout.SwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                        // The reminder is queried again when a swipe starts, so a reminder changed
                        // elsewhere since the last bind is visible in the opened panel.
                        Reminder tempSubReminder = currentEventData.mIsCustomEvent ? ReminderQueries.getInstance().getReminderForCustomEvent(subIdCopy) : ReminderQueries.getInstance().getReminderForBlock(subIdCopy);
                        subReminderHelperCb.onReminderUpdate(tempSubReminder);
                    }

                    @Override
                    public void onOpen(SwipeLayout layout) {
                        // Action clicks are attached only while the panel is fully open and are
                        // cleared in onClose. The hidden icons therefore do nothing while the
                        // panel is closed.
                        subViewHolder.myPlanerActionIconLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Rows whose event does not allow planner use only get the
                                // invalid-action toast.
                                if(currentEventData.mEvent.getPlanner()) {
                                    // Adds the block to the planner or removes it based on its
                                    // stored state, then updates the tint and icon directly
                                    // without a rebind. mIsInPlaner is left untouched here and is
                                    // recomputed on the next bind.
                                    if (UserDataHelper.isInPlaner(currentEventData.mBlock)) {
                                        UserDataHelper.removeFromSchedule(currentEventData.mBlock);
                                        Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get("Features//MyPlanner//Message//msg_removed"), Toast.LENGTH_SHORT).show();
                                        subViewHolder.eventListItem.setBackgroundColor(mColors.getLighterBackgroundColor());
                                        subViewHolder.myPlanerActionIcon.setImageResource(R.drawable.my_planner);
                                    } else {
                                        UserDataHelper.addToSchedule(currentEventData.mBlock);
                                        Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get("Features//MyPlanner//Message//msg_added"), Toast.LENGTH_SHORT).show();
                                        subViewHolder.eventListItem.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
                                        subViewHolder.myPlanerActionIcon.setImageResource(R.drawable.my_planner_filled);

                                    }
                                    // After a toggle the icon is tinted with the link colour,
                                    // while a fresh bind tints it with the corporate background
                                    // colour.
                                    subViewHolder.myPlanerActionIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                                } else {
                                    Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get("features//schedule//alert//msg_invalid_action"), Toast.LENGTH_SHORT).show();
                                }
                                // Closing the swipe also fires onClose, which removes the action
                                // listeners attached in onOpen.
                                subViewHolder.swipeLayout.close();
                            }
                        });

                        subViewHolder.reminderActionIconLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog gets the reminder callback so it can refresh the
                                // reminder views after the user saves or removes a reminder.
                                Dialog reminderDialog = ReminderDialogHelper.createReminderDialog(subIdCopy, currentEventData.mIsCustomEvent, subReminderHelperCb);
                                reminderDialog.show();

                                subViewHolder.swipeLayout.close();

                            }
                        });

                        subViewHolder.bookingActionIconLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Booking always uses the block id; the booking callback then
                                // updates icons and tint.
                                Dialog bookingDialog = BookingDialogHelper.createBookingDialog(currentEventData.mBlock.getId(), subBookingCallback);
                                bookingDialog.show();


                                subViewHolder.swipeLayout.close();
                            }
                        });
                    }

                    @Override
                    public void onClose(SwipeLayout layout) {

                        // Detaches the three action listeners so taps on the hidden panel have no
                        // effect until it opens again.
                        subViewHolder.myPlanerActionIconLayout.setOnClickListener(null);
                        subViewHolder.reminderActionIconLayout.setOnClickListener(null);
                        subViewHolder.bookingActionIconLayout.setOnClickListener(null);
                    }

                    @Override
                    public void onStartClose(SwipeLayout layout) {
                    }

                    @Override
                    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                    }

                    @Override
                    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                    }
                });

                // Set remind icon actions for actions
                if (SessionController.getInstance().isLoggedIn() && currentEventData.isUpcoming()){
                    // Initial visibility of the reminder action for this bind. The reminder
                    // callback above also sets it, and repeats the same rule.
                    subViewHolder.reminderActionIcon.setColorFilter(mColors.getReminderColor(), PorterDuff.Mode.SRC_ATOP);
                    subViewHolder.reminderActionIconLayout.setVisibility(View.VISIBLE);
                } else {
                    subViewHolder.reminderActionIconLayout.setVisibility(View.GONE);
                }
                // The tint is applied even when the layout is hidden, so it is already correct if
                // the callback later makes the layout visible.
                subViewHolder.reminderActionIconLayout.setBackgroundColor(mColors.changeAlpha(mColors.getReminderColor(), 0.15f));

                if (currentEventData.mIsInPlaner) {
                    subViewHolder.myPlanerActionIcon.setImageResource(R.drawable.my_planner_filled);
                } else {
                    subViewHolder.myPlanerActionIcon.setImageResource(R.drawable.my_planner);
                }
                // The planner icon reflects mIsInPlaner as computed at the top of this case.
                subViewHolder.myPlanerActionIcon.setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                subViewHolder.myPlanerActionIconLayout.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));

                // The booking swipe action needs all of these: a logged-in user, booking enabled
                // globally, a row that is bookable or already booked, and an upcoming event.
                boolean isBookingAvailable = false;
                if (SessionController.getInstance().isLoggedIn() && mGlobalPreferences.getBooking() && (currentEventData.mIsBookedAble || currentEventData.mIsBooked) && currentEventData.isUpcoming()){
                    isBookingAvailable = true;
                }

                if (isBookingAvailable) {
                    if (currentEventData.mIsBooked){
                        subViewHolder.bookingActionIcon.setImageResource(R.drawable.booking_filled);
                    } else {
                        subViewHolder.bookingActionIcon.setImageResource(R.drawable.booking);
                    }
                    subViewHolder.bookingActionIcon.setColorFilter(mColors.getBookingColor(), PorterDuff.Mode.SRC_ATOP);
                    subViewHolder.bookingActionIconLayout.setVisibility(View.VISIBLE);
                } else {
                    subViewHolder.bookingActionIconLayout.setVisibility(View.GONE);
                }
                subViewHolder.bookingActionIconLayout.setBackgroundColor(mColors.changeAlpha(mColors.getBookingColor(), 0.15f));

                // Rows in the planner get a 15% tint of the corporate colour; all others get the
                // plain lighter background.
                if(currentEventData.mIsInPlaner){
                    subViewHolder.eventListItem.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
                }else{
                    subViewHolder.eventListItem.setBackgroundColor(mColors.getLighterBackgroundColor());
                }

                // Without an end time, the divider and end-time views are hidden and the start
                // time is shown under the "from" label (mTimeFrom ends in a newline).
                if (!Utils.hasContent(currentEventData.mEndTime)) {
                    subViewHolder.timeDivider.setVisibility(View.GONE);
                    subViewHolder.endTime.setVisibility(View.GONE);
                    subViewHolder.startTime.setText(mTimeFrom + Format.convert(currentEventData.mStartTime, Format.eDateTimeFormats.time));
                }else {
                    subViewHolder.startTime.setVisibility(View.VISIBLE);
                    subViewHolder.startTime.setText(Format.convert(currentEventData.mStartTime, Format.eDateTimeFormats.time));
                    subViewHolder.startTime.setTextColor(mColors.getFontColor());
                    subViewHolder.timeDivider.setVisibility(View.VISIBLE);
                    subViewHolder.timeDivider.setBackgroundColor(mColors.getFontColor());
                    subViewHolder.endTime.setVisibility(View.VISIBLE);
                    subViewHolder.endTime.setTextColor(mColors.getFontColor());
                    subViewHolder.endTime.setText(Format.convert(currentEventData.mEndTime, Format.eDateTimeFormats.time));
                }

                // The live badge tints a mutated copy of its background drawable. Other views that
                // share the same drawable are therefore left untouched.
                if (currentEventData.isRunning()) {
                    subViewHolder.running.setVisibility(View.VISIBLE);
                    subViewHolder.running.setText(L.get("features//schedule//label//lbl_live"));
                    subViewHolder.running.setTypeface(Typeface.DEFAULT_BOLD);
                    subViewHolder.running.setTextColor(mColors.getCorporateContrastColor());
                    subViewHolder.running.getBackground().mutate().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                } else {
                    subViewHolder.running.setVisibility(View.GONE);
                }

                // The title's right margin is widened to 40dp when the booking icon may show, and
                // is 16dp otherwise. The existing params object is changed in place.
                if (isBookingAvailable) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subViewHolder.title.getLayoutParams();
                    layoutParams.setMargins(0, 0, (int) Utils.convertDpToPixel(40f), 0);
                } else {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subViewHolder.title.getLayoutParams();
                    layoutParams.setMargins(0, 0, (int) Utils.convertDpToPixel(16f), 0);
                }

                subViewHolder.title.setText(Utils.prepareContent(currentEventData.mEvent.getName()));
                subViewHolder.title.setTextColor(mColors.getFontColor());
                // The highlight is case-insensitive. The span starts where the lower-cased search
                // text first occurs in the lower-cased prepared name and covers the length of the
                // search text. For example, "Opening Keynote" searched with "key" highlights
                // characters 8 to 11.
                if (currentEventData.mEvent.getName().toLowerCase().contains(mSearchString.toLowerCase())) {
                    CharSequence tempTitleText = Utils.prepareContent(currentEventData.mEvent.getName());
                    Spannable wordToSpan = new SpannableString(tempTitleText);
                    wordToSpan.setSpan(new BackgroundColorSpan(mColors.changeAlpha(mColors.getCorporateLinkColor(), 0.15f)), tempTitleText.toString().toLowerCase().indexOf(mSearchString.toLowerCase()), tempTitleText.toString().toLowerCase().indexOf(mSearchString.toLowerCase()) + mSearchString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    subViewHolder.title.setText(wordToSpan);
                }
                // Speakers are shown only when present, with the same search highlighting as the
                // title.
                if (Utils.hasContent(currentEventData.mSpeakers)) {
                    subViewHolder.speakers.setVisibility(View.VISIBLE);
                    subViewHolder.speakers.setText(Utils.prepareContent(currentEventData.mSpeakers));
                    subViewHolder.speakers.setTextColor(mColors.getFontColor());
                    if (currentEventData.mSpeakers.toLowerCase().contains(mSearchString.toLowerCase())) {
                        CharSequence tempSpeakerText = Utils.prepareContent(currentEventData.mSpeakers);
                        Spannable wordToSpan = new SpannableString(tempSpeakerText);
                        wordToSpan.setSpan(new BackgroundColorSpan(mColors.changeAlpha(mColors.getCorporateLinkColor(), 0.15f)), tempSpeakerText.toString().toLowerCase().indexOf(mSearchString.toLowerCase()), tempSpeakerText.toString().toLowerCase().indexOf(mSearchString.toLowerCase()) + mSearchString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        subViewHolder.speakers.setText(wordToSpan);
                    }

                } else {
                    subViewHolder.speakers.setVisibility(View.GONE);
                }
                // The room row is hidden when no room is set.
                if (Utils.hasContent(currentEventData.mRoom)) {
                    subViewHolder.roomLayout.setVisibility(View.VISIBLE);
                    subViewHolder.room.setText(currentEventData.mRoom);
                    subViewHolder.room.setTextColor(mColors.getLighterFontColor());
                    subViewHolder.roomIcon.setTextColor(mColors.getLighterFontColor());
                } else {
                    subViewHolder.roomLayout.setVisibility(View.GONE);
                }
                // Own appointments open the appointment editor; other rows hide the keyboard and
                // open the event details. setComingFromListAttribute lets subclasses change how
                // the details fragment is marked.
                if (currentEventData.mIsCustomEvent) {
                    subViewHolder.eventListItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomScheduleFragment fragment = new CustomScheduleFragment(currentEventData.mCustomEvent.getId(), currentEventData.mDay);
                            fragment.setComingFromList(true);
                            ViewController.getInstance().changeFragment(fragment, true, false);
                        }
                    });
                }else {
                    subViewHolder.eventListItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.hideKeyboard(v, Controller.getInstance().getCurrentActivity());
                            EventDetailsFragment eventDetailFragment = new EventDetailsFragment(currentEventData.mEvent.getId(), currentEventData.mBlock.getId());
                            setComingFromListAttribute(eventDetailFragment);
                            ViewController.getInstance().changeFragment(eventDetailFragment, true, true);
                        }
                    });
                }

                // This differs from isBookingAvailable. An already booked row shows its booking
                // icon even after the event has passed, while a bookable but unbooked row needs
                // the event to be upcoming.
                boolean displayBooking = false;
                if (SessionController.getInstance().isLoggedIn() && mGlobalPreferences.getBooking() && ((currentEventData.mIsBookedAble && currentEventData.isUpcoming()) || currentEventData.mIsBooked)){
                    displayBooking = true;
                }
                if (displayBooking) {
                    if (currentEventData.mIsBooked){
                        subViewHolder.bookingIcon.setImageResource(R.drawable.booking_filled);
                    } else {
                        subViewHolder.bookingIcon.setImageResource(R.drawable.booking);
                    }
                    subViewHolder.bookingIcon.setColorFilter(mColors.getBookingColor());
                    subViewHolder.bookingIcon.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) subViewHolder.contentLayout.getLayoutParams();
                    // Converts 15dp to pixels for the current display, which leaves room on the
                    // right for the booking icon.
                    lp.rightMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, subViewHolder.contentLayout.getResources().getDisplayMetrics()));
                    subViewHolder.contentLayout.setLayoutParams(lp);
                } else {
                    subViewHolder.bookingIcon.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) subViewHolder.contentLayout.getLayoutParams();
                    lp.rightMargin = 0;
                    subViewHolder.contentLayout.setLayoutParams(lp);
                }

                // The last row gets an extra 110dp bottom margin; every other row is reset to 0
                // because holders move between positions.
                if (mEventDataList.size() - 1 == position) {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) subViewHolder.swipeLayout.getLayoutParams();
                    layoutParams.bottomMargin = (int) Utils.convertDpToPixel(110f);
                }else{
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) subViewHolder.swipeLayout.getLayoutParams();
                    layoutParams.bottomMargin = 0;
                }

                // Lets the swipe item manager restore or close this row's open state for the
                // position now being shown.
                mItemManger.bindView(subViewHolder.swipeLayout, position);

                break;
            }
            case SEPARATOR: {
                SeparatorViewHolder separatorViewHolder = (SeparatorViewHolder) holder;

                // During a search, a date header appears above the first row and wherever the day
                // changes from the previous row. Otherwise the header is hidden.
                if (mSearchString != null && !mSearchString.isEmpty()) {
                    if (position == 0 || !currentEventData.mDay.getDay_date().equals(mEventDataList.get(position - 1).mDay.getDay_date())) {
                        separatorViewHolder.searchLabelDate.setVisibility(View.VISIBLE);
                        separatorViewHolder.searchLabelDate.setText(getDateFormated(currentEventData.mDay.getDay_date()));
                        separatorViewHolder.searchLabelDate.setBackgroundColor(mColors.getCorporateBackgroundColor());
                        separatorViewHolder.searchLabelDate.setTextColor(mColors.getCorporateContrastColor());
                        // When the header is shown, top padding is dropped, because the header
                        // already separates the row from the one above.
                        separatorViewHolder.eventListEntry.setPadding(0, 0, 0, (int) Utils.convertDpToPixel(14f));
                    } else {
                        separatorViewHolder.searchLabelDate.setVisibility(View.GONE);
                        separatorViewHolder.eventListEntry.setPadding(0, (int) Utils.convertDpToPixel(14f), 0, (int) Utils.convertDpToPixel(14f));
                    }
                } else {
                    separatorViewHolder.searchLabelDate.setVisibility(View.GONE);
                }

                // Only a separator in the first position gets the day-selection spacer.
                if(position == 0 && mDayPadding){
                    separatorViewHolder.eventListEntry.findViewById(R.id.daySelectionPadding).setVisibility(View.VISIBLE);
                    separatorViewHolder.eventListEntry.findViewById(R.id.daySelectionPadding).setBackgroundColor(mColors.getBackgroundColor());
                }else{
                    separatorViewHolder.eventListEntry.findViewById(R.id.daySelectionPadding).setVisibility(View.GONE);
                }

                // The time line appears only when the event asks for it. It shows "start - end",
                // or the "from" label and the start time when there is no end time.
                if (currentEventData.mEvent.getShowTime()) {
                    separatorViewHolder.time.setVisibility(View.VISIBLE);
                    if (Utils.hasContent(currentEventData.mEndTime)) {
                        separatorViewHolder.time.setText(
                            Format.convert(currentEventData.mStartTime, Format.eDateTimeFormats.time) + " - " +
                            Format.convert(currentEventData.mEndTime, Format.eDateTimeFormats.time)
                        );
                    } else {
                        // This is the same label as mTimeFrom, but joined with a space instead of
                        // a newline, so the separator keeps it on one line.
                        separatorViewHolder.time.setText(
                            Utils.replaceInFormat(L.get("features//events//label//lbl_time_from"), "").trim() + " " +
                            Format.convert(currentEventData.mStartTime, Format.eDateTimeFormats.time)
                        );
                    }
                    separatorViewHolder.time.setTypeface(Typeface.DEFAULT_BOLD);
                    separatorViewHolder.time.setTextColor(mColors.getLighterFontColor());
                } else {
                    separatorViewHolder.time.setVisibility(View.GONE);
                }

                separatorViewHolder.name.setText(Utils.prepareContent(currentEventData.mEvent.getName()));
                separatorViewHolder.name.setTypeface(Typeface.DEFAULT_BOLD);
                separatorViewHolder.name.setTextColor(mColors.getLighterFontColor());
                // The name is highlighted with the same case-insensitive span logic used for
                // session titles.
                if (currentEventData.mEvent.getName().toLowerCase().contains(mSearchString.toLowerCase())) {
                    CharSequence tempText = Utils.prepareContent(currentEventData.mEvent.getName());
                    Spannable wordToSpan = new SpannableString(tempText);
                    wordToSpan.setSpan(new BackgroundColorSpan(mColors.changeAlpha(mColors.getCorporateLinkColor(), 0.15f)), tempText.toString().toLowerCase().indexOf(mSearchString.toLowerCase()), tempText.toString().toLowerCase().indexOf(mSearchString.toLowerCase()) + mSearchString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    separatorViewHolder.name.setText(wordToSpan);
                }
                // Separators are not clickable.
                separatorViewHolder.eventListEntry.setOnClickListener(null);

                // The last separator also gets the 110dp bottom margin; other separators are reset
                // to 0.
                if (mEventDataList.size() - 1 == position) {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) separatorViewHolder.eventListEntry.getLayoutParams();
                    layoutParams.bottomMargin = (int) Utils.convertDpToPixel(110f);
                }else{
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) separatorViewHolder.eventListEntry.getLayoutParams();
                    layoutParams.bottomMargin = 0;
                }

                break;
            }
            case SESSION:{
                // mIsInPlaner uses the same rule as for sub-sessions: custom events always count,
                // other rows need both the block flag and the event flag.
                if(!currentEventData.mIsCustomEvent && (!currentEventData.mBlock.getInPlaner() || !currentEventData.mEvent.getIsInPlanner())){
                    currentEventData.mIsInPlaner = false;
                }else {
                    currentEventData.mIsInPlaner = true;
                }
                final SessionViewHolder viewHolder = (SessionViewHolder) holder;
                long tempBlockId;
                if(currentEventData.mIsCustomEvent){
                    tempBlockId = currentEventData.mCustomEvent.getId();
                }else{
                    tempBlockId = currentEventData.mBlock.getId();
                }

                // Callback sets the reminder icons and the reminder label
                final ReminderDialogHelper.ReminderHelperCb reminderHelperCb = new ReminderDialogHelper.ReminderHelperCb() {
                    @Override
                    public void onReminderUpdate(@Nullable Reminder reminder) {

                        viewHolder.reminderLayout.setVisibility(View.GONE);
                        viewHolder.reminderActionIconLayout.setVisibility(View.GONE);

                        if (currentEventData.isUpcoming() && SessionController.getInstance().isLoggedIn()) {
                            viewHolder.reminderActionIconLayout.setVisibility(View.VISIBLE);

                            if(reminder == null) {
                                viewHolder.reminderActionIcon.setImageDrawable(viewHolder.reminderActionIcon.getResources().getDrawable(R.drawable.reminder));
                                viewHolder.reminderLayout.setVisibility(View.GONE);

                            }else{
                                viewHolder.reminderActionIcon.setImageDrawable(viewHolder.reminderActionIcon.getResources().getDrawable(R.drawable.reminder_filled));
                                viewHolder.reminderLayout.setVisibility(View.VISIBLE);

                                viewHolder.reminderIcon.setImageDrawable(viewHolder.reminderIcon.getResources().getDrawable(R.drawable.reminder_filled));
                                viewHolder.reminderIcon.setColorFilter(mColors.getReminderColor(), PorterDuff.Mode.SRC_ATOP);
                                String tempMins = L.get("generalui//label//lbl_min_placeholder_short").replace("%@", String.valueOf(reminder.getRemindSpan()));
                                viewHolder.reminderTime.setText(tempMins);
                                viewHolder.reminderTime.setTextColor(mColors.getReminderColor());
                                viewHolder.reminderTime.setTypeface(Typeface.DEFAULT_BOLD);
                            }

                        } else {
                            viewHolder.reminderActionIconLayout.setVisibility(View.GONE);
                            viewHolder.reminderLayout.setVisibility(View.GONE);
                        }

                    }
                };

                // Same booking refresh as for sub-sessions, applied to the session holder's views.
                final BookingDialogHelper.BookingHelperCb bookingCallback = new BookingDialogHelper.BookingHelperCb() {
                    @Override
                    public void onBookingUpdate(@Nullable Block block) {

                        if(block.getIsBooked()) {
                            viewHolder.bookingActionIcon.setImageResource(R.drawable.booking_filled);
                            viewHolder.bookingIcon.setImageResource(R.drawable.booking_filled);
                            viewHolder.eventListItem.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
                        }else{
                            viewHolder.bookingActionIcon.setImageResource(R.drawable.booking);
                            viewHolder.bookingIcon.setImageResource(R.drawable.booking);
                            viewHolder.eventListItem.setBackgroundColor(mColors.getLighterBackgroundColor());
                        }
                    }
                };
                // Initial reminder state, looked up by custom event id or by block id.
                Reminder tempReminder;
                if(currentEventData.mIsCustomEvent){
                    tempReminder = ReminderQueries.getInstance().getReminderForCustomEvent(tempBlockId);
                }else{
                     tempReminder = ReminderQueries.getInstance().getReminderForBlock(tempBlockId);
                }
                reminderHelperCb.onReminderUpdate(tempReminder);

                // Swiping is disabled while a search is active (mAllowSwipe is cleared in
                // performFiltering), so search results cannot be swiped.
                viewHolder.swipeLayout.setSwipeEnabled(mAllowSwipe);
                viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.bottomLayout);
                // Final copy of the lookup id for use in the swipe listener.
                final long reminderId = tempBlockId;
                // Replaces the listener stored on the recycled holder, for the same reason as for
                // sub-sessions.
                viewHolder.swipeLayout.removeSwipeListener(viewHolder.swipeListener);
                viewHolder.swipeLayout.addSwipeListener(viewHolder.swipeListener = new SwipeLayout.SwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                        Reminder tempReminder;
                        if(currentEventData.mIsCustomEvent){
                            tempReminder = ReminderQueries.getInstance().getReminderForCustomEvent(reminderId);
                        }else{
                            tempReminder = ReminderQueries.getInstance().getReminderForBlock(reminderId);
                        }
                        reminderHelperCb.onReminderUpdate(tempReminder);
                    }

                    @Override
                    public void onOpen(SwipeLayout layout) {
                        viewHolder.myPlanerActionIconLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // For own appointments the planner slot acts as delete, and it
                                // asks for confirmation first.
                                if(currentEventData.mIsCustomEvent) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Controller.getInstance().getCurrentActivity());
                                    builder.setTitle(L.get("generalui//alert//alerttitle//alert_title_advice"));
                                    builder.setPositiveButton(L.get("generalui//button//btn_yes"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Stores the modification time in whole seconds; for
                                            // example, 1234567 ms becomes "1234".
                                            currentEventData.mCustomEvent.setModifiedUnixTs(String.valueOf(System.currentTimeMillis() / 1000));
                                            // The appointment is marked as deleted and needing
                                            // sync rather than removed from the database, so the
                                            // server sync can carry out the deletion.
                                            currentEventData.mCustomEvent.setDeleted(true);
                                            currentEventData.mCustomEvent.setIsTemp(false);
                                            currentEventData.mCustomEvent.setNeedSync(true);

                                            // Sets CustomEvent as deleted
                                            DatabaseController.getDaoSession().getCustomEventDao().update(currentEventData.mCustomEvent);

                                            // Syncs data with Server
                                            UserDataHelper.syncUserData();

                                            // Removes CustomEvent from EventDataList and updates view
                                            mEventDataList.remove(currentEventData);
                                            notifyDataSetChanged();
                                        }
                                    });
                                    builder.setNegativeButton(L.get("generalui//button//btn_no"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {}
                                    });
                                    builder.setMessage(L.get("features//myplanner//alert//alertmessage//alert_msg_delete"));
                                    AlertDialog dialog = builder.create();
                                    dialog.show();

                                } else if (currentEventData.mEvent.getPlanner()) {
                                    // Toggles planner membership for regular events, just like the
                                    // sub-session action, and updates tint and icon directly.
                                    if (UserDataHelper.isInPlaner(currentEventData.mBlock)) {
                                        UserDataHelper.removeFromSchedule(currentEventData.mBlock);
                                        Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get("Features//MyPlanner//Message//msg_removed"), Toast.LENGTH_SHORT).show();
                                        viewHolder.eventListItem.setBackgroundColor(mColors.getLighterBackgroundColor());
                                        viewHolder.myPlanerActionIcon.setImageResource(R.drawable.my_planner);
                                    } else {
                                        UserDataHelper.addToSchedule(currentEventData.mBlock);
                                        Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get("Features//MyPlanner//Message//msg_added"), Toast.LENGTH_SHORT).show();
                                        viewHolder.eventListItem.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
                                        viewHolder.myPlanerActionIcon.setImageResource(R.drawable.my_planner_filled);
                                    }
                                    viewHolder.myPlanerActionIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

                                } else {
                                    Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get("features//schedule//alert//msg_invalid_action"), Toast.LENGTH_SHORT).show();
                                }
                                viewHolder.swipeLayout.close();
                            }
                        });

                        viewHolder.reminderActionIconLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Recomputes the same id captured as reminderId, choosing the
                                // custom event id or the block id.
                                long temp;
                                if(currentEventData.mIsCustomEvent){
                                    temp = currentEventData.mCustomEvent.getId();
                                }else{
                                    temp = currentEventData.mBlock.getId();
                                }
                                Dialog reminderDialog = ReminderDialogHelper.createReminderDialog(temp, currentEventData.mIsCustomEvent, reminderHelperCb);
                                reminderDialog.show();

                                viewHolder.swipeLayout.close();

                            }
                        });

                        viewHolder.bookingActionIconLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Dialog bookingDialog = BookingDialogHelper.createBookingDialog(currentEventData.mBlock.getId(), bookingCallback);
                                bookingDialog.show();

                                viewHolder.swipeLayout.close();
                            }
                        });

                    }

                    @Override
                    public void onClose(SwipeLayout layout) {
                        viewHolder.myPlanerActionIconLayout.setOnClickListener(null);
                        viewHolder.reminderActionIconLayout.setOnClickListener(null);
                        viewHolder.bookingActionIconLayout.setOnClickListener(null);
                    }

                    @Override
                    public void onStartClose(SwipeLayout layout) {
                    }

                    @Override
                    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                    }

                    @Override
                    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                    }
                });
                // Set remind icon actions for actions
                if(SessionController.getInstance().isLoggedIn() && currentEventData.isUpcoming()) {
                    viewHolder.reminderActionIcon.setColorFilter(mColors.getReminderColor(), PorterDuff.Mode.SRC_ATOP);
                    viewHolder.reminderActionIconLayout.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.reminderActionIconLayout.setVisibility(View.GONE);
                }
                viewHolder.reminderActionIconLayout.setBackgroundColor(mColors.changeAlpha(mColors.getReminderColor(), 0.15f));

                // Custom events get a delete action, other events the planner action
                if(currentEventData.mIsCustomEvent) {
                    // The delete action uses the trash icon tinted with the app's failure colour,
                    // with a 15% tint behind it.
                    viewHolder.myPlanerActionIcon.setImageResource(R.drawable.delete_trash);
                    viewHolder.myPlanerActionIcon.setColorFilter(viewHolder.myPlanerActionIcon.getResources().getColor(R.color.failColor));
                    viewHolder.myPlanerActionIconLayout.setBackgroundColor(mColors.changeAlpha(viewHolder.myPlanerActionIcon.getResources().getColor(R.color.failColor),0.15f));
                }else {
                    // For regular events, the planner icon is filled when mIsInPlaner is true.
                    if (currentEventData.mIsInPlaner) {
                        viewHolder.myPlanerActionIcon.setImageResource(R.drawable.my_planner_filled);
                    } else {
                        viewHolder.myPlanerActionIcon.setImageResource(R.drawable.my_planner);
                    }
                    viewHolder.myPlanerActionIcon.setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                    viewHolder.myPlanerActionIconLayout.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(),0.15f));
                }

                // Same rule as for sub-sessions: logged in, booking enabled, bookable or booked,
                // and upcoming.
                boolean isBookingAvailable = false;
                if (SessionController.getInstance().isLoggedIn() && mGlobalPreferences.getBooking() && (currentEventData.mIsBookedAble || currentEventData.mIsBooked) && currentEventData.isUpcoming()){
                    isBookingAvailable = true;
                }

                if (isBookingAvailable) {
                    if (currentEventData.mIsBooked){
                        viewHolder.bookingActionIcon.setImageResource(R.drawable.booking_filled);
                    } else {
                        viewHolder.bookingActionIcon.setImageResource(R.drawable.booking);
                    }
                    viewHolder.bookingActionIcon.setColorFilter(mColors.getBookingColor(), PorterDuff.Mode.SRC_ATOP);
                    viewHolder.bookingActionIconLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.bookingActionIconLayout.setVisibility(View.GONE);
                }

                viewHolder.bookingActionIconLayout.setBackgroundColor(mColors.changeAlpha(mColors.getBookingColor(),0.15f));

                // Only the first row gets the day-selection spacer, and only while day padding is
                // on.
                if(position == 0 && mDayPadding){
                    viewHolder.view.findViewById(R.id.daySelectionPadding).setVisibility(View.VISIBLE);
                    viewHolder.view.findViewById(R.id.daySelectionPadding).setBackgroundColor(mColors.getBackgroundColor());
                }else{
                    viewHolder.view.findViewById(R.id.daySelectionPadding).setVisibility(View.GONE);
                }

                // Date headers appear only during a search. Position 0 always gets one. Later rows
                // get none when the previous entry is the create-appointment row (null) or falls
                // on the same date.
                if(mSearchString == null || mSearchString.isEmpty()){
                    viewHolder.searchLabelDate.setVisibility(View.GONE);
                }else{
                    if(position != 0 && (mEventDataList.get(position -1) == null || currentEventData.mDay.getDay_date().equals(mEventDataList.get(position -1).mDay.getDay_date()))){
                        viewHolder.searchLabelDate.setVisibility(View.GONE);
                    }else{
                        viewHolder.searchLabelDate.setVisibility(View.VISIBLE);
                        viewHolder.searchLabelDate.setText(getDateFormated(currentEventData.mDay.getDay_date()));
                        viewHolder.searchLabelDate.setBackgroundColor(mColors.getCorporateBackgroundColor());
                        viewHolder.searchLabelDate.setTextColor(mColors.getCorporateContrastColor());
                    }
                }

                // check if calendar entry is a block in myPlanner and set background accordingly
                if(currentEventData.mIsInPlaner){
                    viewHolder.eventListItem.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
                }else{
                    viewHolder.eventListItem.setBackgroundColor(mColors.getLighterBackgroundColor());
                }

                if (!Utils.hasContent(currentEventData.mEndTime)) {

                    viewHolder.timeDivider.setVisibility(View.GONE);
                    viewHolder.endTime.setVisibility(View.GONE);
                    // Without an end time, the start time is shown under the "from" label and the
                    // divider and end time are hidden.
                    viewHolder.startTime.setText(mTimeFrom + Format.convert(currentEventData.mStartTime, Format.eDateTimeFormats.time));
                    viewHolder.startTime.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    viewHolder.startTime.setVisibility(View.VISIBLE);
                    viewHolder.startTime.setText(Format.convert(currentEventData.mStartTime, Format.eDateTimeFormats.time));
                    viewHolder.startTime.setTextColor(mColors.getFontColor());
                    viewHolder.startTime.setTypeface(Typeface.DEFAULT_BOLD);
                    viewHolder.timeDivider.setVisibility(View.VISIBLE);
                    viewHolder.timeDivider.setBackgroundColor(mColors.getFontColor());
                    viewHolder.endTime.setVisibility(View.VISIBLE);
                    viewHolder.endTime.setTextColor(mColors.getFontColor());
                    viewHolder.endTime.setText(Format.convert(currentEventData.mEndTime, Format.eDateTimeFormats.time));
                    viewHolder.endTime.setTypeface(Typeface.DEFAULT_BOLD);
                }
                if (currentEventData.isRunning()) {
                    viewHolder.running.setVisibility(View.VISIBLE);
                    viewHolder.running.setText(L.get("features//schedule//label//lbl_live"));
                    viewHolder.running.setTypeface(Typeface.DEFAULT_BOLD);
                    viewHolder.running.setTextColor(mColors.getCorporateContrastColor());
                    viewHolder.running.getBackground().mutate().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                } else {
                    viewHolder.running.setVisibility(View.GONE);
                }
                viewHolder.title.setTextColor(mColors.getFontColor());
                viewHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
                viewHolder.title.setText(Utils.prepareContent(currentEventData.mEvent.getName()));

                // Case-insensitive highlight of the search text in the title, as for sub-sessions.
                if (currentEventData.mEvent.getName().toLowerCase().contains(mSearchString.toLowerCase())) {
                    CharSequence tempTitleText = Utils.prepareContent(currentEventData.mEvent.getName());
                    Spannable wordToSpan = new SpannableString(tempTitleText);
                    wordToSpan.setSpan(new BackgroundColorSpan(mColors.changeAlpha(mColors.getCorporateLinkColor(), 0.15f)), tempTitleText.toString().toLowerCase().indexOf(mSearchString.toLowerCase()), tempTitleText.toString().toLowerCase().indexOf(mSearchString.toLowerCase()) + mSearchString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.title.setText(wordToSpan);
                }
                // Speakers get the same highlight. The colour is set before the visibility check
                // so it is right in both branches.
                viewHolder.speakers.setTextColor(mColors.getFontColor());
                if (Utils.hasContent(currentEventData.mSpeakers)) {
                    viewHolder.speakers.setVisibility(View.VISIBLE);
                    viewHolder.speakers.setText(Utils.prepareContent(currentEventData.mSpeakers));
                    if (currentEventData.mSpeakers.toLowerCase().contains(mSearchString.toLowerCase())) {
                        CharSequence tempSpeakerText = Utils.prepareContent(currentEventData.mSpeakers);
                        Spannable wordToSpan = new SpannableString(tempSpeakerText);
                        wordToSpan.setSpan(new BackgroundColorSpan(mColors.changeAlpha(mColors.getCorporateLinkColor(), 0.15f)), tempSpeakerText.toString().toLowerCase().indexOf(mSearchString.toLowerCase()), tempSpeakerText.toString().toLowerCase().indexOf(mSearchString.toLowerCase()) + mSearchString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        viewHolder.speakers.setText(wordToSpan);
                    }
                } else {
                    // Own appointments without speakers show their description in the speaker line
                    // instead.
                    if(currentEventData.mIsCustomEvent && !currentEventData.mCustomEvent.getDescription().isEmpty()) {
                        viewHolder.speakers.setVisibility(View.VISIBLE);
                        viewHolder.speakers.setText(currentEventData.mCustomEvent.getDescription());
                    }else{
                        viewHolder.speakers.setVisibility(View.GONE);
                    }
                }
                // If there is a room set
                if (Utils.hasContent(currentEventData.mRoom)) {
                    // With a room, the room row shows the room name and the room glyph in the
                    // lighter font colour.
                    viewHolder.roomLayout.setVisibility(View.VISIBLE);
                    viewHolder.room.setText(currentEventData.mRoom);
                    viewHolder.room.setTextColor(mColors.getLighterFontColor());
                    viewHolder.roomIcon.setTextColor(mColors.getLighterFontColor());
                    viewHolder.roomIcon.setText("\ue9f4");
                }else if(currentEventData.mIsCustomEvent){
                    // Own appointments without a room show an own-appointment label and a
                    // different glyph in the link colour.
                    viewHolder.roomLayout.setVisibility(View.VISIBLE);
                    viewHolder.room.setText(L.get("Features//Schedule//Label//lbl_own_appointment"));
                    viewHolder.room.setTextColor(mColors.getCorporateLinkColor());
                    viewHolder.roomIcon.setTextColor(mColors.getCorporateLinkColor());
                    viewHolder.roomIcon.setText("\uea0f");
                } else {
                    viewHolder.roomLayout.setVisibility(View.GONE);
                }
                // Own appointments open the editor, other sessions open the details screen after
                // hiding the keyboard.
                if(currentEventData.mIsCustomEvent) {
                    viewHolder.eventListItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomScheduleFragment fragment = new CustomScheduleFragment(currentEventData.mCustomEvent.getId(), currentEventData.mDay);
                            fragment.setComingFromList(true);
                            ViewController.getInstance().changeFragment(fragment, true, false);
                        }
                    });
                }else {
                    viewHolder.eventListItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.hideKeyboard(v, Controller.getInstance().getCurrentActivity());
                            EventDetailsFragment eventDetailFragment = new EventDetailsFragment(currentEventData.mEvent.getId(), currentEventData.mBlock.getId());
                            setComingFromListAttribute(eventDetailFragment);
                            ViewController.getInstance().changeFragment(eventDetailFragment, true, true);
                        }
                    });
                }

                // Category bars are rebuilt on every bind, so the bars from the holder's previous
                // row are removed first.
                viewHolder.categoryLayout.removeAllViews();

                // Custom events have no block, so they have no categories.
                int catCount = 0;
                if(!currentEventData.mIsCustomEvent) {
                    catCount = currentEventData.mBlock.getHaveBlockCategory().size();
                }
                if(catCount > 0) {
                    viewHolder.categoryLayout.setVisibility(View.VISIBLE);
                    // Adds one equal-weight bar per category, each coloured by parsing the
                    // category's colour string. Three categories give three bars that each take a
                    // third of the layout.
                    for (int j = 0; j < catCount; j++) {
                        BlockHaveBlockCategory cat = (BlockHaveBlockCategory) currentEventData.mBlock.getHaveBlockCategory().get(j);
                        View v = new View(Controller.getInstance().getCurrentActivity());
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.weight = 1f;
                        v.setLayoutParams(lp);
                        v.setBackgroundColor(Color.parseColor(cat.getBlockCategory().getColor()));
                        viewHolder.categoryLayout.addView(v);
                    }
                }else if(catCount == 0){
                    MeaDivider v = new MeaDivider(Controller.getInstance().getCurrentActivity());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)Utils.convertDpToPixel(1f), ViewGroup.LayoutParams.MATCH_PARENT);
                    v.setLayoutParams(lp);
                    viewHolder.categoryLayout.addView(v);
                }
                boolean isBookingIconVisible = false;

                // Sessions also hide the booking icon when booking is disabled for that row.
                // Booked rows show it even after the event has passed.
                if (SessionController.getInstance().isLoggedIn() && mGlobalPreferences.getBooking() && !currentEventData.isBookingDisabled && ((currentEventData.mIsBookedAble && currentEventData.isUpcoming()) || currentEventData.mIsBooked)) {
                    isBookingIconVisible = true;
                }

                if (isBookingIconVisible) {
                    if (currentEventData.mIsBooked){
                        viewHolder.bookingIcon.setImageResource(R.drawable.booking_filled);
                    } else {
                        viewHolder.bookingIcon.setImageResource(R.drawable.booking);
                    }

                    viewHolder.bookingIcon.setColorFilter(mColors.getBookingColor());
                    viewHolder.bookingIcon.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();

                    // The content's right margin is 35dp when the booking icon shows and 16dp
                    // otherwise.
                    lp.rightMargin = (int)Utils.convertDpToPixel(35f);
                    viewHolder.contentLayout.setLayoutParams(lp);
                } else {
                    viewHolder.bookingIcon.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();

                    lp.rightMargin = (int)Utils.convertDpToPixel(16f);
                    viewHolder.contentLayout.setLayoutParams(lp);
                }

                if (mEventDataList.size() - 1 == position) {
                    // Here the swipe layout's params are LinearLayout params, because in this
                    // layout it sits inside a LinearLayout root. The last row gets 110dp of bottom
                    // margin.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.swipeLayout.getLayoutParams();
                    layoutParams.bottomMargin = (int) Utils.convertDpToPixel(110f);
                }else{
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.swipeLayout.getLayoutParams();
                    layoutParams.bottomMargin = 0;
                }

                // Registers this session's swipe layout with the item manager for this position.
                mItemManger.bindView(viewHolder.swipeLayout, position);

                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * When the create-appointment row is present, it is skipped by returning a view of entries 1
     * to the end. A list of 5 yields entries 1 to 4. Changes to the returned list write through to
     * the adapter's list.
     */
    public List<EventData> getCurrentlyDisplayingEventList() {
        if( scheduleContext.isAppointmentAvailable ) {
            return mEventDataList.subList(1, mEventDataList.size());
        } else {
            return mEventDataList;
        }
    }

    public List<AgendaFilterHelper.FilterData> getFilterList() {
        return mFilterList;
    }

    /**
     * Returns 0 before any list has been assigned.
     */
    @Override
    public int getItemCount() {
        return mEventDataList == null ? 0 : mEventDataList.size();
    }

    /**
     * Hook for subclasses to mark the details fragment before navigation; by default it flags the
     * fragment as opened from the list.
     */
    protected void setComingFromListAttribute(EventDetailsFragment eventDetailFragment) {
        eventDetailFragment.setComingFromListTrue();
    }

    /**
     * Each call builds a new Filter. All filters share this adapter's fields, so concurrent
     * filters would interfere.
     */
    @Override
    public Filter getFilter (){
        return new Filter(){
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                List<EventData> filteredResult = new ArrayList<>();
                mAllowSwipe = false;

                // The snapshot is taken only on the first pass after a reset. If the adapter has
                // nothing yet, the day is loaded from the database instead of copying an empty
                // list.
                if(mCachedList.isEmpty()){
                    if(mEventDataList == null || mEventDataList.size() == 0){
                        mCachedList.addAll(BlockQueries.getInstance().getEventDataByDay(mCurrentDay, scheduleContext.isAppointmentAvailable, scheduleContext.areSubsessionsAvailable));
                    }else {
                        mCachedList.addAll(mEventDataList);
                    }
                }

                try {
                    // Runs the search task on the serial executor and blocks on get(), so the
                    // result is ready before this method returns. Any failure is printed and
                    // leaves an empty result list.
                    List<EventData> eventList = new SearchBlockAsyncTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, constraint.toString()).get();
                    filteredResult.addAll(eventList);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                FilterResults results = new FilterResults();
                results.values = filteredResult;

                // Stored before publishResults rebinds, so the binding code highlights the new
                // query.
                mSearchString = String.valueOf(constraint);

                // A blank query ends the search: the snapshot is emptied and swiping is allowed
                // again. The result has already been copied into filteredResult, so emptying the
                // snapshot does not empty what is shown.
                if(constraint.toString().trim().length() == 0){
                    mCachedList.clear();
                    mAllowSwipe = true;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread and replaces the whole list with the filter's result
                // before a full rebind.
                mEventDataList = (List) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Rebuilds mFilterList from the caller's entries plus entries derived from scheduleContext
     * (room, planner-only, booking-only, sub-session exclusion, categories). It then reloads the
     * list by filter, or by day when no filter entries remain.
     */
    public void notifyDataSetChanged(List<AgendaFilterHelper.FilterData> filterData){
        mFilterList.clear();
        mFilterList.addAll(filterData);

        // Set when categories are chosen and none of them is the uncategorised id 0. It is passed
        // on to the filter query.
        boolean isCatPreFiltered = false;

        // We show filter if necessary
        if(scheduleContext.room != null) {
            // A room restriction becomes a ROOM filter entry showing a glyph and the room name.
            mFilterList.add(new AgendaFilterHelper.FilterData("\uE9F4", scheduleContext.room, null , mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.ROOM));
        }
        // Planner-only and booking-only restrictions become GENERAL entries flagged as CMS
        // filters.
        if(scheduleContext.isPlannerOnly) {
            AgendaFilterHelper.FilterData filterData1 = new AgendaFilterHelper.FilterData("\uEA0F", L.get("features//schedule//label//lbl_my_planner"), null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.GENERAL);
            filterData1.setCmsFilter(true);
            mFilterList.add(filterData1);
        }
        if(scheduleContext.isBookingOnly) {
            AgendaFilterHelper.FilterData filterData1 = new AgendaFilterHelper.FilterData("\uE9CB", L.get("features//schedule//label//lbl_bookings"), null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.GENERAL);
            filterData1.setCmsFilter(true);
            mFilterList.add(filterData1);
        }
        if(!scheduleContext.areSubsessionsAvailable) {
            // When sub-sessions are off, a marker entry with a fixed text key and colour 0 is
            // added; the filter query reads it by that text.
            mFilterList.add(new AgendaFilterHelper.FilterData(null, "excludeNonUserRelevantEvents", null, 0 ,AgendaFilterHelper.eType.GENERAL));
        }
        if(scheduleContext.cats != null && scheduleContext.cats.size() >0){
            boolean hasUnCatFilter = false;
            // Id 0 in the category list stands for uncategorised and becomes a dedicated CATEGORY
            // entry.
            if(scheduleContext.cats.contains(0L)){
                mFilterList.add(new AgendaFilterHelper.FilterData(null, AgendaFilterHelper.UNCATEGORIZED_FILTER, null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.CATEGORY));
                hasUnCatFilter = true;
            }
            if(scheduleContext.cats.size() > 0 && !hasUnCatFilter){
                isCatPreFiltered = true;
            }

            // Loads the chosen categories, without duplicates, to build one entry each with its
            // name, id and parsed colour.
            List<BlockCategory> categories = DatabaseController.getDaoSession().getBlockCategoryDao().queryBuilder().where(BlockCategoryDao.Properties.Id.in(scheduleContext.cats)).distinct().list();

            // Category entries from scheduleContext are added only when the caller's entries
            // contain no CATEGORY entry, so the caller's category choice takes precedence. Both
            // branches add them in that case.
            if(mFilterList.size() > 0){
                boolean hasCatFilter = false;
                for(AgendaFilterHelper.FilterData current : filterData){
                    if(current.getType().equals(AgendaFilterHelper.eType.CATEGORY)){
                        hasCatFilter = true;
                        break;
                    }
                }
                if(!hasCatFilter) {
                    for (BlockCategory cat : categories) {
                        mFilterList.add(new AgendaFilterHelper.FilterData(null, cat.getName(), cat.getId(), Color.parseColor(cat.getColor()), AgendaFilterHelper.eType.CATEGORY));
                    }
                }

            }else{
                for (BlockCategory cat : categories) {
                    mFilterList.add(new AgendaFilterHelper.FilterData(null, cat.getName(), cat.getId(), Color.parseColor(cat.getColor()), AgendaFilterHelper.eType.CATEGORY));
                }
            }
        }
        // Any filter entry leads to the filter query; an empty filter list loads the whole day.
        if(mFilterList.size() > 0) {
            mEventDataList = BlockQueries.getInstance().getEventDataByFilter(mFilterList, mCurrentDay ,scheduleContext.isAppointmentAvailable, isCatPreFiltered, scheduleContext.areSubsessionsAvailable );
            notifyDataSetChanged();
        }else {
            mEventDataList = BlockQueries.getInstance().getEventDataByDay(mCurrentDay ,scheduleContext.isAppointmentAvailable, scheduleContext.areSubsessionsAvailable);
            notifyDataSetChanged();
        }
    }

    /**
     * Turns a stored day string into a header label. With the "DMY" preference it parses with the
     * German day format and returns "weekday, d. month" in German. Otherwise it uses the English
     * day format and returns "weekday, month dd". Day 5 of a month gives "5" in the first case and
     * "05" in the second.
     */
    public String getDateFormated(String date){
        String dateFormatTarget;
        dateFormatTarget = mGlobalPreferences.getDateFormat();
        SimpleDateFormat inFormat;
        SimpleDateFormat outFormatDayNumber;
        SimpleDateFormat outFormatMonthName;
        SimpleDateFormat outFormatDayName;

        if(dateFormatTarget.equals("DMY")){
            inFormat = Format.DAY_FORMAT_DE;
            outFormatDayNumber = Format.createSimpleDateFormat("d", Locale.GERMAN);
            outFormatMonthName = Format.createSimpleDateFormat("MMMM", Locale.GERMAN);
            outFormatDayName = Format.createSimpleDateFormat("EEEE", Locale.GERMAN);
        }else{
            inFormat = Format.DAY_FORMAT_EN;
            outFormatDayNumber = Format.createSimpleDateFormat("dd", Locale.ENGLISH);
            outFormatMonthName = Format.createSimpleDateFormat("MMMM", Locale.ENGLISH);
            outFormatDayName = Format.createSimpleDateFormat("EEEE", Locale.ENGLISH);
        }
        Date wholeDate = null;
        // A parse failure is only printed, and formatting then continues with the unparsed value.
        try {
            wholeDate = inFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String monthName = outFormatMonthName.format(wholeDate);
        String dayName = outFormatDayName.format(wholeDate);
        String dayNumber = outFormatDayNumber.format(wholeDate);

        // The order of the parts follows the same preference check as the input format.
        if(dateFormatTarget.equals("DMY")){
            return dayName + ", " + dayNumber + ". " + monthName;
        }else{
            return dayName + ", " + monthName + " " + dayNumber;
        }
    }

    /**
     * Search worker whose doInBackground runs on the serial executor while performFiltering waits
     * for it. It also switches day padding, because search results span several days.
     */
    public class SearchBlockAsyncTask extends AsyncTask<String, Void, List<EventData>> {

        @Override
        protected List<EventData> doInBackground(String... string) {

            List<EventData> result;

            // A non-blank query searches blocks, limited by the context's categories and its
            // planner-only and booking-only flags. A blank query returns the cached list itself
            // and turns day padding back on.
            if(string[0].trim().length() != 0 ) {
                setDayPadding(false);
                result = BlockQueries.getInstance().getBlocksBySearch(string[0], scheduleContext.cats, scheduleContext.isPlannerOnly, scheduleContext.isBookingOnly);
            }else {
                setDayPadding(true);
                result = mCachedList;
            }
            return result;
        }
    }


    /**
     * Caches lookups of the session row's child views once per inflated row. swipeListener
     * remembers the listener attached in onBindViewHolder so the next bind can remove it.
     */
    class SessionViewHolder extends RecyclerView.ViewHolder {

        TextView searchLabelDate;
        MeaRegularTextView startTime;
        View timeDivider;
        MeaRegularTextView endTime;
        MeaRegularTextView running;
        LinearLayout reminderLayout;
        ImageView reminderIcon;
        MeaRegularTextView reminderTime;
        MeaLinearLayout eventListItem;
        LinearLayout categoryLayout;
        MeaRegularTextView title;
        MeaRegularTextView speakers;
        LinearLayout roomLayout;
        MeaMenuIconTextView roomIcon;
        MeaRegularTextView room;
        ImageView bookingIcon;
        SwipeLayout swipeLayout;
        LinearLayout contentLayout;
        View bottomLayout;
        FrameLayout reminderActionIconLayout;
        ImageView reminderActionIcon;
        FrameLayout myPlanerActionIconLayout;
        ImageView myPlanerActionIcon;
        FrameLayout bookingActionIconLayout;
        ImageView bookingActionIcon;
        SwipeLayout.SwipeListener swipeListener;

        LinearLayout view;
        public SessionViewHolder(View view) {
            super(view);

            searchLabelDate = (TextView) view.findViewById(R.id.searchLabelDate);
            startTime = (MeaRegularTextView) view.findViewById(R.id.startTime);
            timeDivider = (View) view.findViewById(R.id.timeDivider);
            endTime = (MeaRegularTextView) view.findViewById(R.id.endTime);
            running = (MeaRegularTextView) view.findViewById(R.id.currentlyRunning);
            reminderLayout = (LinearLayout) view.findViewById(R.id.reminderLayout);
            reminderIcon = (ImageView) view.findViewById(R.id.reminderIcon);
            reminderTime = (MeaRegularTextView) view.findViewById(R.id.reminderTime);
            eventListItem = (MeaLinearLayout) view.findViewById(R.id.eventListItem);
            categoryLayout = (LinearLayout) view.findViewById(R.id.categoryLayout);
            title = (MeaRegularTextView) view.findViewById(R.id.eventTitle);
            speakers = (MeaRegularTextView) view.findViewById(R.id.eventSpeaker);
            roomLayout = (LinearLayout) view.findViewById(R.id.roomLayout);
            roomIcon = (MeaMenuIconTextView) view.findViewById(R.id.roomIcon);
            room = (MeaRegularTextView) view.findViewById(R.id.eventRoom);
            bookingIcon = (ImageView) view.findViewById(R.id.bookingIcon);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipeLayout);
            contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
            // The panel with the reminder, planner and booking actions, which onBindViewHolder
            // registers as the right-edge drag target.
            bottomLayout = (View) view.findViewById(R.id.swipeActionLayout);
            reminderActionIconLayout = (FrameLayout) view.findViewById(R.id.reminderActionIconLayout);
            reminderActionIcon = (ImageView) view.findViewById(R.id.reminderActionIcon);
            myPlanerActionIconLayout = (FrameLayout) view.findViewById(R.id.myPlanerActionIconLayout);
            myPlanerActionIcon = (ImageView) view.findViewById(R.id.myPlanerActionIcon);
            bookingActionIconLayout = (FrameLayout) view.findViewById(R.id.bookingActionIconLayout);
            bookingActionIcon = (ImageView) view.findViewById(R.id.bookingActionIcon);
            // The cast requires item_event's root to be a LinearLayout. The root is used to find
            // the day-selection spacer.
            this.view = (LinearLayout) view;
        }
    }

    /**
     * Same role as SessionViewHolder for sub-session rows. This layout has no date header, no
     * category bars and no stored root.
     */
    class SubSessionViewHolder extends RecyclerView.ViewHolder {
        MeaRegularTextView startTime;
        View timeDivider;
        MeaRegularTextView endTime;
        LinearLayout reminderLayout;
        ImageView reminderIcon;
        MeaRegularTextView reminderTime;
        MeaLinearLayout eventListItem;
        MeaRegularTextView title;
        MeaRegularTextView running;
        MeaRegularTextView speakers;
        LinearLayout roomLayout;
        MeaMenuIconTextView roomIcon;
        MeaRegularTextView room;
        ImageView bookingIcon;
        SwipeLayout swipeLayout;
        LinearLayout contentLayout;
        View bottomLayout;
        FrameLayout reminderActionIconLayout;
        ImageView reminderActionIcon;
        FrameLayout myPlanerActionIconLayout;
        ImageView myPlanerActionIcon;
        FrameLayout bookingActionIconLayout;
        ImageView bookingActionIcon;
        SwipeLayout.SwipeListener swipeListener;

        public SubSessionViewHolder(View view) {
            super(view);

            startTime = (MeaRegularTextView) view.findViewById(R.id.startTime);
            timeDivider = (View) view.findViewById(R.id.timeDivider);
            endTime = (MeaRegularTextView) view.findViewById(R.id.endTime);
            reminderLayout = (LinearLayout) view.findViewById(R.id.reminderLayout);
            reminderIcon = (ImageView) view.findViewById(R.id.reminderIcon);
            reminderTime = (MeaRegularTextView) view.findViewById(R.id.reminderTime);
            eventListItem = (MeaLinearLayout) view.findViewById(R.id.eventListItem);
            title = (MeaRegularTextView) view.findViewById(R.id.eventTitle);
            running = (MeaRegularTextView) view.findViewById(R.id.currentlyRunning);
            speakers = (MeaRegularTextView) view.findViewById(R.id.eventSpeaker);
            roomLayout = (LinearLayout) view.findViewById(R.id.roomLayout);
            roomIcon = (MeaMenuIconTextView) view.findViewById(R.id.roomIcon);
            room = (MeaRegularTextView) view.findViewById(R.id.eventRoom);
            bookingIcon = (ImageView) view.findViewById(R.id.bookingIcon);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipeLayout);
            contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
            bottomLayout = (View) view.findViewById(R.id.swipeActionLayout);
            reminderActionIconLayout = (FrameLayout) view.findViewById(R.id.reminderActionIconLayout);
            reminderActionIcon = (ImageView) view.findViewById(R.id.reminderActionIcon);
            myPlanerActionIconLayout = (FrameLayout) view.findViewById(R.id.myPlanerActionIconLayout);
            myPlanerActionIcon = (ImageView) view.findViewById(R.id.myPlanerActionIcon);
            bookingActionIconLayout = (FrameLayout) view.findViewById(R.id.bookingActionIconLayout);
            bookingActionIcon = (ImageView) view.findViewById(R.id.bookingActionIcon);
        }
    }

    /**
     * Holds the separator row's optional date header, time line and name. eventListEntry is the
     * root layout, whose padding and margin are adjusted during binding.
     */
    class SeparatorViewHolder extends RecyclerView.ViewHolder {
        TextView searchLabelDate;
        MeaRegularTextView time;
        MeaRegularTextView name;
        MeaLinearLayout eventListEntry;

        public SeparatorViewHolder(View view) {
            super(view);

            searchLabelDate = (TextView) view.findViewById(R.id.searchLabelDate);
            time = (MeaRegularTextView) view.findViewById(R.id.separatorTime);
            name = (MeaRegularTextView) view.findViewById(R.id.separatorName);
            eventListEntry = (MeaLinearLayout) view.findViewById(R.id.eventListEntryLayout);
        }
    }

    /**
     * Holds the create-appointment row: icon, label, cross, clickable entry and the optional
     * day-selection spacer.
     */
    class MyPlannerViewHolder extends RecyclerView.ViewHolder {

        MeaMenuIconTextView addMyPlanerIcon;
        MeaRegularTextView addMyPlanerText;
        MeaRegularTextView addMyPlanerCross;
        RelativeLayout eventListEntry;
        View dayPadding;

        public MyPlannerViewHolder(View view) {
            super(view);
            addMyPlanerIcon = (MeaMenuIconTextView) view.findViewById(R.id.addMyPlannerIcon);
            addMyPlanerText = (MeaRegularTextView) view.findViewById(R.id.addMyPlanner);
            addMyPlanerCross = (MeaRegularTextView) view.findViewById(R.id.addMyPlannerCross);
            eventListEntry = (RelativeLayout) view.findViewById(R.id.eventListEntryLayout);
            dayPadding = view.findViewById(R.id.daySelectionPadding);
        }
    }
}
