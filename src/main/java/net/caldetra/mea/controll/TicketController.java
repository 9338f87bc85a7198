/*
 * Manages the background TicketService: it starts and binds the service, stops it, and passes
 * profile changes to it. createTicketService starts and binds the service only when TicketQueries
 * reports a need, a user is logged in and no service or connection exists. The binder callbacks
 * fill ticketService and serviceBound, which deleteTicketService and releaseService clear. The
 * singleton registers itself as a SessionController UserListener when created, so each
 * profileUpdated pauses the service, reloads its data with the new profile and resumes it.
 */
package net.caldetra.mea.controll;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;

import net.caldetra.mea.database.customQueries.TicketQueries;
import net.caldetra.mea.interfaces.UserListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.services.TicketService;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.ThreadBuilder;

public class TicketController implements UserListener {
    private static final String TAG = TicketController.class.getSimpleName();
    private static final String THREAD_NAME = "TicketService";

    private static volatile TicketController sInstance;
    /**
     * Static and set only by the connection callbacks; createTicketService checks it before
     * binding again.
     */
    private static boolean serviceBound = false;
    /**
     * Null until onServiceConnected; pause, resume and reload are skipped while it is null.
     */
    private TicketService ticketService;
    /**
     * Set before startService, so a start whose bind has not connected yet still blocks a second
     * start; also needed later for unbindService.
     */
    private ServiceConnection ticketServiceConnection;

    public static synchronized TicketController getInstance() {
        if (sInstance ==  null) {
            synchronized (TicketController.class) {
                if (sInstance == null) {
                    sInstance = new TicketController();
                }
            }
        }
        return sInstance;
    }

    private TicketController() {
        // Registration happens once, on first getInstance; no call in this class removes it.
        SessionController.addUserListener(this);
    }

    public void releaseService() {
        Log.w(TAG, "releaseService");

        deleteTicketService();

        ticketService = null;
        ticketServiceConnection = null;
    }

    public void createTicketService() {
        Log.d(TAG, "create TicketService");
        // A new connection object is created on every call but only kept when the service is started.
        final ServiceConnection connection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Bound to TicketService, cast the IBinder and get the TicketService instance
                TicketService.TicketServiceBinder binder = (TicketService.TicketServiceBinder) service;
                ticketService = binder.getService();
                serviceBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                ticketService = null;
                serviceBound = false;
            }
        };

        // check for tickets and start if existing
        if (new TicketQueries().shouldStartTicketService() && ticketService == null &&
                SessionController.getInstance().isLoggedIn() && !serviceBound && ticketServiceConnection == null) {
            Context appContext = Controller.getInstance().getCurrentApplication();

            Intent ticketServiceIntent = new Intent(appContext, TicketService.class);

            try {
                // Starting before binding keeps the service running after unbind until
                // stopService. Exceptions are logged, leaving serviceBound false.
                ticketServiceConnection = connection;
                appContext.startService(ticketServiceIntent);
                appContext.bindService(ticketServiceIntent, ticketServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                ticketServiceConnection = null;
                Log.w(TAG, "starting TicketService failed: " + e);
            }
        }
    }

    /**
     * Acts only after onServiceConnected has set ticketService; a start still waiting on its bind
     * is not stopped here.
     */
    public void deleteTicketService() {
        if (ticketService != null) {
            Log.w(TAG, "deleteTicketService TicketService");
            ticketService.pause();

            try {
                Context appContext = Controller.getInstance().getCurrentApplication();

                appContext.unbindService(ticketServiceConnection);
                // Stop the service
                appContext.stopService(new Intent(appContext, TicketService.class));
            } catch (IllegalArgumentException e) {
                // unbindService throws IllegalArgumentException for a connection that is not
                // registered; the service then stops itself.
                ticketService.stopSelf();
            }

            serviceBound = false;
            ticketServiceConnection = null;

            ticketService = null;
        }
    }

    /**
     * The null check sits inside the runnable, so a missing service is skipped.
     */
    public void pauseTicketService() {
        new ThreadBuilder()
                .setName(THREAD_NAME)
                .setRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (ticketService != null) {
                            ticketService.pause();
                        }
                    }
                }).build().run();
    }

    public void resumeTicketService() {
        new ThreadBuilder()
                .setName(THREAD_NAME)
                .setRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (ticketService != null) {
                            ticketService.resume();
                        }
                    }
                })
                .build().run();
    }

    @Override
    public void profileUpdated(Profile profile) {
        pauseTicketService();
        if (ticketService != null) {
            ticketService.reloadData(profile);
        }
        resumeTicketService();
    }

    @Override
    public void profileGroupsUpdated() {

    }

    @Override
    public void userHasChanged(@NonNull String oldUser, @NonNull String newUser) {

    }
}
