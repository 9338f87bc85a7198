package net.caldetra.mea.controll;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EProfileViewType;
import net.caldetra.mea.interfaces.EnteringConventionCallback;
import net.caldetra.mea.interfaces.LinkNotifier;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.interfaces.menu.MenuSetupNotifier;
import net.caldetra.mea.interfaces.menu.MenuVisibilityNotifier;
import net.caldetra.mea.model.greenDao.MenuItems;
import net.caldetra.mea.model.greenDao.MenuItemsDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.EnterConventionHelper;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.fragments.ChatDetailFragment;
import net.caldetra.mea.view.fragments.VideoFragment;
import net.caldetra.mea.view.fragments.ExhibitorListFragment;
import net.caldetra.mea.view.fragments.SponsorsFragment;
import net.caldetra.mea.view.fragments.GalleryFragment;
import net.caldetra.mea.view.fragments.PersonListFragment;
import net.caldetra.mea.view.fragments.ChatOverviewFragment;
import net.caldetra.mea.view.fragments.ConventionOverviewFragment;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.DocumentsFragment;
import net.caldetra.mea.view.fragments.ForgotPasswordFragment;
import net.caldetra.mea.view.fragments.GamificationOverviewFragment;
import net.caldetra.mea.view.fragments.GenericCustomPageFragment;
import net.caldetra.mea.view.fragments.ImprintFragment;
import net.caldetra.mea.view.fragments.LoginFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.NewsFragment;
import net.caldetra.mea.view.fragments.NotesFragment;
import net.caldetra.mea.view.fragments.NotificationCenterFragment;
import net.caldetra.mea.view.fragments.PoiOverviewFragment;
import net.caldetra.mea.view.fragments.ProductsFragment;
import net.caldetra.mea.view.fragments.ProfileControllerFragment;
import net.caldetra.mea.view.fragments.QuizOverviewFragment;
import net.caldetra.mea.view.fragments.ScannerOverviewFragment;
import net.caldetra.mea.view.fragments.ScheduleContext;
import net.caldetra.mea.view.fragments.ScheduleFragment;
import net.caldetra.mea.view.fragments.SettingsFragment;
import net.caldetra.mea.view.fragments.SplashscreenGlobalFragment;
import net.caldetra.mea.view.fragments.SurveyFragment;
import net.caldetra.mea.view.fragments.WOIFragment;
import net.caldetra.mea.view.fragments.WeatherOverviewFragment;
import net.caldetra.mea.view.fragments.WebViewFragment;

/**
 * Navigation inside the one MainActivity: puts pages into R.id.mainView, shows modal fragments as
 * dialogs, builds the pages of drawer entries and deep links, and drives the drawer.
 */
public class ViewController implements MenuSetupNotifier {

    private static final String TAG = ViewController.class.getSimpleName();

    /**
     * Enter, exit, pop-enter and pop-exit animations of an ordinary page change.
     */
    private static final int[] CHANGE_FRAGMENT_ANIMATION = {android.R.anim.fade_in, android.R.anim.fade_out,
            android.R.anim.fade_in, android.R.anim.fade_out};
    /**
     * Animations of leaving a context (back to the start screen, the overview or the marketplace).
     */
    public static final int[] LEAVE_FRAGMENT_ANIMATION = {android.R.anim.slide_in_left, android.R.anim.slide_out_right,
            android.R.anim.slide_in_left, android.R.anim.slide_out_right};

    private static ViewController sInstance;
    private static FragmentManager sFragmentManager;
    private static BasicActivity sActivity;
    /**
     * The full-screen indicator (layout loading_indicator) while it is in mainView.
     */
    private static View sLoadingView;

    private DrawerLayout mDrawerLayout;
    private boolean mMenuClickEnabled = true;
    private MenuVisibilityNotifier mMenuVisibilityNotifier;
    /**
     * Told once if the next link (URL or deep link) cannot be opened.
     */
    private LinkNotifier mLinkNotifier;
    private final List<ModalListener> mModalListeners = new ArrayList<>();

