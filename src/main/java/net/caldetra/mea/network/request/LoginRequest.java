/*
 * Logs in with the username and password from the first two parameters, then turns the outcome
 * into a ProfileResponse and notifier calls. Without a network connection only noConnection is
 * called and null is returned. Otherwise login posts the credentials as form pairs and fills the
 * response builder, which doInBackground maps on a 200. The notifier is optional: every call on it
 * is null-checked.
 */
package net.caldetra.mea.network.request;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.interfaces.LoginRequestResultNotifier;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class LoginRequest extends BaseRequest<String, Void, ProfileResponse> {

    private static final String TAG = LoginRequest.class.getSimpleName();
    private StringBuilder response;
    private ObjectMapper mapper = new ObjectMapper();
    private LoginRequestResultNotifier mNotifier = null;

    /**
     * Without a notifier, the outcome is visible only through the returned ProfileResponse.
     */
    public LoginRequest(){}

    public LoginRequest(LoginRequestResultNotifier notifier){
        mNotifier = notifier;
    }

    @Override
    protected ProfileResponse doInBackground(String... params) {
        ProfileResponse ret = null;

        super.doInBackground(params);

        if (!MeaConnectionManager.getInstance().isNetworkConnected()) {
            if(mNotifier != null) mNotifier.noConnection(L.get("generalui//alert//alertmessage//alert_msg_no_connectivity"));
        } else {
            int status = login(params[0], params[1]);
            if(status == 200){
                // If the body does not map, null is returned and the notifier is told the login
                // failed.
                try {
                    ret = mapper.readValue(response.toString(), ProfileResponse.class);
                    if(mNotifier != null){
                        // An expired password calls onExpiredPassword and then loginSuccess, so
                        // both callbacks fire in that case.
                        if(ret.isPasswordExpired()) mNotifier.onExpiredPassword();
                        mNotifier.loginSuccess(ret);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "login response handling failed: " + e);
                    ret = null;
                    if(mNotifier != null) mNotifier.loginFailed(status);
                }
            } else {
                // Status -69 is neither logged nor reported to the notifier; every other non-200
                // status is.
                if(mNotifier != null && status != -69){
                    Log.e(TAG, "status: " + status);
                    mNotifier.loginFailed(status);
                }
            }
        }

        return ret;
    }

    private int login(String username, String password) {
        response = new StringBuilder();
        ArrayList<NameValuePair> postParameters = new ArrayList<>();
        postParameters.add(new BasicNameValuePair("username", username));
        postParameters.add(new BasicNameValuePair("password", password));

        // The last argument is null here, so no session value is passed with the credentials.
        return mRequestHelper.makePostRequestWithParams(RequestDefinitions.pageURL + "/conference/api/me/login", response, postParameters, null);
    }
}
