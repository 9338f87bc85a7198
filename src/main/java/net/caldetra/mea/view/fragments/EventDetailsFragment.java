/*
 * Shows the full detail page for one scheduled event block and lets the user act on it: reminder,
 * planner, booking, notes, questions, votings, walls, quizzes and rating. The constructor, or
 * onActivityCreated after a restore, loads the event, the block and the linked voting, wall and
 * quiz rows from the greenDAO session. It also sorts the block into past, running or upcoming.
 * onStart then builds every section from those fields in a fixed order. Phones get a tab strip for
 * description, files and notes; tablets get cards that addLeftOrRight spreads over two columns.
 * Editing or deleting a note rebuilds the views through updateNoteViews. Quiz loading goes through
 * QuizRequest, and a retry goes through the shared notification controller's buttons.
 */
package net.caldetra.mea.view.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import at.blogc.android.views.ExpandableTextView;

import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.database.customQueries.DocumentQueries;
import net.caldetra.mea.database.customQueries.EventRatingQueries;
import net.caldetra.mea.database.customQueries.QuizQueries;
import net.caldetra.mea.database.customQueries.ReminderQueries;
import net.caldetra.mea.helper.SurveyHelper;
import net.caldetra.mea.interfaces.INotification;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockHaveBlockCategory;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventRating;
import net.caldetra.mea.model.greenDao.EventsHaveQuiz;
import net.caldetra.mea.model.greenDao.EventsHaveQuizDao;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakers;
import net.caldetra.mea.model.greenDao.EventsHaveVotings;
import net.caldetra.mea.model.greenDao.EventsHaveVotingsDao;
import net.caldetra.mea.model.greenDao.EventsHaveWalls;
import net.caldetra.mea.model.greenDao.EventsHaveWallsDao;
import net.caldetra.mea.model.greenDao.Note;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.Quiz;
import net.caldetra.mea.model.greenDao.Reminder;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.QuizRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.BookingDialogHelper;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.ReminderDialogHelper;
import net.caldetra.mea.util.SubSessionHelper;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.comparators.SpeakerComparator;
import net.caldetra.mea.util.exporter.EventExporter;
import net.caldetra.mea.view.customViews.FlowLayout;
import net.caldetra.mea.view.customViews.MeaMenuIconTextView;
import net.caldetra.mea.view.customViews.MeaRegularExpandableTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;

/**
 * As a NetworkControllerListener it receives onNetworkTaskFinished, and as an INotificationButton
 * it receives the retry and cancel presses of the quiz connection-error notification. Both
 * registrations are tied to lifecycle callbacks: network in onStart/onStop, notification in
 * onCreateView/onDestroyView.
 */
public class EventDetailsFragment extends MeaFragment implements NetworkControllerListener, INotification.INotificationButton {

    private static final String TAG = "EventDetailsFragment";
    /**
     * Root view inflated in onCreateView. Every builder method finds its views through it, so none
     * of them may run before onCreateView. addOverlay and removeOverlay cast it to LinearLayout,
     * so the layout root must stay a LinearLayout.
     */
    private View mLayout;

    /**
     * Shared big-mode notification instance. It is used to show the retry prompt when a quiz
     * cannot be fetched, and its positive and negative buttons call back into
     * onPositiveButtonPressed and onNegativeButtonPressed.
     */
    private NotificationController mNotificationController;

    /**
     * Kept as a field so onStop can remove exactly the listener instance that onStart added to the
     * scroll view's tree observer. It is nulled there, so a later onStart creates a fresh one.
     */
    private ViewTreeObserver.OnScrollChangedListener mScrollChangedListener;

    /**
     * The three lists stay empty unless filled by the constructor or onActivityCreated. Their
     * sizes decide whether each interaction button is shown, whether a counter badge appears (size
     * above 1), and whether a tap opens the single entry directly or shows the detail row. The
     * quiz list holds resolved Quiz entities, not link rows.
     */
    private List<EventsHaveVotings> mListEventsHaveVotings = new ArrayList<>();
    private List<EventsHaveWalls> mListEventsHaveWalls = new ArrayList<>();
    private List<Quiz> mListEventsHaveQuiz = new ArrayList<>();

    /**
     * Id of a quiz whose fetch is waiting for a retry; -1 means none is pending. It is set when
     * the device is offline or the request times out, and cleared by a successful callback or by
     * the notification's negative button.
     */
    private long mQuizID = -1L;

    /**
     * The four button ids are copied into final int fields with constant initializers, which makes
     * them constant variables the switch statements in the touch listener and in
     * addInteractionDetail can use as case labels.
     */
    private final int mAskQuestionId = R.id.askQuestionButton;
    private final int mVotingButtonId = R.id.votingButton;
    private final int mWoiButtonId = R.id.woiButton;
    private final int mQuizButtonId = R.id.quizButton;

    /**
     * mEvent and mBlock are the two fields onStart checks before building anything. If either is
     * null, nothing is built and errorHandling is called instead.
     */
    private long mEventID;
    private Event mEvent;
    private Block mBlock;

    /**
     * Id of the interaction button tapped last. addInteractionDetail switches on it when the
     * fade-out finishes, so it must be set before createInteractionFadeOutAnimation starts.
     */
    private int mClickedDetail = 0;

    /**
     * Start offset, in milliseconds, of the last button animated by
     * createInteractionFadeOutAnimation. The animation end handler compares each button's offset
     * against it to know when to hide the bar.
     */
    private int mMaxOffset = 0;

    /**
     * Measured height of the title view, set on layout. The scroll listener switches the title at
     * half of it. Example: with a 120 px title, scrolling past 60 px shows the event name. Before
     * the first layout it is 0, so any positive scroll switches the title.
     */
    private int mTitleHeight = 0;
    /**
     * Running total of card heights placed in the left tablet column; mRightHeight is the same for
     * the right one. Both are reset to 0 before a full tablet rebuild so the balancing starts
     * over.
     */
    private int mLeftHeight = 0;
    private int mRightHeight = 0;

    /**
     * Dimming view added by addOverlay while a note is edited and removed again by removeOverlay
     * when the note editor is dismissed.
     */
    private RelativeLayout overlay;

    /**
     * At most one of the three time flags is set, by the isInTime switch. A parse failure or a -1
     * result leaves all three false. isUpcoming gates the reminder and booking buttons, and
     * isRunning gates the live badge.
     */
    private boolean isUpcoming = false;
    private boolean isPast = false;
    private boolean isRunning = false;

    /**
     * Gate for the rating bar listener. onStart and updateNoteViews set it to false while they
     * build views, because addFeedback calls setRating and that would otherwise post a rating.
     * onResume, which follows onStart, and the end of updateNoteViews set it back to true.
     */
    private boolean validStateForRatingListenerToWork = true;

    /**
     * Text of the phone tab label chosen last, or empty. addTabNavigation reads it at the end to
     * reopen the same tab after a rebuild. The note dismiss and delete paths clear it so the
     * default tab choice applies instead.
     */
    private String mActiveTab = "";

    /**
     * Both dismiss listeners are created in onStart. The first one only removes the overlay and is
     * handed to AskQuestionFragment. The second one is handed to NoteFragment and also clears the
     * active tab and rebuilds the note views.
     */
    private DialogInterface.OnDismissListener onDismissListener;
    private DialogInterface.OnDismissListener noteDismissListener;

    /**
     * With this constructor the ids stay 0 and the entities null. They are filled only when
     * onActivityCreated receives a saved bundle; otherwise onStart reaches errorHandling.
     */
    public EventDetailsFragment() { }

    /**
     * Loads everything the page needs at construction time, so the inherited mDaoSession must
     * already be usable here. The block id selects the concrete time slot, and the event id
     * selects the content and its linked features.
     */
    public EventDetailsFragment(long eventID, long blockID){

        this.mEventID = eventID;
        this.mEvent = mDaoSession.getEventDao().load(eventID);
        this.mBlock = mDaoSession.getBlockDao().load(blockID);

        // Voting links of this event, sorted by Voting_position. That order is the order of the
        // rows in the voting detail list, and index 0 is the one opened directly when there is
        // only one.
        this.mListEventsHaveVotings = mDaoSession.getEventsHaveVotingsDao().queryBuilder()
                .where(EventsHaveVotingsDao.Properties.Event_id.eq(mEventID))
                .orderAsc(EventsHaveVotingsDao.Properties.Voting_position)
                .list();

        // Wall links, sorted by Position. With a single wall the button opens it directly using
        // getWallOfIdea_id of element 0.
        this.mListEventsHaveWalls = mDaoSession.getEventsHaveWallsDao().queryBuilder()
                .where(EventsHaveWallsDao.Properties.Event_id.eq(mEventID))
                .orderAsc(EventsHaveWallsDao.Properties.Position)
                .list();

        // Only quiz link rows are read here. Their quiz ids are collected in link order and
        // resolved in one call through QuizQueries. With no links, the field keeps its empty list.
        List<EventsHaveQuiz> quizList = mDaoSession.getEventsHaveQuizDao().queryBuilder()
                .where(EventsHaveQuizDao.Properties.Event_id.eq(mEventID))
                .orderAsc(EventsHaveQuizDao.Properties.Position)
                .list();

        if(quizList.size() > 0){
            List<Long> quizIds = new ArrayList<>();
            for(EventsHaveQuiz current : quizList){
                quizIds.add(current.getQuiz_id());
            }

            this.mListEventsHaveQuiz = QuizQueries.getInstance().getQuizList(quizIds);
        }

        Date startDate;
        Date endDate;
        try {
            // The start instant is the day's date string, a space and the block start time, parsed
            // with ORIGIN_DATE_TIME_FORMAT. A ParseException on either parse skips the whole
            // classification below.
            startDate = Format.ORIGIN_DATE_TIME_FORMAT.parse(mBlock.getDay().getDay_date() + " " + mBlock.getStart());
            String end = mBlock.getEnd();
            // block without end date and end time
            if(!Utils.hasContent(end)){
                // set end to midnight of the block's day
                endDate = Format.ORIGIN_DATE_TIME_FORMAT.parse(mBlock.getDay().getDay_date() + " " + "24:00:00");
            }
            else{
                endDate = Format.ORIGIN_DATE_TIME_FORMAT.parse(mBlock.getDay().getDay_date() + " " + mBlock.getEnd());
            }
            // Maps the isInTime result onto the flags: 0 sets isPast, 1 sets isRunning and 2 sets
            // isUpcoming. -1 is only logged. Any other value leaves all flags false.
            int res = Utils.isInTime(startDate, endDate);
            switch (res){
                case -1:
                    Log.e(TAG, "error while isInTime from Utils");
                    break;
                case 0:
                    this.isPast = true;
                    break;
                case 1:
                    this.isRunning = true;
                    break;
                case 2:
                    this.isUpcoming = true;
                    break;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers with the notification controller once per view. onDestroyView removes the
     * registration, so the pair follows the view's lifetime rather than start/stop.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.event_detail_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        mNotificationController = NotificationController.getBigModeInstance();
        mNotificationController.addNotificationButtonListener(this);

        return mLayout;
    }

    @Override
    public void onResume() {
        // Turned back on here, after onStart has finished its setRating calls, so that only later
        // user changes to the rating bar are sent.
        validStateForRatingListenerToWork = true;
        super.onResume();
    }

    /**
     * Rebuilds every section each time the fragment starts, for example when coming back from a
     * fragment opened here. Builders that fill containers call removeAllViews first so items are
     * not duplicated. addInteractionBar must run before addTabNavigation, which reads the
     * interaction background's visibility to decide on a divider.
     */
    @Override
    public void onStart() {
        super.onStart();

        if(mBlock != null && mEvent != null){
            // Blocks the rating listener until onResume, because addFeedback further down sets the
            // bar's rating programmatically.
            validStateForRatingListenerToWork = false;

            onDismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    removeOverlay();
                }
            };

            noteDismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    removeOverlay();
                    mActiveTab = "";
                    updateNoteViews();
                }
            };

            // Initial title; the scroll listener below swaps it for the event name and back.
            setTitle("Agenda Detail");
            enableBackButton();
            enableRightMultiPurposeButton("", null);

            // Export is offered only when the global preference allows it. The EventData is an
            // anonymous subclass whose initSearchTerm returns null, since no search applies here.
            if(mGlobalPreferences.isAgendaExportEnabled()) {
                enableExport(new Runnable() {
                    @Override
                    public void run() {
                        EventExporter.export(mActivity, new EventData(mBlock.getDay(), mBlock, mEvent, mBlock.getInPlaner()) {
                            @Override
                            public String initSearchTerm() {
                                return null;
                            }
                        });
                    }
                });
            }

            // Reset the column heights of the two-column tablet layout
            if (Utils.isTablet(mActivity)) {
                mLeftHeight = 0;
                mRightHeight = 0;
            }

