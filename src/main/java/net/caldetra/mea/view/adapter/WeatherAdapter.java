/*
 * Lists weather entries as rows showing time, icon and max/min temperature, with the unit taken
 * from preferences. On phones the constructor appends one null entry to the given list, and
 * getView draws that entry as a "Powered by" footer with a link. Each row either shows the weather
 * views and hides the footer or does the reverse, so recycled rows switch cleanly between the two.
 */
package net.caldetra.mea.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.model.dataStructures.WeatherData;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.fragments.WeatherOverviewFragment;

public class WeatherAdapter extends BaseAdapter {
    private static final String TAG = WeatherAdapter.class.getSimpleName();
    private List<WeatherData> mWeatherDataList;
    private MainActivity mActivity;
    private GlobalPreferences mGlobalPreferences;


    private List<Double> debugTemp = new ArrayList<Double>() {};

    private MeaColor mColors;

    public WeatherAdapter(List<WeatherData> weatherDataList) {
        super();

        mGlobalPreferences = GlobalPreferences.getInstance();

        mWeatherDataList = weatherDataList;

        mColors = MeaColor.getInstance();

        // The current activity must be a MainActivity. Its support fragment manager is used for
        // the footer link.
        mActivity = (MainActivity) Controller.getInstance().getCurrentActivity();

        // on phones an extra empty entry shows the "powered by" footer
        if (!Utils.isTablet(mActivity)) {
            // This appends to the caller's own list, so the footer entry also shows up for anyone
            // else holding it.
            mWeatherDataList.add(null);
        }
    }

    @Override
    public int getCount() {
        return mWeatherDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mWeatherDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A null entry marks the footer row.
        WeatherData currentWeatherData = mWeatherDataList.get(position);
        final ViewHolder viewHolder;

        if (v == null) {
            v = mActivity.getLayoutInflater().inflate(R.layout.item_weather, parent, false);
            v.setBackgroundColor(mColors.getLighterBackgroundColor());
            viewHolder = new ViewHolder();
            viewHolder.entry = v;

            viewHolder.time = (MeaRegularTextView) v.findViewById(R.id.time);
            viewHolder.icon = (ImageView) v.findViewById(R.id.icon);
            viewHolder.maxTemp = (MeaRegularTextView) v.findViewById(R.id.maxTemp);
            viewHolder.minTemp = (MeaRegularTextView) v.findViewById(R.id.minTemp);

            viewHolder.poweredBy = (MeaRegularTextView) v.findViewById(R.id.poweredBy);

            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }


        if (currentWeatherData != null) {
            viewHolder.entry.setBackgroundColor(mColors.getLighterBackgroundColor());

            viewHolder.time.setText(currentWeatherData.mTime);
            viewHolder.time.setTextColor(mColors.getFontColor());

            viewHolder.icon.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(),0.15f));
            viewHolder.icon.setImageDrawable(WeatherOverviewFragment.setWeatherIcons(currentWeatherData));

            viewHolder.maxTemp.setText(Utils.convertNumberToString(currentWeatherData.maxTemp, 0, 0) + "°" + mGlobalPreferences.getTempFormat());
            viewHolder.maxTemp.setTextColor(mColors.getFontColor());
            viewHolder.minTemp.setText(Utils.convertNumberToString(currentWeatherData.minTemp, 0, 0) + "°" + mGlobalPreferences.getTempFormat());
            viewHolder.minTemp.setTextColor(mColors.getLighterFontColor());

            // Visibility is set both ways on every bind, because a recycled view may last have
            // shown the footer.
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.maxTemp.setVisibility(View.VISIBLE);
            viewHolder.minTemp.setVisibility(View.VISIBLE);
            viewHolder.poweredBy.setVisibility(View.GONE);
        } else {
            // The footer link opens through LinkToWebView with the fragment manager, the label
            // "Weather" and the current convention id.
            viewHolder.poweredBy.setText(Utils.prepareContent("Powered by <a href='https://openweathermap.com'>openweathermap.com</a>"));
            viewHolder.poweredBy.setLinkTextColor(mColors.getCorporateLinkColor());
            viewHolder.poweredBy.setMovementMethod(new LinkToWebView(mActivity.getSupportFragmentManager(), "Weather", "convention id: " + mGlobalPreferences.getCurrentConventionString()));
            viewHolder.time.setVisibility(View.GONE);
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.maxTemp.setVisibility(View.GONE);
            viewHolder.minTemp.setVisibility(View.GONE);
            viewHolder.poweredBy.setVisibility(View.VISIBLE);
        }
        return v;
    }

    static class ViewHolder {
        MeaRegularTextView time;
        ImageView icon;
        MeaRegularTextView maxTemp;
        MeaRegularTextView minTemp;
        MeaRegularTextView poweredBy;
        View entry;
    }
}
