/*
 * Sends a password reset for the email in the first parameter and reports the outcome through the
 * notifier. Without a network connection only noConnection is called. Otherwise sendRequest posts
 * a multipart form, and the callback copies the body into mResponse. After a 200, doInBackground
 * reads mResponse to map a Response, and that Response, or null, is the task result.
 */
package net.caldetra.mea.network.request;

import com.fasterxml.jackson.databind.ObjectMapper;

import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.interfaces.ForgotPasswordResultNotifier;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.model.entity.register.Response;
import net.caldetra.mea.util.L;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public abstract class ForgotPasswordRequest extends BaseRequest<String, Void, Response> {
    private static final String TAG = ForgotPasswordRequest.class.getSimpleName();

    private ObjectMapper mMapper = new ObjectMapper();
    private ForgotPasswordResultNotifier mNotifier = null;
    private StringBuilder mResponse;

    public ForgotPasswordRequest(ForgotPasswordResultNotifier notifier){
        mNotifier = notifier;
    }

    @Override
    protected Response doInBackground(String... params) {
        Response response = null;
        super.doInBackground(params);

        if (!MeaConnectionManager.getInstance().isNetworkConnected()) {
            if(mNotifier != null) mNotifier.noConnection(L.get("generalui//alert//alertmessage//alert_msg_no_connectivity"));
        } else {
            int status = sendRequest(params[0]);
            if(status == 200){
                // resetSuccess is called before the body is mapped. It therefore fires even when
                // mapping fails and null is returned.
                mNotifier.resetSuccess();
                try {
                    response = mMapper.readValue(mResponse.toString(), Response.class);
                } catch (Exception e) {}

            } else {
                // Any status other than 200 is passed to resetFailed unchanged.
                mNotifier.resetFailed(status);
            }
        }

        return response;
    }

    private int sendRequest(String email){
        mResponse = new StringBuilder();
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", email)
                .build();

        // This appends to url on each call, so the path assumes sendRequest runs once per task
        // instance.
        url += "/password";

        // The int returned by connect() is the status that doInBackground compares with 200.
        return connection.url(url)
                    .setRequestBody(requestBody)
                    .setResponseRunnable(new Network.ResponseRunnable() {
                        @Override
                        public void onSuccess(String res) {
                            mResponse.append(res);
                        }

                        @Override
                        public void onError(int errorCode, String msg, String optional) {
                            ForgotPasswordRequest.super.onError(errorCode, msg, optional);
                        }
                    })
                    .post()
                    .connect();

    }
}
