/*
 * Builds the rows of a list of events (conventions) from database queries, and reacts when the
 * user taps a row or its language flag. In community mode, refreshData loads the communities.
 * Otherwise it loads the result of getUpcomingConventions followed by getPastConventions, both
 * filtered by ids parsed from a JSON array, and remembers the index where the second part begins.
 * getView binds each row through a cached ViewHolder and uses that index and the end date to place
 * the section headers and grey out later rows. A tap stores the chosen event in GlobalPreferences,
 * syncs the profile first if needed, then runs enteringConvention.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.request.RequestOptions;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.database.customQueries.LanguageQueries;
import net.caldetra.mea.interfaces.LanguageListener;
import net.caldetra.mea.model.greenDao.Convention;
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

public class ConventionListAdapter extends BaseAdapter {

    /**
     * Rows in display order; getView indexes it directly by position, so it must match what
     * getCount reports.
     */
    private List<Convention> mConventionList;
    /**
     * Fixed for the adapter's lifetime; chooses the community query in refreshData and the
     * alternate row layout branch in getView.
     */
    private boolean mIsCommunity;
    /**
     * Greyscale filter built once in the constructor and shared by every row at or after
     * mPastDividerPosition.
     */
    private ColorMatrixColorFilter mFilter;
    /**
     * True when the upcoming query returned nothing, so the list starts with past events and the
     * header at position 0 gets no separator line above it.
     */
    private boolean mNoDivider = false;
    /**
     * Scratch values written for each bound row; they only mean something during one getView call.
     */
    private String mEndDate;
    private String mStartDate;

    private MeaColor mColors;
    private GlobalPreferences mGlobalPreferences;

    private int mLayoutResourceId;
    /**
     * Count of upcoming rows, which is also the index of the first past row. For example, 3
     * upcoming and 2 past give 3, so positions 3 and 4 are greyed. It stays 0 in community mode
     * because refreshData never updates it there.
     */
    private int mPastDividerPosition = 0;
    /**
     * Last position handed to getView, not necessarily a visible or selected row, since the
     * ListView binds rows in any order.
     */
    private int mCurrentPos;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private ConventionFragment mConventionFragment;

    /**
     * Event ids passed to both event queries; it stays empty when the constructor receives "all".
     */
    private List<Long> mSelectedConventions = new ArrayList<Long>();

    /**
     * Header texts chosen in singular or plural form by refreshData; they are only set outside
     * community mode.
     */
    private String mUpcomingEventLabel = "";
    private String mPastEventLabel = "";

    private void setCurrentPos(int currentPos) {
        this.mCurrentPos = currentPos;
    }

    public int getCurrentPos() {
        return mCurrentPos;
    }

    private static final String TAG = "ConventionListAdapter";

    /**
     * selectedConventionIds must be non-null because equals is called on it. Any value other than
     * "all" is read as a JSON array of numbers, so "[12,40]" yields ids 12 and 40.
     */
    public ConventionListAdapter(Activity activity, int layoutResourceId, ConventionFragment conventionFragment, boolean communitiesOnly, String selectedConventionIds) {

        Log.b(TAG, "ConventionListAdapter Constructor");

        this.mLayoutResourceId = layoutResourceId;
        this.mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();

        this.mActivity = activity;
        mInflater = mActivity.getLayoutInflater();
        this.mConventionFragment = conventionFragment;
        this.mIsCommunity = communitiesOnly;

        if (!selectedConventionIds.equals("all")) {
            mSelectedConventions = new ArrayList<>();

            try {
                JSONArray conventionIdsArray = new JSONArray(selectedConventionIds);

                for (int i = 0; i < conventionIdsArray.length(); i++) {
                    mSelectedConventions.add(conventionIdsArray.getLong(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 removes all colour, which produces the greyscale used for past events.
        matrix.setSaturation(0);

        mFilter = new ColorMatrixColorFilter(matrix);

        // The queries run synchronously here, so the list is filled before the ListView first asks
        // for rows.
        refreshData();
    }

    /**
     * Reloads the rows and the derived section state; callers use it after the underlying data
     * changes, and it ends by notifying the ListView.
     */
    public void refreshData() {
        Log.b(TAG, "refreshData");
        if(mIsCommunity){
            mConventionList = ConventionQueries.getInstance().getCommunities();
        } else {
            mConventionList = ConventionQueries.getInstance().getUpcomingConventions(mSelectedConventions);
            // Measured before the past events are appended, so it marks the boundary between the
            // two query results.
            mPastDividerPosition = mConventionList.size();
            // With no upcoming events the list is just the past events, and the boundary is 0, so
            // every row is greyed.
            if (mPastDividerPosition == 0) {
                mConventionList = ConventionQueries.getInstance().getPastConventions(mSelectedConventions);
                mNoDivider = true;
            } else {
                mNoDivider = false;
                mConventionList.addAll(ConventionQueries.getInstance().getPastConventions(mSelectedConventions));
            }

            // Example: 1 upcoming event gives the singular label, 2 or more give the plural; 0
            // also falls to the singular.
            if (mPastDividerPosition > 1) {
                mUpcomingEventLabel = L.get("features//multievent//label//lbl_upcoming_events");
            } else {
                mUpcomingEventLabel = L.get("features//multievent//label//lbl_upcoming_event");
            }

            // Past count is total minus boundary; 5 rows with a boundary of 3 give 2 past rows and
            // the plural label.
            if ((mConventionList.size() - mPastDividerPosition) > 1) {
                mPastEventLabel = L.get("features//multievent//label//lbl_past_events");
            } else {
                mPastEventLabel = L.get("features//multievent//label//lbl_past_event");
            }
        }

        // Makes the ListView call getCount and getView again with the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mConventionList != null) {
            return mConventionList.size();
        } else {
            return 0;
        }
    }

    /**
     * Neither getItem nor getItemId exposes data; rows are looked up by position inside getView
     * instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Resolves the row's language and end date, reuses or inflates the view, then fills either the
     * event layout or the community layout. Every view state is set on both paths because recycled
     * rows keep whatever the previous event left.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;
        setCurrentPos(position);

        final Convention currentConvention = mConventionList.get(position);

        final String conventionId = String.valueOf(currentConvention.getId());

        // One database query per bind; the count drives the "+N" text and whether the language
        // picker is offered.
        int languagesCount = LanguageQueries.getInstance().getConventionLanguages(String.valueOf(currentConvention.getId())).size();

        String currentConventionLanguage;

        if(GlobalPreferences.getInstance().isLanguageSelected(conventionId)) {

            // 1. Attempt to get in-convention language
            currentConventionLanguage = GlobalPreferences.getInstance().getCurrentLanguage(conventionId);

        } else if (LanguageQueries.getInstance().containsLanguage(GlobalPreferences.getInstance().getCurrentLanguage(""), conventionId)){

            // 2. Fetch App language
            currentConventionLanguage = GlobalPreferences.getInstance().getCurrentLanguage("");

        } else {

            // 3. Finally get and display the default language for the convention
            currentConventionLanguage = LanguageQueries.getInstance().getDefaultLanguageKey(conventionId);
        }

        // A view is inflated only when the ListView has no recycled one; the holder saves the
        // findViewById lookups in the view's tag.
        if (null == row) {

            row = mInflater.inflate(mLayoutResourceId, parent, false);

            holder = new ViewHolder();

            // Background colours are applied only at inflation, since they never differ between
            // rows.
            row.setBackgroundColor(mColors.getLighterBackgroundColor());
            holder.conventionBgImage = (ImageView) row.findViewById(R.id.conventionBgImage);
            holder.conventionName = (MeaRegularTextView) row.findViewById(R.id.conventionName);
            holder.conventionContent = (LinearLayout) row.findViewById(R.id.conventionContent);
            holder.calendarIcon = (ImageView) row.findViewById(R.id.calendarIcon);
            holder.conventionStartTime = (MeaRegularTextView) row.findViewById(R.id.conventionStartTime);
            holder.conventionEndTime = (MeaRegularTextView) row.findViewById(R.id.conventionEndTime);
            holder.locationIcon = (ImageView) row.findViewById(R.id.locationIcon);
            holder.conventionCity = (MeaRegularTextView) row.findViewById(R.id.conventionCity);
            holder.conventionCountry = (MeaRegularTextView) row.findViewById(R.id.conventionCountry);
            holder.listEntry = (LinearLayout) row.findViewById(R.id.conventionListEntry);
            holder.conventionWrapper = (LinearLayout) row.findViewById(R.id.conventionWrapper);
            holder.conventionPeriod = (MeaLightTextView) row.findViewById(R.id.conventionPeriod);
            holder.conventionDivider = row.findViewById(R.id.conventionDivider);
            holder.languageViewContainer = (LinearLayout) row.findViewById(R.id.languageContainer);
            holder.languageFlag = (ImageView) row.findViewById(R.id.languageFlag);
            holder.languageCount = (MeaRegularTextView) row.findViewById(R.id.languageCount);
            holder.languageArrow = (ImageView) row.findViewById(R.id.languageArrow);
            holder.languageCommunityViewContainer = (LinearLayout) row.findViewById(R.id.languageCommunityContainer);
            holder.languageCommunityFlag = (ImageView) row.findViewById(R.id.languageCommunityFlag);
            holder.languageCommunityCount = (MeaRegularTextView) row.findViewById(R.id.languageCommunityCount);
            holder.languageCommunityArrow = (ImageView) row.findViewById(R.id.languageCommunityArrow);

            row.findViewById(R.id.conventionContentWrapper).setBackgroundColor(mColors.getLighterBackgroundColor());
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // calNow is moved back one day. Example: an event ending today parses to 00:00 today,
        // which is after yesterday at the current time, so it still counts as upcoming; one that
        // ended yesterday does not.
        Calendar calNow = Format.createCalendarInstance();

        calNow.set(Calendar.DAY_OF_MONTH, Format.createCalendarInstance().get(Calendar.DAY_OF_MONTH) - 1);

        DateFormat dateFormat = Format.createSimpleDateFormat("yyyy-MM-dd");

        // Keeps the current time when the end is null, the literal "null", or unparseable. Now is
        // after yesterday, so such an event gets the upcoming header.
        Calendar endDateCal = Format.createCalendarInstance();

        try {
            if (null != currentConvention.getEnd() && !currentConvention.getEnd().equals("null")) {
                endDateCal.setTime(dateFormat.parse(currentConvention.getEnd()));
            }
        } catch (ParseException p) {
        }

        // getFeature_image must be non-null. The literal "null" still triggers a load with the
        // same placeholder, so a recycled ImageView gets a new request instead of keeping the
        // previous row's picture.
        if (!currentConvention.getFeature_image().equals("null")) {
            MeaGlide.with(row.getContext())
                    .load(RequestDefinitions.pageURL + currentConvention.getFeature_image())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.event_placeholder)
                            .dontAnimate()).into(holder.conventionBgImage);
        } else {
            MeaGlide.with(row.getContext())
                    .load("")
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.event_placeholder)
                            .dontAnimate()).into(holder.conventionBgImage);
        }

        // Event layout: language picker, section header, greyscale, dates and location.
        if (!mIsCommunity) {

            holder.languageFlag.setImageResource(Utils.getFlagDrawableFromName(currentConventionLanguage));
            // Shows the languages beyond the one displayed; 3 languages give "+2".
            holder.languageCount.setText("+" + (languagesCount - 1));
            holder.languageCount.setTextColor(mColors.getCorporateBackgroundColor());
            holder.languageArrow.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

            // With a single language there is nothing to pick, so the picker is disabled and the
            // flag margin narrows from 6dp to 4dp.
            if(languagesCount == 1) {
                // Cleared explicitly because a recycled row may still hold the listener set for an
                // earlier multi-language event.
                holder.languageViewContainer.setOnClickListener(null);
                holder.languageArrow.setVisibility(View.GONE);
                holder.languageCount.setVisibility(View.GONE);

                ((LinearLayout.LayoutParams)holder.languageFlag.getLayoutParams()).leftMargin = (int)Utils.convertDpToPixel(4.0f);
            } else {
                holder.languageArrow.setVisibility(View.VISIBLE);
                holder.languageCount.setVisibility(View.VISIBLE);

                holder.languageViewContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The listener only swaps the flag in this holder once the dialog reports
                        // a choice.
                        LanguageListener languageListener = new LanguageListener() {
                            @Override
                            public void onSelectedLanguage(String newCurrentLanguage) {
                                holder.languageFlag.setImageResource(Utils.getFlagDrawableFromName(newCurrentLanguage));
                            }
                        };

                        LanguageDialogHelper.createDialog(languageListener, conventionId, L.get("features//settings//label//lbl_languages_desc")).show();
                    }
                });

                ((LinearLayout.LayoutParams)holder.languageFlag.getLayoutParams()).leftMargin = (int)Utils.convertDpToPixel(6.0f);
            }

            // Hidden by default, then shown only for a past-events header that follows upcoming
            // rows.
            holder.conventionDivider.setVisibility(View.GONE);
            // Headers sit at the top and at the first past row. Which label is shown depends on
            // the end date compared with calNow, not on the position.
            if (position == 0 || position == mPastDividerPosition) {
                holder.conventionPeriod.setVisibility(View.VISIBLE);
                holder.conventionBgImage.setColorFilter(null);
                if (endDateCal.after(calNow)) {
                    holder.conventionPeriod.setText(mUpcomingEventLabel);
                } else {
                    // Skipped when the list begins with past events, because a separator above the
                    // first row would have nothing to separate.
                    if (!mNoDivider) {
                        holder.conventionDivider.setVisibility(View.VISIBLE);
                        holder.conventionDivider.setBackgroundColor(mColors.getSeparatorColor());
                    }
                    holder.conventionPeriod.setText(mPastEventLabel);
                    holder.conventionBgImage.setColorFilter(mFilter);
                }
            } else {
                holder.conventionPeriod.setVisibility(View.GONE);
                // The colour filter is reset to null on upcoming rows so greyscale from a recycled
                // past row does not carry over.
                if (position >= mPastDividerPosition) {
                    holder.conventionBgImage.setColorFilter(mFilter);
                } else {
                    holder.conventionBgImage.setColorFilter(null);
                }
            }

            mStartDate = currentConvention.getStart();
            mEndDate = currentConvention.getEnd();

            // mStartDate must be non-null. A one-day event shows only the end date.
            if (mStartDate.equals(mEndDate)) {
                holder.conventionStartTime.setVisibility(View.GONE);
            } else {
                holder.conventionStartTime.setText(Format.convert(mStartDate, null, false, false, true));
                holder.conventionStartTime.setTextColor(mColors.getLighterFontColor());
                holder.conventionStartTime.setVisibility(View.VISIBLE);
            }

            holder.conventionEndTime.setText(Format.convert(mEndDate, null, false, false, true));
            holder.conventionEndTime.setTextColor(mColors.getLighterFontColor());
            holder.conventionPeriod.setTextColor(mColors.getCorporateBackgroundColor());
            holder.calendarIcon.setColorFilter(mColors.getLighterFontColor());

            // The location icon appears if either the city or the country is present.
            boolean locationIsSet = false;

            // Both the literal "null" and an empty string hide the field.
            if (!currentConvention.getCity().equals("null") && !currentConvention.getCity().isEmpty()) {
                holder.conventionCity.setText(currentConvention.getCity());
                holder.conventionCity.setTextColor(mColors.getLighterFontColor());
                holder.conventionCity.setVisibility(View.VISIBLE);
                locationIsSet = true;
            } else {
                holder.conventionCity.setVisibility(View.GONE);
            }

            if (!currentConvention.getCountry().equals("null") && !currentConvention.getCountry().isEmpty()) {
                holder.conventionCountry.setText(currentConvention.getCountry());
                holder.conventionCountry.setTextColor(mColors.getLighterFontColor());
                holder.conventionCountry.setVisibility(View.VISIBLE);
                locationIsSet = true;
            } else {
                holder.conventionCountry.setVisibility(View.GONE);
            }

            if (locationIsSet) {
                holder.locationIcon.setColorFilter(mColors.getLighterFontColor());
                holder.locationIcon.setVisibility(View.VISIBLE);
            } else {
                holder.locationIcon.setVisibility(View.GONE);
            }

            // The community language block belongs to the other layout and must stay hidden here.
            holder.languageCommunityViewContainer.setVisibility(View.GONE);

        } else {

            // Community layout: the same language picker logic, bound to the community copies of
            // the views.
            holder.languageCommunityFlag.setImageResource(Utils.getFlagDrawableFromName(currentConventionLanguage));
            holder.languageCommunityCount.setText("+" + (languagesCount - 1));
            holder.languageCommunityCount.setTextColor(mColors.getCorporateBackgroundColor());
            holder.languageCommunityArrow.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

            if(languagesCount == 1) {
                holder.languageCommunityViewContainer.setOnClickListener(null);
                holder.languageCommunityArrow.setVisibility(View.GONE);
                holder.languageCommunityCount.setVisibility(View.GONE);

                ((LinearLayout.LayoutParams)holder.languageCommunityFlag.getLayoutParams()).leftMargin = (int)Utils.convertDpToPixel(4.0f);
            } else {
                holder.languageCommunityArrow.setVisibility(View.VISIBLE);
                holder.languageCommunityCount.setVisibility(View.VISIBLE);

                holder.languageCommunityViewContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        LanguageListener languageListener = new LanguageListener() {
                            @Override
                            public void onSelectedLanguage(String newCurrentLanguage) {
                                holder.languageCommunityFlag.setImageResource(Utils.getFlagDrawableFromName(newCurrentLanguage));
                            }
                        };

                        LanguageDialogHelper.createDialog(languageListener, conventionId, L.get("features//settings//label//lbl_languages_desc")).show();
                    }
                });

                ((LinearLayout.LayoutParams)holder.languageCommunityFlag.getLayoutParams()).leftMargin = (int)Utils.convertDpToPixel(6.0f);
            }

            holder.languageViewContainer.setVisibility(View.GONE);
            // Community rows always get a separator and never a header.
            holder.conventionDivider.setVisibility(View.VISIBLE);
            holder.conventionDivider.setBackgroundColor(mColors.getSeparatorColor());
            holder.conventionPeriod.setVisibility(View.GONE);
            // Hides the date and location block, which communities do not use.
            holder.conventionWrapper.findViewById(R.id.conventionContentWrapper).setVisibility(View.GONE);
        }

        holder.conventionName.setText(currentConvention.getName());

        //Sets onclicklistener to list_item_layout

        holder.listEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stored before entering because enteringConvention reads the id back from
                // GlobalPreferences.
                mGlobalPreferences.setCurrentConvention(String.valueOf(currentConvention.getId()));

                // When a profile sync is pending, entry waits for it and a loading screen covers
                // the wait.
                if(mGlobalPreferences.needProfileDbSync()){
                    ViewController.showLoadingScreen(null);
                    InternalUserSync.syncProfileWithDb(new InternalUserSync.InternalUserSyncCb() {
                        @Override
                        public void success() {
                            mGlobalPreferences.setNeedProfileDBSync(false);
                            enteringConvention();
                        }

                        @Override
                        public void failed() {
                            // On failure the sync flag stays true and the current event is
                            // cleared, so the next tap retries the sync from the same state.
                            mGlobalPreferences.setNeedProfileDBSync(true);
                            ViewController.hideLoadingScreen();
                            mGlobalPreferences.setCurrentConvention("");
                        }
                    });
                }else{
                    enteringConvention();
                }
            }
        });

        return row;
    }

    /**
     * Order matters here: the menu reset may set the sync flag back to true even after a
     * successful sync cleared it, so the next entry syncs again. The helper is created and not
     * kept, so this call relies on its constructor to start entering the stored event.
     */
    private void enteringConvention(){
        MainMenuFragment.clearMenuNotifiers();
        if(MainMenuFragment.isMainMenuFragmentInitialized()){
            GlobalPreferences.getInstance().setNeedProfileDBSync(true);
            MainMenuFragment.getInstance().resetMenu();
            MainMenuFragment.reset();
        }
        GlobalPreferences.getInstance().setUserDataSync();
        new EnterConventionHelper(GlobalPreferences.getInstance().getCurrentConventionLong());
    }

    /**
     * One per inflated row, stored as the row's tag; its fields point at views inside that row and
     * are rebound for each position.
     */
    static class ViewHolder {
        ImageView conventionBgImage;
        MeaRegularTextView conventionName;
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
        View conventionDivider;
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
