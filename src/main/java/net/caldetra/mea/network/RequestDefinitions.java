package net.caldetra.mea.network;

import net.caldetra.mea.database.customQueries.InstanceQueries;
import net.caldetra.mea.model.marketDao.Instances;
import net.caldetra.mea.settings.GlobalPreferences;

/**
 * Server base URLs. The marketplace base is a setting (Java system property "mea.marketUrl");
 * the CMS base comes from the entered marketplace instance (setCMSUrl) and is restored from the
 * stored instance when the app starts again.
 */
public final class RequestDefinitions {

    /**
     * Marketplace API base, e.g. "https://market.example/api" (no trailing slash).
     */
    public static final String marketURL = System.getProperty("mea.marketUrl", "https://staging-marketplace.vendor.example/api");

    /**
     * CMS root, scheme and host without trailing slash ("" while no instance is entered).
     */
    public static String pageURL = "";
    /**
     * CMS API base: pageURL + "/conference/api".
     */
    public static String apiURL = "/conference/api";

    static {
        String instance = GlobalPreferences.getInstance().getCurrentInstance();
        Instances stored = instance.isEmpty() ? null : InstanceQueries.get().getInstant(Long.valueOf(instance));
        if (stored != null) {
            setCMSUrl(stored.getUrl());
        }
    }

    private RequestDefinitions() {
    }

    /**
     * Points all CMS requests at the instance's server; null clears it when the instance is left.
     */
    public static synchronized void setCMSUrl(String url) {
        pageURL = url == null ? "" : (url.endsWith("/") ? url.substring(0, url.length() - 1) : url);
        apiURL = pageURL + "/conference/api";
    }
}
