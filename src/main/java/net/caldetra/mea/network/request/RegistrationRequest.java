package net.caldetra.mea.network.request;

import net.caldetra.mea.model.entity.register.User;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * This class can be used for asynchronously register new users
 * by posting the e-mail address entered by the end-user.
 */
public abstract class RegistrationRequest extends BaseRequest<User, Void, Integer> {
    @SuppressWarnings("unused")
    private static final String TAG = RegistrationRequest.class.getSimpleName();
    private User user;
    StringBuilder response;

    /**
     * @return Server http response status code.
     * SUCCESS: 200
     * ANY OTHER RESULT: -1
     */
    @Override
    protected Integer doInBackground(User... params) {
        super.doInBackground(params);
        //Method called with no params length check procedure
        user = params[0];
        response = new StringBuilder();
        // url is extended in place, so each instance serves a single registration call.
        url += "/me/register";
        RequestBody request;
        int status;

        request = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("person_email", user.getEmail())
                .build();

        status = connection.url(url)
                .setRequestBody(request)
                .post()
                .connect();

        // Every non-200 status, including other 2xx codes, collapses to -1, so callers cannot tell
        // failure causes apart.
        status = status == 200 ? status : -1;
        return status;
    }
}