    private ViewController() {
    }

    public static synchronized ViewController getInstance() {
        if (sInstance == null) {
            sInstance = new ViewController();
        }
        return sInstance;
    }

    /**
     * Binds navigation to the activity whose layout (activity_main) is set.
     */
    public void init(FragmentManager fragmentManager, BasicActivity activity) {
        sFragmentManager = fragmentManager;
        sActivity = activity;
        sLoadingView = null;
        mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                if (mMenuVisibilityNotifier != null) {
                    mMenuVisibilityNotifier.menuIsOpen();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (mMenuVisibilityNotifier != null) {
                    mMenuVisibilityNotifier.menuIsHidden();
                }
            }
        });
    }

    public static boolean isInitialized() {
        return sFragmentManager != null;
    }

    public static FragmentManager getFragmentManager() {
        return sFragmentManager;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Pages
    // -----------------------------------------------------------------------------------------------------------------

    public void changeFragment(Fragment fragment, boolean addToBackStack, boolean animate) {
        changeFragment(fragment, addToBackStack, animate, false);
    }

    /**
     * Puts the page into mainView. A page not added to the back stack is a new root: the back
     * stack is cleared first, so back never brings older pages over it.
     *
     * @param leaveAnimation animate with LEAVE_FRAGMENT_ANIMATION instead of the ordinary one
     */
    public void changeFragment(Fragment fragment, boolean addToBackStack, boolean animate, boolean leaveAnimation) {
        if (fragment == null || fragment.isAdded() || sFragmentManager == null) {
            return;
        }
        // the profile (drawer entries "profile" and "ticket") is a dialog over the page
        if (fragment instanceof ProfileControllerFragment) {
            addFragment(fragment, false, animate, true);
            return;
        }
        if (!addToBackStack) {
            clearBackStack();
        }
        // lets a queued clearBackStack and this change run as one, without restoring popped pages
        FragmentTransaction transaction = sFragmentManager.beginTransaction().setReorderingAllowed(true);
        if (animate) {
            int[] animation = leaveAnimation ? LEAVE_FRAGMENT_ANIMATION : CHANGE_FRAGMENT_ANIMATION;
            transaction.setCustomAnimations(animation[0], animation[1], animation[2], animation[3]);
        }
        String tag = fragment.getClass().getName();
        transaction.replace(R.id.mainView, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        performFragmentTransaction(transaction);
        resetMenuState();
    }

    /**
     * Opens a web address: in the browser, or in the in-app web view (pushed with a back button
     * when internAnimation, else as a root page like a drawer entry).
     *
     * @param appendSession adds the session id ("session_id") of a logged-in user to the address
     */
    public void changeFragment(String url, boolean openExternal, boolean appendSession, boolean internAnimation) {
        if (appendSession && SessionController.getInstance().isLoggedIn()) {
            url += (url.contains("?") ? "&" : "?") + "session_id="
                    + Uri.encode(SessionController.getInstance().getLoginData().getIdentifier());
        }
        if (!openExternal) {
            changeFragment(new WebViewFragment(url, internAnimation), internAnimation, internAnimation);
            linkHandled(null);
        } else if (sActivity != null) {
            try {
                sActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                linkHandled(null);
            } catch (ActivityNotFoundException e) {
                linkHandled("no app opens " + url, e);
            }
        }
    }

    public void changeToCustomPageFragment(GenericCustomPageFragment fragment) {
        changeFragment(fragment, false, false);
    }

    /**
     * Shows a fragment over the current page: a MeaFragment (a DialogFragment) as a dialog, any
     * other fragment added on top in mainView.
     *
     * @param animate    animates an added (non-dialog) fragment
     * @param fullScreen a dialog in the app theme covering the screen, else a floating one
     */
    public void addFragment(Fragment fragment, boolean addToBackStack, boolean animate, boolean fullScreen) {
        if (fragment == null || fragment.isAdded() || sFragmentManager == null || sFragmentManager.isStateSaved()) {
            return;
        }
        closeMenu();
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = sFragmentManager.beginTransaction();
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).setStyle(DialogFragment.STYLE_NO_TITLE, fullScreen ? R.style.AppTheme : 0);
            ((DialogFragment) fragment).show(transaction, tag);
        } else {
            if (animate) {
                transaction.setCustomAnimations(CHANGE_FRAGMENT_ANIMATION[0], CHANGE_FRAGMENT_ANIMATION[1],
                        CHANGE_FRAGMENT_ANIMATION[2], CHANGE_FRAGMENT_ANIMATION[3]);
            }
            transaction.add(R.id.mainView, fragment, tag);
            performFragmentTransaction(transaction);
        }
    }

    /**
     * The page of a drawer entry or deep link.
     *
     * @param pageType the entry's type ("feature" with key for the app's own features)
     * @param name     the entry's label, given to the page's setName
     * @param data     the entry's related id (Long), agenda configuration (String) or id list text
     * @param fromMenu opened as a top-level page (menu button) rather than pushed (back button)
     * @return null for a type or feature without a page here
     */
    public MeaFragment fragmentFactory(String pageType, String key, String name, Object data, boolean fromMenu) {
        MeaFragment fragment = null;
        if (pageType == null || (data == null && (pageType.equals("wall_of_idea") || pageType.equals("voting")))) {
            return null;
        }
        switch (pageType) {
            case "wall_of_idea": {
                fragment = new WOIFragment();
                Bundle args = new Bundle();
                args.putLong("woi_id", (Long) data);
                // nav type 0 shows the menu button, 1 the back button
                args.putInt("woi_nav", fromMenu ? 0 : 1);
                fragment.setArguments(args);
                break;
            }
            case "voting":
                // a voting of its own, not one of a session
                fragment = new SurveyFragment((Long) data, "once");
                break;
            case "agenda": {
                ScheduleFragment schedule = new ScheduleFragment();
                schedule.setScheduleContext(agendaContext((String) data));
                fragment = schedule;
                break;
            }
            case "poi":
                fragment = new PoiOverviewFragment(String.valueOf(data));
                break;
            case "person_list":
                fragment = new PersonListFragment((Long) data);
                break;
            case "gallery":
                fragment = new GalleryFragment(String.valueOf(data));
                break;
            case "sponsors":
                fragment = new SponsorsFragment(String.valueOf(data));
                break;
            case "quiz":
                fragment = new QuizOverviewFragment((String) data);
                break;
            case "convention-list":
                fragment = new ConventionOverviewFragment((String) data);
                break;
            case "settings":
                fragment = new SettingsFragment();
                break;
            case "feature":
                fragment = featureFragment(key, fromMenu);
                break;
        }
        if (fragment != null) {
            fragment.setName(name);
        }
        return fragment;
    }

    private MeaFragment featureFragment(String key, boolean fromMenu) {
        if (key == null) {
            return null;
        }
        boolean inConvention = !GlobalPreferences.getInstance().getCurrentConventionString().isEmpty();
        switch (key) {
            case "start":
                return new DashboardFragment();
            case "profile":
                return new ProfileControllerFragment(inConvention ? EProfileViewType.profile_convention : EProfileViewType.profile_global);
            case "set-password":
                return new ForgotPasswordFragment();
            case "login":
                return new LoginFragment();
            case "change_convention":
                ConventionController.leaveCurrentConvention();
                return new ConventionOverviewFragment();
            case "leaderboard":
                return new GamificationOverviewFragment();
            case "chat":
                return new ChatOverviewFragment();
            case "chat-detail":
                return new ChatDetailFragment();
            case "documents":
                return new DocumentsFragment();
            case "notes":
                return new NotesFragment();
            case "news":
                return new NewsFragment();
            case "notification-center":
                return new NotificationCenterFragment();
            case "imprint":
                return new ImprintFragment(fromMenu);
            case "weather":
                return new WeatherOverviewFragment();
            case "products":
                return new ProductsFragment();
            case "scanner":
                return new ScannerOverviewFragment();
            case "exhibitors":
                return new ExhibitorListFragment();
            case "ticket": {
                // the ticket lives in the profile, as the "profile/ticket" deep link shows it
                ProfileControllerFragment profile = new ProfileControllerFragment(EProfileViewType.profile_convention);
                profile.initDeepLinkParams("profile/ticket");
                return profile;
            }
            case "youtube": {
                MenuItems entry = menuEntry(key);
                return entry == null ? null : new VideoFragment(entry.getUrl());
            }
            default:
                return null;
        }
    }

    /**
     * Agenda entries carry {"link": "agenda/…"} (the agenda deep-link form ScheduleContext
     * parses); deep links carry the agenda path itself.
     */
    private static ScheduleContext agendaContext(String config) {
        try {
            return new ScheduleContext(config.startsWith("agenda") ? config : new JSONObject(config).optString("link", "agenda"));
        } catch (JSONException | RuntimeException e) {
            // no configuration, or a path that only names a day ("agenda/12"): the whole agenda
            return new ScheduleContext("agenda");
        }
    }

    /**
     * Opens the page a link names: "[scheme://][conventionId/]key[/params]". A link into another
     * convention (or into the current one before it was entered) enters that convention first.
     * "setup/type/token" (a mailed set-up link) goes to the start screen, which validates it.
     */
    public void deepLinkNavigation(String link) {
        if (link == null || link.isEmpty() || link.equals("null")) {
            linkHandled("empty link");
            return;
        }
        String path = link.contains("://") ? link.substring(link.indexOf("://") + 3) : link;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        String first = path.split("/")[0];
        if (!first.isEmpty() && first.matches("\\d+")) {
            final long conventionId = Long.parseLong(first);
            final String pagePath = path.substring(first.length()).replaceFirst("^/+", "");
            Long current = GlobalPreferences.getInstance().getCurrentConventionLong();
            if (current == null || current != conventionId || !MainMenuFragment.checkMenuCreated()) {
                if (DatabaseController.getDaoSession().getConventionDao().load(conventionId) == null) {
                    linkHandled("unknown convention " + conventionId);
                    return;
                }
                new EnterConventionHelper(conventionId, new EnteringConventionCallback() {
                    @Override
                    public void enteringComplete() {
                        openDeepLinkPage(pagePath);
                    }

                    @Override
                    public void enteringFailed() {
                        linkHandled("convention " + conventionId + " could not be entered");
                    }
                });
                return;
            }
            path = pagePath;
        }
        openDeepLinkPage(path);
    }

    private void openDeepLinkPage(String path) {
        if (path.isEmpty()) {
            linkHandled(null);
            return;
        }
        String key = path.split("/")[0];
        if (key.equals("setup")) {
            if (!InstanceController.get().inInstanceContext()) {
                linkHandled("set-up link outside an instance");
                return;
            }
            GlobalPreferences.getInstance().setDeeplinkSetup(path.substring(key.length()).replaceFirst("^/+", ""));
            if (!(getCurrentFragment() instanceof SplashscreenGlobalFragment)) {
                changeFragment(new SplashscreenGlobalFragment(), false, true);
            }
            linkHandled(null);
            return;
        }
        MenuItems entry = menuEntry(key);
        if (entry != null && "page".equals(entry.getType())) {
            changeToCustomPageFragment(new GenericCustomPageFragment(key));
            linkHandled(null);
            return;
        }
        if (entry != null && "link".equals(entry.getType())) {
            changeFragment(entry.getUrl(), "yes".equals(entry.getExtern()), "yes".equals(entry.getSession()), true);
            return;
        }
        // without a drawer entry the key itself may be a page type ("agenda/…", "poi/…")
        String type = entry != null ? entry.getType() : key;
        // an agenda link with filters ("agenda/<days>/<cats>/…") configures the agenda itself
        Object data = "agenda".equals(type) && path.split("/").length > 2 ? path : entry != null ? menuData(entry) : null;
        MeaFragment fragment = fragmentFactory(type, key, entry != null ? entry.getLabel() : null, data, false);
        if (fragment == null) {
            fragment = fragmentFactory("feature", key, null, null, false);
        }
        if (fragment == null || !fragment.initDeepLinkParams(path)) {
            linkHandled("no page for link " + path);
            return;
        }
        if (fragment instanceof ProfileControllerFragment) {
            addFragment(fragment, false, true, true);
        } else {
            changeFragment(fragment, true, true);
        }
        linkHandled(null);
    }

    /**
     * The current convention's drawer entry with this key, or null.
     */
    private static MenuItems menuEntry(String key) {
        Long convention = GlobalPreferences.getInstance().getCurrentConventionLong();
        if (convention == null) {
            return null;
        }
        List<MenuItems> entries = DatabaseController.getDaoSession().getMenuItemsDao().queryBuilder()
                .where(MenuItemsDao.Properties.Key.eq(key), MenuItemsDao.Properties.Convention_id.eq(convention))
                .limit(1).list();
        return entries.isEmpty() ? null : entries.get(0);
    }

    /**
     * The data a drawer entry of this type hands to its page (as MainMenuFragment passes it).
     */
    private static Object menuData(MenuItems entry) {
        switch (String.valueOf(entry.getType())) {
            case "wall_of_idea":
            case "voting":
            case "person_list":
                return entry.getRelatedId();
            case "agenda":
                return entry.getJson();
            case "poi":
            case "gallery":
            case "quiz":
            case "sponsors":
            case "convention-list":
                return entry.getMultipleRelatedIds();
            default:
                return null;
        }
    }

    public void setLinkNotifier(LinkNotifier linkNotifier) {
        mLinkNotifier = linkNotifier;
    }

    /**
     * Ends the handling of a link: tells the link notifier (once) if it failed.
     *
     * @param error null when the link was opened
     */
    private void linkHandled(String error, Exception... e) {
        if (error != null) {
            Log.w(TAG, error);
            if (mLinkNotifier != null) {
                mLinkNotifier.invalidLink(error, e);
            }
        }
        mLinkNotifier = null;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Transactions
    // -----------------------------------------------------------------------------------------------------------------

    public void performFragmentTransaction(FragmentTransaction transaction) {
        performFragmentTransaction(transaction, false);
    }

    /**
     * Commits a transaction; after onSaveInstanceState it still runs (the state loss is accepted),
     * for a destroyed activity it is dropped.
     */
    public void performFragmentTransaction(FragmentTransaction transaction, boolean clearBackStack) {
        if (sActivity == null || sActivity.isDestroyed()) {
            return;
        }
        if (clearBackStack) {
            clearBackStack();
        }
        if (sFragmentManager.isStateSaved()) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    /**
     * Pops every back stack entry (queued, so it runs before transactions committed after it).
     */
    public void clearBackStack() {
        if (sFragmentManager != null && !sFragmentManager.isStateSaved() && sFragmentManager.getBackStackEntryCount() > 0) {
            sFragmentManager.popBackStack(sFragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void executePendingTransactions() {
        if (sFragmentManager != null && sActivity != null && !sActivity.isDestroyed()) {
            sFragmentManager.executePendingTransactions();
        }
    }

    /**
     * The page in mainView, or null if it is none of the app's pages.
     */
    public static MeaFragment getCurrentFragment() {
        Fragment fragment = sFragmentManager == null ? null : sFragmentManager.findFragmentById(R.id.mainView);
        return fragment instanceof MeaFragment ? (MeaFragment) fragment : null;
    }

    /**
     * An added top-level fragment (page or dialog) of this class, or null.
     */
    public static Fragment getActiveFragmentInstance(Class<?> fragmentClass) {
        if (sFragmentManager != null) {
            for (Fragment fragment : sFragmentManager.getFragments()) {
                if (fragmentClass.isInstance(fragment) && fragment.isAdded() && !fragment.isRemoving()) {
                    return fragment;
                }
            }
        }
        return null;
    }

    public static boolean isFragmentActive(Class<?> fragmentClass) {
        return getActiveFragmentInstance(fragmentClass) != null;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Full-screen indicator
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Covers mainView with the loading indicator (the layout BaseRequest uses too).
     *
     * @param text shown under the spinner; null or "" for none
     */
    public static void showLoadingScreen(final String text) {
        final BasicActivity activity = sActivity;
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup mainView = (ViewGroup) activity.findViewById(R.id.mainView);
                if (mainView == null) {
                    return;
                }
                if (sLoadingView == null) {
                    sLoadingView = activity.getLayoutInflater().inflate(R.layout.loading_indicator, mainView, false);
                }
                TextView label = (TextView) sLoadingView.findViewById(R.id.loadingText);
                label.setText(text);
                label.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
                if (sLoadingView.getParent() == null) {
                    mainView.addView(sLoadingView);
                }
                sLoadingView.bringToFront();
            }
        });
    }

    public static void hideLoadingScreen() {
        final BasicActivity activity = sActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sLoadingView != null && sLoadingView.getParent() != null) {
                    ((ViewGroup) sLoadingView.getParent()).removeView(sLoadingView);
                }
            }
        });
    }

    public static boolean isLoadingScreenShown() {
        return sLoadingView != null && sLoadingView.getParent() != null;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Drawer
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * On a page change: the drawer closes, and it can be opened inside a convention unless the
     * menu is being built (menuIsCreated enables it then).
     */
    private void resetMenuState() {
        closeMenu();
        boolean inConvention = !GlobalPreferences.getInstance().getCurrentConventionString().isEmpty();
        boolean menuReady = !MainMenuFragment.isMainMenuFragmentInitialized() || !MainMenuFragment.getInstance().isMenuSetupRunning();
        setMenuClickEnabled(inConvention && menuReady);
        setSlideOutMenuEnabled(inConvention && menuReady);
        if (inConvention) {
            MainMenuFragment.addMenuNotifier(this);
        }
    }

    @Override
    public void menuIsCreated() {
        setMenuClickEnabled(true);
        setSlideOutMenuEnabled(true);
    }

    @Override
    public void menuSetupError() {
        // the drawer stays closed and locked; the next page change or menu build tries again
        Log.w(TAG, "menu could not be built");
    }

    /**
     * The title bar's menu button: opens or closes the drawer.
     */
    public void menuButtonClick(View view) {
        if (mDrawerLayout == null || !mMenuClickEnabled) {
            return;
        }
        if (isMenuOpen()) {
            closeMenu();
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void closeMenu() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public boolean isMenuOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void setMenuClickEnabled(boolean enabled) {
        mMenuClickEnabled = enabled;
    }

    /**
     * Whether the drawer can be swiped open (the menu button opens it either way).
     */
    public void setSlideOutMenuEnabled(boolean enabled) {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void setMenuVisibilityNotifier(MenuVisibilityNotifier notifier) {
        mMenuVisibilityNotifier = notifier;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Modals
    // -----------------------------------------------------------------------------------------------------------------

    public void addModalListener(ModalListener listener) {
        if (listener != null && !mModalListeners.contains(listener)) {
            mModalListeners.add(listener);
        }
    }

    public void removeModalListener(ModalListener listener) {
        mModalListeners.remove(listener);
    }

    /**
     * Tells the modal listeners that a modal is shown.
     */
    public void onModalIsReady() {
        for (ModalListener listener : new ArrayList<>(mModalListeners)) {
            listener.onModalIsReady();
        }
    }

    /**
     * Tells the modal listeners that a modal was closed (they may remove themselves meanwhile).
     */
    public void onModalIsClosed() {
        for (ModalListener listener : new ArrayList<>(mModalListeners)) {
            listener.onModalIsClosed();
        }
    }
}
