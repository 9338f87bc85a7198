/*
 * Runs the splash screen: it shows a cached splash image, or a blinking placeholder while the
 * configuration downloads, then steers a tap into language choice, approval, session restore or a
 * login mask. On first entry onStart requests the configuration and its version.
 * onNetworkTaskFinished reacts to each finished task, redrawing through initializeView once
 * configuration pictures arrive. A deep-link setup string kept in GlobalPreferences is handled in
 * onResume: language selection first, then token validation. The validation result is held in
 * deepResult until handleRegTokenResponse uses it. loginOpen, mLeavedFragment and the static
 * scaled bitmap are state shared by the tap handlers, the mask buttons and the network callbacks.
 */
package net.caldetra.mea.view.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.EProfileViewType;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.GCMController;
import net.caldetra.mea.controll.LanguageController;
import net.caldetra.mea.controll.manager.MeaUpdateManager;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.database.customQueries.LanguageQueries;
import net.caldetra.mea.image.ImageLoader;
import net.caldetra.mea.interfaces.LanguageListener;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.Languages;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.ConfigRequest;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.EnterConventionHelper;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LanguageDialogHelper;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.SplashscreenImageHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class SplashscreenGlobalFragment extends MeaFragment implements NetworkControllerListener {
    final static private String TAG = SplashscreenGlobalFragment.class.getSimpleName();
    /**
     * Created lazily by the first animateText call and reused afterwards, so onPause can cancel
     * the same pending runnable.
     */
    private Handler mDisplayTextHandler;
    private Runnable mDisplayTextRunnable;
    private View mSplashscreenLayout;
    private RelativeLayout loginMask;
    private ImageView loginMaskMeaLogo;
    /**
     * Three states: null when the fragment had no arguments, which is the only case where onStart
     * requests configuration, true after a mask button navigated away, false once openLoginMask
     * has finished.
     */
    private Boolean mLeavedFragment;
    /**
     * Measured once by the global layout listener in onStart and used by openLoginMask to compute
     * the company logo padding.
     */
    private int mLoginMaskHeight;
    private String mName;
    private View mLoginMaskView;
    private Bitmap mBackgroundBitmap;
    /**
     * Hash of the splash image preference string that was last drawn; starts at 0 so the first
     * downloadConfigurationPictures result always compares as changed.
     */
    private Integer mOldBgHash = 0;
    private TextView mGettingStartedText;
    private TextView mInfoText;
    /**
     * Set by initializeView; while false, a downloadConfigurationPictures result always redraws
     * even if image and position are unchanged.
     */
    private Boolean mAlreadyInitialized;
    private String mOldPosition;
    private LinearLayout languageContainer;
    /**
     * True while the login mask is shown; every mask button checks it and clears it, so a second
     * tap during the transition does nothing.
     */
    private Boolean loginOpen;
    private DialogInterface.OnDismissListener mOnDismissListenerApproval;
    private View.OnClickListener splashScreenOnClick;
    private View.OnClickListener splashScreenOnClickTokenReg;
    /**
     * Static, so it outlives a single fragment instance; it is cleared in onDestroyView and when
     * conventions are entered, which forces the next initializeView to load and scale again.
     */
    public static Bitmap mBackgroundBitmapScaled;

    /**
     * Set when a validateToken result is not an error code; acted on only once no network task is
     * running.
     */
    private boolean isSetupDeeplink = false;
    /**
     * Non-empty means a validated deep link is waiting; initializeView then attaches the token tap
     * handler, and handleRegTokenResponse empties it again.
     */
    private String deepResult = "";


    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mSplashscreenLayout = inflater.inflate(R.layout.splashscreen, container, false);
        mGettingStartedText = (TextView) mSplashscreenLayout.findViewById(R.id.gettingStarted);
        mInfoText = (TextView) mSplashscreenLayout.findViewById(R.id.splashscreenInfoText);
        mAlreadyInitialized = false;
        loginOpen = false;

        // Bundle.getBoolean returns false for a missing key, so mLeavedFragment stays null only
        // when there are no arguments at all.
        if(getArguments() != null){
            mLeavedFragment = getArguments().getBoolean("leaved");
        }

        // From API 23 the status bar background and translucency flags are cleared on the current
        // activity window, and the system UI is made visible.
        if(Build.VERSION.SDK_INT >= 23){
            Window window = Controller.getInstance().getCurrentActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        allowColoringStatusBarByParent = false;
        super.coloringStatusBar(Color.BLACK, mColors.getCorporateColorLight(), Color.BLACK);

        return mSplashscreenLayout;

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        mNetworkController.addNetworkListener(this);
        // After the approval screen closes, the hint fades in again, and the login mask opens only
        // if approval was actually accepted.
        mOnDismissListenerApproval = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                animateText(true);
                if(mGlobalPreferences.wasApprovalAccepted()){
                    loginOpen = true;
                    openLoginMask();
                }
            }
        };

        splashScreenOnClickTokenReg = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRegTokenResponse();
            }
        };

        // Decision chain for a tap: several global languages and none selected opens the language
        // dialog; exactly one language that can be selected triggers a config reload; otherwise
        // pending approval comes first, then the session checks.
        splashScreenOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<Languages> languages = LanguageQueries.getInstance().getGlobalLanguages();

                if(languages.size() > 1 && !GlobalPreferences.getInstance().isLanguageSelected("")){
                    LanguageDialogHelper.createDialog(new LanguageListener() {
                        @Override
                        public void onSelectedLanguage(String languageKey) {
                            // A changed language reloads the configuration. Otherwise, if approval
                            // is still outstanding, the layout's click is replayed so this handler
                            // runs again and reaches the approval branch.
                            if (mGlobalPreferences.hasLanguageChanged("")){
                                // reloadConfig call through callback
                                reloadConfig();
                            }else{
                                if(mGlobalPreferences.getApprovalEnabled() && mGlobalPreferences.wasApprovalAccepted() == false){
                                    mSplashscreenLayout.callOnClick();
                                }
                            }
                        }
                    }, "", "").show();
                }else if (languages.size() == 1 && !GlobalPreferences.getInstance().isLanguageSelected("")
                        && LanguageController.selectLanguage(languages.get(0))){
                    // reloadConfig call through callback
                    reloadConfig();
                }
                else{
                    // The hint is hidden before the approval screen is pushed; the dismiss
                    // listener shows it again.
                    if(mGlobalPreferences.getApprovalEnabled() && mGlobalPreferences.wasApprovalAccepted() == false){
                        animateText(false);
                        mViewController.addFragment(new ApprovalFragment(mOnDismissListenerApproval, null), false, true, true);
                    } else {
                        // SessionIdentifier in Datenbank, aber kein Login aktiv
                        String sessionID = MeaUserManager.getInstance().getCurrentUserPreferences().getSessionIdentifier();

                        // Example: mask already open, not logged in and no stored session ID
                        // enters this branch but matches neither inner case, so tapping the
                        // background behind an open mask does nothing.
                        if(loginOpen || mSessionController.isLoggedIn() || !sessionID.equals("")){
                            // A logged-in user with a complete profile goes straight to the
                            // convention request; the result is handled in the getConvention case
                            // of onNetworkTaskFinished.
                            if(mSessionController.isLoggedIn()){
                                Profile profile = MeaUserManager.getInstance().getCurrentUserPreferences().getLoginData().getProfile();
                                if(!profile.needGlobalSetup()){
                                    showFullIndicator(null);
                                    mNetworkController.handleRequest(EEventType.getConvention);
                                }else {
                                    mViewController.addFragment(new ProfileControllerFragment(EProfileViewType.global, mOnDismissListenerApproval), false, true, true);
                                }
                            }else {
                                // A stored session ID is only trusted after restoreLogin succeeds.
                                // When a current convention is already set, nothing further
                                // happens here.
                                if (!sessionID.equals("")){
                                    /* SessionIdentifier vorhanden, daher validieren */
                                    if (mSessionController.restoreLogin()){
                                        Profile profile = MeaUserManager.getInstance().getCurrentUserPreferences().getLoginData().getProfile();

                                        if(profile.needGlobalSetup()){
                                            mViewController.addFragment(new ProfileControllerFragment(EProfileViewType.global, mOnDismissListenerApproval), false, true, true);
                                        }else if(mGlobalPreferences.getCurrentConventionString().isEmpty()) {
                                            showFullIndicator("");
                                            mNetworkController.handleRequest(EEventType.getConvention);
                                        }
                                    }else {
                                        // When the stored session cannot be restored, convention
                                        // history and the current convention are reset.
                                        mGlobalPreferences.clearConventionHistory();
                                        mGlobalPreferences.setCurrentConvention("");
                                    }

                                }
                            }
                        }else{
                            loginOpen = true;
                            openLoginMask();
                        }
                    }
                }
            }
        };

        // Cached images are stored under GenericContent by the hashCode of their preference
        // string; initializeView and the company logo use the same naming.
        mBackgroundBitmap = ImageLoader.loadBitmap(AppSettings.rootDir + "/GenericContent/" + mGlobalPreferences.getSplashscreenImage().hashCode());
        // The literal string "null" or a missing file means no usable splash image yet: the image
        // view blinks between full and half alpha every 700 ms until initializeView clears the
        // animation.
        if (mGlobalPreferences.getSplashscreenImage().equals("null") || mBackgroundBitmap == null) {
            Animation anim = new AlphaAnimation(1.0f, 0.5f);
            anim.setDuration(700); //You can manage the time of the blink with this parameter
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            mSplashscreenLayout.findViewById(R.id.splashscreenImage).startAnimation(anim);

            mInfoText.setText(getResources().getText(R.string.downloadConfiguration)+"\n"+getResources().getText(R.string.configurationText));
            mInfoText.setVisibility(View.VISIBLE);
        } else {
            initializeView();
        }

        mViewController.setSlideOutMenuEnabled(false);

        // Hides the spinner if nothing is running; the requests below show it again on first
        // entry.
        if (mNetworkController.getNumberOfRunningNetworksTasks() == 0) {
            hideSmallSpinner();
        }

        /* Use the "leaved" boolean to decide if something important just got initialized, if so, do not request the config again*/
        if (mLeavedFragment == null) {
            showSmallSpinner();
            mNetworkController.handleRequest(EEventType.getConfiguration);
            mNetworkController.handleRequest(EEventType.getConfigVersion);

            // The mask height is read while the mask is still laid out, because a view hidden with
            // GONE reports a height of 0. The listener removes itself so this runs once.
            mLoginMaskView = getView().findViewById(R.id.loginMaskLayout);
            ViewTreeObserver vto = mLoginMaskView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mLoginMaskHeight = mLoginMaskView.getHeight();
                    mLoginMaskView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mLoginMaskView.setVisibility(View.GONE);
                }
            });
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

    public void initializeView(){
        // Records the screen view before anything is drawn.
        mPiwikTracker.trackScreenView("splashscreen", null, mActivity.getApplicationContext());
        mAlreadyInitialized = true;
        ImageView splashscreen = (ImageView) mSplashscreenLayout.findViewById(R.id.splashscreenImage);

        // A pending deep-link result makes a tap go to handleRegTokenResponse instead of the
        // normal tap flow.
        if(deepResult == null || deepResult.isEmpty()){
            mSplashscreenLayout.setOnClickListener(splashScreenOnClick);
        }else{
            mSplashscreenLayout.setOnClickListener(splashScreenOnClickTokenReg);
        }
        // Reuse the already scaled bitmap, kept static across view recreations
        if (mBackgroundBitmapScaled != null) {
            splashscreen.setImageBitmap(mBackgroundBitmapScaled);

            // Coming back from a mask navigation while still logged out reopens the mask right
            // away.
            if (mLeavedFragment != null && mLeavedFragment == true && !mSessionController.isLoggedIn()) {
                loginOpen = true;
                openLoginMask();
            }
            animateText(true);
        } else {
            // An empty image preference leaves the view as it is; a file that is not there yet
            // shows the spinner and waits for the next downloadConfigurationPictures callback.
            if (!mGlobalPreferences.getSplashscreenImage().isEmpty()) {
                mBackgroundBitmap = ImageLoader.loadLargeBitmap(AppSettings.rootDir + "/GenericContent/" + mGlobalPreferences.getSplashscreenImage().hashCode(), AppSettings.screenHeight, AppSettings.screenWidth);
                if (mBackgroundBitmap != null) {
                    mOldBgHash = mGlobalPreferences.getSplashscreenImage().hashCode();
                    mOldPosition = mGlobalPreferences.getSplashscreenPosition();
                    // An image no larger than the screen is stretched with FIT_XY to the full
                    // width and the height below the status bar. Example: screen 1080x1920 and
                    // status bar 72 give a 1080x1848 bitmap. Larger images go to
                    // SplashscreenImageHelper.placeSplashscreen.
                    if (mBackgroundBitmap.getWidth() <= AppSettings.screenWidth && mBackgroundBitmap.getHeight() <= AppSettings.screenHeight){

                        int notificationBarHeight = 0;
                        int notificationBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                        // The status bar height is read only when the dimension resource exists
                        // and the API is above ICE_CREAM_SANDWICH; otherwise 0 is subtracted.
                        if (notificationBarId > 0 && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            notificationBarHeight = getResources().getDimensionPixelSize(notificationBarId);
                        }

                        int visibleDeviceHeight = AppSettings.screenHeight-notificationBarHeight;

                        splashscreen.setScaleType(ImageView.ScaleType.FIT_XY);
                        mBackgroundBitmap = Bitmap.createScaledBitmap(mBackgroundBitmap, AppSettings.screenWidth,
                                visibleDeviceHeight, true);
                    } else {
                        mBackgroundBitmap = SplashscreenImageHelper.placeSplashscreen(mActivity, mBackgroundBitmap);
                    }
                    // Cached statically so a later initializeView reuses the scaled result instead
                    // of loading and scaling again.
                    mBackgroundBitmapScaled = mBackgroundBitmap;
                    splashscreen.clearAnimation();
                    mInfoText.setVisibility(View.GONE);
                    splashscreen.setImageBitmap(mBackgroundBitmap);
                    animateText(true);
                } else {
                    showSmallSpinner();
                }
            }
        }
    }

    /**
     * With true, the getting-started layout fades in over 2 s after 3 s, and its text starts
     * blinking 6 s after that, so 9 s after the call. With false, the pending runnable is removed
     * and the layout is hidden.
     */
    private void animateText(boolean animate){
        if (mDisplayTextHandler == null) {
            mDisplayTextHandler = new Handler();
            mDisplayTextRunnable = new Runnable() {
                @Override
                public void run () {
                    Animation anim = new AlphaAnimation(0, 1);
                    anim.setDuration(2000);
                    mSplashscreenLayout.findViewById(R.id.gettingStartedLayout).setAnimation(anim);
                    mSplashscreenLayout.findViewById(R.id.gettingStartedLayout).setVisibility(View.VISIBLE);

                    // This blink is posted on its own new Handler, so removeCallbacks on
                    // mDisplayTextHandler only cancels the outer runnable, not this one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation anim = new AlphaAnimation(1.0f, 0.5f);
                            anim.setDuration(700); //You can manage the time of the blink with this parameter
                            anim.setRepeatMode(Animation.REVERSE);
                            anim.setRepeatCount(Animation.INFINITE);
                            mGettingStartedText.startAnimation(anim);
                        }
                    }, 6000);
                }
            };
        }
        if (animate){
            mDisplayTextHandler.postDelayed(mDisplayTextRunnable, 3000);
        }else{
            mDisplayTextHandler.removeCallbacks(mDisplayTextRunnable);
            mSplashscreenLayout.findViewById(R.id.gettingStartedLayout).setVisibility(View.GONE);
        }

    }

    /**
     * Slides the mask up from one parent height below, slides the logos, close button and language
     * chip down from one parent height above, and fades in the shadow, each over 700 ms. It then
     * sets up every mask button from the preferences.
     */
    private void openLoginMask() {
        final Animation animBottomIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animBottomIn.setDuration(700);

        final Animation animTopIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animTopIn.setDuration(700);

        final Animation animFadeIn = new AlphaAnimation(0.0f, 1.0f);
        animFadeIn.setDuration(700);

        loginMask = (RelativeLayout) mSplashscreenLayout.findViewById(R.id.loginMaskLayout);
        final RelativeLayout loginMaskShadow = (RelativeLayout) mSplashscreenLayout.findViewById(R.id.loginMaskShadow);
        final ImageView loginMaskClose = (ImageView) loginMaskShadow.findViewById(R.id.loginMaskCloseButton);
        loginMaskMeaLogo = (ImageView) loginMaskShadow.findViewById(R.id.loginMaskMeaLogo);
        final ImageView loginMaskCompanyLogo = (ImageView) loginMaskShadow.findViewById(R.id.loginMaskCompanyLogo);

        languageContainer = (LinearLayout) mSplashscreenLayout.findViewById(R.id.languageContainer);
        // Must run after languageContainer and loginMaskMeaLogo are assigned above, since
        // setLanguageBtn returns early while either is null.
        setLanguageBtn();

        loginMaskClose.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        loginMask.setVisibility(View.VISIBLE);
        loginMaskShadow.setVisibility(View.VISIBLE);
        loginMask.startAnimation(animBottomIn);
        loginMaskShadow.startAnimation(animFadeIn);
        loginMaskMeaLogo.startAnimation(animTopIn);
        loginMaskClose.startAnimation(animTopIn);
        loginMaskCompanyLogo.startAnimation(animTopIn);
        languageContainer.startAnimation(animTopIn);

        final Interpolator interpolator = new Utils.ReverseInterpolator();

        // Closing replays the same animation objects with a reversing interpolator. The visibility
        // change follows immediately, and the running animation still draws the views until it
        // ends.
        loginMaskClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loginOpen){
                    animBottomIn.setInterpolator(interpolator);
                    animTopIn.setInterpolator(interpolator);
                    animFadeIn.setInterpolator(interpolator);

                    loginMask.startAnimation(animBottomIn);
                    loginMaskShadow.startAnimation(animFadeIn);
                    loginMaskMeaLogo.startAnimation(animTopIn);
                    loginMaskCompanyLogo.startAnimation(animTopIn);
                    loginMaskClose.startAnimation(animTopIn);
                    languageContainer.startAnimation(animTopIn);

                    loginMask.setVisibility(View.INVISIBLE);
                    loginMaskShadow.setVisibility(View.GONE);
                    loginOpen = false;
                }
            }
        });

        // The vendor logo is hidden unless branding allows it, and its click checks the same flag
        // again before opening the web view.
        if(!mGlobalPreferences.getBrandingMeaLogoStart()){
            loginMaskMeaLogo.setVisibility(View.GONE);
        }
        loginMaskMeaLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginOpen && mGlobalPreferences.getBrandingMeaLogoStart()) {
                    loginOpen = false;
                    mLeavedFragment = true;
                    mViewController.changeFragment(new WebViewFragment("https://app-vendor.example", true), true, true);
                }
            }
        });
        // Loaded by the same hash-based file naming as the splash image; a missing file gives a
        // null bitmap.
        Bitmap companylogo = ImageLoader.loadBitmap(AppSettings.rootDir + "/GenericContent/" + mGlobalPreferences.getStartscreenImage().hashCode());
        loginMaskCompanyLogo.setImageBitmap(companylogo);

        MeaButton loginButton = (MeaButton) mSplashscreenLayout.findViewById(R.id.loginButton);
        if (mGlobalPreferences.getLoginEnabled()) {
            loginButton.setBackgroundColor(mColors.getStartscreenButtonColor());
            loginButton.setText(L.get("GeneralUI//Button//btn_to_login"));
            loginButton.setTextColor(mColors.getStartscreenButtonTextColor());
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(loginOpen){
                        loginOpen = false;
                        mLeavedFragment = true;
                        mViewController.changeFragment(new LoginFragment(), false, true);
                    }
                }
            });
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loginButton.getLayoutParams();
            // When login is required the button sits flush; otherwise it gets 10 px above and 20
            // px below to leave room for the skip button.
            if (mGlobalPreferences.getLoginRequiredEnabled()){
                lp.setMargins(0, 0, 0, 0);
            }else{
                lp.setMargins(0,10,0,20);
            }

            loginButton.setLayoutParams(lp);

            loginButton.setVisibility(View.VISIBLE);
        } else {
            loginButton.setVisibility(View.GONE);
        }

        MeaButton skipButton = (MeaButton) mSplashscreenLayout.findViewById(R.id.skipButton);
        // Skip is hidden only when login is both enabled and required; its label says guest access
        // when login exists and convention list otherwise.
        if (mGlobalPreferences.getLoginRequiredEnabled() && mGlobalPreferences.getLoginEnabled()) {
            skipButton.setVisibility(View.GONE);
        } else {
            skipButton.setBackgroundColor(mColors.getStartscreenButtonColor());
            if(mGlobalPreferences.getLoginEnabled()){
                skipButton.setText(L.get("GeneralUI//Button//btn_guest_access"));
            }else{
                skipButton.setText(L.get("GeneralUI//Button//btn_to_conventionlist"));
            }
            skipButton.setTextColor(mColors.getStartscreenButtonTextColor());
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(loginOpen){
                        loginOpen = false;
                        mLeavedFragment = true;
                        // A no-login session is started before conventions are requested, so the
                        // getConvention result is entered as a guest.
                        mSessionController.startNoLoginSession();
                        showFullIndicator(null);
                        mNetworkController.handleRequest(EEventType.getConvention);
                    }

                }
            });
            skipButton.setVisibility(View.VISIBLE);
        }

        MeaRegularTextView registerButton = (MeaRegularTextView) mSplashscreenLayout.findViewById(R.id.registerNow);
        // Registration is offered only when both registration and login are enabled.
        if (mGlobalPreferences.getRegisterEnabled() && mGlobalPreferences.getLoginEnabled()) {
            registerButton.setText(L.get("GeneralUI//Button//btn_create_account"));
            registerButton.setTextColor(mColors.getStartscreenLinkButtonColor());
            registerButton.disableColorChange();
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(loginOpen){
                        loginOpen = false;
                        mLeavedFragment = true;
                        mViewController.changeFragment(new RegistrationFragment(true), true, true);
                    }
                }
            });
            registerButton.setVisibility(View.VISIBLE);
        } else {
            registerButton.setVisibility(View.GONE);
        }

        MeaRegularTextView imprintButton = (MeaRegularTextView) mSplashscreenLayout.findViewById(R.id.imprint);
        imprintButton.setText(L.get("GeneralUI//Button//btn_imprint"));
        imprintButton.setTextColor(mColors.getStartscreenLinkButtonColor());
        imprintButton.disableColorChange();
        imprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loginOpen){
                    loginOpen = false;
                    mLeavedFragment = true;
                    mViewController.changeFragment(new ImprintFragment(false), true, true);
                }
            }
        });

        // Example: mask height 800, login button gone with height 120 and the 20 dp conversion
        // returning 60, skip visible: the padding is 800 - 180 = 620. Heights of views never laid
        // out may read 0.
        int positioningLogo = mLoginMaskHeight;
        if (loginButton.getVisibility() == View.GONE) {
            positioningLogo -= loginButton.getHeight() + Utils.convertDpToPixel(20);
        }

        if (skipButton.getVisibility() == View.GONE) {
            positioningLogo -= skipButton.getHeight();
        }
        loginMaskCompanyLogo.setPadding(0,0,0,positioningLogo);
        // Cleared last so later onStart and initializeView calls treat this as a normal state
        // rather than a return from a mask navigation.
        mLeavedFragment = false;
    }

    /**
     * Shows the first global language's code in upper case with its flag; the chip only opens the
     * language dialog when more than one global language exists.
     */
    private void setLanguageBtn(){

        if (languageContainer == null || loginMaskMeaLogo == null) {
            return;
        }

        List<Languages> languages = LanguageQueries.getInstance().getGlobalLanguages();
        Languages globalLanguage = LanguageQueries.getInstance().getGlobalLanguages().get(0);

        languageContainer.setVisibility(View.VISIBLE);
        ImageView flagImage = (ImageView) languageContainer.findViewById(R.id.languageFlag);
        MeaRegularTextView languageKey = (MeaRegularTextView) languageContainer.findViewById(R.id.languageKey);

        languageKey.setText(globalLanguage.getLanguage().toUpperCase());
        flagImage.setImageResource(Utils.getFlagDrawableFromName(globalLanguage.getLanguage()));

        if(languages.size() > 1){
            languageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LanguageDialogHelper.createDialog(new LanguageListener() {
                        @Override
                        public void onSelectedLanguage(String languageKey) {
                            // Any selection reloads the configuration; the reload callback reopens
                            // the mask so its texts are rebuilt.
                            reloadConfig();
                        }
                    }, "", "").show();
                }
            });
        }
    }


    @Override
    public void onPause() {
        hideSmallSpinner();
        // Network callbacks stop here until onResume registers again, and a pending text fade is
        // cancelled.
        mNetworkController.removeNetworkListener(this);
        if((mDisplayTextHandler != null)  && (mDisplayTextRunnable != null)){
            mDisplayTextHandler.removeCallbacks(mDisplayTextRunnable);
        }
        super.onPause();
    }

    @Override
    public void onNetworkTaskFinished(EEventType type, Object... data) {
        // Results that arrive after the activity is gone are ignored, since the handlers below
        // touch views and resources.
        if (mActivity == null || mActivity.isDestroyed()){return;}

        int version = 0;

        // Token validation marks the deep link as finished. The three error codes show a message
        // and drop the result, and any other value is kept in deepResult for
        // handleRegTokenResponse.
        if (type.equals(EEventType.validateToken)){
            mGlobalPreferences.setDeeplinkFinished(true);

            deepResult = (String) data[0];

            switch (deepResult){
                case "401TokenHandling":
                    buildDialogWithText(L.get("features//register//label//lbl_token_invalid"));
                    deepResult = "";
                    break;
                case "404TokenHandling":
                    buildDialogWithText(L.get("features//register//label//lbl_token_not_found"));
                    deepResult = "";
                    break;
                case "409TokenHandling":
                    buildDialogWithText(L.get("features//register//label//lbl_token_invalid"));
                    deepResult = "";
                    break;
                default:
                    isSetupDeeplink = true;
                    break;
            }
        }

        // A version that is missing or not numeric leaves version at 0, which is then stored.
        try {
            if (type.equals(EEventType.getConfigVersion)) {
                version = Integer.parseInt((String) data[0]);
            }
        } catch (Exception e){}

        switch (type) {
            case getConfigVersion:
                GlobalPreferences.getInstance().setVersionConfig(version, "");
                break;
            case getConfiguration:
                mInfoText.setText(getResources().getText(R.string.downloadImage)+"\n"+getResources().getText(R.string.configurationText));
                break;
            case downloadConfigurationPictures: {
                // Redraws when the image hash or position changed, or when the view was never
                // initialized. On the first result mOldBgHash is 0 and mOldPosition is null, so it
                // always redraws.
                if (mOldBgHash.intValue() != mGlobalPreferences.getSplashscreenImage().hashCode() || mOldPosition == null || ! mOldPosition.equals (mGlobalPreferences.getSplashscreenPosition())|| !mAlreadyInitialized){
                    mGlobalPreferences = GlobalPreferences.getInstance();
                    initializeView();
                    MeaUpdateManager.checkAppUpdate(GlobalPreferences.getInstance().getAppVersion());
                }
                break;
            }
            case getConvention: {
                hideFullScreenIndicator();
                // Dropping the cached bitmap makes the next splash screen load and scale again
                // before the convention is entered.
                mBackgroundBitmapScaled = null;
                new EnterConventionHelper(this);
                break;
            }
        }
        // Runs after every result, but only acts once the last running task has finished: a
        // successful deep-link validation is handled then, otherwise the start label is set.
        if (mNetworkController.getNumberOfRunningNetworksTasks() == 0) {
            hideSmallSpinner();

            if(isSetupDeeplink){
                hideFullScreenIndicator();
                isSetupDeeplink = false;
                handleRegTokenResponse();
            }else{
                mGettingStartedText.setText(L.get("features//splashscreen//label//lbl_start_now"));
            }

        }
    }

    @Override
    public void onDestroyView() {
        // The static bitmap is released together with the view hierarchy it was shown in.
        mBackgroundBitmapScaled = null;
        super.onDestroyView();
    }

    /**
     * While approval is enabled and not accepted, the approval screen is shown and its dismissal
     * calls this method again, so it repeats until accepted. Then the normal tap handler is
     * restored and the stored deep link is consumed and navigated to.
     */
    private void handleRegTokenResponse() {

        if(mGlobalPreferences.getApprovalEnabled() && mGlobalPreferences.wasApprovalAccepted() == false){
            mViewController.addFragment(new ApprovalFragment(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mGlobalPreferences.getApprovalEnabled() && mGlobalPreferences.wasApprovalAccepted() == false) {
                        handleRegTokenResponse();
                    }else{
                        mSplashscreenLayout.setOnClickListener(splashScreenOnClick);
                        // deepResult is copied and cleared before navigating, so initializeView
                        // and later taps no longer see a pending deep link.
                        String deepLink = deepResult;
                        deepResult = "";
                        mViewController.deepLinkNavigation(deepLink);
                    }
                }
            }, null), false, false, true);
        }else {

            mSplashscreenLayout.setOnClickListener(splashScreenOnClick);
            String deepLink = deepResult;
            deepResult = "";
            mViewController.deepLinkNavigation(deepLink);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered here and in onStart; onPause removes the listener.
        mNetworkController.addNetworkListener(this);
        // A pending deep-link setup waits for a language: without one, language setup runs and the
        // reloadConfig callback continues to onDeeplinkSetup while the preference is still
        // non-empty.
        if (!mGlobalPreferences.getDeeplinkSetup().isEmpty()) {
            if(!mGlobalPreferences.isLanguageSelected("")){
                onLanguageSetup();
            }else{
               onDeeplinkSetup();
            }
        }
    }

    /** Sprachauswahl hat bei GlobalPreference Vorrang vor dem Setup (was send/regToken bedingen) **/
    private void onLanguageSetup() {
        List<Languages> languages = LanguageQueries.getInstance().getGlobalLanguages();

        if(languages.size() > 1 && !GlobalPreferences.getInstance().isLanguageSelected("")){
            LanguageDialogHelper.createDialog(new LanguageListener() {
                @Override
                public void onSelectedLanguage(String languageKey) {
                    reloadConfig();
                }
            }, "", "").show();
        }else if (languages.size() == 1 && !GlobalPreferences.getInstance().isLanguageSelected("")){
            // With a single language, config is reloaded only if selecting it succeeds; otherwise
            // the setup stays pending until the next onResume.
            if(LanguageController.selectLanguage(languages.get(0))){
                reloadConfig();
            }
        }
    }

    private void onDeeplinkSetup() {
        showFullIndicator("");
        // The stored value is split on "/" and its second part is passed before its first; the
        // preference is then emptied so onResume does not send it again.
        String[] params = mGlobalPreferences.getDeeplinkSetup().split("/");
        mNetworkController.handleRequest(EEventType.validateToken, params[1], params[0]);
        mGlobalPreferences.setDeeplinkSetup("");
        // Marked unfinished until the validateToken result sets it back to true in
        // onNetworkTaskFinished.
        mGlobalPreferences.setDeeplinkFinished(false);
    }

    private void buildDialogWithText(String text) {
        // The full-screen indicator shown by onDeeplinkSetup is hidden before the message appears.
        hideFullScreenIndicator();
        AlertDialog.Builder builder = new AlertDialog.Builder(Controller.getInstance().getCurrentActivity());

        builder.setMessage(text);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Each call builds a fresh request with a full-screen indicator; an interruption starts a new
     * one through this method.
     */
    private void reloadConfig(){
        ConfigRequest configRequest = new ConfigRequest(){
            @Override
            protected void interrupted() {
                reloadConfig();
            }
        };
        configRequest.setIndicatorType(BaseRequest.eIndicator.full);
        configRequest.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object params) {
                // Only an Integer status of 200 counts as success; any other value leaves the
                // screen unchanged.
                if (params instanceof Integer && (int)params == 200) {
                    GCMController.get().updateCMSRegistration();

                    // An open mask is rebuilt so its button texts and language chip reflect the
                    // newly loaded configuration.
                    if (loginOpen) {
                        openLoginMask();
                    }

                    mGettingStartedText.setText(L.get("features//splashscreen//label//lbl_start_now"));
                    initializeView();

                    // A deep-link setup left pending by onResume is continued only after the
                    // configuration has loaded.
                    if (!mGlobalPreferences.getDeeplinkSetup().isEmpty()) {
                        onDeeplinkSetup();
                    }
                }
            }
        });
        configRequest.execute();
    }
}
