/*
 * Sends the device's GCM registration token to the server as a multipart form, posting it to
 * register or deleting it to unregister, as the background step of an asynchronous request. It
 * expects two string parameters, token then convention id; any other count skips the call and
 * yields -1. The status comes from the connection's connect(), and a successful body is kept in
 * response for logging.
 */
package net.caldetra.mea.google;

import java.util.ArrayList;

import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

import okhttp3.MultipartBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class GCMPushRequest extends BaseRequest<String, Void, Integer> {

    private final static String TAG = GCMPushRequest.class.getSimpleName();
    
    /**
     * Chooses both the HTTP method and the URL shape used in register().
     */
    private boolean register = true;
    
    public GCMPushRequest( boolean register) {
        this.register = register;
    }
    
    @Override
	protected Integer doInBackground(String... params) {
		super.doInBackground(params);
        int status = -1;
		// params[0] is the registration id, params[1] the convention id.
		if (params.length == 2){
			status =  register(params[0], params[1], register);
		}
        Log.d(TAG, "*** GCM: Push Request - Response: " + response + " ***");
        return status;
    }

    /**
     * Builds the URL on the inherited url: register with a session gives url/push/session,
     * register without one gives url/push, unregister gives url/push/token.
     */
    private int register(String registrationId, String conventionId, boolean register){
		Log.i(TAG, register ? "register push token to cms " : "unregister push token to cms");
		sessionId = MeaUserManager.getInstance().getCurrentUserPreferences().getSessionIdentifier();
		url = url + "/push";
    	if (register){
	    	if(Utils.hasContent(sessionId)){
	    		url = url + "/" + sessionId;
	    	}
    	}
    	else{
    		url = url + "/" + registrationId;
    	}
    	
    	ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("token", registrationId));
        postParameters.add(new BasicNameValuePair("device", "android"));
        postParameters.add(new BasicNameValuePair("environment", "production"));
    	// An empty convention id leaves the field out of the form.
    	if(!conventionId.equals("")){
    		postParameters.add(new BasicNameValuePair("convention_id", conventionId));
    	}

        MultipartBody.Builder paramsBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for(NameValuePair pair : postParameters)
            paramsBuilder.addFormDataPart(pair.getName(), pair.getValue() != null ? pair.getValue() : "null");

        connection.url(url).setRequestBody(paramsBuilder.build());

        if(register)
            connection.post();
        else
            connection.delete(false);

        // The value returned by connect() becomes the status returned from doInBackground.
        return connection.setResponseRunnable(new Network.ResponseRunnable() {
            @Override
            public void onSuccess(String res) {
                Log.i(TAG, "onSuccess " + res);
                response = new StringBuilder();
                response.append(res);
            }

            @Override
            public void onError(int i, String msg, String opt) {
                Log.e(TAG, "onError " + i + " msg " + msg + " opt " + opt);
                // Errors are passed on to BaseRequest's own error handling.
                GCMPushRequest.super.onError(i, msg, opt);
            }
        }).connect();
    }

    @Override
    protected void onPostExecute(Integer s) {
        super.onPostExecute(s);
        Log.e(TAG, "Result " + s);
    }
}
