/*
 * Builds and maintains the navigation drawer inside the current activity's nav_view as a single
 * shared instance, reached through the static sInstance. A build runs as a chain of steps.
 * setupMenu resets state and calls setupMenuHeader, whose convention-image Glide callbacks call
 * addPreDrawListener. That adds the spacer, which calls setupGamification, which calls
 * addMenuItems, which finally calls menuIsCreated to notify the registered MenuSetupNotifier
 * listeners. An exception caught in a step calls menuSetupError instead. Rebuilds are deferred:
 * updateMenu rebuilds only while the drawer is closed and mIsWaitingForUpdate is set, and most
 * instance methods dereference sInstance, so getInstance must have run first.
 */
package net.caldetra.mea.view.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.joshdholtz.sentry.Sentry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.ChatQueries;
import net.caldetra.mea.database.customQueries.MenuQueries;
import net.caldetra.mea.database.customQueries.MyPlanerQueries;
import net.caldetra.mea.database.customQueries.NewsQueries;
import net.caldetra.mea.database.customQueries.NoteQueries;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.helper.SurveyHelper;
import net.caldetra.mea.interfaces.UpdateColorsNotifier;
import net.caldetra.mea.interfaces.menu.MenuScrollAniNotifier;
import net.caldetra.mea.interfaces.menu.MenuSetupNotifier;
import net.caldetra.mea.interfaces.menu.MenuVisibilityNotifier;
import net.caldetra.mea.interfaces.menu.SubMenuListener;
import net.caldetra.mea.interfaces.menu.SubMenuStatusListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.model.greenDao.MenuItems;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaMenuFolder;
import net.caldetra.mea.view.customViews.MeaMenuIconTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;

/**
 * Also acts as its own MenuVisibilityNotifier and UpdateColorsNotifier. Registration for color
 * updates happens in the constructor, and the drawer-visibility registration uses the separate
 * anonymous mMenuVisibilityNotifier created there.
 */
public class MainMenuFragment implements MenuSetupNotifier, MenuVisibilityNotifier, UpdateColorsNotifier {

    private static final String TAG = "MainMenuFragment";
    /**
     * Listeners told about build success or failure. The list is static, so it outlives reset()
     * and new instances, and it is filled only through addMenuNotifier.
     */
    private static final List<MenuSetupNotifier> mMenuSetupNotifier = new ArrayList<>();

    /**
     * Read and replaced under the class lock in getInstance, isMainMenuFragmentInitialized and
     * reset; instance methods also go through this field rather than through this.
     */
    private static volatile MainMenuFragment sInstance = null;

    private LinearLayout mMenuItemContainer;
    private ImageView mConventionImage;
    private RelativeLayout mGamificationLayout;
    private TextView mGamificationPoints;
    private ImageView mGamificationPointsIcon;
    private TextView mGamificationRank;
    private ImageView mGamificationRankIcon;
    /**
     * Menu rows for the current convention, loaded lazily by addMenuItems when empty.
     * clearCachedMenu empties it so the next build queries the database again.
     */
    private List<MenuItems> sCacheMenuList;
    private LayoutInflater mLayoutInflater;
    private View mLayoutView;
    private HashMap<Integer, String> mItemNames;
    /**
     * Row currently drawn with the active colors, or null when none is.
     * setActiveStateForEntry(View) only highlights a row while this is null, and resetActiveEntry
     * restores the old row's colors and clears it.
     */
    private View sActiveView;
    /**
     * Last known convention image height from addPreDrawListener, used by addMenuConventionSpacer
     * as the spacer height when the image view has not been laid out yet (height 0).
     */
    private int sImgHeight;
    private ScrollView mMenuScrollView;
    /**
     * Set before the spacer is added so the spacer, gamification row and item rows are added once
     * per build even if several image callbacks arrive. It is cleared on rebuild, by resetMenu and
     * when adding the spacer fails.
     */
    private volatile boolean sMenuSpacerStatus;
    private SubMenuListener mSubMenuListener;
    /**
     * Folder whose submenu is showing, kept by the SubMenuStatusListener in addMenuFolder and
     * cleared when a top-level row is clicked. The folder click logic uses it so only one folder
     * is open at a time.
     */
    private MeaMenuFolder mOpenedFolder;
    /**
     * Submenu height of a folder being closed because another folder was opened. The scroll
     * animation subtracts it once, then zeroes it.
     */
    private int mClosingHeight;
    /**
     * Latch for a pending points and rank animation: updateGamification sets it together with
     * oldGfPoints and oldGfRank. When the drawer opens, updateGamificationPoints consumes it and
     * clears it.
     */
    private static boolean gamificationUpdateReady = false;
    private static int oldGfPoints = 0;
    private static int oldGfRank = 0;

    private TextView mGamificationPointsSmall;
    private ImageView mGamificationPointsSmallIcon;
    private TextView mGamificationRankSmall;
    private ImageView mGamificationRankSmallIcon;

    private Profile mCurrentUserProfile;

    /**
     * Guard against overlapping builds. setupMenu sets it; menuIsCreated, menuSetupError,
     * resetMenu and updateMenu clear it.
     */
    private boolean mSetupRunning = false;
    /**
     * Start of the current build, used only for the elapsed-time log line in menuIsCreated.
     */
    private long mStartSetupTime;
    private MenuVisibilityNotifier mMenuVisibilityNotifier;

    /**
     * Kept in a field so the convention-image click can detach it from the scroll view before
     * leaving the convention.
     */
    private ViewTreeObserver.OnScrollChangedListener OnScrollChangedListener;
    private boolean mScrollListenerAdded = false;

    /**
     * True between a finished build (menuIsCreated) and the next rebuild, error or reset. Counter
     * updates, gamification latching and color updates are skipped while it is false.
     */
    private static boolean isMenuCreated = false;

    /**
     * Arms updateMenu. It is set by setUpdateWaitingFlag and updateColorsOnViews and cleared when
     * a rebuild starts or the menu is reset.
     */
    private boolean mIsWaitingForUpdate = false;

    /**
     * Set when updateProfileInformation is called before the menu exists; menuIsCreated then
     * replays the profile update instead of notifying listeners.
     */
    private boolean needProfileViewUpdate = false;
    private RelativeLayout mGamificationLayoutSmall;

    /**
     * Binds to whatever activity Controller reports as current; the casts require it to be a
     * MainActivity that contains nav_view, and the instance keeps these views until reset() drops
     * it.
     */
    public MainMenuFragment(){
        mLayoutInflater = ((MainActivity)Controller.getInstance().getCurrentActivity()).getLayoutInflater();
        mLayoutView = ((MainActivity)Controller.getInstance().getCurrentActivity()).findViewById(R.id.nav_view);
        mSetupRunning = false;
        sMenuSpacerStatus = false;
        gamificationUpdateReady = false;

        // On tablets the drawer width is forced to 300dp converted to pixels; phones keep the
        // layout's width.
        if(Utils.isTablet(Controller.getInstance().getCurrentActivity())){
            mLayoutView.getLayoutParams().width = (int) Utils.convertDpToPixel(300);
        }

        mConventionImage = (ImageView)mLayoutView.findViewById(R.id.conventionMenuCachedImage);
        mMenuItemContainer = (LinearLayout)mLayoutView.findViewById(R.id.menuItemContainer);
        mMenuScrollView = (ScrollView)mLayoutView.findViewById(R.id.menuScrollView);
        // The large gamification row is inflated once here and reused by every build;
        // setupGamification takes it out of the container before adding it again.
        mGamificationLayout = (RelativeLayout)mLayoutInflater.inflate(R.layout.menu_item_gamification, (ViewGroup)mLayoutView, false);
        mGamificationPoints = (TextView)mGamificationLayout.findViewById(R.id.gamifictionPoints);
        mGamificationPointsIcon = (ImageView)mGamificationLayout.findViewById(R.id.gamifictionPointsIcon);
        mGamificationRank = (TextView)mGamificationLayout.findViewById(R.id.gamifictionRank);
        mGamificationRankIcon = (ImageView) mGamificationLayout.findViewById(R.id.gamifictionRankIcon);

        mItemNames = new HashMap<>();
        sCacheMenuList = new ArrayList<>();

        // Submenu
        mSubMenuListener = new SubMenuListener() {
            // These forwards let MeaMenuFolder wire its child rows to the same private click
            // handlers as top-level rows, so submenu entries highlight, close folders and navigate
            // in the same way.
            @Override
            public void setClickListenerForStaticPage(View menuItem, String pageType, String key, String name, Object data) {
                setOnClickListenerForStaticPage(menuItem, pageType, key, name, data);
            }

            @Override
            public void setClickListenerForGenericPage(View menuItem, String key) {
                setOnClickListenerForGenericPage(menuItem, key);
            }

            @Override
            public void setClickListenerForLink(View menuItem, String linkUrl, String linkExtern, boolean linkSessionEnabled, boolean internAnimation) {
                setOnClickListenerForLink(menuItem, linkUrl, linkExtern, linkSessionEnabled, internAnimation);
            }
        };

        // Registered with ViewController. Opening the drawer plays a latched gamification
        // animation with the remembered old values. Hiding it gives a pending rebuild its chance
        // to run, since updateMenu refuses to rebuild while the drawer is open.
        mMenuVisibilityNotifier = new MenuVisibilityNotifier() {
            @Override
            public void menuIsOpen() {
                if(gamificationUpdateReady) {
                    updateGamificationPoints(oldGfPoints, oldGfRank);
                }
            }

            @Override
            public void menuIsHidden() {
                updateMenu();
            }
        };

        // Color scheme changes reach updateColorsOnViews. resetMenu and reset remove this
        // registration again.
        MeaColor.getInstance().addUpdateColorsNotifier(this);
        ViewController.getInstance().setMenuVisibilityNotifier(mMenuVisibilityNotifier);
    }

