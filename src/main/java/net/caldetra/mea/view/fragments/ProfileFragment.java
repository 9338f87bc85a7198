/*
 * Runs the user profile editor shown inside a dialog, both for a logged-in user and for a token
 * registration that starts from a blank profile holding only the registered e-mail. onCreateView
 * picks the profile and hands the controller a finish callback, onStart fills the fields and shows
 * buttons by view type, onResume restores cached input, attaches text watchers and acts on a
 * pending deep-link target, and onPause caches the input and detaches the watchers again. A new
 * picture passes through a chooser intent, a background decode task and a square UCrop step, and
 * is held in mBitImage until finishSetup validates the form. postSettings then copies the fields
 * into the Profile, Base64-encodes a changed picture and posts through the controller, while
 * logout clears local data and sends a logout request that restarts whenever it reports an
 * interruption.
 */
package net.caldetra.mea.view.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.joshdholtz.sentry.Sentry;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EProfileViewType;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.database.customQueries.UserQueries;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.GalleryAccess;
import net.caldetra.mea.util.ImageToBase64;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaDialogHelper;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.PermissionHelper;
import net.caldetra.mea.util.SocialDialogHelper;
import net.caldetra.mea.util.SystemSettingsDialog;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.profile.CachingHelper;
import net.caldetra.mea.view.customViews.CheckBox;
import net.caldetra.mea.view.customViews.FlowLayout;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaIconImageView;
import net.caldetra.mea.view.customViews.MeaMenuIconTextView;
import net.caldetra.mea.view.customViews.MeaRegularEditText;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;

/**
 * The mutable fields below are shared by lifecycle callbacks, click listeners, activity results
 * and the background image task, so the order in which those paths set them decides what is drawn
 * and what is posted. The fragment registers as back-button listener in onStart and unregisters in
 * onDestroy.
 */
public class ProfileFragment extends MeaFragment implements BackButtonListener {

    private static String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Masked hint shown in both password fields while neither has focus and both are empty, so the
     * fields look filled while they actually stay empty; postSettings only sends a password when
     * one of them holds typed text.
     */
    private static final String DEFAULT_PW = "*****";

    /**
     * Pending deep-link target, set by initDeepLinkParams or, after returning from system
     * settings, from global preferences in onActivityResult. onResume handles "qr-code", "ticket"
     * and "pw-expired" and then sets it to an empty string so each target fires once; any other
     * value stays stored.
     */
    private String deeplinkTarget;

    private MeaRegularEditText mTitle;
    private MeaRegularEditText mFirstName;
    private MeaRegularEditText mLastName;
    private MeaRegularEditText mCompany;
    private MeaRegularEditText mPosition;
    private MeaRegularEditText mCity;
    private MeaRegularEditText mEmail;
    private MeaRegularEditText mAboutMe;
    private MeaRegularEditText mPassword;
    private MeaRegularEditText mPasswordRepeat;
    /**
     * Shared by every text field except the two password fields, which get mPwInputObserver; both
     * watchers are rebuilt in each onResume and detached in onPause.
     */
    private TextWatcher mTextWatcher;
    private TextWatcher mPwInputObserver;
    /**
     * Handed to the controller in onCreateView so the controller can run finishSetup from its own
     * finish button.
     */
    private ProfileCallbacks mProfileCallbacks;
    /**
     * Asked for camera and storage permission before the picker opens; the answers come back
     * through onRequestPermissionsResult.
     */
    private PermissionHelper mPermissionHelper = new PermissionHelper();
    /**
     * Sent to the controller at the end of every onResume. token_registration is set by the token
     * constructor, pw_expiration by the "pw-expired" deep link, and pw_expiration changes which
     * flag inputErrorHandling passes to the password check.
     */
    private ProfileActions profileAction = ProfileActions.none;

    /**
     * Becomes true on the first text edit, checkbox change, confirmed social dialog or finished
     * crop. While it is false the save button is drawn at half alpha and its click does nothing.
     */
    private boolean mFinishButton = false;
    /**
     * Null when there is neither a session nor a registered e-mail; onStart then closes the
     * dialog, and onResume, onPause and onDestroy skip their work because the views were never set
     * up.
     */
    private Profile mUserProfile;
    private View mProfileLayout;
    private RoundedImageViewGlide mPersonIcon;
    /**
     * Picture chosen in this session. Null means the saved photo or a letter tile is shown. It is
     * written by ProfileImgTask on a background thread and read on the UI thread after the task
     * posts its result.
     */
    private Bitmap mBitImage = null;
    /**
     * Together with mImageDeleted this decides what postSettings does with the picture: changed
     * and deleted clears photo and thumbnail, changed and not deleted encodes mBitImage, unchanged
     * posts the profile as it is.
     */
    private boolean mImageHasChanged = false;
    /**
     * Temporary file on external storage that is the camera output, the crop source and the crop
     * destination, so all three steps read and write the same path.
     */
    private Uri mOutputFileUri = null;
    /**
     * Set by deleteProfileImage and cleared by updateProfilePicture as soon as a bitmap is shown
     * again; while set, the letter tile follows the typed names instead of the saved ones.
     */
    private boolean mImageDeleted = false;
    private ScrollView mProfileScrollView;
    /**
     * Kept so onResume can tell whether a decode is still in progress and show the spinner.
     */
    private ProfileImgTask mProfileImgTask = null;
    /**
     * True from the picker or crop result until the crop task finishes; while true
     * insertProfileImage skips drawing and updateProfilePicture shows a progress circle instead of
     * the picture.
     */
    private boolean mImageOperationsRunning = false;
    /**
     * Collects one line per failed decode in ProfileImgTask and is sent with the Sentry warning
     * when postSettings finds no bitmap to encode.
     */
    private String profileImgDebugString = "";

    /**
     * Controller interface used for title, back and finish buttons, the warning and error bar,
     * fragment switching, the loading indicator and posting the profile.
     */
    private ProfileControllerFragment.ProfileControllerCallbacks mCallbacks;
    /**
     * Dialog that hosts the profile screen; its window gets the soft-input mode in onStart and it
     * is dismissed on logout.
     */
    private Dialog mDialog;


    /** Switch Registration and actual Profile **/
    private CachingHelper mCachingHelper;
    /**
     * Non-null only in token registration; postSettings then sends the e-mail as the registered
     * mail and this token joined by ";".
     */
    private String mToken;
    /**
     * When set, the blank profile built in onCreateView is seeded with this address and the e-mail
     * field becomes non-focusable.
     */
    private String mRegisteredMail;

    /*
     * i.e. profile_convention
     */
    private EProfileViewType sCurrentView;

    /**
     * UCrop styling built once in onCreateView from the corporate colours; the PNG compression
     * format is set on it again before each crop started from the picker result.
     */
    private UCrop.Options mOptions;

    /**
     * Constructor for an existing profile; profileAction stays none, so only the view type decides
     * the password flag in inputErrorHandling.
     */
    public ProfileFragment(EProfileViewType view, ProfileControllerFragment.ProfileControllerCallbacks callbacks, Dialog dialog){
        sCurrentView = view;
        mDialog = dialog;
        mCallbacks = callbacks;

        profileAction = ProfileActions.none;

    }

    /**
     * Constructor for token registration. tokenEmail must hold at least two entries, the token at
     * index 0 and the registered e-mail at index 1; a shorter array throws
     * ArrayIndexOutOfBoundsException here.
     */
    public ProfileFragment(EProfileViewType view, ProfileControllerFragment.ProfileControllerCallbacks callbacks, Dialog dialog, String[] tokenEmail) {

    /*
     * Save values from the token registration
     */
        sCurrentView = view;
        mDialog = dialog;
        mCallbacks = callbacks;
        mToken = tokenEmail[0];
        mRegisteredMail = tokenEmail[1];

        // The deep link is marked finished in global preferences as soon as the registration
        // fragment is built, before it is shown.
        mGlobalPreferences.setDeeplinkFinished(true);

        // Reported to the controller on the first onResume unless a "pw-expired" deep link
        // replaces it.
        profileAction = ProfileActions.token_registration;
    }

    @Override
    public void backButtonPressed() {
        Log.e(TAG, "backButtonPressed");
    }

    /**
     * Inflates the layout and chooses the profile: the session's profile when logged in, otherwise
     * a new Profile holding only mRegisteredMail with every other text field set to an empty
     * string. If neither applies, mUserProfile stays null and onStart closes the dialog. It then
     * clears the dialog's key listener, creates the caching helper, registers the finish callback,
     * resets the controller's unsaved flag and builds the UCrop colour options.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mProfileLayout = inflater.inflate(R.layout.profile_layout, container, false);
        mProfileScrollView = (ScrollView) mProfileLayout.findViewById(R.id.personDetailScrollView);

        if(mSessionController.isLoggedIn()) {
            mUserProfile = mSessionController.getLoginData().getProfile();
        }
        else {
            // A null or empty registered mail leaves mUserProfile null, which sends onStart down
            // its error path.
            if(mRegisteredMail != null && !mRegisteredMail.isEmpty()) {
                mUserProfile = new Profile();
                mUserProfile.setEmail(mRegisteredMail);
                mUserProfile.setFirstName("");
                mUserProfile.setLastName("");
                mUserProfile.setCompany("");
                mUserProfile.setPositionCompany("");
                mUserProfile.setMemberCity("");
                mUserProfile.setPhoto("");
                mUserProfile.setMemberDesc("");
            }
        }

        // With no key listener set, key events on the dialog fall back to the dialog's default
        // handling.
        mDialog.setOnKeyListener(null);

        // A new helper per view creation; it carries typed values and the description between
        // onPause, onResume and the description editor.
        mCachingHelper = new CachingHelper();


        /** Lets the profile controller trigger finishing the setup */
        mProfileCallbacks = new ProfileCallbacks() {
            @Override
            public boolean finish() {
                return finishSetup();
            }
        };

        mCallbacks.setProfileCallbacks(mProfileCallbacks);
        // A freshly built view has no unsaved changes; text watchers, checkboxes, social dialogs
        // and image deletion set this back to true.
        mCallbacks.setProfileChangedWithoutSave(false);

        // These options are passed to every UCrop call in onActivityResult and in
        // ProfileImgTask.onPostExecute, so the crop screen always uses these colours.
        mOptions = new UCrop.Options();
        mOptions.setStatusBarColor(mColors.getCorporateColorDark());
        mOptions.setToolbarWidgetColor(mColors.getCorporateContrastColor());
        mOptions.setActiveWidgetColor(mColors.getCorporateBackgroundColor());
        mOptions.setToolbarColor(mColors.getCorporateBackgroundColor());
        mOptions.setDimmedLayerColor(Color.BLACK);
        mOptions.setCropFrameColor(Color.WHITE);
        mOptions.setCropGridColor(Color.WHITE);
        mOptions.setLogoColor(mColors.getCorporateLinkColor());
        mOptions.setToolbarTitle(mActivity.getResources().getString(R.string.ucrop_title));

