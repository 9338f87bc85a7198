/*
 * Posts a token to the /email endpoint and returns, as a String, the person_email found in the
 * reply. If no usable token is given, it sends nothing and returns "internal error". An error
 * response returns the error code as text, for example "404". A JSON reply without person_email
 * yields "200".
 */
package net.caldetra.mea.network.request;

import net.caldetra.mea.interfaces.Network;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for getting the mail address deposited under the given token.
 * The request returns the mail account found linked to the given token,
 * the error code if the request failed or "internal error" if no token was given.
 */
public abstract class TokenMailRequest extends BaseRequest {

    private static final String TAG = TokenMailRequest.class.getSimpleName();
    private StringBuilder response;
    private String newMail;


    public TokenMailRequest() {
        response = new StringBuilder();
    }

    @Override
    protected String doInBackground(Object[] params) {
        super.doInBackground();
        // The token counts as usable only if the first argument exists and its toString() is not
        // empty.
        if(params != null && params.length != 0 && params[0] != null && !params[0].toString().isEmpty()){
            JSONObject json = null;

            url = url + "/email";

            try {
                json = new JSONObject();
                json.put("token", params[0]);
                json.put("type", "email");
            }catch (JSONException e){

            }

            connection.url(url)
                    .setRequestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString()))
                    .setResponseRunnable(new Network.ResponseRunnable() {
                        @Override
                        public void onSuccess(String res) {
                            try {
                                JSONObject respJson = new JSONObject(res);
                                // When the key is absent the default "200" is returned, so callers
                                // receive the status text instead of an address.
                                newMail = respJson.optString("person_email", String.valueOf(200));
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void onError(int errorCode, String responseHeader, String errorMessage) {
                            // The error code is turned into text, so 404 becomes "404".
                            newMail = String.valueOf(errorCode);
                        }
                    })
                    .post()
                    .connect();

        }else{
            return "internal error";
        }

        // newMail stays null when the success body is not a JSON object, because that exception is
        // swallowed.
        return newMail;
    }

}