            addGeneralInformation();
            addActionBar();
            addInteractionBar();
            if (!Utils.isTablet(mActivity)) {
                addTabNavigation();
            } else {
                // The tablet layout paints the column area with the background colour and builds
                // description, files and notes as cards instead of tabs.
                mLayout.findViewById(R.id.columnLayout).setBackgroundColor(mColors.getBackgroundColor());
                addViewFromTabNavigationOnTablet();
            }
            // On tablets, addFeedback, addSpeaker and addSubsessions each hand their card to
            // addLeftOrRight after the tab cards, so this call order is also the order in which
            // cards compete for column space.
            addFeedback();
            addSpeaker();
            addSubsessions();

            // Bottom padding to prevent the last item of the subsessions touching the bottom edge
            mLayout.findViewById(R.id.scrollBottomPlaceholder).setBackgroundColor(mColors.getBackgroundColor());

            // Static call into ScheduleFragment with this block's day. It runs on every start of
            // this fragment.
            ScheduleFragment.setBackFromEventDetailsTrue(mBlock.getDay());

            // Removed in onStop. addOverlay and removeOverlay take it out and put it back while a
            // note is edited.
            mNetworkController.addNetworkListener(this);

            // Handle Title bar behaviour
            final ScrollView scrollView = (ScrollView) mLayout.findViewById(R.id.eventDetailScrollView);
            // The anonymous listener keeps its own isEventName flag so setTitle is only called
            // when the threshold is crossed, not on every scroll step. Example: with mTitleHeight
            // 200, scrolling to 101 shows the event name and scrolling back to 99 restores the
            // default title. At exactly 100 neither branch runs.
            mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

                private boolean isEventName = false;

