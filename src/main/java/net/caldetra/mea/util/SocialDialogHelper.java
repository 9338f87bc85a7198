/*
 * Builds the two profile dialogs for a XING or LinkedIn link: one to add or change the link, and
 * one to remove it. Both take the current activity from Controller, fill their fixed views,
 * configure MeaDialogHelper through get() and build the dialog with a wrapping callback. The
 * wrapper changes the Profile itself, setting the validated link or an empty string, before
 * forwarding to the caller's callback, so the caller sees the updated profile. In the edit dialog,
 * a link that fails the service's pattern keeps the dialog open with an error and never reaches
 * the caller.
 */
package net.caldetra.mea.util;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.regex.Pattern;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaMenuIconTextView;
import net.caldetra.mea.view.customViews.MeaRegularEditText;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class SocialDialogHelper {

    private static final String TAG = SocialDialogHelper.class.getSimpleName();
    /**
     * Color palette fetched once when the class loads and shared by both dialogs.
     */
    private static MeaColor mColors = MeaColor.getInstance();

    /**
     * Selects which profile field, pattern, texts and icon a dialog uses.
     */
    public enum eSOCIAL{
        XING,
        LINKEDIN
    }

    private final static Pattern linkedInRegex = Pattern.compile("http(s)?:\\/\\/([w]{3}\\.)?linkedin\\.com\\/in\\/([a-zA-Z0-9-]{5,30})\\/?");
    /**
     * The XING name part uses *, so a URL that ends right after profile/ also matches.
     */
    private final static Pattern xingRegex = Pattern.compile("http(s)?:\\/\\/([w]{3}\\.)?xing\\.com\\/profile\\/([a-zA-Z0-9-_]*)\\/?");

    /**
     * callback may be null; user must be non-null, since its link fields are read to pick the
     * texts and to prefill the field.
     */
    public static Dialog createDialog(final eSOCIAL type, final Profile user, final MeaDialogHelper.DialogCallback callback){
        final Context ctx = Controller.getInstance().getCurrentActivity();
        // Inflated without a parent because the view is handed to the dialog as its content.
        final View viewContainer = LayoutInflater.from(ctx).inflate(R.layout.dialog_social_connect, null, false);

        final MeaRegularEditText socialLinkEdit = (MeaRegularEditText) viewContainer.findViewById(R.id.socialLinkEdit);
        final MeaMenuIconTextView deleteIcon = (MeaMenuIconTextView) viewContainer.findViewById(R.id.deleteIcon);
        final MeaRegularTextView errorLabel = (MeaRegularTextView) viewContainer.findViewById(R.id.errorLabel);
        LinearLayout openBrowserLayout = (LinearLayout) viewContainer.findViewById(R.id.openBrowser);
        final MeaMediumTextView openBrowserLabel = (MeaMediumTextView) viewContainer.findViewById(R.id.openBrowserLabel);
        final MeaMenuIconTextView arrowIcon = (MeaMenuIconTextView) viewContainer.findViewById(R.id.arrowIcon);
        final MeaDialogHelper helper;
        String title = "";
        String positiveButton = "";

        socialLinkEdit.setHintTextColor(mColors.getLighterFontColor());
        socialLinkEdit.setBackgroundColor(Color.WHITE);
        errorLabel.setTextColor(ctx.getColor(R.color.failColor));
        openBrowserLabel.setTextColor(mColors.getCorporateLinkColor());
        arrowIcon.setTextColor(mColors.getCorporateLinkColor());

        // Shows the delete icon only while the field has text; the watcher also fires for the
        // setText prefill below, so an existing link shows the icon at once.
        socialLinkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(socialLinkEdit.length() > 0){
                    deleteIcon.setVisibility(View.VISIBLE);
                }else {
                    deleteIcon.setVisibility(View.GONE);
                }
            }
        });

        // An existing non-empty link gives the edit headline and change button; otherwise the
        // dialog uses the add headline and link button.
        switch (type){
            case XING:
                if(user.getPersonXing() != null && !user.getPersonXing().isEmpty()){
                    title = L.get("features//userprofile//label//lbl_edit_xing_headline");
                    positiveButton = L.get("generalui//button//btn_change");
                }else {
                    title = L.get("features//userprofile//label//lbl_add_xing_headline");
                    positiveButton = L.get("generalui//button//btn_link");
                }
                socialLinkEdit.setHint("https://www.xing.com/profile/beispiel");
                openBrowserLabel.setText(L.get("features//userprofile//label//lbl_open_xing"));
                openBrowserLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hands the service's home page address to ViewController.changeFragment
                        // when the open-browser row is tapped.
                        ViewController.getInstance().changeFragment("https://xing.de", true, false, false);
                    }
                });
                // The prefill comes after the watcher is attached, so the watcher sets the delete
                // icon for it; a null link leaves the field empty.
                socialLinkEdit.setText(user.getPersonXing());
                break;
            case LINKEDIN:
                if(user.getPersonLinkedIn() != null && !user.getPersonLinkedIn().isEmpty()){
                    title = L.get("features//userprofile//label//lbl_edit_linkedin_headline");
                    positiveButton = L.get("generalui//button//btn_change");
                }else {
                    title = L.get("features//userprofile//label//lbl_add_linkedin_headline");
                    positiveButton = L.get("generalui//button//btn_link");
                }
                socialLinkEdit.setHint("https://www.linkedIn.com/in/beispiel");
                openBrowserLabel.setText(L.get("features//userprofile//label//lbl_open_linkedin"));
                openBrowserLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewController.getInstance().changeFragment("https://linkedin.com", true, false, false);
                    }
                });
                socialLinkEdit.setText(user.getPersonLinkedIn());
                break;
        }
        // Clearing the text triggers the watcher, which hides the icon again.
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                socialLinkEdit.setText("");
            }
        });

        helper = MeaDialogHelper.get();
        // Wraps the caller's callback so that the positive button first validates the entered
        // link.
        MeaDialogHelper.DialogCallback validateCallback = new MeaDialogHelper.DialogCallback() {
            @Override
            public void onPositiveButtonClicked() {
                boolean isValid = false;

                if(type.equals(eSOCIAL.XING)){
                    // The Editable is passed straight to the matcher as a CharSequence.
                    isValid = xingRegex.matcher(socialLinkEdit.getText()).matches();
                }else {
                    isValid = linkedInRegex.matcher(socialLinkEdit.getText()).matches();
                }
                // Read separately so an invalid entry can show the empty-URL message rather than
                // the invalid-URL one.
                boolean isEmpty = socialLinkEdit.getText().toString().isEmpty();

                if (isValid) {
                    // Allows the dialog to close again, undoing any block set by an earlier failed
                    // attempt.
                    MeaDialogHelper.blockDismiss(false);
                    errorLabel.setVisibility(View.GONE);
                    if(type.equals(eSOCIAL.XING)){
                        // Stores the text as typed, without trimming or normalising.
                        user.setPersonXing(socialLinkEdit.getText().toString());
                    }else {
                        user.setPersonLinkedIn(socialLinkEdit.getText().toString());
                    }
                    if(viewContainer != null){
                        // Hides the keyboard using the content view's window token.
                        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Service.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);
                    }
                    if(callback != null){
                        callback.onPositiveButtonClicked();
                    }
                } else {
                    // Keeps the dialog open so the user can correct the link; the caller's
                    // callback is not called.
                    MeaDialogHelper.blockDismiss(true);
                    if(isEmpty){
                        errorLabel.setText(L.get("features//userprofile//label//lbl_empty_url"));
                    }else {
                        errorLabel.setText(L.get("features//userprofile//label//lbl_invalid_url"));
                    }
                    errorLabel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNegativeButtonClicked() {
                // Cancel clears the block so the dialog can close even after a failed validation.
                MeaDialogHelper.blockDismiss(false);
                if(viewContainer != null){
                    InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);
                }
                if(callback != null){
                    callback.onNegativeButtonClicked();
                }
            }
        };

        // The helper is configured before the static createDialog call, which builds the dialog
        // from these settings and the wrapping callback.
        helper.setTitle(title)
                .setMessage(L.get("features//userprofile//label//lbl_edit_link"))
                .setContentView(viewContainer)
                .setNegativeButton(L.get("generalui//button//btn_cancel"))
                .setPositiveButton(positiveButton);

        return MeaDialogHelper.createDialog(validateCallback);
    }

    /**
     * The chosen link on user must be non-null because it is split at once; the dialog shows only
     * the link's last path segment.
     */
    public static Dialog createDeleteDialog(final eSOCIAL type, final Profile user, final MeaDialogHelper.DialogCallback callback){
        final Context ctx = Controller.getInstance().getCurrentActivity();

        // A centred horizontal row with 20 dp bottom padding that holds the service icon and the
        // profile name.
        LinearLayout view = new LinearLayout(ctx);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        view.setPadding(0, 0, 0, (int) Utils.convertDpToPixel(20));
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setBackgroundColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);

        ImageView icon = new ImageView(ctx);
        // The icon is 25 by 25 dp with a 10 dp gap to the text; the text below is also 25 dp high,
        // so the two line up.
        LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams((int) Utils.convertDpToPixel(25), (int) Utils.convertDpToPixel(25));
        lpImage.setMargins(0,0, (int) Utils.convertDpToPixel(10), 0);
        icon.setLayoutParams(lpImage);
        String message = "";
        // Starts empty and is replaced in both switch cases.
        String[] splittedUrl = new String[0];

        switch (type){
            case XING:
                icon.setImageResource(R.drawable.xing);
                splittedUrl = user.getPersonXing().split("/");
                message = L.get("features//userprofile//label//lbl_delete_xing_link");
                break;
            case LINKEDIN:
                icon.setImageResource(R.drawable.linkedin);
                splittedUrl = user.getPersonLinkedIn().split("/");
                message = L.get("features//userprofile//label//lbl_delete_linkedin_link");
                break;
        }
        view.addView(icon);

        MeaRegularTextView profileLink = new MeaRegularTextView(ctx);
        profileLink.setTextColor(mColors.getFontColor());
        // setTextSize with a bare number uses scaled pixels.
        profileLink.setTextSize(14);
        // String.split drops trailing empty strings, so a link ending in name/ still gives name,
        // shown as /name; an empty stored link splits to one empty string and shows just /.
        profileLink.setText("/" +splittedUrl[splittedUrl.length -1]);
        // Dropping font padding keeps the glyphs centred within the fixed 25 dp height.
        profileLink.setIncludeFontPadding(false);
        profileLink.setHeight((int) Utils.convertDpToPixel(25));
        profileLink.setGravity(Gravity.CENTER);
        view.addView(profileLink);

        MeaDialogHelper.DialogCallback deleteCallback = new MeaDialogHelper.DialogCallback() {
            @Override
            public void onPositiveButtonClicked() {
                // Deleting sets the link to an empty string, not null, before the caller is told.
                if(type.equals(eSOCIAL.XING)){
                    user.setPersonXing("");
                }else {
                    user.setPersonLinkedIn("");
                }
                if(callback != null){
                    callback.onPositiveButtonClicked();
                }
            }

            @Override
            public void onNegativeButtonClicked() {
                if(callback != null){
                    callback.onNegativeButtonClicked();
                }
            }
        };

        // Configured on the shared helper before createDialog, in the same order as the edit
        // dialog.
        MeaDialogHelper.get().setTitle(L.get("features//userprofile//label//lbl_delete_link_headline"))
                .setMessage(message)
                .setContentView(view)
                .setNegativeButton(L.get("generalui//button//btn_cancel"))
                .setPositiveButton(L.get("generalui//button//btn_delete"));

        return MeaDialogHelper.createDialog(deleteCallback);
    }
}
