/*
 * Builds a dialog that either enters an instance the user can already access or redeems a code to
 * gain access to one. createDialog stores the dialog and target id in static fields, which
 * setInstanceData, hasAccess, showInstanceInformation and sendCodeRedeemRequest all read, and the
 * dismiss listener clears them again. When an id is given and the instance is public or already
 * redeemed, the info panel is shown and the instance's stored code is redeemed again. Otherwise
 * the pin field takes a code, and a successful redeem looks up the instance, fills the panel and
 * relabels the positive button. Because the state is static, a second createDialog call overwrites
 * the state of the first.
 */
package net.caldetra.mea.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.bumptech.glide.request.RequestOptions;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.InstanceController;
import net.caldetra.mea.database.customQueries.InstanceQueries;
import net.caldetra.mea.model.marketDao.Instances;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.market.CodeRedeemRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MaxHeightScrollView;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.customViews.pinview.PinView;

public class ContainerEnterInstanceDialogHelper {

    private final static String TAG = ContainerEnterInstanceDialogHelper.class.getSimpleName();

    /**
     * Set by createDialog and cleared by the dismiss listener only while it still refers to the
     * dismissed dialog.
     */
    private static Dialog dialog;
    /**
     * Latches to true once hasAccess() finds public access or a redemption; only the dismiss
     * listener sets it back to false.
     */
    private static boolean hasAccess = false;
    private static Instances instance;
    /**
     * Null when the dialog is opened for plain code entry; filled in after a successful redeem.
     */
    private static Long instanceId;

