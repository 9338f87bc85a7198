/*
 * Builds the app's standard dialog from values held in static fields. A builder from get() records
 * a title, message, button labels and an optional content view. The static createDialog then loads
 * the layout, fills and colors it with MeaColor values, and wires the button callbacks. Because
 * every field is static, values live across builder instances, and dialog holds the one most
 * recently created. createDialog returns the Dialog without showing it, and blockDismiss controls
 * whether the positive button closes it.
 */
package net.caldetra.mea.util;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class MeaDialogHelper {

    private static final String TAG = MeaDialogHelper.class.getSimpleName();

    /**
     * Shared by all instances: setters on any instance write here. get() clears only mContentView
     * and dialog, so a title, message or button name set for an earlier dialog remains until
     * overwritten.
     */
    protected static View mContentView;
    protected static String mTitle, mMessage, mPositiveButtonName, mNegativeButtonName;
    protected static Dialog dialog;

    /**
     * Read at click time by the positive button's listener, and stays in effect for later dialogs
     * until blockDismiss(false) is called.
     */
    protected static boolean mBlockDismiss = false;

    public interface DialogCallback {
        void onPositiveButtonClicked();
        void onNegativeButtonClicked();
    }

    /**
     * Creates a dialog from the current activity, but createDialog builds another and replaces
     * this one in the static field.
     */
    public MeaDialogHelper () {
        MainActivity activity = (MainActivity) Controller.getInstance().getCurrentActivity();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.mea_dialog_layout);
    }

    public MeaDialogHelper setTitle(String title) {
        mTitle = title;
        return this;
    }

    public MeaDialogHelper setMessage(String msg) {
        mMessage = msg;
        return this;
    }

    public MeaDialogHelper setPositiveButton(String positive) {
        mPositiveButtonName = positive;
        return this;
    }

    public MeaDialogHelper setNegativeButton(String negative) {
        mNegativeButtonName = negative;
        return this;
    }

    public MeaDialogHelper setContentView(View contentView) {
        mContentView = contentView;
        return this;
    }

    /**
     * Clearing the content view stops a view from an earlier dialog from being added again,
     * because addView fails for a view that already has a parent.
     */
    public static MeaDialogHelper get() {
        if (mContentView != null) {
            mContentView = null;
        }

        if(dialog != null) {
            dialog = null;
        }

        return new MeaDialogHelper();
    }

    public static Dialog createDialog(final DialogCallback buttonCallbacks) {
        MeaColor meaColor = MeaColor.getInstance();
        MainActivity activity = (MainActivity) Controller.getInstance().getCurrentActivity();

        // A new Dialog is built on every call. shownDialog is captured so the listeners dismiss
        // this dialog even after a later call replaces the static field.
        dialog = new Dialog(activity);
        final Dialog shownDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.mea_dialog_layout);

        MeaRegularTextView title = (MeaRegularTextView) dialog.findViewById(R.id.dialogTitle);
        MeaRegularTextView message = (MeaRegularTextView) dialog.findViewById(R.id.dialogMessage);
        FrameLayout contentView = (FrameLayout) dialog.findViewById(R.id.dialogViewContainer);
        MeaMediumTextView positiveButton = (MeaMediumTextView) dialog.findViewById(R.id.dialogPositiveButton);
        MeaMediumTextView negativeButton = (MeaMediumTextView) dialog.findViewById(R.id.dialogNegativeButton);

        // for dialog to be shown full width on mobiles this is necessary,
        // otherwise the dialog view is not filling the layout
        if (!Utils.isTablet(activity)) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Existing window attributes are copied first, so only width and height are
            // overridden.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);
        }

        dialog.findViewById(R.id.background).setBackgroundColor(meaColor.getLighterBackgroundColor());

        // A null or empty title hides the view instead of showing a blank line.
        if (isVariableSet(mTitle)) {
            title.setText(mTitle);
            title.setTextColor(meaColor.getFontColor());
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        if (isVariableSet(mMessage)) {
            message.setText(mMessage);
            message.setTextColor(meaColor.getLighterFontColor());
            message.setVisibility(View.VISIBLE);
        } else {
            message.setVisibility(View.GONE);
        }

        // The spacer appears only when there is no custom content view.
        if (mContentView != null) {
            contentView.addView(mContentView);
            contentView.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.dialogMsgSpacer).setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.GONE);
            dialog.findViewById(R.id.dialogMsgSpacer).setVisibility(View.VISIBLE);
        }


        if (isVariableSet(mPositiveButtonName)) {
            positiveButton.setText(mPositiveButtonName);
            positiveButton.setTextColor(meaColor.getCorporateLinkColor());
            positiveButton.disableColorChange();
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonCallbacks != null) {
                        buttonCallbacks.onPositiveButtonClicked();
                    }
                    // The callback runs before the flag is checked, so a callback that calls
                    // blockDismiss(true) keeps the dialog open for that same click.
                    if (!mBlockDismiss) {
                        shownDialog.dismiss();
                    }
                }
            });
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        if (isVariableSet(mNegativeButtonName)) {
            negativeButton.setText(mNegativeButtonName);
            negativeButton.setTextColor(meaColor.getCorporateLinkColor());
            negativeButton.disableColorChange();
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonCallbacks != null) {
                        buttonCallbacks.onNegativeButtonClicked();
                    }
                    // The negative button always dismisses, whatever blockDismiss was set to.
                    shownDialog.dismiss();
                }
            });
            negativeButton.setVisibility(View.VISIBLE);
            // The divider appears only when both buttons are shown.
            if (isVariableSet(mPositiveButtonName)) {
                dialog.findViewById(R.id.buttonDivider).setVisibility(View.VISIBLE);
            }
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        return dialog;
    }

    public static void blockDismiss(boolean block) {
        mBlockDismiss = block;
    }

    /**
     * A string of spaces counts as set and is displayed.
     */
    private static boolean isVariableSet(String var) {
        return var != null && !var.isEmpty();
    }
}
