/*
 * Holds the app's theme colors in a lazily created singleton. Each field starts from a hard-coded
 * default and is overwritten from Colors rows in the database: rows for the current convention, or
 * rows with no convention when none is selected. updateAll loads the main group and, when a
 * convention exists, the menu and dashboard groups, and the mUpdate state decides which loader
 * sends the single notification at the end. updateColorsOnViews resets that state and posts each
 * registered listener's own updateColorsOnViews to the UI thread of the current MainActivity.
 * Views read the values through the getters, and the helper methods derive darker, lighter or more
 * transparent variants.
 */
package net.caldetra.mea.util;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.interfaces.UpdateColorsNotifier;
import net.caldetra.mea.model.greenDao.Colors;
import net.caldetra.mea.model.greenDao.ColorsDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.activities.MainActivity;

public class MeaColor implements UpdateColorsNotifier {

    private static String TAG = MeaColor.class.getSimpleName();
    /**
     * Access to the Colors table; it is set once in the constructor and used by all three loaders.
     */
    private ColorsDao mDao;
    private static MeaColor sInstance;

    /**
     * Listeners to be told after a load; addUpdateColorsNotifier keeps out null and duplicate
     * entries, so each listener is called at most once per notification.
     */
    private List <UpdateColorsNotifier> mUpdateColorsNotifier;
    private GlobalPreferences mGlobalPreferences;

    /**
     * Colors are packed ARGB ints as used by android.graphics.Color. A field initialised to 0 is
     * fully transparent black and stays invisible until a database row sets it. Fields with no
     * case in any loader, such as the notification icon colors, mMenuDropdownTextColor and
     * mMenuHighlightColor, keep these defaults for the life of the singleton.
     */
    private int
            mCorporateBackgroundColor = 0, // DB
            mCorporateLinkColor = 0, // DB
            mCorporateContrastColor = Color.parseColor("#ffffff"), // DB default white
            mFontColor = Color.parseColor("#FFFFFF"), // DB
            mLighterFontColor = Color.parseColor("#727274"), // DB
            mBackgroundColor = Color.parseColor("#F4F4F6"), // DB
            mLighterBackgroundColor = Color.parseColor("#ffffff"), // DB
            mDarkerBackgroundColor = Color.parseColor("#FFFFFF"), // DB
            mSeparatorColor = Color.parseColor("#ceced0"), // DB
            mLetterTileBackgroundColor = Color.parseColor("#ceced0"), // DB
            mInputPlaceholderColor = 0, // calculated from the DB font color

    // Startscreen Button colors
    mStartscreenButtonColor = Color.parseColor("#287CD1"), // DB
            mStartscreenButtonTextColor = Color.parseColor("#FFFFFF"), // DB
            mStartscreenLinkButtonColor = Color.parseColor("#000000"), // DB

    // Dashboard colors
    mDashboardBackgroundColor = Color.parseColor("#FFFFFF"), // DB
            mDashboardSliderTextColor = Color.parseColor("#636363"),


    // Menu colors
    mMenuBackgroundColor = Color.parseColor("#FFFFFF"), // DB
            mMenuDividerColor = Color.parseColor("#287CD1"), // DB
            mMenuTextColor = Color.parseColor("#000000"), // DB
            mMenuDropdownBackgroundColor = Color.parseColor("#CCEAF7"), // DB
            mMenuDropdownTextColor = Color.parseColor("#000000"),
            mMenuHighlightColor = 0,
            mMenuIndicatorColor =  0, // DB
            mMenuActiveBackgroundColor = Color.parseColor("#E5F4FB"), // DB
            mMenuActiveTextColor = Color.parseColor("#BBFAF5"), // DB
            mMenuDarkerIndicatorColor = 0, // calculate from DB values

