/*
 * Shows a weather screen: a banner with the current conditions and a tabbed pager with one page
 * per forecast date. Both are fed from one WeatherBitFeed, which is parsed from the weather data
 * stored in global preferences. onStart sizes the banner and shows any stored data at once, then
 * always sends a new request; its success callback parses the stored data again and rebuilds the
 * view. fillCurrentView is the one place that fills the banner, replaces the pager adapter and
 * styles the tabs. Tab selection recolors the tab texts, and after the first layout a one-time
 * check may turn off even tab widths and rebuild.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.model.dataStructures.WeatherData;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.WeatherRequest;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.feeds.WeatherBitFeed;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class WeatherOverviewFragment extends MeaFragment {

    private static final String TAG = WeatherOverviewFragment.class.getSimpleName();
    /**
     * Set through setName and shown as the screen title in onStart.
     */
    private String mName;
    private WeatherPagerAdapter mWeatherAdapter;
    private WeatherBitFeed mWeatherFeed;
    private ProgressBar mProgressBar;
    private View mLayout;
    /**
     * Guards the uneven-tab rebuild so it happens at most once per created view; onCreateView
     * resets it to false.
     */
    private boolean mTabsUneven;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.weather_fragment, container, false);
        mTabsUneven = false;
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        // Kept as a field because the request callback hides it once a response arrives.
        mProgressBar = (ProgressBar) mLayout.findViewById(R.id.weatherProgressCircle);
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();

        setTitle(mName);
        // A fresh feed on each start; the callback and fillCurrentView both read this field, so it
        // must exist before sendWeatherRequest runs.
        mWeatherFeed = new WeatherBitFeed();

        // The banner height is 9/21 of the screen width using integer division, e.g. 1080 px wide
        // gives 9720 / 21 = 462 px.
        int height = AppSettings.screenWidth * 9 / 21;

        RelativeLayout currentLayout = (RelativeLayout) mLayout.findViewById(R.id.currentLayout);
        ImageView weatherImage = (ImageView) mLayout.findViewById(R.id.weatherImage);
        ImageView shadowOverlay = (ImageView) mLayout.findViewById(R.id.shadowOverlay);

        // The container, image and shadow overlay get the same height so all three layers line up.
        currentLayout.getLayoutParams().height = height;
        weatherImage.getLayoutParams().height = height;
        shadowOverlay.getLayoutParams().height = height;

        // Data stored by an earlier request is shown at once without a spinner. Only when nothing
        // is stored does the progress bar stay up until the callback hides it.
        if( ! mGlobalPreferences.getLastWeatherData().isEmpty()) {
            mProgressBar.setVisibility(View.GONE);
            mWeatherFeed.parseFeed(mGlobalPreferences.getLastWeatherData());
            fillCurrentView();
        }else{
            mProgressBar.setVisibility(View.VISIBLE);
        }

        // Sent in both cases, so stored data only fills the screen until the new response arrives.
        sendWeatherRequest();
    }

    /**
     * Fills the banner from the first feed entry and rebuilds the forecast pager and its tab bar.
     * It runs again on every successful response and on the uneven-tab rebuild. Each call
     * therefore replaces the adapter and page listener and adds another one-shot layout listener.
     */
    private void fillCurrentView(){
        ImageView weatherImage = (ImageView) mLayout.findViewById(R.id.weatherImage);
        MeaRegularTextView currentLabel = (MeaRegularTextView) mLayout.findViewById(R.id.currentLabel);
        MeaRegularTextView cityName = (MeaRegularTextView) mLayout.findViewById(R.id.cityName);
        ImageView currentIcon = (ImageView) mLayout.findViewById(R.id.currentIcon);
        MeaRegularTextView currentTemp = (MeaRegularTextView) mLayout.findViewById(R.id.currentTemp);
        MeaRegularTextView weatherDesc = (MeaRegularTextView) mLayout.findViewById(R.id.currentWeatherDesc);


        // fill current weather
        MeaGlide.with(this)
            .load(RequestDefinitions.pageURL + mWeatherFeed.mCityImage)
            .apply(new RequestOptions()
                .dontAnimate()
                .dontTransform())
            .into(weatherImage);
        // The city image above loads even when the list is empty; the text fields are filled only
        // when at least one entry exists, and index 0 is taken as the current conditions.
        if(mWeatherFeed.mWeatherList.size() > 0){
            WeatherData current = mWeatherFeed.mWeatherList.get(0);
            currentLabel.setText(L.get("features//weather//label//lbl_current"));
            currentLabel.setTextColor(Color.WHITE);
            cityName.fitTextToBox(true);
            cityName.setTextColor(Color.WHITE);
            cityName.setText(mWeatherFeed.mCity);

            weatherDesc.setText(current.weatherDesc);
            weatherDesc.setTextColor(Color.WHITE);


            // The icon comes from the code mapping in setWeatherIcons.
            currentIcon.setImageDrawable(setWeatherIcons(current));
            // The temperature text is the converted number, a degree sign and the unit suffix
            // taken from preferences.
            currentTemp.setText(Utils.convertNumberToString(current.mTemp, 0, 0) + "°" + mGlobalPreferences.getTempFormat());
            currentTemp.setTextColor(Color.WHITE);

        }

        // Notifies the previous adapter, if there is one, before it is replaced further down.
        if (mWeatherAdapter != null){
            mWeatherAdapter.notifyDataSetChanged();
        }

        // The attribution link is set only on tablets. Its clicks go through LinkToWebView, with
        // the activity's fragment manager and a label built from the current convention string.
        if (Utils.isTablet(mActivity)) {
            MeaRegularTextView poweredBy= (MeaRegularTextView) mLayout.findViewById(R.id.poweredBy);
            poweredBy.setText(Utils.prepareContent("Powered by <a href='https://openweathermap.com'>openweathermap.com</a>"));
            poweredBy.setLinkTextColor(mColors.getCorporateLinkColor());
            poweredBy.setMovementMethod(new LinkToWebView(mActivity.getSupportFragmentManager(),"Weather", "convention id: " + mGlobalPreferences.getCurrentConventionString()));
        }

        ViewPager weatherPager = (ViewPager) mLayout.findViewById(R.id.weatherViewPager);
        // A new adapter is built on each call, so the pager always reflects the feed as it was
        // last parsed.
        mWeatherAdapter = new WeatherPagerAdapter(getChildFragmentManager(), mWeatherFeed);
        weatherPager.setAdapter(mWeatherAdapter);
        final SmartTabLayout weatherTabBar = (SmartTabLayout) mLayout.findViewById(
            R.id.viewpagertabWeather);

        // Disable slidemenu
        mViewController.setSlideOutMenuEnabled(false);

        weatherTabBar.setBackgroundColor(mColors.getCorporateBackgroundColor());
        weatherTabBar.setViewPager(weatherPager);
        weatherTabBar.setDividerColors(mColors.getSeparatorColor());
        weatherTabBar.setSelectedIndicatorColors(mColors.getCorporateBackgroundColor());
        // Only selection is handled here: picking a page restyles the tabs so the chosen one
        // stands out.
        weatherTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Do nothing
            }
            @Override
            public void onPageSelected(int position) {
                changeTextColor(weatherTabBar, position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                // Do nothing
            }
        });

        // Tab text line counts are known only after layout, so the typeface pass waits for the
        // next global layout.
        ViewTreeObserver vto = weatherTabBar.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so it runs once; API 16 renamed the removal
                // method, hence the version split.
                if (Build.VERSION.SDK_INT >= 16) {
                    weatherTabBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    weatherTabBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                removeTextViewBold(weatherTabBar);
            }
        });
        // The pager starts on page 0, so the first tab is styled as selected before any page
        // change fires.
        changeTextColor(weatherTabBar, 0);
    }

    /**
     * Builds and runs one weather request. An interrupted request starts a fresh one through this
     * same method, so the callback is attached again each time.
     */
    private void sendWeatherRequest()  {
        WeatherRequest request = new WeatherRequest() {
            @Override
            protected void interrupted() {
                sendWeatherRequest();
            }
        };


        request.setCallbackWithParams(new BaseRequest.CallbackWithParams(){
            @Override
            public void callback(Object params) {
                // The response can arrive after the fragment's view is gone; in that case nothing
                // is touched.
                if (getView() != null){
                    if(params instanceof Integer) {
                        // Only status 200 counts as success. The feed is then parsed from global
                        // preferences rather than from params, and the view is rebuilt. Any other
                        // status, or a non-integer result, shows the placeholder toast.
                        if((Integer) params == 200) {
                            mWeatherFeed.parseFeed(mGlobalPreferences.getLastWeatherData());
                            fillCurrentView();
                        } else {
                            Toast.makeText(mActivity, L.get("features//weather//label//lbl_placeholder_weather"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(mActivity, L.get("features//weather//label//lbl_placeholder_weather"), Toast.LENGTH_SHORT).show();
                    }

                    // Hidden after success or failure alike, as long as the view still exists.
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
        request.execute();
    }

    /**
     * The tab strip's first child is a LinearLayout whose children are the tab TextViews, and both
     * casts rely on that. The tab at position gets the font color on the lighter background; every
     * other tab gets the contrast color on the corporate background.
     */
    private void changeTextColor(SmartTabLayout tabStrip, int position){
        LinearLayout view = (LinearLayout) tabStrip.getChildAt(0);
        TextView textView;
        for (int i = 0; i < view.getChildCount(); i++) {
            textView = (TextView) view.getChildAt(i);
            if(i==position) {
                textView.setTextColor(mColors.getFontColor());
                textView.setBackgroundColor(mColors.getLighterBackgroundColor());
            } else {
                textView.setTextColor(mColors.getCorporateContrastColor());
                textView.setBackgroundColor(mColors.getCorporateBackgroundColor());
            }
        }
    }

    /**
     * A title wrapping past two lines turns off even tab distribution and rebuilds the tab views
     * once. The loop then carries on with the remaining tabs.
     */
    private void removeTextViewBold(SmartTabLayout tabStrip){
        LinearLayout view = (LinearLayout) tabStrip.getChildAt(0);
        TextView textView;
        for (int i = 0; i < view.getChildCount(); i++) {
            textView = (TextView) view.getChildAt(i);
            // A title needs more than two lines to trigger this, e.g. three lines. Setting
            // mTabsUneven first keeps the nested fillCurrentView and its new layout listener from
            // rebuilding again.
            if(textView.getLineCount() > 2 && !mTabsUneven) {
                mTabsUneven = true;
                tabStrip.setDistributeEvenly(false);
                fillCurrentView();
            }
            // Runs for every tab, including those after the one that triggered the rebuild.
            textView.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Maps a two-digit code with a d or n suffix to a drawable named "w" plus a letter code,
     * keeping the suffix. For example, "09d" and "10d" both give "wr01d". An unmatched code is
     * logged, and the bare "w" is passed on to Utils.getResourceDrawable.
     */
    public static Drawable setWeatherIcons(WeatherData weatherData){

        String iconName = "w";

        switch (weatherData.mIcon) {
            case "01d":
                iconName += "c01d";
                break;
            case "01n":
                iconName += "c01n";
                break;
            case "02d":
                iconName += "c02d";
                break;
            case "02n":
                iconName += "c02n";
                break;
            case "03d":
                iconName += "u00d";
                break;
            case "03n":
                iconName += "u00n";
                break;
            case "04d":
                iconName += "c04d";
                break;
            case "04n":
                iconName += "c04n";
                break;
            case "09d":
            case "10d":
                iconName += "r01d";
                break;
            case "09n":
            case "10n":
                iconName += "r01n";
                break;
            case "11d":
                iconName += "t01d";
                break;
            case "11n":
                iconName += "t01n";
                break;
            case "13d":
                iconName += "s01d";
                break;
            case "13n":
                iconName += "s01n";
                break;
            case "50d":
                iconName += "a01d";
                break;
            case "50n":
                iconName += "a01n";
                break;
            default: Log.ee(TAG, "unhandled weather icon! " + weatherData.mIcon);
                break;
        }
        return Utils.getResourceDrawable(iconName);
    }

    /**
     * Takes codes already in letter-plus-digits form and folds each family onto one drawable. For
     * example, "s04n" becomes "ws01n", and "f01d" joins the rain group as "wr01d". There is no
     * default case, so an unmatched code stays "w".
     */
    public static Drawable setWeatherIcon(WeatherData currentWeatherData){

        String iconName = "w";

        switch (currentWeatherData.mIcon) {
            case "a01d":
            case "a02d":
            case "a03d":
            case "a04d":
            case "a05d":
            case "a06d":
                iconName += "a01d";
                break;
            case "a01n":
            case "a02n":
            case "a03n":
            case "a04n":
            case "a05n":
            case "a06n":
                iconName += "a01n";
                break;
            case "c01d":
                iconName += "c01d";
                break;
            case "c01n":
                iconName += "c01n";
                break;
            case "c02d":
            case "c03d":
                iconName += "c02d";
                break;
            case "c02n":
            case "c03n":
                iconName += "c02n";
                break;
            case "c04d":
                iconName += "c04d";
                break;
            case "c04n":
                iconName += "c04n";
                break;
            case "d01d":
            case "d02d":
            case "d03d":
            case "r01d":
            case "r02d":
            case "r03d":
            case "r04d":
            case "r05d":
            case "r06d":

            case "f01d":
                iconName += "r01d";
                break;
            case "d01n":
            case "d02n":
            case "d03n":
            case "r01n":
            case "r02n":
            case "r03n":
            case "r04n":
            case "r05n":
            case "r06n":

            case "f01n":
                iconName += "r01n";
                break;
            case "s01d":
            case "s02d":
            case "s03d":
            case "s04d":
            case "s05d":
            case "s06d":
                iconName += "s01d";
                break;
            case "s01n":
            case "s02n":
            case "s03n":
            case "s04n":
            case "s05n":
            case "s06n":
                iconName += "s01n";
                break;
            case "t01d":
            case "t02d":
            case "t03d":
            case "t04d":
            case "t05d":
                iconName += "t01d";
                break;
            case "t01n":
            case "t02n":
            case "t03n":
            case "t04n":
            case "t05n":
                iconName += "t01n";
                break;
            case "u00d":
                iconName += "u00d";
                break;
            case "u00n":
                iconName += "u00n";
                break;
        }
        // The drawable id is looked up by name in the package of the current activity from
        // Controller, cast to MainActivity. An id of 0 means no drawable has that name, and null
        // is returned.
        MainActivity mainActivity = (MainActivity) Controller.getInstance().getCurrentActivity();

        int id = mainActivity.getResources().getIdentifier(iconName , "drawable", mainActivity.getPackageName());

        if(id != 0){
            return mainActivity.getResources().getDrawable(id);
        }
        else return null;
    }

    /**
     * One page per forecast date. The adapter holds the feed's own date and day lists, so their
     * size and order decide the page count and titles.
     */
    public static class WeatherPagerAdapter extends FragmentPagerAdapter {
        /**
         * Both initial lists are replaced by the feed's lists in the constructor.
         */
        List<String> mDateList = new ArrayList<>();
        List <String> mDayList = new ArrayList<>();

        WeatherBitFeed mFeed;

        public WeatherPagerAdapter(FragmentManager fm, WeatherBitFeed feed) {
            super(fm);
            mDateList = feed.mWeatherDateList;
            mDayList = feed.mWeatherDayList;
            mFeed = feed;
        }

        @Override
        public int getCount() {
            return mDateList.size();
        }

        @Override
        public Fragment getItem(int position) {

            // Each page gets its date string and the shared feed.
            return WeatherDetailFragment.newInstance(mDateList.get(position), mFeed);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page 0 uses the localized today label instead of a day name. Every title is a bold
            // first line above the date, so mDayList must have at least as many entries as
            // mDateList.
            return position == 0 ? Utils.prepareContent("<b>" + L.get("features//weather//label//lbl_today") + "</b><br/>" + mDateList.get(position)) : Utils.prepareContent("<b>" + mDayList.get(position) + "</b><br/>" + mDateList.get(position));
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * Expected to be called before onStart, which shows this name as the title.
     */
    @Override
    public void setName(String mName) {
        this.mName = mName;
    }
}
