/*
 * Shows the signed-in user's ticket for the current convention: the convention name and date
 * range, a QR code, the profile photo and name, and an optional check-in status block. onCreate
 * saves the system brightness value and mode in GlobalPreferences, then sets maximum manual
 * brightness where it has permission. If it lacks permission on API 23 and up, it shows a
 * permission dialog instead, at most once per the stored "already asked" flag. onDestroyView
 * writes the saved values back. onCreate also loads the profile, convention, ticket configuration
 * and date range into fields that onCreateView then reads. Back presses arrive through
 * BackButtonListener: onStart registers the fragment and onDestroy removes it.
 */
package net.caldetra.mea.view.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.database.customQueries.TicketQueries;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.DayDao;
import net.caldetra.mea.model.greenDao.Ticket;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.SystemSettingsDialog;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.profile.QRCodeGenerator;
import net.caldetra.mea.view.customViews.MeaDivider;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;

public class TicketFragment extends MeaFragment implements BackButtonListener{
    private static final String TAG = TicketFragment.class.getSimpleName();

    /**
     * Loaded in onCreate from the current convention id; onCreateView dereferences it without a
     * null check.
     */
    private Convention convention;
    /**
     * Display range built in onCreate as "start - end".
     */
    private String conventionDate;
    private Profile userProfile;
    private MeaRegularTextView checkInDateTv;
    /**
     * Starts as true but is always overwritten in onCreate from the profile's check-in timestamp.
     */
    private boolean isCheckedIn = true;
    /**
     * Set only on API 23 and up, when write permission is missing and the dialog was not asked
     * before; otherwise it stays null, so every use checks for null.
     */
    private Dialog settingsReqDialog;
    /**
     * Optional; onStart skips the callback when it is null, so set it before the fragment starts
     * for it to take effect.
     */
    private ProfileControllerFragment.ProfileControllerCallbacks profileControllerCallbacks;
    private Ticket ticket;
    private LinearLayout layout;
    private RelativeLayout checkInLayout;
    private MeaDivider checkInDivider;

