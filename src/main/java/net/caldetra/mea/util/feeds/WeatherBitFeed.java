/*
 * Parses a weather JSON object into a list of WeatherData entries, plus a headline, an image and a
 * count of days to show, kept in public fields that callers read after parseFeed. Each parse
 * clears the lists first, so one instance can be reused for refreshed feeds. Every entry's
 * timestamp is formatted into date, weekday and time strings following the date-format preference.
 * The first distinct dates, up to the day limit, are collected with their weekday names in two
 * parallel lists.
 */
package net.caldetra.mea.util.feeds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.model.dataStructures.WeatherData;
import net.caldetra.mea.settings.GlobalPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherBitFeed {
    private static final String TAG = WeatherBitFeed.class.getSimpleName();

    /**
     * One entry per item of "data", in feed order.
     */
    public List<WeatherData> mWeatherList;
    /**
     * Parallel to mWeatherDayList: index n in both lists refers to the same date.
     */
    public List<String> mWeatherDateList;
    public List<String> mWeatherDayList;
    public String mCity;
    public String mCityImage;
    /**
     * Upper bound on the size of mWeatherDateList; 0 leaves both date lists empty.
     */
    public int mShowDays;

    public WeatherBitFeed() {
        this.mWeatherList = new ArrayList<>();
        this.mWeatherDateList = new ArrayList<>();
        this.mWeatherDayList = new ArrayList<>();
        this.mCity = "";
        this.mCityImage = "";
        this.mShowDays = 0;
    }

    /**
     * Returns true only when the whole feed parses. On a JSONException it returns false, and the
     * lists may hold entries parsed before the error.
     */
    public boolean parseFeed(final String weatherFeed) {
        mWeatherList.clear();
        mWeatherDateList.clear();
        mWeatherDayList.clear();
        try {
            final JSONObject json = new JSONObject(weatherFeed);
            final JSONObject info = json.getJSONObject("info");
            mCity = info.optString("weather_headline", "");
            mCityImage = info.optString("weather_image", "");
            // Must be set before the loop, because calcDateDayTimeFromTimestamp caps the date list
            // with it.
            mShowDays = info.optInt("weather_days", 0);
            final JSONArray weatherArray = json.getJSONArray("data");
            for (int i = 0; i < weatherArray.length(); i++) {
                final JSONObject weatherObj = weatherArray.getJSONObject(i);
                final JSONObject mainWeatherData = weatherObj.getJSONObject("main");
                // Only the first element of "weather" is read; an empty array throws and makes the
                // parse fail.
                final JSONObject weatherDetails = weatherObj.getJSONArray("weather").getJSONObject(0);
                final WeatherData weatherItem = new WeatherData();
                weatherItem.setTemp(mainWeatherData.optDouble("temp", 0));
                weatherItem.setMinTemp(mainWeatherData.optDouble("temp_min", 0));
                weatherItem.setMaxTemp(mainWeatherData.optDouble("temp_max", 0));
                // The dt field is in seconds and becomes milliseconds; a missing dt gives the
                // epoch.
                weatherItem.mTimeStamp = weatherObj.optLong("dt", 0) * 1000;
                weatherItem.mIcon = weatherDetails.optString("icon");
                weatherItem.weatherDesc = weatherDetails.optString("description");
                calcDateDayTimeFromTimestamp(weatherItem);
                mWeatherList.add(weatherItem);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void calcDateDayTimeFromTimestamp(final WeatherData weatherData) {
        final Date date = new Date(weatherData.mTimeStamp);
        SimpleDateFormat outFormatDate;
        SimpleDateFormat outFormatTime;
        SimpleDateFormat outFormatDay;
        // "DMY" selects the German-style date, time and weekday formats, and any other value
        // selects the English ones.
        if (GlobalPreferences.getInstance().getDateFormat().equals("DMY")) {
            outFormatDate = Format.DATE_FORMAT_GER_S;
            outFormatTime = Format.TIME_FORMAT_GER;
            outFormatDay = Format.createSimpleDateFormat("EEEE", Locale.GERMAN);
        } else {
            outFormatDate = Format.DATE_FORMAT_ENG_S;
            outFormatTime = Format.TIME_FORMAT_ENG_FULL_H;
            outFormatDay = Format.createSimpleDateFormat("EEEE", Locale.ENGLISH);
        }
        weatherData.mDate = outFormatDate.format(date);
        weatherData.mDay = outFormatDay.format(date);
        weatherData.mTime = outFormatTime.format(date);

        // Collect each distinct date once, up to the number of days to show
        if(!mWeatherDateList.contains(weatherData.mDate) && mWeatherDateList.size() < mShowDays){
            // Dates are kept in the order first seen, e.g. with mShowDays 3 and entries spanning
            // five days, only the first three dates and their weekdays are kept.
            mWeatherDateList.add(weatherData.mDate);
            mWeatherDayList.add(weatherData.mDay);
        }
    }
}
