package net.caldetra.mea.network.request;

import com.fasterxml.jackson.databind.ObjectMapper;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

/**
 * <p>
 * This object establishes request to update the user profile.<br>
 * This is done by a GET method to the server with the user session id;
 * after a successful update it will also use the new profile response
 * to log in
 * </p>
 */
public abstract class UpdateProfileRequest extends BaseRequest<Void,Void,Boolean> {
    private static final String TAG = UpdateProfileRequest.class.getSimpleName();

    private StringBuilder mResponse = new StringBuilder();

    private ObjectMapper mMapper = new ObjectMapper();

    private ProfileResponse mProfileResponse = null;
    /**
     * Read once at construction; the session identifier used later comes from this snapshot.
     */
    private MeaUserManager.UserPreferences mUserPreferences = MeaUserManager.getInstance().getCurrentUserPreferences();

    @Override
    protected void onPreExecute() {
        Log.e(TAG,"onPreExecute");
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        super.doInBackground(params);

        // trying to update profile on mea server
        boolean success = updateRequest(mUserPreferences.getSessionIdentifier());

        if(success){
            // Reset so that true is returned only when mapping and login both succeed.
            success = false;
            // update profile was successful trying to mapp response object
            try {
                // The profile endpoint returns only the profile body, so it is wrapped in a
                // login-shaped envelope with status "success" for ProfileResponse to map; the
                // identifier set here is replaced by the session identifier below.
                mProfileResponse = mMapper.readValue("{\"status\":\"success\",\"identifier\": \"" + SessionController.getInstance().getLoginData().getIdentifier() + "\" ,\"profile\":" + mResponse.toString() + "}", ProfileResponse.class);

                // setting old user id again cause update profile will not send the identifier in the response
                mProfileResponse.setIdentifier(mUserPreferences.getSessionIdentifier());

                Log.d(TAG,"*** Update Login - attempt to login with updated profile response ***");
                // attempting to login with the updated user data
                success = SessionController.getInstance().login(mProfileResponse);
            } catch (Exception e) {
                success = false;
            }
        }

        return success;
    }

    /**
     * Appends to the inherited url rather than replacing it, so each instance builds the path
     * once.
     */
    private boolean updateRequest(String oldSessionId){
        Log.d(TAG,"updateRequest");

        // building url for user profile update
        url += "/me/profile" +  "/" + oldSessionId;
        if(!GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()){
            url += "/" + super.currentConventionId;
        }

        // setting update profile url with get method
        int res = connection
                .url(url)
                .get()
                .setResponseRunnable(new Network.ResponseRunnable() {
                    @Override
                    public void onSuccess(String res) {
                        // just append the result to mResponse
                        mResponse.append(res);
                    }

                    @Override
                    public void onError(int errorCode, String msg, String optional) {
                        // use default error handling implementation
                        UpdateProfileRequest.super.onError(errorCode, msg, optional);
                    }
                }).connect();

        // A 200 with an empty body still counts as failure.
        return res == 200 && mResponse.length() != 0;
    }
}
