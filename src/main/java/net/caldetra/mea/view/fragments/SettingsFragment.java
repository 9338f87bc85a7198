/*
 * Builds a settings screen, shown as a dialog, with rows for language, push notifications, usage
 * tracking, beacons and version numbers, each bound to `mGlobalPreferences`. `onStart` does all
 * the view setup and is called again after a reload so the rows show fresh values. When no
 * convention is selected (the convention string is empty), global languages are used and the
 * offline-data row is hidden. Tapping the offline version row starts a chain of requests: config,
 * then offline data, then persons, then version. Each step starts the next from its callback and
 * starts itself again when interrupted. Changing the language either re-enters the current
 * convention or reloads the config.
 */
package net.caldetra.mea.view.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Date;
import java.util.Locale;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.database.customQueries.LanguageQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.interfaces.LanguageListener;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.model.RequestMapperObjects.VersionEntity;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.ConfigRequest;
import net.caldetra.mea.network.request.OfflineDataRequest;
import net.caldetra.mea.network.request.PersonRequest;
import net.caldetra.mea.network.request.VersionRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.EnterConventionHelper;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LanguageDialogHelper;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.MeaSwitch;

public class SettingsFragment extends MeaFragment {
    private static final String TAG = SettingsFragment.class.getSimpleName();
    private View mLayout;
    private ModalListener mModalListener;
    private DialogInterface.OnDismissListener mOnDismissListenerBeacons;
    private Dialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is kept in `mLayout` because `onStart` and the request callbacks look up
        // their views through it after creation.
        mLayout = inflater.inflate(R.layout.settings_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        dialog = getDialog();
        // This row is hidden every time, so nothing in this screen ever shows it.
        mLayout.findViewById(R.id.leaveInstanceLayout).setVisibility(View.GONE);

        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The spinner is hidden on each `onStart`, including the one run when a reload finishes,
        // so it is visible only while a request chain is running.
        mLayout.findViewById(R.id.reloadSpinner).setVisibility(View.GONE);

        setTitle(L.get("features//settings//navigation//nav_item_title"));
        disableMenuButton();
        // The close button only dismisses when the fragment is hosted in a dialog, and it
        // re-enables the menu that `disableMenuButton` turned off just above.
        enableLeftMultiPurposeButton(R.drawable.close_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getDialog() != null) {
                    getDialog().dismiss();
                    enableMenuButton();
                }
            }
        });

        final MeaRegularTextView languageLabel = (MeaRegularTextView) mLayout.findViewById(R.id.languagesLabel);
        RelativeLayout languageLayout = (RelativeLayout) mLayout.findViewById(R.id.languageLayout);
        MeaRegularTextView currentLangLabel = (MeaRegularTextView) mLayout.findViewById(R.id.currentLanguageName);
        ImageView languageFlag = (ImageView) mLayout.findViewById(R.id.currentLanguageFlag);
        final ImageView languageArrow = (ImageView) mLayout.findViewById(R.id.arrowIcon);
        // The `%@` placeholder in the header is replaced by a language count. With no convention
        // the global list is counted, otherwise that convention's list; for example, a convention
        // with 3 languages turns `%@` into "3".
        if(mGlobalPreferences.getCurrentConventionString().isEmpty()) {
            languageLabel.setText(L.get("features//settings//label//lbl_languages").replace("%@", "" + LanguageQueries.getInstance().getGlobalLanguages().size()));
        } else {
            languageLabel.setText(L.get("features//settings//label//lbl_languages").replace("%@", "" + LanguageQueries.getInstance().getConventionLanguages(mGlobalPreferences.getCurrentConventionString()).size()));
        }
        languageLabel.setTextColor(mColors.getLighterFontColor());
        languageLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        languageLayout.setOnClickListener(new View.OnClickListener() {
            // This flag lives in the anonymous listener, so it is shared across taps on this row
            // for as long as this listener is attached.
            boolean isOpen = false;
            @Override
            public void onClick(View view) {
                // The picker opens only when there is more than one language to choose from, using
                // the same rule as the arrow check further down. It also stays closed while
                // `isOpen` is set, so a second tap in quick succession does not stack another
                // dialog.
                if (((!mGlobalPreferences.getCurrentConventionString().isEmpty()
                        && LanguageQueries.getInstance().getConventionLanguages(mGlobalPreferences.getCurrentConventionString()).size() > 1)
                        || (mGlobalPreferences.getCurrentConventionString().isEmpty()
                        && LanguageQueries.getInstance().getGlobalLanguages().size() > 1)) && !isOpen)
                {
                    isOpen = true;
                    LanguageListener languageListener = new LanguageListener() {
                        @Override
                        public void onSelectedLanguage(String languageKey) {
                            // Nothing happens unless the preferences report that the language for
                            // the current convention actually changed, so picking the current
                            // language again triggers no reload.
                            if(mGlobalPreferences.hasLanguageChanged(mGlobalPreferences.getCurrentConventionString())) {
                                //Reset timestamp check to pull new json
                                GlobalPreferences.getInstance().setMenuTimestamp("-1L", mGlobalPreferences.getCurrentConventionString());
                                // Inside a convention, the settings dialog is closed and the
                                // convention is entered again by id so its content reloads.
                                // Without a convention, only the config is fetched again and this
                                // screen is refreshed.
                                if(!mGlobalPreferences.getCurrentConventionString().isEmpty()) {
                                    dismiss();
                                    new EnterConventionHelper(mGlobalPreferences.getCurrentConventionLong());
                                } else {
                                    reloadConfig();
                                }

                            }
                        }
                    };

                    Dialog dialog = LanguageDialogHelper.createDialog(languageListener, mGlobalPreferences.getCurrentConventionString(), "");
                    dialog.show();
                    // `isOpen` is cleared 1000 ms after the picker is shown, not when it is
                    // closed, so taps are ignored only during that first second.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isOpen = false;
                        }
                    }, 1000);
                }
            }
        });

        // The language name is shown in that language itself, followed by the upper-cased code;
        // for example, the code "de" gives "Deutsch (DE)".
        Locale locale = new Locale(mGlobalPreferences.getCurrentLanguage());
        locale.getDisplayLanguage(new Locale(mGlobalPreferences.getCurrentLanguage()));
        currentLangLabel.setText(locale.getDisplayLanguage(new Locale(mGlobalPreferences.getCurrentLanguage())) + " (" + mGlobalPreferences.getCurrentLanguage().toUpperCase() + ")");
        currentLangLabel.setTextColor(mColors.getFontColor());

        // The flag drawable is found by the lower-cased language code.
        languageFlag.setImageResource(Utils.getFlagDrawableFromName(mGlobalPreferences.getCurrentLanguage().toLowerCase()));

        if((!mGlobalPreferences.getCurrentConventionString().isEmpty()
                && LanguageQueries.getInstance().getConventionLanguages(mGlobalPreferences.getCurrentConventionString()).size() > 1)
                || (mGlobalPreferences.getCurrentConventionString().isEmpty()
                && LanguageQueries.getInstance().getGlobalLanguages().size() > 1)) {
            // When a choice exists, the arrow is tinted with the corporate color. Otherwise the
            // arrow is removed and the flag gets a 16 dp right margin to take its place at the row
            // edge.
            languageArrow.setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            languageArrow.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) languageFlag.getLayoutParams();
            params.rightMargin = (int) Utils.convertDpToPixel(16);
        }


        final MeaRegularTextView notificationsLabel = (MeaRegularTextView) mLayout.findViewById(R.id.notificationsLabel);
        RelativeLayout notificationLayout = (RelativeLayout) mLayout.findViewById(R.id.notificationLayout);
        MeaRegularTextView notificationsAllowLabel = (MeaRegularTextView) mLayout.findViewById(R.id.notificationsAllowLabel);
        final MeaSwitch notificationsSwitch = (MeaSwitch) mLayout.findViewById(R.id.notificationsSwitch);

        notificationsLabel.setText(L.get("features//settings//label//lbl_notifications"));
        notificationsLabel.setTextColor(mColors.getLighterFontColor());
        notificationLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        // Tapping anywhere on the row flips the switch, and the switch's change listener then
        // saves the new value.
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notificationsSwitch.isChecked()) {
                    notificationsSwitch.setChecked(false);
                } else {
                    notificationsSwitch.setChecked(true);
                }
            }
        });
        notificationsAllowLabel.setText(L.get("features//settings//label//lbl_notifications_desc"));
        notificationsAllowLabel.setTextColor(mColors.getFontColor());

        // The initial state is set before the change listener is attached, so loading the saved
        // value does not write it back to the preferences.
        if (mGlobalPreferences.getUserEnabledPush()) {
            notificationsSwitch.setChecked(true);
        } else {
            notificationsSwitch.setChecked(false);
        }

        // change listener
        notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean onOrOff) {

                // The push setting is saved immediately on every change.
                mGlobalPreferences.setUserEnabledPush(onOrOff);
            }
        });

        final MeaRegularTextView statisticsLabel = (MeaRegularTextView) mLayout.findViewById(R.id.statisticsLabel);
        RelativeLayout statisticsLayout = (RelativeLayout) mLayout.findViewById(R.id.statisticsLayout);
        MeaRegularTextView statisticsSendLabel = (MeaRegularTextView) mLayout.findViewById(R.id.statisticsSendLabel);
        final MeaSwitch statisticsSwitch = (MeaSwitch) mLayout.findViewById(R.id.statisticsSwitch);
        statisticsLabel.setText(L.get("features//settings//label//lbl_user_data"));
        statisticsLabel.setTextColor(mColors.getLighterFontColor());
        statisticsLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        // Works the same way as the notifications row: a tap on the row flips the switch, and its
        // listener saves the value.
        statisticsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (statisticsSwitch.isChecked()) {
                    statisticsSwitch.setChecked(false);
                } else {
                    statisticsSwitch.setChecked(true);
                }
            }
        });
        statisticsSendLabel.setText(L.get("features//settings//label//lbl_user_data_desc"));
        statisticsSendLabel.setTextColor(mColors.getFontColor());

        // As with notifications, the saved tracking state is applied before the listener exists.
        if (mGlobalPreferences.getUserEnabledTracking()) {
            statisticsSwitch.setChecked(true);
        } else {
            statisticsSwitch.setChecked(false);
        }


        // change listener
        statisticsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean onOrOff) {
                mGlobalPreferences.setUserEnabledTracking(onOrOff);
            }
        });

        final MeaRegularTextView iBeaconLabel = (MeaRegularTextView) mLayout.findViewById(R.id.iBeaconLabel);
        RelativeLayout iBeaconLayout = (RelativeLayout) mLayout.findViewById(R.id.iBeaconLayout);
        MeaRegularTextView iBeaconHintLabel = (MeaRegularTextView) mLayout.findViewById(R.id.iBeaconHintLabel);
        final MeaSwitch iBeaconSwitch = (MeaSwitch) mLayout.findViewById(R.id.iBeaconSwitch);
        iBeaconLabel.setText(L.get("features//settings//label//lbl_ibeacon"));
        iBeaconLabel.setTextColor(mColors.getLighterFontColor());
        iBeaconLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        iBeaconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iBeaconSwitch.isChecked()) {
                    iBeaconSwitch.setChecked(false);
                } else {
                    iBeaconSwitch.setChecked(true);
                }
            }
        });
        iBeaconHintLabel.setText(L.get("features//settings//label//lbl_ibeacon_desc"));
        iBeaconHintLabel.setTextColor(mColors.getFontColor());

        // The beacon section is shown only when beacons are enabled. Its switch reflects whether
        // the beacon controller is currently initialised, not a stored preference.
        if (mGlobalPreferences.isBeaconEnabled()) {
            // After the positioning screen closes, the switch is synced again 1500 ms later with
            // whether the beacon controller ended up initialised. This way it flips back off if
            // setup did not complete.
            mOnDismissListenerBeacons = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (((Main) Controller.getInstance().getCurrentApplication()).isBeaconControllerInit()) {
                                iBeaconSwitch.setChecked(true);
                            } else {
                                iBeaconSwitch.setChecked(false);
                            }
                        }
                    }, 1500);

                }
            };

            // The state is applied before the listener below is attached, so showing the screen
            // does not open the positioning screen or release the controller.
            if (((Main) Controller.getInstance().getCurrentApplication()).isBeaconControllerInit()) {
                iBeaconSwitch.setChecked(true);
            } else {
                iBeaconSwitch.setChecked(false);
            }

            iBeaconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean onOrOff) {
                    // Switching on opens the positioning screen, passing it the dismiss listener
                    // above. Switching off releases the beacon controller at once.
                    if (onOrOff) {
                        mViewController.addFragment(new PositioningFragment(mOnDismissListenerBeacons), false, false, false);
                    } else {
                        ((Main) Controller.getInstance().getCurrentApplication()).releaseBeaconController();
                    }
                }
            });
        } else {
            iBeaconLabel.setVisibility(View.GONE);
            iBeaconLayout.setVisibility(View.GONE);
        }


        MeaRegularTextView versionsLabel = (MeaRegularTextView) mLayout.findViewById(R.id.versionsLabel);
        RelativeLayout meaVersionLayout = (RelativeLayout) mLayout.findViewById(R.id.meaVersionLayout);
        MeaRegularTextView meaVersionLabel = (MeaRegularTextView) mLayout.findViewById(R.id.meaVersionLabel);
        MeaRegularTextView meaVersion = (MeaRegularTextView) mLayout.findViewById(R.id.meaVersion);
        RelativeLayout offlineVersionLayout = (RelativeLayout) mLayout.findViewById(R.id.offlineVersionLayout);
        MeaRegularTextView offlineVersionLabel = (MeaRegularTextView) mLayout.findViewById(R.id.offlineVersionLabel);
        MeaRegularTextView offlineVersion = (MeaRegularTextView) mLayout.findViewById(R.id.offlineVersion);
        RelativeLayout configVersionLayout = (RelativeLayout) mLayout.findViewById(R.id.configVersionLayout);
        MeaRegularTextView configVersionLabel = (MeaRegularTextView) mLayout.findViewById(R.id.configVersionLabel);
        MeaRegularTextView configVersion = (MeaRegularTextView) mLayout.findViewById(R.id.configVersion);

        versionsLabel.setText(L.get("features//settings//label//lbl_versions"));
        versionsLabel.setTextColor(mColors.getLighterFontColor());
        meaVersionLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        meaVersionLabel.setText(L.get("features//settings//label//lbl_app_versions"));
        meaVersionLabel.setTextColor(mColors.getFontColor());
        try {
            // The app version is shown as "versionName (versionCode)", for example "2.3.1 (45)".
            // It falls back to "-" if the package lookup fails.
            PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            String version = pInfo.versionName;
            int build = pInfo.versionCode;
            meaVersion.setText(version + " (" + build + ")");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            meaVersion.setText("-");
        }
        meaVersion.setTextColor(mColors.getLighterFontColor());

        // Offline data and its last sync time only exist per convention, so without one the row
        // and the sync label are both hidden.
        if(!mGlobalPreferences.getCurrentConventionString().isEmpty()) {
            offlineVersionLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
            offlineVersionLabel.setText(L.get("features//settings//label//lbl_offline_versions"));
            offlineVersionLabel.setTextColor(mColors.getFontColor());
            offlineVersion.setText(String.valueOf(mGlobalPreferences.getVersionOffline()));
            offlineVersion.setTextColor(mColors.getLighterFontColor());
            offlineVersionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(mActivity, "Synchronization started", Toast.LENGTH_SHORT).show();
                    // Both the menu timestamp and the person list sync timestamp for this
                    // convention are set to "-1" before the request chain starts. These are the
                    // same reset values the language change uses to force a fresh fetch.
                    mGlobalPreferences.setMenuTimestamp("-1", mGlobalPreferences.getCurrentConventionString());
                    PersonQueries pq = new PersonQueries();
                    pq.insertOrUpdateTimestampOfPersonListSync(mGlobalPreferences.getCurrentConventionLong(), "-1");
                    makeConfigRequest();
                }
            });
            MeaRegularTextView lastSuccessSync = (MeaRegularTextView) mLayout.findViewById(R.id.lastSuccessSyncLabel);
            lastSuccessSync.setVisibility(View.VISIBLE);
            lastSuccessSync.setTextColor(mColors.getLighterFontColor());
            // The stored offline timestamp is formatted as a date with the origin format, then
            // converted to the date-time display format and appended to the last-update label.
            lastSuccessSync.setText(L.get("Features//Weather//Label//lbl_last_update") + Format.convert(Format.ORIGIN_DATE_TIME_FORMAT.format(new Date(mGlobalPreferences.getVersionOfflineTimestamp())), Format.eDateTimeFormats.dateTime));
        } else {
            offlineVersionLayout.setVisibility(View.GONE);
            mLayout.findViewById(R.id.lastSuccessSyncLabel).setVisibility(View.GONE);
        }

        configVersionLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        configVersionLabel.setText(L.get("features//settings//label//lbl_config_versions"));
        configVersionLabel.setTextColor(mColors.getFontColor());
        // The config version is shown whether or not a convention is selected.
        configVersion.setText(String.valueOf(mGlobalPreferences.getVersionConfig()));
        configVersion.setTextColor(mColors.getLighterFontColor());

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The modal listener is told first, then the inherited dismiss listener runs, then the
        // base dismissal.
        if (mModalListener != null) {
            mModalListener.onModalIsClosed();
        }

        getOnDismissListener().onDismiss(dialog);
        super.onDismiss(dialog);
        // After dismissal, the menu may be enabled again and the parent may color the status bar
        // again, and the status bar is recolored right away.
        allowEnableMenu = true;
        allowColoringStatusBarByParent = true;
        super.coloringStatusBar();

        // The main menu's active entry is reset only if that fragment has already been created, so
        // `getInstance` is not called before then.
        if(MainMenuFragment.isMainMenuFragmentInitialized()) {
            MainMenuFragment.getInstance().resetActiveEntry();
        }
    }

    /**
     * Stores the listener that `onDismiss` notifies when this dialog closes; passing null turns
     * the notification off.
     */
    public void setModalListener(ModalListener _modalListener) {
        mModalListener = _modalListener;
    }

    /**
     * First step of the sync chain. It shows the spinner, and on success it moves on to the
     * offline data request.
     */
    private void makeConfigRequest() {
        // An interrupted request is retried by building a new one, with no limit on the number of
        // attempts.
        ConfigRequest configRequest = new ConfigRequest() {
            @Override
            protected void interrupted() {
                makeConfigRequest();
            }
        };
        mLayout.findViewById(R.id.reloadSpinner).setVisibility(View.VISIBLE);

        configRequest.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object o) {
                makeOfflineRequest();

            }
        });
        configRequest.execute();
    }

    /**
     * Second step. It fetches offline data, then moves on to the person request; interruption
     * retries this step only.
     */
    private void makeOfflineRequest() {
        OfflineDataRequest offlineRequest = new OfflineDataRequest() {
            @Override
            protected void interrupted() {
                makeOfflineRequest();
            }
        };

        offlineRequest.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object o) {
                makePersonRequest();
            }
        });
        offlineRequest.execute();
    }

    /**
     * Third step. It fetches persons, then moves on to the version request; interruption retries
     * this step only.
     */
    private void makePersonRequest() {
        PersonRequest personRequest = new PersonRequest() {
            @Override
            protected void interrupted() {
                makePersonRequest();
            }
        };

        personRequest.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object o) {
                makeVersionRequest();
            }
        });
        personRequest.execute();

    }

    /**
     * Last step of the chain. Its callback ends the sync and refreshes the screen.
     */
    private void makeVersionRequest() {

        VersionRequest versionRequest = new VersionRequest() {
            @Override
            protected void interrupted() {
                makeVersionRequest();
            }
        };

        versionRequest.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object o) {
                // User data is synced only for a logged-in session.
                if(SessionController.getInstance().isLoggedIn()) {
                    UserDataHelper.syncUserData();
                }

                // New version numbers are stored only when the result is a `VersionEntity`;
                // otherwise the old values stay and are shown again.
                if(o instanceof VersionEntity) {
                    VersionEntity versionEntity = (VersionEntity) o;
                    mGlobalPreferences.setVersionOffline(versionEntity.getOfflineDataVersion(), mGlobalPreferences.getCurrentConventionString());
                    mGlobalPreferences.setVersionConfig(versionEntity.getConfigurationVersion(), mGlobalPreferences.getCurrentConventionString());
                }
                Toast.makeText(mActivity, "Synchronization finished", Toast.LENGTH_SHORT).show();
                // The spinner is hidden and `onStart` is run again, so every row, including the
                // version numbers just stored, is rebuilt from the preferences.
                mLayout.findViewById(R.id.reloadSpinner).setVisibility(View.GONE);
                onStart();

            }
        });
        versionRequest.execute();
    }

    @Override
    public String getName() {

        // This screen reports an empty name, and `setName` below ignores its argument, so the name
        // is always empty.
        return "";
    }

    @Override
    public void setName(String mName) {

    }

    /**
     * Fetches only the config, used after a language change outside a convention. It then re-runs
     * `onStart` to show the new labels, and an interrupted request retries itself.
     */
    private void reloadConfig() {
        ConfigRequest configRequest = new ConfigRequest() {
            @Override
            protected void interrupted() {
                reloadConfig();
            }
        };
        mLayout.findViewById(R.id.reloadSpinner).setVisibility(View.VISIBLE);

        configRequest.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object o) {
                onStart();

            }
        });
        configRequest.execute();
    }
}