    // Notification Icon BG Colors
    mSystemIconBgColor = Color.parseColor("#66a7f0"),
            mPushIconBgColor = Color.parseColor("#efc94c"),
            mNewsIconBgColor = Color.parseColor("#45b29d"),
            mBeaconIconBgColor = Color.parseColor("#334d5c"),
            mChatIconBgColor = Color.parseColor("#C8C7CC"),
            mReminderColor = Color.parseColor("#EA7947"),
            mBookingColor = Color.parseColor("#F1B20F"),
            mMeaBlueColor = Color.parseColor("#009DF1"),

    // Calculated Colors based on corporate colors
    mCorporateColorDarker = 0,
            mCorporateColorLighter = 0
            ;

    /**
     * none means idle. main, dash and menu mean a single loader was called on its own, and that
     * loader notifies. all means updateAll is running with a convention, and only
     * updateDashboardColors, the last loader it calls, notifies.
     */
    private enum eColorUpdate { none, all, main, dash, menu };
    /**
     * Reset to none by updateColorsOnViews after every notification, so the next standalone loader
     * can claim the notification.
     */
    private eColorUpdate mUpdate = eColorUpdate.none;

    /**
     * Private singleton constructor for global colors.
     * Sets all init params on class construction
     */
    private MeaColor() {
        // The DAO session is read during construction, so the database controller's session has to
        // exist before the first getInstance call.
        mDao = DatabaseController.mDaoSession.getColorsDao();
        mGlobalPreferences = GlobalPreferences.getInstance();
        mUpdateColorsNotifier = new ArrayList<>();
        // Runs after the listener list is created, so the list is empty here and the initial load
        // notifies nobody, but the instance already holds the database values.
        updateAll();
    }


    /**
     * Returns singleton instance
     * @return MeaColor instance
     */
    public static MeaColor getInstance() {
        // The first call builds the instance and runs the database queries on the calling thread.
        if (sInstance == null) {
            sInstance = new MeaColor();
        }
        return sInstance;
    }

    /**
     * With no current convention, mUpdate becomes main, only updateMainColors runs, and it
     * notifies. With a convention, mUpdate becomes all: updateMainColors and updateMainMenuColors
     * stay silent, and updateDashboardColors, called last, sends one notification for all three
     * groups. Calling the dashboard loader earlier would notify before the other groups are
     * loaded.
     */
    public void updateAll() {
        mUpdate = eColorUpdate.main;
        if(mGlobalPreferences.getCurrentConventionLong()!=null){
            mUpdate = eColorUpdate.all;
        }
        updateMainColors();
        if(mGlobalPreferences.getCurrentConventionLong()!=null) {
            updateMainMenuColors();
            updateDashboardColors();
        }
    }

    /**
     * Adds a new notifier to the notifier list to notify on color changes
     * @param updateColorsNotifier
     */
    public void addUpdateColorsNotifier(UpdateColorsNotifier updateColorsNotifier) {
        // The null check on the list and the contains test make repeated registration of the same
        // listener a no-op.
        if (mUpdateColorsNotifier != null && updateColorsNotifier != null
                && !mUpdateColorsNotifier.contains(updateColorsNotifier)) {
            mUpdateColorsNotifier.add(updateColorsNotifier);
        }
    }

    /**
     * Removes a notifier from the notifier list to notify on color changes
     * @param updateColorsNotifier
     */
    public void removeUpdateColorsNotifier(UpdateColorsNotifier updateColorsNotifier) {
        if (updateColorsNotifier != null && mUpdateColorsNotifier.contains(updateColorsNotifier)) {
            mUpdateColorsNotifier.remove(updateColorsNotifier);
        }
    }

