/*
 * Displays conventions, or communities, as tiles in a grid and lets the user pick a display
 * language per tile and enter a convention by tapping it. The constructor parses the allowed
 * convention ids and calls refreshData, which picks the list and the greyscale flag; getView then
 * builds or recycles each tile from that list through a ViewHolder. The community mode is fixed at
 * construction, and it decides which language widgets and date/location sections a tile shows.
 * Tapping a tile stores the convention as current, syncs the profile first if a sync is pending,
 * and only then runs enteringConvention.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.database.customQueries.LanguageQueries;
import net.caldetra.mea.interfaces.LanguageListener;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.EnterConventionHelper;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LanguageDialogHelper;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.profile.InternalUserSync;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.fragments.ConventionFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;

import org.json.JSONArray;
import org.json.JSONException;

public class ConventionGridViewAdapter extends BaseAdapter {
    private final static String TAG = "ConventionGridAdapter";

    private FragmentManager mFragmentManager;
    private LayoutInflater mInflater;
    private Activity mActivity;
    private MeaColor mColors;
    private Resources mResources;
    /**
     * Rows shown by the grid; reassigned by refreshData and read by position in getCount and
     * getView.
     */
    private List<Convention> mConventionList;
    /**
     * Reused per row in getView as scratch copies of the row's start and end strings; no value is
     * carried from one row to the next.
     */
    private String mStartDate;
    private String mEndDate;
    /**
     * Convention ids used to filter the upcoming and past queries; it stays empty when the
     * constructor receives "all".
     */
    private List<Long> mSelectedConventions = new ArrayList<Long>();
    /**
     * Set by refreshData: true only for past conventions, so getView renders their background
     * images in greyscale.
     */
    private boolean isGrey;
    /**
     * Set once in the constructor, so a recycled row view is always reused in the same mode and
     * never has to undo the other mode's hidden sections.
     */
    private boolean mIsCommunity;
    private GlobalPreferences mGlobalPreferences;

    private int mLayoutResourceId;
    private DaoSession mDaoSession;
    private ConventionFragment mConventionFragment;

    /**
     * conventionIds is either the literal "all" or a JSON array of numeric ids such as "[12,40]",
     * which yields the filter list [12, 40].
     */
    public ConventionGridViewAdapter(Activity activity, int layResId, ConventionFragment fragment, boolean isCommunity, String conventionIds){
        Log.b(TAG, "ConventionListAdapter Constructor");
        mLayoutResourceId = layResId;
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();
        mActivity = activity;
        mInflater = mActivity.getLayoutInflater();
        mResources = mActivity.getResources();
        mDaoSession = DatabaseController.getDaoSession();
        mConventionFragment = fragment;
        mIsCommunity = isCommunity;

        // init selected conventions
        if (!conventionIds.equals("all")) {
            // If parsing throws, the ids added before the failing element are kept and the rest
            // are dropped.
            mSelectedConventions = new ArrayList<Long>();
            JSONArray convention = null;
            try {
                convention = new JSONArray(conventionIds);
                for (int i = 0; i < convention.length(); i++) {
                    mSelectedConventions.add(convention.getLong(i));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The first load always shows upcoming conventions (or communities); past ones appear only
        // after a later refreshData(true).
        refreshData(false);
    }

    /**
     * Community mode ignores isPast and the id filter; otherwise isPast picks past conventions
     * (greyscale) or upcoming ones (in colour), both filtered by mSelectedConventions.
     */
    public void refreshData(boolean isPast){
        Log.b(TAG, "refreshData");
        if (mIsCommunity) {
            mConventionList = ConventionQueries.getInstance().getCommunities();
            isGrey = false;
        } else {
            if (isPast){
                mConventionList = ConventionQueries.getInstance().getPastConventions(mSelectedConventions);
                isGrey = true;
            } else {
                mConventionList = ConventionQueries.getInstance().getUpcomingConventions(mSelectedConventions);
                isGrey = false;
            }
        }
        // Tells the grid to ask getCount and getView again, so a list swap shows up right away.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 until a list has been loaded, and also if the query returned null.
        return mConventionList != null ? mConventionList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // position comes from the grid and is below getCount, so it indexes mConventionList
        // directly.
        final Convention currentConvention = mConventionList.get(position);

        final String conventionId = String.valueOf(currentConvention.getId());
        int languagesCount = LanguageQueries.getInstance().getConventionLanguages(String.valueOf(currentConvention.getId())).size();
        final String currentConventionLanguage;

        // Language choice order: a language saved for this convention wins; otherwise the app-wide
        // language stored under the empty key, if this convention offers it; otherwise the
        // convention's default language.
        if(GlobalPreferences.getInstance().isLanguageSelected(conventionId)){
            currentConventionLanguage = GlobalPreferences.getInstance().getCurrentLanguage(conventionId);
        }
        //DefaultLanguage
        else{
            if(LanguageQueries.getInstance().containsLanguage(GlobalPreferences.getInstance().getCurrentLanguage(""), conventionId)){
                currentConventionLanguage = GlobalPreferences.getInstance().getCurrentLanguage("");
            }else{
                currentConventionLanguage = LanguageQueries.getInstance().getDefaultLanguageKey(conventionId);
            }
        }

        // if just creating view
        if (convertView == null) {
            // Inflated with attachToRoot false because the grid adds the returned view itself.
            convertView = mInflater.inflate(mLayoutResourceId, parent, false);
            convertView.setBackgroundColor(mColors.getLighterBackgroundColor());

            holder = new ViewHolder();
            holder.conventionBgImage = (ImageView) convertView.findViewById(R.id.conventionBgImage);
            holder.conventionBgImageBlack = (ImageView) convertView.findViewById(R.id.conventionBgImageBlack);
            holder.conventionName = (MeaRegularTextView) convertView.findViewById(R.id.conventionName);
            holder.conventionContentWrapper = (LinearLayout) convertView.findViewById(R.id.conventionContentWrapper);
            holder.conventionContent = (LinearLayout) convertView.findViewById(R.id.conventionContent);
            holder.calendarIcon = (ImageView) convertView.findViewById(R.id.calendarIcon);
            holder.conventionStartTime = (MeaRegularTextView) convertView.findViewById(R.id.conventionStartTime);
            holder.conventionEndTime = (MeaRegularTextView) convertView.findViewById(R.id.conventionEndTime);
            holder.locationIcon = (ImageView) convertView.findViewById(R.id.locationIcon);
            holder.conventionCity = (MeaRegularTextView) convertView.findViewById(R.id.conventionCity);
            holder.conventionCountry = (MeaRegularTextView) convertView.findViewById(R.id.conventionCountry);
            holder.listEntry = (LinearLayout) convertView.findViewById(R.id.conventionListEntry);
            holder.conventionWrapper = (LinearLayout) convertView.findViewById(R.id.conventionWrapper);
            holder.conventionPeriod = (MeaLightTextView) convertView.findViewById(R.id.conventionPeriod);

            holder.languageViewContainer = (LinearLayout) convertView.findViewById(R.id.languageContainer);
            holder.languageFlag = (ImageView) convertView.findViewById(R.id.languageFlag);
            holder.languageCount = (MeaRegularTextView) convertView.findViewById(R.id.languageCount);
            holder.languageArrow = (ImageView) convertView.findViewById(R.id.languageArrow);

            holder.languageCommunityViewContainer = (LinearLayout) convertView.findViewById(R.id.languageCommunityContainer);
            holder.languageCommunityFlag = (ImageView) convertView.findViewById(R.id.languageCommunityFlag);
            holder.languageCommunityCount = (MeaRegularTextView) convertView.findViewById(R.id.languageCommunityCount);
            holder.languageCommunityArrow = (ImageView) convertView.findViewById(R.id.languageCommunityArrow);

            // The holder is stored on the view so that a recycled convertView skips every
            // findViewById call.
            convertView.setTag(holder);
        } else {
            // recycling views
            holder = (ViewHolder) convertView.getTag();
        }

        ////////// BASIC STYLING ELEMENTS:

        holder.listEntry.setBackgroundResource(R.drawable.shadow_item);

        //greyscaling of images for past conventions
        if(isGrey){
            // Saturation 0 turns the image into greyscale, which marks a past convention.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.conventionBgImage.setColorFilter(filter);
        } else {
            // Needed because a recycled view may still carry the grey filter from a
            // past-convention row.
            holder.conventionBgImage.clearColorFilter();
        }

        // The feature image field uses the text "null" for no image; a real value is a path
        // appended to the page URL.
        if(!currentConvention.getFeature_image().equals("null")) {
            MeaGlide.with(convertView.getContext())
                    .load(RequestDefinitions.pageURL + currentConvention.getFeature_image())
                    .apply(new RequestOptions().placeholder(R.drawable.event_placeholder))
                    .into(holder.conventionBgImage);
        } else {
            // An image load into this view is still started here, so a recycled row drops the
            // previous row's picture and falls back to the placeholder options.
            MeaGlide.with(convertView.getContext())
                    .load("")
                    .apply(new RequestOptions().placeholder(R.drawable.event_placeholder))
                    .into(holder.conventionBgImage);

        }

        // Regular conventions show the language switcher, dates and location; communities show
        // only the community language switcher and hide the rest.
        if(!mIsCommunity) {
            // Language Layout
            holder.languageFlag.setImageResource(Utils.getFlagDrawableFromName(currentConventionLanguage));
            // The flag shows one language and the count shows the others, for example 3 languages
            // give "+2".
            holder.languageCount.setText("+" + (languagesCount - 1));
            holder.languageCount.setTextColor(mColors.getCorporateBackgroundColor());
            holder.languageArrow.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

            if(languagesCount == 1){
                // Clearing the listener matters for recycled views, which could otherwise open a
                // language dialog from an earlier row.
                holder.languageViewContainer.setOnClickListener(null);

                holder.languageArrow.setVisibility(View.GONE);
                holder.languageCount.setVisibility(View.GONE);

                ((LinearLayout.LayoutParams)holder.languageFlag.getLayoutParams()).leftMargin = (int)Utils.convertDpToPixel(4);
            }
            else {
                holder.languageArrow.setVisibility(View.VISIBLE);
                holder.languageCount.setVisibility(View.VISIBLE);

                // The dialog lists this convention's languages; the callback only swaps the flag
                // on this holder's view, and the saved language is handled by the dialog helper.
                holder.languageViewContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LanguageListener lanuageListener = new LanguageListener() {
                            @Override
                            public void onSelectedLanguage(String languageKey) {
                                holder.languageFlag.setImageResource(Utils.getFlagDrawableFromName(languageKey));
                            }
                        };

                        LanguageDialogHelper.createDialog(lanuageListener, conventionId, L.get("features//settings//label//lbl_languages_desc")).show();
                    }
                });

                ((LinearLayout.LayoutParams)holder.languageFlag.getLayoutParams()).leftMargin = (int)Utils.convertDpToPixel(6);
            }

            // Both strings are compared as text; equal start and end mean a one-day event, so only
            // the end date is shown.
            mStartDate = currentConvention.getStart();
            mEndDate = currentConvention.getEnd();

            if(mStartDate.equals(mEndDate)){
                holder.conventionStartTime.setVisibility(View.GONE);
            } else {
                holder.conventionStartTime.setVisibility(View.VISIBLE);
                holder.conventionStartTime.setText(Format.convert(mStartDate, null , false, false, true));
                holder.conventionStartTime.setTextColor(mColors.getLighterFontColor());
            }
            // The end date is always shown, whether or not the start date is.
            holder.conventionEndTime.setText(Format.convert(mEndDate, null, false , false, true));
            holder.conventionEndTime.setTextColor(mColors.getLighterFontColor());


            holder.conventionContentWrapper.setBackgroundResource(R.drawable.rounded_corner_bottom);
            holder.conventionContentWrapper.getBackground().setColorFilter(mColors.getLighterBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

            holder.conventionBgImageBlack.setBackgroundResource(R.drawable.rounded_corner_top);

            holder.conventionPeriod.setTextColor(mColors.getCorporateBackgroundColor());
            holder.conventionPeriod.setBackgroundColor(mColors.getLighterBackgroundColor());
            holder.calendarIcon.setColorFilter(mColors.getLighterFontColor());
            // location fields that are "null" or empty aren't displayed
            boolean locationIsSet = false;
            // Empty strings and the text "null" count as unset; the location icon is shown when
            // city, country or both are set.
            if (!currentConvention.getCity().equals("null") && !currentConvention.getCity().isEmpty()) {
                holder.conventionCity.setVisibility(View.VISIBLE);
                holder.conventionCity.setText(currentConvention.getCity());
                holder.conventionCity.setTextColor(mColors.getLighterFontColor());
                locationIsSet = true;
            } else {
                holder.conventionCity.setVisibility(View.GONE);
            }
            if (!currentConvention.getCountry().equals("null") && !currentConvention.getCountry().isEmpty()) {
                holder.conventionCountry.setVisibility(View.VISIBLE);
                holder.conventionCountry.setText(currentConvention.getCountry());
                holder.conventionCountry.setTextColor(mColors.getLighterFontColor());
                locationIsSet = true;
            } else {
                holder.conventionCountry.setVisibility(View.GONE);
            }
            // Example: city "Lyon" with country "null" shows the city and the icon, and hides the
            // country.
            if (locationIsSet) {
                holder.locationIcon.setVisibility(View.VISIBLE);
                holder.locationIcon.setColorFilter(mColors.getLighterFontColor());
            } else {
                holder.locationIcon.setVisibility(View.GONE);
            }

            //remove community dialog language
            holder.languageCommunityViewContainer.setVisibility(View.GONE);

        } else {
            //Community section- language layout
            holder.languageCommunityFlag.setImageResource(Utils.getFlagDrawableFromName(currentConventionLanguage));
            // Same count rule as the regular switcher, applied to the community widgets.
            holder.languageCommunityCount.setText("+" + (languagesCount - 1));
            holder.languageCommunityCount.setTextColor(mColors.getCorporateBackgroundColor());
            holder.languageCommunityArrow.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

            // if there are multiple language then add dropdown feature
            if(languagesCount == 1){
                // Removes any listener left from an earlier row, as in the regular branch.
                holder.languageCommunityViewContainer.setOnClickListener(null);

                holder.languageCommunityArrow.setVisibility(View.GONE);
                holder.languageCommunityCount.setVisibility(View.GONE);

                ((LinearLayout.LayoutParams)holder.languageCommunityFlag.getLayoutParams()).leftMargin = (int)Utils.convertDpToPixel(4);
            }
            else {
                holder.languageCommunityArrow.setVisibility(View.VISIBLE);
                holder.languageCommunityCount.setVisibility(View.VISIBLE);

                // Builds the same language dialog as the regular branch, but the callback updates
                // the community flag.
                holder.languageCommunityViewContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LanguageListener languageListener = new LanguageListener() {
                            @Override
                            public void onSelectedLanguage(String languageKey) {
                                holder.languageCommunityFlag.setImageResource(Utils.getFlagDrawableFromName(languageKey));
                            }
                        };

                        LanguageDialogHelper.createDialog(languageListener, conventionId, L.get("features//settings//label//lbl_languages_desc")).show();
                    }
                });

                ((LinearLayout.LayoutParams) holder.languageCommunityFlag.getLayoutParams()).leftMargin = (int) Utils.convertDpToPixel(6);
            }

            // remove switcher dropdown layout
            holder.languageViewContainer.setVisibility(View.GONE);
            // The period label and the content wrapper are hidden, leaving the community tile with
            // its image, name and language switcher.
            holder.conventionPeriod.setVisibility(View.GONE);
            // Looked up through conventionWrapper by id rather than via the holder field that
            // refers to the same id.
            holder.conventionWrapper.findViewById(R.id.conventionContentWrapper).setVisibility(View.GONE);
        }

        //top Text
        holder.conventionName.setText(currentConvention.getName());

        // the whole entry enters the convention on click
        holder.listEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current convention is stored before the sync starts because
                // enteringConvention reads it back through getCurrentConventionLong.
                mGlobalPreferences.setCurrentConvention(String.valueOf(currentConvention.getId()));
                // When a profile sync is pending, the loading screen stays up until the sync calls
                // back, and entry happens only on success.
                if(mGlobalPreferences.needProfileDbSync()){
                    ViewController.showLoadingScreen(null);

                    // success clears the pending flag and enters the convention; failed keeps the
                    // flag set so the next tap tries again.
                    InternalUserSync.syncProfileWithDb(new InternalUserSync.InternalUserSyncCb() {
                        @Override
                        public void success() {
                            mGlobalPreferences.setNeedProfileDBSync(false);
                            enteringConvention();
                        }

                        @Override
                        public void failed() {
                            mGlobalPreferences.setNeedProfileDBSync(true);
                            Log.e(TAG, "!-----------");
                            ViewController.hideLoadingScreen();
                            // Resetting the current convention to the empty string undoes the
                            // selection made at the start of the click, since entry did not
                            // happen.
                            mGlobalPreferences.setCurrentConvention("");
                        }
                    });

                }
                else{
                    // No sync is pending, so the convention is entered right away.
                    enteringConvention();
                }
            }
        });

        return convertView;
    }

    /**
     * Clears the main menu state left from any earlier convention before entry starts, then hands
     * the current convention id to EnterConventionHelper.
     */
    private void enteringConvention(){
        MainMenuFragment.clearMenuNotifiers();
        // The reset runs only when the main menu already exists; it also marks the profile for a
        // sync on the next entry.
        if (MainMenuFragment.isMainMenuFragmentInitialized()){
            GlobalPreferences.getInstance().setNeedProfileDBSync(true);
            MainMenuFragment.getInstance().resetMenu();
            MainMenuFragment.reset();
        }

        GlobalPreferences.getInstance().setUserDataSync();
        // The helper is created only for what its constructor does with the id; the instance is
        // not kept.
        new EnterConventionHelper(GlobalPreferences.getInstance().getCurrentConventionLong());
    }

    /**
     * Caches the row's child views once per inflated view; getView refills every field it uses on
     * each call because the same holder serves many rows.
     */
    static class ViewHolder {
        ImageView conventionBgImage;
        ImageView conventionBgImageBlack;
        MeaRegularTextView conventionName;
        LinearLayout conventionContentWrapper;
        LinearLayout conventionContent;
        ImageView calendarIcon;
        MeaRegularTextView conventionStartTime;
        MeaRegularTextView conventionEndTime;
        ImageView locationIcon;
        MeaRegularTextView conventionCity;
        MeaRegularTextView conventionCountry;
        LinearLayout listEntry;
        LinearLayout conventionWrapper;
        MeaLightTextView conventionPeriod;
        LinearLayout languageViewContainer;
        ImageView languageFlag;
        MeaRegularTextView languageCount;
        ImageView languageArrow;
        LinearLayout languageCommunityViewContainer;
        ImageView languageCommunityFlag;
        MeaRegularTextView languageCommunityCount;
        ImageView languageCommunityArrow;
    }
}
