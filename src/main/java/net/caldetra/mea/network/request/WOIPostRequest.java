/*
 * Creates a wall-of-ideas post through a multipart form POST and reports the new post's id.
 * doInBackground builds the url from the convention string in GlobalPreferences, the auth id and
 * the wall id, adds only the fields the WoiPostParamsContainer holds, and connects. onSuccess
 * stores the id from the response, optionally handles a ranking profile and asks NetworkController
 * to reload that wall's feed. onPostExecute then passes the id to the callback only after a 200
 * status with a known id.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.Nullable;

import java.io.IOException;

import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.GamificationController;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.model.RequestMapperObjects.RankingProfileEntity;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * executes with user and convention data
 */
public abstract class WOIPostRequest extends BaseRequest<WOIPostRequest.WoiPostParamsContainer, Void, Integer> {
    private static final String TAG = WOIPostRequest.class.getSimpleName();

    /**
     * Stays -1 until a successful response carries an "id" field; onPostExecute treats -1 as no
     * new post.
     */
    private long newPostId = -1;

    @Override
    protected Integer doInBackground(WoiPostParamsContainer... params) {
        super.doInBackground(params);
        // Checked after super.doInBackground, so the base setup still runs when the call then
        // throws for missing params.
        if (params == null || params.length == 0) { throw new IllegalArgumentException("no data for woi post request"); }

        url += "/wall-of-ideas/" + GlobalPreferences.getInstance().getCurrentConventionString() + "/" + authId + "/" + params[0].postWallId;
        MultipartBody.Builder requestBody = new MultipartBody.Builder()
                                                                                           .setType(MultipartBody.FORM);
        // The text, image and parent_id parts are added only when set, while anonym is always
        // added. Blank images never reach this point, because the container stores them as null.
        if (params[0].postContent != null) { requestBody.addFormDataPart("text", params[0].postContent); }

        if (params[0].postImageBase64 != null) { requestBody.addFormDataPart("image", params[0].postImageBase64); }
        requestBody.addFormDataPart("anonym", params[0].postAsAnon);
        if (params[0].postParentId != null) { requestBody.addFormDataPart("parent_id", params[0].postParentId); }

        return connection.url(url)
                                   .setRequestBody(requestBody.build())
                                   .setResponseRunnable(new Network.ResponseRunnable() {
                                       @Override
                                       public void onSuccess(String res) {
                                           try {
                                               // A body that is not a JSON object throws
                                               // JSONException here and skips both the ranking
                                               // update and the feed reload. A missing id leaves
                                               // newPostId at -1.
                                               JSONObject jsonObject = new JSONObject(res);
                                               newPostId = jsonObject.optLong("id", -1);

                                               if (SessionController.getInstance().isLoggedIn() && GlobalPreferences.getInstance().isRankingEnabled()) {

                                                   RankingProfileEntity rankingProfile = mObjMapper.readValue(res, RankingProfileEntity.class).getSelfInstance();
                                                   GamificationController.handleRankingProfile(rankingProfile);
                                               }

                                               //update the wall-of-idea feed on successful post
                                               NetworkController.getInstance().handleRequest(EEventType.getWOIPostFeed, Long.valueOf(params[0].postWallId));

                                           } catch (IOException e) {
                                               e.printStackTrace();
                                           } catch (JSONException e) {
                                               e.printStackTrace();
                                           }
                                       }

                                       @Override
                                       public void onError(int errorCode, String msg, String optional) {
                                           WOIPostRequest.super.onError(errorCode, msg, optional);
                                       }
                                   })
                                   .post()
                                   .connect();
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // Both conditions are needed: a 200 whose body had no id, or an error, leaves newPostId at
        // -1 and the callback is skipped. The base handling runs in every case.
        if (integer == 200 && newPostId != -1) {
            Log.e(TAG, "id for new post is " + newPostId);
            if (mCallbackWithParams != null) {
                mCallbackWithParams.callback(newPostId);
            }
        }
        super.onPostExecute(integer);
    }
    
    /**
     * Holds the form values as strings. The constructor drops blank images and converts the parent
     * id to text, so doInBackground can test each one for null.
     */
    public static class WoiPostParamsContainer {
        private String postContent;
        private String postImageBase64;
        private String postAsAnon;
        private String postParentId;
        private String postWallId;

        public WoiPostParamsContainer(@Nullable String content,
                                      @Nullable String imageBase64,
                                      String anon,
                                      @Nullable Long parentId,
                                      String wallId) {
            postContent = content;
            // The trimmed value is only tested. A non-blank image is stored as given, including
            // any surrounding spaces.
            if (imageBase64 != null && !imageBase64.trim().isEmpty()) {
                postImageBase64 = imageBase64;
            }
            postAsAnon = anon;
            if (parentId != null) {
                postParentId = String.valueOf(parentId);
            }
            postWallId = wallId;
        }
    }
}
