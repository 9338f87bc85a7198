/*
 * Builds one of two forms depending on whether mToken is set, and only initDeepLinkParams sets it
 * before the screen starts. In mail mode, the send button checks the address and starts
 * ForgotPasswordRequest. In token mode, onStart looks up the token's address for the info text,
 * and the save button checks both password fields and starts PasswordRequest. Request outcomes
 * arrive on a worker thread. Most of them go through showResultOnUiThread, which drops them if the
 * fragment is no longer added. A mailed reset ends with an alert and a call to leave. A successful
 * password change goes straight to the login screen.
 */
package net.caldetra.mea.view.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.ForgotPasswordResultNotifier;
import net.caldetra.mea.interfaces.ResetPasswordNotifier;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.ForgotPasswordRequest;
import net.caldetra.mea.network.request.PasswordRequest;
import net.caldetra.mea.network.request.TokenMailRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaRegularEditText;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * Two steps of a password (re)set. Without a token: asks for the e-mail address and has a reset
 * mail sent (ForgotPasswordRequest). With the token of a mailed link (deep link
 * "set-password/&lt;token&gt;", also the last step of a registration): asks for the new password and
 * sets it (PasswordRequest), then leads to the login.
 */
public class ForgotPasswordFragment extends MeaFragment {

    private static final String TAG = ForgotPasswordFragment.class.getSimpleName();