                @Override
                public void onScrollChanged() {
                    int scroll = scrollView.getScrollY();
                    // If we have scrolled past the half of the title view and if we show "Agenda Detail" as the title we switch to event name
                    if (scroll > mTitleHeight / 2 && !isEventName) {
                        setTitle(mEvent.getName());
                        isEventName = !isEventName;
                    } else if (scroll < mTitleHeight / 2 && isEventName) {
                        setTitle("Agenda Detail");
                        isEventName = !isEventName;
                    }
                }
            };
            scrollView.getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
        } else{
            errorHandling();
        }
    }

    /**
     * Fills the header block: title, date, time, optional live badge, room and categories. Rows
     * without data are hidden, together with their dividers on phones.
     */
    private void addGeneralInformation() {
        // Title
        MeaRegularTextView eventTitle = (MeaRegularTextView) mLayout.findViewById(R.id.eventTitle);
        eventTitle.setText(mBlock.getEvent().getName());
        // A light corporate tint marks a block that is in the user's planner. The planner button
        // and the booking callback set or clear the same tint later.
        if(mBlock.getInPlaner()){
            eventTitle.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
        }
        // The height is only known after layout, so it is captured in this callback for the scroll
        // listener.
        eventTitle.setOnLayoutListener(new MeaRegularTextView.OnLayoutListener() {
            @Override
            public void onLayouted(TextView view) {
                mTitleHeight = view.getHeight();
            }
        });

        // Date
        MeaMenuIconTextView dateIcon = (MeaMenuIconTextView) mLayout.findViewById(R.id.dateIcon);
        MeaRegularTextView dateLabel = (MeaRegularTextView) mLayout.findViewById(R.id.dateLabel);
        MeaRegularTextView dateText = (MeaRegularTextView) mLayout.findViewById(R.id.dateText);

        dateIcon.setTextColor(mColors.getFontColor());
        dateLabel.setText(L.get("features//events//eventdetails//label//lbl_date"));
        dateLabel.setTextColor(mColors.getFontColor());
        dateText.setTextColor(mColors.getFontColor());

        // Calculate date format
        String dateFormatTarget = mGlobalPreferences.getDateFormat();
        SimpleDateFormat inFormat;
        SimpleDateFormat outFormatFull;

        // Chose the output date format based on the saved global preferences
        if (dateFormatTarget.equals("DMY")) {
            inFormat = Format.DAY_FORMAT_DE;
            outFormatFull = Format.createSimpleDateFormat("EEEE, d.MMMM yyyy", Locale.GERMAN);
        } else {
            inFormat = Format.DAY_FORMAT_EN;
            outFormatFull = Format.createSimpleDateFormat("EEEE, dd.MMMM yyyy", Locale.ENGLISH);
        }
        // If the day string does not match the chosen input format, the stack trace is printed and
        // dateText keeps whatever text the layout gave it.
        try {
            Date wholeDate = inFormat.parse(mBlock.getDay().getDay_date());
            String formattedDate = outFormatFull.format(wholeDate);
            dateText.setText(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Time
        MeaMenuIconTextView timeIcon = (MeaMenuIconTextView) mLayout.findViewById(R.id.timeIcon);
        MeaRegularTextView timeLabel = (MeaRegularTextView) mLayout.findViewById(R.id.timeLabel);
        MeaRegularTextView timeText = (MeaRegularTextView) mLayout.findViewById(R.id.timeText);

        timeIcon.setTextColor(mColors.getFontColor());
        timeLabel.setText(L.get("features//events//eventdetails//label//lbl_time"));
        timeLabel.setTextColor(mColors.getFontColor());
        timeText.setTextColor(mColors.getFontColor());
        // With an end time the text is "start - end", each passed through Format.convert. Without
        // one, the localized "from" template is used with the converted start time in place of %@.
        String time = "";
        if(Utils.hasContent(mBlock.getEnd())){
            String startTime = Format.convert(mBlock.getStart(), Format.eDateTimeFormats.time);
            String endTime = Format.convert(mBlock.getEnd(), Format.eDateTimeFormats.time);
            time += startTime;
            time += " - ";
            time += endTime;
            Date now = new Date();
            String today = Format.DAY_FORMAT.format(now);
            //display hint of on air if current date matches with block date
            if(mBlock.getDay().getDay_date().equals(today)){
                try {
                    SimpleDateFormat dateFormatter = Format.createSimpleDateFormat("HH:mm");
                    dateFormatter.parse(mBlock.getStart());
                    dateFormatter.parse(Format.createSimpleDateFormat("HH:mm").format(new Date()));
                    dateFormatter.parse(mBlock.getEnd());
                    // check if block in on air
                    if(isRunning){
                        MeaRegularTextView running = (MeaRegularTextView) mLayout.findViewById(R.id.currentlyRunning);
                        running.setText(L.get("features//schedule//label//lbl_live"));
                        running.setTypeface(Typeface.DEFAULT_BOLD);
                        running.setTextColor(mColors.getCorporateContrastColor());
                        running.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                        running.setVisibility(View.VISIBLE);
                    }
                } catch(Exception e){
                }
            }


        } else{
            time += L.get("features//events//label//lbl_time_from").replace("%@", Format.convert(mBlock.getStart(), Format.eDateTimeFormats.time));
        }
        timeText.setText(time);

        // Room and category view behaviour
        if(!mBlock.getRoom().isEmpty()){
            MeaMenuIconTextView roomIcon = (MeaMenuIconTextView) mLayout.findViewById(R.id.roomIcon);
            MeaRegularTextView roomLabel = (MeaRegularTextView) mLayout.findViewById(R.id.roomLabel);
            MeaRegularTextView roomText = (MeaRegularTextView) mLayout.findViewById(R.id.roomText);
            MeaMenuIconTextView roomArrow = (MeaMenuIconTextView) mLayout.findViewById(R.id.roomArrow);

            roomIcon.setTextColor(mColors.getFontColor());
            roomLabel.setText(L.get("features//events//eventdetails//label//lbl_room"));
            roomLabel.setTextColor(mColors.getFontColor());
            roomText.setTextColor(mColors.getCorporateLinkColor());
            roomText.setText(mBlock.getRoom());
            roomArrow.setTextColor(mColors.getCorporateLinkColor());

            if(Utils.hasContent(mBlock.getRoomLink())){
                mLayout.findViewById(R.id.roomLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deeplink to the room
                        ViewController.getInstance().deepLinkNavigation(mBlock.getRoomLink());
                    }
                });
            } else{
                roomArrow.setVisibility(View.GONE);
                roomText.setTextColor(mColors.getFontColor());
            }
        } else{
            mLayout.findViewById(R.id.roomLayout).setVisibility(View.GONE);
            if (!Utils.isTablet(mActivity)) {
                mLayout.findViewById(R.id.roomDivider).setVisibility(View.GONE);
            }
        }

        // Categories
        int catSize = mBlock.getHaveBlockCategory().size();
        if(catSize > 0){
            MeaMenuIconTextView categoryIcon = (MeaMenuIconTextView) mLayout.findViewById(R.id.categoryIcon);
            MeaRegularTextView categoryLabel = (MeaRegularTextView) mLayout.findViewById(R.id.categoryLabel);
            FlowLayout container = (FlowLayout) mLayout.findViewById(R.id.categoryContainer);
            // Cleared first because onStart can run this method more than once on the same view.
            container.removeAllViews();

            categoryIcon.setTextColor(mColors.getFontColor());
            categoryLabel.setText(L.get("features//events//eventdetails//label//lbl_category"));
            categoryLabel.setTextColor(mColors.getFontColor());

            for(int i = 0; i < catSize; i++){
                final BlockHaveBlockCategory cat = mBlock.getHaveBlockCategory().get(i);
                View item = mActivity.getLayoutInflater().inflate(R.layout.item_event_detail_category, container, false);
                View circle = item.findViewById(R.id.circle);
                MeaRegularTextView catName = (MeaRegularTextView) item.findViewById(R.id.categoryName);
                MeaMenuIconTextView catArrow = (MeaMenuIconTextView) item.findViewById(R.id.categoryArrow);

                circle.getBackground().setColorFilter(Color.parseColor(cat.getBlockCategory().getColor()), PorterDuff.Mode.SRC_ATOP);
                catName.setText(cat.getBlockCategory().getName());
                catName.setTextColor(mColors.getCorporateLinkColor());
                catArrow.setTextColor(mColors.getCorporateLinkColor());

                // Click on category to jump into "Agenda" and filter activities by chosen category
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<Long> catId = new ArrayList<>();
                        catId.add(cat.getBlockCategory_id());

                        Bundle args = new Bundle();
                        args.putBoolean(ScheduleFragment.ARGS, true);

                        ScheduleFragment fragment = new ScheduleFragment();
                        fragment.setArguments(args);
                        fragment.setScheduleContext(new ScheduleContext(true, true, true, false, false, true, null, catId, null));
                        mViewController.changeFragment(fragment, true, true, false);
                    }
                });
                container.addView(item);
            }
        } else if(catSize == 0){
            mLayout.findViewById(R.id.categoryLayout).setVisibility(View.GONE);
            if (!Utils.isTablet(mActivity)) {
                mLayout.findViewById(R.id.categoryDivider).setVisibility(View.GONE);
            }
        }

        // On tablets the single divider under the header rows goes away only when both room and
        // categories are missing.
        if (Utils.isTablet(mActivity) && mBlock.getRoom().isEmpty() && catSize == 0) {
            mLayout.findViewById(R.id.divider).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the reminder, planner, booking and note buttons. updateNoteViews calls it again on
     * the same views, so each step only sets texts, icons, visibility and replaces listeners;
     * nothing is appended.
     */
    private void addActionBar() {
        // Add Reminder
        final RelativeLayout reminderLayout = (RelativeLayout) mLayout.findViewById(R.id.reminderLayout);
        final ImageView reminderIcon = (ImageView) reminderLayout.findViewById(R.id.reminderIcon);
        final MeaRegularTextView reminderLabel = (MeaRegularTextView) reminderLayout.findViewById(R.id.reminderLabel);
        Reminder reminder = ReminderQueries.getInstance().getReminderForBlock(mBlock.getId());

        // True when at least two of planner, notes and a booking value other than "disabled" are
        // on. Example: planner on, notes off, booking "contingent" gives true; notes alone gives
        // false. getBooking must be non-null here because equals is called on it.
        boolean useShort = (mEvent.getPlanner() && mEvent.getNotes()) || (mEvent.getPlanner() && !mBlock.getBooking().equals("disabled")) || (mEvent.getNotes() && !mBlock.getBooking().equals("disabled"));

        reminderLabel.setTextColor(mColors.getCorporateLinkColor());
        // only future block should be able to have an reminder
        if (isUpcoming && SessionController.getInstance().isLoggedIn()) {
            reminderLayout.setVisibility(View.VISIBLE);
            final boolean useShortLabel = useShort;
            // Redraws the reminder label and icon from a reminder or null. It is called once right
            // away with the stored reminder and later by the reminder dialog after a change. The
            // reminder's span replaces %@ in the active label. Tablets always get the long labels.
            ReminderDialogHelper.ReminderHelperCb reminderHelperCb = new ReminderDialogHelper.ReminderHelperCb() {
                @Override
                public void onReminderUpdate(@Nullable Reminder reminder) {
                    String s;
                    if (reminder == null) {
                        if (useShortLabel && !Utils.isTablet(mActivity)) {
                            s = L.get("features//events//eventdetails//button//btn_reminder");
                        } else {
                            s = L.get("features//events//eventdetails//button//btn_reminder_long");
                        }

                        reminderLabel.setText(s);
                        reminderIcon.setImageDrawable(getResources().getDrawable(R.drawable.reminder));
                    } else {
                        if (useShortLabel && !Utils.isTablet(mActivity)) {
                            s = L.get("features//events//eventdetails//button//btn_reminder_active").replace("%@", String.valueOf(reminder.getRemindSpan()));
                        } else {
                            s = L.get("features//events//eventdetails//button//btn_reminder_active_long").replace("%@", String.valueOf(reminder.getRemindSpan()));
                        }

                        reminderLabel.setText(s);
                        reminderIcon.setImageDrawable(getResources().getDrawable(R.drawable.reminder_filled));
                    }

                    reminderIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                }
            };

            reminderHelperCb.onReminderUpdate(reminder);

            reminderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialog dialog = ReminderDialogHelper.createReminderDialog(mBlock.getId(), false, reminderHelperCb);
                    dialog.show();
                }
            });
        } else {
            reminderLayout.setVisibility(View.GONE);
        }

        // Add to MyPlaner
        final RelativeLayout myPlannerLayout = (RelativeLayout) mLayout.findViewById(R.id.myPlanerLayout);
        // Planner state is read through UserDataHelper.isInPlaner on each click, not from the
        // value at build time. Each click adds or removes the block and updates the icon, the
        // title tint and a toast to match.
        if(mEvent.getPlanner()){
            final ImageView planerIcon = (ImageView) mLayout.findViewById(R.id.myPlanerIcon);
            final MeaRegularTextView planerLabel = (MeaRegularTextView) mLayout.findViewById(R.id.myPlanerLabel);
            planerIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            if(mBlock.getInPlaner()){
                planerIcon.setImageResource(R.drawable.my_planner_filled);
            } else{
                planerIcon.setImageResource(R.drawable.my_planner);
            }

            planerLabel.setText(L.get("features//events//eventdetails//button//btn_to_planner"));
            planerLabel.setTextColor(mColors.getCorporateLinkColor());

            final MeaRegularTextView eventTitle = (MeaRegularTextView) mLayout.findViewById(R.id.eventTitle);

            myPlannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!UserDataHelper.isInPlaner(mBlock)) {
                        UserDataHelper.addToSchedule(mBlock);
                        Toast.makeText(mActivity, L.get("Features//MyPlanner//Message//msg_added"), Toast.LENGTH_SHORT).show();
                        eventTitle.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
                        planerIcon.setImageResource(R.drawable.my_planner_filled);
                    } else {
                        UserDataHelper.removeFromSchedule(mBlock);
                        Toast.makeText(mActivity, L.get("Features//MyPlanner//Message//msg_removed"), Toast.LENGTH_SHORT).show();
                        eventTitle.setBackgroundColor(mColors.getLighterBackgroundColor());
                        planerIcon.setImageResource(R.drawable.my_planner);
                    }
                }
            });
        } else{
            myPlannerLayout.setVisibility(View.GONE);
        }

        // Add Booking
        RelativeLayout bookingLayout = (RelativeLayout) mLayout.findViewById(R.id.bookingLayout);
        // Because && binds tighter than ||, the last clause means: (contingent or unlimited, and
        // upcoming) or already booked. Example: a past "contingent" block the user booked still
        // shows the button; the same block unbooked hides it. Login, the global booking flag and a
        // non-"disabled" value are always required.
        if(SessionController.getInstance().isLoggedIn() && mGlobalPreferences.getBooking() && Utils.hasContent(mBlock.getBooking())
                && !mBlock.getBooking().equals("disabled")
                && ((mBlock.getBooking().equals("contingent") || mBlock.getBooking().equals("unlimited")) && isUpcoming || mBlock.getIsBooked())) {

                final ImageView bookingIcon = (ImageView) mLayout.findViewById(R.id.bookingIcon);
                final MeaRegularTextView bookingLabel = (MeaRegularTextView) mLayout.findViewById(R.id.bookingLabel);
                bookingIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                if( mBlock.getIsBooked()){
                    bookingIcon.setImageResource(R.drawable.booking_filled);
                    bookingLabel.setText(L.get("features//events//eventdetails//button//btn_booked"));
                } else{
                    bookingIcon.setImageResource(R.drawable.booking);
                    bookingLabel.setText(L.get("features//events//eventdetails//button//btn_booking"));
                }
                bookingLabel.setTextColor(mColors.getCorporateLinkColor());

                // Keeps the planner button and title tint in step with the booking result. When
                // the event supports the planner, booking marks the block in the planner and
                // cancelling unmarks it, both only on the in-memory mBlock. The callback reads
                // getIsBooked on the block it receives.
                BookingDialogHelper.BookingHelperCb callback = new BookingDialogHelper.BookingHelperCb() {
                    @Override
                    public void onBookingUpdate(@Nullable Block block) {
                        MeaRegularTextView eventTitle = (MeaRegularTextView) mLayout.findViewById(R.id.eventTitle);
                        ImageView planerIcon = (ImageView) mLayout.findViewById(R.id.myPlanerIcon);
                        if( block.getIsBooked()){
                            bookingIcon.setImageResource(R.drawable.booking_filled);
                            bookingLabel.setText(L.get("features//events//eventdetails//button//btn_booked"));

                            if(mEvent.getPlanner()) {
                                eventTitle.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
                                planerIcon.setImageResource(R.drawable.my_planner_filled);
                                mBlock.setInPlaner(true);
                            }
                        } else{
                            bookingIcon.setImageResource(R.drawable.booking);
                            bookingLabel.setText(L.get("features//events//eventdetails//button//btn_booking"));

                            if(mEvent.getPlanner()){
                                eventTitle.setBackgroundColor(mColors.getLighterBackgroundColor());
                                planerIcon.setImageResource(R.drawable.my_planner);
                                mBlock.setInPlaner(false);
                            }
                        }
                    }
                };

                bookingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Dialog dialog = BookingDialogHelper.createBookingDialog(mBlock.getId(), callback);
                        dialog.show();
                    }
                });
        } else{
            bookingLayout.setVisibility(View.GONE);
        }

        // Add Notice
        LinearLayout noticeLayout = (LinearLayout) mLayout.findViewById(R.id.noticeLayout);
        ImageView noticeIcon = (ImageView) mLayout.findViewById(R.id.noticeIcon);
        ImageView editNoticeIcon = (ImageView) mLayout.findViewById(R.id.editNoticeIcon);
        MeaRegularTextView noticeLabel = (MeaRegularTextView) mLayout.findViewById(R.id.noticeLabel);
        if(useShort){
            noticeLabel.setText(L.get("features//events//eventdetails//button//btn_note"));
        } else{
            noticeLabel.setText(L.get("features//events//eventdetails//button//btn_add_note"));
        }

        noticeIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        editNoticeIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        noticeLabel.setTextColor(mColors.getCorporateLinkColor());

        if(mEvent.getNote() != null && !mEvent.getNote().getDeleted()){
            if(useShort){
                noticeLabel.setText(L.get("features//events//eventdetails//button//btn_note"));
            } else{
                noticeLabel.setText(L.get("features//events//eventdetails//button//btn_edit_note"));
            }
            editNoticeIcon.setVisibility(View.VISIBLE);
            noticeIcon.setVisibility(View.GONE);
        } else {
            editNoticeIcon.setVisibility(View.GONE);
            noticeIcon.setVisibility(View.VISIBLE);
        }

        // The overlay dims this page while NoteFragment is open. noteDismissListener removes it
        // again and rebuilds the note views from the database.
        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addOverlay();
                NoteFragment noteFragment = new NoteFragment(mEvent.getId());
                noteFragment.setOnDismissListener(noteDismissListener);
                mViewController.addFragment(noteFragment, true, true, true);
            }
        });

        // Visibility is decided after the texts and listener are set, so a hidden button is still
        // fully configured.
        if(!mEvent.getNotes()) {
            noticeLayout.setVisibility(View.GONE);
        } else {
            noticeLayout.setVisibility(View.VISIBLE);
        }

        // When all four action buttons are hidden, the whole action row and its top divider are
        // removed so no empty strip remains.
        if (noticeLayout.getVisibility() == View.GONE && myPlannerLayout.getVisibility() == View.GONE && reminderLayout.getVisibility() == View.GONE && bookingLayout.getVisibility() == View.GONE) {
            mLayout.findViewById(R.id.eventActionBarLayout).setVisibility(View.GONE);
            mLayout.findViewById(R.id.actionBarTopDivider).setVisibility(View.GONE);
        }
    }

    /**
     * Each of the four round buttons appears only if its feature has data: the event's question
     * flag, or a non-empty voting, wall or quiz list. The shared background is hidden when none of
     * them is visible.
     */
    private void addInteractionBar() {
        // Background
        mLayout.findViewById(R.id.interactionBackground).setBackgroundColor(mColors.getBackgroundColor());

        // Ask question
        RelativeLayout askQuestionButton = (RelativeLayout) mLayout.findViewById(mAskQuestionId);
        if(mBlock.getEvent().getQuestion()){
            MeaMenuIconTextView askQuestionIcon = (MeaMenuIconTextView) mLayout.findViewById(R.id.askQuestionIcon);
            MeaRegularTextView askQuestionLabel = (MeaRegularTextView) mLayout.findViewById(R.id.askQuestionLabel);
            colorRoundActionButton(askQuestionButton, askQuestionIcon, askQuestionLabel, null, L.get("features//events//eventdetails//button//btn_ask_question"), 0);
        } else{
            askQuestionButton.setVisibility(View.GONE);
        }

        // Voting
        RelativeLayout votingButton = (RelativeLayout) mLayout.findViewById(mVotingButtonId);
        if(mListEventsHaveVotings.size() > 0){
            MeaMenuIconTextView votingIcon = (MeaMenuIconTextView) mLayout.findViewById(R.id.votingIcon);
            MeaRegularTextView votingLabel = (MeaRegularTextView) mLayout.findViewById(R.id.votingLabel);
            MeaRegularTextView votingCounter = (MeaRegularTextView) mLayout.findViewById(R.id.votingCounter);
            colorRoundActionButton(votingButton, votingIcon, votingLabel, votingCounter, L.get("features//events//eventdetails//button//btn_survey"), mListEventsHaveVotings.size());
        } else{
            votingButton.setVisibility(View.GONE);
        }

        // Wall of ideas
        RelativeLayout woiButton = (RelativeLayout) mLayout.findViewById(mWoiButtonId);
        if(mListEventsHaveWalls.size() > 0){
            MeaMenuIconTextView woiIcon = (MeaMenuIconTextView) mLayout.findViewById(R.id.woiIcon);
            MeaRegularTextView woiLabel = (MeaRegularTextView) mLayout.findViewById(R.id.woiLabel);
            MeaRegularTextView woiCounter = (MeaRegularTextView) mLayout.findViewById(R.id.woiCounter);
            colorRoundActionButton(woiButton, woiIcon, woiLabel, woiCounter, L.get("features//events//eventdetails//button//btn_woi"), mListEventsHaveWalls.size());
        } else{
            woiButton.setVisibility(View.GONE);
        }

        // Quiz
        RelativeLayout quizButton = (RelativeLayout) mLayout.findViewById(mQuizButtonId);
        if(mListEventsHaveQuiz.size() > 0){
            MeaMenuIconTextView quizIcon = (MeaMenuIconTextView) mLayout.findViewById(R.id.quizIcon);
            MeaRegularTextView quizLabel = (MeaRegularTextView) mLayout.findViewById(R.id.quizLabel);
            MeaRegularTextView quizCounter = (MeaRegularTextView) mLayout.findViewById(R.id.quizCounter);
            colorRoundActionButton(quizButton, quizIcon, quizLabel, quizCounter, L.get("features//events//eventdetails//button//btn_quiz"), mListEventsHaveQuiz.size());
        } else{
            quizButton.setVisibility(View.GONE);
        }

        // Hides the background if there are no interaction buttons
        if(askQuestionButton.getVisibility() == View.GONE && votingButton.getVisibility() == View.GONE && woiButton.getVisibility() == View.GONE && quizButton.getVisibility() == View.GONE){
            mLayout.findViewById(R.id.interactionBackground).setVisibility(View.GONE);
        }
    }

    /**
     * Tints three layers of the icon's LayerDrawable, found by layer id, so the icon background
     * drawable must contain those ids; findDrawableByLayerId returns null for a missing one. The
     * counter badge is shown only when counter is above 1 and a counter view is passed;
     * ask-question passes null and 0.
     */
    private void colorRoundActionButton(RelativeLayout layout, MeaMenuIconTextView icon, MeaRegularTextView label, MeaRegularTextView counterView, String text, int counter){
        // Background color
        LayerDrawable layerDrawable = (LayerDrawable) icon.getBackground();
        GradientDrawable cooperateBackground = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.cooperateBackground);
        GradientDrawable background = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background);
        GradientDrawable innerCooperateBackground = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.innerCooperateBackground);

        cooperateBackground.setColor(mColors.getCorporateBackgroundColor());
        innerCooperateBackground.setColor(mColors.getCorporateBackgroundColor());
        background.setColor(mColors.getBackgroundColor());

        // Icon color
        icon.setTextColor(mColors.getCorporateContrastColor());
        // Label color
        label.setTextColor(mColors.getLighterFontColor());
        label.setText(text);
        // Counter
        if(counter > 1 && counterView != null){
            counterView.setVisibility(View.VISIBLE);
            counterView.setText(String.valueOf(counter));
            counterView.setTextColor(mColors.getCorporateContrastColor());
            LayerDrawable layerDrawable2 = (LayerDrawable) counterView.getBackground();
            GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable2.findDrawableByLayerId(R.id.cooperateBackground);
            GradientDrawable gradientDrawable2 = (GradientDrawable) layerDrawable2.findDrawableByLayerId(R.id.contrastBackground);
            gradientDrawable.setColor(mColors.getBackgroundColor());
            gradientDrawable2.setColor(mColors.getCorporateBackgroundColor());
        }

        // Press and release animations for this button
        final ScaleAnimation animationSmall = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSmall.setDuration(100);
        animationSmall.setFillAfter(true);

        final ScaleAnimation animationBig = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationBig.setDuration(100);
        animationBig.setFillAfter(true);

        // The detector uses SingleTapConfirm, so onTouchEvent returns true only for a completed
        // single tap. The listener returns true for every event, so the layout never receives a
        // normal click; all actions run from this touch handler.
        final GestureDetector gestureDetector = new GestureDetector(mActivity, new SingleTapConfirm());
        // Click action
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, android.view.MotionEvent motionEvent) {
                if (gestureDetector.onTouchEvent(motionEvent)) {
                    // Button is clicked
                    mClickedDetail = view.getId();

                    view.startAnimation(animationBig);

                    switch(view.getId()){
                        // Ask Question
                        case mAskQuestionId:
                            AskQuestionFragment askQuestionFragment = new AskQuestionFragment(mEventID);
                            askQuestionFragment.setOnDismissListener(onDismissListener);
                            mViewController.addFragment(askQuestionFragment, true, true, false);
                            break;
                        // Voting
                        case mVotingButtonId:
                            // A single voting skips the list. Availability is checked first, and
                            // the SurveyFragment opens only on success; otherwise the reason is
                            // shown as a toast using the application context.
                            if(mListEventsHaveVotings.size() == 1){
                                // Directly create SurveyFragment if there is only one survey
                                SurveyHelper.checkSurveyAvailable(mListEventsHaveVotings.get(0).getSurveyId(), mListEventsHaveVotings.get(0).getEvent_id(), new SurveyHelper.AvailableCb() {
                                    @Override
                                    public void onSurveyAvailable() {
                                        mViewController.changeFragment(new SurveyFragment(mListEventsHaveVotings.get(0).getId(), ""), true, true);
                                    }

                                    @Override
                                    public void onSurveyUnavailable(String reason) {
                                        Toast.makeText(Controller.getInstance().getCurrentApplication(), reason, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onRetryAbort() {

                                    }
                                });
                            } else{
                                // Animation for detail view over the different buttons
                                createInteractionFadeOutAnimation();
                            }
                            break;
                        // Wall of ideas
                        case mWoiButtonId:
                            // A single wall opens WOIFragment at once with the same "woi_id" and
                            // "woi_nav" arguments that the detail rows use.
                            if(mListEventsHaveWalls.size() == 1){
                                // No detail view for only one wall
                                Bundle bundle = new Bundle();
                                bundle.putLong("woi_id", mListEventsHaveWalls.get(0).getWallOfIdea_id());
                                bundle.putInt("woi_nav", 1);
                                WOIFragment wallOfIdeasFragment = new WOIFragment();
                                wallOfIdeasFragment.setArguments(bundle);
                                mViewController.changeFragment(wallOfIdeasFragment, true, true, false);
                            } else{
                                // Animation for detail view over the different buttons
                                createInteractionFadeOutAnimation();
                            }
                            break;
                        // Quiz
                        case mQuizButtonId:
                            // A single quiz is fetched and opened at once; several quizzes go
                            // through the fade-out and the detail row.
                            if(mListEventsHaveQuiz.size() == 1){
                                // No detail view for only one quiz
                                sendQuizRequest(mListEventsHaveQuiz.get(0).getId());

                            } else{
                                // Animation for detail view over the different buttons
                                createInteractionFadeOutAnimation();
                            }
                            break;
                    }
                } else {
                    // Scale down on press, scale back up on release or cancel
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.startAnimation(animationSmall);
                            break;
                        case MotionEvent.ACTION_UP:
                            view.startAnimation(animationBig);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            view.startAnimation(animationBig);
                            break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Visible buttons fade out in fixed order, each starting 100 ms after the one before. Example:
     * with ask-question, voting and wall visible and quiz hidden, the offsets are 0, 100 and 200,
     * offset ends at 300, and mMaxOffset becomes 200.
     */
    private void createInteractionFadeOutAnimation(){
        RelativeLayout askQuestionButton = (RelativeLayout) mLayout.findViewById(R.id.askQuestionButton);
        RelativeLayout votingButton = (RelativeLayout) mLayout.findViewById(R.id.votingButton);
        RelativeLayout woiButton = (RelativeLayout) mLayout.findViewById(R.id.woiButton);
        RelativeLayout quizButton = (RelativeLayout) mLayout.findViewById(R.id.quizButton);

        int offset = 0;
        if(askQuestionButton.getVisibility() == View.VISIBLE){
            askQuestionButton.startAnimation(getAnimationWithOffset(offset));
            offset += 100;
        }
        if(votingButton.getVisibility() == View.VISIBLE){
            votingButton.startAnimation(getAnimationWithOffset(offset));
            offset += 100;
        }
        if(woiButton.getVisibility() == View.VISIBLE){
            woiButton.startAnimation(getAnimationWithOffset(offset));
            offset += 100;
        }
        if(quizButton.getVisibility() == View.VISIBLE){
            quizButton.startAnimation(getAnimationWithOffset(offset));
        }

        // Stores the offset of the last button in the chain, so the animation end handler can tell
        // which run finished last. With all four buttons visible the offsets are 0, 100, 200 and
        // 300 ms and this is 300, so the quiz button's end hides the bar.
        mMaxOffset = quizButton.getVisibility() == View.VISIBLE ? offset : offset - 100;
    }

    /**
     * Each button moves 150 px up and fades out over 100 ms after its offset, and fill-after keeps
     * it there. A forward run ending at offset 0 builds the detail row. A forward run ending at
     * mMaxOffset makes the bar INVISIBLE, which keeps its space. With one visible button both
     * happen on the same end, since offset and mMaxOffset are both 0.
     */
    private AnimationSet getAnimationWithOffset(final int offset){

        AnimationSet animationSet = new AnimationSet(true);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -150);
        translateAnimation.setDuration(100);
        translateAnimation.setFillAfter(true);
        translateAnimation.setStartOffset(offset);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(100);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setStartOffset(offset);

        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // FadeOut animation
                if(!(animation.getInterpolator() instanceof Utils.ReverseInterpolator)){
                    // the first button's animation shows the detail view
                    if(offset == 0){
                        addInteractionDetail();
                    }

                    if(offset == mMaxOffset){
                        mLayout.findViewById(R.id.interactionBar).setVisibility(View.INVISIBLE);
                    }
                }
                // The close button restarts the same animation with a ReverseInterpolator; that
                // interpolator is how the end handler tells a closing run from an opening one, and
                // then hides the detail row.
                if(animation.getInterpolator() instanceof Utils.ReverseInterpolator) {
                    mLayout.findViewById(R.id.interactionDetail).setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return animationSet;
    }

    /**
     * Rebuilds the horizontal detail row for the list picked by mClickedDetail, one row per quiz,
     * voting or wall, in list order. A row's name is hidden when empty. The action text is hidden
     * when its localized label is empty. An unknown id adds no rows but still shows the close
     * icon.
     */
    private void addInteractionDetail(){
        MeaMenuIconTextView close = (MeaMenuIconTextView) mLayout.findViewById(R.id.closeIcon);
        HorizontalScrollView detailLayout = (HorizontalScrollView) mLayout.findViewById(R.id.interactionDetail);
        final LinearLayout container = (LinearLayout) mLayout.findViewById(R.id.detailItemContainer);
        container.removeAllViews();

        detailLayout.setVisibility(View.VISIBLE);

        switch (mClickedDetail){
            case mQuizButtonId:
                for(final Quiz current : mListEventsHaveQuiz){
                    View item = mActivity.getLayoutInflater().inflate(R.layout.event_detail_iteraction_item, container, false);
                    MeaMenuIconTextView icon = (MeaMenuIconTextView) item.findViewById(R.id.detailIcon);
                    MeaRegularTextView name = (MeaRegularTextView) item.findViewById(R.id.detailName);
                    MeaRegularTextView enter = (MeaRegularTextView) item.findViewById(R.id.openLabel);

                    item.setBackgroundColor(mColors.getLighterBackgroundColor());
                    icon.setText("\ueb88");
                    icon.setTextColor(mColors.getCorporateLinkColor());

                    String titleText = current.getName();
                    if(titleText != null && !titleText.isEmpty()){
                        name.setTypeface(null, Typeface.BOLD);
                        name.setText(titleText);
                        name.setTextColor(mColors.getFontColor());
                        name.setVisibility(View.VISIBLE);
                    } else{
                        name.setVisibility(View.GONE);
                    }

                    String textButton= L.get("features//events//eventdetails//label//lbl_participate");
                    if(!textButton.isEmpty()){
                        enter.setTypeface(null, Typeface.BOLD);
                        enter.setText(textButton);
                        enter.setTextColor(mColors.getCorporateLinkColor());
                        enter.setVisibility(View.VISIBLE);
                    } else{
                        enter.setVisibility(View.GONE);
                    }

                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each quiz row fetches its own quiz; the result opens as a modal
                            // fragment through sendQuizRequest.
                            sendQuizRequest(current.getId());
                        }
                    });

                    container.addView(item);
                }
                break;
            case mVotingButtonId:
                for(final EventsHaveVotings current : mListEventsHaveVotings) {
                    View item = mActivity.getLayoutInflater().inflate(R.layout.event_detail_iteraction_item, container, false);
                    MeaMenuIconTextView icon = (MeaMenuIconTextView) item.findViewById(R.id.detailIcon);
                    MeaRegularTextView name = (MeaRegularTextView) item.findViewById(R.id.detailName);
                    MeaRegularTextView enter = (MeaRegularTextView) item.findViewById(R.id.openLabel);

                    item.setBackgroundColor(mColors.getLighterBackgroundColor());
                    icon.setText("\uea7a");
                    icon.setTextColor(mColors.getCorporateLinkColor());

                    String titleText = current.getEvent_voting_name();
                    if (titleText != null && !titleText.isEmpty()) {
                        name.setTypeface(null, Typeface.BOLD);
                        name.setText(titleText);
                        name.setTextColor(mColors.getFontColor());
                        name.setVisibility(View.VISIBLE);
                    } else {
                        name.setVisibility(View.GONE);
                    }

                    String textButton = L.get("features//events//eventdetails//label//lbl_participate");
                    if (!textButton.isEmpty()) {
                        enter.setTypeface(null, Typeface.BOLD);
                        enter.setText(textButton);
                        enter.setTextColor(mColors.getCorporateLinkColor());
                        enter.setVisibility(View.VISIBLE);
                    } else {
                        enter.setVisibility(View.GONE);
                    }

                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same availability check as the single-voting path, but the failure
                            // toast uses the activity and stays longer.
                            SurveyHelper.checkSurveyAvailable(current.getSurveyId(), current.getEvent_id(), new SurveyHelper.AvailableCb() {
                                @Override
                                public void onSurveyAvailable() {
                                    mViewController.changeFragment(new SurveyFragment(current.getId(), ""), true, true);
                                }

                                @Override
                                public void onSurveyUnavailable(String reason) {
                                    Toast.makeText(mActivity, reason, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onRetryAbort() {

                                }
                            });
                        }
                    });

                    container.addView(item);
                }
                break;
            case mWoiButtonId:
                for(final EventsHaveWalls current : mListEventsHaveWalls){
                    View item = mActivity.getLayoutInflater().inflate(R.layout.event_detail_iteraction_item, container, false);
                    MeaMenuIconTextView icon = (MeaMenuIconTextView) item.findViewById(R.id.detailIcon);
                    MeaRegularTextView name = (MeaRegularTextView) item.findViewById(R.id.detailName);
                    MeaRegularTextView enter = (MeaRegularTextView) item.findViewById(R.id.openLabel);

                    item.setBackgroundColor(mColors.getLighterBackgroundColor());
                    icon.setText("\uea3e");
                    icon.setTextColor(mColors.getCorporateLinkColor());

                    String titleText = current.getName();
                    if(titleText != null && !titleText.isEmpty()){
                        name.setTypeface(null, Typeface.BOLD);
                        name.setText(titleText);
                        name.setTextColor(mColors.getFontColor());
                        name.setVisibility(View.VISIBLE);
                    } else{
                        name.setVisibility(View.GONE);
                    }

                    String textButton= L.get("features//events//eventdetails//label//lbl_open");
                    if(!textButton.isEmpty()){
                        enter.setTypeface(null, Typeface.BOLD);
                        enter.setText(textButton);
                        enter.setTextColor(mColors.getCorporateLinkColor());
                        enter.setVisibility(View.VISIBLE);
                    } else{
                        enter.setVisibility(View.GONE);
                    }

                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("woi_id", current.getWallOfIdea_id());
                            bundle.putInt("woi_nav", 1);
                            WOIFragment wallOfIdeasFragment = new WOIFragment();
                            wallOfIdeasFragment.setArguments(bundle);
                            mViewController.changeFragment(wallOfIdeasFragment, true, true, false);
                        }
                    });

                    container.addView(item);
                }
                break;
        }

        close.setTextColor(mColors.getCorporateLinkColor());
        close.setVisibility(View.VISIBLE);
        // Only buttons that still hold an animation are reversed, since hidden buttons were never
        // animated. The bar becomes visible at once while the reversed animations slide the
        // buttons back. The detail row is hidden when a reversed run ends.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelativeLayout askQuestionButton = (RelativeLayout) mLayout.findViewById(R.id.askQuestionButton);
                RelativeLayout votingButton = (RelativeLayout) mLayout.findViewById(R.id.votingButton);
                RelativeLayout woiButton = (RelativeLayout) mLayout.findViewById(R.id.woiButton);
                RelativeLayout quizButton = (RelativeLayout) mLayout.findViewById(R.id.quizButton);

                if(askQuestionButton.getAnimation() != null){
                    Animation animation = askQuestionButton.getAnimation();
                    animation.setInterpolator(new Utils.ReverseInterpolator());
                    askQuestionButton.clearAnimation();
                    askQuestionButton.startAnimation(animation);
                }
                if(votingButton.getAnimation() != null){
                    Animation animation = votingButton.getAnimation();
                    animation.setInterpolator(new Utils.ReverseInterpolator());
                    votingButton.clearAnimation();
                    votingButton.startAnimation(animation);
                }
                if(woiButton.getAnimation() != null){
                    Animation animation = woiButton.getAnimation();
                    animation.setInterpolator(new Utils.ReverseInterpolator());
                    woiButton.clearAnimation();
                    woiButton.startAnimation(animation);
                }
                if(quizButton.getAnimation() != null){
                    Animation animation = quizButton.getAnimation();
                    animation.setInterpolator(new Utils.ReverseInterpolator());
                    quizButton.clearAnimation();
                    quizButton.startAnimation(animation);
                }
                view.setVisibility(View.GONE);
                mLayout.findViewById(R.id.interactionBar).setVisibility(View.VISIBLE);

                container.removeAllViews();
            }
        });
    }

    /**
     * Fetches one quiz and opens it as a modal. If there is no active network, or the request
     * times out, the id is kept in mQuizID and a retry notification is shown; its positive button
     * calls this method again with that id. An interrupted request resends itself with the same
     * id.
     */
    private void sendQuizRequest(final long quizId) {
        // Creates the QuizRequest and fetches the Quiz from API
        QuizRequest request = new QuizRequest(BaseRequest.eIndicator.full, "", true) {
            @Override
            protected void interrupted() {
                sendQuizRequest(quizId);
            }
        };

        request.setTimeoutCallback(new BaseRequest.TimeoutCallback() {
            @Override
            public void onTimeout() {
                mQuizID = quizId;
                mNotificationController.setType(NotificationConst.eNotificationType.SYSTEM).setTitle(L.get("generalui//alert//AlertTitle//alert_title_advice")).setMessage(L.get("generalui//alert//AlertMessage//alert_msg_internet_error")).setPositiveButtonText(L.get("generalui//button//btn_retry"));
                mNotificationController.show();
            }
        });

        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object params) {
                // A response clears the pending retry. Only a QuizDataMapper opens anything:
                // QuizFragment if the quiz is not finished, or QuizResultsFragment if it is.
                mQuizID = -1L;
                if (params instanceof QuizRequest.QuizDataMapper) {
                    final QuizRequest.QuizDataMapper response = (QuizRequest.QuizDataMapper) params;
                    // While the quiz modal is open, this fragment is unregistered from the shared
                    // notification controller so that notifications shown by the modal cannot
                    // trigger a quiz retry here. It registers again when the modal closes, and the
                    // slide-out menu is turned off and back on to match.
                    ModalListener quizModal = new ModalListener() {
                        @Override
                        public void onModalIsReady() {
                            mNotificationController.removeNotificationButtonListener(EventDetailsFragment.this);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Window window = mActivity.getWindow();
                                window.setStatusBarColor(mColors.getCorporateColorDark());
                            }
                            ViewController.getInstance().setSlideOutMenuEnabled(false);
                            ViewController.getInstance().onModalIsReady();
                        }

                        @Override
                        public void onModalIsClosed() {
                            mNotificationController.addNotificationButtonListener(EventDetailsFragment.this);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                mActivity.getWindow().setStatusBarColor(mColors.getCorporateColorDark());
                            }

                            ViewController.getInstance().setSlideOutMenuEnabled(true);
                            ViewController.getInstance().setMenuClickEnabled(true);
                            ViewController.getInstance().onModalIsClosed();
                        }
                    };

                    if(!response.isFinished()){
                        QuizFragment quizFragment = new QuizFragment(response, quizModal);
                        ViewController.getInstance().addFragment(quizFragment, true, true, true);

                    } else if (response.isFinished()) {
                        QuizResultsFragment quizResultsFragment = new QuizResultsFragment(response, quizModal);
                        ViewController.getInstance().addFragment(quizResultsFragment, true, true, true);
                    }
                }
            }
        });

        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Counts as connected only when an active network exists and reports connected or
        // connecting; getActiveNetworkInfo returns null when there is none.
        if(activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            isConnected = true;
        }

        if(isConnected){
            request.execute(quizId);
        } else{
            mQuizID = quizId;
            mNotificationController.setType(NotificationConst.eNotificationType.SYSTEM).setTitle(L.get("generalui//alert//AlertTitle//alert_title_advice")).setMessage(L.get("generalui//alert//AlertMessage//alert_msg_internet_error")).setPositiveButtonText(L.get("generalui//button//btn_retry"));
            mNotificationController.show();
        }
    }

    /**
     * Phone-only tab strip. Each label click shows its own pane, hides the other two, gives itself
     * the active shape and the others the inactive one, and stores its text in mActiveTab.
     * Description starts active when present. The default choice and the mActiveTab restore at the
     * end decide the tab shown after a rebuild.
     */
    private void addTabNavigation() {
        MeaRegularTextView descriptionLabel = (MeaRegularTextView) mLayout.findViewById(R.id.descriptionLabel);
        final MeaRegularExpandableTextView description = (MeaRegularExpandableTextView) mLayout.findViewById(R.id.descriptionValue);
        final RelativeLayout descriptionDetail = (RelativeLayout) mLayout.findViewById(R.id.descriptionDetail);

        List<Document> documents = DocumentQueries.getInstance().getDocumentsListByEventId(mEvent.getId());
        final MeaRegularTextView filesLabel = (MeaRegularTextView) mLayout.findViewById(R.id.filesLabel);
        final LinearLayout fileContainer = (LinearLayout) mLayout.findViewById(R.id.filesContainer);

        final MeaRegularTextView noticesLabel = (MeaRegularTextView) mLayout.findViewById(R.id.noticesLabel);
        final LinearLayout notesContainer = (LinearLayout) mLayout.findViewById(R.id.notesContainer);

        // getDesc must be non-null here. An empty description removes the description tab and pane
        // entirely.
        final boolean isDescActive = !mBlock.getEvent().getDesc().isEmpty();
        final boolean isFilesActive = documents.size() > 0;

        // Shapes for tab buttons
        final LayerDrawable activeShape = (LayerDrawable) getResources().getDrawable(R.drawable.tab_active);
        GradientDrawable gradientDrawable1Active = (GradientDrawable) activeShape.findDrawableByLayerId(R.id.mm_tab_active_1);
        gradientDrawable1Active.setColor(mColors.getSeparatorColor());
        GradientDrawable gradientDrawable2Active = (GradientDrawable) activeShape.findDrawableByLayerId(R.id.mm_tab_active_2);
        gradientDrawable2Active.setColor(mColors.getLighterBackgroundColor());

        final LayerDrawable inactiveShape = (LayerDrawable) getResources().getDrawable(R.drawable.tab_inactive);
        GradientDrawable gradientDrawablebDactive = (GradientDrawable) inactiveShape.findDrawableByLayerId(R.id.mm_tab_inactive_1);
        gradientDrawablebDactive.setColor(mColors.getSeparatorColor());
        GradientDrawable gradientDrawablebDactive2 = (GradientDrawable) inactiveShape.findDrawableByLayerId(R.id.mm_tab_inactive_2);
        gradientDrawablebDactive2.setColor(mColors.getBackgroundColor());

        // Add description
        if(isDescActive){
            descriptionDetail.setVisibility(View.VISIBLE);

            descriptionLabel.setText(L.get("features//events//eventdetails//label//lbl_description"));
            descriptionLabel.setTextColor(mColors.getFontColor());

            descriptionLabel.disableColorChange();
            descriptionLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    descriptionDetail.setVisibility(View.VISIBLE);
                    fileContainer.setVisibility(View.GONE);
                    notesContainer.setVisibility(View.GONE);

                    descriptionLabel.setTextColor(mColors.getFontColor());
                    filesLabel.setTextColor(mColors.getLighterFontColor());
                    noticesLabel.setTextColor(mColors.getLighterFontColor());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        descriptionLabel.setBackground(activeShape);
                        filesLabel.setBackground(inactiveShape);
                        noticesLabel.setBackground(inactiveShape);
                    } else {
                        descriptionLabel.setBackgroundDrawable(activeShape);
                        filesLabel.setBackgroundDrawable(inactiveShape);
                        noticesLabel.setBackgroundDrawable(inactiveShape);
                    }
                    mActiveTab = (String) descriptionLabel.getText();
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                descriptionLabel.setBackground(activeShape);
            } else {
                descriptionLabel.setBackgroundDrawable(activeShape);
            }

            final ImageView arrow = (ImageView) mLayout.findViewById(R.id.moreArrow);
            final MeaRegularTextView moreTv = (MeaRegularTextView) mLayout.findViewById(R.id.moreTV);

            description.setText(Utils.prepareContent(mBlock.getEvent().getDesc()));
            description.setLinkTextColor(mColors.getCorporateLinkColor());
            description.setMovementMethod(new LinkToWebView(getFragmentManager(), "Event: " + mEvent.getId(), "ConventionId: " + mGlobalPreferences.getCurrentConventionString()));

            // Runs once after the first layout, when the line count is known. Text under 8 lines
            // cannot usefully expand, so the more toggle is hidden and a 16 dp bottom margin is
            // added instead. The listener then removes itself.
            description.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // hide the "more" toggle if the text is too short to be expanded
                    if (description.getLineCount() < 8) {
                        mLayout.findViewById(R.id.moreLayout).setVisibility(View.GONE);
                        ((RelativeLayout.LayoutParams) description.getLayoutParams()).bottomMargin = (int) Utils.convertDpToPixel(16);
                    }

                    v.removeOnLayoutChangeListener(this);
                }
            });

            arrow.getDrawable().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            moreTv.setTextColor(mColors.getCorporateLinkColor());
            moreTv.setText(L.get("features//persons//persondetail//button//btn_more"));

            createDropdownAnimation();

        } else{
            descriptionLabel.setVisibility(View.GONE);
            descriptionDetail.setVisibility(View.GONE);
        }

        // Add files
        fileContainer.removeAllViews();
        fileContainer.setVisibility(View.GONE);
        if(isFilesActive){
            filesLabel.setText(L.get("features//events//eventdetails//label//lbl_files").replace("%@", String.valueOf(documents.size())));
            filesLabel.setTextColor(mColors.getLighterFontColor());
            filesLabel.setBackgroundColor(mColors.getBackgroundColor());

            filesLabel.disableColorChange();
            filesLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    descriptionDetail.setVisibility(View.GONE);
                    fileContainer.setVisibility(View.VISIBLE);
                    notesContainer.setVisibility(View.GONE);

                    descriptionLabel.setTextColor(mColors.getLighterFontColor());
                    filesLabel.setTextColor(mColors.getFontColor());
                    noticesLabel.setTextColor(mColors.getLighterFontColor());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        descriptionLabel.setBackground(inactiveShape);
                        filesLabel.setBackground(activeShape);
                        noticesLabel.setBackground(inactiveShape);
                    } else {
                        descriptionLabel.setBackgroundDrawable(inactiveShape);
                        filesLabel.setBackgroundDrawable(activeShape);
                        noticesLabel.setBackgroundDrawable(inactiveShape);
                    }
                    mActiveTab = (String) filesLabel.getText();
                }
            });

            for(int i = 0; i < documents.size(); i++){
                final Document current = documents.get(i);
                View item = mActivity.getLayoutInflater().inflate(R.layout.event_detail_file, fileContainer, false);
                MeaMenuIconTextView icon = (MeaMenuIconTextView) item.findViewById(R.id.fileIcon);
                MeaRegularTextView name = (MeaRegularTextView) item.findViewById(R.id.fileName);
                MeaRegularTextView details = (MeaRegularTextView) item.findViewById(R.id.fileDetails);

                icon.setText("\ue99d");
                icon.setTextColor(mColors.getCorporateLinkColor());
                name.setTextColor(mColors.getFontColor());
                name.setTypeface(Typeface.DEFAULT_BOLD);
                name.setText(current.getDocument_name());
                details.setTextColor(mColors.getFontColor());

                // Sizes use decimal units. Example: 523400 bytes is 0.5234 MB, below 1, so it
                // shows round(523.4) = 523 KB. 3200000 bytes shows "3.2 MB". 999600 bytes is still
                // below 1 MB and shows 1000 KB. The timestamp is taken as seconds and multiplied
                // by 1000 for Date.
                float fileSizeInMB = current.getDocument_size() / 1000f / 1000f;

                if(fileSizeInMB < 1){
                    int fileSizeInKB = Math.round(current.getDocument_size() / 1000f);
                    details.setText(fileSizeInKB +" KB - " + Format.convert(Format.ORIGIN_DATE_FORMAT.format(new Date(current.getDocument_ts() * 1000L)), Format.eDateTimeFormats.date));
                } else {
                    details.setText(String.format("%.1f", fileSizeInMB) + " MB - " + Format.convert(Format.ORIGIN_DATE_FORMAT.format(new Date(current.getDocument_ts() * 1000L)), Format.eDateTimeFormats.date));
                }

                // hide line below last entry
                if(i == documents.size() - 1){
                    item.findViewById(R.id.divider).setVisibility(View.GONE);
                }

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mViewController.changeFragment(CachedPdfFragment.newInstance(current.getId(), ""), true, true, false);
                    }
                });

                fileContainer.addView(item);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                filesLabel.setBackground(inactiveShape);
            } else {
                filesLabel.setBackgroundDrawable(inactiveShape);
            }
        } else{
            filesLabel.setVisibility(View.GONE);
            fileContainer.setVisibility(View.GONE);
        }

        // The notes tab exists only when the event allows notes and a note exists that is not
        // flagged deleted. Its pane stays hidden until the label is clicked.
        if (mEvent.getNotes() && mEvent.getNote() != null && !mEvent.getNote().getDeleted()) {
            noticesLabel.setVisibility(View.VISIBLE);

            noticesLabel.setText(L.get("features//events//eventdetails//label//lbl_notes"));
            noticesLabel.setTextColor(mColors.getLighterFontColor());
            noticesLabel.setBackgroundColor(mColors.getBackgroundColor());

            noticesLabel.disableColorChange();
            noticesLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notesContainer.setVisibility(View.VISIBLE);
                    descriptionDetail.setVisibility(View.GONE);
                    fileContainer.setVisibility(View.GONE);

                    descriptionLabel.setTextColor(mColors.getLighterFontColor());
                    filesLabel.setTextColor(mColors.getLighterFontColor());
                    noticesLabel.setTextColor(mColors.getFontColor());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        descriptionLabel.setBackground(inactiveShape);
                        filesLabel.setBackground(inactiveShape);
                        noticesLabel.setBackground(activeShape);
                    } else {
                        descriptionLabel.setBackgroundDrawable(inactiveShape);
                        filesLabel.setBackgroundDrawable(inactiveShape);
                        noticesLabel.setBackgroundDrawable(activeShape);
                    }
                    mActiveTab = (String) noticesLabel.getText();
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                noticesLabel.setBackground(inactiveShape);
            } else {
                noticesLabel.setBackgroundDrawable(inactiveShape);
            }

            final Note note = mEvent.getNote();
            mLayout.findViewById(R.id.eventInfoLayout).setVisibility(View.VISIBLE);

            final TextView eventName = (TextView) notesContainer.findViewById(R.id.eventName);
            eventName.setText(mEvent.getName());
            eventName.setTextColor(mColors.getLighterFontColor());
            eventName.setTypeface(Typeface.DEFAULT_BOLD);
            TextView noteDateView = (TextView) notesContainer.findViewById(R.id.noteDate);


            // The note time is reformatted by the date preference: a German 24-hour pattern for
            // "DMY", otherwise an English 12-hour pattern with AM/PM. If parsing fails, the
            // exception message is shown in place of the date.
            String noteDate;
            try {
                if (GlobalPreferences.getInstance().getDateFormat().equals("DMY")) {
                    noteDate = Format.createSimpleDateFormat("EEEE, d. MMMM yyyy, HH:mm", Locale.GERMAN).format(Format.ORIGIN_DATE_TIME_FORMAT.parse(note.getTime()));
                } else {
                    noteDate = Format.createSimpleDateFormat("EEEE, MMMM d. yyyy, h:mm a", Locale.ENGLISH).format(Format.ORIGIN_DATE_TIME_FORMAT.parse(note.getTime()));
                }
            } catch (ParseException e) {
                e.printStackTrace();

                noteDate = e.getMessage();
            }
            final String date = noteDate;

            noteDateView.setText(date);
            noteDateView.setTextColor(mColors.getLighterFontColor());

            MeaMenuIconTextView editIcon = (MeaMenuIconTextView) notesContainer.findViewById(R.id.editNote);
            MeaMenuIconTextView shareIcon = (MeaMenuIconTextView) notesContainer.findViewById(R.id.shareNote);
            MeaMenuIconTextView deleteIcon = (MeaMenuIconTextView) notesContainer.findViewById(R.id.deleteNote);

            editIcon.setTextColor(mColors.getCorporateLinkColor());
            shareIcon.setTextColor(mColors.getCorporateLinkColor());
            deleteIcon.setTextColor(mColors.getCorporateLinkColor());

            shareIcon.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.VISIBLE);
            editIcon.setVisibility(View.VISIBLE);

            // register listener
            editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addOverlay();
                    NoteFragment noteFragment = new NoteFragment(mEvent.getId());
                    noteFragment.setOnDismissListener(noteDismissListener);
                    mViewController.addFragment(noteFragment, true, true, true);
                }
            });

            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the date text and note text captured when this tab was built; a
                    // rebuild after editing captures the new values.
                    NoteFragment.shareNote(mEvent, date, note.getText());
                }
            });

            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion asks for confirmation first. On confirm, the note is deleted, user
                    // data is synced, the remembered tab is cleared and the note views are
                    // rebuilt, so the notes tab disappears.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Controller.getInstance().getCurrentActivity());
                    builder.setTitle(L.get("generalui//alert//AlertTitle//alert_title_advice"));
                    builder.setMessage(L.get("generalui//alert//alertmessage//alert_msg_confirm_delete"))
                            .setPositiveButton(L.get("generalui//Button//btn_continue"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    NoteFragment.deleteNote(mEvent);
                                    UserDataHelper.syncUserData();
                                    mActiveTab = "";
                                    updateNoteViews();
                                }
                            })
                            .setNegativeButton(L.get("generalui//Button//btn_cancel"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User cancelled the dialog
                                }
                            });
                    builder.create().show();
                }
            });

            MeaRegularTextView content = (MeaRegularTextView) mLayout.findViewById(R.id.noteContent);
            content.setText(Utils.prepareContent(note.getText()));
            content.setTextColor(mColors.getFontColor());
            content.setVisibility(View.VISIBLE);
            mLayout.findViewById(R.id.noteContentDivider).setVisibility(View.VISIBLE);
        } else {
            noticesLabel.setVisibility(View.GONE);
            notesContainer.setVisibility(View.GONE);
        }

        // At most one default tab click fires, since the notes case needs no files and the files
        // case needs files. Both only apply when there is no description; otherwise description
        // stays active.
        if ((!isDescActive && !isFilesActive && mEvent.getNotes() && mEvent.getNote() != null && !mEvent.getNote().getDeleted())) {
            noticesLabel.callOnClick();
        }

        // Both sides of this condition require no description and existing files; the first side's
        // notes check adds nothing, so files becomes the default whenever the description is
        // missing.
        if ((!isDescActive && !mEvent.getNotes() && isFilesActive) || (!isDescActive && isFilesActive)) {
            filesLabel.callOnClick();
        }

        // show divider if there is no interaction row
        if(mLayout.findViewById(R.id.interactionBackground).getVisibility() == View.GONE){
            mLayout.findViewById(R.id.noInteractionDivider).setVisibility(View.VISIBLE);
            mLayout.findViewById(R.id.noInteractionDivider).setBackgroundColor(mColors.getBackgroundColor());
        }

        // The divider under the tab area goes away when no tab has content.
        if(!isDescActive && (!mEvent.getNotes() || mEvent.getNote() == null || mEvent.getNote().getDeleted()) && !isFilesActive){
            mLayout.findViewById(R.id.desciptionDivider).setVisibility(View.GONE);
        }

        // restore the previously selected tab
        if (!mActiveTab.isEmpty()) {
            if (mActiveTab.equals(descriptionLabel.getText())) {
                descriptionLabel.callOnClick();
            } else if (mActiveTab.equals(noticesLabel.getText())) {
                noticesLabel.callOnClick();
            } else {
                filesLabel.callOnClick();
            }
        }
    }

    /**
     * The arrow rotation drives the expandable description. Opening toggles the text when the
     * rotation starts, then scrolls the tab strip into view and shows "less" when it ends. Closing
     * toggles, scrolls and shows "more" at the start. The click listener's descExpanded flag alone
     * decides which rotation runs.
     */
    private void createDropdownAnimation() {
        final ScrollView scrollView = (ScrollView) mLayout.findViewById(R.id.eventDetailScrollView);
        scrollView.setSmoothScrollingEnabled(true);

        final ExpandableTextView descTv = (ExpandableTextView) mLayout.findViewById(R.id.descriptionValue);
        descTv.setInterpolator(new OvershootInterpolator());

        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(300);
        fadeIn.setFillAfter(true);

        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(300);
        fadeOut.setFillAfter(true);

        final RotateAnimation mArrowOpening = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        final RotateAnimation mArrowClosing = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mArrowOpening.setFillAfter(true);
        mArrowClosing.setFillAfter(true);
        mArrowOpening.setDuration(300);
        mArrowClosing.setDuration(300);

        mArrowOpening.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                descTv.toggle();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // bring tab view closer to expandable text view
                scrollView.smoothScrollTo(0, (int) mLayout.findViewById(R.id.tabNavigationLayout).getY());
                ((MeaRegularTextView) mLayout.findViewById(R.id.moreTV)).setText(L.get("features//persons//persondetail//button//btn_less"));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mArrowClosing.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                descTv.toggle();
                scrollView.smoothScrollTo(0, (int) mLayout.findViewById(R.id.tabNavigationLayout).getY());
                ((MeaRegularTextView) mLayout.findViewById(R.id.moreTV)).setText(L.get("features//persons//persondetail//button//btn_more"));
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mLayout.findViewById(R.id.moreLayout).setOnClickListener(new View.OnClickListener() {
            boolean descExpanded = false;

            @Override
            public void onClick(View v) {
                if (descExpanded) {
                    descExpanded = false;
                    mLayout.findViewById(R.id.moreArrow).startAnimation(mArrowClosing);
                } else {
                    descExpanded = true;
                    mLayout.findViewById(R.id.moreArrow).startAnimation(mArrowOpening);
                }
            }
        });
    }

    @Override
    public void onPositiveButtonPressed() {
        // Retries the quiz kept by the last timeout or offline attempt.
        sendQuizRequest(mQuizID);
    }

    @Override
    public void onNegativeButtonPressed() {
        // Cancelling the retry prompt drops the pending quiz id.
        mQuizID = -1L;
    }

    /**
     * Shown only when the event has rating enabled. A logged-in user's value comes from the stored
     * EventRating, or 0 if none exists; otherwise the event's own user rating is used. 0 shows the
     * prompt text; any other value shows the rating in the label.
     */
    private void addFeedback(){
        if (mBlock.getEvent().getEventrating()){
            float rate = 0f;
            if (SessionController.getInstance().isLoggedIn()) {
                EventRating eventRating = new EventRatingQueries().getUserEventRating(mBlock.getEvent_id());
                rate = (eventRating == null) ? 0f : eventRating.getRate();
            } else{
                rate = mBlock.getEvent().getUserRating();
            }

            final float rating = rate;
            MeaRegularTextView feedbackLabel = (MeaRegularTextView) mLayout.findViewById(R.id.feedbackLabel);
            RatingBar ratingBar = (RatingBar) mLayout.findViewById(R.id.eventRatingBar);
            final MeaRegularTextView ratingText = (MeaRegularTextView) mLayout.findViewById(R.id.ratingBarText);

            feedbackLabel.setText(L.get("features//events//eventdetails//label//lbl_feedback"));
            feedbackLabel.setTextColor(mColors.getLighterFontColor());
            feedbackLabel.setBackgroundColor(mColors.getBackgroundColor());

            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(0).setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(2).setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

            // Set once from the event and then overwritten below when the user value is non-zero.
            // Both setRating calls happen while the listener gate is off.
            ratingBar.setRating(mBlock.getEvent().getUserRating());

            ratingText.setTextColor(mColors.getLighterFontColor());
            if(rate == 0f){
                ratingText.setText(L.get("features//events//eventdetails//label//lbl_feedback_text"));
            } else{
                ratingText.setText(L.get("features//events//eventdetails//label//lbl_feedback_rating").replace("%@", String.valueOf((int)rating)));
                ratingBar.setRating(rate);
            }

            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                // Starts at the loaded value, so setRating calls that repeat the current value are
                // ignored. Example: loading 4.0 and setting 4.0 again does nothing.
                float mOldRating = rating;

                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    // to prevent an infinite loop while setting setRating we are rechecking if rating is different from current rating
                    if (mOldRating != v && validStateForRatingListenerToWork) {
                        mOldRating = v;
                        // The event id and the rating are both cast to int, so a half-star value
                        // such as 3.5 is sent and shown as 3. A logged-out rating is stored only
                        // on the in-memory event; onNetworkTaskFinished persists the event after a
                        // successful post.
                        mNetworkController.handleRequest(EEventType.postRating, (int) mEvent.getId(), (int) mOldRating);
                        if(!SessionController.getInstance().isLoggedIn()) {
                            mBlock.getEvent().setUserRating(mOldRating);
                        } else {
                            new EventRatingQueries().createUserEventRating(mEventID, (int) mOldRating);
                            UserDataHelper.syncUserData();
                        }

                        ratingText.setText(L.get("features//events//eventdetails//label//lbl_feedback_rating").replace("%@", String.valueOf((int)mOldRating)));
                        Toast.makeText(mActivity, L.get("features//events//eventdetails//label//msg_rate_success"), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // On tablets the feedback card is made visible and placed into the shorter column.
            if (Utils.isTablet(mActivity)) {
                RelativeLayout feedBackDetail = (RelativeLayout) mLayout.findViewById(R.id.feedbackDetail);
                mLayout.findViewById(R.id.feedbackDetail).setVisibility(View.VISIBLE);
                mLayout.findViewById(R.id.feedbackLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
                addLeftOrRight(feedBackDetail);
            }
        }else{
            mLayout.findViewById(R.id.feedbackLabel).setVisibility(View.GONE);
            mLayout.findViewById(R.id.feedbackLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Lists the event's speakers sorted by SpeakerComparator. The label is singular or plural by
     * count. Each row loads the thumbnail with a 60 dp letter tile from first and last name as
     * placeholder, and tapping a row opens that person's detail page. Without speakers, the
     * section and, on phones, its divider are hidden.
     */
    private void addSpeaker() {
        LinearLayout container = (LinearLayout) mLayout.findViewById(R.id.speakerLayout);
        MeaRegularTextView speakerLabel = (MeaRegularTextView) mLayout.findViewById(R.id.speakerLabel);
        speakerLabel.setTextColor(mColors.getLighterFontColor());
        speakerLabel.setBackgroundColor(mColors.getBackgroundColor());
        List<EventsHaveSpeakers> ehsList = mBlock.getEvent().getEventsHaveSpeakersList();
        SpeakerComparator speakerComp = new SpeakerComparator();
        // Sorts the list returned by getEventsHaveSpeakersList in place before the rows are built
        // in that order.
        Collections.sort(ehsList, speakerComp);
        container.removeAllViews();
        if(ehsList.size() > 0){
            if(ehsList.size() == 1){
                speakerLabel.setText(L.get("features//events//eventdetails//label//lbl_speaker"));
            } else{
                speakerLabel.setText(L.get("features//events//eventdetails//label//lbl_speakers"));
            }
            for(int i = 0; i < ehsList.size(); i++){
                final Person speaker = ehsList.get(i).getPerson();
                View item = mActivity.getLayoutInflater().inflate(R.layout.item_speaker_event, container, false);
                RoundedImageViewGlide image = (RoundedImageViewGlide) item.findViewById(R.id.image);
                MeaRegularTextView name = (MeaRegularTextView) item.findViewById(R.id.name);
                MeaRegularTextView organization = (MeaRegularTextView) item.findViewById(R.id.organization);
                MeaRegularTextView position = (MeaRegularTextView) item.findViewById(R.id.position);

                LetterTileProvider tileProvider = new LetterTileProvider(mActivity);
                tileProvider.changeDimension((int) Utils.convertDpToPixel(60f), (int) Utils.convertDpToPixel(60f));

                Bitmap letterTile = tileProvider.getLetterTile(speaker.getFirstname(), speaker.getLastname());

                MeaGlide.with(mActivity)
                        .load(speaker.getThumbnailPath())
                        .apply(new RequestOptions()
                        .placeholder(new BitmapDrawable(mActivity.getResources(), letterTile))
                        .dontAnimate()).into(image);

                String speakerName = "";
                // getTitle, getCompany and getCompanyPosition are called without null checks, so
                // the person fields must be non-null strings.
                if(!speaker.getTitle().isEmpty()){
                    speakerName += speaker.getTitle() + " ";
                }
                speakerName += speaker.getFirstname() + " " + speaker.getLastname();

                name.setText(speakerName);
                name.setTextColor(mColors.getFontColor());
                name.setTypeface(Typeface.DEFAULT_BOLD);

                // The company line is hidden when company and position are both empty or both the
                // literal text "null". Otherwise each of them is filled only if it is neither
                // empty nor "null".
                if((speaker.getCompany().isEmpty() && speaker.getCompanyPosition().isEmpty())
                        || (speaker.getCompany().equals("null") && speaker.getCompanyPosition().equals("null"))){
                    item.findViewById(R.id.companyContainer).setVisibility(View.GONE);
                } else {
                    if(!speaker.getCompany().isEmpty() && !speaker.getCompany().equals("null")) {
                        organization.setText(speaker.getCompany());
                        organization.setTextColor(mColors.getFontColor());
                    }
                    if(!speaker.getCompanyPosition().isEmpty() && !speaker.getCompanyPosition().equals("null")) {
                        position.setText(speaker.getCompanyPosition());
                        position.setTextColor(mColors.getLighterFontColor());
                    }
                }

                // Compares against the size of a second getEventsHaveSpeakersList call, so the
                // last row loses its divider when that call returns a list of the same length.
                if(i == mBlock.getEvent().getEventsHaveSpeakersList().size() - 1){
                    item.findViewById(R.id.divider).setVisibility(View.GONE);
                }

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mViewController.changeFragment(new PersonsDetailsFragment(speaker.getID()), true, true, false);
                    }
                });

                container.addView(item);
            }

            if (Utils.isTablet(mActivity)) {
                RelativeLayout speakerDetail = (RelativeLayout) mLayout.findViewById(R.id.speakerDetail);
                speakerDetail.setVisibility(View.VISIBLE);
                mLayout.findViewById(R.id.speakerLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
                addLeftOrRight(speakerDetail);
            }
        }else{
            container.setVisibility(View.GONE);
            mLayout.findViewById(R.id.speakerLabel).setVisibility(View.GONE);
            if (!Utils.isTablet(mActivity)) {
                mLayout.findViewById(R.id.speakerDivider).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wraps every child block of this block in an EventData, with a null search term, and lets
     * SubSessionHelper turn the list into views inside the container. Whether the section is shown
     * depends only on how many child views that produced.
     */
    private void addSubsessions() {
        LinearLayout container = (LinearLayout) mLayout.findViewById(R.id.subsessionLayout);
        MeaRegularTextView subsessionLabel = (MeaRegularTextView) mLayout.findViewById(R.id.subsessionLabel);
        subsessionLabel.setText(L.get("features//events//eventdetails//label//lbl_subsession"));
        subsessionLabel.setTextColor(mColors.getLighterFontColor());
        subsessionLabel.setBackgroundColor(mColors.getBackgroundColor());

        container.removeAllViews();

        List<Block> childs = BlockQueries.getInstance().getAllChildsForBlockId(mBlock.getId());
        List<EventData> eventDataList = new ArrayList<>();
        EventData currentEventData;
        for (Block currentBlock : childs) {
            currentEventData = new EventData(currentBlock.getDay(), currentBlock, currentBlock.getEvent(), currentBlock.getInPlaner()) {
                @Override
                public String initSearchTerm() { return null; }
            };
            eventDataList.add(currentEventData);
        }

        SubSessionHelper.generateSubSessionViewList(eventDataList, container, mBlock.getId());

        if (container.getChildCount() > 0) {
            if (Utils.isTablet(mActivity)) {
                RelativeLayout subsessionDetail = (RelativeLayout) mLayout.findViewById(R.id.subsessionDetail);
                subsessionDetail.setVisibility(View.VISIBLE);
                mLayout.findViewById(R.id.subsessionLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
                addLeftOrRight(subsessionDetail);
            }
        } else {
            container.setVisibility(View.GONE);
            mLayout.findViewById(R.id.subsessionLabel).setVisibility(View.GONE);
            if (!Utils.isTablet(mActivity)) {
                mLayout.findViewById(R.id.subsessionDivider).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tablet version of the tab content. Description, files and notes become separate cards, each
     * placed through addLeftOrRight when it has content, in that order. Unlike the phone path
     * there is no active tab, so every card with content is visible at once.
     */
    private void addViewFromTabNavigationOnTablet() {
        MeaRegularTextView descriptionLabel = (MeaRegularTextView) mLayout.findViewById(R.id.descriptionLabel);
        MeaRegularTextView description = (MeaRegularTextView) mLayout.findViewById(R.id.descriptionValue);
        final RelativeLayout descriptionDetail = (RelativeLayout) mLayout.findViewById(R.id.descriptionDetail);

        List<Document> documents = DocumentQueries.getInstance().getDocumentsListByEventId(mEvent.getId());
        MeaRegularTextView filesLabel = (MeaRegularTextView) mLayout.findViewById(R.id.filesLabel);
        LinearLayout fileContainer = (LinearLayout) mLayout.findViewById(R.id.filesContainer);
        RelativeLayout filesDetail = (RelativeLayout) mLayout.findViewById(R.id.filesDetail);

        LinearLayout notesContainer = (LinearLayout) mLayout.findViewById(R.id.notesContainer);

        final boolean isDescActive = !mBlock.getEvent().getDesc().isEmpty();
        final boolean isFilesActive = documents.size() > 0;

        // Add description
        if(isDescActive){
            descriptionLabel.setText(L.get("features//events//eventdetails//label//lbl_description"));
            descriptionLabel.setTextColor(mColors.getLighterFontColor());

            description.setText(Utils.prepareContent(mBlock.getEvent().getDesc()));
            description.setBackgroundColor(mColors.getLighterBackgroundColor());
            description.setLinkTextColor(mColors.getCorporateLinkColor());
            description.setMovementMethod(new LinkToWebView(getFragmentManager(), "Event: " + mEvent.getId(), "ConventionId: " + mGlobalPreferences.getCurrentConventionString()));

            descriptionDetail.setVisibility(View.VISIBLE);
            addLeftOrRight(descriptionDetail);
        }

        // Add files
        if(isFilesActive){
            filesLabel.setText(L.get("features//events//eventdetails//label//lbl_files").replace("%@", String.valueOf(documents.size())));
            filesLabel.setTextColor(mColors.getLighterFontColor());
            filesLabel.setBackgroundColor(mColors.getBackgroundColor());

            fileContainer.setBackgroundColor(mColors.getLighterBackgroundColor());
            fileContainer.removeAllViews();

            // Same rows as the phone files tab, with the same decimal KB/MB rule and the same
            // last-row divider rule.
            for(int i = 0; i < documents.size(); i++){
                final Document current = documents.get(i);
                View item = mActivity.getLayoutInflater().inflate(R.layout.event_detail_file, fileContainer, false);
                MeaMenuIconTextView icon = (MeaMenuIconTextView) item.findViewById(R.id.fileIcon);
                MeaRegularTextView name = (MeaRegularTextView) item.findViewById(R.id.fileName);
                MeaRegularTextView details = (MeaRegularTextView) item.findViewById(R.id.fileDetails);

                icon.setText("\ue99d");
                icon.setTextColor(mColors.getCorporateLinkColor());

                name.setTextColor(mColors.getFontColor());
                name.setTypeface(Typeface.DEFAULT_BOLD);
                name.setText(current.getDocument_name());

                details.setTextColor(mColors.getFontColor());

                float fileSizeInMB = current.getDocument_size() / 1000f / 1000f;

                if(fileSizeInMB < 1){
                    int fileSizeInKB = Math.round(current.getDocument_size() / 1000f);
                    details.setText(fileSizeInKB + " KB - " + Format.convert(Format.ORIGIN_DATE_FORMAT.format(new Date(current.getDocument_ts() * 1000L)), Format.eDateTimeFormats.date));
                } else {
                    details.setText(String.format("%.1f", fileSizeInMB) + " MB - " + Format.convert(Format.ORIGIN_DATE_FORMAT.format(new Date(current.getDocument_ts() * 1000L)), Format.eDateTimeFormats.date));
                }

                // hide line below last entry
                if(i == documents.size() - 1){
                    item.findViewById(R.id.divider).setVisibility(View.GONE);
                }

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mViewController.changeFragment(CachedPdfFragment.newInstance(current.getId(), ""), true, true, false);
                    }
                });

                fileContainer.addView(item);
            }

            filesDetail.setVisibility(View.VISIBLE);

            addLeftOrRight(filesDetail);
        }

        // Add notice
        if (mEvent.getNotes() && mEvent.getNote() != null && !mEvent.getNote().getDeleted()) {
            notesContainer.setVisibility(View.VISIBLE);
        } else {
            notesContainer.setVisibility(View.GONE);
        }
        notesContainer.setBackgroundColor(mColors.getLighterBackgroundColor());

        if (Utils.isTablet(mActivity)) {
            MeaRegularTextView header = (MeaRegularTextView) mLayout.findViewById(R.id.noteLabel);
            header.setText(L.get("features//events//eventdetails//label//lbl_notes"));
            header.setTextColor(mColors.getLighterFontColor());
            header.setBackgroundColor(mColors.getBackgroundColor());
        }

        if (mEvent.getNotes() && mEvent.getNote() != null && !mEvent.getNote().getDeleted()) {
            mLayout.findViewById(R.id.eventInfoLayout).setVisibility(View.VISIBLE);

            final Note note = mEvent.getNote();

            final TextView eventName = (TextView) notesContainer.findViewById(R.id.eventName);
            eventName.setText(mEvent.getName());
            eventName.setTextColor(mColors.getLighterFontColor());
            eventName.setTypeface(Typeface.DEFAULT_BOLD);
            TextView noteDateView = (TextView) notesContainer.findViewById(R.id.noteDate);

            String noteDate;
            try {
                if (GlobalPreferences.getInstance().getDateFormat().equals("DMY")) {
                    noteDate = Format.createSimpleDateFormat("EEEE, d. MMMM yyyy, HH:mm", Locale.GERMAN).format(Format.ORIGIN_DATE_TIME_FORMAT.parse(note.getTime()));
                } else {
                    noteDate = Format.createSimpleDateFormat("EEEE, MMMM d. yyyy, h:mm a", Locale.ENGLISH).format(Format.ORIGIN_DATE_TIME_FORMAT.parse(note.getTime()));
                }
            } catch (ParseException e) {
                e.printStackTrace();

                noteDate = e.getMessage();
            }
            final String date = noteDate;

            noteDateView.setText(date);
            noteDateView.setTextColor(mColors.getLighterFontColor());

            MeaMenuIconTextView editIcon = (MeaMenuIconTextView) notesContainer.findViewById(R.id.editNote);
            MeaMenuIconTextView shareIcon = (MeaMenuIconTextView) notesContainer.findViewById(R.id.shareNote);
            MeaMenuIconTextView deleteIcon = (MeaMenuIconTextView) notesContainer.findViewById(R.id.deleteNote);

            shareIcon.setTextColor(mColors.getCorporateLinkColor());
            shareIcon.setVisibility(View.VISIBLE);
            deleteIcon.setTextColor(mColors.getCorporateLinkColor());
            deleteIcon.setVisibility(View.VISIBLE);
            editIcon.setTextColor(mColors.getCorporateLinkColor());
            editIcon.setVisibility(View.VISIBLE);

            // register listener
            editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addOverlay();

                    NoteFragment noteFragment = new NoteFragment(mEvent.getId());
                    noteFragment.setOnDismissListener(noteDismissListener);
                    mViewController.addFragment(noteFragment, true, true, true);
                }
            });

            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoteFragment.shareNote(mEvent, date, note.getText());
                }
            });

            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Controller.getInstance().getCurrentActivity());
                    builder.setTitle(L.get("generalui//alert//AlertTitle//alert_title_advice"));
                    builder.setMessage(L.get("generalui//alert//alertmessage//alert_msg_confirm_delete"))
                            .setPositiveButton(L.get("generalui//Button//btn_continue"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Deletes, syncs and rebuilds the tablet cards; the notes card
                                    // then stays hidden because the note now counts as deleted.
                                    NoteFragment.deleteNote(mEvent);
                                    UserDataHelper.syncUserData();
                                    updateNoteViews();
                                }
                            })
                            .setNegativeButton(L.get("generalui//Button//btn_cancel"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User cancelled the dialog
                                }
                            });
                    builder.create().show();
                }
            });

            MeaRegularTextView content = (MeaRegularTextView) mLayout.findViewById(R.id.noteContent);
            content.setText(Utils.prepareContent(note.getText()));
            content.setTextColor(mColors.getFontColor());
            content.setVisibility(View.VISIBLE);
            mLayout.findViewById(R.id.noteContentDivider).setVisibility(View.VISIBLE);
            notesContainer.setVisibility(View.VISIBLE);

            addLeftOrRight(notesContainer);
        }
    }

    /**
     * Places a card after layout, when its height is known, into the column whose running total is
     * lower. The left column wins while its total is 0. Example: cards of 300, 200, 200 and 150 px
     * go left (L300), right (R200), right (R400), then left, because 300 < 400. The listener is
     * removed once the card has a positive height.
     */
    private void addLeftOrRight(final View view) {
        // Add the CardViews to the left or right in the two-column layout. Always add the CardView to the side with the smaller height
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //To remove the listener
                if (view.getViewTreeObserver().isAlive() && view.getHeight() > 0) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                LinearLayout leftContainer = (LinearLayout) mLayout.findViewById(R.id.leftContainer);
                LinearLayout rightContainer = (LinearLayout) mLayout.findViewById(R.id.rightContainer);

                // Add the CardView to the side with the shorter height; the left side is filled first while it is still empty (mLeftHeight == 0)
                if (mLeftHeight == 0 || mLeftHeight < mRightHeight) {
                    mLeftHeight += view.getHeight();
                    ((ViewGroup)view.getParent()).removeView(view);
                    leftContainer.addView(view);
                } else {
                    mRightHeight += view.getHeight();
                    ((ViewGroup)view.getParent()).removeView(view);
                    rightContainer.addView(view);
                }
            }
        });
    }

    /**
     * Reports every completed single tap as consumed, which is what makes
     * gestureDetector.onTouchEvent return true for a tap in the button touch handler.
     */
    private static class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }


    @Override
    public void onPause() {
        // onStart creates a new dismiss listener for notes on the next start, so only a note
        // editor opened before this pause is affected.
        noteDismissListener = null;
        super.onPause();
    }

    @Override
    public void onStop() {
        // Undoes the two registrations from onStart, so a stopped fragment neither receives
        // network results nor changes the title on scroll.
        mNetworkController.removeNetworkListener(this);
        if (mScrollChangedListener != null) {
            mLayout.findViewById(R.id.eventDetailScrollView).getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
            mScrollChangedListener = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // Pairs with the registration in onCreateView, so a view that is gone no longer receives
        // notification button presses.
        mNotificationController.removeNotificationButtonListener(this);
        noteDismissListener = null;
        super.onDestroyView();
    }

    @Override
    public void onNetworkTaskFinished(EEventType type, Object... data) {
        super.onNetworkTaskFinished(type, data);

        // Results are handled only while the activity is alive. data[0] must be a String, and "-1"
        // or null counts as failure.
        if(mActivity != null && !mActivity.isDestroyed()){
            String result = (String) data[0];
            if(type.equals(EEventType.postRating)){
                if(result != null && !result.equals("-1")){
                    // After a rating was posted, the event entity, including a rating set on it in
                    // memory, is written back through greenDAO's entity update.
                    mBlock.getEvent().update();
                }
            }

            if(type.equals(EEventType.getConfiguration)){
                if(result != null && !result.equals("-1")){
                    // A fresh configuration can reset the toolbar, so the back button is shown
                    // again and the menu button hidden.
                    enableBackButton();
                    disableMenuButton();
                }
            }
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {

    }

    public void setComingFromListTrue() {
    }

    public void setComingFromMySchedule() {
    }

    /**
     * Stops network callbacks while the note editor is on top. The overlay gets a tag, fills the
     * root and has an empty click listener, so taps on the overlay are consumed and do not reach
     * the content below it.
     */
    private void addOverlay() {
        mNetworkController.removeNetworkListener(this);

        overlay = new RelativeLayout(mLayout.getContext());
        RelativeLayout.LayoutParams overlayLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        overlay.setTag("EventDetailOverlay");
        overlay.setLayoutParams(overlayLp);
        overlay.setBackgroundColor(Color.parseColor("#40000000"));
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Add child to parent
        ((LinearLayout)mLayout).addView(overlay);
    }

    /**
     * Reverses addOverlay: network callbacks resume, the dimming view is removed, and the back
     * button and status bar colour are restored after the note editor closes.
     */
    private void removeOverlay(){
        mNetworkController.addNetworkListener(this);

        ((LinearLayout)mLayout).removeView(overlay);
        enableBackButton();
        coloringStatusBar();
    }

    /**
     * Re-reads the event and its note from the database, then rebuilds the parts that show note
     * state. The inherited isValidViewState guards against a view that is no longer usable. On
     * tablets the column totals are reset, and every card is rebuilt and placed again so the
     * columns are balanced from scratch.
     */
    private void updateNoteViews() {
        Log.e(TAG, "### updateNoteViews");

        mEvent.refresh();
        if (mEvent.getNote() != null) {
            mEvent.getNote().refresh();
        }

        if(isValidViewState){
            // Same gate as in onStart: the addFeedback call below sets the rating bar, and that
            // must not post a rating.
            validStateForRatingListenerToWork = false;

            getExportView();
            // Recolours the export icon with the contrast colour after the rebuild.
            getExportView().getDrawable().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

            addActionBar();

            if (!Utils.isTablet(mActivity)) {
                addTabNavigation();
            } else {
                mLeftHeight = 0;
                mRightHeight = 0;
                mLayout.findViewById(R.id.columnLayout).setBackgroundColor(mColors.getBackgroundColor());
                addViewFromTabNavigationOnTablet();
                addFeedback();
                addSpeaker();
                addSubsessions();
            }

            validStateForRatingListenerToWork = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the two ids are saved; the linked lists and time flags are recomputed from them on
        // restore. mEvent and mBlock must be non-null when state is saved.
        outState.putLong("eventID", mEvent.getId());
        outState.putLong("blockID", mBlock.getId());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved bundle means the no-argument constructor was used and nothing is loaded yet. The
        // constructor's loading is repeated here from the saved ids, before onStart builds the
        // views.
        if(savedInstanceState != null){
            this.mEventID = savedInstanceState.getLong("eventID");
            this.mEvent = mDaoSession.getEventDao().load(savedInstanceState.getLong("eventID"));
            this.mBlock = mDaoSession.getBlockDao().load(savedInstanceState.getLong("blockID"));

            // Restored voting and wall links use the same filters and sort order as the
            // constructor, so the button counters and detail row order match the first display.
            this.mListEventsHaveVotings = mDaoSession.getEventsHaveVotingsDao().queryBuilder()
                    .where(EventsHaveVotingsDao.Properties.Event_id.eq(mEventID))
                    .orderAsc(EventsHaveVotingsDao.Properties.Voting_position)
                    .list();

            this.mListEventsHaveWalls = mDaoSession.getEventsHaveWallsDao().queryBuilder()
                    .where(EventsHaveWallsDao.Properties.Event_id.eq(mEventID))
                    .orderAsc(EventsHaveWallsDao.Properties.Position)
                    .list();

            List<EventsHaveQuiz> quizList = mDaoSession.getEventsHaveQuizDao().queryBuilder()
                    .where(EventsHaveQuizDao.Properties.Event_id.eq(mEventID))
                    .orderAsc(EventsHaveQuizDao.Properties.Position)
                    .list();

            // As in the constructor, only quiz ids are collected and resolved through QuizQueries;
            // with no links the list stays empty.
            if(quizList.size() > 0){
                List<Long> quizIds = new ArrayList<>();
                for(EventsHaveQuiz current : quizList){
                    quizIds.add(current.getQuiz_id());
                }

                this.mListEventsHaveQuiz = QuizQueries.getInstance().getQuizList(quizIds);
            }

            Date startDate;
            Date endDate;
            try {
                // The time classification is repeated with the current clock, so a restored page
                // can land in a different state than when it was first created. A parse failure
                // leaves all three flags as they were.
                startDate = Format.ORIGIN_DATE_TIME_FORMAT.parse(mBlock.getDay().getDay_date() + " " + mBlock.getStart());
                String end = mBlock.getEnd();
                // block without end date and end time
                if(!Utils.hasContent(end)){
                    // set end to midnight of the block's day
                    endDate = Format.ORIGIN_DATE_TIME_FORMAT.parse(mBlock.getDay().getDay_date() + " " + "24:00:00");
                }
                else{
                    endDate = Format.ORIGIN_DATE_TIME_FORMAT.parse(mBlock.getDay().getDay_date() + " " + mBlock.getEnd());
                }
                // Same mapping as in the constructor: 0 past, 1 running, 2 upcoming, -1 only
                // logged.
                int res = Utils.isInTime(startDate, endDate);
                switch (res){
                    case -1:
                        Log.e(TAG, "error while isInTime from Utils");
                        break;
                    case 0:
                        this.isPast = true;
                        break;
                    case 1:
                        this.isRunning = true;
                        break;
                    case 2:
                        this.isUpcoming = true;
                        break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
