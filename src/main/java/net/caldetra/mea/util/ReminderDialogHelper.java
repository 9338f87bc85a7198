/*
 * Builds a dialog for setting, changing or deleting a reminder on a block or custom event, with
 * fixed lead times of 5, 15, 30 and 60 minutes. The target id, its kind and the chosen option
 * index are kept in static fields that each createReminderDialog call resets, so the selection
 * state belongs to the most recently created dialog. Tapping an option marks every option inactive
 * and then marks the tapped one active. The positive button stores the reminder through
 * ReminderQueries, reports it to the caller's callback and starts a user-data sync. The negative
 * button soft-deletes an existing reminder, reports null and syncs, or only closes the dialog when
 * there is no reminder.
 */
package net.caldetra.mea.util;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.database.customQueries.ReminderQueries;
import net.caldetra.mea.model.greenDao.Reminder;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaMenuIconTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class ReminderDialogHelper {

    /**
     * Lead times in minutes; selectedTimeSpan holds an index into this list, not a minute value.
     */
    private static List<Integer> mMinutesList = new ArrayList<>(Arrays.asList(5, 15, 30, 60));

    /**
     * Overwritten by each createReminderDialog call; the save listener uses the method's own final
     * id and isCustomEvent parameters instead.
     */
    private static long appointmentId;
    private static boolean isCustomAppointment;

    /**
     * Index of the chosen option, or -1 for none. Because it is static, two dialogs open at once
     * share one selection.
     */
    private static int selectedTimeSpan = -1;

    /**
     * Receives the saved reminder after a save or update, or null after a delete.
     */
    public interface ReminderHelperCb {
        void onReminderUpdate( @Nullable Reminder updatedReminder );
    }

    /**
     * Create the reminder Dialog
     * @param id id of block or custom event
     * @param isCustomEvent indicates if this is block or custom event
     */
    public static Dialog createReminderDialog(final long id, final boolean isCustomEvent, ReminderHelperCb reminderHelperCallback) {

        // The selection is reset so that one from a previous dialog cannot carry over. It becomes
        // non-negative again only if a stored reminder matches an option or the user taps one.
        appointmentId = id;
        isCustomAppointment = isCustomEvent;
        selectedTimeSpan = -1;

        Reminder existingReminder;
        // A found reminder puts the title and both buttons into edit mode and preselects its lead
        // time.
        if( isCustomAppointment ) {
            existingReminder = ReminderQueries.getInstance().getReminderForCustomEvent(appointmentId);
        } else {
            existingReminder = ReminderQueries.getInstance().getReminderForBlock(appointmentId);
        }

        // The cast requires the current activity to be a MainActivity.
        MainActivity mActivity = (MainActivity) Controller.getInstance().getCurrentActivity();
        MeaColor mColors = MeaColor.getInstance();

        final Reminder reminder = existingReminder;

        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reminder_dialog_layout);
        //Use full width in case of phone
        if( Utils.isTablet(mActivity) == false ){
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
        }
        dialog.findViewById(R.id.background).setBackgroundColor(mColors.getLighterBackgroundColor());

        // Find subviews
        final MeaRegularTextView title = (MeaRegularTextView) dialog.findViewById(R.id.title);
        final MeaRegularTextView message = (MeaRegularTextView) dialog.findViewById(R.id.message);
        final LinearLayout minutesContainer = (LinearLayout) dialog.findViewById(R.id.minutesContainer);
        final RelativeLayout buttonLayout = (RelativeLayout) dialog.findViewById(R.id.buttonLayout);
        final MeaMediumTextView positiveButton = (MeaMediumTextView) dialog.findViewById(R.id.positiveButton);
        final MeaMediumTextView negativeButton = (MeaMediumTextView) dialog.findViewById(R.id.negativeButton);

        // Display texts and colors
        if( existingReminder != null ){
            title.setText(L.get("features//reminder//label//lbl_reminder_title_edit"));
        }else {
            title.setText(L.get("features//reminder//label//lbl_reminder_title"));
        }
        title.setTextColor(mColors.getFontColor());

        message.setText(L.get("features//reminder//label//lbl_reminder_info"));
        message.setTextColor(mColors.getLighterFontColor());

        // Clearing first makes the container hold exactly the options added below, and
        // resetAllBackgrounds walks all of them.
        minutesContainer.removeAllViews();
        for (int i = 0; i < mMinutesList.size(); i++) {
            // pos is captured by the click listener to record which option was tapped.
            final int pos = i;
            // The item is inflated without being attached, so it can be configured before addView
            // at the end of the loop.
            final RelativeLayout item = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.reminder_dialog_picker_item, minutesContainer, false);
            final MeaRegularTextView minutesCounter = (MeaRegularTextView) item.findViewById(R.id.minutesCounter);
            final MeaRegularTextView minutesLabel = (MeaRegularTextView) item.findViewById(R.id.minutesLabel);
            final MeaMenuIconTextView checkmark = (MeaMenuIconTextView) item.findViewById(R.id.checkmark);

            minutesCounter.setText(String.valueOf(mMinutesList.get(i)));
            minutesCounter.setTextColor(mColors.getCorporateLinkColor());

            minutesLabel.setText(L.get("generalui//label//lbl_min"));
            minutesLabel.setTextColor(mColors.getCorporateLinkColor());

            colorBackgroundInActive(item);

            checkmark.setTextColor(mColors.getCorporateContrastColor());
            // The checkmark background must be a layer-list containing both layer ids; any other
            // drawable makes these casts fail.
            LayerDrawable checkmarkBackground = (LayerDrawable) checkmark.getBackground();
            GradientDrawable cooperateBackground = (GradientDrawable) checkmarkBackground.findDrawableByLayerId(R.id.cooperateBackground);
            GradientDrawable contrastBackground = (GradientDrawable) checkmarkBackground.findDrawableByLayerId(R.id.contrastBackground);
            cooperateBackground.setColor(mColors.getLighterBackgroundColor());
            contrastBackground.setColor(mColors.getCorporateBackgroundColor());

            // Check the item, which was set as a reminder previously
            if (existingReminder != null && existingReminder.getRemindSpan() == mMinutesList.get(i).intValue() ) {

                // Example: a stored span of 30 matches index 2, so that item is marked and
                // selectedTimeSpan becomes 2. A span that is not in the list marks nothing and
                // leaves -1, while the save button is still enabled below; its taps are then
                // ignored until an option is chosen.
                resetAllBackgrounds(minutesContainer);

                colorBackgroundActive(item);

                checkmark.setVisibility(View.VISIBLE);

                selectedTimeSpan = pos;
            }

            // Set a new reminder
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the mark from every option already in the container before marking
                    // this one, so only one option stays checked.
                    resetAllBackgrounds(minutesContainer);

                    colorBackgroundActive(item);

                    checkmark.setVisibility(View.VISIBLE);

                    selectedTimeSpan = pos;

                    // The first tap enables saving, since the button starts disabled when no
                    // reminder exists.
                    positiveButton.setEnabled(true);
                    positiveButton.setTextColor(mColors.getCorporateLinkColor());
                }
            });
            minutesContainer.addView(item);
        }

        buttonLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        //Positive button: save reminder
        positiveButton.disableColorChange();
        if( reminder == null) {
            positiveButton.setText(L.get("generalui//button//btn_save"));
        }
        else {
            positiveButton.setText(L.get("generalui//button//btn_update"));
        }

        // A final copy for the listeners; saving modifies this same object, so an update keeps the
        // stored reminder's identity.
        final Reminder existingReminder2 = existingReminder;
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a selection, a tap does nothing and the dialog stays open.
                if( selectedTimeSpan != -1) {
                    Reminder reminderUpdate = new Reminder();
                    if (existingReminder2 != null) {
                        // A new Reminder is used only when none was stored for this block or
                        // event.
                        reminderUpdate = existingReminder2;
                    }
                    reminderUpdate.setConvention_id(GlobalPreferences.getInstance().getCurrentConventionLong());
                    // The person id comes from the logged-in session's profile.
                    reminderUpdate.setPerson_id(SessionController.getInstance().getLoginData().getProfile().getMemberId());


                    if( isCustomEvent ) {
                        reminderUpdate.setCustomEvent_id(id);
                    } else {
                        reminderUpdate.setBlock_id(id);
                    }

                    // The minute value is stored, not the index: index 1 saves 15.
                    reminderUpdate.setRemindSpan(mMinutesList.get(selectedTimeSpan));
                    reminderUpdate.setDeleted(false);
                    reminderUpdate.setNeedSync(true);
                    // Attaches the DAO session so the entity, including a newly created one, is
                    // bound to the database session before it is stored.
                    reminderUpdate.__setDaoSession(DatabaseController.getDaoSession());

                    ReminderQueries.getInstance().createOrUpdateReminder(reminderUpdate);

                    // The caller is told about the change before the sync starts and before the
                    // dialog closes.
                    reminderHelperCallback.onReminderUpdate(reminderUpdate);

                    UserDataHelper.syncUserData();
                    dialog.dismiss();
                }
            }
        });

        //disable if no selection was done yet
        if( existingReminder == null ) {
            positiveButton.setEnabled(false);
            positiveButton.setTextColor(mColors.getSeparatorColor());
        } else {
            positiveButton.setEnabled(true);
            positiveButton.setTextColor(mColors.getCorporateLinkColor());
        }

        //Negative button: cancel or delete
        negativeButton.setTextColor(mColors.getCorporateLinkColor());

        if( existingReminder == null) {
            negativeButton.setText(L.get("generalui//button//btn_cancel"));
        }
        else {
            negativeButton.setText(L.get("generalui//button//btn_delete"));
        }
        negativeButton.disableColorChange();
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (existingReminder2 != null){
                    // This is a soft delete: the reminder is kept, flagged as deleted and marked
                    // for sync, then stored through the same create-or-update call.
                    existingReminder2.setDeleted(true);
                    existingReminder2.setNeedSync(true);
                    ReminderQueries.getInstance().createOrUpdateReminder(existingReminder2);

                    reminderHelperCallback.onReminderUpdate(null);

                    UserDataHelper.syncUserData();
                }
                // The dialog closes in both cases, so with no reminder this button acts as cancel.
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Marks every option in the container inactive and hides its checkmark. It passes the inner
     * minutesItem view, and findViewById on that view finds the view itself because it carries
     * that id.
     */
    private static void resetAllBackgrounds(LinearLayout minutesContainer ){
        for (int i = 0; i < minutesContainer.getChildCount(); i++) {
            RelativeLayout item = (RelativeLayout) minutesContainer.getChildAt(i);
            item.findViewById(R.id.checkmark).setVisibility(View.INVISIBLE);
            colorBackgroundInActive((RelativeLayout) item.findViewById(R.id.minutesItem));
        }
    }

    /**
     * Inactive look: a separator-colored divider, the lighter background and link-colored text.
     * The minutesItem background must be a layer-list with the divider and background layer ids.
     */
    private static void colorBackgroundInActive(RelativeLayout item ){
        RelativeLayout minutesItem = (RelativeLayout) item.findViewById(R.id.minutesItem);
        LayerDrawable background = (LayerDrawable) minutesItem.getBackground();
        GradientDrawable dividerColor = (GradientDrawable) background.findDrawableByLayerId(R.id.dividerColor);
        GradientDrawable backgroundColor = (GradientDrawable) background.findDrawableByLayerId(R.id.backgroundColor);
        dividerColor.setColor(MeaColor.getInstance().getSeparatorColor());
        backgroundColor.setColor(MeaColor.getInstance().getLighterBackgroundColor());
        MeaRegularTextView minutesCounter = (MeaRegularTextView) item.findViewById(R.id.minutesCounter);
        MeaRegularTextView minutesLabel = (MeaRegularTextView) item.findViewById(R.id.minutesLabel);
        minutesCounter.setTextColor( MeaColor.getInstance().getCorporateLinkColor());
        minutesLabel.setTextColor( MeaColor.getInstance().getCorporateLinkColor());
    }

    /**
     * Active look: divider and background both in the corporate background color, with text in the
     * corporate contrast color.
     */
    private static void colorBackgroundActive(RelativeLayout item ) {
        RelativeLayout minutesItem = (RelativeLayout) item.findViewById(R.id.minutesItem);
        LayerDrawable background = (LayerDrawable) minutesItem.getBackground();
        GradientDrawable dividerColor = (GradientDrawable) background.findDrawableByLayerId(R.id.dividerColor);
        GradientDrawable backgroundColor = (GradientDrawable) background.findDrawableByLayerId(R.id.backgroundColor);
        dividerColor.setColor(MeaColor.getInstance().getCorporateBackgroundColor());
        backgroundColor.setColor(MeaColor.getInstance().getCorporateBackgroundColor());
        MeaRegularTextView minutesCounter = (MeaRegularTextView) item.findViewById(R.id.minutesCounter);
        MeaRegularTextView minutesLabel = (MeaRegularTextView) item.findViewById(R.id.minutesLabel);
        minutesCounter.setTextColor( MeaColor.getInstance().getCorporateContrastColor());
        minutesLabel.setTextColor( MeaColor.getInstance().getCorporateContrastColor());
    }
}
