/*
 * Registers an account for an e-mail address. onCreateView inflates the layout, and onStart fills
 * every text, the top-bar button and the click handler, so onCreateView must run first. On a
 * click, the trimmed address must pass emailErrorHandling and a network check before
 * sendRegistration posts a RegistrationRequest for one User. Only an Integer 200 counts as
 * success: it shows an alert, and on a page opened from the start screen, OK pops back. Any other
 * result shows the inline error text.
 */
package net.caldetra.mea.view.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.model.entity.register.User;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.RegistrationRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaRegularEditText;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * Creates an account from an e-mail address (RegistrationRequest). The server mails a link; it comes
 * back as a token deep link that leads to the set-password step (ForgotPasswordFragment).
 */
public class RegistrationFragment extends MeaFragment {

    private static final String TAG = RegistrationFragment.class.getSimpleName();

    /** true: opened from the global start screen (back button), false: a page of the drawer (menu button) */
    private boolean mFromGlobal;
    private View mLayout;
    private String mName;
    private MeaRegularEditText mMailInput;
    private MeaRegularTextView mErrorText;

    /**
     * Used on re-creation. mFromGlobal then keeps its default false, so onStart sets up the menu
     * button instead of the back button.
     */
    public RegistrationFragment() {
    }

    public RegistrationFragment(boolean fromGlobal) {
        mFromGlobal = fromGlobal;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.registration_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(L.get("GeneralUI//Button//btn_create_account"));
        // The start-screen page is pushed and gets a back button that pops it. A drawer page gets
        // the menu button.
        if (mFromGlobal) {
            disableMenuButton();
            enableLeftMultiPurposeButton(R.drawable.back_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
        } else {
            enableMenuButton();
        }
        mPiwikTracker.trackScreenView(PiwikTracker.REGISTER, null, mActivity.getApplicationContext());

        mErrorText = (MeaRegularTextView) mLayout.findViewById(R.id.errorText);
        MeaRegularTextView info = (MeaRegularTextView) mLayout.findViewById(R.id.registrationInfo);
        info.setText(L.get("features//register//label//lbl_register_info"));
        info.setTextColor(mColors.getFontColor());
        ((MeaRegularTextView) mLayout.findViewById(R.id.registrationMailLabel)).setText(L.get("features//userprofile//label//lbl_email"));
        mMailInput = (MeaRegularEditText) mLayout.findViewById(R.id.registrationMailInput);
        mMailInput.setHint(L.get("features//login//label//lbl_placeholder_email"));

        MeaButton register = (MeaButton) mLayout.findViewById(R.id.registrationButton);
        register.setText(L.get("GeneralUI//Button//btn_create_account"));
        register.setBackgroundColor(mColors.getCorporateBackgroundColor());
        register.setTextColor(mColors.getCorporateContrastColor());
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is trimmed before the check, and the same trimmed value is sent, so
                // surrounding spaces neither fail validation nor reach the server.
                String mail = mMailInput.getText().toString().trim();
                String error = emailErrorHandling(mail);
                // An empty string from emailErrorHandling means the address is valid. Validation
                // runs before the connectivity check, so a bad address is reported even when
                // offline.
                if (!error.isEmpty()) {
                    showError(error);
                } else if (!MeaConnectionManager.getInstance().isNetworkConnected()) {
                    showError(L.get("generalui//alert//alertmessage//alert_msg_no_connectivity"));
                } else {
                    // Clears an error left from an earlier attempt before the new request starts.
                    mErrorText.setVisibility(View.GONE);
                    Utils.hideKeyboard(mMailInput, mActivity);
                    sendRegistration(mail);
                }
            }
        });
    }

    private void sendRegistration(final String mail) {
        new RegistrationRequest() {
            @Override
            protected void interrupted() {
                // On an interruption, a new request is built and sent for the same address.
                sendRegistration(mail);
            }
        }.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object result) {
                // Anything else counts as failure, such as 409, a non-Integer result or null.
                if (result instanceof Integer && (Integer) result == 200) {
                    Utils.alert(L.get("GeneralUI//Button//btn_create_account"),
                            L.get("features//register//label//lbl_register_success"),
                            L.get("generalui//button//btn_ok"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The alert can outlive the fragment, so the pop runs only
                                    // while it is still attached. A drawer page stays where it is
                                    // after success.
                                    if (isAdded() && mFromGlobal) {
                                        getFragmentManager().popBackStack();
                                    }
                                }
                            }, mActivity);
                } else {
                    showError(L.get("features//register//alert//alertmessage//alert_msg_register_failed"));
                }
            }
        // the setters return the raw type: a typed array keeps doInBackground(User...) from getting an Object[]
        }).setIndicatorType(BaseRequest.eIndicator.full).execute(new User[]{new User(mail)});
    }

    /**
     * The error text view is shared, so a new message replaces the previous one.
     */
    private void showError(String message) {
        mErrorText.setText(message);
        mErrorText.setVisibility(View.VISIBLE);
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
