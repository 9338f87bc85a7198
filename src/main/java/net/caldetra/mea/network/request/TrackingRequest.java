/*
 * Sends one beacon tracking event, its tracking type and region id, as a multipart form to the
 * convention's beacon-tracking endpoint. It returns the reply body as a String, or the base
 * class's 401 message when the status is 401.
 */
package net.caldetra.mea.network.request;

import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.model.entity.beacon.BeaconTracking;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public abstract class TrackingRequest extends BaseRequest<Object, Void, String> {

    private static final String TAG = TrackingRequest.class.getSimpleName();
    private StringBuilder mResponse;

    @Override
    protected String doInBackground(Object... params) {
        super.doInBackground(params);
        BeaconTracking beaconTracking = (BeaconTracking) params[0];
        // String.valueOf turns a null argument into "null", so only an argument that prints as an
        // empty string reaches the -5 branch.
        currentConventionId = String.valueOf(params[1]);

        // A status of -5 sends nothing and leaves mResponse empty, so the result is "".
        return sendRequest(beaconTracking) == 401 ? m401ErrorMessage.toString() : mResponse.toString();
    }

    private int sendRequest(BeaconTracking _beaconTracking){
        int status;
        // Created fresh on each send, so the success callback appends to an empty buffer.
        mResponse = new StringBuilder();

        if(currentConventionId.isEmpty()){
            // -5 marks "no convention" and skips the request entirely.
            status = -5;
        }else{
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("tracking_type", _beaconTracking.getTrackingType())
                    .addFormDataPart("uuid", _beaconTracking.getRegionID())
                    .addFormDataPart("token", authId)
                    .build();

            // Example: convention 8 gives /beacon-tracking/8/<authId>; the auth id is also sent in
            // the form as "token".
            url += "/beacon-tracking/" + currentConventionId + "/" + authId;

            status = connection
                    .url(url)
                    .setRequestBody(body)
                    .setResponseRunnable(new Network.ResponseRunnable() {
                        @Override
                        public void onSuccess(String res) {
                            // The success body is collected here and returned by doInBackground.
                            mResponse.append(res);
                        }

                        @Override
                        public void onError(int errorCode, String responseHeader, String errorMessage) {
                            TrackingRequest.super.onError(errorCode, responseHeader, errorMessage);
                        }
                    })
                    .post()
                    .connect();

        }

        return status;
    }
}