        allowColoringStatusBarByParent = false;
        allowEnableMenu = false;

        return mProfileLayout;
    }

    /**
     * Without a profile it shows an error toast, unregisters from activity results and closes the
     * dialog. Otherwise it sets the soft-input mode, registers for activity results and builds the
     * UI in a fixed order: picture, labels and listeners, show-password alpha, field values, save
     * button and then the buttons for the view type. fillGeneralInformation has to run after
     * initViewLayout because it writes into the EditText fields that initViewLayout looks up.
     */
    @Override
    public void onStart() {
        super.onStart();

        mActivity.setBackButtonListener(this);

        Log.d(TAG, "onStart");

    /* Check for available LoginData */
        if(mUserProfile == null){
            // Stops the spinner before closing, so nothing keeps loading behind the closed dialog.
            hideSmallSpinner();

            Toast.makeText(mActivity, "Error! no Logindata were detected", Toast.LENGTH_SHORT).show();
            mActivity.setFragmentForCustomActivityResult(null);
            mCallbacks.close();
        }
        else {

        /* Setup the UI */
            if(Utils.isTablet(mActivity)){
                // Tablets pan the window when the keyboard opens and phones resize it, so the
                // focused field stays reachable in the scroll view on a phone.
                mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
            else {
                mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

            mCallbacks.changeTitle(L.get("features//userprofile//navigation//profile//nav_item_title"));

            // The picker, camera and crop are started on mActivity rather than on this fragment;
            // this registration is made here and cleared again in finishSetup and on the
            // no-profile path.
            mActivity.setFragmentForCustomActivityResult(this);
            insertProfileImage();
            initViewLayout();
            setShowHidePw();

            fillGeneralInformation();
            showSaveButton();

        /*
         * Show Buttons by View Type
         */
            switch(sCurrentView){

                // profile_global shows the QR and logout buttons; profile_convention also adds the
                // ticket button and the matchmaking and optional settings. Any other view type
                // gets none of these buttons.
                case profile_global:

                    showQRButton();

                    showLogoutButton();

                    break;

                case profile_convention:

                    showQRButton();
                    setTicketButton();

                    fillConventionInformation();

                    showLogoutButton();

                    break;
            }

        }
    }

    /**
     * Restores the input cached in onPause into the layout and raises the cached info-bar message
     * again, a warning cache as warning and any other type as error. The watchers are attached
     * only after loadCachedData has run, so text it writes before this point does not reach them.
     */
    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();

        if(mUserProfile != null) {
            mCachingHelper.loadCachedData(mProfileLayout);

            Pair<CachingHelper.infoType, String> cachedInfo = mCachingHelper.getInfoBarCache();
            if(cachedInfo != null) {
                // The cached pair is built in onPause from mCallbacks.getError(); its first value
                // picks the bar type and its second is the message.
                if(cachedInfo.first.equals(CachingHelper.infoType.warning)) {
                    mCallbacks.warning(cachedInfo.second);
                }
                else {
                    mCallbacks.error(cachedInfo.second);
                }
            }

            Log.w(TAG, "deeplinkTarget "+deeplinkTarget);

            initTextWatcher();

            // If the decode task is still running when the fragment resumes, updateProfilePicture
            // sees mImageOperationsRunning and shows the progress circle in place of the picture.
            if(mProfileImgTask != null && mProfileImgTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                updateProfilePicture();
            }

        /* Handle the requested deep link target */
            if(deeplinkTarget != null && !deeplinkTarget.isEmpty())
            {
                // "qr-code" and "ticket" only click their button when it is visible, so with QR
                // disabled or without a ticket the target is dropped silently.
                switch (deeplinkTarget){
                    case "qr-code":
                        deeplinkTarget = "";
                        MeaButton showQRCode = (MeaButton) mProfileLayout.findViewById(R.id.showQRCode);
                        if (showQRCode != null && showQRCode.getVisibility() == View.VISIBLE) {
                            showQRCode.callOnClick();
                        }
                        break;
                    case "ticket":
                        deeplinkTarget = "";
                        MeaButton ticketBtn = (MeaButton) mProfileLayout.findViewById(R.id.ticketBtn);
                        if (ticketBtn != null && ticketBtn.getVisibility() == View.VISIBLE) {
                            ticketBtn.callOnClick();
                        }
                        break;
                    case "pw-expired":
                        // Switches the password check in inputErrorHandling to its true flag and
                        // shows the password-expired warning.
                        profileAction = ProfileActions.pw_expiration;
                        deeplinkTarget = "";
                        if(mCallbacks != null) mCallbacks.warning(L.get("generalui//label//lbl_pw_is_expired"));
                        break;
                }
            }

            // Sent on every resume, including none, so the controller always holds the current
            // action.
            if(mCallbacks != null) mCallbacks.setProfileAction(profileAction);
        }
    }

    /**
     * Draws the profile picture: the saved photo URL with a letter-tile placeholder when nothing
     * is picked, or the picked bitmap as placeholder of an empty load. Drawing is skipped while an
     * image operation runs so the progress circle from updateProfilePicture stays. It also wires
     * the choose and delete buttons and shows delete with its divider only when there is a photo
     * or a picked bitmap.
     */
    private void insertProfileImage() {
        Log.d(TAG, "insertProfileImage");
        mProfileLayout.findViewById(R.id.imageLayout).setBackgroundColor(mColors.getLighterBackgroundColor());

    /* find ImageView Profile Picture */
        mPersonIcon = (RoundedImageViewGlide) mProfileLayout.findViewById(R.id.personIcon);

    /* get a nice Tile of the letters otherwise its letter of first lastname or whatsoever */
        Bitmap letterTile = getLetterTile(mUserProfile.getFirstName(), mUserProfile.getLastName());

        // The tile is built from the saved profile names; on a blank registration profile
        // getLetterTile falls back to the two field-label strings.
        if(!mImageOperationsRunning) {

            if(mBitImage == null){
                Log.d(TAG, "Load image from profile");
                MeaGlide.with(this).load(mUserProfile.getPhoto()).apply(new RequestOptions().placeholder(new BitmapDrawable(mActivity.getResources(), letterTile)).dontAnimate()).into(mPersonIcon);
            } else {
                Log.d(TAG, "Load image from bitmap");
                // The load has no real source, so what stays visible is the placeholder, here the
                // picked bitmap; dontAnimate keeps it from fading in. A picked but unsaved picture
                // also turns the controller's finish button on.
                MeaGlide.with(this).load("").apply(new RequestOptions().placeholder(new BitmapDrawable(mActivity.getResources(), mBitImage)).dontAnimate()).into(mPersonIcon);
                mPersonIcon.invalidate();
                mCallbacks.changeFinishButton(true, true);
            }

        }


        View.OnClickListener changeImageIconOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the helper returns false no chooser opens here; onRequestPermissionsResult
                // below handles the answers and starts the chooser or gallery with the same
                // request code 1.
                if (mPermissionHelper.requestExternalStorageAndCamera(ProfileFragment.this)) {
                    Log.d(TAG, "Camera and write external storage permissions granted");

                    // Request code 1 is the picker and camera case handled in onActivityResult.
                    mActivity.startActivityForResult(showPopup(), 1);
                } else {
                    Log.d(TAG, "Camera and write external storage permissions denied");
                }

            }
        };



        /** findViews */
        MeaRegularTextView editImageButton = (MeaRegularTextView) mProfileLayout.findViewById(R.id.editImage);
        // The delete button and the divider between the two image buttons are shown or hidden
        // together everywhere in this class.
        MeaRegularTextView deleteImageButton = (MeaRegularTextView) mProfileLayout.findViewById(R.id.deleteImage);
        View buttonDivider = mProfileLayout.findViewById(R.id.buttonBorder);

        editImageButton.setTextColor(mColors.getCorporateLinkColor());
        editImageButton.setText(L.get("features//userprofile//button//btn_choose_profilepic"));
        editImageButton.setBackgroundColor(mColors.getLighterBackgroundColor());
        editImageButton.setOnClickListener(changeImageIconOnClickListener);



        deleteImageButton.setBackgroundColor(mColors.getLighterBackgroundColor());
        // Deleting does not save; it only marks the picture deleted and changed for postSettings.
        deleteImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteProfileImage();

            }
        });
        deleteImageButton.setTextColor(mColors.getCorporateLinkColor());
        deleteImageButton.setText(L.get("features//userprofile//button//btn_delete_profilepic"));

        // && binds tighter than ||, so delete shows when the photo is a non-empty string other
        // than the literal "null", or whenever a bitmap is picked. Example: photo "null" with a
        // picked bitmap shows it, photo "null" without one hides it.
        if(mUserProfile.getPhoto() != null && !mUserProfile.getPhoto().isEmpty() && !mUserProfile.getPhoto().equals("null") || mBitImage != null){
            deleteImageButton.setVisibility(View.VISIBLE);
            buttonDivider.setVisibility(View.VISIBLE);
        } else {
            deleteImageButton.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up the ten EditText fields used by the rest of the class, sets the label texts with a
     * trailing "*" on required ones, installs the focus listeners that swap the password hints,
     * and shows the matchmaking and optional-settings blocks only for profile_convention with the
     * matching preferences.
     */
    private void initViewLayout() {
        mProfileLayout.findViewById(R.id.emailPasswordLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
        mProfileLayout.findViewById(R.id.generalLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
        mProfileLayout.findViewById(R.id.matchmakingLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
        mProfileLayout.findViewById(R.id.optionalLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
        mProfileLayout.findViewById(R.id.logoutButtonLayout).setBackgroundColor(mColors.getLighterBackgroundColor());

    /* find Views */
        MeaRegularTextView loginTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.loginLabel);
        MeaRegularTextView personalTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.personalInfoLabel);
        MeaRegularTextView requiredTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.requiredFieldsTitle);
        MeaRegularTextView emailTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.emailTitle);
        MeaRegularTextView passwordTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.passwordTitle);
        MeaRegularTextView passwordRepeatTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.passwordRepeatTitle);
        MeaRegularTextView titleTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.titleTitle);
        MeaRegularTextView firstNameTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.firstNameTitle);
        MeaRegularTextView lastNameTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.lastNameTitle);
        MeaRegularTextView companyTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.companyTitle);
        MeaRegularTextView positionTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.positionTitle);
        MeaRegularTextView cityTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.cityTitle);
        MeaRegularTextView aboutMeTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.aboutMeTitle);
        MeaRegularTextView showPW = (MeaRegularTextView) mProfileLayout.findViewById(R.id.showPWTitle);

        mTitle = (MeaRegularEditText) mProfileLayout.findViewById(R.id.titleValue);
        mFirstName = (MeaRegularEditText)mProfileLayout.findViewById(R.id.firstNameValue);
        mLastName = (MeaRegularEditText)mProfileLayout.findViewById(R.id.lastNameValue);
        mCompany = (MeaRegularEditText)mProfileLayout.findViewById(R.id.companyValue);
        mPosition = (MeaRegularEditText)mProfileLayout.findViewById(R.id.positionValue);
        mCity = (MeaRegularEditText)mProfileLayout.findViewById(R.id.cityValue);
        mAboutMe = (MeaRegularEditText)mProfileLayout.findViewById(R.id.aboutMeValue);
        mEmail = (MeaRegularEditText) mProfileLayout.findViewById(R.id.emailValue);
        mPassword = (MeaRegularEditText) mProfileLayout.findViewById(R.id.passwordValue);
        mPasswordRepeat = (MeaRegularEditText) mProfileLayout.findViewById(R.id.passwordRepeatValue);

    /* set Strings for Titles */
        loginTitle.setText(L.get("features//userprofile//label//lbl_login_headline"));
        loginTitle.setTextColor(mColors.getLighterFontColor());
        personalTitle.setText(L.get("features//userprofile//label//lbl_persondetail_headline"));
        personalTitle.setTextColor(mColors.getLighterFontColor());
        requiredTitle.setText(L.get("features//userprofile//label//lbl_mandatory_item"));
        requiredTitle.setTextColor(mColors.getLighterFontColor());

        // The e-mail is written here as well as in fillGeneralInformation; in token registration
        // it is the registered address from onCreateView.
        emailTitle.setText(L.get("features//userprofile//label//lbl_email").concat("*"));
        mEmail.setText(mUserProfile.getEmail());

        // In token registration the address comes from the registration, so the field is made
        // non-focusable and drawn in black; the keyboard is then forced open after a 500 ms delay
        // posted on a Handler of the UI thread.
        if(mRegisteredMail != null && !mRegisteredMail.isEmpty()){
            mEmail.setFocusable(false);
             mEmail.setTextColor(getResources().getColor(R.color.black));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager=(InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInputFromWindow(mProfileLayout.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED,0);

                }
            },500);

        }

        passwordTitle.setText(L.get("features//userprofile//label//lbl_password").concat("*"));
        mPassword.setHint(L.get("features//userprofile//label//lbl_password_placeholder"));
        passwordRepeatTitle.setText(L.get("features//userprofile//label//lbl_password_repeat").concat("*"));

        View.OnFocusChangeListener onFocus = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        };


        // On first setup neither password field has focus, so both start with the masked hint in
        // the link colour.
        if (!mPassword.hasFocus() && !mPasswordRepeat.hasFocus()) {
            mPassword.setHint(DEFAULT_PW);
            mPasswordRepeat.setHint(DEFAULT_PW);
            mPassword.setHintTextColor(mColors.getCorporateLinkColor());
            mPasswordRepeat.setHintTextColor(mColors.getCorporateLinkColor());
        }

        // Shared by both password fields. Gaining focus swaps in the placeholder hint and shows
        // the password rules as a warning. Losing focus restores the masked hint and clears the
        // warning only when neither password field is focused and both are empty, so moving focus
        // from one password field to the other keeps the current state. Every change refreshes the
        // show-password alpha.
        View.OnFocusChangeListener onFocusPw = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(hasFocus){
                    Log.e(TAG, "has focus  - change hint information");

                    mPassword.setHint(L.get("features//UserProfile//Label//lbl_password_placeholder"));
                    mPasswordRepeat.setHint(L.get("features//UserProfile//Label//lbl_password_placeholder"));
                    mPassword.setHintTextColor(mColors.getSeparatorColor());
                    mPasswordRepeat.setHintTextColor(mColors.getSeparatorColor());

                    mCallbacks.warning(L.get("features//userprofile//label//lbl_password_info"));
                }
                else{
                    // Checking both fields lets focus move between the pair without the hint and
                    // warning flickering back.
                    if (!mPassword.isFocused() && !mPasswordRepeat.isFocused()) {

                        if(mPassword.length() == 0 && mPasswordRepeat.length() == 0) {
                            mCallbacks.warning("");

                            Log.e(TAG, "focus lost - change hint information to set default");
                            mPassword.setHint(DEFAULT_PW);
                            mPasswordRepeat.setHint(DEFAULT_PW);

                            mPassword.setHintTextColor(mColors.getCorporateBackgroundColor());
                            mPasswordRepeat.setHintTextColor(mColors.getCorporateBackgroundColor());
                        }
                    }

                }
                setShowHidePw();
            }
        };

        mPassword.setOnFocusChangeListener(onFocusPw);
        mPasswordRepeat.setOnFocusChangeListener(onFocusPw);

        mTitle.setOnFocusChangeListener(onFocus);
        mFirstName.setOnFocusChangeListener(onFocus);
        mLastName.setOnFocusChangeListener(onFocus);
        mCompany.setOnFocusChangeListener(onFocus);
        mPosition.setOnFocusChangeListener(onFocus);
        mCity.setOnFocusChangeListener(onFocus);
        mAboutMe.setOnFocusChangeListener(onFocus);
        mEmail.setOnFocusChangeListener(onFocus);

        // Lets the keyboard appear when the e-mail field takes focus; in token registration the
        // field cannot take focus at all.
        mEmail.setShowSoftInputOnFocus(true);

        View.OnClickListener showHidePw = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHidePassword();
            }
        };

        Utils.isKeyboardVisible(mDialog.getContext());

        showPW.setText(L.get("features//userprofile//label//lbl_show_password"));
        // The whole row is clickable, but showHidePassword only acts while a password field has
        // focus.
        mProfileLayout.findViewById(R.id.showPWLayout).setOnClickListener(showHidePw);

        titleTitle.setText(L.get("features//userprofile//label//lbl_title"));

        firstNameTitle.setText(L.get("features//userprofile//label//lbl_firstname").concat("*"));
        mFirstName.setHint(L.get("features//userprofile//label//lbl_firstname"));

        lastNameTitle.setText(L.get("features//userprofile//label//lbl_lastname").concat("*"));
        mLastName.setHint(L.get("features//userprofile//label//lbl_lastname"));


        // When company is disabled its row and divider are hidden, and postSettings leaves the
        // profile's company value unchanged.
        if(mGlobalPreferences.getUserProfileCompanyEnabled()) {
            companyTitle.setText(L.get("features//userprofile//label//lbl_company"));
        } else {
            mProfileLayout.findViewById(R.id.companyLayout).setVisibility(View.GONE);
            mProfileLayout.findViewById(R.id.companyDivider).setVisibility(View.GONE);

        }
        positionTitle.setText(L.get("features//userprofile//label//lbl_position"));
        cityTitle.setText(L.get("features//persons//persondetail//label//lbl_city"));
        aboutMeTitle.setText(L.get("features//userprofile//label//lbl_about_me"));
        mAboutMe.setHint(L.get("features//userprofile//label//lbl_about_me_placeholder"));

        // Only profile_convention makes these blocks visible here; fillConventionInformation, also
        // only run for that view, fills them.
        if (sCurrentView == EProfileViewType.profile_convention) {
            if(mGlobalPreferences.getMatchmakingEnabled()){
                mProfileLayout.findViewById(R.id.matchmakingInfoLabel).setVisibility(View.VISIBLE);
                mProfileLayout.findViewById(R.id.matchmakingTopDivider).setVisibility(View.VISIBLE);
                mProfileLayout.findViewById(R.id.matchmakingLayout).setVisibility(View.VISIBLE);
                mProfileLayout.findViewById(R.id.matchmakingBottomDivider).setVisibility(View.VISIBLE);
            }

            // The optional-settings block appears when either chat or public e-mail is enabled,
            // each checkbox follows its own flag, and the divider between them appears only when
            // both are on.
            if(mGlobalPreferences.getUserProfileEmailEnabled() || mGlobalPreferences.getChatEnabled()){
                MeaRegularTextView optionalInfoLabel = (MeaRegularTextView) mProfileLayout.findViewById(R.id.optionalInfoLabel);
                optionalInfoLabel.setTextColor(mColors.getLighterFontColor());
                optionalInfoLabel.setVisibility(View.VISIBLE);
                mProfileLayout.findViewById(R.id.optionalTopDivider).setVisibility(View.VISIBLE);
                mProfileLayout.findViewById(R.id.optionalBottomDivider).setVisibility(View.VISIBLE);
                mProfileLayout.findViewById(R.id.optionalLayout).setVisibility(View.VISIBLE);
            }

            if(mGlobalPreferences.getChatEnabled()){
                mProfileLayout.findViewById(R.id.chatCheckbox).setVisibility(View.VISIBLE);
            }

            if(mGlobalPreferences.getUserProfileEmailEnabled()){
                mProfileLayout.findViewById(R.id.emailCheckbox).setVisibility(View.VISIBLE);
            }

            if(mGlobalPreferences.getChatEnabled() && mGlobalPreferences.getUserProfileEmailEnabled()){
                mProfileLayout.findViewById(R.id.checkBoxDivider).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the ticket button only for a non-blank ticket value other than the literal "null". The
     * click hides the back and finish buttons and pushes a TicketFragment that receives the same
     * controller callbacks, so it can restore the title and buttons itself.
     */
    private void setTicketButton() {

        /* Only present Ticket Button if the User has a Ticket ;-) */
        if(mUserProfile.getPersonTicket() != null && !mUserProfile.getPersonTicket().equals("null") && !mUserProfile.getPersonTicket().trim().isEmpty()){
            MeaButton ticketBtn = (MeaButton) mProfileLayout.findViewById(R.id.ticketBtn);
            ticketBtn.setText(L.get("Features//UserProfile//Button//btn_show_ticket"));
            ticketBtn.setVisibility(View.VISIBLE);
            ticketBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallbacks.changeTitle(L.get("features//ticket//navigation//nav_item_title"));

                    mCallbacks.changeBackButton(false);
                    mCallbacks.changeFinishButton(false, false);

                    TicketFragment ticketFragment = new TicketFragment();
                    ticketFragment.setProfileControllerCallbacks(mCallbacks);
                    mCallbacks.changeFragment(ticketFragment, "", true);
                }
            });
        }
    }

    /**
     * Visibility follows the QR-code preference, but the click listener is set in either case; the
     * "qr-code" deep link in onResume checks visibility before clicking.
     */
    private void showQRButton() {
        Log.d(TAG, "showQRButton");

        MeaButton showQRCode = (MeaButton) mProfileLayout.findViewById(R.id.showQRCode);
        showQRCode.setText(L.get("features//userprofile//button//btn_show_qr"));
        if(mGlobalPreferences.getQrCodeMemberEnabled()){
            showQRCode.setVisibility(View.VISIBLE);
        }else{
            showQRCode.setVisibility(View.GONE);
        }

        showQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and finish buttons are hidden before switching, like the ticket button, so
                // the pushed QRCodeFragment starts with a bare toolbar.
                mCallbacks.changeTitle(L.get("features//userprofile//button//btn_show_qr"));

                mCallbacks.changeBackButton(false);
                mCallbacks.changeFinishButton(false, false);
                mCallbacks.changeFragment(new QRCodeFragment(), "", true);
            }
        });

    }

    /**
     * Detaches mTextWatcher from all ten fields; the two password fields never had it attached,
     * and removing an absent listener leaves a TextView unchanged. It runs before programmatic
     * setText calls so filled values are not taken as user edits.
     */
    private void removeTextWatcher(){
        if(mTextWatcher != null){
            mEmail.removeTextChangedListener(mTextWatcher);
            mPassword.removeTextChangedListener(mTextWatcher);
            mPasswordRepeat.removeTextChangedListener(mTextWatcher);
            mTitle.removeTextChangedListener(mTextWatcher);
            mFirstName.removeTextChangedListener(mTextWatcher);
            mLastName.removeTextChangedListener(mTextWatcher);
            mCompany.removeTextChangedListener(mTextWatcher);
            mPosition.removeTextChangedListener(mTextWatcher);
            mCity.removeTextChangedListener(mTextWatcher);
            mAboutMe.removeTextChangedListener(mTextWatcher);
        }
    }

    /**
     * Writes the profile into the fields with watchers detached, turns About Me into a
     * non-focusable link that opens ProfileDescriptionFragment, and builds the XING and LinkedIn
     * rows. The description editor works on mCachingHelper, which postSettings reads back.
     */
    private void fillGeneralInformation(){
        Log.d(TAG, "fillGeneralInformation");

        removeTextWatcher();

        mTitle.setText(mUserProfile.getTitle());
        mFirstName.setText(mUserProfile.getFirstName());
        mLastName.setText(mUserProfile.getLastName());
        mCompany.setText(mUserProfile.getCompany());
        mPosition.setText(mUserProfile.getPositionCompany());
        mCity.setText(mUserProfile.getMemberCity());
        mAboutMe.setTextColor(mColors.getCorporateLinkColor());
        // Not focusable, so the description cannot be typed here and is only changed in
        // ProfileDescriptionFragment.
        mAboutMe.setFocusable(false);
        mAboutMe.setText(Utils.prepareContent(mUserProfile.getMemberDesc(), mUserProfile.getMemberId()));

        mAboutMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.changeTitle("Edit Description");

                mCallbacks.changeBackButton(false);
                mCallbacks.changeFinishButton(false, false);
                // The same caching helper and profile object are handed over, so the edited
                // description is visible to postSettings through getDescription.
                mCallbacks.changeFragment(new ProfileDescriptionFragment(mCachingHelper, mCallbacks, mUserProfile), "", true);
            }
        });

        MeaRegularTextView socialInfoLabel = (MeaRegularTextView) mProfileLayout.findViewById(R.id.socialInfoLabel);

    /* Social Info */
        MeaRegularTextView xingTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.xingTitle);
        final MeaMenuIconTextView xingConnect = (MeaMenuIconTextView) mProfileLayout.findViewById(R.id.connectXing);
        final MeaMenuIconTextView xingEdit = (MeaMenuIconTextView) mProfileLayout.findViewById(R.id.editXing);
        final MeaMenuIconTextView xingDelete = (MeaMenuIconTextView) mProfileLayout.findViewById(R.id.deleteXing);

        MeaRegularTextView linkedInTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.linkedInTitle);
        final MeaMenuIconTextView linkedInConnect = (MeaMenuIconTextView) mProfileLayout.findViewById(R.id.connectLinkedIn);
        final MeaMenuIconTextView linkedInEdit = (MeaMenuIconTextView) mProfileLayout.findViewById(R.id.editLinkedIn);
        final MeaMenuIconTextView linkedInDelete = (MeaMenuIconTextView) mProfileLayout.findViewById(R.id.deleteLinkedIn);

        // The social section is made visible first and hidden again at the end when neither
        // network is enabled.
        socialInfoLabel.setText(L.get("features//userprofile//label//lbl_social_networks").toUpperCase());
        socialInfoLabel.setTextColor(mColors.getLighterFontColor());
        socialInfoLabel.setVisibility(View.VISIBLE);

        mProfileLayout.findViewById(R.id.socialTopDivider).setVisibility(View.VISIBLE);
        mProfileLayout.findViewById(R.id.socialBottomDivider).setVisibility(View.VISIBLE);
        mProfileLayout.findViewById(R.id.socialLayout).setVisibility(View.VISIBLE);
        mProfileLayout.findViewById(R.id.socialLayout).setBackgroundColor(mColors.getLighterBackgroundColor());


    /* If XING enabled -> set XING UI */
        if(mGlobalPreferences.getXingMemberEnabled()){
            xingTitle.setText(L.get("features//userprofile//label//lbl_xing"));
            xingTitle.setTextColor(mColors.getFontColor());

            // After the XING dialog confirms, the icons are re-derived from the profile's XING
            // value: non-empty shows edit and delete, empty shows connect. A confirmed dialog also
            // marks the profile unsaved and enables the save button.
            MeaDialogHelper.DialogCallback xingCallback = new MeaDialogHelper.DialogCallback() {
                @Override
                public void onPositiveButtonClicked() {
                    if(mUserProfile.getPersonXing() != null && !mUserProfile.getPersonXing().isEmpty()){
                        xingConnect.setVisibility(View.GONE);
                        xingEdit.setVisibility(View.VISIBLE);
                        xingDelete.setVisibility(View.VISIBLE);
                    }
                    else {
                        xingConnect.setVisibility(View.VISIBLE);
                        xingEdit.setVisibility(View.GONE);
                        xingDelete.setVisibility(View.GONE);
                    }

                    mCallbacks.setProfileChangedWithoutSave(true);
                    mCallbacks.changeFinishButton(true, true);
                    mFinishButton = true;
                    showSaveButton();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            };

            // Connect and edit open the same editing dialog; delete opens the delete dialog, and
            // all three report through xingCallback.
            View.OnClickListener createXingOnClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialog dialog = SocialDialogHelper.createDialog(SocialDialogHelper.eSOCIAL.XING, mUserProfile, xingCallback);
                    dialog.show();
                }
            };

            xingConnect.setText("\ueb14");
            xingConnect.setTextColor(mColors.getCorporateLinkColor());
            xingConnect.setOnClickListener(createXingOnClick);

            xingEdit.setText("\ue909");
            xingEdit.setTextColor(mColors.getCorporateLinkColor());
            xingEdit.setOnClickListener(createXingOnClick);

            xingDelete.setText("\ueabe");
            xingDelete.setTextColor(mColors.getCorporateLinkColor());
            xingDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialog dialog = SocialDialogHelper.createDeleteDialog(SocialDialogHelper.eSOCIAL.XING, mUserProfile, xingCallback);
                    dialog.show();
                }
            });

            // On first draw, a XING value other than null, empty or the literal "null" shows edit
            // and delete, otherwise connect.
            if(mUserProfile.getPersonXing() != null && !mUserProfile.getPersonXing().equals("null") && !mUserProfile.getPersonXing().isEmpty()){
                xingEdit.setVisibility(View.VISIBLE);
                xingDelete.setVisibility(View.VISIBLE);
            }
            else {
                xingConnect.setVisibility(View.VISIBLE);
            }
        }
        else {
            // Hides the row together with the divider shared with the LinkedIn row.
            mProfileLayout.findViewById(R.id.xingLayout).setVisibility(View.GONE);
            mProfileLayout.findViewById(R.id.socialDivider).setVisibility(View.GONE);
        }

    /* If LinkedIn enabled -> set LinkedIn UI */
        if(mGlobalPreferences.getLinkedInMemberEnabled()) {
            linkedInTitle.setText(L.get("features//userprofile//label//lbl_linkedin"));
            linkedInTitle.setTextColor(mColors.getFontColor());

            // Same logic as the XING callback, plus hiding the keyboard the dialog may have
            // opened.
            MeaDialogHelper.DialogCallback linkedInCallback = new MeaDialogHelper.DialogCallback() {
                @Override
                public void onPositiveButtonClicked() {

                    if(mUserProfile.getPersonLinkedIn() != null && !mUserProfile.getPersonLinkedIn().isEmpty()){
                        linkedInConnect.setVisibility(View.GONE);
                        linkedInEdit.setVisibility(View.VISIBLE);
                        linkedInDelete.setVisibility(View.VISIBLE);
                    }
                    else {
                        linkedInConnect.setVisibility(View.VISIBLE);
                        linkedInEdit.setVisibility(View.GONE);
                        linkedInDelete.setVisibility(View.GONE);
                    }

                    mCallbacks.setProfileChangedWithoutSave(true);
                    mCallbacks.changeFinishButton(true, true);
                    mFinishButton = true;
                    Utils.hideKeyboard(mProfileLayout, mActivity);
                    showSaveButton();
                }

                @Override
                public void onNegativeButtonClicked() {
                }
            };

            View.OnClickListener createLinkedInOnClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialog dialog = SocialDialogHelper.createDialog(SocialDialogHelper.eSOCIAL.LINKEDIN, mUserProfile, linkedInCallback);
                    dialog.show();
                }
            };

            linkedInConnect.setText("\ueb14");
            linkedInConnect.setTextColor(mColors.getCorporateLinkColor());
            linkedInConnect.setOnClickListener(createLinkedInOnClick);

            linkedInEdit.setText("\ue909");
            linkedInEdit.setTextColor(mColors.getCorporateLinkColor());
            linkedInEdit.setOnClickListener(createLinkedInOnClick);

            linkedInDelete.setText("\ueabe");
            linkedInDelete.setTextColor(mColors.getCorporateLinkColor());
            linkedInDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialog dialog = SocialDialogHelper.createDeleteDialog(SocialDialogHelper.eSOCIAL.LINKEDIN, mUserProfile, linkedInCallback);
                    dialog.show();
                }
            });

            // Same rule as for XING: a value other than null, empty or "null" shows edit and
            // delete, otherwise connect.
            if(mUserProfile.getPersonLinkedIn() != null && !mUserProfile.getPersonLinkedIn().equals("null") && !mUserProfile.getPersonLinkedIn().isEmpty()){
                linkedInEdit.setVisibility(View.VISIBLE);
                linkedInDelete.setVisibility(View.VISIBLE);
            }
            else {
                linkedInConnect.setVisibility(View.VISIBLE);
            }
        }
        else {
            mProfileLayout.findViewById(R.id.linkedInLayout).setVisibility(View.GONE);
            mProfileLayout.findViewById(R.id.socialDivider).setVisibility(View.GONE);
        }

        // With neither network enabled the label, dividers and layout of the whole section are
        // hidden.
        if(!mGlobalPreferences.getXingMemberEnabled() && !mGlobalPreferences.getLinkedInMemberEnabled()){
            mProfileLayout.findViewById(R.id.socialInfoLabel).setVisibility(View.GONE);
            mProfileLayout.findViewById(R.id.socialTopDivider).setVisibility(View.GONE);
            mProfileLayout.findViewById(R.id.socialLayout).setVisibility(View.GONE);
            mProfileLayout.findViewById(R.id.socialBottomDivider).setVisibility(View.GONE);
        }
    }

    /**
     * Run only for profile_convention. Rebuilds the offer and search tag chips of the current
     * member from the local database and opens TagsFragment on tap; it also sets up the chat and
     * public-e-mail checkboxes, whose changes write "yes" or "no" into the profile and enable
     * saving.
     */
    private void fillConventionInformation() {
        if(mGlobalPreferences.getMatchmakingEnabled()){
            MeaRegularTextView matchmakingLabel = (MeaRegularTextView) mProfileLayout.findViewById(R.id.matchmakingInfoLabel);
            MeaRegularTextView offerTagLabel = (MeaRegularTextView) mProfileLayout.findViewById(R.id.offerTagLabel);
            MeaRegularTextView searchTagLabel = (MeaRegularTextView) mProfileLayout.findViewById(R.id.searchTagLabel);
            net.caldetra.mea.view.customViews.FlowLayout offerLayout = (FlowLayout) mProfileLayout.findViewById(R.id.offerTagsLayout);
            FlowLayout searchLayout = (FlowLayout) mProfileLayout.findViewById(R.id.searchTagsLayout);

            matchmakingLabel.setTextColor(mColors.getLighterFontColor());
            matchmakingLabel.setText(L.get("features//userprofile//label//lbl_matchmaking_headline"));
            offerTagLabel.setText(L.get("features//userprofile//label//lbl_own_tags"));
            searchTagLabel.setText(L.get("features//userprofile//label//lbl_search_tags"));

            PersonQueries personQueries = new PersonQueries();
            // The tag type strings select the two lists for the member: "ownTag" for offers and
            // "searchTag" for searches.
            List<Tag> myOfferTagList = personQueries.getTagsFromPerson(mUserProfile.getMemberId(), "ownTag");
            List<Tag> mySearchTagList = personQueries.getTagsFromPerson(mUserProfile.getMemberId(), "searchTag");

            // onStart runs again after returning from a pushed fragment, so the chip layouts are
            // emptied first to avoid adding the same tags twice.
            offerLayout.removeAllViews();
            searchLayout.removeAllViews();

            addTagsToLayout(offerLayout, myOfferTagList);
            addTagsToLayout(searchLayout, mySearchTagList);

            mProfileLayout.findViewById(R.id.matchmakingLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallbacks.changeFragment(new TagsFragment(mCallbacks), "TagsFragment", true);
                }
            });
        }


        CheckBox chatCheckBox = (CheckBox) mProfileLayout.findViewById(R.id.chatCheckbox);
        CheckBox emailCheckBox = (CheckBox) mProfileLayout.findViewById(R.id.emailCheckbox);

        if(mGlobalPreferences.getChatEnabled() || mGlobalPreferences.getUserProfileEmailEnabled()) {
            MeaRegularTextView optionalLabel = (MeaRegularTextView) mProfileLayout.findViewById(R.id.optionalInfoLabel);
            optionalLabel.setText(L.get("features//userprofile//label//lbl_optional_settings_headline"));
        }

        if (mGlobalPreferences.getChatEnabled()) {

            // Below API 17 the right padding is reduced by the scaled scrollbar width. Example: a
            // 16 px margin and a 4 px scrollbar give 16 px left and 12 px right padding.
            if (Build.VERSION.SDK_INT < 17) {
                ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
                if (viewConfiguration != null) {
                    chatCheckBox.setPadding((int)getResources().getDimension(R.dimen.profile_data_margin), 0,
                            (int)getResources().getDimension(R.dimen.profile_data_margin)-viewConfiguration.getScaledScrollBarSize(), 0);
                }
            }
            else {
                chatCheckBox.setPadding((int)getResources().getDimension(R.dimen.profile_data_margin), 0,
                        (int)getResources().getDimension(R.dimen.profile_data_margin), 0);
            }

            chatCheckBox.setLabel(L.get("features//userprofile//label//lbl_chat_activ"));
            // Only the exact string "yes" checks the box; null or any other value leaves it
            // unchecked. On first setup the listener is attached after this, so the initial state
            // is not reported as a change.
            if (mUserProfile.getChat() != null && mUserProfile.getChat().equals("yes")) {
                chatCheckBox.setChecked(true);
            }

            chatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The profile field is updated at once but only sent when the form is saved.
                    String s = isChecked ? "yes" : "no";
                    mUserProfile.setChat(s);

                    mCallbacks.setProfileChangedWithoutSave(true);
                    mCallbacks.changeFinishButton(true, true);
                    mFinishButton = true;
                    showSaveButton();
                }
            });
        }

        // Same padding rule and "yes"/"no" handling as the chat checkbox, applied to the public
        // e-mail flag.
        if(mGlobalPreferences.getUserProfileEmailEnabled()) {

            if (Build.VERSION.SDK_INT < 17) {
                ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
                if (viewConfiguration != null) {
                    emailCheckBox.setPadding((int)getResources().getDimension(R.dimen.profile_data_margin), 0,
                            (int)getResources().getDimension(R.dimen.profile_data_margin)-viewConfiguration.getScaledScrollBarSize(), 0);
                }
            }
            else {
                emailCheckBox.setPadding((int)getResources().getDimension(R.dimen.profile_data_margin), 0,
                        (int)getResources().getDimension(R.dimen.profile_data_margin), 0);
            }

            emailCheckBox.setLabel(L.get("features//userprofile//label//lbl_email_public"));
            if (mUserProfile.getEmailFlag() != null && mUserProfile.getEmailFlag().equals("yes")) {
                emailCheckBox.setChecked(true);
            }

            emailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String s = isChecked ? "yes" : "no";
                    mUserProfile.setEmailFlag(s);

                    mCallbacks.setProfileChangedWithoutSave(true);
                    mCallbacks.changeFinishButton(true, true);
                    mFinishButton = true;
                    showSaveButton();
                }
            });

        }

        chatCheckBox.setBorders(0);
        emailCheckBox.setBorders(0);
    }

    /**
     * Adds one single-line, upper-cased chip per tag to the layout, with text ellipsized at the
     * end, 11 sp text and padding of 10, 3, 10 and 4 dp converted to pixels. An empty list adds
     * nothing.
     */
    private void addTagsToLayout(FlowLayout layout, List<Tag> tagList) {
        for (Tag current : tagList) {
            MeaRegularTextView currentItem = new MeaRegularTextView(mActivity);
            LayerDrawable shapeDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.rounded_corner_tag_profile);
            GradientDrawable borderShape = (GradientDrawable) shapeDrawable.findDrawableByLayerId(R.id.border);
            GradientDrawable bgShape = (GradientDrawable) shapeDrawable.findDrawableByLayerId(R.id.background);
            borderShape.setColor(mColors.getSeparatorColor());
            bgShape.setColor(mColors.getBackgroundColor());

            currentItem.setText(current.getName().toUpperCase());
            currentItem.setTextSize(11);

            // setBackground exists only from API 16; older versions use setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                currentItem.setBackground(shapeDrawable);
            } else {
                currentItem.setBackgroundDrawable(shapeDrawable);
            }
            currentItem.setPadding((int) Utils.convertDpToPixel(10), (int) Utils.convertDpToPixel(3), (int) Utils.convertDpToPixel(10), (int) Utils.convertDpToPixel(4));

            currentItem.setMaxLines(1);
            currentItem.setEllipsize(TextUtils.TruncateAt.END);
            currentItem.setSingleLine(true);
            currentItem.setTextColor(mColors.getFontColor());

            layout.addView(currentItem);
        }
    }

    /**
     * Half alpha marks the button as inactive while mFinishButton is false. The listener is
     * replaced on every call and checks mFinishButton at click time, then hides the keyboard and
     * runs finishSetup.
     */
    private void showSaveButton() {
        Log.d(TAG, "showSaveButton");

        MeaButton save = (MeaButton) mProfileLayout.findViewById(R.id.saveButton);

        if(!mFinishButton){
            save.setAlpha((float) 0.5);
        }
        else {
            save.setAlpha(1);
        }

        if(sCurrentView == EProfileViewType.global) {
            save.setText(L.get("generalui//button//btn_finish"));
        }
        else {
            save.setText(L.get("generalui//button//btn_save"));
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mFinishButton){
                    Utils.hideKeyboard(mProfileLayout, mActivity);
                    finishSetup();
                }
            }
        });
    }

    /**
     * The click reads the session identifier first, because SessionController.logout follows. It
     * then clears notifications, news sync state, user data and the stay-logged flag, resets the
     * main menu and convention selection for convention views, sends the logout request with the
     * saved id, resets the cache, dismisses the dialog and replaces the back stack with the splash
     * screen.
     */
    private void showLogoutButton() {
        mProfileLayout.findViewById(R.id.logoutDivider).setVisibility(View.VISIBLE);
        mProfileLayout.findViewById(R.id.logoutButtonLayout).setVisibility(View.VISIBLE);

        ImageView icon = (ImageView) mProfileLayout.findViewById(R.id.logoutIcon);
        MeaRegularTextView logout = (MeaRegularTextView) mProfileLayout.findViewById(R.id.logoutTitle);

        logout.setText(L.get("features//userprofile//button//btn_logout"));
        logout.setTextColor(Color.RED);

        icon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);

        mProfileLayout.findViewById(R.id.logoutButtonLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when no session exists, in which case no logout request is sent.
                final String logoutSessionId = mSessionController.isLoggedIn() ? mSessionController.getLoginData().getIdentifier() : null;
                NotificationQueries.getInstance().deleteNotifications();

                GlobalPreferences.getInstance().resetNewsSync();
                UserQueries.getInstance().deleteAllUserData();
                SessionController.getInstance().logout();
                MeaUserManager.getInstance().getCurrentUserPreferences().setStayLogged(false);

                if(sCurrentView == EProfileViewType.profile_convention) {
                    MainMenuFragment.clearMenuNotifiers();

                    if(MainMenuFragment.isMainMenuFragmentInitialized())
                    {
                        // The profile database sync is flagged before the menu is reset, and only
                        // when the main menu was initialized.
                        GlobalPreferences.getInstance().setNeedProfileDBSync(true);
                        MainMenuFragment.getInstance().resetMenu();
                        MainMenuFragment.reset();
                    }

                    mColors.updateAll();
                    mGlobalPreferences.clearConventionHistory();
                    mGlobalPreferences.setCurrentConvention("");
                }

                if(logoutSessionId != null) {
                    sendLogoutRequest(logoutSessionId);
                }

                // Cache, dialog and the rest of the screen state are cleared before the splash
                // screen replaces the back stack, so nothing of this profile outlives the logout.
                mCachingHelper.resetCache();
                mDialog.dismiss();
                L.resetLocalization();
                mViewController.clearBackStack();
                mViewController.changeFragment(new SplashscreenGlobalFragment(), false, false);
            }
        });
    }

    /**
     * Each time interrupted() is called on a request, another one with the same session id is
     * started; there is no retry count or delay here.
     */
    private void sendLogoutRequest(final String sessionId) {
        new LogoutRequest(sessionId) {
            @Override
            protected void interrupted() {
                sendLogoutRequest(sessionId);
            }
        }.execute();
    }


    /**
     *  Set the TextWatcher to each InputField
     */

    private void initTextWatcher() {
        // Builds fresh watchers on every resume. Both enable saving on the first change and redraw
        // the letter tile from the typed names while no real photo is shown; the password watcher
        // also refreshes the show-password alpha.
        Log.d(TAG, "initTextWatcher");

        // Held as a local so the anonymous watchers can pass the fragment to MeaGlide.
        final Fragment fragment = this;

        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Only the first change after setup reaches the controller; later edits skip this
                // block because mFinishButton stays true.
                if(!mFinishButton){
                    mFinishButton = true;
                    Log.d(TAG, "afterTextChanged - setProfileChangedWithoutSave true");

                    mCallbacks.setProfileChangedWithoutSave(true);
                    mCallbacks.changeFinishButton(true, true);
                    showSaveButton();
                }

                // Redraws only when there is no saved photo (null, empty or "null") or it was
                // deleted, no bitmap is picked, and one name is at most one character long.
                // Example: typing "A" into an empty first name redraws the tile; once both names
                // are two characters or longer typing no longer redraws it.
                if((mUserProfile.getPhoto() == null || mUserProfile.getPhoto().isEmpty() || mUserProfile.getPhoto().equals("null") || mImageDeleted) && (mLastName.length() <= 1 || mFirstName.length() <= 1) && mBitImage == null) {
                    Bitmap bitmap = getLetterTile(mFirstName.getText().toString(), mLastName.getText().toString());
                    MeaGlide.with(fragment).load("").apply(new RequestOptions().placeholder(new BitmapDrawable(mActivity.getResources(), bitmap)).dontAnimate()).into(mPersonIcon);
                }
            }

        };

        mPwInputObserver = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {

                // Refreshed on each password change as well as on focus changes.
                setShowHidePw();

                if(!mFinishButton){
                    mFinishButton = true;
                    
                    mCallbacks.setProfileChangedWithoutSave(true);
                    mCallbacks.changeFinishButton(true, true);
                    showSaveButton();
                }

                if((mUserProfile.getPhoto() == null || mUserProfile.getPhoto().isEmpty() || mUserProfile.getPhoto().equals("null") || mImageDeleted) && (mLastName.length() <= 1 || mFirstName.length() <= 1) && mBitImage == null) {
                    Bitmap bitmap = getLetterTile(mFirstName.getText().toString(), mLastName.getText().toString());
                    MeaGlide.with(fragment).load("").apply(new RequestOptions().placeholder(new BitmapDrawable(mActivity.getResources(), bitmap)).dontAnimate()).into(mPersonIcon);
                }
            }

        };

        // The password fields get mPwInputObserver instead of mTextWatcher; onPause removes both
        // kinds.
        mEmail.addTextChangedListener(mTextWatcher);
        mPassword.addTextChangedListener(mPwInputObserver);
        mPasswordRepeat.addTextChangedListener(mPwInputObserver);
        mTitle.addTextChangedListener(mTextWatcher);
        mFirstName.addTextChangedListener(mTextWatcher);
        mLastName.addTextChangedListener(mTextWatcher);
        mCompany.addTextChangedListener(mTextWatcher);
        mPosition.addTextChangedListener(mTextWatcher);
        mCity.addTextChangedListener(mTextWatcher);
        mAboutMe.addTextChangedListener(mTextWatcher);
    }
    /**
     *
     *  get Profile ImageView or a nice Tile
     *
     * @param firstName
     * @param lastName
     */
    private Bitmap getLetterTile(String firstName, String lastName) {
        // Blank or whitespace-only names are replaced by the first-name and last-name label
        // strings, so the tile always gets two non-empty values. Example: a first name of spaces
        // and a last name of "Lee" gives the first-name label and "Lee".
        Log.d(TAG, "getLetterTile: "+firstName+" "+lastName);
    /* Tile Placeholders if 1st or last name are null */
        String firstDummy = L.get("features//userprofile//label//lbl_firstname");
        String lastDummy = L.get("features//userprofile//label//lbl_lastname");


        if(firstName != null && !firstName.trim().isEmpty()) firstDummy = firstName;
        if(lastName != null && !lastName.trim().isEmpty()) lastDummy = lastName;

        return new LetterTileProvider(mActivity).getLetterTile(firstDummy, lastDummy);
    }


    /**
     * Drawn at half alpha unless a password field has focus, matching showHidePassword, which only
     * acts then.
     */
    private void setShowHidePw(){

        LinearLayout showHidePwLayout = (LinearLayout) mProfileLayout.findViewById(R.id.showPWLayout);

        if ((!mPassword.hasFocus() && !mPasswordRepeat.hasFocus())) {
            showHidePwLayout.setAlpha((float) 0.5);
        }
        else {
            showHidePwLayout.setAlpha(1);
        }
    }

    /**
     * Acts only while one of the password fields has focus. The label text doubles as the toggle
     * state: while it reads the show-password string, both fields become visible text and the
     * label switches to the hide string, and otherwise back. setInputType gives password types a
     * monospace typeface, so the label's typeface is copied back and the cursor moved to the end
     * of each field.
     */
    private void showHidePassword(){
        if(mPassword.hasFocus() || mPasswordRepeat.hasFocus()) {
            MeaIconImageView eyeIcon = (MeaIconImageView) mProfileLayout.findViewById(R.id.eyeIcon);
            MeaRegularTextView showPW = (MeaRegularTextView) mProfileLayout.findViewById(R.id.showPWTitle);

            if (showPW.getText().equals(L.get("features//userprofile//label//lbl_show_password"))) {
                eyeIcon.setImageResource(R.drawable.pw_invisible);
                showPW.setText(L.get("features//userprofile//label//lbl_hide_password"));

                mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mPasswordRepeat.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                eyeIcon.setImageResource(R.drawable.pw_visible);
                showPW.setText(L.get("features//userprofile//label//lbl_show_password"));

                mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mPasswordRepeat.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            mPassword.setTypeface(showPW.getTypeface());
            mPasswordRepeat.setTypeface(showPW.getTypeface());

            mPassword.setSelection(mPassword.getText().length());
            mPasswordRepeat.setSelection(mPasswordRepeat.getText().length());
        }
    }


    /**
     * Caches the nine typed values and the current info-bar message, detaches both watchers so the
     * restore in onResume is not taken as editing, and clears the error bar. About Me is not
     * cached here; its text goes through the description editor. Without a profile the fields were
     * never looked up, so all of this is skipped.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "onPause");

        if(mUserProfile != null) {
            mCachingHelper.cacheGerneralInformation(mTitle.getText().toString(),
                    mFirstName.getText().toString(),
                    mLastName.getText().toString(),
                    mCompany.getText().toString(),
                    mPosition.getText().toString(),
                    mCity.getText().toString(),
                    mEmail.getText().toString(),
                    mPassword.getText().toString(),
                    mPasswordRepeat.getText().toString());

            mCachingHelper.setInfoBarCache(mCallbacks.getError());

            if(mPwInputObserver != null) {
                mPassword.removeTextChangedListener(mPwInputObserver);
                mPasswordRepeat.removeTextChangedListener(mPwInputObserver);
            }
            removeTextWatcher();

            mCallbacks.error("");
        }
        super.onPause();
    }

    /**
     * Unregisters the back listener and resets the cache, but only when a profile existed and the
     * helper was filled.
     */
    @Override
    public void onDestroy() {
        mActivity.removeBackButtonListener(this);

        if(mUserProfile != null) {
           mCachingHelper.resetCache();
        }
        super.onDestroy();
    }

    /**
     * Checks e-mail, first name, last name and passwords in that order, drawing each failing field
     * or label in failColor and each valid one in its normal colour. The error bar keeps the last
     * failing message, and more than one failure replaces it with a general invalid-data message.
     * Returns true only with zero failures. Example: a bad e-mail plus an empty last name give
     * countError 2 and the general message.
     */
    private boolean inputErrorHandling(){
        Log.d(TAG, "inputErrorHandling");
        int countError = 0;

        // Clears the previous message first so a now-valid form does not keep an old error.
        mCallbacks.error("");

        String emailString = mEmail.getText().toString().trim();
        String firstNameString = mFirstName.getText().toString().trim();
        String lastNameString = mLastName.getText().toString().trim();
        String currentError;

        MeaRegularTextView firstNameTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.firstNameTitle);
        MeaRegularTextView emailTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.emailTitle);
        MeaRegularTextView lastNameTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.lastNameTitle);

        MeaRegularTextView passwordTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.passwordTitle);
        MeaRegularTextView passwordRepeatTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.passwordRepeatTitle);

    /* Check e-mail availability and format */
        currentError = emailErrorHandling(emailString);
        // The check helpers return an error message, with an empty string meaning the input is
        // valid.
        if(!currentError.isEmpty()) {
            mCallbacks.error(currentError);
            mEmail.setTextColor(getResources().getColor(R.color.failColor));
            emailTitle.setTextColor(getResources().getColor(R.color.failColor));
            countError++;

        }
        else {
            // A valid e-mail is drawn in the plain font colour for the global view and in the link
            // colour otherwise.
            if(sCurrentView == EProfileViewType.global) {
                mEmail.setTextColor(mColors.getFontColor());
            }
            else {
                mEmail.setTextColor(mColors.getCorporateLinkColor());
            }

            emailTitle.setTextColor(getResources().getColor(R.color.black));
        }


        /* Check Firstname availability and format */
        currentError = inputErrorStringHandling(firstNameString, true);
        if(!currentError.isEmpty()) {
            mFirstName.setTextColor(getResources().getColor(R.color.failColor));
            firstNameTitle.setTextColor(getResources().getColor(R.color.failColor));
            mCallbacks.error(currentError);
            countError++;
        }
        else {
            mFirstName.setTextColor(mColors.getCorporateLinkColor());
            firstNameTitle.setTextColor(mColors.getFontColor());
        }


        /* Check Lastname availability and format */
        currentError = inputErrorStringHandling(lastNameString, false);
        if(!currentError.isEmpty()) {
            mLastName.setTextColor(getResources().getColor(R.color.failColor));
            lastNameTitle.setTextColor(getResources().getColor(R.color.failColor));
            mCallbacks.error(currentError);
            countError++;
        }
        else {
            mLastName.setTextColor(mColors.getCorporateLinkColor());
            lastNameTitle.setTextColor(mColors.getFontColor());
        }

    /* Check password and password repeat availability and match */
        if(sCurrentView != EProfileViewType.global && profileAction != ProfileActions.pw_expiration) {
            // The third argument is false only when the view type is not global and no password
            // expiry is pending; the global view and the expiry flow pass true.
            currentError = passwordErrorHandling(mPassword.getText().toString().trim(), mPasswordRepeat.getText().toString().trim(), false);
        }
        else {
            currentError = passwordErrorHandling(mPassword.getText().toString().trim(), mPasswordRepeat.getText().toString().trim(), true);
        }

    /* present Error on Screen if false */
        if(currentError.endsWith("_1")) {
            // A result ending in "_1" marks only the password label and one ending in "_2" only
            // the repeat label; the displayed message drops the last three characters. Any other
            // non-empty result marks both labels.
            passwordTitle.setTextColor(getResources().getColor(R.color.failColor));
            mCallbacks.error(currentError.substring(0, currentError.length()-3));
            countError++;
        }
        else if(currentError.endsWith("_2")){
            passwordRepeatTitle.setTextColor(getResources().getColor(R.color.failColor));
            mCallbacks.error(currentError.substring(0, currentError.length()-3));
            countError++;
        }
        else if(!currentError.isEmpty()) {
            passwordTitle.setTextColor(getResources().getColor(R.color.failColor));
            passwordRepeatTitle.setTextColor(getResources().getColor(R.color.failColor));
            mCallbacks.error(currentError);
            countError++;
        }
        else {
            passwordTitle.setTextColor(mColors.getFontColor());
            passwordRepeatTitle.setTextColor(mColors.getFontColor());
        }


        /* present a combined Error on Screen if more than one input is invalid */
        if(countError == 0) {
            // A valid form clears the bar, so a success leaves no leftover message.
            mCallbacks.error("");
            return true;
        }
        else {
            if(countError > 1) {
                mCallbacks.error(L.get("features//userprofile//alert//alertmessage//alert_msg_invalid_data"));
            }

            return false;
        }
    }

    /**
     * Copies the form into mUserProfile and hands it to the controller. A changed, deleted picture
     * clears photo and thumbnail; a changed, kept picture is Base64-encoded on a background task
     * with the full loading indicator on before posting; otherwise the profile is posted at once.
     * Password and confirmation are set only when either field holds text, so a save without
     * password input leaves them as they were.
     */
    private void postSettings() {

        if(mImageDeleted == true && mImageHasChanged == true)
        {
            mUserProfile.setPhoto("");
            mUserProfile.setThumbnail("");
        }

        mUserProfile.setTitle(mTitle.getText().toString());
        mUserProfile.setFirstName(mFirstName.getText().toString());
        mUserProfile.setLastName(mLastName.getText().toString());

        if(mGlobalPreferences.getUserProfileCompanyEnabled()){
            mUserProfile.setCompany(mCompany.getText().toString());
        }

        mUserProfile.setPositionCompany(mPosition.getText().toString());
        mUserProfile.setMemberCity(mCity.getText().toString());

        // Only a description set through the description editor replaces the profile's
        // description.
        if(mCachingHelper.getDescription() != null) mUserProfile.setMemberDesc(mCachingHelper.getDescription());

        if(mPassword.getText().length() != 0 || mPasswordRepeat.getText().length() != 0) {
            mUserProfile.setPassword(mPassword.getText().toString());
            mUserProfile.setPasswordConfirm(mPasswordRepeat.getText().toString());
        }

        // In token registration the e-mail field is sent as the registered mail and the token
        // joined by ";", in the form mail;token, instead of the field's text.
        if(mToken != null) {
            mUserProfile.setEmail(mRegisteredMail+";"+mToken);
        }
        else {
            mUserProfile.setEmail(mEmail.getText().toString());
        }

        Log.d(TAG, "postSettings - setProfileChangedWithoutSave false");
        // Cleared before posting, including before the asynchronous encode finishes.
        mCallbacks.setProfileChangedWithoutSave(false);

        if(mImageDeleted == false && mImageHasChanged == true) {
            // A changed, not-deleted picture with no bitmap means the decode failed; a Sentry
            // warning carries the collected debug lines and both flags, the invalid-data error is
            // shown and nothing is posted.
            if(mBitImage == null) {
                Sentry.SentryEventBuilder builder = new Sentry.SentryEventBuilder();
                builder.setLevel(Sentry.SentryEventLevel.WARNING);
                builder.setMessage("try to convert null bitmap to base64 for profile image"+profileImgDebugString
                + "\n\nmImageDeleted: "+ mImageDeleted
                        +"\nmImageHasChanged: "+mImageHasChanged);
                Sentry.captureEvent(builder);

                mCallbacks.error(L.get("features//userprofile//alert//alertmessage//alert_msg_invalid_data"));
            }
            else {
                mCallbacks.setFullLoadingIndicator(true);

                new ImageToBase64(new ImageToBase64.ImgBase64Callbacks() {
                    @Override
                    public void finishConverting(boolean success, String res) {

                        // On success the photo field is replaced by the Base64 string and the
                        // loading indicator is left on for postProfile; on failure it is turned
                        // off and the invalid-data error shown.
                        if(success) {
                            mUserProfile.setPhoto(res);
                            mCallbacks.postProfile(mUserProfile, mImageHasChanged);
                        }
                        else {
                            mCallbacks.setFullLoadingIndicator(false);
                            mCallbacks.error(L.get("features//userprofile//alert//alertmessage//alert_msg_invalid_data"));
                        }

                    }
                }).execute(mBitImage);
            }

        }
        else {
            mCallbacks.postProfile(mUserProfile, mImageHasChanged);
        }
    }

    /**
     * Posts only when validation passes, then unregisters from activity results and resets the
     * cache. postSettings reads the description from the cache before resetCache runs, even when
     * the picture is still being encoded afterwards. Returns false on both paths.
     */
    private boolean finishSetup() {
        if(inputErrorHandling()) {
            mActivity.setFragmentForCustomActivityResult(null);
            postSettings();
            mCachingHelper.resetCache();
        }

        return false;
    }

