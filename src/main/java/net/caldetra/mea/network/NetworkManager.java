/*
 * Keeps two shared registries for BaseRequest work: running request objects, guarded by locking on
 * that list, and request classes that were interrupted. Registering an interrupted class starts a
 * background thread whose scheduled executor re-creates queued classes through their public
 * no-argument constructor and calls execute(), one class per tick, until the queue empties. That
 * executor then replaces the stored one, which is shut down.
 */
package net.caldetra.mea.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.caldetra.mea.interfaces.ConventionListener;
import net.caldetra.mea.interfaces.UserListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.Log;

public class NetworkManager implements ConventionListener.ConventionState, UserListener {

    private static final String TAG = NetworkManager.class.getSimpleName();

    private static volatile ScheduledExecutorService interruptionHandler = new ScheduledThreadPoolExecutor(AppSettings.maxCores);
    /**
     * contains and remove match by BaseRequest.equals. add does not check for duplicates, and
     * remove takes out one occurrence.
     */
    private static volatile List<BaseRequest> runningRequests = new ArrayList<>();
    /**
     * Holds classes, not instances, each at most once; a class is replayed by creating a new
     * instance of it.
     */
    private static volatile List<Class> interruptedRequest = new ArrayList<>();


    public static void addRequestToRunning(BaseRequest req) {
        synchronized (runningRequests) {
            runningRequests.add(req);
        }
    }

    public static void removeRequestFromRunning(BaseRequest req) {
        synchronized (runningRequests) {
            if (runningRequests.contains(req)) {
                runningRequests.remove(req);
            }
        }
    }

    public static boolean isAlreadyRunning(BaseRequest req) {
        synchronized (runningRequests) {
            return runningRequests.contains(req);
        }
    }

    /**
     * Accepts only BaseRequest and its subclasses; any other class is logged and ignored.
     */
    public static void isInterrupted(Class clazz) {
        if (BaseRequest.class.isAssignableFrom(clazz)) {
            synchronized (interruptedRequest) {
                if (!interruptedRequest.contains(clazz)) {
                    interruptedRequest.add(clazz);
                }
                // The list is never empty right after the add above, so every accepted call starts
                // another handler thread.
                if (interruptedRequest.size() > 0) {
                    initInterruptionHandler();
                }
            }
        } else {
            //not from BaseRequest
            Log.e(TAG, "not from BaseRequest");
        }
    }

    public static synchronized List<BaseRequest> getRunningRequests() {
        // Returns the live list itself, not a copy.
        return runningRequests;
    }

    private static void initInterruptionHandler() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new executor is made for every call. Its ticks start 5 ms after scheduling and
                // repeat every 10 ms.
                final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(AppSettings.maxCores);
                executor.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "run");
                        synchronized (interruptedRequest) {
                            if (interruptedRequest.size() == 0) {
                                // Under the default policy, shutdown() cancels this periodic task;
                                // the current tick still runs on and finds nothing to replay.
                                executor.shutdown();
                            }

                            // re-execute one interrupted request per tick
                            Iterator<Class> i = interruptedRequest.iterator();
                            // With classes A and B queued, the first tick replays A, the next
                            // replays B, and the third finds the list empty and shuts the executor
                            // down.
                            if (i.hasNext()) {
                                Class clazz = i.next();
                                Object recreatedObject;
                                try {
                                    Constructor<?> constructor = clazz.getConstructor();
                                    recreatedObject = constructor.newInstance();
                                    if (recreatedObject instanceof BaseRequest) {
                                        Log.e(TAG, "re-execute");
                                        ((BaseRequest) recreatedObject).execute();
                                    }
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InstantiationException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                } catch (RuntimeException e) {
                                    // Catching everything keeps the periodic task alive, because
                                    // an exception escaping a scheduled run stops all of that
                                    // task's later runs.
                                    e.printStackTrace();
                                }
                                // The class is removed whether or not its replay succeeded, so
                                // each queued entry is tried once.
                                i.remove();
                            }
                        }
                    }
                }, 5l, 10l, TimeUnit.MILLISECONDS);
                // The swap happens under the queue lock. The previously stored executor is shut
                // down, which by default also cancels its periodic task, and the new one is kept.
                synchronized (interruptedRequest) {
                    interruptionHandler.shutdown();
                    interruptionHandler = executor;
                }
            }
        }).start();
    }

    @Override
    public void onConventionStateChanged(@Nullable Long oldConventionId, @Nullable Long newConventionId) {

    }

    @Override
    public void profileUpdated(Profile requestedProfile) {

    }

    @Override
    public void profileGroupsUpdated() {

    }

    @Override
    public void userHasChanged(@NonNull String oldUserId, @NonNull String newUserId) {

    }
}
