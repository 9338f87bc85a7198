/*
 * Resets a password with a token. When the device is online it PUTs a form with token, password
 * and confirmation to the inherited url plus "/password", then reports to a ResetPasswordNotifier.
 * The response runnable collects either a success body or a 424 error body in mResponse. After
 * connect returns, a 200 status means success, and other statuses except -69 become a failure code
 * taken from the body's "message" field. Offline, only noConnection is reported and nothing is
 * sent.
 */
package net.caldetra.mea.network.request;

import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.interfaces.ResetPasswordNotifier;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PasswordRequest extends BaseRequest<String, Void, Void> {

    private ResetPasswordNotifier mNotifier;
    /**
     * Filled by the response runnable with the success body or a 424 error body, and read only
     * after connect has returned.
     */
    private StringBuilder mResponse;

    public PasswordRequest(ResetPasswordNotifier notifier) {
        this.mNotifier = notifier;
        mResponse = new StringBuilder();
    }

    @Override
    protected Void doInBackground(String... params) {
        // The base setup runs first, before the inherited url and connection fields are used
        // below.
        super.doInBackground(params);

        if(!MeaConnectionManager.getInstance().isNetworkConnected()) {
            if(mNotifier != null) {
                mNotifier.noConnection();
            }
        } else {
            // params must hold at least three entries in the order token, password, confirmation;
            // fewer throw ArrayIndexOutOfBoundsException.
            RequestBody requestBody = new FormBody.Builder()
                            .add("token", params[0])
                            .add("password", params[1])
                            .add("password_confirm", params[2])
                            .build();

            url = url + "/password";
            int res = connection.url(url)
                    .setRequestBody(requestBody)
                    .setResponseRunnable(new Network.ResponseRunnable() {
                        @Override
                        public void onSuccess(String res) {
                            mResponse.append(res);
                        }

                        @Override
                        public void onError(int errorCode, String msg, String optional) {
                            // a 424 body carries the policy message parsed below; other
                            // statuses stay unparsed and are reported as they are
                            if (errorCode == 424) {
                                mResponse.append(optional);
                            }
                            PasswordRequest.super.onError(errorCode, msg, optional);
                        }
                    }).put().connect();

            if(res == 200) {
                mNotifier.resetPasswordSuccess();
            } else if(res != -69) {
                int code;
                try {
                    // When nothing was collected, the JSONObject constructor throws on the empty
                    // text, and res keeps the status returned by connect.
                    JSONObject obj = new JSONObject(mResponse.toString());
                    String s = obj.optString("message");
                    // Example: {"message":"password already used"} gives code 0 and res 4241, and
                    // "not dictionary attack safe" gives 4242. Any other or missing message gives
                    // 424, whatever status connect returned.
                    switch (s) {
                        case "password already used":
                            code = 0;
                            break;
                        case "not dictionary attack safe":
                            code = 1;
                            break;
                        default:
                            code = -1;
                            break;
                    }
                    // map the server message to the failure code passed to the notifier
                    switch (code) {
                        case 0:
                            res = 4241;
                            break;
                        case 1:
                            res = 4242;
                            break;
                        default:
                            res = 424;
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mNotifier.resetPasswordFailure(res);
            }
        }

        return null;
    }
}
