/*
 * Builds the imprint's licences list from a string-array resource. getLibraries splits each entry
 * into five fields for the adapter. onCreateView inflates the list, colours its background and
 * attaches that adapter. The page's name is only stored and returned.
 */
package net.caldetra.mea.view.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.view.adapter.LibrariesContainerAdapter;

/**
 * Licences page of the imprint: the licence note and the open-source libraries the app uses, each
 * opening its details.
 */
public class LibrariesFragment extends MeaFragment {

    private static final String TAG = LibrariesFragment.class.getSimpleName();

    /**
     * Null until setName is called; getName returns it unchanged.
     */
    private String mName;

    /**
     * The libraries of R.array.libraries, each entry "name|author|description|licence|link".
     */
    public static List<LibrariesContainerAdapter.Library> getLibraries(Resources resources) {
        List<LibrariesContainerAdapter.Library> libraries = new ArrayList<>();
        for (String entry : resources.getStringArray(R.array.libraries)) {
            // split takes a regex, so the bar must be escaped; trailing empty fields are dropped,
            // so "a|b|c|d|" gives four fields and the next line throws.
            String[] fields = entry.split("\\|");
            libraries.add(new LibrariesContainerAdapter.Library(fields[0], fields[1], fields[2], fields[3], fields[4]));
        }
        return libraries;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view must itself be a ListView for this cast to hold.
        ListView list = (ListView) inflater.inflate(R.layout.libraries_fragment, container, false);
        list.setBackgroundColor(mColors.getBackgroundColor());
        // The resource array is re-read and re-parsed each time the view is created.
        list.setAdapter(new LibrariesContainerAdapter(mActivity, R.layout.item_library, getLibraries(getResources())));
        return list;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
}
