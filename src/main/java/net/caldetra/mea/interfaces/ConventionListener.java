package net.caldetra.mea.interfaces;

import android.support.annotation.Nullable;

/**
 * Listeners on the current convention.
 */
public interface ConventionListener {

    /**
     * Told by ConventionController when the current convention changes.
     */
    interface ConventionState {

        /**
         * @param oldConventionId the convention left, null when none was selected
         * @param newConventionId the convention entered, null when the app left to the overview
         */
        void onConventionStateChanged(@Nullable Long oldConventionId, @Nullable Long newConventionId);
    }
}
