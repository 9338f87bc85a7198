/*
 * Shows the convention and community lists as pages in a tabbed pager and sets up the top bar
 * around them. onStart decides which pages exist and stores them as numeric codes, 0 for the
 * community page and 1 for the convention page, in a list the pager adapter reads for its page
 * count, pages and titles. onResume sets the top-bar buttons according to whether a current
 * convention is stored and whether the user is logged in. When no convention is stored, it also
 * adds a slide-down "more" menu. Listeners registered in onCreateView are removed again in
 * onDestroy. A deep link or the constructor can replace the convention ids before onStart builds
 * the adapter.
 */
package net.caldetra.mea.view.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.EProfileViewType;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.interfaces.UpdateColorsNotifier;
import net.caldetra.mea.interfaces.UserListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * Registers itself for color, back button, network and user events, so each registration needs the
 * matching removal in onDestroy.
 */
public class ConventionOverviewFragment extends MeaFragment implements UserListener, BackButtonListener, UpdateColorsNotifier, NetworkControllerListener
{
    private static String TAG = ConventionOverviewFragment.class.getSimpleName();

    /**
     * Index of the last selected tab. onStart selects this tab again when it runs a second time,
     * for example after a language change in settings.
     */
    private int mCurrentSelection = 0;
    private View mLayout;
    /**
     * Page codes in pager order. The adapter holds this same list object, so it is cleared and
     * refilled in place on each onStart.
     */
    private List<Integer> mTabbedNavigation = new ArrayList<>();
    private HashMap<EEventType, Boolean> mConventionConfigSyncStatus = new HashMap<>(2);
    /**
     * Posts the delayed re-enable of the profile button on the main thread. Pending posts are
     * cancelled in onDestroy.
     */
    private final Handler mProfileButtonHandler = new Handler(Looper.getMainLooper());
    /**
     * Convention id filter handed only to the convention page. It stays "all" unless the
     * constructor or a deep link supplies ids.
     */
    private String mConventionIds = "all";

    public ConventionOverviewFragment()
    {
    }

    /**
     * Keeps the default "all" for null, for an empty string and for the literal text "null".
     */
    public ConventionOverviewFragment(String conventionIds) {
        if(conventionIds != null && !conventionIds.equals("null") && !conventionIds.isEmpty()) {
            this.mConventionIds = conventionIds;
        }
    }

    /**
     * Maps each page code to a ConventionFragment and a localized tab title.
     */
    public static class ConventionPagerAdapter extends FragmentPagerAdapter
    {
        private List<Integer> mTabbedNavigation = new ArrayList<>();
        private String mConventionIds;

        public ConventionPagerAdapter(FragmentManager fm, List<Integer> list, String conventionIds)
        {
            super(fm);
            // Stores the caller's list rather than a copy, so getCount always matches the
            // fragment's current codes.
            mTabbedNavigation = list;
            this.mConventionIds = conventionIds;
        }

        @Override
        public int getCount()
        {
            return mTabbedNavigation.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            // Code 1 gets the convention id filter. Any other code gets a ConventionFragment made
            // with no arguments.
            return (mTabbedNavigation.size() > 0 && mTabbedNavigation.get(position) == 1 ?
                            new ConventionFragment(mConventionIds) : new ConventionFragment());
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            String s;
            // An empty list still yields a title. onStart asks for the title of page 0 even when
            // no page was added, and without this branch get(0) would throw.
            if (mTabbedNavigation.size() == 0)
                s = L.get("generalui//label//lbl_convention");
            else {
                switch (mTabbedNavigation.get(position)) {
                    case 0: {
                        s = L.get("generalui//label//lbl_community");
                        break;
                    }
                    case 1: {
                        s = L.get("generalui//label//lbl_convention");
                        break;
                    }
                    // Any code other than 0 or 1 falls back to the convention label.
                    default: {
                        s = L.get("generalui//label//lbl_convention");
                        break;
                    }
                }
            }
            return s;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.convention_overview_fragment, container, false);

        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        MeaColor.getInstance().addUpdateColorsNotifier(this);
        mActivity.setBackButtonListener(this);
        mNetworkController.addNetworkListener(this);
        MeaUserManager.getInstance().addUserListener(this);
        mColors.updateMainColors();
        return mLayout;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // For a logged-in user, each start stamps the stored profile's setup-complete time with
        // the current epoch milliseconds and writes the login data back.
        if(mSessionController.isLoggedIn()) {
            ProfileResponse profile = MeaUserManager.getInstance().getCurrentUserPreferences().getLoginData();
            profile.getProfile().setSetupCompleteUnixTS(System.currentTimeMillis());
            MeaUserManager.getInstance().getCurrentUserPreferences().setLoginData(profile);
        }

