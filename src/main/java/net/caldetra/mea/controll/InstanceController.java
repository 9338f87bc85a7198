/*
 * Switches the app into and out of an instance, selected by an id stored in GlobalPreferences,
 * whose URL becomes the CMS base URL. setCurrentInstance stores the id, records its access, sets
 * the URL, starts the update handler and then tells InstanceListeners. resetCurrentInstance logs
 * out, resets the locale and deletes content and preferences before telling listeners and clearing
 * the URL. The enter and leave methods add the fragment changes, and the instance methods all
 * synchronize on the singleton.
 */
package net.caldetra.mea.controll;

import android.content.res.Configuration;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.database.customQueries.InstanceQueries;
import net.caldetra.mea.model.marketDao.Instances;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.ContainerFragment;
import net.caldetra.mea.view.fragments.SplashscreenGlobalFragment;

public class InstanceController {

    // TAG
    private static final String TAG = InstanceController.class.getSimpleName();

    // -- instance controller
    private static InstanceController instance;
    public static synchronized InstanceController get() {
        if(instance==null) {
            synchronized (InstanceController.class) {
                if(instance==null) {
                    instance = new InstanceController();
                }
            }
        }

        return instance;
    }

    // -- helper
    private volatile List<InstanceListener> instanceListeners = new ArrayList<>();

    // -- constructor
    private InstanceController() {

    }

    // -- listeners
    public synchronized void addInstanceLister(InstanceListener instanceListener) {
        if(instanceListener!=null && !instanceListeners.contains(instanceListener)) {
            instanceListeners.add(instanceListener);
        }
    }
    public synchronized void removeInstanceLister(InstanceListener instanceListener) {
        if(instanceListener!=null && instanceListeners.contains(instanceListener)) {
            instanceListeners.remove(instanceListener);
        }
    }
    /**
     * Listeners run synchronously while this object's lock is held. GCMController answers by
     * starting its register or unregister flow. A listener may remove itself (over a copy).
     */
    private synchronized void notifyListeners(boolean enter, long instanceId) {
        for(InstanceListener current : new ArrayList<>(instanceListeners)) {
            if(enter) {
                current.onEnterInstance(instanceId);
            } else {
                current.onLeaveInstance(instanceId);
            }
        }
    }

    // -- instance controll
    public synchronized boolean inInstanceContext() {
        // True whenever a current instance id is stored; resetCurrentInstance makes it false by
        // deleting the preferences.
        return !GlobalPreferences.getInstance().getCurrentInstance().isEmpty();
    }
    public synchronized void resetCurrentInstance() {
        // Read before the preferences are deleted, so listeners still receive the id being left;
        // the stored value must be numeric for Long.valueOf below.
        final String currentInstance = GlobalPreferences.getInstance().getCurrentInstance();

        // -- logout
        if (SessionController.getInstance().isLoggedIn()) {
            // The logout is posted to the UI thread, so it may complete after the rest of this
            // reset.
            net.caldetra.mea.util.Utils.runInUiThread(new Runnable() {
                @Override
                public void run() {
                    SessionController.getInstance().logout();
                }
            });
        }

        // -- reset to default locale and language
        L.resetLocalization();

        // -- delete all entitities in instance context
        ConventionQueries.getInstance().deleteMeaContent();

        // -- clear global prefereces
        GlobalPreferences.getInstance().deleteSharedPreferences();

        // -- reset language
        Configuration conf = Controller.getInstance().getCurrentActivity().getResources().getConfiguration();

        // setLocale exists from API 17; older versions assign the public locale field instead.
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.setLocale(Locale.getDefault());
        } else {
            conf.locale = Locale.getDefault();
        }

        Controller.getInstance().getCurrentActivity().getResources().updateConfiguration(conf, null);
        // The empty convention key stores the device language as the language outside any
        // convention, the key LanguageController also uses.
        GlobalPreferences.getInstance().setCurrentLanguage(Locale.getDefault().getLanguage(), "");


        // -- stop upadte handler
        Controller.getInstance().stopUpdateHandler();

        // -- notify listeners
        notifyListeners(false, Long.valueOf(currentInstance));

        // -- remove instance url
        RequestDefinitions.setCMSUrl(null);
    }
    public synchronized void leaveCurrentInstance() {
        resetCurrentInstance();

        net.caldetra.mea.util.Utils.runInUiThread(new Runnable() {
            @Override
            public void run() {
                ViewController.getInstance().clearBackStack();
                ViewController.getInstance().closeMenu();
                ViewController.getInstance().changeFragment(new ContainerFragment(), false, true, true);
            }
        });
    }
    public synchronized void setCurrentInstance(long id) {
        ViewController.getInstance().clearBackStack();

        // A stored row must exist for id, because its URL becomes the CMS base URL.
        final Instances instances = InstanceQueries.get().getInstant(id);
        GlobalPreferences.getInstance().setCurrentInstance(String.valueOf(id));
        InstanceQueries.get().setLastAccess(id);
        RequestDefinitions.setCMSUrl(instances.getUrl());

        Controller.getInstance().startUpdateHandler();

        // Listeners run last, when the id is stored and inInstanceContext returns true;
        // GCMController registers for push at this point.
        notifyListeners(true, id);
    }
    public synchronized void enterCurrentInstance(long id) {
        setCurrentInstance(id);
        // The splash screen is shown only after the instance, URL and update handler are in place.
        ViewController.getInstance().changeFragment(new SplashscreenGlobalFragment(), false, true);
    }

    // -- Listener interface
    public interface InstanceListener {
        void onEnterInstance(long instanceId);
        void onLeaveInstance(long instanceId);
    }
}
