package net.caldetra.mea.network.request;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.joshdholtz.sentry.Sentry;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.SentryHelper;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * This class, whenever invoked, tries to recover a current user session by loggin in the user in question with credentials
 * that are stored locally and only available if the end-user chose to remind his identification on the current device.
 * By this, Session recovery won't start if the user is not logged in or did not choose to stay logged in.
 */
public abstract class SessionRecoveryRequest extends BaseRequest {
    private static String TAG = "SessionRecoveryRequest";

    /**
     * Stays -1 when recovery is not possible and no request is sent.
     */
    private int mStatusCode = -1;

    /**
     * Tries to recover a current user session by re-logging him in if locally stored credentials
     * are available.
     *
     * @return Int status code.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        super.doInBackground(params);
        Log.e(TAG, "*** Session recovery attempt ***");
        RequestBody request;
        final MeaUserManager.UserPreferences preferences = MeaUserManager.getInstance().getCurrentUserPreferences();
        // Both the stay-logged preference and a current login are required. Without either,
        // nothing is sent and -1 is returned.
        final boolean recoveryPossible = preferences.getStayLogged() && SessionController.getInstance().isLoggedIn();
        SentryHelper.BreadCrumbBuilder bcb = new SentryHelper.BreadCrumbBuilder();
        bcb.add("recovery possible " + recoveryPossible);
        if (recoveryPossible) {
            //To ensure user session gets recovered urgently
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            // The credentials come from the locally stored user preferences.
            request = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("username", preferences.getUserEmail())
                    .addFormDataPart("password", preferences.getUserPassword())
                    .build();
            // url is extended in place, so each instance makes one recovery attempt.
            url += "/me/login";

            final SentryHelper.BreadCrumbBuilder finalBcb = bcb;
            mStatusCode = 401; // Assume failure until the re-login succeeds
            // The returned status reflects these callbacks only if they run before connect()
            // returns.
            connection
                    .url(url)
                    .setRequestBody(request)
                    .setResponseRunnable(new Network.ResponseRunnable() {
                        @Override
                        public void onSuccess(String res) {
                            try {
                                ObjectMapper om = new ObjectMapper();
                                ProfileResponse profileResponse = om.readValue(res, ProfileResponse.class);
                                if (profileResponse != null) {
                                    // Set new generated user token for second login attempt
                                    SessionController.getInstance()
                                            .getLoginData()
                                            .setIdentifier(profileResponse.getIdentifier());
                                    // Logs in again with the existing login data, now carrying the
                                    // new identifier. A false result keeps 401.
                                    boolean loginSuccess = SessionController.getInstance()
                                            .login(SessionController.getInstance().getLoginData());
                                    if (!loginSuccess) {
                                        mStatusCode = 401;
                                    } else {
                                        finalBcb.add("recovery success");
                                        Log.d(TAG, "*** Session recovery | re-login success ***");
                                        Sentry.addBreadcrumb("Network", finalBcb.build());
                                        mStatusCode = 200;
                                    }
                                } else {
                                    Log.e(TAG, "*** Session recovery, login request failed ***");
                                    mStatusCode = 401;
                                }
                            } catch (Exception e) {
                                // A parse or login exception leaves the 401 set before the call
                                // and only records a breadcrumb.
                                SentryHelper.BreadCrumbBuilder bcb = new SentryHelper.BreadCrumbBuilder();
                                bcb.add(e.getMessage());
                                SentryHelper.prepareBreadCrumbMsg(bcb.build());
                            }
                        }

                        @Override
                        public void onError(int errorCode, String responseHeader, String errorMessage) {
                            // The server's error code is returned unchanged.
                            mStatusCode = errorCode;
                        }
                    })
                    .post()
                    .connect();
        }
        // This breadcrumb, with the "recovery possible" flag, is sent even when no attempt was
        // made.
        Sentry.addBreadcrumb("Network", bcb.build());
        return mStatusCode;
    }
}
