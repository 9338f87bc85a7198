/*
 * Builds a dialog that explains why the app wants permission to modify system settings and offers
 * to open the matching system screen. The factory fills in texts and colors and adds a
 * do-not-ask-again checkbox whose state is written to GlobalPreferences on every click. It then
 * wires both buttons and returns the dialog unshown, so the caller must call show(). Choosing open
 * stores the caller's origin in GlobalPreferences before it launches the settings screen for a
 * result.
 */
package net.caldetra.mea.util;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class SystemSettingsDialog {

    /**
     * Request code passed to startActivityForResult; the settings screen's result reaches
     * mActivity's onActivityResult under this value.
     */
    public final static int RequestSystemSettings = 666;

    private static final String TAG = SystemSettingsDialog.class.getSimpleName();

    public static Dialog getSystemSettingsDialog(final String origin) {

        // The current activity must be a MainActivity, or this cast throws ClassCastException. It
        // is both the dialog's context and the activity that launches the settings screen.
        final MainActivity mActivity = (MainActivity) Controller.getInstance().getCurrentActivity();
        final Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.system_settings_dialog_layout);

        final MeaRegularTextView title = (MeaRegularTextView) dialog.findViewById(R.id.title);
        final MeaRegularTextView message = (MeaRegularTextView) dialog.findViewById(R.id.message);
        final MeaMediumTextView positiveButton = (MeaMediumTextView) dialog.findViewById(R.id.positiveButton);
        final MeaMediumTextView negativeButton = (MeaMediumTextView) dialog.findViewById(R.id.negativeButton);
        final RelativeLayout buttonLayout = (RelativeLayout) dialog.findViewById(R.id.buttonLayout);
        MeaRegularTextView dontAskAgainLabel = (MeaRegularTextView) dialog.findViewById(R.id.dontAskAgainLabel);
        // The checkbox include has its own label and borders. They are hidden so only the box
        // stays visible, and dontAskAgainLabel supplies the text.
        dialog.findViewById(R.id.checkbox).findViewById(R.id.label).setVisibility(View.GONE);
        dialog.findViewById(R.id.checkbox).findViewById(R.id.topBorder).setVisibility(View.GONE);
        dialog.findViewById(R.id.checkbox).findViewById(R.id.bottomBorder).setVisibility(View.GONE);
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkbox).findViewById(R.id.box);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
        // Dropping the right-align and vertical-centre rules lets the box fall back to its
        // remaining layout rules. setLayoutParams must follow so the change takes effect.
        lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.removeRule(RelativeLayout.CENTER_VERTICAL);
        checkBox.setLayoutParams(lp);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the box's state after each click, so unchecking it again stores false. The
                // value is written at once, whichever button later closes the dialog.
                GlobalPreferences.getInstance().setSystemBrightnessAlreadyAsked(checkBox.isChecked());
            }
        });
        
        title.setText(L.get("generalui//alert//alerttitle//alert_title_advice"));
        title.setTextColor(MeaColor.getInstance().getFontColor());
        title.disableColorChange();

        message.setText(L.get("generalui//alert//alertmessage//alert_msg_system_settings_permission_info"));
        message.setTextColor(MeaColor.getInstance().getLighterFontColor());
        message.disableColorChange();

        dontAskAgainLabel.setText(L.get("generalui//label//msg_do_not_show_again"));
        dontAskAgainLabel.setTextColor(MeaColor.getInstance().getLighterFontColor());
        dontAskAgainLabel.disableColorChange();


        buttonLayout.setBackgroundColor(MeaColor.getInstance().getLighterBackgroundColor());
        positiveButton.setText(L.get("features//events//eventdetails//label//lbl_open"));
        negativeButton.setText(L.get("generalui//button//btn_cancel"));
        positiveButton.setTextColor(MeaColor.getInstance().getCorporateLinkColor());
        negativeButton.setTextColor(MeaColor.getInstance().getCorporateLinkColor());
        positiveButton.disableColorChange();
        negativeButton.disableColorChange();

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The origin is persisted before the settings activity starts, so it is already
                // stored when the result comes back.
                GlobalPreferences.getInstance().setSystemSettingOriginTarget(origin);
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package URI opens the write-settings page for this app specifically rather
                // than the general list.
                intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                mActivity.startActivityForResult(intent, RequestSystemSettings);
                dialog.dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

}