    /**
     * Implementation of the updateColorNotifier to update views
     */
    @Override
    public void updateColorsOnViews() {
        //force color types write-in
        mUpdate = eColorUpdate.none;

        // Each listener is posted separately with runOnUiThread, so it may run after this method
        // returns when called off the UI thread. While the current activity is destroyed, every
        // listener is skipped for this notification and is not retried.
        if (mUpdateColorsNotifier != null && !mUpdateColorsNotifier.isEmpty()) {
            for(final UpdateColorsNotifier current: mUpdateColorsNotifier) {
                MainActivity activity = (MainActivity) Controller.getInstance().getCurrentActivity();
                if (!activity.isDestroyed()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            current.updateColorsOnViews();
                        }
                    });
                }

            }
        }
    }

    /**
     * Checks Database for each color value and updates local variables,
     * then calls the notifier depending on the current update state
     */
    public void updateMainColors() {
        // Claims the notification only when nothing else is in progress; during updateAll the
        // state stays all.
        if(mUpdate == eColorUpdate.none){
            mUpdate = eColorUpdate.main;
        }
        List<Colors> list;

        // A null convention selects the global rows whose convention id is null; otherwise only
        // that convention's rows are read, with no fallback to the global rows.
        Long currentConvention = mGlobalPreferences.getCurrentConventionLong();
        if(currentConvention==null){
            list = mDao.queryBuilder().where(ColorsDao.Properties.Convention_id.isNull()).list();
        } else {
            list = mDao.queryBuilder().where(ColorsDao.Properties.Convention_id.eq(currentConvention)).list();
        }

        // Rows are matched by name, and unknown names are ignored. If two rows share a name, the
        // later one in the list wins. A color with no row keeps its previous value, either the
        // default or one from an earlier load.
        for (Colors color : list) {
            switch (color.getName()) {
                case "corporate_background_color": {
                    mCorporateBackgroundColor = color.getValue();
                    // changeColorContrast on black would set the HSV value to 0.8 and give grey,
                    // so black is kept as its own darker shade. The lighter shade of black becomes
                    // value 1.3, pinned to 1, which is white.
                    if (mCorporateBackgroundColor == Color.BLACK) {
                        mCorporateColorDarker = mCorporateBackgroundColor;
                    } else {
                        mCorporateColorDarker = changeColorContrast(mCorporateBackgroundColor, 0.8f);
                    }
                    // For example, a value of 0.5 becomes 0.65, while 0.9 becomes 1.17 and is
                    // pinned to 1, so already bright colors barely change.
                    mCorporateColorLighter = changeColorContrast(mCorporateBackgroundColor, 1.3f);
                    break;
                }
                case "corporate_link_color": {
                    mCorporateLinkColor = color.getValue();
                    break;
                }
                case "corporate_contrast_color": {
                    mCorporateContrastColor = color.getValue();
                    break;
                }
                case "font_color": {
                    mFontColor = color.getValue();
                    // Alpha 85 of 255 is one third opacity, applied to the font color's RGB. It is
                    // only set when a font_color row exists; otherwise it stays 0 and is fully
                    // transparent.
                    mInputPlaceholderColor = Color.argb(85, Color.red(color.getValue()), Color.green(color.getValue()), Color.blue(color.getValue()));
                    break;
                }
                case "lighter_font_color": {
                    mLighterFontColor = color.getValue();
                    break;
                }
                case "background_color": {
                    mBackgroundColor = color.getValue();
                    break;
                }
                case "lighter_background_color": {
                    mLighterBackgroundColor = color.getValue();
                    break;
                }
                case "darker_background_color": {
                    mDarkerBackgroundColor = color.getValue();
                    break;
                }
                // The key must match the database name exactly as spelled here.
                case "seperator_color": {
                    mSeparatorColor = color.getValue();
                    break;
                }
                case "lettertile_background_color": {
                    mLetterTileBackgroundColor = color.getValue();
                    break;
                }
                case "startscreen_button_color": {
                    mStartscreenButtonColor = color.getValue();
                    break;
                }
                case "startscreen_button_text_color": {
                    mStartscreenButtonTextColor = color.getValue();
                    break;
                }
                case "startscreen_link_button_color": {
                    mStartscreenLinkButtonColor = color.getValue();
                    break;
                }

            }
        }

        // Only a standalone call notifies; under all, the dashboard loader does it later.
        if(mUpdate == eColorUpdate.main) {
            updateColorsOnViews();
        }
    }

    /**
     * Checks Database for each dashboard color value and updates local variables,
     * then calls the notifier depending on the current update state
     */
    public void updateDashboardColors() {
        // Without a convention, nothing is loaded, nothing is notified and mUpdate is left as it
        // was.
        Long currentConvention = mGlobalPreferences.getCurrentConventionLong();
        if(currentConvention != null){
            if(mUpdate == eColorUpdate.none){
                mUpdate = eColorUpdate.dash;
            }

            List<Colors> list = mDao.queryBuilder().where(ColorsDao.Properties.Convention_id.eq(currentConvention)).list();
            for (Colors color : list) {
                switch (color.getName()) {
                    case "dashboard_bg_color": {
                        mDashboardBackgroundColor = color.getValue();
                        break;
                    }
                    case "dashboard_slider_text_color": {
                        mDashboardSliderTextColor = color.getValue();
                        break;
                    }
                }
            }
            // Notifies for both dash and all, which makes this the loader that finishes updateAll.
            if(mUpdate == eColorUpdate.all || mUpdate == eColorUpdate.dash) {
                updateColorsOnViews();
            }
        }
    }

    /**
     * Checks Database for each menu color value and updates local variables,
     * then calls the notifier depending on the current update state
     */
    public void updateMainMenuColors() {
        Long currentConvention = mGlobalPreferences.getCurrentConventionLong();
        // Without a convention, the menu keeps its current values and no notification is sent.
        if(currentConvention != null) {
            if(mUpdate == eColorUpdate.none){
                mUpdate = eColorUpdate.menu;
            }
            List<Colors> list = mDao.queryBuilder()
                    .where(ColorsDao.Properties.Convention_id.eq(currentConvention))
                    .list();
            for (Colors color : list) {
                switch (color.getName()) {
                    case "menu_background_color": {
                        mMenuBackgroundColor = color.getValue();
                        break;
                    }
                    case "menu_text_color": {
                        mMenuTextColor = color.getValue();
                        break;
                    }
                    case "menu_dropdown_bg_color": {
                        mMenuDropdownBackgroundColor = color.getValue();
                        break;
                    }
                    case "menu_active_background_color": {
                        mMenuActiveBackgroundColor = color.getValue();
                        break;
                    }
                    case "menu_active_text_color": {
                        mMenuActiveTextColor = color.getValue();
                        break;
                    }
                    case "menu_indicator_color": {
                        mMenuIndicatorColor = color.getValue();
                        // The darker indicator is derived only when an indicator row is present;
                        // otherwise it stays 0.
                        mMenuDarkerIndicatorColor = changeColorContrast(mMenuIndicatorColor, 0.8f);
                        break;
                    }
                    case "menu_divider_color": {
                        mMenuDividerColor = color.getValue();
                        break;
                    }
                }
            }
            // Only a standalone call notifies; under all it stays silent so updateAll sends a
            // single notification.
            if(mUpdate == eColorUpdate.menu) {
                updateColorsOnViews();
            }
        }
    }


    /**
     * Changes the contrast (HSV value) of a color
     * @param color
     * @param factor
     * @return changed color as ARGB int
     */
    public int changeColorContrast(int color, float factor) {
        // Converts to hue, saturation and value (the last two in 0 to 1) and scales the value. The
        // HSV round trip drops the input's alpha, so the result is always opaque.
        float[] array = new float[3];
        Color.colorToHSV(color, array);
        // A zero value becomes the factor itself, so black with factor 0.8 turns into a grey of
        // value 0.8 rather than staying black. Results above 1 are pinned by HSVToColor.
        if(array[2] == 0f){
            array[2] = 1f * factor;
        } else {
            array[2] *= factor;
        }
        return Color.HSVToColor(array);
    }

    /**
     * Changes the saturation of a color
     * @param color
     * @param factor
     * @return changed color as ARGB int
     */
    public int changeColorSaturation(int color, float factor) {
        float[] array = new float[3];
        Color.colorToHSV(color, array);
        // Same scheme for saturation: a fully unsaturated color gets the factor as its saturation,
        // and alpha is dropped as in changeColorContrast.
        if(array[1] == 0f){
            array[1] = 1f * factor;
        } else {
            array[1] *= factor;
        }
        return Color.HSVToColor(array);
    }

    /**
     * Changes the alpha value of a color
     * @param color
     * @param factor
     * @return changed color as ARGB int
     */
    public int changeAlpha(int color, float factor) {
        // For example, alpha 255 with factor 0.5 gives 127.5, which rounds to 128; RGB is kept
        // unchanged.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public int getCorporateBackgroundColor() {
        return mCorporateBackgroundColor;
    }

    public int getCorporateLinkColor() {
        return mCorporateLinkColor;
    }

    public int getCorporateContrastColor() {
        return mCorporateContrastColor;
    }

    public int getFontColor() {
        return mFontColor;
    }

    public int getLighterFontColor() {
        return mLighterFontColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getLighterBackgroundColor() {
        return mLighterBackgroundColor;
    }

    public int getDarkerBackgroundColor() { return mDarkerBackgroundColor; }

    public int getSeparatorColor() {
        return mSeparatorColor;
    }

    public int getLetterTileBgColor() {
        return mLetterTileBackgroundColor;
    }

    /**
     * Stays 0 until a corporate_background_color row has been loaded.
     */
    public int getCorporateColorDark() { return mCorporateColorDarker; }

    public int getCorporateColorLight() { return mCorporateColorLighter; }

    public int getInputPlaceholderColor() { return mInputPlaceholderColor; }

    public int getStartscreenButtonColor() {
        return mStartscreenButtonColor;
    }

    public int getStartscreenButtonTextColor() {
        return mStartscreenButtonTextColor;
    }

    public int getStartscreenLinkButtonColor() {
        return mStartscreenLinkButtonColor;
    }

    public int getDashboardBackgroundColor() {
        return mDashboardBackgroundColor;
    }

    public int getDashboardSliderTextColor() {
        return mDashboardSliderTextColor;
    }

    public int getMenuBackgroundColor() {
        return mMenuBackgroundColor;
    }

    public int getMenuDividerColor() {
        return mMenuDividerColor;
    }

    public int getMenuTextColor() {
        return mMenuTextColor;
    }

    public int getMenuActiveBgColor() {
        return mMenuActiveBackgroundColor;
    }

    public int getMenuActiveTextColor() {
        return mMenuActiveTextColor;
    }

    public int getMenuIndicatorColor() {
        return mMenuIndicatorColor;
    }

    public int getMenuDropDownBgColor() { return mMenuDropdownBackgroundColor; }

    public int getMenuDropDownTextColor() { return mMenuDropdownTextColor; }

    /**
     * Never assigned from the database, so this always returns 0.
     */
    public int getMenuHighlightColor() { return mMenuHighlightColor; }

    public int getMenuDarkerIndicatorColor() { return mMenuDarkerIndicatorColor; }

    public int getReminderColor() { return mReminderColor; }

    public int getBookingColor() { return mBookingColor; }

    public int getMeaBlueColor() { return mMeaBlueColor; }

    /**
     * CHAT returns the letter tile background, so mChatIconBgColor is never returned here. A type
     * with no case here returns 0, transparent black.
     */
    public int getNotificationIconBackground(NotificationConst.eNotificationType type) {
        switch (type) {
            case PUSH:
                return mPushIconBgColor;
            case SYSTEM:
                return mSystemIconBgColor;
            case NEWS:
                return mNewsIconBgColor;
            case BEACON:
                return mBeaconIconBgColor;
            case CHAT:
                return mLetterTileBackgroundColor;
            case REMINDER:
                return mReminderColor;
        }
        return 0;
    }
}