/**
 *  Execute the image selection on the mobile device
 */

    public Intent showPopup(){
        // Builds a chooser with a gallery picker, ACTION_PICK below API 19 and
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE from API 19, plus a camera capture intent as
        // extra initial intent. An old temporary file is deleted first, and both intents get the
        // same EXTRA_OUTPUT uri, which later serves as crop source and destination.
        Log.d(TAG , "showPopup");

        Intent k ;
        if(Build.VERSION.SDK_INT < 19) {
            k = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            k.setType("image/*");
        }
        else {
            k = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            k.setType("image/*");
            k.addCategory(Intent.CATEGORY_OPENABLE);
        }
        Intent cam = new Intent("android.media.action.IMAGE_CAPTURE");
        File file = new File(Environment.getExternalStorageDirectory(), "/mea_temporay_camera_person_photo.png");
        if(file.exists()){
            file.delete();
        }
        // Stored in the field so onActivityResult and ProfileImgTask can find the camera output
        // after the picker returns.
        mOutputFileUri = Uri.fromFile(file);
        k.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
        cam.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
        String pickTitle = "Select or take a new Picture";

    /* Create chooser of external Gallery or Camera app */
        Intent chooserIntent = Intent.createChooser(k, pickTitle);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                new Intent[]{cam});
        return chooserIntent;
    }

    /**
     * Gallery-only picker, used when the camera permission is denied. mOutputFileUri keeps
     * whatever showPopup last set, or gets the same temporary file if it is not set yet.
     */
    public Intent showExternalStorage(){
        // Same picker choice as showPopup, without the camera intent.
        Intent k ;
        if(Build.VERSION.SDK_INT < 19) {
            k = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            k.setType("image/*");
        }
        else {
            k = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            k.setType("image/*");
            k.addCategory(Intent.CATEGORY_OPENABLE);

        }
        if(mOutputFileUri == null) {
            mOutputFileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/mea_temporay_camera_person_photo.png"));
        }
        k.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
        return k;
    }

    /**
     *  Remove image and call UpdateProfilePicture
     */
    private void deleteProfileImage()
    {
        // Drops the picked bitmap and deletes the temporary file. mOutputFileUri is cleared only
        // when the file existed; with a null uri getPath throws inside the try and only a log line
        // is written. The picture is then marked deleted and changed, saving is enabled and the
        // view falls back to the letter tile.
        if (mBitImage != null) {mBitImage = null;}
        try {
            final File testFile = new File(mOutputFileUri.getPath());
            if(testFile.exists()) {
                mOutputFileUri = null;
            }
            testFile.delete();
        }
        catch(Exception e)
        {
            Log.e("ProfileBannerHelper", "*** Error During Image Deleting ***");
        }

        mImageDeleted = true;
        mImageHasChanged = true;
        Log.d(TAG, "deleteProfileImage - setProfileChangedWithoutSave true");
        mCallbacks.setProfileChangedWithoutSave(true);
        mCallbacks.changeFinishButton(true, true);

        // Delete is hidden at once; updateProfilePicture also hides the divider because mBitImage
        // is now null.
        mProfileLayout.findViewById(R.id.deleteImage).setVisibility(View.GONE);

        updateProfilePicture();
    }

    /**
     * While an image operation runs, hides the picture and shows a progress circle tinted with the
     * link colour. Otherwise it hides the circle and shows either the picked bitmap, clearing
     * mImageDeleted and showing delete, or a letter tile, built from the typed names after a
     * delete and from the saved names otherwise, hiding delete.
     */
    public void updateProfilePicture() {
        Log.d(TAG, "updateProfilePicture");

        if(mImageOperationsRunning) {
            mPersonIcon.setVisibility(View.INVISIBLE);
            ProgressBar progressBar = (ProgressBar) mProfileLayout.findViewById(R.id.loadingProgressCircle);
            progressBar.getIndeterminateDrawable().setColorFilter(mColors.getCorporateLinkColor(), android.graphics.PorterDuff.Mode.SRC_ATOP);
            progressBar.setVisibility(View.VISIBLE);

        }
        else {

            mProfileLayout.findViewById(R.id.loadingProgressCircle).setVisibility(View.GONE);

    /* reset Placeholder Bitmap to letter tile */
            Bitmap placeholder;

            if (mBitImage == null) {
                if(mImageDeleted == true) {
                    placeholder = getLetterTile(mFirstName.getText().toString(), mLastName.getText().toString());
                }
                else {
                    placeholder = getLetterTile(mUserProfile.getFirstName(), mUserProfile.getLastName());
                }

                mProfileLayout.findViewById(R.id.deleteImage).setVisibility(View.GONE);
                mProfileLayout.findViewById(R.id.buttonBorder).setVisibility(View.GONE);

            } else {
                placeholder = mBitImage;
                mProfileLayout.findViewById(R.id.deleteImage).setVisibility(View.VISIBLE);
                mProfileLayout.findViewById(R.id.buttonBorder).setVisibility(View.VISIBLE);

                mImageDeleted = false;
            }

            mPersonIcon.setVisibility(View.VISIBLE);
            MeaGlide.with(this).load("").apply(new RequestOptions().placeholder(new BitmapDrawable(mActivity.getResources(), placeholder)).dontAnimate()).into(mPersonIcon);
        }
    }

    /**
     * Returning from system settings loads the stored deep-link target for onResume. An OK result
     * with code 1 or UCrop.REQUEST_CROP continues the picture flow, and any other non-OK result
     * ends the image operation and redraws. Exceptions are only logged and drop the bitmap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == SystemSettingsDialog.RequestSystemSettings) {
                deeplinkTarget = GlobalPreferences.getInstance().getSystemSettingOriginTarget();
            }
            else if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {

                    case 1 : {
                        // Clearing the old bitmap and setting the running flag before the crop
                        // starts keeps insertProfileImage from drawing a stale picture when the
                        // view comes back.
                        mBitImage = null;
                        mImageOperationsRunning = true;

                        // From API 19 the returned document uri is resolved to a file path by
                        // Utils.realFile and replaced with a file uri before cropping.
                        if(data != null && data.getData() != null && Build.VERSION.SDK_INT >= 19) {

                            String fp = Utils.realFile(data.getData());
                            data.setData(Uri.fromFile(new File(fp)));
                        }

                        if(data != null && data.getData() != null) {
                            try {
                                mOptions.setCompressionFormat(Bitmap.CompressFormat.PNG);

                                // A picked image goes straight to UCrop: square, at most 512x512
                                // px, PNG, written to mOutputFileUri; the result comes back as
                                // UCrop.REQUEST_CROP.
                                UCrop.of(data.getData(), mOutputFileUri)
                                        .withAspectRatio(1, 1)
                                        .withMaxResultSize(512, 512)
                                        .withOptions(mOptions)
                                        .start(mActivity);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else {

                            // No data means the camera wrote to mOutputFileUri; with a null
                            // gallery intent the task decodes and rotates that file and then
                            // starts the crop itself.
                            mProfileImgTask = new ProfileImgTask(false, null);

                            Utils.setSelectingImg(true);
                            mProfileImgTask.execute();
                        }

                        break;
                    }
                    // The crop has written mOutputFileUri, so the task runs in crop mode, decodes
                    // that file and ends the image operation.
                    case UCrop.REQUEST_CROP : {
                        mBitImage = null;
                        mProfileImgTask = new ProfileImgTask(true, null);

                        Utils.setSelectingImg(true);
                        mProfileImgTask.execute();

                        break;
                    }
                }
            }
            else {
                // A cancelled picker, camera or crop ends the operation without a bitmap, so the
                // view falls back to the saved photo state or letter tile.
                mImageOperationsRunning = false;
                mBitImage = null;

                updateProfilePicture();
            }
        }
        catch (Exception e) {
            Log.e(TAG, "*** Error During Image Loading ***");
            mBitImage = null;
        }
    }

    /**
     * Starts from both permissions granted and overwrites them with the reported results, so a
     * permission missing from this request counts as granted. Both granted opens the chooser,
     * camera only shows the storage explanation or deny toast, storage only opens the gallery-only
     * picker, and neither shows the camera explanation or deny toast. A false
     * shouldShowRequestPermissionRationale leads to a snackbar with an action for the app's
     * settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Map<String, Integer> perms = new HashMap<>();

    /* Initial with "GRANTED" Values */
        perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        // The request code is not checked, so any permission result for this fragment takes the
        // same path.
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], grantResults[i]);
        }

        if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            mActivity.startActivityForResult(showPopup(), 1);

        } else if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // No rationale to show is treated as a lasting denial, so the snackbar offers the
            // settings page instead of asking again.
            if(!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar snackbar = Snackbar.make(getView(), R.string.permission_external_explanation, Snackbar.LENGTH_LONG);

                snackbar.setAction(R.string.permission_to_setting, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .addCategory(Intent.CATEGORY_DEFAULT)
                                .setData(Uri.parse("package:" + getActivity().getString(R.string.custom_schema))), 0);
                    }
                });

                snackbar.show();

            }//"deny" is clicked.
            else {
                Toast.makeText(mActivity, R.string.permission_external_deny, Toast.LENGTH_SHORT).show();
            }

        } else if (perms.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            // Without the camera the picker is opened without the capture intent, still writing
            // through mOutputFileUri.
            mActivity.startActivityForResult(showExternalStorage(), 1);

        } else if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Snackbar snackbar = Snackbar.make(getView(), R.string.permission_camera_explanation, Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.permission_to_setting, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .addCategory(Intent.CATEGORY_DEFAULT)
                            .setData(Uri.parse("package:" + getActivity().getString(R.string.custom_schema))), 0);

                }
            });

            snackbar.show();
        } else {
            Toast.makeText(mActivity, R.string.permission_camera_deny, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Decodes the picture off the UI thread into mBitImage. Crop mode reads the cropped file and
     * then finishes the flow on the UI thread. Non-crop mode loads from a gallery intent when one
     * is given, otherwise decodes the camera file, rotates it and writes it back as PNG, and then
     * starts UCrop on that same file. Every failure appends a line to profileImgDebugString.
     */
    private class ProfileImgTask extends AsyncTask<Void, Void, Void> {

        private static final String TAG = "ProfileImgTask";
        private boolean cropTask = false;
        private Intent intGallery = null;

        public ProfileImgTask(boolean crop, Intent gallery) {
            cropTask = crop;
            intGallery = gallery;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the background work starts, so a resume during the
            // decode already sees the operation as running.
            mImageOperationsRunning = true;
        }

        @Override
        protected Void doInBackground(Void... params) {

            GalleryAccess gallery = new GalleryAccess(mActivity);

            if(cropTask) {
                if(mOutputFileUri != null) {
                    try {
                        // Decodes by the file path of the uri; a missing or unreadable file gives
                        // null, which is only recorded in the debug string.
                        mBitImage = BitmapFactory.decodeFile(mOutputFileUri.getEncodedPath());

                        if(mBitImage == null) {
                            profileImgDebugString += "\ncould not generate bitmap from cropped file "+mOutputFileUri+"";
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                // Every task built in this class passes a null intent, so the camera-file branch
                // below is the one taken outside crop mode.
                if (intGallery != null && intGallery.getData() != null) {
                    try {
                        mBitImage = gallery.loadBitmap(intGallery, -1);

                        if(mBitImage == null) {
                            profileImgDebugString += "\ncould not generate bitmap from gallery " + intGallery.getData().toString();
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "error while load from gallery");
                    }

                } else {

                    if(mOutputFileUri != null) {
                        try {
                            mBitImage = BitmapFactory.decodeFile(mOutputFileUri.getEncodedPath());

                            if(mBitImage == null) {
                                profileImgDebugString += "\ncould not generate bitmap from outputfile "+mOutputFileUri+"";
                            }

                            // Uses the file path to decide the rotation; a null result leaves
                            // mBitImage as decoded and records the failure.
                            Bitmap rotatedTmpBitmap = Utils.rotateImage(mOutputFileUri.getEncodedPath(), mBitImage);

                            if (rotatedTmpBitmap != null) {
                                mBitImage = rotatedTmpBitmap;
                                // Writing the rotated pixels back to the file means UCrop, which
                                // reads that file in onPostExecute, gets the upright image; PNG
                                // ignores the quality value of 100.
                                FileOutputStream fOut = new FileOutputStream(mOutputFileUri.getEncodedPath());
                                mBitImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                fOut.flush();
                                fOut.close();
                            }
                            else {
                                profileImgDebugString += "\ncould not generate bitmap after rotate "+mOutputFileUri+"";
                            }


                        }
                        catch (Exception e)
                        {
                            Log.e(TAG, "error while prepare image from cam");
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // Clears the running flag so later redraws no longer show the progress circle.
            mImageOperationsRunning = false;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);
            // Outside crop mode the work is not finished: UCrop opens on mOutputFileUri as both
            // source and destination, and mImageOperationsRunning stays true until the crop
            // result's task completes.
            if(!cropTask){
                try {
                    UCrop.of(mOutputFileUri, mOutputFileUri)
                            .withAspectRatio(1, 1)
                            .withMaxResultSize(512, 512)
                            .withOptions(mOptions)
                            .start(mActivity);
                }
                catch (Exception e) {
                    Log.e(TAG, "error while trying to prepare crop intent");
                }
            }
            else {
                // Crop mode ends the picture flow: the selecting flag is cleared, the image is
                // marked changed for postSettings, the new bitmap is drawn and saving is enabled.
                Utils.setSelectingImg(false);
                mImageHasChanged = true;
                mImageOperationsRunning = false;
                updateProfilePicture();
                mFinishButton = true;
                showSaveButton();
            }


        }
    }

    /**
     * Implemented anonymously in onCreateView; its single method runs finishSetup.
     */
    public interface ProfileCallbacks {
        boolean finish();
    }

    /**
     * Stores non-empty params for onResume and returns whatever the superclass returns; null or
     * empty params return false and leave any earlier target in place.
     */
    @Override
    public boolean initDeepLinkParams(String params) {
        if(params != null && !params.isEmpty()) {
            deeplinkTarget = params;
            return super.initDeepLinkParams(params);
        }

        return false;
    }

    /**
     * Abstract so each sender supplies interrupted(); sendLogoutRequest uses that hook to start a
     * new request with the same session id.
     */
    private abstract class LogoutRequest extends BaseRequest<Object, Void, Void> {
        private String sessionId;

        public LogoutRequest(String sessionId) {
            this.sessionId = sessionId;
        }

        /**
         * The superclass step runs first, then the logout GET is sent with the session id; the
         * method always returns null.
         */
        @Override
        protected Void doInBackground(Object... objects) {
            super.doInBackground(objects);
            StringBuilder response = new StringBuilder();

            // The call is skipped if no session id was given. The response text is not read.
            if (sessionId != null) {

                mRequestHelper.makeGetRequest(RequestDefinitions.pageURL + "/conference/api/me/logout", response, sessionId);
            }

            return null;
        }
    }
}