    public synchronized static boolean isMainMenuFragmentInitialized(){
        return sInstance != null;
    }

    public synchronized static boolean checkMenuCreated() {
        return isMenuCreated;
    }

    /**
     * Creates the instance on first use, so the first call must happen while a MainActivity with
     * nav_view is current. The inner re-check runs under the class lock that the synchronized
     * method already holds.
     */
    public static synchronized MainMenuFragment getInstance() {
        if (sInstance == null) {
            synchronized (MainMenuFragment.class){
                if(sInstance == null){
                    sInstance = new MainMenuFragment();
                }
            }
        }
        return sInstance;
    }

    public static void clearMenuNotifiers(){
        if(mMenuSetupNotifier != null){
            mMenuSetupNotifier.clear();
        }
    }

    /**
     * Drops null and duplicate listeners, and any listener registered while the current convention
     * string is empty, so listeners added outside a convention are never notified.
     */
    public static void addMenuNotifier(MenuSetupNotifier mMenuNotifier){
        if(mMenuSetupNotifier != null && mMenuNotifier != null && !mMenuSetupNotifier.contains(mMenuNotifier) && !GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()){
            mMenuSetupNotifier.add(mMenuNotifier);
        }
    }

    public static void removeMenuNotifier(MenuSetupNotifier menuNotifier){
        if(menuNotifier != null && mMenuSetupNotifier.contains(menuNotifier)){
            mMenuSetupNotifier.remove(menuNotifier);
        }
    }

    /**
     * Empties the drawer, its flags and the row cache, and stops color updates, but keeps
     * sInstance and isMenuCreated. A later setupMenu can then build into the same views.
     */
    public synchronized void resetMenu(){
        MeaColor.getInstance().removeUpdateColorsNotifier(this);
        sInstance.mMenuItemContainer.removeAllViewsInLayout();
        sInstance.mSetupRunning = false;
        sInstance.mIsWaitingForUpdate = false;
        sInstance.sMenuSpacerStatus = false;
        clearCachedMenu();
    }

    public synchronized static void reset(){
        // Drops the reference and isMenuCreated, and deregisters the instance from color updates.
        // Registered notifiers and the static gamification state remain.
        Log.e(TAG, "reset " + sInstance);
        if(sInstance != null){
            MeaColor.getInstance().removeUpdateColorsNotifier(sInstance);
        }
        // The next getInstance call constructs a fresh instance bound to the activity that is
        // current at that time.
        sInstance = null;
        MainMenuFragment.isMenuCreated = false;
    }

    /**
     * Only arms the rebuild; nothing is rebuilt until updateMenu runs with the drawer closed.
     */
    public void setUpdateWaitingFlag() {
        sInstance.mIsWaitingForUpdate = true;
    }