        // Cleared first because onStart runs on every start and also runs directly from the
        // settings modal listener; otherwise the codes would pile up.
        mTabbedNavigation.clear();
        List<Convention> communityList = ConventionQueries.getInstance().getCommunities();
        List<Convention> conventionList = ConventionQueries.getInstance().getConventionList();

        // The community page appears only when communities exist and no current convention is
        // stored.
        if (communityList.size() > 0 && GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
            mTabbedNavigation.add(0);
        }
        // && binds tighter than ||. So the convention page appears when conventions exist, or when
        // there are no communities and no stored convention. Example: 2 communities, 0
        // conventions, none stored gives [0]. 2 communities, 3 conventions, none stored gives [0,
        // 1]. 2 communities, 0 conventions, one stored gives an empty list.
        if (communityList.size() == 0 && GlobalPreferences.getInstance().getCurrentConventionString().isEmpty() ||
            conventionList.size() > 0) {
            mTabbedNavigation.add(1);
        }

        final ViewPager conventionPager = (ViewPager) mLayout.findViewById(R.id.conventionViewPager);
        // A new adapter is built on each start so that it reflects the refilled code list.
        final ConventionPagerAdapter adapter = new ConventionPagerAdapter(getChildFragmentManager(), mTabbedNavigation, mConventionIds);
        conventionPager.setAdapter(adapter);
        final SmartTabLayout conventionTabBar = (SmartTabLayout) mLayout.findViewById(R.id.viewpagertabConvention);

        // The first page's title serves as the initial screen title.
        mTitleName = adapter.getPageTitle(0).toString();

        // The tab bar is set up only when both pages exist. While it is shown, the slide-out menu
        // is turned off.
        if (communityList.size() > 0 && mTabbedNavigation.size() > 1) {
            mViewController.setSlideOutMenuEnabled(false);
            conventionTabBar.setBackgroundColor(mColors.getLighterBackgroundColor());
            conventionTabBar.setDistributeEvenly(true);
            conventionTabBar.setViewPager(conventionPager);
            conventionTabBar.setDividerColors(mColors.getSeparatorColor());
            conventionTabBar.setSelectedIndicatorColors(mColors.getCorporateBackgroundColor());

            // On a page change, the tab colors, the stored selection and the screen title are
            // updated together.
            conventionTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageSelected(int position) {
                    changeTextColor(conventionTabBar, position);
                    mCurrentSelection = position;
                    setTitle(adapter.getPageTitle(position).toString());
                }

                @Override
                public void onPageScrollStateChanged(int state) {}
            });