    public void setProfileControllerCallbacks(ProfileControllerFragment.ProfileControllerCallbacks profileControllerCallbacks) {
        this.profileControllerCallbacks = profileControllerCallbacks;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks "not read". If the mode lookup throws, the brightness lookup is skipped and
        // both stay -1. onDestroyView restores neither value while it is -1.
        int brightnessMode = -1;
        int brightness = -1;
        try {
            brightnessMode = android.provider.Settings.System.getInt(
                    mActivity.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
            brightness = android.provider.Settings.System.getInt(
                    mActivity.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // Saved before any override so onDestroyView can restore the user's own settings. Each
        // onCreate replaces the stored pair.
        GlobalPreferences.getInstance().setSystemBrightnessMode(brightnessMode);
        GlobalPreferences.getInstance().setSystemDefaultBrightnessValue(brightness);

        // Below API 23 there is no runtime check for writing system settings, so the values are
        // written directly. The mode is set to manual first so that 255, the top of the 0–255
        // brightness range, is applied instead of adaptive brightness.
        if(Build.VERSION.SDK_INT < 23) {
            android.provider.Settings.System.putInt(mActivity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            android.provider.Settings.System.putInt(mActivity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 255);
        } else {
            // When permission is missing and the flag says it was already asked, neither branch
            // runs and brightness is left unchanged.
            if(!Settings.System.canWrite(getContext()) && !GlobalPreferences.getInstance().isSystemBrightnessAlreadyAsked()){
                settingsReqDialog = SystemSettingsDialog.getSystemSettingsDialog("ticket");
                settingsReqDialog.setCanceledOnTouchOutside(false);
                settingsReqDialog.show();
            } else if(Settings.System.canWrite(getContext())){
                android.provider.Settings.System.putInt(mActivity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                android.provider.Settings.System.putInt(mActivity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 255);
            }
        }

        // Requires an active login session; the profile is dereferenced right away.
        userProfile = SessionController.getInstance().getLoginData().getProfile();
        convention = DatabaseController.getDaoSession()
                .getConventionDao()
                .load(mGlobalPreferences.getCurrentConventionLong());
        // Any stored check-in timestamp counts as checked in; its value is shown as the check-in time.
        isCheckedIn = userProfile.getLastCheckinUnixTS() != null;
        ticket = new TicketQueries().getTicketConfiguration(mGlobalPreferences.getCurrentConventionString());

        // Days are sorted ascending by Day_date, so the first and last entries give the range.
        // With no days for the convention, get(0) throws IndexOutOfBoundsException.
        List<Day> conventionDays = DatabaseController.getDaoSession()
                .getDayDao()
                .queryBuilder()
                .where(DayDao.Properties.Convention_id.eq(convention.getId()))
                .orderAsc(DayDao.Properties.Day_date)
                .build()
                .list();

        String startDate = conventionDays.get(0).getDay_date();
        String endDate = conventionDays.get(conventionDays.size() - 1).getDay_date();
        // Both dates are parsed before either is reassigned. If either parse fails, both raw
        // stored strings are kept unchanged.
        try {
            Date dateStart = Format.ORIGIN_DATE_FORMAT.parse(startDate);
            Date dateEnd = Format.ORIGIN_DATE_FORMAT.parse(endDate);

            // "DMY" selects the German formats; any other preference value selects the English
            // ones.
            if (mGlobalPreferences.getDateFormat().equals("DMY")) {
                startDate = Format.DATE_FORMAT_GER.format(dateStart);
                endDate = Format.DATE_FORMAT_GER.format(dateEnd);
            } else {
                startDate = Format.DATE_FORMAT_ENG.format(dateStart);
                endDate = Format.DATE_FORMAT_ENG.format(dateEnd);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // For a single-day convention the same date appears on both sides, for example "D - D".
        conventionDate = startDate + " - " + endDate;

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to the container, because the fragment framework adds the
        // returned view itself.
        layout = (LinearLayout)inflater.inflate(R.layout.ticket_layout, container, false);
        layout.findViewById(R.id.contentLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
        layout.findViewById(R.id.spacer).setBackgroundColor(mColors.getBackgroundColor());
        MeaRegularTextView conventionName = (MeaRegularTextView)layout.findViewById(R.id.conventionName);
        conventionName.setText(convention.getName());
        conventionName.setTextColor(mColors.getFontColor());
        MeaRegularTextView conventionDateTv = (MeaRegularTextView)layout.findViewById(R.id.conventionDate);
        conventionDateTv.setTextColor(mColors.getFontColor());
        conventionDateTv.setText(conventionDate);

        ImageView qrImage = (ImageView)layout.findViewById(R.id.qrImage);

        String checkIdentifier;
        // A check-in identifier of "person_id" selects the member ID; any other value selects the
        // person ticket.
        if (ticket.getCheckInIdentifier().equals("person_id")) {
            // MemberID
            checkIdentifier = userProfile.getMemberId();
        } else {
            // Person ID or ticket
            checkIdentifier = userProfile.getPersonTicket();
        }

        String qrCodePath = AppSettings.rootDir + "/CashedPictures/" + "/" + "qrcode_" + checkIdentifier;

        QRCodeGenerator qrCodeGenerator = new QRCodeGenerator();

        // Same selection rule as above, applied to the text encoded in the QR image.
        if (ticket.getCheckInIdentifier().equals("person_id")) {
            // MemberID
            qrCodeGenerator.generate(qrImage, userProfile.getMemberId());
        } else {
            // Person ID or ticket
            qrCodeGenerator.generate(qrImage, userProfile.getPersonTicket());
        }

        MeaRegularTextView ticketIdTv  = (MeaRegularTextView)layout.findViewById(R.id.ticketId);
        ticketIdTv.setTextColor(mColors.getFontColor());
        // The visible ticket number is always the person ticket, even when the QR code encodes the
        // member ID.
        ticketIdTv.setText(userProfile.getPersonTicket());

        RoundedImageViewGlide userProfileImage = (RoundedImageViewGlide)layout.findViewById(R.id.userProfileImage);
        userProfileImage.setCornerRadius(6);
        // A letter tile built from the first and last name is the placeholder while the photo
        // loads. dontAnimate stops Glide from fading between the tile and the photo.
        Bitmap profileImg = new LetterTileProvider(mActivity).getLetterTile(userProfile.getFirstName(), userProfile.getLastName());
        MeaGlide.with(this)
                .load(userProfile.getPhoto())
                .apply(new RequestOptions()
                        .placeholder(new BitmapDrawable(mActivity.getResources(), profileImg))
                        .dontAnimate())
                .into(userProfileImage);

        MeaRegularTextView userName = (MeaRegularTextView)layout.findViewById(R.id.userName);
        userName.setTypeface(Typeface.DEFAULT_BOLD);
        String fullName;
        // The title is prefixed only when it has content. For example, title "Dr", first "Ann" and
        // last "Lee" give "Dr Ann Lee"; with no title the result is "Ann Lee".
        if (Utils.hasContent(userProfile.getTitle())) {
            fullName = userProfile.getTitle() + " " + userProfile.getFirstName() + " " + userProfile.getLastName();
        } else {
            fullName = userProfile.getFirstName() + " " + userProfile.getLastName();
        }
        userName.setText(fullName);
        userName.setTextColor(mColors.getFontColor());

        MeaRegularTextView userCompany = (MeaRegularTextView)layout.findViewById(R.id.organization);
        userCompany.setTextColor(mColors.getFontColor());
        // A trailing space is always appended after the company text.
        userCompany.setText(userProfile.getCompany() + " ");
        MeaLightTextView userPosition = (MeaLightTextView)layout.findViewById(R.id.position);
        userPosition.setTextColor(mColors.getLighterFontColor());
        userPosition.setText(userProfile.getPositionCompany());

        checkInDivider = (MeaDivider)layout.findViewById(R.id.checkInDivider);
        checkInLayout = (RelativeLayout) layout.findViewById(R.id.checkInLayout);
        MeaRegularTextView checkInStateLabel = (MeaRegularTextView)checkInLayout.findViewById(R.id.checkInStateLabel);
        checkInStateLabel.setTextColor(mColors.getFontColor());
        checkInStateLabel.setText(L.get("features//ticket//label//lbl_state"));
        checkInStateLabel.setTypeface(Typeface.DEFAULT_BOLD);
        MeaRegularTextView checkInState = (MeaRegularTextView)checkInLayout.findViewById(R.id.checkInState);
        checkInState.setTextColor(getResources().getColor(R.color.ticketCheckIn));
        checkInState.setText(L.get("features//ticket//label//lbl_already_checked_in"));
        checkInState.setTypeface(Typeface.DEFAULT_BOLD);
        checkInDateTv = (MeaRegularTextView)checkInLayout.findViewById(R.id.checkInDate);
        checkInDateTv.setTextColor(mColors.getFontColor());

        ImageView checkInIcon = (ImageView) checkInLayout.findViewById(R.id.checkInIcon);
        // Tints the icon's drawable with the check-in color; SRC_ATOP keeps the icon's shape and
        // replaces its colors.
        checkInIcon.getDrawable().setColorFilter(getResources().getColor(R.color.ticketCheckIn), PorterDuff.Mode.SRC_ATOP);

        // The stored timestamp goes straight to Date, which reads it as milliseconds since the
        // epoch. It uses the same DMY rule as the date range, giving text such as "date, time".
        if(isCheckedIn) {
            Date date = new Date(userProfile.getLastCheckinUnixTS());
            String dateString;
            String timeString;
            if(GlobalPreferences.getInstance().getDateFormat().equals("DMY")){
                dateString = Format.DATE_FORMAT_GER.format(date);
                timeString = Format.TIME_FORMAT_GER.format(date);
            } else {
                dateString = Format.DATE_FORMAT_ENG.format(date);
                timeString = Format.TIME_FORMAT_ENG.format(date);
            }
            checkInDateTv.setText(dateString + ", " + timeString);
            checkInLayout.setVisibility(View.VISIBLE);
            checkInDivider.setVisibility(View.VISIBLE);
        }else{
            // The status block and its divider are hidden together, so no stray divider remains.
            checkInLayout.setVisibility(View.GONE);
            checkInDivider.setVisibility(View.GONE);
        };

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment stays registered until onDestroy, not onStop, so back presses reach it
        // across stop and restart.
        mActivity.setBackButtonListener(this);

        // Logs a screen view under "ticket-view" with no title each time the fragment starts.
        mPiwikTracker.trackScreen("ticket-view", null);

        if(profileControllerCallbacks != null){
            profileControllerCallbacks.changeBackButton(false);
        }
    }

    @Override
    public void onDestroy() {
        mActivity.removeBackButtonListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When shown as a dialog, it is dismissed; when embedded, it is popped from the back stack of
     * its host (the profile container's child back stack).
     */
    private void close() {
        // getDialog() is non-null only when the fragment is shown as a dialog.
        if(getDialog() != null){
            getDialog().dismiss();
        }else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the dialog does not outlive the fragment's view.
        if(settingsReqDialog != null && settingsReqDialog.isShowing()){
            settingsReqDialog.dismiss();
        }
        // check the API level first, canWrite() does not exist below API 23
        if(Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(getContext())){
            // Brightness is written before the mode; a value still at the -1 marker is skipped,
            // leaving that setting as it is.
            int defaultBrightnessValue = GlobalPreferences.getInstance().getSystemDefaultBrightnessValue();
            if (defaultBrightnessValue != -1) android.provider.Settings.System.putInt(mActivity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, defaultBrightnessValue);

            int defaultBrightnessMode = GlobalPreferences.getInstance().getSystemBrightnessMode();
            if (defaultBrightnessMode != -1) android.provider.Settings.System.putInt(mActivity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, defaultBrightnessMode);
        }
        super.onDestroyView();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {
        // The name is forwarded to setTitle and not stored, so getName does not return it.
        setTitle(mName);
    }

    @Override
    public void backButtonPressed() {
        // Dismisses the pending permission dialog first so it does not stay on screen after the
        // fragment closes.
        if(settingsReqDialog != null && settingsReqDialog.isShowing()){
            settingsReqDialog.dismiss();
        }
        close();
    }

}
