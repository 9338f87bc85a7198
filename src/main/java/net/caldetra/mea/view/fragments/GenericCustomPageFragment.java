package net.caldetra.mea.view.fragments;

import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.settings.GlobalPreferences;

/**
 * A page the CMS editors created for the convention (drawer type "page"), identified by the drawer
 * entry's key and shown as the CMS renders it: GET {API}/page/{conv}/{key} in the in-app web view
 * (which shares the session cookies), titled with the page's HTML title.
 */
public class GenericCustomPageFragment extends WebViewFragment {

    public GenericCustomPageFragment() {
    }

    public GenericCustomPageFragment(String key) {
        super(RequestDefinitions.apiURL + "/page/" + GlobalPreferences.getInstance().getCurrentConventionString() + "/" + key, false);
    }
}
