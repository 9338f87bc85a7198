/*
 * Shows the logged-in member's QR code while the screen is forced to full brightness, and restores
 * the previous brightness when the view is destroyed. onCreate saves the system brightness mode
 * and value in GlobalPreferences, using -1 for anything it cannot read. It then sets manual mode
 * at 255, either directly below API 23 or on newer versions only when settings may be written. On
 * API 23 and above without permission, it shows a one-time settings dialog instead. onDestroyView
 * dismisses that dialog and writes the saved values back, and a back press closes the dialog first
 * before popping the parent's child back stack.
 */
package net.caldetra.mea.view.fragments;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.SystemSettingsDialog;
import net.caldetra.mea.util.profile.QRCodeGenerator;

public class QRCodeFragment extends MeaFragment implements BackButtonListener{

    private static final String TAG = QRCodeFragment.class.getSimpleName();
    private View mQRCodeLayout;
    private String mName;
    private Dialog settingsReqDialog;

    /**
     * Evaluated during construction, before onCreate, so mSessionController must already hold
     * login data at that point.
     */
    Profile mCurrentProfile = mSessionController.getLoginData().getProfile();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Save current brightness settings to set them back when user closes this fragment
        int systemBrightnessMode = -1;
        int systemDefaultBrightnessValue = -1;
        try {
            systemBrightnessMode = Settings.System.getInt(mActivity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
            systemDefaultBrightnessValue = Settings.System.getInt(mActivity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Kept in GlobalPreferences so onDestroyView can read the original values back.
        GlobalPreferences.getInstance().setSystemBrightnessMode(systemBrightnessMode);
        GlobalPreferences.getInstance().setSystemDefaultBrightnessValue(systemDefaultBrightnessValue);

        // Prior to API 23 the system brightness can be altered directly
        if (Build.VERSION.SDK_INT < 23) {
            // Manual mode is set first so automatic brightness does not override the fixed value;
            // 255 is the top of SCREEN_BRIGHTNESS's 0–255 range.
            Settings.System.putInt(mActivity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(mActivity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 255);
        } else {
            // The dialog appears only if writing is denied and the user has not been asked before.
            // When both are false and permission is still missing, brightness stays unchanged.
            if (!Settings.System.canWrite(getContext()) && !GlobalPreferences.getInstance().isSystemBrightnessAlreadyAsked()) {
                // Due to restrictive security policy on Android API 23 and above (Marshmallow) you have to
                // specifically request for a permission to change system settings.

                // Show a dialog to inform about what is needed by a user
                settingsReqDialog = SystemSettingsDialog.getSystemSettingsDialog("qr-code");
                // Touching outside cannot cancel the dialog; backButtonPressed is the path that
                // dismisses it.
                settingsReqDialog.setCanceledOnTouchOutside(false);
                settingsReqDialog.show();
            } else if (Settings.System.canWrite(getContext())) {

                // Set screen brightness when its already allowed
                Settings.System.putInt(mActivity.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

                Settings.System.putInt(mActivity.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 255);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Closed here so the dialog does not stay on screen after the view is gone.
        if (settingsReqDialog != null && settingsReqDialog.isShowing()){
            settingsReqDialog.dismiss();
        }

        // Reset system settings
        if (Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(getContext())) {
            int systemDefaultBrightnessValue = GlobalPreferences.getInstance().getSystemDefaultBrightnessValue();
            if (systemDefaultBrightnessValue != -1) Settings.System.putInt(mActivity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, systemDefaultBrightnessValue);

            int systemBrightnessMode = GlobalPreferences.getInstance().getSystemBrightnessMode();
            if (systemBrightnessMode != -1) Settings.System.putInt(mActivity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, systemBrightnessMode);
        }

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mQRCodeLayout = inflater.inflate(R.layout.qrcode_fragment, container, false);
        mQRCodeLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mQRCodeLayout;
    }

    @Override
    public void onStart() {
        // Registered in onStart and removed in onDestroy.
        mActivity.setBackButtonListener(this);

        mPiwikTracker.trackScreenView("qr-code", null, mActivity.getApplicationContext());

        ImageView mImage = (ImageView) mQRCodeLayout.findViewById(R.id.qrImage);
        QRCodeGenerator qrCodeGenerator = new QRCodeGenerator();
        // The code is regenerated from the member id into the image view on every start.
        qrCodeGenerator.generate(mImage, mCurrentProfile.getMemberId());

        super.onStart();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String mName) {
        this.mName = mName;
    }

    @Override
    public void onDestroy() {
        mActivity.removeBackButtonListener(this);
        super.onDestroy();
    }

    @Override
    protected void handleBackButton(){
        // Routes the base class's back handling into the same logic as the listener callback.
        backButtonPressed();
    }

    @Override
    public void backButtonPressed() {
        // A back press while the settings dialog is showing only closes it; the next press leaves
        // the screen.
        if (settingsReqDialog != null && settingsReqDialog.isShowing()){
            settingsReqDialog.dismiss();
        } else {
            FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
            fragmentManager.popBackStack();
        }
    }
}
