/*
 * Shows a full-screen sync progress screen for the current convention with three parts (app
 * structure, event data, person data), each drawn as a circular bar, a numeric label and a
 * checkmark. A sync process reports progress through the public update methods, which save each
 * value to preferences, while onStart marks parts as already done from stored state. Once all
 * three parts reach 100, enableClosing hides the spinner, counts down three seconds, rebuilds the
 * main menu, marks the convention synced and switches to the dashboard. While the screen is up,
 * the pending push queue is paused and the slide-out menu is disabled. onDestroy undoes both
 * changes.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.joshdholtz.sentry.Sentry;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.PushController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.CircularProgressBar;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * Progress comes in through the three update methods, and the three finished flags together decide
 * when enableClosing can hand over to the dashboard.
 */
public class SyncConventionDataFragment extends MeaFragment {

    private static final String TAG = SyncConventionDataFragment.class.getSimpleName();

    //Layouts
    private View mLayout;

    /**
     * Progress in percent, read from preferences in the constructor and raised to 100 in onStart
     * for parts that are already done.
     */
    private int mAppProgress = 0;
    private int mEventProgress = 0;
    private int mPersonProgress = 0;

    /**
     * Each flag turns true once its part reaches 100, and enableClosing needs all three to be
     * true.
     */
    private boolean appProgressFinished = false;
    private boolean eventProgressFinished = false;
    private boolean personProgressFinished = false;
    /**
     * Makes sure the countdown starts only once, even though every update at or above 100 calls
     * enableClosing again.
     */
    private boolean closingStarted = false;

    /**
     * No name is kept: getName always returns null and setName discards its argument.
     */
    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {
    }