    public static Dialog createDialog(final Long instance_Id) {

        instanceId = instance_Id;
        final Context ctx = Controller.getInstance().getCurrentActivity();

        // Create Dialog Mea wise
        dialog = new Dialog(ctx);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_event_code);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        // Phones use the full width, while tablets get a fixed 350dp width, converted to pixels.
        if (!Utils.isTablet(ctx)) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = (int) Utils.convertDpToPixel(350.0f);
        }
        dialog.getWindow().setAttributes(lp);

        // Get dialog view components
        final MeaRegularTextView title = (MeaRegularTextView) dialog.findViewById(R.id.dialogTitle);
        final MeaRegularTextView message = (MeaRegularTextView) dialog.findViewById(R.id.dialogMessage);
        final MeaMediumTextView positiveButton = (MeaMediumTextView) dialog.findViewById(R.id.dialogPositiveButton);
        final MeaMediumTextView negativeButton = (MeaMediumTextView) dialog.findViewById(R.id.dialogNegativeButton);
        final MeaRegularTextView errorLabel = (MeaRegularTextView) dialog.findViewById(R.id.errorLabel);
        errorLabel.setVisibility(View.GONE);

        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.loadingProgressCircle);
        final PinView pinView = (PinView) dialog.findViewById(R.id.pin);

        int meaBlue = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.meaBlue);
        int fontColor = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.pebbleGrey);
        int titleColor = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.black);

        progressBar.getIndeterminateDrawable().setColorFilter(meaBlue, PorterDuff.Mode.SRC_ATOP);

        // Set dialog fields/content
        title.setTextColor(titleColor);
        title.setText(ctx.getResources().getString(R.string.event_code));
        message.setTextColor(fontColor);
        message.setText(ctx.getResources().getString(R.string.event_code_detail));
        positiveButton.setText(ctx.getResources().getString(R.string.check_code));
        positiveButton.disableColorChange();
        positiveButton.setTextColor(meaBlue);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a successful redeem, hasAccess has been latched to true, so the same
                // button now enters the instance instead of checking a code.
                if (hasAccess) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    InstanceController.get().enterCurrentInstance(instanceId);
                } else {
                    // A code is sent only when no id was given or the instance is not public; an
                    // empty pin just shows the error label without any request.
                    if (instance_Id == null || !InstanceQueries.get().hasPublicAccess(instance_Id)) {
                        String input = pinView.getPinInput();
                        if (!Utils.hasContent(input)) {
                            errorLabel.setVisibility(View.VISIBLE);
                        } else {
                            sendCodeRedeemRequest(input);
                        }
                    }
                }
            }
        });

        negativeButton.setText(ctx.getResources().getString(R.string.dialog_cancel));
        negativeButton.disableColorChange();
        negativeButton.setTextColor(meaBlue);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() still runs the dismiss listener below, so the static state is reset
                // here too.
                dialog.cancel();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The identity check keeps the dismissal of an older dialog from nulling a newer
                // one, but the access flag, instance and id are reset in every case.
                if (dialog == dialogInterface) {
                    dialog = null;
                }
                hasAccess = false;
                instance = null;
                instanceId = null;
            }
        });

        MaxHeightScrollView scrollView = (MaxHeightScrollView) dialog.findViewById(R.id.scrollView);
        scrollView.setMaxHeight((int) Utils.convertDpToPixel(160));

        // Must run before the code redeem below, because instance.getCode() relies on the instance
        // loaded here.
        setInstanceData();
        if (hasAccess()) {
            showInstanceInformation();
        }
        // With a null id, hasAccess() never sets the flag, so a fresh code-entry dialog skips this
        // redeem.
        if (hasAccess) {
            sendCodeRedeemRequest(instance.getCode());
        }
        // Without an id the user has to type a code, so the pin field gets focus; with an id the
        // button is labelled for entering.
        if (instance_Id == null) {
            pinView.requestPinFocus();
        } else {
            positiveButton.setText(ctx.getResources().getString(R.string.enter_event));
        }

        return dialog;
    }


    /**
     * Loads the instance by id and fills in the name, description and icon; it does nothing unless
     * both the id and the dialog are set.
     */
    private static void setInstanceData() {
        if (instanceId != null && dialog != null) {
            instance = InstanceQueries.get().getInstant(instanceId);

            MeaRegularTextView instanceName = dialog.findViewById(R.id.instanceName);
            MeaRegularTextView instanceDesc = dialog.findViewById(R.id.instanceDesc);
            RoundedImageViewGlide instanceIcon = dialog.findViewById(R.id.instanceImage);

            instanceName.setText(instance.getName());
            instanceName.setTypeface(Typeface.DEFAULT_BOLD);
            instanceDesc.setText(Utils.prepareContent(instance.getDesc()));

            // The icon value is used as a path and appended to the marketplace host.
            String url = RequestDefinitions.marketURL.replaceFirst("/api$", "") + instance.getIcon();
            // The regex is anchored to the end, so only a trailing /api is removed: a base of
            // host/api with the icon /img/a.png gives host/img/a.png, and a base without that
            // suffix is used unchanged.
            MeaGlide.with(dialog.getContext())
                    .load(url)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.instance_placeholder)
                            .dontAnimate())
                    .into(instanceIcon);
        }
    }

    /**
     * Has a side effect, because it can only set the static flag to true and never clears it, and
     * it returns the flag even when the check was skipped.
     */
    private static boolean hasAccess() {
        if (dialog != null && instanceId != null) {
            if (InstanceQueries.get().hasPublicAccess(instanceId) || (InstanceQueries.get().isRedeemed(instanceId))) {
                hasAccess = true;
            }
        }

        return hasAccess;
    }

    /**
     * Replaces the code-entry layout with the instance info layout and relabels the positive
     * button for entering.
     */
    private static void showInstanceInformation() {
        if (dialog != null) {
            dialog.findViewById(R.id.instanceInfoLayout).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.eventCodeLayout).setVisibility(View.GONE);
            MeaMediumTextView positiveButton = dialog.findViewById(R.id.dialogPositiveButton);
            positiveButton.setText(Controller.getInstance()
                    .getCurrentActivity().
                            getResources().getString(R.string.enter_event));
        }
    }

    private static void sendCodeRedeemRequest(String code) {
        final String codeFinal = code;
        // Captured at send time so the callback updates the dialog that started the request, even
        // if the static field has since been cleared or replaced.
        final Dialog requestDialog = dialog;

        // Hide keyboard if visible
        if (Utils.isKeyboardVisible(dialog.getContext())) {
            Utils.toggleKeyboard(0, 1, dialog.getContext());
        }

        // The retry in interrupted() happens only while a dialog is still tracked, so dismissing
        // it ends the resend loop.
        CodeRedeemRequest redeemRequest = new CodeRedeemRequest() {
            @Override
            protected void interrupted() {
                // If interrupted send it again
                if (dialog != null) {
                    sendCodeRedeemRequest(codeFinal);
                }
            }
        };

        redeemRequest.setIndicatorType(BaseRequest.eIndicator.notification);

        redeemRequest.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object response) {
                // Restores the views hidden before execute, whatever the outcome.
                requestDialog.findViewById(R.id.enterInstanceLayout).setVisibility(View.VISIBLE);
                requestDialog.findViewById(R.id.loadingProgressCircle).setVisibility(View.GONE);

                // Any response other than 200 counts as a failed redeem; the error label is shown
                // and the keyboard is brought back so the user can retry.
                int responseCode = (int) response;
                // Redeem was not successful
                if (responseCode != 200) {
                    requestDialog.findViewById(R.id.errorLabel).setVisibility(View.VISIBLE);
                    Utils.toggleKeyboard(1, 0, requestDialog.getContext());
                } else {
                    // Redeem was successful
                    GlobalPreferences.getInstance().addInstanceCode(codeFinal);

                    // Get instance id for code to setup instance data
                    instanceId = InstanceQueries.get().getInstanceByCode(codeFinal).getId();
                    setInstanceData();

                    // First set has access and then show instance information
                    if (hasAccess()) {
                        showInstanceInformation();
                    }
                }
            }
        });

        // The entry layout stays hidden and the spinner visible until the callback swaps them
        // back.
        dialog.findViewById(R.id.enterInstanceLayout).setVisibility(View.GONE);
        dialog.findViewById(R.id.loadingProgressCircle).setVisibility(View.VISIBLE);
        redeemRequest.execute(code);
    }
}
