/*
 * Shows a confirmation dialog for leaving the current instance. Accepting hides the content, shows
 * a spinner and starts a background request that registers a listener with InstanceController and
 * asks it to leave. When onLeaveInstance fires, the listener unregisters itself, notifies the
 * caller's callback and dismisses the dialog. An interrupted request is started again with the
 * same callback and dialog.
 */
package net.caldetra.mea.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.InstanceController;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class LeaveInstanceDialogHelper {

    private final static String TAG = LeaveInstanceDialogHelper.class.getSimpleName();

    /**
     * Holds the pending listener until the leave is reported; each attempt replaces it, and it is
     * set to null once onLeaveInstance runs.
     */
    private static InstanceController.InstanceListener instanceListener;

    public static Dialog createDialog(
            final LeaveInstanceDialogCallbacks leaveInstanceDialogCallbacks) {
        final Context ctx = Controller.getInstance().getCurrentActivity();

        // Create Dialog Mea wise
        final Dialog dialog = new Dialog(ctx);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_leave_instance);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        // Get requested width according to display state and layout params
        if (!Utils.isTablet(ctx)) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            float width = 466;
            float dpWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    width, ctx.getResources().getDisplayMetrics());
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = (int) dpWidth;
        }
        dialog.getWindow().setAttributes(lp);

        // Get dialog view components
        final MeaRegularTextView title = (MeaRegularTextView) dialog.findViewById(R.id.dialogTitle);
        final MeaRegularTextView message = (MeaRegularTextView) dialog.findViewById(R.id.dialogMessage);
        final MeaMediumTextView positiveButton = (MeaMediumTextView) dialog.findViewById(R.id.dialogPositiveButton);
        final MeaMediumTextView negativeButton = (MeaMediumTextView) dialog.findViewById(R.id.dialogNegativeButton);
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.loadingProgressCircle);

        progressBar.getIndeterminateDrawable().setColorFilter(MeaColor.getInstance().getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

        title.setTextColor(MeaColor.getInstance().getFontColor());
        title.setText(R.string.dialog_advice);

        message.setTextColor(MeaColor.getInstance().getLighterFontColor());
        message.setText(R.string.leave_instance_desc);

        positiveButton.setTextColor(MeaColor.getInstance().getCorporateLinkColor());
        positiveButton.setText(R.string.accept);
        positiveButton.disableColorChange();

        negativeButton.setTextColor(MeaColor.getInstance().getCorporateLinkColor());
        negativeButton.setText(R.string.dialog_cancel);
        negativeButton.disableColorChange();

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.findViewById(R.id.contentLayout).setVisibility(View.GONE);
                dialog.findViewById(R.id.loadingProgressCircle).setVisibility(View.VISIBLE);
                exeLeaveTask(leaveInstanceDialogCallbacks, dialog);
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Back presses and outside taps do not close the dialog, so it closes through the cancel
        // button or the leave listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Each retry builds a new task, since an AsyncTask instance can run only once; the thread pool
     * executor lets it run in parallel with other tasks instead of queueing serially.
     */
    private static void exeLeaveTask(final LeaveInstanceDialogCallbacks leaveInstanceDialogCallbacks,
                                     final Dialog dialog) {
        new LeaveInstanceTask(leaveInstanceDialogCallbacks,
                dialog) {
            @Override
            protected void interrupted() {
                // Send leave request again if interrupted
                exeLeaveTask(leaveInstanceDialogCallbacks, dialog);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called just before the dialog is dismissed, once leaving has been reported.
     */
    public interface LeaveInstanceDialogCallbacks {
        void onGoingToLeaveInstance();
    }

    /**
     * doInBackground returns null right away, so the outcome arrives through the registered
     * listener rather than through the task result.
     */
    private static abstract class LeaveInstanceTask extends BaseRequest {

        private final static String TAG = LeaveInstanceTask.class.getSimpleName();
        private LeaveInstanceDialogCallbacks leaveInstanceDialogCallbacks;
        private Dialog dialog;

        public LeaveInstanceTask(LeaveInstanceDialogCallbacks leaveInstanceDialogCallbacks,
                                 Dialog dialog) {
            super();
            this.dialog = dialog;
            this.leaveInstanceDialogCallbacks = leaveInstanceDialogCallbacks;
        }

        /**
         * Leaves both fields null; the null checks in the listener cover this case.
         */
        private LeaveInstanceTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            super.doInBackground(params);

            instanceListener = new InstanceController.InstanceListener() {
                @Override
                public void onEnterInstance(long instanceId) {

                }

                @Override
                public void onLeaveInstance(long instanceId) {
                    // The listener removes itself first, so a later leave event cannot call back
                    // or dismiss a second time.
                    InstanceController.get().removeInstanceLister(this);
                    instanceListener = null;
                    if (leaveInstanceDialogCallbacks != null) {
                        leaveInstanceDialogCallbacks.onGoingToLeaveInstance();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            };

            // Registering before calling leaveCurrentInstance means a leave reported straight away
            // is not missed.
            InstanceController.get().addInstanceLister(instanceListener);
            InstanceController.get().leaveCurrentInstance();
            return null;
        }
    }
}
