/*
 * Shows the weather entries of a single date in a list. The date comes from the fragment arguments
 * and the entries from a feed handed to newInstance. onStart picks from the feed every entry whose
 * date string equals the argument exactly and gives them to a WeatherAdapter.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.model.dataStructures.WeatherData;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.feeds.WeatherBitFeed;
import net.caldetra.mea.view.adapter.WeatherAdapter;

public class WeatherDetailFragment extends MeaFragment {

    /**
     * Stays empty when no arguments are set. An entry is then shown only if its date string is
     * also empty.
     */
    private String mDate = "";
    private View mLayout;
    /**
     * Static: every instance uses the feed from the latest newInstance call; while it is null,
     * onStart shows an empty list.
     */
    private static WeatherBitFeed mFeed;

    /**
     * The date travels in the arguments, but the feed is only kept in the static field.
     */
    public static WeatherDetailFragment newInstance(String date, WeatherBitFeed feed) {
        WeatherDetailFragment fragmentFirst = new WeatherDetailFragment();
        Bundle args = new Bundle();
        args.putString("DATE", date);
        fragmentFirst.setArguments(args);
        mFeed = feed;
        return fragmentFirst;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.weather_detail_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        if(getArguments() != null) {
            mDate = getArguments().getString("DATE");
        }

        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();

        List<WeatherData> filteredList = new ArrayList<>();
        if(mFeed != null) {
            // Filters by exact string equality, so a date in a different format matches no
            // entries.
            for(WeatherData current : mFeed.mWeatherList) {
                if(current.mDate.equals(mDate)) {
                    filteredList.add(current);
                }
            }
        }

        ListView weatherListView = (ListView) mLayout.findViewById(R.id.weatherListView);
        weatherListView.setDividerHeight(0);
        WeatherAdapter weatherAdapter = new WeatherAdapter(filteredList);

        weatherListView.setAdapter(weatherAdapter);
        // On tablets the list is held at 430 dp wide, converted to pixels.
        if(Utils.isTablet(mActivity)) {
            weatherListView.getLayoutParams().width = (int) Utils.convertDpToPixel(430);
        }

    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {

    }
}
