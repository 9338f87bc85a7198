/*
 * Joins breadcrumb message lines with newlines and holds the fixed category names used to tag
 * them.
 */
package net.caldetra.mea.util;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class SentryHelper {

    private static final String TAG = SentryHelper.class.getSimpleName();

    /**
     * Holds only compile-time String constants, so they can be read as Categories fields without
     * an outer instance.
     */
    public final class Categories {
        public static final String CONV_SYNC = "ConventionSync";
        public static final String IMPORTS = "Imports";
        public static final String APP_START = "AppStart";
        public static final String NAVIGATION = "Navigation";
        public static final String DEEPLINK = "Deeplink";
        public static final String SYNC = "Sync";
        public static final String NETWORK = "Network";
        public static final String LIFE_CYCLE = "LifeCycle";
        public static final String USER = "User";
        public static final String MEA_CONTEXT = "MeaContext";
        public static final String APPLICATION = "Application";
    }

    /**
     * Collects messages in the order they are added; add and clear return the same builder, so
     * calls can be chained.
     */
    public static class BreadCrumbBuilder implements BreadCrumbMsgBuilder {
        private List<String> breadCrumbMsgList = new ArrayList<>();

        @Override
        public String build() {
            // Puts a newline between messages but none after the last: adding a, then b, gives a,
            // newline, b; an empty list gives an empty string.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < breadCrumbMsgList.size(); i++) {
                final String breadCrumbMsg = breadCrumbMsgList.get(i);
                builder.append(breadCrumbMsg);
                if (i < breadCrumbMsgList.size() - 1) {
                    builder.append("\n");
                }
            }
            return builder.toString();
        }

        @Override
        public BreadCrumbBuilder add(String msg) {
            breadCrumbMsgList.add(msg);
            return this;
        }

        @Override
        public BreadCrumbBuilder clear() {
            breadCrumbMsgList.clear();
            return this;
        }
    }

    @NonNull
    public static String prepareBreadCrumbMsg(@NonNull String msg) {
        // Appends one trailing newline; for example, Sync started becomes Sync started followed by
        // a newline.
        return msg + "\n";
    }

    @NonNull
    public static String generateBreadCrumbContent(@NonNull String[] content) {
        final String breadCrumbMsg;
        // An empty array yields an empty string; otherwise elements are joined as in
        // BreadCrumbBuilder.build, so {x, y, z} becomes x, y and z on three lines with no trailing
        // newline.
        if (content.length == 0) {
            breadCrumbMsg = "";
        } else {
            StringBuilder contentBuilder = new StringBuilder();
            for (int i = 0; i < content.length; i++) {
                final String msg = content[i];
                contentBuilder.append(msg);
                if (i < content.length - 1) {
                    contentBuilder.append("\n");
                }
            }
            breadCrumbMsg = contentBuilder.toString();
        }
        return breadCrumbMsg;
    }
}