    private View mLayout;
    private String mName;
    /**
     * Null unless initDeepLinkParams accepted a token; decides which form onStart builds.
     */
    private String mToken;
    /**
     * Looked up again on each onStart and used later from click handlers and UI-thread callbacks
     * through showError.
     */
    private MeaRegularTextView mErrorText;
    private MeaRegularTextView mInfoText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.forgot_password_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        disableMenuButton();
        // The back icon calls leave rather than going back directly, so even with an empty back
        // stack it ends on the start screen.
        enableLeftMultiPurposeButton(R.drawable.back_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });
        mErrorText = (MeaRegularTextView) mLayout.findViewById(R.id.errorText);
        mInfoText = (MeaRegularTextView) mLayout.findViewById(R.id.forgotPasswordInfo);
        mInfoText.setTextColor(mColors.getFontColor());
        MeaButton send = (MeaButton) mLayout.findViewById(R.id.sendButton);
        send.setBackgroundColor(mColors.getCorporateBackgroundColor());
        send.setTextColor(mColors.getCorporateContrastColor());

        if (mToken == null) {
            setTitle(L.get("GeneralUI//Button//btn_forgot_password"));
            mPiwikTracker.trackScreenView(PiwikTracker.FORGOT_PASSWORD, null, mActivity.getApplicationContext());
            mInfoText.setText(L.get("features//login//label//lbl_forgot_password_info"));
            ((MeaRegularTextView) mLayout.findViewById(R.id.mailLabel)).setText(L.get("features//userprofile//label//lbl_email"));
            final MeaRegularEditText mailInput = (MeaRegularEditText) mLayout.findViewById(R.id.mailInput);
            mailInput.setHint(L.get("features//login//label//lbl_placeholder_email"));
            send.setText(L.get("generalui//button//btn_send"));
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mail = mailInput.getText().toString().trim();
                    // An empty string means the address passed the check; anything else is the
                    // message to show.
                    String error = emailErrorHandling(mail);
                    if (error.isEmpty()) {
                        mErrorText.setVisibility(View.GONE);
                        // The keyboard is hidden and the old error cleared before the request
                        // starts.
                        Utils.hideKeyboard(mailInput, mActivity);
                        sendResetMail(mail);
                    } else {
                        showError(error);
                    }
                }
            });
        } else {
            setTitle(L.get("features//userprofile//label//lbl_password"));
            mPiwikTracker.trackScreenView(PiwikTracker.RESET_PASSWORD, null, mActivity.getApplicationContext());
            mInfoText.setText(L.get("features//userprofile//label//lbl_password_info"));
            // Started before the form is shown. It runs asynchronously and can only extend the
            // info text later.
            requestTokenMail();
            // Token mode swaps the mail field for the two password fields in the same layout.
            mLayout.findViewById(R.id.mailLayout).setVisibility(View.GONE);
            mLayout.findViewById(R.id.passwordLayout).setVisibility(View.VISIBLE);
            ((MeaRegularTextView) mLayout.findViewById(R.id.passwordLabel)).setText(L.get("features//userprofile//label//lbl_password"));
            ((MeaRegularTextView) mLayout.findViewById(R.id.passwordRepeatLabel)).setText(L.get("features//userprofile//label//lbl_password_repeat"));
            final MeaRegularEditText password = (MeaRegularEditText) mLayout.findViewById(R.id.passwordInput);
            final MeaRegularEditText repeat = (MeaRegularEditText) mLayout.findViewById(R.id.passwordRepeatInput);
            send.setText(L.get("generalui//button//btn_save"));
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String pw = password.getText().toString().trim();
                    String pwRepeat = repeat.getText().toString().trim();
                    String error = passwordErrorHandling(pw, pwRepeat, true);
                    // A suffix " _1" / " _2" only names the field at fault.
                    if (error.endsWith("_1") || error.endsWith("_2")) {
                        // Three characters are cut, so "Too short _2" (12 characters) becomes "Too
                        // short" (9 characters).
                        error = error.substring(0, error.length() - 3);
                    }
                    if (error.isEmpty()) {
                        mErrorText.setVisibility(View.GONE);
                        Utils.hideKeyboard(password, mActivity);
                        // Both the password and its repetition are sent to the server.
                        sendPassword(pw, pwRepeat);
                    } else {
                        showError(error);
                    }
                }
            });
        }
    }

    private void sendResetMail(final String mail) {
        // Each outcome goes through showResultOnUiThread. Success passes a null error, so the
        // confirmation alert appears. A failure status is not shown to the user; a generic
        // no-server message is shown in its place.
        new ForgotPasswordRequest(new ForgotPasswordResultNotifier() {
            @Override
            public void resetSuccess() {
                showResultOnUiThread(null, L.get("features//login//label//lbl_forgot_password_sent"));
            }

            @Override
            public void resetFailed(int status) {
                showResultOnUiThread(L.get("features//login//alert//alertmessage//alert_msg_no_server"), null);
            }

            @Override
            public void noConnection(String msg) {
                showResultOnUiThread(msg, null);
            }
        }) {
            @Override
            protected void interrupted() {
                // After an interruption, a new request is sent with the same address.
                sendResetMail(mail);
            }
        // the setters return the raw type: a typed array keeps doInBackground(String...) from getting an Object[]
        }.setIndicatorType(BaseRequest.eIndicator.full).execute(new String[]{mail});
    }

    /**
     * Shows the e-mail address the token belongs to; a failed look-up leaves the info text alone.
     */
    private void requestTokenMail() {
        // The token goes to the look-up. Only a String result that contains "@" is used.
        new TokenMailRequest() {
            @Override
            protected void interrupted() {
                requestTokenMail();
            }
        }.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object result) {
                // The callback can arrive after the fragment was removed, so isAdded is checked
                // first. Any other result leaves the info text as onStart set it.
                if (isAdded() && result instanceof String && ((String) result).contains("@")) {
                    mInfoText.setText(result + "\n\n" + L.get("features//userprofile//label//lbl_password_info"));
                }
            }
        }).execute(mToken);
    }

    private void sendPassword(final String password, final String repeat) {
        // Success goes straight to the login screen on the UI thread, without an alert.
        new PasswordRequest(new ResetPasswordNotifier() {
            @Override
            public void resetPasswordSuccess() {
                Utils.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mViewController.changeFragment(new LoginFragment(), false, true);
                    }
                });
            }

            @Override
            public void resetPasswordFailure(int code) {
                String message;
                // Each known failure code maps to a message, and several codes share one. Any code
                // not listed falls back to the generic invalid-data text.
                switch (code) {
                    case 4241:
                        message = L.get("generalui//label//lbl_already_used_pw");
                        break;
                    case 424:
                    case 4242:
                        message = L.get("generalui//label//lbl_pw_not_allowed");
                        break;
                    case 401:
                    case 404:
                    case 409:
                        message = L.get("features//register//label//lbl_token_invalid");
                        break;
                    default:
                        message = L.get("features//userprofile//alert//alertmessage//alert_msg_invalid_data");
                        break;
                }
                showResultOnUiThread(message, null);
            }

            @Override
            public void noConnection() {
                showResultOnUiThread(L.get("generalui//alert//alertmessage//alert_msg_no_connectivity"), null);
            }
        }) {
            @Override
            protected void interrupted() {
                // After an interruption, both values are sent again in a new request.
                sendPassword(password, repeat);
            }
        }.setIndicatorType(BaseRequest.eIndicator.full).execute(new String[]{mToken, password, repeat});
    }

    /**
     * The notifiers run on the request's worker thread. An error is shown in the error bar, a
     * success message as an alert after which the screen is left.
     */
    private void showResultOnUiThread(final String error, final String success) {
        Utils.runInUiThread(new Runnable() {
            @Override
            public void run() {
                // If the fragment left while the request was running, nothing is shown.
                if (!isAdded()) {
                    return;
                }
                if (error != null) {
                    showError(error);
                } else {
                    // Only success leaves the screen, and only after OK. An error stays on the
                    // form so the input can be corrected.
                    Utils.alert(success, L.get("generalui//button//btn_ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            leave();
                        }
                    }, mActivity);
                }
            }
        });
    }

    private void showError(String message) {
        mErrorText.setText(message);
        mErrorText.setVisibility(View.VISIBLE);
    }

    private void leave() {
        // getFragmentManager returns null when the fragment is detached. With no back stack to
        // pop, a fresh start screen replaces this one; unlike the error screen, it is given no
        // "leaved" argument.
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            mViewController.changeFragment(new SplashscreenGlobalFragment(), false, true, true);
        }
    }

    /**
     * @param query "set-password/&lt;token&gt;"
     */
    @Override
    public boolean initDeepLinkParams(String query) {
        // "set-password/abc" splits into ["set-password", "abc"], giving the token "abc".
        // "set-password" or "set-password/" give one part, and "set-password//x" gives an empty
        // second part; all three are rejected. Parts after the token are ignored.
        String[] params = query == null ? new String[0] : query.split("/");
        if (params.length < 2 || params[1].isEmpty()) {
            return false;
        }
        mToken = params[1];
        // The token is stored before the base call, so it stays set whatever the base
        // implementation returns.
        return super.initDeepLinkParams(query);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
}