    /**
     * Returns without effect when there is no instance or the current activity is missing or
     * destroyed. The check of the drawer state and the rebuild both run on the UI thread.
     */
    public synchronized void updateMenu(){
        if(sInstance != null && Controller.getInstance().getCurrentActivity() != null && !Controller.getInstance().getCurrentActivity().isDestroyed()) {
            Controller.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While the drawer is open nothing happens and mIsWaitingForUpdate stays set,
                    // so the menuIsHidden callback later retries and performs the rebuild.
                    if(!ViewController.getInstance().isMenuOpen()) {
                        if (sInstance.mIsWaitingForUpdate && GlobalPreferences.getInstance().isConventionSync(String.valueOf(GlobalPreferences.getInstance().getCurrentConventionString()))) {
                            // Every build flag is cleared before setupMenu. The spacer is added
                            // again, the scroll listener is installed again, the setup guard is
                            // open and the row cache is reloaded from the database, so the rebuilt
                            // drawer matches the synced convention data.
                            sInstance.mMenuItemContainer.removeAllViews();
                            sInstance.sMenuSpacerStatus = false;
                            sInstance.sActiveView = null;
                            sInstance.mScrollListenerAdded = false;
                            MainMenuFragment.isMenuCreated = false;
                            sInstance.mSetupRunning = false;
                            sInstance.mIsWaitingForUpdate = false;
                            clearCachedMenu();
                            setupMenu();
                        }
                    }
                }
            });
        }
    }

    /**
     * Refreshes only badge numbers, not rows, and only after a finished build inside a convention.
     * Failures are sent to Sentry as warnings instead of propagating to the caller.
     */
    public void updateMenuCounter() {
        try {
            if (Controller.getInstance().getCurrentActivity() != null && sInstance != null && !GlobalPreferences.getInstance().getCurrentConventionString().isEmpty() && isMenuCreated) {
                Controller.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        counterUpdate();
                    }
                });
            }
        }catch(Exception e){
            Sentry.captureEvent(new Sentry.SentryEventBuilder()
                    .setMessage("Menu update Counter: " + e.toString())
                    .setLevel(Sentry.SentryEventLevel.WARNING));
        }
    }

    /**
     * Records the values to animate from, without animating. While a latch is pending, later calls
     * are ignored. For example, calls with (120, 5) and then (130, 4) before the drawer opens
     * animate from 120 points and place 5.
     */
    public void updateGamification(int oldPoints, int oldRank) {
        try {
            if (Controller.getInstance().getCurrentActivity() != null && sInstance != null && !GlobalPreferences.getInstance().getCurrentConventionString().isEmpty() && isMenuCreated && !gamificationUpdateReady) {
                gamificationUpdateReady = true;
                oldGfRank = oldRank;
                oldGfPoints = oldPoints;
            }
        }catch(Exception e){
            Sentry.captureEvent(new Sentry.SentryEventBuilder()
                    .setMessage("Menu update Gamification: " + e.toString())
                    .setLevel(Sentry.SentryEventLevel.WARNING));
        }
    }

    /**
     * Starts a build only when none is running. The drawer is closed and its click and slide-out
     * are disabled through ViewController while rows are recreated, and the logged-in profile is
     * snapshotted for the header and gamification steps.
     */
    public synchronized void setupMenu(){
        if(!sInstance.mSetupRunning) {
            sInstance.mStartSetupTime = System.currentTimeMillis();
            sInstance.mSetupRunning = true;
            ViewController.getInstance().closeMenu();
            ViewController.getInstance().setMenuClickEnabled(false);
            ViewController.getInstance().setSlideOutMenuEnabled(false);

            if (SessionController.getInstance().isLoggedIn() && SessionController.getInstance().getLoginData() != null) {
                sInstance.mCurrentUserProfile = SessionController.getInstance().getLoginData().getProfile();
            } else {
                sInstance.mCurrentUserProfile = null;
            }

            // This try covers only the synchronous part. The rest of the chain runs later from
            // Glide callbacks, and each of those steps catches its own exceptions.
            try {
                sInstance.mMenuScrollView.setBackgroundColor(MeaColor.getInstance().getMenuBackgroundColor());
                sInstance.mMenuItemContainer.setBackgroundColor(MeaColor.getInstance().getMenuBackgroundColor());
                sInstance.mMenuItemContainer.removeAllViews();
                sInstance.mItemNames.clear();
                setupMenuHeader();
            } catch (Exception e) {
                Log.b(TAG, "*** Menu could not be created ***");
                menuSetupError();
            }
        } else {
            Log.b(TAG, "*** Menu Setup already running ***");
        }
    }

    /**
     * Loads the cache from MenuQueries only when it is empty and a current convention id exists.
     * Each row type then goes to its own builder: folders, images and dividers are special, and
     * every other type becomes a normal row through addMenuItem.
     */
    private void addMenuItems() {
        if(sInstance.sCacheMenuList != null && sInstance.sCacheMenuList.size() == 0 && GlobalPreferences.getInstance().getCurrentConventionLong() != null){
            sInstance.sCacheMenuList.addAll(MenuQueries.getInstance().getMenu(GlobalPreferences.getInstance().getCurrentConventionLong(), -1));
        }
        for (int IndexForMenuItems = 0; IndexForMenuItems < sInstance.sCacheMenuList.size(); IndexForMenuItems++) {
            switch (sInstance.sCacheMenuList.get(IndexForMenuItems).getType()) {
                case "folder":
                    addMenuFolder(sInstance.sCacheMenuList.get(IndexForMenuItems));
                    break;
                case "image":
                    addMenuImage(sInstance.sCacheMenuList.get(IndexForMenuItems));
                    break;
                case "divider":
                    addDivider(sInstance.sCacheMenuList.get(IndexForMenuItems).getLabel());
                    break;
                default:
                    addMenuItem(sInstance.sCacheMenuList.get(IndexForMenuItems));
                    break;
            }
        }

        // Runs after all rows exist, because counterUpdate and the "start" lookup scan the
        // container's children. menuIsCreated then ends the build and notifies listeners.
        counterUpdate();
        setActiveStateForEntry("start");
        menuIsCreated();
    }

    private void clearCachedMenu(){
        if(sInstance.sCacheMenuList != null){
            sInstance.sCacheMenuList.clear();
        }
    }

    /**
     * Adds a block as tall as the convention image at the top of the scroll content, so the first
     * rows start below the header image that sits over the list. Adding it continues the build
     * chain into setupGamification.
     */
    public void addMenuConventionSpacer() {
        try {
            RelativeLayout menuSpacer = (RelativeLayout) sInstance.mLayoutInflater.inflate(R.layout.menu_item, (ViewGroup) sInstance.mLayoutView, false);
            int height;
            // A height of 0 means the image view has not been laid out yet, so the height measured
            // earlier in addPreDrawListener is used instead.
            if(sInstance.mConventionImage.getHeight() == 0){
                height = sInstance.sImgHeight;
            } else {
                height = sInstance.mConventionImage.getHeight();
            }
            menuSpacer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            menuSpacer.setBackgroundColor(MeaColor.getInstance().getMenuIndicatorColor());
            menuSpacer.setTag("menuSpacer");
            sInstance.mMenuItemContainer.addView(menuSpacer);
            setupGamification();
        } catch (Exception e){
            Log.e(TAG, "error while adding convention spacer");
            // Clearing the flag lets a later image callback try the spacer, and so the rest of the
            // build, again.
            sInstance.sMenuSpacerStatus = false;
            menuSetupError();
        }
    }

    /**
     * The divider line is always drawn; the label view is made visible only when the text has
     * non-blank content. A null label throws inside the try and ends in menuSetupError.
     */
    public void addDivider(String dividerText) {
        try {
            RelativeLayout menuDivider = (RelativeLayout) sInstance.mLayoutInflater.inflate(R.layout.menu_item_divider, (ViewGroup) sInstance.mLayoutView, false);
            menuDivider.setBackgroundColor(MeaColor.getInstance().getMenuBackgroundColor());
            menuDivider.findViewById(R.id.menuItemDivider).setBackgroundColor(MeaColor.getInstance().getMenuDividerColor());

            if (!dividerText.trim().isEmpty()) {
                MeaRegularTextView itemText = (MeaRegularTextView) menuDivider.findViewById(R.id.menuItemDividerText);
                itemText.setTextColor(MeaColor.getInstance().getMenuDividerColor());
                itemText.setText(dividerText);
                itemText.setBackgroundColor(MeaColor.getInstance().getMenuBackgroundColor());
                itemText.setVisibility(View.VISIBLE);
            }
            sInstance.mMenuItemContainer.addView(menuDivider);
        } catch (Exception e) {
            Log.e(TAG, "error while adding divider item");
            menuSetupError();
        }
    }

    /**
     * The row is tagged with its menu key. counterUpdate uses the tag to pick a badge source and
     * setActiveStateForEntry(String) uses it to find the row to highlight.
     */
    public void addMenuItem(MenuItems menuEntry) {
        try {
            String iconText = menuEntry.getIcon();
            String name = menuEntry.getLabel();
            String key = menuEntry.getKey();
            String type = menuEntry.getType();
            RelativeLayout menuItem = (RelativeLayout) sInstance.mLayoutInflater.inflate(R.layout.menu_item, (ViewGroup) sInstance.mLayoutView, false);

            menuItem.setTag(key);

            float[] hsv = new float[3];
            // ARGB color parsed into hsv values in the hsv array
            Color.colorToHSV(MeaColor.getInstance().getMenuBackgroundColor(), hsv);
            // the third value of the hsv array is the brightness
            // here you can set the brightness as you want and add it to the parsed color
            hsv[2] = hsv[2] * 0.9f; // less brightness
            // Pressed color is the background with brightness scaled to 90%. For example, a white
            // background (value 1.0) becomes a light gray with value 0.9, about 230 per channel.
            final int colorTo = Color.HSVToColor(hsv);
            final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), MeaColor.getInstance().getMenuBackgroundColor(), colorTo);
            colorAnimation.setDuration(250);

            // Returning false leaves the touch to the click listener. On press the row animates
            // toward the darker color over 250 ms unless it shows the active color. On release or
            // cancel the normal background comes back and the animation is reversed if it had
            // finished, otherwise cancelled, and an active row keeps its color throughout.
            menuItem.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    final ColorDrawable cd = (ColorDrawable) v.getBackground();
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            if(cd != null) {
                                if ((cd.getColor() != MeaColor.getInstance().getMenuActiveBgColor())) {
                                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animator) {
                                            if (cd.getColor() != MeaColor.getInstance().getMenuActiveBgColor()) {
                                                v.setBackgroundColor((int) animator.getAnimatedValue());
                                            }
                                        }
                                    });
                                    colorAnimation.start();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            if (cd != null) {
                                int color = ((ColorDrawable) v.getBackground()).getColor();
                                if (color != MeaColor.getInstance().getMenuActiveBgColor() && cd.getColor() == colorTo) {
                                    v.setBackgroundColor(MeaColor.getInstance().getMenuBackgroundColor());
                                    colorAnimation.reverse();
                                } else if (color != MeaColor.getInstance().getMenuActiveBgColor()) {
                                    v.setBackgroundColor(MeaColor.getInstance().getMenuBackgroundColor());
                                    colorAnimation.cancel();
                                }
                            }
                            break;
                    }
                    return false;
                }
            });

            menuItem.setBackgroundColor(MeaColor.getInstance().getMenuBackgroundColor());
            menuItem.setTag(key);
            menuItem.setBackgroundColor(MeaColor.getInstance().getMenuBackgroundColor());
            // Icon handling
            if (!type.equals("branding") && iconText != null && !iconText.trim().isEmpty() && !iconText.equals("null") && !iconText.equals("undefined")) {
                // The icon field is read as a hexadecimal code point and shown as that single
                // character. Text that is not valid hexadecimal throws NumberFormatException,
                // which ends the build through menuSetupError.
                Integer val = Integer.parseInt(iconText, 16);
                ((MeaMenuIconTextView) menuItem.findViewById(R.id.menuItemImage)).setText(String.valueOf((char) val.intValue()));
                ((MeaMenuIconTextView) menuItem.findViewById(R.id.menuItemImage)).setTextColor(MeaColor.getInstance().getMenuTextColor());
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so labels of rows without an
                // icon stay aligned with the others.
                menuItem.findViewById(R.id.menuItemImage).setVisibility(View.INVISIBLE);
            }

            TextView itemText = (TextView) menuItem.findViewById(R.id.menuItemText);
            itemText.setTextColor(MeaColor.getInstance().getMenuTextColor());
            itemText.setText(name);
            itemText.setSingleLine(true);
            itemText.setEllipsize(TextUtils.TruncateAt.END);

            // Only the types listed here get a click listener; any other type becomes a row that
            // shows its label but does nothing when tapped.
            switch (type) {
                case "link": {
                    // A session value of exactly "yes" makes the link open with the session
                    // enabled; any other value, including null, leaves it disabled.
                    String linkSession = menuEntry.getSession();
                    boolean linkSessionEnabled = false;
                    if (linkSession != null && linkSession.equals("yes")) {
                        linkSessionEnabled = true;
                    }
                    setOnClickListenerForLink(menuItem, menuEntry.getUrl(), menuEntry.getExtern(), linkSessionEnabled, false);
                    break;
                }
                // These pages receive the single related id as their data. For voting, the click
                // handler later casts that data to Long for the survey check.
                case "wall_of_idea":
                case "voting":
                case "person_list":
                    setOnClickListenerForStaticPage(menuItem, type, key, name, menuEntry.getRelatedId());
                    break;
                case "dev-tools":
                    menuItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setActiveStateForEntry(menuItem);
                            ViewController.getInstance().changeFragment(new DevToolsFragment(), true, true, true);
                        }
                    });
                    break;
                case "agenda":
                    setOnClickListenerForStaticPage(menuItem, type, key, name, menuEntry.getJson());
                    break;
                // These pages receive the entry's multiple related ids as data, while agenda above
                // receives the entry's JSON.
                case "poi":
                case "gallery":
                case "quiz":
                case "sponsors":
                case "convention-list":
                    setOnClickListenerForStaticPage(menuItem, type, key, name, menuEntry.getMultipleRelatedIds());
                    break;
                case "feature":
                    setOnClickListenerForStaticPage(menuItem, type, key, name, null);
                    break;
                case "settings":
                    setOnClickListenerForStaticPage(menuItem, type, key, name, null);
                    break;
                case "page":
                    setOnClickListenerForGenericPage(menuItem, key);
                    break;
                // Branding rows show icon text and label in one line, with the icon text part
                // drawn at alpha 126 of the menu text color, roughly half transparent. The icon
                // and badge views are removed and the row opens a fixed external link.
                case "branding": {
                    int color = MeaColor.getInstance().getMenuTextColor();
                    Spannable spannable = new SpannableString(iconText + " " + name);
                    spannable.setSpan(
                            new ForegroundColorSpan(Color.argb(128 - 2, Color.red(color), Color.green(color), Color.blue(color))),
                            0,
                            iconText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    itemText.setText(spannable);
                    itemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    menuItem.findViewById(R.id.menuItemImage).setVisibility(View.GONE);
                    menuItem.findViewById(R.id.menuItemCounter).setVisibility(View.GONE);
                    setOnClickListenerForLink(menuItem, "https://www.vendor.example", "yes", false, false);
                    break;
                }
            }
            sInstance.mMenuItemContainer.addView(menuItem);
        } catch (Exception e){
            Log.e(TAG, "error while adding menu items");
            menuSetupError();
        }
    }

    /**
     * The picture comes from pageURL plus the entry's src. A tap handler is attached only when the
     * entry has a usable URL, so pictures without one are not clickable.
     */
    private void addMenuImage(MenuItems menuEntry) {
        try {
            String linkSession = menuEntry.getSession();
            boolean linkSessionEnabled = false;
            if (linkSession != null && linkSession.equals("yes")) {
                linkSessionEnabled = true;
            }
            ImageView menuItem = (ImageView) sInstance.mLayoutInflater.inflate(R.layout.menu_item_picture, (ViewGroup) sInstance.mLayoutView, false);
            MeaGlide.with(Controller.getInstance().getCurrentActivity())
                    .load(RequestDefinitions.pageURL + menuEntry.getSrc())
                    .into(menuItem);
            if (menuEntry.getUrl() != null && !menuEntry.getUrl().isEmpty() && !menuEntry.getUrl().equals("null")) {
                setOnClickListenerForLink(menuItem, menuEntry.getUrl(), menuEntry.getExtern(), linkSessionEnabled, false);
            }
            sInstance.mMenuItemContainer.addView(menuItem);
        } catch (Exception e){
            Log.e(TAG, "error while adding menu item image");
            menuSetupError();
        }
    }

    /**
     * Each folder is a MeaMenuFolder that inflates menu_item_group into itself and receives
     * mSubMenuListener so its child rows reuse the shared click handlers.
     */
    private void addMenuFolder(final MenuItems menuEntry) {
        try {
            final MeaMenuFolder folder = new MeaMenuFolder(sInstance.mMenuItemContainer.getContext(), menuEntry.getMenuItemId(), sInstance.mSubMenuListener) {
                @Override
                public void inflateLayout(Context context) {
                    LayoutInflater layoutInflater = (LayoutInflater)sInstance.mMenuItemContainer.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    layoutInflater.inflate(R.layout.menu_item_group, this);
                }
            };

            final MenuScrollAniNotifier scrollAniNotifier = new MenuScrollAniNotifier() {
                @Override
                public void scrollTo(int aniTime, MeaMenuFolder menuFolder) {

                    // The drawer scrolls only to folders that sit below the person header plus the
                    // convention image. Folders higher up are already visible and cause no scroll.
                    Float floatY = menuFolder.getY();
                    if(floatY > (mLayoutView.findViewById(R.id.menuPersonLayout).getHeight()+ sInstance.mConventionImage.getHeight())){

                        // If a folder sorted earlier is being closed, the content above this
                        // folder shrinks by that submenu's height. For example, at Y 900 with a
                        // 300px submenu closing above it, the scroll target becomes 600. The
                        // height is used once and then zeroed.
                        if((sInstance.mOpenedFolder != null && sInstance.mClosingHeight != 0) && sInstance.mOpenedFolder.getSort() < menuFolder.getSort()){
                            floatY = floatY - sInstance.mClosingHeight;
                            sInstance.mClosingHeight = 0;
                        }

                        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(sInstance.mMenuScrollView, "scrollY", floatY.intValue());
                        objectAnimator.setDuration(aniTime);
                        objectAnimator.start();
                    }
                }
            };

            // Keeps mOpenedFolder in step with folder state: opening sets it, and closing clears
            // it only if the closed folder is the one recorded.
            final SubMenuStatusListener statusNotifier = new SubMenuStatusListener() {
                @Override
                public void isClosed(MeaMenuFolder folder) {
                    if(folder == sInstance.mOpenedFolder){
                        sInstance.mOpenedFolder = null;
                    }
                }

                @Override
                public void isOpen(MeaMenuFolder folder) {
                    sInstance.mOpenedFolder = folder;
                }
            };

            folder.setTag("folder");
            folder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a different folder is open with its submenu showing, its height is
                    // stored for the scroll correction, it is closed and this folder opens.
                    if(sInstance.mOpenedFolder != null && (sInstance.mOpenedFolder.getDataId() != folder.getDataId()) && sInstance.mOpenedFolder.showsSubmenu()){
                        sInstance.mClosingHeight = sInstance.mOpenedFolder.getSubHeight();
                        sInstance.mOpenedFolder.closeSubMenu(statusNotifier);
                        folder.showSubMenu(scrollAniNotifier, statusNotifier);
                    }
                    // A tap on the open folder closes it. With nothing recorded as open, the tap
                    // opens this folder.
                    if(sInstance.mOpenedFolder != null && sInstance.mOpenedFolder.getDataId() == folder.getDataId() && sInstance.mOpenedFolder.showsSubmenu()){
                        sInstance.mOpenedFolder.closeSubMenu(statusNotifier);
                    } else if(sInstance.mOpenedFolder == null){
                        folder.showSubMenu(scrollAniNotifier, statusNotifier);
                    }
                }
            });
            sInstance.mMenuItemContainer.addView(folder);
        } catch (Exception e){
            Log.e(TAG, "error during adding menu entry folder");
            menuSetupError();
        }
    }

    /**
     * Recomputes every badge from the database. The header chat badge appears when chat is
     * enabled, folders refresh their own children, and other rows with a counter view are
     * recolored and filled according to their tag.
     */
    private void counterUpdate() {
        if (sInstance != null && sInstance.mMenuItemContainer != null){
            int menuItemCount = sInstance.mMenuItemContainer.getChildCount();

            // Chat counter
            if(GlobalPreferences.getInstance().getChatEnabled()) {
                TextView chatCounter = (TextView) sInstance.mLayoutView.findViewById(R.id.menuChatCounter);
                int count = ChatQueries.getInstance().getUnreadMsgCountForMenu();
                if (count != 0) {
                    chatCounter.setText("" + count);
                    chatCounter.setVisibility(View.VISIBLE);
                } else {
                    chatCounter.setVisibility(View.INVISIBLE);
                }
            }

            // Iterate through all menu items
            for (int IndexForMenuItems = 0; IndexForMenuItems < menuItemCount; IndexForMenuItems++) {
                View menuItem = sInstance.mMenuItemContainer.getChildAt(IndexForMenuItems);
                if(menuItem instanceof MeaMenuFolder){
                    MeaMenuFolder folderItem = (MeaMenuFolder)menuItem;
                    folderItem.counterUpdate();
                }else {
                    MeaRegularTextView counter = (MeaRegularTextView) menuItem.findViewById(R.id.menuItemCounter);
                    if (counter != null) {
                        counter.setTextColor(MeaColor.getInstance().getCorporateContrastColor());
                        counter.getBackground().setColorFilter(MeaColor.getInstance().getMenuIndicatorColor(), PorterDuff.Mode.SRC_ATOP);

                        // Only rows tagged news, notification-center, notes or planner get a
                        // number; a count of 0 hides the badge with INVISIBLE, and rows with other
                        // tags keep the badge as inflated.
                        switch ((String) menuItem.getTag()) {
                            case "news":
                                int unreadNewsCounter = NewsQueries.getInstance().getUnreadMessages();

                                if (unreadNewsCounter > 0) {
                                    counter.setText("" + unreadNewsCounter);
                                    counter.setVisibility(View.VISIBLE);
                                } else {
                                    counter.setVisibility(View.INVISIBLE);
                                }
                                break;
                            case "notification-center":
                                int notificationEntryCounter = NotificationQueries.getInstance().getNotificationCounter();

                                if (notificationEntryCounter > 0) {
                                    counter.setText("" + notificationEntryCounter);
                                    counter.setVisibility(View.VISIBLE);
                                } else {
                                    counter.setVisibility(View.INVISIBLE);
                                }
                                break;
                            case "notes":
                                int noticesCount = NoteQueries.getInstance().getNoteCount();

                                if (noticesCount > 0) {
                                    counter.setText("" + noticesCount);
                                    counter.setVisibility(View.VISIBLE);
                                } else {
                                    counter.setVisibility(View.INVISIBLE);
                                }
                                break;
                            case "planner":
                                int scheduleEntryCount = MyPlanerQueries.getInstance().getMyPlanerCount();

                                if (scheduleEntryCount > 0) {
                                    counter.setText("" + scheduleEntryCount);
                                    counter.setVisibility(View.VISIBLE);
                                } else {
                                    counter.setVisibility(View.INVISIBLE);
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Before the first build finishes, the request is only remembered and menuIsCreated replays
     * it. Afterwards the profile is re-read on the UI thread and the header rebuilt. With login
     * and ranking on, the new profile values are latched through updateGamification as the
     * starting point for the next animation.
     */
    public void updateProfileInformation(){
        if(!isMenuCreated){
            sInstance.needProfileViewUpdate = true;
        } else {
            sInstance.needProfileViewUpdate = false;

            Controller.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (SessionController.getInstance().isLoggedIn()) {
                        sInstance.mCurrentUserProfile = SessionController.getInstance().getLoginData().getProfile();
                    } else {
                        sInstance.mCurrentUserProfile = null;
                    }

                    setupMenuHeader();

                    if (GlobalPreferences.getInstance().getLoginEnabled() && sInstance.mCurrentUserProfile != null) {
                        if (GlobalPreferences.getInstance().isRankingEnabled()) {
                            updateGamification(sInstance.mCurrentUserProfile.getMemberPoints(), sInstance.mCurrentUserProfile.getMemberRank());
                        }
                    }
                }
            });
        }
    }

    /**
     * Fills the person header, the convention image and the change-event row. Login enabled shows
     * the header and pushes the scroll view down by profileHeaderTopMargin. Logged-in and
     * anonymous users get different header contents.
     */
    private void setupMenuHeader(){
        // Header
        try{
            RoundedImageViewGlide personIcon = (RoundedImageViewGlide) sInstance.mLayoutView.findViewById(R.id.menuPersonIcon);
            MeaRegularTextView personName = (MeaRegularTextView) sInstance.mLayoutView.findViewById(R.id.menuPersonName);
            MeaRegularTextView editProfile = (MeaRegularTextView) sInstance.mLayoutView.findViewById(R.id.menuEditProfile);
            ImageView editProfileIcon = (ImageView) sInstance.mLayoutView.findViewById(R.id.menuEditProfileIcon);
            MeaRegularTextView toLogin = (MeaRegularTextView) sInstance.mLayoutView.findViewById(R.id.menuToLogin);
            ImageView toLoginArrow = (ImageView) sInstance.mLayoutView.findViewById(R.id.menuToLoginArrow);
            TextView chatCounter = (TextView) sInstance.mLayoutView.findViewById(R.id.menuChatCounter);
            RelativeLayout chatLayout = (RelativeLayout) sInstance.mLayoutView.findViewById(R.id.menuChatLayout);

            // Menu header navigation
            sInstance.mLayoutView.findViewById(R.id.menuPersonLayout).setBackgroundColor(MeaColor.getInstance().getMenuIndicatorColor());

            if (GlobalPreferences.getInstance().getLoginEnabled()) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sInstance.mMenuScrollView.getLayoutParams();
                lp.topMargin = (int)Controller.getInstance().getCurrentActivity().getResources().getDimension(R.dimen.profileHeaderTopMargin);
                sInstance.mMenuScrollView.setLayoutParams(lp);
                sInstance.mLayoutView.findViewById(R.id.menuPersonLayout).setVisibility(View.VISIBLE);
                personIcon.setVisibility(View.VISIBLE);
                if (sInstance.mCurrentUserProfile != null) {
                    Profile user = sInstance.mCurrentUserProfile;

                    if (Utils.isTablet(Controller.getInstance().getCurrentActivity())) {
                        personIcon.setCornerRadius(Controller.getInstance().getCurrentActivity().getResources().getDimension(R.dimen.personIconMenuRadius));
                    }

                    personName.setText(user.getFirstName() + " " + user.getLastName());
                    personName.disableColorChange();

                    // Glide cannot start a load for a destroyed activity, so this case reports a
                    // setup error instead of loading the photo. Until the photo arrives, a letter
                    // tile built from the user's names is shown.
                    if(!Controller.getInstance().getCurrentActivity().isDestroyed()) {
                        MeaGlide.with(Controller.getInstance().getCurrentActivity())
                                .load(user.getPhoto())
                                .apply(new RequestOptions().placeholder(new BitmapDrawable(Controller.getInstance().getCurrentActivity().getResources(), new LetterTileProvider(Controller.getInstance().getCurrentActivity()).getLetterTile(user.getFirstName(), user.getLastName()))).dontAnimate())
                                .into(personIcon);
                    } else {
                        menuSetupError();
                    }

                    editProfileIcon.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    editProfileIcon.setAlpha(0.25f);

                    editProfile.setText(L.get("GeneralUI//Label//lbl_edit"));
                    editProfile.setTextColor(Color.WHITE);
                    editProfile.setAlpha(0.25f);
                    editProfile.disableColorChange();

                    personName.setVisibility(View.VISIBLE);
                    editProfile.setVisibility(View.VISIBLE);
                    editProfileIcon.setVisibility(View.VISIBLE);
                    toLogin.setVisibility(View.GONE);
                    toLoginArrow.setVisibility(View.GONE);

                    // One profile fragment is created per header build and shared by the icon,
                    // name and edit label, so all three open the same instance.
                    final MeaFragment profileFragment = ViewController.getInstance().fragmentFactory("feature", "profile", "profile", null, true);

                    personIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewController.getInstance().addFragment(profileFragment, false, true, true);
                        }
                    });

                    personName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewController.getInstance().addFragment(profileFragment, false, true, true);
                        }
                    });

                    editProfile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewController.getInstance().addFragment(profileFragment, false, true, true);
                        }
                    });

                    // The chat badge background is tinted with failColor. Opening chat clears the
                    // row highlight, since chat is not a menu row.
                    if(GlobalPreferences.getInstance().getChatEnabled()){
                        chatCounter.getBackground().setColorFilter(Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.failColor), PorterDuff.Mode.SRC_ATOP);
                        // Chat
                        chatLayout.setVisibility(View.VISIBLE);
                        chatLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resetActiveEntry();
                                MeaFragment fragment = ViewController.getInstance().fragmentFactory("feature", "chat", "chat", null, true);
                                ViewController.getInstance().changeFragment(fragment, false, false);
                            }
                        });
                    } else {
                        chatLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Loading the string "null" leaves the anonymous placeholder in place. The
                    // empty click listener replaces any profile listener left on the icon from a
                    // logged-in build.
                    MeaGlide.with(Controller.getInstance().getCurrentActivity())
                            .load("null")
                            .apply(new RequestOptions().placeholder(R.drawable.woi_anonymous).dontAnimate())
                            .into(personIcon);

                    personIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    personName.setVisibility(View.GONE);
                    editProfile.setVisibility(View.GONE);
                    editProfileIcon.setVisibility(View.GONE);

                    toLogin.setText(L.get("GeneralUI//Button//btn_to_login"));
                    toLogin.disableColorChange();
                    toLogin.setVisibility(View.VISIBLE);
                    toLogin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stored notifications are deleted before the login screen opens, and
                            // the fragment receives fromConvention=true in its arguments.
                            NotificationQueries.getInstance().deleteNotifications();

                            MeaFragment fragment = ViewController.getInstance().fragmentFactory("feature", "login", "login", null, true);
                            Bundle args = new Bundle();
                            args.putBoolean("fromConvention", true);
                            fragment.setArguments(args);
                            ViewController.getInstance().changeFragment(fragment, false, false);
                        }
                    });

                    toLoginArrow.setVisibility(View.VISIBLE);
                    toLoginArrow.getDrawable().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    chatLayout.setVisibility(View.GONE);
                }

                // An empty listener makes the whole drawer panel clickable, so taps on empty parts
                // of it are taken by the panel itself.
                sInstance.mLayoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                // Without login there is no person header, so the scroll view starts at the top
                // with no margin.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sInstance.mMenuScrollView.getLayoutParams();
                lp.topMargin = 0;
                sInstance.mMenuScrollView.setLayoutParams(lp);
                sInstance.mLayoutView.findViewById(R.id.menuPersonLayout).setVisibility(View.GONE);
                personIcon.setVisibility(View.GONE);
            }
            Convention conventionData = DatabaseController.getDaoSession().getConventionDao().load(GlobalPreferences.getInstance().getCurrentConventionLong());
            // Both the success and failure callbacks continue with addPreDrawListener. The build
            // chain therefore goes on whether or not the convention image loads.
            if (conventionData != null && !conventionData.getFeature_image().isEmpty() && !conventionData.getFeature_image().equals("null")) {
                MeaGlide.with(Controller.getInstance().getCurrentActivity())
                        .load(RequestDefinitions.pageURL + conventionData.getFeature_image())
                        .apply(new RequestOptions().placeholder(R.drawable.event_placeholder))
                        .into(new DrawableImageViewTarget(sInstance.mConventionImage) {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                super.onResourceReady(resource, transition);
                                Log.d(TAG, "onResourceReady  with img");

                                addPreDrawListener(personIcon);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                Log.e(TAG, "onLoadFailed with img");

                                addPreDrawListener(personIcon);
                            }
                        });
            } else {
                // Without a usable feature image a dummy load is started, so the placeholder is
                // shown and the same callbacks still drive the rest of the build.
                MeaGlide.with(Controller.getInstance().getCurrentActivity())
                        .load("dummy")
                        .apply(new RequestOptions().placeholder(R.drawable.event_placeholder))
                        .into(new DrawableImageViewTarget(sInstance.mConventionImage) {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                super.onResourceReady(resource, transition);
                                Log.d(TAG, "onResourceReady  with no img");

                                addPreDrawListener(personIcon);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                Log.e(TAG, "onLoadFailed with no img");

                                addPreDrawListener(personIcon);
                            }
                        });
            }

            // In multi-event mode the change-event row gets its label; in single-event mode the
            // row is hidden and the image tap below does nothing.
            if(!GlobalPreferences.getInstance().isSingleEvent()) {
                ((MeaMediumTextView) sInstance.mLayoutView.findViewById(R.id.menuChangeEvent)).setText(L.get("generalui//label//lbl_leave_convention"));
            }else{
                sInstance.mLayoutView.findViewById(R.id.changeEventLayout).setVisibility(View.GONE);
            }
            // Leaving the convention first detaches the header scroll listener from the scroll
            // view, then opens the change-convention feature.
            sInstance.mConventionImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(!GlobalPreferences.getInstance().isSingleEvent()) {
                        ScrollView scrollView = (ScrollView) sInstance.mLayoutView.findViewById(R.id.menuScrollView);
                        scrollView.getViewTreeObserver().removeOnScrollChangedListener(sInstance.OnScrollChangedListener);

                        MeaFragment fragment = ViewController.getInstance().fragmentFactory("feature", "change_convention", "Change Convention", null, true);
                        ViewController.getInstance().changeFragment(fragment, false, false);
                    }
                }
            });
        } catch (Exception e){
            Log.e(TAG, "error during header setup");
            menuSetupError();
        }
    }

    /**
     * Continues the build after the convention image settles; without a current convention it only
     * logs and leaves a Sentry breadcrumb, so no spacer, rows or menuIsCreated follow.
     */
    private void addPreDrawListener(final RoundedImageViewGlide personIcon) {
        if(GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()){
            Log.e(TAG, "aborting menu setup while in global context");
            Sentry.addBreadcrumb("Application", "try build menu in global context");
        } else {
            // The image is measured at the drawer's exact width and free height. Its laid-out
            // height wins when non-zero, and the result is kept in sImgHeight for the spacer and
            // the scroll math.
            sInstance.mConventionImage.measure(View.MeasureSpec.makeMeasureSpec(sInstance.mLayoutView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int conventionImageHeight = sInstance.mConventionImage.getHeight() != 0 ? sInstance.mConventionImage.getHeight() : sInstance.mConventionImage.getMeasuredHeight();
            sInstance.sImgHeight = conventionImageHeight;

            final RelativeLayout navHeader = (RelativeLayout) sInstance.mLayoutView.findViewById(R.id.nav_header);
            final ScrollView scrollView = (ScrollView) sInstance.mLayoutView.findViewById(R.id.menuScrollView);

            // The flag is read before the spacer is added, because that chain itself ends in
            // menuIsCreated. On a first build the chain signals completion. On a later header
            // rebuild, such as one from updateProfileInformation, the spacer is skipped and
            // completion is signalled here instead.
            final boolean wasMenuCreated = isMenuCreated;
            if (!sInstance.sMenuSpacerStatus) {
                sInstance.sMenuSpacerStatus = true;
                addMenuConventionSpacer();
            }

            if(wasMenuCreated){
                Log.d(TAG, "trigger menu is created from pre draw");
                menuIsCreated();
            }

            if(!sInstance.mScrollListenerAdded) {
                sInstance.mScrollListenerAdded = true;
                // Installed once per build. The listener captures the image height measured now,
                // and its oldSize field keeps the last icon scale so each ScaleAnimation starts
                // where the previous one ended.
                sInstance.OnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

                    float oldSize = 1f;
                    float distance = Utils.convertDpToPixel(20);
                    float distanceGamification = Utils.convertDpToPixel(40);
                    int headerSize = (int) (conventionImageHeight + distanceGamification);

                    @Override
                    public void onScrollChanged() {
                        if (sInstance != null) {
                            // Both scroll values are clamped at 0 and at their own limit. With a
                            // 400px image, a scroll of 150 moves the header up by 150, and a
                            // scroll of 600 moves it up by only 400, so the header stops there.
                            final int scrollYForImage = Math.min(Math.max(scrollView.getScrollY(), 0), conventionImageHeight);
                            final int scrollYForGamification = Math.min(Math.max(scrollView.getScrollY(), 0), headerSize);

                            navHeader.setTranslationY(-scrollYForImage);

                            if (GlobalPreferences.getInstance().getLoginEnabled()) {
                                // The icon keeps full size until the image is scrolled to within
                                // 20dp of its end, then shrinks around its bottom-left corner. At
                                // 1px per dp with a 400px image, scroll 390 gives pos 0.1 and size
                                // 0.83, and scroll 400 gives pos 0.2 and size 0.66.
                                float pos = -(((float) conventionImageHeight - scrollYForImage - distance) / 100);
                                float newSize = 1 - ((34 * pos) / distance);
                                if (scrollYForImage < (conventionImageHeight - distance)) {
                                    newSize = 1;
                                }

                                // Profile anim
                                ScaleAnimation newAnim = new ScaleAnimation(oldSize, newSize, oldSize, newSize, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f);
                                oldSize = newSize;
                                newAnim.setFillAfter(true);
                                personIcon.startAnimation(newAnim);

                                // Gamification animation
                                RelativeLayout gamificationSmallLayout = (RelativeLayout) sInstance.mLayoutView.findViewById(R.id.gamificationSmall);

                                if (GlobalPreferences.getInstance().isRankingEnabled() && SessionController.getInstance().isLoggedIn()) {
                                    MeaRegularTextView edit = (MeaRegularTextView) sInstance.mLayoutView.findViewById(R.id.menuEditProfile);
                                    ImageView editProfileIcon = (ImageView) sInstance.mLayoutView.findViewById(R.id.menuEditProfileIcon);
                                    // calc equals image height minus scroll, so alpha = 1 +
                                    // 2·calc/40dp. At 1px per dp with a 400px image, scroll 300
                                    // gives 6 and the edit label stays at 0.25. Scroll 430 gives
                                    // −0.5, hiding the edit label and showing the small badge at
                                    // 0.5. Scroll 440 gives −1 and a fully opaque badge.
                                    float calc = headerSize - distanceGamification - scrollYForGamification;
                                    float alpha = 1 + ((2 * calc) / distanceGamification);
                                    if (alpha > 0) {
                                        if (alpha <= 0.25f) {
                                            if (alpha <= 0.1f) {
                                                edit.setAlpha(0f);
                                                editProfileIcon.setAlpha(0f);
                                                edit.setVisibility(View.GONE);
                                                editProfileIcon.setVisibility(View.GONE);
                                            } else {
                                                edit.setAlpha(alpha);
                                                editProfileIcon.setAlpha(alpha);
                                                edit.setVisibility(View.VISIBLE);
                                                editProfileIcon.setVisibility(View.VISIBLE);
                                                gamificationSmallLayout.setVisibility(View.GONE);
                                            }
                                        } else if (alpha > 0.25f) {
                                            edit.setAlpha(0.25f);
                                            editProfileIcon.setAlpha(0.25f);
                                            edit.setVisibility(View.VISIBLE);
                                            editProfileIcon.setVisibility(View.VISIBLE);
                                            gamificationSmallLayout.setVisibility(View.GONE);
                                        }
                                    }

                                    // Negative alpha fades the small gamification badge in.
                                    // Between 0 and −0.1 it stays hidden, which avoids a barely
                                    // visible badge right after the edit label disappears.
                                    if (alpha < 0) {
                                        if (alpha >= -0.1f) {
                                            gamificationSmallLayout.setAlpha(0f);
                                            gamificationSmallLayout.setVisibility(View.GONE);
                                        } else {
                                            gamificationSmallLayout.setAlpha(-alpha);
                                            gamificationSmallLayout.setVisibility(View.VISIBLE);
                                            edit.setVisibility(View.GONE);
                                            editProfileIcon.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    gamificationSmallLayout.setVisibility(View.GONE); // Or not gamification enabled
                                }
                            }
                        }
                    }
                };
                scrollView.getViewTreeObserver().addOnScrollChangedListener(sInstance.OnScrollChangedListener);
            }
        }
    }

    /**
     * The gamification rows are built only with login on, a profile present and ranking enabled.
     * Whether or not they are built, the method goes on to addMenuItems, so every successful build
     * passes through here.
     */
    private void setupGamification(){
        Log.d(TAG, "setupGamification");
        try {
            if (GlobalPreferences.getInstance().getLoginEnabled() && sInstance.mCurrentUserProfile != null) {
                if (GlobalPreferences.getInstance().isRankingEnabled()) {
                    sInstance.mGamificationLayout.setBackgroundColor(MeaColor.getInstance().changeColorContrast(MeaColor.getInstance().getMenuIndicatorColor(), 0.75f));
                    ((MeaRegularTextView) sInstance.mGamificationLayout.findViewById(R.id.gamificationLabel)).setText(L.get("GeneralUI//Label//lbl_gamification"));
                    // The large row opens the leaderboard. The small header badge opens the
                    // gamification overview instead.
                    setOnClickListenerForStaticPage(sInstance.mGamificationLayout, "feature", "leaderboard", "leaderboard", null);

                    sInstance.mGamificationLayout.setTag("gamification");
                    // The reused row may still sit in the container from an earlier build. It is
                    // removed first, since a view that already has a parent cannot be added again.
                    if(sInstance.mMenuItemContainer.findViewById(R.id.gamifictionLayout) != null) {
                        sInstance.mMenuItemContainer.removeView(sInstance.mGamificationLayout);
                    }

                    sInstance.mGamificationPoints.setText(String.valueOf(sInstance.mCurrentUserProfile.getMemberPoints() + " " + L.get("features//gamification//label//lbl_points_short")));
                    sInstance.mGamificationRank.setText(String.valueOf(L.get("features//gamification//label//lbl_place") + " " + sInstance.mCurrentUserProfile.getMemberRank()));

                    // The small badge lives in the header rather than the list. It is shown or
                    // hidden by the scroll listener and gets the same tinted color as the large
                    // row.
                    sInstance.mGamificationLayoutSmall = (RelativeLayout) sInstance.mLayoutView.findViewById(R.id.gamificationSmall);
                    sInstance.mGamificationPointsSmall = (MeaRegularTextView) sInstance.mGamificationLayoutSmall.findViewById(R.id.gamifictionPointsSmall);
                    sInstance.mGamificationRankSmall = (MeaRegularTextView) sInstance.mGamificationLayoutSmall.findViewById(R.id.gamifictionRankSmall);
                    sInstance.mGamificationPointsSmallIcon = (ImageView) sInstance.mGamificationLayoutSmall.findViewById(R.id.gamifictionPointsIconSmall);
                    sInstance.mGamificationRankSmallIcon = (ImageView) sInstance.mGamificationLayoutSmall.findViewById(R.id.gamifictionRankIconSmall);
                    sInstance.mGamificationPointsSmall.setText(String.valueOf(sInstance.mCurrentUserProfile.getMemberPoints()));
                    sInstance.mGamificationRankSmall.setText(String.valueOf(sInstance.mCurrentUserProfile.getMemberRank()));

                    GradientDrawable bgShape = (GradientDrawable) Controller.getInstance().getCurrentActivity().getResources().getDrawable(R.drawable.rounded_corner_category_tag);
                    bgShape.setColor(MeaColor.getInstance().changeColorContrast(MeaColor.getInstance().getMenuIndicatorColor(), 0.75f));
                    sInstance.mGamificationLayoutSmall.setBackground(bgShape);

                    sInstance.mGamificationLayoutSmall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ViewController.getInstance().changeFragment(new GamificationOverviewFragment(), false, false);
                        }
                    });

                    sInstance.mMenuItemContainer.addView(sInstance.mGamificationLayout);
                }
            }
            addMenuItems();
        } catch (Exception e){
            Log.e(TAG, "error during Gamification setup");
            menuSetupError();
        }
    }

    /**
     * Runs when the drawer opens with a latch pending. Rising points start a pulse, an icon spin
     * and a count-up over 1 s after 250 ms. An improved (numerically lower) rank counts down after
     * 1850 ms, once the points animation is over. Unchanged values are written at once.
     */
    private void updateGamificationPoints(final int oldPoints, final int oldRank){
        if(SessionController.getInstance().isLoggedIn() && GlobalPreferences.getInstance().getLoginEnabled() && sInstance.mCurrentUserProfile != null){
            if(GlobalPreferences.getInstance().isRankingEnabled()) {

                // The profile is re-read here, so the new values come from the current login data,
                // not the snapshot taken at setup.
                sInstance.mCurrentUserProfile = SessionController.getInstance().getLoginData().getProfile();
                final int newPoints = sInstance.mCurrentUserProfile.getMemberPoints();
                final int newRank = sInstance.mCurrentUserProfile.getMemberRank();

                if (sInstance.mCurrentUserProfile != null) {
                    // Points
                    if(oldPoints < newPoints) {
                        // Example: old 120 and new 150 points show 120 counting up to 150 in both
                        // the small and large labels over 1000 ms.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // Small size
                                startGamificationAnimation(sInstance.mGamificationPointsSmallIcon, sInstance.mGamificationPointsSmall, true);
                                // Big size
                                startGamificationAnimation(sInstance.mGamificationPointsIcon, sInstance.mGamificationPoints, true);

                                ValueAnimator animator = new ValueAnimator();
                                animator.setObjectValues(oldPoints, newPoints);
                                animator.setDuration(1000);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        // Small
                                        sInstance.mGamificationPointsSmall.setText(String.valueOf(animation.getAnimatedValue()));
                                        // Big
                                        sInstance.mGamificationPoints.setText(animation.getAnimatedValue() + " " + L.get("features//gamification//label//lbl_points_short"));
                                    }
                                });
                                animator.start();
                            }
                        }, 250);
                    } else {
                        sInstance.mGamificationPointsSmall.setText(String.valueOf(newPoints));
                        sInstance.mGamificationPoints.setText(String.valueOf(newPoints) + " " + L.get("features//gamification//label//lbl_points_short"));
                    }

                    // Ranking
                    if(newRank < oldRank) {
                        // Lower rank numbers are better, so only a decrease animates. For example,
                        // 5 counts down to 3, while a worse or equal rank is written directly.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // Small size
                                startGamificationAnimation(sInstance.mGamificationRankSmallIcon, sInstance.mGamificationRankSmall, false);
                                // Big size
                                startGamificationAnimation(sInstance.mGamificationRankIcon, sInstance.mGamificationRank, false);

                                ValueAnimator animator = new ValueAnimator();
                                animator.setObjectValues(oldRank, newRank);
                                animator.setDuration(1000);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        // Small value
                                        sInstance.mGamificationRankSmall.setText(String.valueOf(animation.getAnimatedValue()));
                                        // Big
                                        sInstance.mGamificationRank.setText(String.valueOf(L.get("features//gamification//label//lbl_place") + " " + animation.getAnimatedValue()));
                                    }
                                });
                                animator.start();
                            }
                        }, 850 + 1000);
                    } else {
                        sInstance.mGamificationRankSmall.setText(String.valueOf(newRank));
                        sInstance.mGamificationRank.setText(String.valueOf(L.get("features//gamification//label//lbl_place") + " " + newRank));
                    }
                }
            }
        }
        // The latch is cleared on every path, including when the login or ranking checks fail, so
        // an animation is attempted at most once per updateGamification.
        gamificationUpdateReady = false;
    }

    /**
     * Icon and text grow to 130% of their current scale over 200 ms and shrink back 800 ms later.
     * Point icons also spin once, so a starting scale of 1.0 goes to 1.3 and back.
     */
    private void startGamificationAnimation(ImageView imageView, TextView textView, boolean isPoints) {
        final float oldHeightImageView = imageView.getScaleX();
        final float newHeightImageView = oldHeightImageView * 1.3f;

        final float oldTextSize = textView.getScaleX();
        final float newTextSize = oldTextSize * 1.3f;

        startScaleAnimationView(imageView, oldHeightImageView, newHeightImageView);
        if(isPoints){
            startRotateAnimation(imageView);
        }

        new Handler().postDelayed(new Runnable() {
            public void run() {
                startScaleAnimationView(imageView, newHeightImageView, oldHeightImageView);
            }
        }, 800);

        startScaleAnimationView(textView, oldTextSize, newTextSize);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startScaleAnimationView(textView, newTextSize, oldTextSize);
            }
        }, 800);
    }

    /**
     * Scales both axes together with a linear 200 ms ValueAnimator, so the view stays
     * proportional.
     */
    private void startScaleAnimationView(final View view, float oldScale, float newScale){
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(oldScale, newScale);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float val = (float) valueAnimator.getAnimatedValue();
                view.setScaleX(val);
                view.setScaleY(val);
            }
        });
        scaleAnim.setDuration(200);
        scaleAnim.setInterpolator(new LinearInterpolator());
        scaleAnim.start();
    }

    /**
     * One full linear turn from 0 to 360 degrees over 1000 ms.
     */
    private void startRotateAnimation(final ImageView imageView){
        ValueAnimator scaleBigAnim = ValueAnimator.ofFloat(0, 360);
        scaleBigAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float val = (float) valueAnimator.getAnimatedValue();
                imageView.setRotation(val);
            }
        });
        scaleBigAnim.setDuration(1000);
        scaleBigAnim.setInterpolator(new LinearInterpolator());
        scaleBigAnim.start();
    }

    /**
     * Reapplies the active colors to the remembered row after a color scheme change; the row must
     * contain the menuItemImage and menuItemText text views.
     */
    private void setActiveStateAfterUpdate(){
        sInstance.sActiveView.setBackgroundColor(MeaColor.getInstance().getMenuActiveBgColor());
        ((TextView) sInstance.sActiveView.findViewById(R.id.menuItemImage)).setTextColor(MeaColor.getInstance().getMenuActiveTextColor());
        ((TextView) sInstance.sActiveView.findViewById(R.id.menuItemText)).setTextColor(MeaColor.getInstance().getMenuActiveTextColor());
    }

    /**
     * The previous highlight is cleared first, which also nulls sActiveView, so the null check
     * passes whenever reset ran. The gamification row is never highlighted. The row must contain
     * menuItemImage and menuItemText as TextViews.
     */
    private void setActiveStateForEntry(View pMenuItem){
        resetActiveEntry();
        if(pMenuItem != null) {
            if ((pMenuItem.getTag() == null || !pMenuItem.getTag().equals("gamification")) && sInstance.sActiveView == null) {
                pMenuItem.setBackgroundColor(MeaColor.getInstance().getMenuActiveBgColor());
                ((TextView) pMenuItem.findViewById(R.id.menuItemImage)).setTextColor(MeaColor.getInstance().getMenuActiveTextColor());
                ((TextView) pMenuItem.findViewById(R.id.menuItemText)).setTextColor(MeaColor.getInstance().getMenuActiveTextColor());

                pMenuItem.setBackgroundColor(MeaColor.getInstance().getMenuActiveBgColor());
                ((TextView) pMenuItem.findViewById(R.id.menuItemImage)).setTextColor(MeaColor.getInstance().getMenuActiveTextColor());
                ((TextView) pMenuItem.findViewById(R.id.menuItemText)).setTextColor(MeaColor.getInstance().getMenuActiveTextColor());

                sInstance.sActiveView = pMenuItem;
            }
        }
    }

    /**
     * Submenu rows carry an ArrayList tag whose first item is "child" and return to the dropdown
     * background; all other rows return to the normal menu background.
     */
    public void resetActiveEntry() {
        if(sInstance.sActiveView != null) {
            if((sInstance.sActiveView.getTag() != null &&
                    sInstance.sActiveView.getTag() instanceof ArrayList
                    && ((ArrayList<String>) sInstance.sActiveView.getTag()).get(0).equals("child") )
                    ){
                sInstance.sActiveView.setBackgroundColor(MeaColor.getInstance().getMenuDropDownBgColor());
            } else {
                sInstance.sActiveView.setBackgroundColor(MeaColor.getInstance().getMenuBackgroundColor());
            }

            ((TextView) sInstance.sActiveView.findViewById(R.id.menuItemImage)).setTextColor(MeaColor.getInstance().getMenuTextColor());
            ((TextView) sInstance.sActiveView.findViewById(R.id.menuItemText)).setTextColor(MeaColor.getInstance().getMenuTextColor());
            sInstance.sActiveView = null;
        }
    }

    /**
     * Highlights the first container child whose tag equals the key, matching only top-level rows.
     * If no row matches, nothing is highlighted, since the previous highlight was already cleared.
     */
    public void setActiveStateForEntry(String entryMenuKey) {
        resetActiveEntry();

        if (sInstance.mMenuItemContainer != null && sInstance.mMenuItemContainer.getChildCount() > 0){
            for (int i = 0; i < sInstance.mMenuItemContainer.getChildCount(); i ++) {
                if(!(sInstance.mMenuItemContainer.getChildAt(i) == null || sInstance.mMenuItemContainer.getChildAt(i).getTag() == null)){
                    if(sInstance.mMenuItemContainer.getChildAt(i).getTag().equals(entryMenuKey)){
                        setActiveStateForEntry(sInstance.mMenuItemContainer.getChildAt(i));
                        return;
                    }
                }
            }
        }
    }

    /**
     * The fragment is created from the factory at click time, not at build time. A created
     * fragment highlights the row. Settings opens with the extra ViewController flags, voting
     * opens only after the survey check, and other pages open normally.
     */
    private void setOnClickListenerForStaticPage(final View menuItem, final String pageType, final String key, final String name, final Object data){
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final MeaFragment fragment = ViewController.getInstance().fragmentFactory(pageType, key, name, data, true);
                if (fragment != null) {
                    setActiveStateForEntry(menuItem);

                    if (key != null && key.equals("settings")) {
                        ViewController.getInstance().changeFragment(fragment, true, true, true);
                    } else if(key != null && key.equals("voting")){
                        // The survey check runs with the row's data cast to Long. When no survey
                        // is available, the reason is shown as a short toast and the page does not
                        // open; an aborted retry does nothing.
                        SurveyHelper.checkSurveyAvailable(((Long)data), -1, new SurveyHelper.AvailableCb() {
                            @Override
                            public void onSurveyAvailable() {
                                ViewController.getInstance().changeFragment(fragment, false, false);
                            }

                            @Override
                            public void onSurveyUnavailable(String reason) {
                                Toast.makeText(Controller.getInstance().getCurrentActivity(), reason, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onRetryAbort() {

                            }
                        });
                    }
                    else {
                        ViewController.getInstance().changeFragment(fragment, false, false);
                    }
                } else {
                    ViewController.getInstance().changeFragment(fragment, false, false);
                }

                // Tapping a top-level row closes any open folder. Rows whose tag text contains
                // "child" are submenu rows and leave their folder open.
                if(sInstance.mOpenedFolder != null && sInstance.mOpenedFolder.showsSubmenu() && menuItem.getTag() != null && !menuItem.getTag().toString().contains("child")){
                    sInstance.mOpenedFolder.closeSubMenu(null);
                    sInstance.mOpenedFolder = null;
                }
            }
        });
    }

    /**
     * Custom pages always highlight the row, close an open folder when the row is not a submenu
     * row (ArrayList tag), and open a new GenericCustomPageFragment for the key.
     */
    private void setOnClickListenerForGenericPage(final View menuItem, final String key){
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActiveStateForEntry(menuItem);

                if(sInstance.mOpenedFolder != null && sInstance.mOpenedFolder.showsSubmenu() && menuItem.getTag() != null && !(menuItem.getTag() instanceof ArrayList)){
                    sInstance.mOpenedFolder.closeSubMenu(null);
                    sInstance.mOpenedFolder = null;
                }

                ViewController.getInstance().changeToCustomPageFragment(new GenericCustomPageFragment(key));
            }
        });
    }

    private void setOnClickListenerForLink(final View menuItem, final String linkUrl, final String linkExtern, final boolean linkSessionEnabled, final boolean internAnimation){
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty, null and literal "null" URLs make the tap do nothing. Link rows never
                // become the highlighted row; internal links only clear another row's highlight.
                if (linkUrl != null && !linkUrl.isEmpty() && !linkUrl.equals("null")) {
                    // URLs outside the app's custom scheme go to ViewController. External links
                    // ("yes") leave the highlight and any open folder as they are, and internal
                    // ones clear them first.
                    if(!linkUrl.startsWith(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.custom_schema))) {
                        if (!linkExtern.equals("yes")) {
                            if(sInstance.sActiveView != menuItem) {
                                resetActiveEntry();
                            }

                            if(sInstance.mOpenedFolder != null && sInstance.mOpenedFolder.showsSubmenu() && menuItem.getTag() != null && !(menuItem.getTag() instanceof ArrayList)){
                                sInstance.mOpenedFolder.closeSubMenu(null);
                                sInstance.mOpenedFolder = null;
                            }
                        }

                        ViewController.getInstance().changeFragment(linkUrl, linkExtern.equals("yes"), linkSessionEnabled, internAnimation);
                    } else {
                        resetActiveEntry();

                        if(sInstance.mOpenedFolder != null && sInstance.mOpenedFolder.showsSubmenu() && menuItem.getTag() != null && !(menuItem.getTag() instanceof ArrayList)){
                            sInstance.mOpenedFolder.closeSubMenu(null);
                            sInstance.mOpenedFolder = null;
                        }

                        String[] split = linkUrl.split("://");
                        ViewController.getInstance().deepLinkNavigation(split[1]);
                    }
                }
            }
        });
    }

    /**
     * Drawer-open handling lives in mMenuVisibilityNotifier, which is what ViewController
     * receives; this method itself does nothing.
     */
    @Override
    public void menuIsOpen() {
    }

    @Override
    public void menuIsHidden() {
        // Like the registered notifier, a hidden drawer gives a pending rebuild its chance to run.
        updateMenu();
    }

    public boolean isMenuSetupRunning() {
        return sInstance.mSetupRunning;
    }

    /**
     * Ends a build. With a pending profile update, listeners are not told yet:
     * updateProfileInformation rebuilds the header, its image callback reaches addPreDrawListener
     * with the menu already created, and this method runs again with the flag cleared and then
     * notifies.
     */
    @Override
    public void menuIsCreated() {
        Log.d(TAG, "menuIsCreated ");
        isMenuCreated = true;
        sInstance.mSetupRunning = false;
        if(sInstance.needProfileViewUpdate){
            updateProfileInformation();
        }else{
            Log.b(TAG, "Menu is created : Elapsed Time " + String.valueOf(System.currentTimeMillis() - sInstance.mStartSetupTime));
            if(mMenuSetupNotifier != null && !mMenuSetupNotifier.isEmpty()){
                for(MenuSetupNotifier current: mMenuSetupNotifier) {
                    current.menuIsCreated();
                }
            }
        }
    }

    /**
     * Clears the created and running flags so setupMenu can start over, then passes the failure to
     * every registered listener.
     */
    @Override
    public void menuSetupError() {
        Log.e(TAG, "menuSetupError");
        isMenuCreated = false;
        sInstance.mSetupRunning = false;

        if(mMenuSetupNotifier != null && !mMenuSetupNotifier.isEmpty()){
            for(MenuSetupNotifier current: mMenuSetupNotifier) {
                current.menuSetupError();
            }
        }
    }

    /**
     * Recolors the highlight at once, or highlights "start" when none exists. A full rebuild is
     * then requested through the waiting flag; while the drawer is open it waits until the drawer
     * is hidden.
     */
    @Override
    public void updateColorsOnViews() {
        if(isMenuCreated) {
            if (sInstance.sActiveView != null) {
                setActiveStateAfterUpdate();
            } else {
                setActiveStateForEntry("start");
            }

            // Rebuild the menu with the new colors
            if(Controller.getInstance().getCurrentActivity() != null && !Controller.getInstance().getCurrentActivity().isDestroyed()) {
                Controller.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sInstance.mIsWaitingForUpdate = true;
                        updateMenu();
                    }
                });
            }
        }
    }
}
