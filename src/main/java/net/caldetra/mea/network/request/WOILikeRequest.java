/*
 * Sends a wall-of-ideas update as a PUT with a form body and returns the connection's status code.
 * params[0] is appended as the path segment after the auth id, params[1] is sent as the "post"
 * form field, and an optional params[2] adds one more path segment, so at least two params are
 * needed. A successful response is read as a ranking profile for logged-in users with ranking
 * enabled.
 */
package net.caldetra.mea.network.request;

import java.io.IOException;

import net.caldetra.mea.controll.GamificationController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.model.RequestMapperObjects.RankingProfileEntity;
import net.caldetra.mea.settings.GlobalPreferences;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public abstract class WOILikeRequest extends BaseRequest<String, Void, Integer> {
    private static final String TAG = WOILikeRequest.class.getSimpleName();

    @Override
    protected Integer doInBackground(String... params) {
        super.doInBackground(params);

        url += "/wall-of-ideas/" + currentConventionId + "/" + authId + "/" + params[0];
        // Example: params {"a", "b", "c"} builds ".../wall-of-ideas/<convention>/<auth>/a/c" with
        // post=b. With only two params, the url ends at "/a".
        if (params.length > 2) {
            url += "/" + params[2];
        }

        RequestBody formBody = new FormBody.Builder().add("post", params[1])
                 .build();


        return connection.url(url)
                               .setRequestBody(formBody)
                               .setResponseRunnable(new Network.ResponseRunnable() {
                                   @Override
                                   public void onSuccess(String res) {
                                       if (SessionController.getInstance().isLoggedIn() && GlobalPreferences.getInstance().isRankingEnabled()) {
                                           // An IOException from the mapping is printed, and the
                                           // status code from connect() is still returned.
                                           try {
                                               RankingProfileEntity rankingProfileEntity = mObjMapper.readValue(res, RankingProfileEntity.class).getSelfInstance();
                                               GamificationController.handleRankingProfile(rankingProfileEntity);
                                           } catch (IOException e) {
                                               e.printStackTrace();
                                           }
                                       }
                                   }

                                   @Override
                                   public void onError(int errorCode, String msg, String optional) {
                                       WOILikeRequest.super.onError(errorCode, msg, optional);
                                   }
                               })
                               .put()
                               .connect();
    }

    /**
     * Adds nothing to BaseRequest's handling of the result.
     */
    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
    }
}
