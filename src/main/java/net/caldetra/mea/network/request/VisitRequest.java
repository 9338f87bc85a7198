/*
 * Uploads location visits that are still marked for sync in the local database and, on success,
 * marks them synced. doInBackground queries pending visited locations of the current convention
 * and posts them as a JSON array to the location-visit endpoint. The response handler clears their
 * sync flag in one transaction, then optionally reads a ranking profile from the same response.
 * The method returns the connection's status code, or -1 when no location was pending and nothing
 * was sent.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.GamificationController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.model.RequestMapperObjects.RankingProfileEntity;
import net.caldetra.mea.model.greenDao.Locations;
import net.caldetra.mea.model.greenDao.LocationsDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * push locally stored location visits to backend.
 */
public abstract class VisitRequest extends BaseRequest<Void, Void, Integer> {
    private static String TAG = VisitRequest.class.getSimpleName();

    public VisitRequest(@NonNull eIndicator indicator,
                        @NonNull String indicatorText,
                        @NonNull Boolean ignoreMinTime) {
        super(indicator, indicatorText, ignoreMinTime, 0.5f);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        super.doInBackground(params);
        int statusCode = -1;

        Log.e(TAG, "VisitRequest");

        //get all visited locations of the current convention where need_sync == true
        final List<Locations> locationsList = DatabaseController.getDaoSession()
                                                          .getLocationsDao()
                                                          .queryBuilder()
                                                          .where(LocationsDao.Properties.NeedSync.eq(true),
                                                                 LocationsDao.Properties.Visited_ts.isNotNull(),
                                                                 LocationsDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()))
                                                          .list();
        //send to backend
        if (locationsList.size() > 0) {
            //put "location-visit/conventionId/authId" to url
            url += "/location-visit/" + currentConventionId + "/" + authId;

            //transform locations to json payload
            JSONArray payload = new JSONArray();
            // Each row becomes {"location_id": id, "timestamp": visited_ts}. A JSONException drops
            // only that entry from the payload, and the loop continues with the next location.
            for (Locations current : locationsList) {
                try {
                    JSONObject read = new JSONObject();

                    read.put("location_id", current.getId());
                    read.put("timestamp", current.getVisited_ts());

                    payload.put(read);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // connect() supplies the return value. The url uses the currentConventionId field,
            // while the query filtered by the convention string from GlobalPreferences.
            statusCode = connection.url(url)
                           .setRequestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), payload.toString()))
                           .setResponseRunnable(new Network.ResponseRunnable() {
                               @Override
                               public void onSuccess(String res) {
                                   try {
                                       // The flag is cleared on every location from the list
                                       // captured before the request and persisted with
                                       // updateInTx, so the rows are written together. This
                                       // happens before the ranking parse, so a response that
                                       // cannot be mapped still leaves the visits marked as
                                       // synced.
                                       for (Locations current : locationsList) {
                                           current.setNeedSync(false);
                                       }

                                       DatabaseController.getDaoSession()
                                                         .getLocationsDao()
                                                         .updateInTx(locationsList);

                                       // The response is read as a ranking profile only for a
                                       // logged-in user with ranking enabled. Otherwise the body
                                       // is ignored after the sync update.
                                       if (SessionController.getInstance().isLoggedIn() && GlobalPreferences.getInstance().isRankingEnabled()) {
                                           RankingProfileEntity rankingProfileEntity = mObjMapper.readValue(res, RankingProfileEntity.class).getSelfInstance();
                                           GamificationController.handleRankingProfile(rankingProfileEntity);
                                       }
                                   } catch (IOException e) {
                                       // unreadable ranking profile is ignored
                                   }
                               }

                               @Override
                               public void onError(int errorCode, String msg, String optional) {
                                   // Errors go to BaseRequest and the locations keep needSync
                                   // true, so the same query picks them up on the next run.
                                   VisitRequest.super.onError(errorCode, msg, optional);
                               }
                           })
                           .post()
                           .connect();
        }

        //return status code of the request, -1 if nothing was sent
        return statusCode;
    }
}
