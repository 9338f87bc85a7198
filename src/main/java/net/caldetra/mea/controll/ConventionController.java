/*
 * Keeps a class-wide list of ConventionState listeners that are told when the selected convention
 * changes. Its static helpers leave a convention by resetting localization, convention history,
 * the current convention and theme colours, and leaveToGlobal also switches the main view to the
 * convention overview. resetConventionState sets one convention's stored config and offline
 * versions to -1 and its sync flags to false.
 */
package net.caldetra.mea.controll;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.ConventionListener.ConventionState;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.ConventionOverviewFragment;

public class ConventionController {

    private final static String TAG = ConventionController.class.getSimpleName();
    /**
     * Shared by the listener methods, each of which is synchronized on the class, so adding,
     * removing and notifying do not interleave across threads.
     */
    private static List<ConventionState> conventionStateList = new ArrayList<>();


    private ConventionController(){
    }

    /**
     * Null and already registered listeners are ignored, so each listener is notified at most once
     * per change.
     */
    public static synchronized void addConventionStateListener(ConventionState conventionStateListener){
        if(conventionStateListener != null && !conventionStateList.contains(conventionStateListener)){
            conventionStateList.add(conventionStateListener);
        }
    }

    public static synchronized void removeConventionStateListener(ConventionState conventionStateListener){
        if(conventionStateListener != null && conventionStateList.contains(conventionStateListener)){
            conventionStateList.remove(conventionStateListener);
        }
    }

    public static synchronized void clearConventionStateListener(){
        if(conventionStateList != null){
            conventionStateList.clear();
        }
    }

    public static synchronized boolean hasConventionStateListener(ConventionState conventionStateListener){
        return conventionStateListener != null && conventionStateList != null && conventionStateList.contains(conventionStateListener);

    }


    /**
     * Notifies listeners in registration order while holding the class lock; either id may be
     * null.
     */
    public static synchronized void conventionStateHasChanged(@Nullable Long oldConventionId, @Nullable Long newConventionId){
        for(ConventionState stateListener : conventionStateList){
            if(stateListener != null){
                stateListener.onConventionStateChanged(oldConventionId, newConventionId);
            }
        }
    }

    /**
     * Does nothing if the convention overview is already shown. Otherwise it closes the menu,
     * clears the same state as leaveCurrentConvention and replaces the main view with a new
     * overview fragment using the leave animations.
     */
    public static void leaveToGlobal(){
        Log.e(TAG, "leaveToGlobal");
        if (ViewController.getCurrentFragment() instanceof ConventionOverviewFragment) {
            Log.e(TAG, "#### already on conventionOverview");
        } else {
            ViewController.getInstance().closeMenu();

            L.resetLocalization();
            GlobalPreferences.getInstance().clearConventionHistory();
            GlobalPreferences.getInstance().setCurrentConvention("");
            // reset to default theme colors
            MeaColor.getInstance().updateAll();

            FragmentManager fragmentManager = ViewController.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment cof = new ConventionOverviewFragment();
            fragmentTransaction.replace(R.id.mainView, cof);

            fragmentTransaction.setCustomAnimations(ViewController.LEAVE_FRAGMENT_ANIMATION[0], ViewController.LEAVE_FRAGMENT_ANIMATION[1], ViewController.LEAVE_FRAGMENT_ANIMATION[2], ViewController.LEAVE_FRAGMENT_ANIMATION[3]);
            ViewController.getInstance().performFragmentTransaction(fragmentTransaction, true);
        }
    }

    /**
     * Clears the current convention (and its texts and colours) so the overview lists the global
     * conventions again.
     */
    public static void leaveCurrentConvention() {
        L.resetLocalization();
        GlobalPreferences.getInstance().clearConventionHistory();
        GlobalPreferences.getInstance().setCurrentConvention("");
        MeaColor.getInstance().updateAll();
    }

    /**
     * Only a non-empty id is handled, and it must be numeric, because Long.valueOf throws
     * NumberFormatException otherwise. The sync progress set to 0 is a single global value, not a
     * per-convention one.
     */
    public static void resetConventionState(@NonNull String conventionId){
        if (Utils.hasContent(conventionId)) {
            Log.e(TAG, "########## resetConventionState " + conventionId + " ###########");
            GlobalPreferences.getInstance().setVersionConfig(-1, conventionId);
            GlobalPreferences.getInstance().setVersionOffline(-1, conventionId);
            GlobalPreferences.getInstance().setConventionSync(false, conventionId);
            GlobalPreferences.getInstance().resetConventionConfigSync(new ArrayList<>(Arrays.asList(Long.valueOf(conventionId))));
            GlobalPreferences.getInstance().setSyncProgressOfflineData(0);
        }
    }
}
