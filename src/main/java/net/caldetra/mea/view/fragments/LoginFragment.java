/*
 * Runs the login screen: it reads email and password, checks them locally, and sends a
 * LoginRequest. On success it stores the session and credentials, then either deep-links to
 * profile setup or asks for the convention. When the convention result reaches
 * onNetworkTaskFinished, it redirects, keeping the indicator up for at least one second. An error
 * label slides in from above the title bar and slides back out, and a flag keeps the animations
 * from repeating. The fragment registers as a network listener in onCreate and as the back button
 * listener in onStart, and removes both in onDestroy. initDeepLinkParams may set an email before
 * onStart, and buildView then prefills the field with it.
 */
package net.caldetra.mea.view.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.joshdholtz.sentry.Sentry;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.EProfileViewType;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.interfaces.LoginRequestResultNotifier;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.network.request.LoginRequest;
import net.caldetra.mea.util.EnterConventionHelper;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.SupportMailer;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaIconImageView;
import net.caldetra.mea.view.customViews.MeaRegularEditText;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class LoginFragment extends MeaFragment implements BackButtonListener, NetworkControllerListener {
	
	private final static String TAG = LoginFragment.class.getSimpleName();
	
	private View mLayout;
	
	private MeaRegularTextView mErrorLabel;
	
	/**
	 * mFromConvention, taken from the arguments, picks the back navigation. mIsErrorLabelVisible
	 * records whether the error label has been slid into view. mIsSetupComplete, set from the
	 * login response, picks the redirect target.
	 */
	private boolean 	mFromConvention = false,
						mIsErrorLabelVisible = false,
						mIsSetupComplete = false;
	
	private MeaRegularEditText mMailInputField, mPasswordInputField;
	
	/**
	 * Set by initDeepLinkParams from a deep-link query. When it has content, buildView prefills
	 * the email field and shows a toast saying the email has changed.
	 */
	private String tempMail;
	
	/**
	 * Time in milliseconds at which the login request was sent. onNetworkTaskFinished subtracts it
	 * to enforce the one-second minimum display.
	 */
	private long mReqStart = 0;
	
	private int ANIMATION_DURATION = 200;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// resize the layout when the keyboard opens
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Stays registered until onDestroy, so a convention result reaches onNetworkTaskFinished
		// even while the screen is not started.
		mNetworkController.addNetworkListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		Log.d(TAG, "onCreateView");
		
		mLayout = inflater.inflate(R.layout.login, container, false);
		mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
		
		if(Utils.isTablet(mActivity)){
			mLayout.findViewById(R.id.loginAppLogoLayout).setBackgroundColor(mColors.getBackgroundColor());
			mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
		}
		
		return mLayout;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		setTitle(L.get("generalui//navigation//nav_item_title_login"));

		disableMenuButton();
		
		enableRightMultiPurposeButton(R.drawable.questions, new OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// The handler only constructs a SupportMailer; if the package name is not
					// found, the stack trace is printed and nothing else happens.
					new SupportMailer(mActivity, TAG);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		
		enableBackToSplashscreen();
		
		mPiwikTracker.trackScreenView("login", null, mActivity.getApplicationContext());
		// The back button listener is removed in onDestroy, and it always leads to
		// goToSplashscreen.
		mActivity.setBackButtonListener(this);
		
		mColors.updateMainColors();
		
		// setup message to show errors when login fails
		mErrorLabel = (MeaRegularTextView) mLayout.findViewById(R.id.errorText);
		mErrorLabel.setBackgroundColor(getResources().getColor(R.color.failColor));
		mErrorLabel.setText("");
		mErrorLabel.setTextColor(getResources().getColor(android.R.color.white));
		mErrorLabel.setVisibility(View.VISIBLE);
		// increase margin top to be out of view so we can animate it in in two steps
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mErrorLabel.getLayoutParams();
		float titleBarHeight = getResources().getDimension(R.dimen.titleBarHeight);
		// With a title-bar height h, the label is laid out at -h. showError moves it from -2h to 0
		// on screen, and hideError moves it back from 0 to -2h. setFillAfter keeps each end
		// position.
		params.setMargins(0, (int)-titleBarHeight, 0, 0);
		mErrorLabel.setLayoutParams(params);
		
		Bundle args = getArguments();
		if (args != null){
			mFromConvention = args.getBoolean("fromConvention");	// way normal users who are not logged in come to the login page
		}
		
		buildView();
	}
	
	private void buildView(){
		MeaRegularTextView mMailLabel = (MeaRegularTextView)mLayout.findViewById(R.id.loginMailLabel);
		mMailInputField = (MeaRegularEditText) mLayout.findViewById(R.id.loginMailInput);
		MeaRegularTextView mPasswordLabel = (MeaRegularTextView) mLayout.findViewById(R.id.loginPasswordLabel);
		mPasswordInputField = (MeaRegularEditText) mLayout.findViewById(R.id.loginPasswordInput);
		MeaRegularTextView mForgotPasswordLabel = (MeaRegularTextView) mLayout.findViewById(R.id.loginForgotPassword);
		final MeaRegularTextView mShowPasswordLabel = (MeaRegularTextView) mLayout.findViewById(R.id.loginShowPWText);
		
		final MeaIconImageView mShowPasswordIcon = (MeaIconImageView) mLayout.findViewById(R.id.loginEye);
		MeaButton mLoginButton = (MeaButton) mLayout.findViewById(R.id.loginButton);
		
		mMailLabel.setText(L.get("features//userprofile//label//lbl_email"));
		mMailInputField.setHint(L.get("features//login//label//lbl_placeholder_email"));
		mMailInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		
		if (Utils.hasContent(tempMail)) {
			mMailInputField.setText(tempMail);
		}
		
		mPasswordLabel.setText(L.get("features//userprofile//label//lbl_password"));
		mPasswordInputField.setHint(L.get("features//UserProfile//Label//lbl_password_placeholder"));
		mPasswordInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mPasswordInputField.setTypeface(mMailInputField.getTypeface());
		
		mForgotPasswordLabel.setText(L.get("GeneralUI//Button//btn_forgot_password"));
		mForgotPasswordLabel.disableColorChange();
		mForgotPasswordLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewController.changeFragment(new ForgotPasswordFragment(), true, true);
			}
		});
		// The forgot-password link is still built but hidden when the global preference turns
		// password recovery off.
		if(!mGlobalPreferences.getRecoverPWEnabled()){
			mForgotPasswordLabel.setVisibility(View.GONE);
		}
		
		mShowPasswordLabel.setText(L.get("features//userprofile//label//lbl_show_password"));
		
		mLayout.findViewById(R.id.loginShowPWLayout).setOnClickListener(new OnClickListener() {
			// The toggle state lives in this listener. buildView runs on every onStart, so each
			// new listener starts with the password hidden.
			boolean mEyeButtonWasPressed = false;
			@Override
			public void onClick(View v) {
				mEyeButtonWasPressed = !mEyeButtonWasPressed;
				if (mEyeButtonWasPressed){
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mShowPasswordIcon.setBackgroundResource(R.drawable.pw_invisible);
							mShowPasswordLabel.setText(L.get("features//userprofile//label//lbl_hide_password"));
							mPasswordInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							// Puts the cursor back at the end of the text after the input type
							// change.
							mPasswordInputField.setSelection(mPasswordInputField.length());
						}
					});
				} else {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mShowPasswordIcon.setBackgroundResource(R.drawable.pw_visible);
							mShowPasswordLabel.setText(L.get("features//userprofile//label//lbl_show_password"));
							mPasswordInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							// A password input type can give the field a different face, so the
							// email field's typeface is applied again to keep both fields alike.
							mPasswordInputField.setTypeface(mMailInputField.getTypeface());
							mPasswordInputField.setSelection(mPasswordInputField.length());
						}
					});
				}
			}
		});
		
		mLoginButton.setText(L.get("features//login//button//btn_login"));
		mLoginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// reset hints
				mMailLabel.setTextColor(getResources().getColor(R.color.black));
				mPasswordLabel.setTextColor(getResources().getColor(R.color.black));
				hideError();
				
				// Both values are trimmed, so spaces at either end of the password are dropped.
				// loginSuccess saves the same trimmed texts.
				String mail = mMailInputField.getText().toString().trim();
				String password = mPasswordInputField.getText().toString().trim();
				// The checks run in order: empty email, then invalid email, then empty password.
				// The first one that fails shows its message, and no request is sent.
				if (mail.isEmpty()) {
					showError(L.get("Features//Login//Label//msg_no_email_provided"));
				} else if (!mail.isEmpty() && !Utils.validateEmail(mail)) {
					showError(L.get("features//userprofile//alert//alertmessage//alert_msg_email_invalid"));
				} else if (password.isEmpty()) {
					showError(L.get("Features//Login//Label//msg_no_password_provided"));
				} else {
					showFullIndicator("");
					// The start time is taken just before sending. The later convention result is
					// measured from this time.
					mReqStart = System.currentTimeMillis();
					sendLoginRequest(mail, password);
				}
			}
		});
		
		if(Utils.isTablet(mActivity)){
			mLayout.findViewById(R.id.loginAppLogo).bringToFront();
		}
		
		// focus and show the keyboard for the email input field
		mMailInputField.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mMailInputField, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 200);
		mMailInputField.setFocusableInTouchMode(true);
		mMailInputField.requestFocus();
		
		if (Utils.hasContent(tempMail)){
			Toast.makeText(mActivity, L.get("features//userprofile//label//lbl_email_has_changed"), Toast.LENGTH_LONG).show();
		}
		
	}

	
	/**
	 * Always posts to the UI thread and hides the loading screen. The first call sets the text and
	 * slides the label in. While the label is visible, a non-empty message only replaces the text,
	 * and an empty one leaves the old text showing.
	 */
	private void showError(final String errorMsg) {
		Utils.runInUiThread(new Runnable() {
			@Override
			public void run() {
				ViewController.hideLoadingScreen();
				if (!mIsErrorLabelVisible) {
					mIsErrorLabelVisible = true;
					mErrorLabel.setText(errorMsg);
					float titleBarHeight = getResources().getDimension(R.dimen.titleBarHeight);
					TranslateAnimation sErrorIn = new TranslateAnimation(0, 0, -titleBarHeight, titleBarHeight);
					sErrorIn.setDuration(ANIMATION_DURATION);
					sErrorIn.setFillAfter(true);
					mErrorLabel.startAnimation(sErrorIn);
				} else if (!errorMsg.isEmpty()) {
					mErrorLabel.setText(errorMsg);
				}
				mErrorLabel.bringToFront();
			}
		});
	}
	
	/**
	 * Does nothing unless the label is visible. It clears the text and slides the label out,
	 * mirroring the animation in showError.
	 */
	private void hideError() {
		if (mIsErrorLabelVisible) {
			mIsErrorLabelVisible = false;
			mErrorLabel.setText("");
			float titleBarHeight = getResources().getDimension(R.dimen.titleBarHeight);
			TranslateAnimation sErrorOut = new TranslateAnimation(0, 0, titleBarHeight, -titleBarHeight);
			sErrorOut.setDuration(ANIMATION_DURATION);
			sErrorOut.setFillAfter(true);
			mErrorLabel.startAnimation(sErrorOut);
		}
	}
	
	@SuppressLint("StaticFieldLeak")
	private void sendLoginRequest(final String mail, final String password){
		new LoginRequest(new LoginRequestResultNotifier() {
			@Override
			public void loginSuccess(ProfileResponse p) {


                Sentry.addBreadcrumb("User", "real login");

                // The session is logged in before the setup flag and the saved credentials are
                // read from the response and fields.
                mSessionController.login(p);

				// needGlobalSetup() true means setup is incomplete: the indicator is hidden and
				// the pw-expired deep link is opened. Otherwise the convention is requested, and
				// the flow continues in onNetworkTaskFinished.
				mIsSetupComplete = !p.getProfile().needGlobalSetup();
					
				// since login was successfull we can save this user
				MeaUserManager.UserPreferences userPreferences = MeaUserManager.getInstance().getCurrentUserPreferences();
				// Stay-logged plus the stored email and password are written to the current user's
				// preferences only on a successful login.
				userPreferences.setStayLogged(true);
                // save email and password
                userPreferences.setUserEmail(mMailInputField.getText().toString().trim());
                userPreferences.setUserPassword(mPasswordInputField.getText().toString().trim());
				
				if (!mIsSetupComplete) {	// user needs to set up now
					
					Utils.runInUiThread(new Runnable() {
						@Override
						public void run() {
							hideFullScreenIndicator();
							goToProfileSetup();
						}
					});
				} else {
					// get convention to save and load convention-related data
					mNetworkController.handleRequest(EEventType.getConvention);
				}
			}

			@Override
			public void loginFailed(final int status) {
				Utils.runInUiThread(new Runnable() {
					@Override
					public void run() {
						// The status maps as follows: -1 and any unlisted code show the general
						// error title, 401 shows the invalid-account message, and 500 shows the
						// no-server message. Unlisted codes are also logged.
						switch (status) {
							case -1:	// network error
								showError(L.get("generalui//alert//alerttitle//alert_title_error"));
								break;
							case 401:	// invalid credentials
								showError(L.get("features//login//alert//alertmessage//alert_msg_invalid_account"));
								break;
							case 500:	// server error
								showError(L.get("features//login//alert//alertmessage//alert_msg_no_server"));
								break;
							default:
								Log.ee(TAG, "login error - " + status);
								showError(L.get("generalui//alert//alerttitle//alert_title_error"));
								break;
						}
					}
				});
			}

			@Override
			public void onExpiredPassword() {
				Log.d(TAG, "onExpiredPassword");
				// An expired password leads to the same pw-expired deep link used for incomplete
				// setup.
				goToProfileSetup();
			}
			
			@Override
			public void noConnection(final String msg) {
				Utils.runInUiThread(new Runnable() {
					@Override
					public void run() {
						showError(msg);
					}
				});
			}
			
			
		}) {
			@Override
			protected void interrupted() {
				// Each interruption sends a new request with the same email and password, so
				// repeated interruptions keep retrying.
				sendLoginRequest(mail, password);
			}
		}.execute(mail, password);
	}
	
	private void enableBackToSplashscreen() {
		enableLeftMultiPurposeButton(R.drawable.back_icon, new OnClickListener() {
			@Override
			public void onClick(View view) {
				goToSplashscreen();
			}
		});
	}

	@Override
	public void backButtonPressed() {
		goToSplashscreen();
	}
	
	/**
	 * When not reached from the convention flow, it scans the fragment manager. The first
	 * SplashscreenGlobalFragment found pops one back-stack entry and ends the scan. If none is
	 * found, a new splash screen marked "leaved" is shown. When reached from the convention flow,
	 * the back stack is cleared and a plain splash screen is shown.
	 */
	private void goToSplashscreen(){
		// if we reach this page without convention onboarding form here
		if (!mFromConvention) {
			Fragment f;
			boolean nextFragment = false;
			if (getFragmentManager() != null) {
				Iterator<Fragment> fIt = getFragmentManager().getFragments().iterator();
				while (fIt.hasNext() && !nextFragment) {
					f = fIt.next();
					if (f != null && f instanceof SplashscreenGlobalFragment) {
						getFragmentManager().popBackStack();
						nextFragment = true;
					}
				}
			}
			if (!nextFragment) {
				SplashscreenGlobalFragment sp = new SplashscreenGlobalFragment();
				Bundle args = new Bundle();
				args.putBoolean("leaved", true);
				sp.setArguments(args);
				mViewController.changeFragment(sp, false, true, true);
			}
		} else {
			mViewController.clearBackStack();
			mViewController.changeFragment(new SplashscreenGlobalFragment(), false, true, true);
		}
	}
	
	private void goToProfileSetup(){
		ViewController.hideLoadingScreen();
		String link = mActivity.getString(R.string.custom_schema) + "://profile/pw-expired";	// empty domain. this is
																							// because deeplinks only
																							// foresee protocol +
																							// domain + parameters
		mViewController.deepLinkNavigation(link);
	}
	
	/**
	 * Clears stored timestamps and resets the main menu if it has been initialized, then branches.
	 * With setup incomplete, it adds the global profile setup fragment. Otherwise it drops the
	 * splash screen's scaled background bitmap and hands this fragment to EnterConventionHelper.
	 */
	private void redirect(){
		ViewController.hideLoadingScreen();
		
		// clear gets which are possibly already in the database
		new PersonQueries().deleteTimestamps();
		if (MainMenuFragment.isMainMenuFragmentInitialized()) {
			MainMenuFragment.reset();
		}
		
		if (!mIsSetupComplete) {
			mViewController.addFragment(new ProfileControllerFragment(EProfileViewType.global), false, true, true);
		} else {
			SplashscreenGlobalFragment.mBackgroundBitmapScaled = null;
			new EnterConventionHelper(this);
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		mNetworkController.removeNetworkListener(this);
		mActivity.removeBackButtonListener(this);
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void setName(String mName) {
	}
	
	@Override
	public void onNetworkTaskFinished(EEventType type, Object... data) {
		Log.d(TAG, "onNetworkTaskFinished");
		// Results that arrive after the activity is gone are ignored.
		if (mActivity != null && !mActivity.isDestroyed()) {
			
			if (type == EEventType.getConfiguration) {
				// Configuration results are handed to the base class, convention results are
				// handled here, and other event types are ignored.
				super.onNetworkTaskFinished(type, data);
			}
			if (type == EEventType.getConvention) {
				// Example: a request sent at 10000 ms and answered at 10300 ms gives 300, so
				// AsyncTimer waits 700 ms more before redirecting. At 1200 ms elapsed, the
				// redirect runs at once.
				long timeOfReq = System.currentTimeMillis() - mReqStart;
				// show fullscreen indicator for at least 1 second for user feedback
				if (timeOfReq < 1000) {
					new AsyncTimer().execute(timeOfReq);
				} else {
					Utils.runInUiThread(new Runnable() {
						@Override
						public void run() {
							mIsSetupComplete = true;
							redirect();
						}
					});
				}
			}
		}
	}
	
	/**
	 * The background step only schedules a java.util.Timer. The Timer thread cancels the timer
	 * after its single run and posts redirect to the UI thread.
	 */
	private class AsyncTimer extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			// The boxed Long passed to execute is unboxed here. It is always below 1000, so the
			// delay of 1000 - timeOfReq is positive.
			final long timeOfReq = (long) params[0];
			final Timer defaultTimer;
			TimerTask defaultTimerTask;
			defaultTimer = new Timer();
			defaultTimerTask = new TimerTask() {
				@Override
				public void run() {
					defaultTimer.cancel();
					Utils.runInUiThread(new Runnable() {
						@Override
						public void run() {
							redirect();
						}
					});
				}
			};
			defaultTimer.schedule(defaultTimerTask, 1000 - timeOfReq);
			return null;
		}
		
	}

	@Override
	public boolean initDeepLinkParams(String pDeepLinkQuery) {
		// A null or empty query leaves tempMail unchanged and returns true. A query "a/b" splits
		// into ["a","b"] and sets tempMail to "b". Any exception while splitting or indexing
		// returns false.
		if (pDeepLinkQuery!= null && !pDeepLinkQuery.isEmpty()) {
			try {
				String params[] = pDeepLinkQuery.split("/");
				if (params.length >= 1)
					tempMail = params[1];
				else
					return false;
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

}
