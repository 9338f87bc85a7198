/*
 * Builds a non-cancelable dialog for picking one of a convention's languages. The first entry from
 * LanguageQueries fills a fixed "active" row, and each later entry is inflated as a row inside the
 * container. The checkboxes act as a single-choice group through three static fields: the selected
 * row view, its position and its language key. The positive button passes the chosen Languages
 * entry to LanguageController.selectLanguage and its key to the listener. The static fields
 * outlive the dialog and are reset to the first entry every time createDialog runs.
 */
package net.caldetra.mea.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.LanguageController;
import net.caldetra.mea.database.customQueries.LanguageQueries;
import net.caldetra.mea.interfaces.LanguageListener;
import net.caldetra.mea.model.greenDao.Languages;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class LanguageDialogHelper {

    private final static String TAG = LanguageDialogHelper.class.getSimpleName();
    /**
     * The latest dialog built; the positive callback dismisses this instance.
     */
    private static Dialog dialog;
    private static String currentSelectedLanguage = "";
    private static int currentSelectedPosition = 0;
    private static RelativeLayout selectedItemView = null;

    public static Dialog createDialog(final LanguageListener listener, @NonNull String conventionId, String msg) {

        // The list must not be empty, since list.get(0) below is read without a check.
        final List<Languages> list = LanguageQueries.getInstance().getLanguageSet(conventionId);
        final Context context = Controller.getInstance().getCurrentActivity();

        View viewContainer = LayoutInflater.from(context).inflate(R.layout.dialog_language_container, null, false);

        // Both states get the same link color, so the checkbox tint does not change when it is
        // checked.
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };

        final int[] colors = new int[]{
                MeaColor.getInstance().getCorporateLinkColor(),
                MeaColor.getInstance().getCorporateLinkColor()
        };

        final LinearLayout containerLanguageItems = (LinearLayout) viewContainer.findViewById(R.id.container);
        final RelativeLayout activeLanguageView = (RelativeLayout) viewContainer.findViewById(R.id.activeLanguageView);

        ImageView activeLanguageFlag = (ImageView) viewContainer.findViewById(R.id.languageFlag);
        MeaRegularTextView activeLanguageName = (MeaRegularTextView) viewContainer.findViewById(R.id.languageName);
        MeaRegularTextView activeLanguageNativeName = (MeaRegularTextView) viewContainer.findViewById(R.id.languageNativeName);
        final CheckBox activeLanguageCheckbox = (CheckBox) viewContainer.findViewById(R.id.languageCheckbox);
        // The first language's code is the locale used to name the other languages in their
        // secondary text.
        String defaultLanguage = list.get(0).getLanguage();

        for (int i = 0; i < list.size(); i++) {

            final Languages current = list.get(i);

            if (i == 0) {

                // adjust active language view

                activeLanguageFlag.setImageResource(Utils.getFlagDrawableFromName(current.getLanguage()));
                activeLanguageName.setText(getNativeLanguageNameByKey(current.getLanguage()));
                activeLanguageName.setTextColor(MeaColor.getInstance().getFontColor());
                // The same key is passed twice, so for "de" the row shows "Deutsch (DE)" and then
                // "Deutsch".
                activeLanguageNativeName.setText(getLanguageNameInDefaultLanguage(current.getLanguage(), current.getLanguage()));
                activeLanguageNativeName.setTextColor(MeaColor.getInstance().getLighterFontColor());

                // Checked before its listener is attached, so this call triggers no selection
                // logic.
                activeLanguageCheckbox.setChecked(true);

                // Resets the static selection left over from any earlier dialog, so position 0 is
                // chosen when the dialog opens.
                selectedItemView = activeLanguageView;
                currentSelectedPosition = 0;
                currentSelectedLanguage = list.get(0).getLanguage();

                activeLanguageCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {

                            // Unchecking the previous row fires that row's own listener, which
                            // makes its checkbox clickable again.
                            if (selectedItemView != null) {
                                CheckBox checkBoxToUncheck = (CheckBox) selectedItemView.findViewById(R.id.languageCheckbox);
                                checkBoxToUncheck.setChecked(false);
                            }

                            currentSelectedPosition = 0;
                            currentSelectedLanguage = list.get(0).getLanguage();
                            selectedItemView = activeLanguageView;

                            // A checked box cannot be clicked, so the user cannot uncheck it and
                            // leave nothing selected.
                            activeLanguageCheckbox.setClickable(false);

                        } else {
                            activeLanguageCheckbox.setClickable(true);
                        }
                    }
                });

                CompoundButtonCompat.setButtonTintList(activeLanguageCheckbox, new ColorStateList(states, colors));

                // Position was just reset to 0, so the active checkbox always starts
                // non-clickable.
                if (currentSelectedPosition == i) {
                    activeLanguageCheckbox.setClickable(false);
                } else {
                    activeLanguageCheckbox.setClickable(true);
                }

                // selectedItemView is still the active row here, so a tap anywhere on that row
                // selects it.
                selectedItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!activeLanguageCheckbox.isChecked()) {
                            activeLanguageCheckbox.setChecked(true);
                        }
                    }
                });

            } else {

                // add language list items to container

                final RelativeLayout item = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_language_item, containerLanguageItems, false);

                ImageView languageFlag = (ImageView) item.findViewById(R.id.languageFlag);
                MeaRegularTextView languageName = (MeaRegularTextView) item.findViewById(R.id.languageName);
                MeaRegularTextView languageNativeName = (MeaRegularTextView) item.findViewById(R.id.languageNativeName);
                final CheckBox languageCheckbox = (CheckBox) item.findViewById(R.id.languageCheckbox);

                languageFlag.setImageResource(Utils.getFlagDrawableFromName(current.getLanguage()));
                languageName.setText(getNativeLanguageNameByKey(current.getLanguage()));
                languageNativeName.setText(getLanguageNameInDefaultLanguage(defaultLanguage, current.getLanguage()));

                CompoundButtonCompat.setButtonTintList(languageCheckbox, new ColorStateList(states, colors));

                // Row index captured for the listener; it equals the index in list, which the
                // positive button uses.
                final int pos = i;
                languageCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // uncheck previous selection
                            if (selectedItemView != null) {
                                CheckBox checkBoxToUncheck = (CheckBox)selectedItemView.findViewById(R.id.languageCheckbox);
                                checkBoxToUncheck.setChecked(false);
                            }

                            languageCheckbox.setClickable(false);
                            currentSelectedLanguage = current.getLanguage();
                            currentSelectedPosition = pos;
                            selectedItemView = item;

                            // The active row is no longer selected, so its checkbox must accept
                            // clicks again.
                            activeLanguageCheckbox.setClickable(true);

                        } else {
                            languageCheckbox.setClickable(true);
                        }
                    }
                });

                // Position is 0 at build time, so these rows always start clickable.
                if (currentSelectedPosition == i) {
                    languageCheckbox.setClickable(false);
                } else {
                    languageCheckbox.setClickable(true);
                }

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!languageCheckbox.isChecked()) {
                            languageCheckbox.setChecked(true);
                        }
                    }
                });

                containerLanguageItems.addView(item);
            }
        }

        MeaDialogHelper.DialogCallback callback = new MeaDialogHelper.DialogCallback() {
            @Override
            public void onPositiveButtonClicked() {
                // The list index and the stored key come from the same entry, so the controller
                // and the listener receive the same language.
                LanguageController.selectLanguage(list.get(currentSelectedPosition));
                listener.onSelectedLanguage(currentSelectedLanguage);
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        };

        // The builder is configured first, then createDialog(callback) builds from it; missing
        // translations show the raw path as title or button text.
        MeaDialogHelper.get()
                .setTitle(L.get("features//settings//label//lbl_languages_settings"))
                .setMessage(msg)
                .setContentView(viewContainer)
                .setPositiveButton(L.get("features//settings//Button//btn_accept_language"));

        dialog = MeaDialogHelper.createDialog(callback);
        // Back and outside taps do not close it; the positive button is the way out here.
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Names the language key in the locale languageKey, with only the first letter upper case: key
     * "en" with languageKey "de" gives "Englisch".
     */
    private static String getLanguageNameInDefaultLanguage(String languageKey, String key) {
        Locale locale = new Locale(key);
        String lang = locale.getDisplayLanguage(new Locale(languageKey));
        return lang.substring(0, 1).toUpperCase() + lang.substring(1).toLowerCase();
    }

    private static String getNativeLanguageNameByKey(String key) {
        Locale locale = new Locale(key);
        String lang = locale.getDisplayLanguage(new Locale(key));
        // The code in brackets comes from Locale.getLanguage(), which is lower case, then
        // upper-cased: "fr" gives "Français (FR)".
        return lang.substring(0, 1).toUpperCase() + lang.substring(1).toLowerCase() + " " + "(" + locale.getLanguage().toUpperCase() + ")";
    }

}