            // Tab 0 is colored first, then the stored tab is clicked to move the pager there, then
            // the colors are applied for that tab.
            changeTextColor(conventionTabBar, 0);
            conventionTabBar.getTabAt(mCurrentSelection).callOnClick();
            changeTextColor(conventionTabBar, mCurrentSelection);

        } else {
            // With one page or none, the tab bar is removed from layout.
            conventionTabBar.setVisibility(View.GONE);
        }

        setTitle(mTitleName);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The buttons are rebuilt on every resume, because the stored convention or the login
        // state may have changed while the fragment was in the background.
        initOnClickListener();
    }

    private void insertMoreFunctionality()
    {
        // the "more" menu slides in by a fraction of the parent height; shorter when items are hidden
        float moveDownPos = 0.5f;
        // Each hidden item takes 0.1 off the distance. Example: empty terms and a present cookie
        // text give 0.5 - 0.1 = 0.4 of the parent height.
        if(Utils.prepareContent(mGlobalPreferences.getTerms()).toString().isEmpty()){
            moveDownPos -= 0.1f;
        }
        if(Utils.prepareContent(mGlobalPreferences.getCookie()).toString().isEmpty()){
            moveDownPos -= 0.1f;
        }

        Log.e(TAG, "moveDownPos: " + moveDownPos);

        // Slides from moveDownPos of the parent height above its place down to its place.
        final Animation animTopIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, - moveDownPos, Animation.RELATIVE_TO_PARENT, 0.0f);
        animTopIn.setDuration(300);
        // Reverses the slide-in. The listener hides the menu only once the animation ends, so the
        // menu stays visible while it slides out.
        final Animation animTopOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, - moveDownPos);
        animTopOut.setDuration(300);
        animTopOut.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLayout.findViewById(R.id.moreLayout).setVisibility(View.GONE);
                mLayout.findViewById(R.id.clickToHideMoreButton).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The right button toggles the menu. If the menu is GONE, the menu and its tap-catching
        // overlay are shown and it slides in; otherwise it slides out. clearAnimation cancels a
        // slide that is still running.
        enableRightMultiPurposeButton(R.drawable.ic_more_vert_white_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                LinearLayout more = (LinearLayout) mLayout.findViewById(R.id.moreLayout);
                if (more.getVisibility() == View.GONE) {
                    more.setVisibility(View.VISIBLE);
                    mLayout.findViewById(R.id.clickToHideMoreButton).setVisibility(View.VISIBLE);
                    more.clearAnimation();
                    more.startAnimation(animTopIn);
                } else {
                    more.clearAnimation();
                    more.startAnimation(animTopOut);
                }
            }
        });

        // A tap on the overlay closes an open menu.
        mLayout.findViewById(R.id.clickToHideMoreButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LinearLayout more = (LinearLayout) mLayout.findViewById(R.id.moreLayout);
                if (more.getVisibility() == View.VISIBLE) {
                    more.clearAnimation();
                    more.startAnimation(animTopOut);
                }
            }
        });

        MeaRegularTextView imprint = (MeaRegularTextView) mLayout.findViewById(R.id.imprintItem);
        imprint.setText(L.get("features//imprint//button//btn_segmented_control_imprint"));
        imprint.disableColorChange();
        imprint.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each menu entry opens its page and then slides the menu closed if it is visible.
                mViewController.changeFragment(new ImprintFragment(false), true, true, false);
                LinearLayout more = (LinearLayout) mLayout.findViewById(R.id.moreLayout);
                if (more.getVisibility() == View.VISIBLE) {
                    more.clearAnimation();
                    more.startAnimation(animTopOut);
                }
            }
        });

        MeaRegularTextView privacy = (MeaRegularTextView) mLayout.findViewById(R.id.privacyItem);
        privacy.setText(L.get("features//imprint//button//btn_segmented_control_policy"));
        privacy.disableColorChange();
        privacy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mViewController.changeFragment(new ImprintFragment(1), true, true, false);
                LinearLayout more = (LinearLayout) mLayout.findViewById(R.id.moreLayout);
                if (more.getVisibility() == View.VISIBLE) {
                    more.clearAnimation();
                    more.startAnimation(animTopOut);
                }
            }
        });

        MeaRegularTextView terms = (MeaRegularTextView) mLayout.findViewById(R.id.termsItem);
        // Uses the same emptiness test as the slide distance, so the animation height matches the
        // number of visible items.
        if(Utils.prepareContent(mGlobalPreferences.getTerms()).toString().isEmpty()){
            terms.setVisibility(View.GONE);
        } else {
            terms.setText(L.get("features//imprint//button//btn_segmented_control_terms"));
            terms.disableColorChange();
            terms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewController.changeFragment(new ImprintFragment(2), true, true, false);
                    LinearLayout more = (LinearLayout) mLayout.findViewById(R.id.moreLayout);
                    if (more.getVisibility() == View.VISIBLE) {
                        more.clearAnimation();
                        more.startAnimation(animTopOut);
                    }
                }
            });
        }


        // Hidden under the same rule as terms, based on the prepared cookie text.
        MeaRegularTextView cookie = (MeaRegularTextView) mLayout.findViewById(R.id.cookieItem);
        if(Utils.prepareContent(mGlobalPreferences.getCookie()).toString().isEmpty()){
            cookie.setVisibility(View.GONE);
        } else {
            cookie.setText(L.get("features//imprint//button//btn_segmented_control_cookies"));
            cookie.disableColorChange();
            cookie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewController.changeFragment(new ImprintFragment(3), true, true, false);
                    LinearLayout more = (LinearLayout) mLayout.findViewById(R.id.moreLayout);
                    if (more.getVisibility() == View.VISIBLE) {
                        more.clearAnimation();
                        more.startAnimation(animTopOut);
                    }
                }
            });
        }

        MeaRegularTextView settings = (MeaRegularTextView) mLayout.findViewById(R.id.settingsItem);
        settings.setText(L.get("features//settings//navigation//nav_item_title"));
        settings.disableColorChange();


        // Removes itself once the settings modal closes. If the language changed, it reruns
        // onStart to rebuild the pages and titles.
        final ModalListener modalListener = new ModalListener() {
            @Override
            public void onModalIsReady() {
                //noop
            }

            @Override
            public void onModalIsClosed() {
                ViewController.getInstance().removeModalListener(this);
                if(mGlobalPreferences.hasLanguageChanged("")){
                    onStart();
                }
            }
        };

        settings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The modal listener is added only when no current convention is stored, the same
                // case in which this menu exists.
                if(mGlobalPreferences.getCurrentConventionString().isEmpty()) {
                    ViewController.getInstance().addModalListener(modalListener);
                }

                mViewController.addFragment(new SettingsFragment(), true, true, true);
                LinearLayout more = (LinearLayout) mLayout.findViewById(R.id.moreLayout);
                if (more.getVisibility() == View.VISIBLE) {
                    more.clearAnimation();
                    more.startAnimation(animTopOut);
                }
            }
        });
    }

    /**
     * With no stored convention, the menu button is replaced by the "more" menu and a left button.
     * That button is the profile button when the user is logged in and login is enabled, and a
     * back button otherwise. With a stored convention, only the menu button is enabled.
     */
    private void initOnClickListener()
    {
       if(GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()){

           disableMenuButton();

           insertMoreFunctionality();

           if(SessionController.getInstance().isLoggedIn() && mGlobalPreferences.getLoginEnabled()){

               enableProfileButton();

           } else {

               View.OnClickListener backButtonListener = new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // Ends the no-login session before leaving. With an empty back stack, the
                       // splash screen replaces this fragment; otherwise the previous entry is
                       // restored.
                       SessionController.getInstance().stopNoLoginSession();
                       if (getFragmentManager().getBackStackEntryCount() == 0) {
                           mViewController.changeFragment(new SplashscreenGlobalFragment(), false, true, true);
                       } else {
                           getFragmentManager().popBackStack();
                       }
                   }
               };
               enableLeftMultiPurposeButton(R.drawable.back_icon, backButtonListener);
           }

       } else {
           enableMenuButton();
       }
    }

    /**
     * Installs the profile button. Each tap disables it and schedules its own re-enable.
     */
    public void enableProfileButton(){

        enableLeftMultiPurposeButton(R.drawable.profile, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is swapped for a no-op for 2000 ms, so repeated taps cannot add
                // several profile fragments. It is re-enabled if still logged in.
                disableProfileButton();
                mViewController.addFragment(new ProfileControllerFragment(EProfileViewType.profile_global), true, true, true);

                // After the delay, the button comes back only if the session is still logged in;
                // otherwise it keeps the no-op listener.
                mProfileButtonHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (SessionController.getInstance().isLoggedIn()) {
                            enableProfileButton();
                        }
                    }
                }, 2000);

            }
        });
    }

    /**
     * Keeps the same icon but installs a listener that does nothing, so the button looks unchanged
     * while it ignores taps.
     */
    public void disableProfileButton(){
        enableLeftMultiPurposeButton(R.drawable.profile, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void profileUpdated(Profile profile) {}

    @Override
    public void profileGroupsUpdated()
    {
    }

    @Override
    public void userHasChanged(@NonNull String oldUser, @NonNull String newUser)
    {
        // A user switch can change the login state, so the top-bar buttons are rebuilt.
        initOnClickListener();
    }

    @Override
    public void backButtonPressed()
    {
        // With nothing on the back stack and no login, back leads to the splash screen instead of
        // leaving the activity.
        if(getFragmentManager().getBackStackEntryCount() == 0 && !SessionController.getInstance().isLoggedIn()){
            mViewController.changeFragment(new SplashscreenGlobalFragment(), false, true, true);
        } else {
            // Unregisters itself before handing the press to the activity's own back handling.
            mActivity.removeBackButtonListener(this);
            mActivity.onBackPressed();
        }
    }

    @Override
    public void updateColorsOnViews() {}

    @Override
    public void onDestroy()
    {
        // Undoes the registrations made in onCreateView and drops the pending profile re-enable,
        // so the runnable cannot call into a destroyed fragment.
        mActivity.removeBackButtonListener(this);
        MeaColor.getInstance().removeUpdateColorsNotifier(this);
        MeaUserManager.getInstance().removeUserListener(this);
        mNetworkController.removeNetworkListener(this);
        mProfileButtonHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.e(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onNetworkTaskFinished(EEventType type, Object... data)
    {
        super.onNetworkTaskFinished(type, data);

       // Logs only while the host activity is still alive.
       if (mActivity != null && !mActivity.isDestroyed()) {
           Log.d(TAG, "onNetworkTaskFinished " + type.toString());
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {
        // The given name becomes the screen title.
        this.mTitleName = mName;
    }

    @Override
    public boolean initDeepLinkParams(String query)
    {
        // second path segment holds dash-separated convention ids
        if(query.contains("/")) {
            String[] params = query.split("/");

            if(params.length > 1){
                // Example: "convention/12-15" sets the ids to "12,15". Only the second segment is
                // read. This must run before onStart to reach the adapter.
                mConventionIds = params[1].replace("-", ",");
            }
        }

        return super.initDeepLinkParams(query);
    }

    /**
     * Expects the tab strip's first child to be a LinearLayout whose children are all TextViews,
     * one for each tab.
     */
    private void changeTextColor(SmartTabLayout tabStrip, int position)
    {
        LinearLayout view = (LinearLayout) tabStrip.getChildAt(0);
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView textView = (TextView) view.getChildAt(i);
            if (i == position) {
                textView.setTextColor(mColors.getFontColor());
            } else {
                // Tabs that are not selected get the font color with its saturation changed by a
                // factor of 0.25.
                textView.setTextColor(mColors.changeColorSaturation(mColors.getFontColor(), 0.25f));
            }
        }
    }
}