    /**
     * Reads the last saved percentages at construction, so a new instance resumes where a previous
     * one left off. This relies on the inherited mGlobalPreferences already being set when this
     * body runs.
     */
    public SyncConventionDataFragment() {
        mAppProgress = mGlobalPreferences.getSyncProgressAppData();
        mEventProgress = mGlobalPreferences.getSyncProgressOfflineData();
        mPersonProgress = mGlobalPreferences.getSyncProgressPersonData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Paired with resumePendingQueue in onDestroy.
        PushController.pausePendingQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Inflated without attaching. onStart, the update methods and enableClosing check mLayout
        // for null before touching any view.
        mLayout = inflater.inflate(
                R.layout.sync_conventiondata_layout, container, false);

        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Empty Click Listener to avoid, that Views behind this Fragment trigger Events
            }
        });

        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart ");
        // With no view, or no current convention, the screen is replaced by the convention
        // overview instead.
        if (mLayout != null) {
           if (GlobalPreferences.getInstance().getCurrentConventionLong() == null)  {
               mViewController.changeFragment(new ConventionOverviewFragment(), false, false);
           }

            else {

               // A part counts as done if either its own stored marker or a saved progress of 100
               // says so. For example, if an earlier run saved 100 for app data, the checkmark
               // shows at once.
               if (GlobalPreferences.getInstance().isConventionConfigSync(GlobalPreferences.getInstance().getCurrentConventionString()) || GlobalPreferences.getInstance().getSyncProgressAppData() == 100) {
                   mAppProgress = 100;
                   appProgressFinished = true;
               }

               // Person data counts as present when a timestamp exists for the current convention
               // id.
               if (new PersonQueries().ConventionTimestampExists(GlobalPreferences.getInstance().getCurrentConventionLong()) || GlobalPreferences.getInstance().getSyncProgressPersonData() == 100) {
                   mPersonProgress = 100;
                   personProgressFinished = true;
               }

               // Any value from getVersionOffline other than -1 counts as event data being done.
               if (GlobalPreferences.getInstance().getVersionOffline() != -1 || GlobalPreferences.getInstance().getSyncProgressOfflineData() == 100) {
                   mEventProgress = 100;
                   eventProgressFinished = true;
               }

               // A convention already flagged as synced overrides the checks above, so all three
               // parts start finished.
               if (GlobalPreferences.getInstance().isConventionSync(GlobalPreferences.getInstance().getCurrentConventionString())) {
                   mPersonProgress = 100;
                   mAppProgress = 100;
                   mEventProgress = 100;
                   appProgressFinished = true;
                   personProgressFinished = true;
                   eventProgressFinished = true;
               }

               RelativeLayout topLayout = (RelativeLayout) mLayout.findViewById(R.id.topLayout);
               MeaRegularTextView syncLabel = (MeaRegularTextView) mLayout.findViewById(R.id.syncLabel);
               ProgressBar progressBar = (ProgressBar) mLayout.findViewById(R.id.syncProgressCircle);
               MeaRegularTextView pleaseWaitLabel = (MeaRegularTextView) mLayout.findViewById(R.id.pleaseWaitLabel);

               syncLabel.setTextColor(mColors.getCorporateLinkColor());
               syncLabel.setTypeface(Typeface.DEFAULT_BOLD);
               syncLabel.setText(L.get("generalui//label//lbl_sync"));

               pleaseWaitLabel.setTextColor(mColors.getCorporateLinkColor());
               pleaseWaitLabel.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
               pleaseWaitLabel.setText(L.get("generalui//label//lbl_please_wait"));

               progressBar.getIndeterminateDrawable().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

               RelativeLayout bottomLayout = (RelativeLayout) mLayout.findViewById(R.id.bottomLayout);

               MeaMediumTextView appStructureLabel = (MeaMediumTextView) mLayout.findViewById(R.id.appStructureLabel);
               CircularProgressBar appStructureProgressBar = (CircularProgressBar) mLayout.findViewById(R.id.appStructureProgressBar);
               MeaRegularTextView appStructureProgressLabel = (MeaRegularTextView) mLayout.findViewById(R.id.appStructureProgressLabel);
               ImageView appStructureCheckmark = (ImageView) mLayout.findViewById(R.id.appStructureCheckmark);

               MeaMediumTextView eventLabel = (MeaMediumTextView) mLayout.findViewById(R.id.eventLabel);
               CircularProgressBar eventProgressBar = (CircularProgressBar) mLayout.findViewById(R.id.eventProgressBar);
               MeaRegularTextView eventProgressLabel = (MeaRegularTextView) mLayout.findViewById(R.id.eventProgressLabel);
               ImageView eventCheckmark = (ImageView) mLayout.findViewById(R.id.eventCheckmark);

               MeaMediumTextView personLabel = (MeaMediumTextView) mLayout.findViewById(R.id.personLabel);
               CircularProgressBar personProgressBar = (CircularProgressBar) mLayout.findViewById(R.id.personProgressBar);
               MeaRegularTextView personProgressLabel = (MeaRegularTextView) mLayout.findViewById(R.id.personProgressLabel);
               ImageView personCheckmark = (ImageView) mLayout.findViewById(R.id.personCheckmark);

               bottomLayout.setBackgroundColor(mColors.getCorporateBackgroundColor());

               appStructureLabel.setText(L.get("generalui//label//lbl_app_structure"));
               appStructureLabel.setTextColor(mColors.getCorporateContrastColor());
               appStructureProgressBar.setProgressbarColor(mColors.getCorporateContrastColor());
               appStructureProgressLabel.setTextColor(mColors.getCorporateContrastColor());
               appStructureCheckmark.setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

               // Besides drawing, this writes mAppProgress back to preferences. At 100 it also
               // sets the flag and calls enableClosing, so a screen that is already fully done
               // starts its countdown straight from onStart.
               updateAppStructureProgress(mAppProgress);

               eventLabel.setText(L.get("generalui//label//lbl_event_data"));
               eventLabel.setTextColor(mColors.getCorporateContrastColor());
               eventProgressBar.setProgressbarColor(mColors.getCorporateContrastColor());
               eventProgressLabel.setTextColor(mColors.getCorporateContrastColor());
               eventCheckmark.setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

               // eventProgressFinished may already be true here. A progress of 100 still shows the
               // checkmark.
               updateEventDataPress(mEventProgress);

               personLabel.setText(L.get("generalui//label//lbl_person_data"));
               personLabel.setTextColor(mColors.getCorporateContrastColor());
               personProgressBar.setProgressbarColor(mColors.getCorporateContrastColor());
               personProgressLabel.setTextColor(mColors.getCorporateContrastColor());
               personCheckmark.setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

               updatePersonDataPress(mPersonProgress);

               // Re-enabled in onDestroy, so the menu cannot be opened while syncing.
               ViewController.getInstance().setSlideOutMenuEnabled(false);


               //Set height of Layouts
               topLayout.getLayoutParams().height = (int) (AppSettings.screenHeight * 0.40);
               // The top takes 40% of the screen height and the bottom takes 60%. The clouds image
               // is centred vertically on that boundary.
               bottomLayout.getLayoutParams().height = (int) (AppSettings.screenHeight * 0.60);

               ImageView clouds = (ImageView) mLayout.findViewById(R.id.cloudsImageView);

               // On tablets the drawable's intrinsic height is used as it is. On phones the height
               // is scaled to the screen width with integer math. For example, a 200x100 drawable
               // on a 1080-wide screen gives 100*1080/200 = 540, so the top margin is
               // 0.4*screenHeight - 270.
               if (Utils.isTablet(Controller.getInstance().getCurrentActivity())) {
                   //Align clouds
                   ((RelativeLayout.LayoutParams) clouds.getLayoutParams()).topMargin = (int) ((AppSettings.screenHeight * 0.4) - (clouds.getDrawable().getIntrinsicHeight() / 2));
               } else {
                   //Align clouds
                   int newCloudsHeight = clouds.getDrawable().getIntrinsicHeight() * AppSettings.screenWidth / clouds.getDrawable().getIntrinsicWidth();
                   ((RelativeLayout.LayoutParams) clouds.getLayoutParams()).topMargin = (int) ((AppSettings.screenHeight * 0.4) - (newCloudsHeight / 2));
               }
           }

        } else
            mViewController.changeFragment(new ConventionOverviewFragment(), false, false);

    }

    /**
     * Saves the progress first, even when there is no view, so a later instance's constructor
     * picks it up. Unlike the other two updates, the bar gets the raw value even above 100, and
     * the label text is set before it is hidden.
     */
    public void updateAppStructureProgress(final int progress) {

        mGlobalPreferences.setSyncProgressAppData(progress);

        if (mLayout != null) {
            final CircularProgressBar appStructureProgressBar = (CircularProgressBar) mLayout.findViewById(R.id.appStructureProgressBar);
            final MeaRegularTextView appStructureProgressLabel = (MeaRegularTextView) mLayout.findViewById(R.id.appStructureProgressLabel);
            final ImageView appStructureCheckmark = (ImageView) mLayout.findViewById(R.id.appStructureCheckmark);
            Utils.runInUiThread(new Runnable() {
                @Override
                public void run() {

                    appStructureProgressBar.setProgress(progress);
                    appStructureProgressLabel.setText(String.valueOf(progress));

                    // At or above 100, this call marks the app part finished and tries to close.
                    if (progress >= 100) {
                        appStructureProgressLabel.setVisibility(View.GONE);
                        appStructureCheckmark.setVisibility(View.VISIBLE);
                        appProgressFinished = true;
                        enableClosing();
                    }
                }
            });
        }
    }

    /**
     * Every call at or above 100 shows the checkmark and triggers enableClosing. Lower values
     * just set the bar and the label.
     */
    public void updateEventDataPress(final int progress) {
        mGlobalPreferences.setSyncProgressOfflineData(progress);

        if (mLayout != null) {
            final CircularProgressBar eventProgressBar = (CircularProgressBar) mLayout.findViewById(R.id.eventProgressBar);
            final MeaRegularTextView eventProgressLabel = (MeaRegularTextView) mLayout.findViewById(R.id.eventProgressLabel);
            final ImageView eventCheckmark = (ImageView) mLayout.findViewById(R.id.eventCheckmark);

            Utils.runInUiThread(new Runnable() {
                @Override
                public void run() {

                    // Values above 100 are clamped to 100 on the bar. The label is hidden rather
                    // than updated.
                    if (progress >= 100) {
                        eventProgressBar.setProgress((float) 100.0);
                        eventProgressLabel.setVisibility(View.GONE);
                        eventCheckmark.setVisibility(View.VISIBLE);
                        eventProgressFinished = true;
                        enableClosing();
                    } else {
                        eventProgressBar.setProgress(progress);
                        eventProgressLabel.setText(String.valueOf(progress));
                    }
                }
            });
        }
    }

    /**
     * Same as the event update: every call at or above 100 marks the part finished and calls
     * enableClosing.
     */
    public void updatePersonDataPress(final int progress) {
        // Saved even when mLayout is null, just like the other parts.
        mGlobalPreferences.setSyncProgressPersonData(progress);

        if (mLayout != null) {
            final CircularProgressBar personProgressBar = (CircularProgressBar) mLayout.findViewById(R.id.personProgressBar);
            final MeaRegularTextView personProgressLabel = (MeaRegularTextView) mLayout.findViewById(R.id.personProgressLabel);
            final ImageView personCheckmark = (ImageView) mLayout.findViewById(R.id.personCheckmark);

            Utils.runInUiThread(new Runnable() {
                @Override
                public void run() {

                    if (progress >= 100) {
                        personProgressBar.setProgress((float) 100.0);
                        personProgressLabel.setVisibility(View.GONE);
                        personCheckmark.setVisibility(View.VISIBLE);

                        personProgressFinished = true;

                        enableClosing();
                    } else {
                        // Below 100 only the bar and the number change, and personProgressFinished
                        // stays as it was.
                        personProgressBar.setProgress(progress);
                        personProgressLabel.setText(String.valueOf(progress));
                    }
                }
            });
        }
    }

    /**
     * Does nothing unless the view exists, all three parts are finished and no close is running
     * yet. This lets each part call it on completion without checking the others.
     */
    private void enableClosing() {
        if (mLayout != null && appProgressFinished && eventProgressFinished && personProgressFinished && !closingStarted) {
            closingStarted = true;
            final MeaRegularTextView syncLabel = (MeaRegularTextView) mLayout.findViewById(R.id.syncLabel);
            final MeaRegularTextView pleaseWaitLabel = (MeaRegularTextView) mLayout.findViewById(R.id.pleaseWaitLabel);
            final ProgressBar progressBar = (ProgressBar) mLayout.findViewById(R.id.syncProgressCircle);

            Utils.runInUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the indeterminate spinner is hidden. The labels are reused for the
                    // countdown text.
                    progressBar.setVisibility(View.GONE);
                }
            });

            // A Handler built with no arguments binds to the calling thread's looper, so each
            // countdown step runs there.
            final Handler myTimer = new Handler();
            myTimer.post(new Runnable() {
                // Trace: the first run shows 3 at once, then 2 and 1 a second apart, and when
                // counter is 0 the screen closes, about three seconds after the first post.
                int counter = 3;

                @Override
                public void run() {
                    // Replaced meanwhile (EnterConventionHelper.goToDash came first): nothing left to count down.
                    if (!isAdded()) {
                        return;
                    }

                    if (counter == 0) {

                        Sentry.addBreadcrumb("ConventionSync", "close SyncConventionDataFragment");

                        // An existing menu is reset first. In both cases setupMenu then runs on
                        // whatever getInstance returns.
                        if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                            MainMenuFragment.getInstance().resetMenu();
                            MainMenuFragment.reset();
                        }
                        MainMenuFragment.getInstance().setupMenu();


                        // Once the convention is marked synced, onStart and onResume treat it as
                        // done on a later visit, and onResume redirects to the convention
                        // overview.
                        mGlobalPreferences.setConventionSync(true, mGlobalPreferences.getCurrentConventionString());

                        mViewController.clearBackStack();
                        mViewController.changeFragment(new DashboardFragment(), false, false);
                    } else {
                        syncLabel.setText(L.get("generalui//label//lbl_sync_complete"));
                        // The remaining seconds are appended to the redirect text, so counter 3
                        // shows the lbl_redirect text followed by 3.
                        pleaseWaitLabel.setText(L.get("generalui//label//lbl_redirect") + counter);
                        // The delay is posted before the decrement, so the next run sees the lower
                        // value.
                        myTimer.postDelayed(this, 1000);
                        counter--;
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy ");
        // Undoes the changes made while the screen was up: the slide-out menu disabled in onStart
        // and the push queue paused in onCreate.
        ViewController.getInstance().setSlideOutMenuEnabled(true);
        super.onDestroy();
        PushController.resumePendingQueue();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // Redirects away when the current convention is already synced or none is selected.
        // Because the countdown sets the synced flag before leaving, returning to this screen
        // afterwards lands on the overview.
        if (GlobalPreferences.getInstance().isConventionSync(GlobalPreferences.getInstance().getCurrentConventionString()) || GlobalPreferences.getInstance().getCurrentConventionLong() == null)
            mViewController.changeFragment(new ConventionOverviewFragment(), false, false);

        super.onResume();
    }

}
