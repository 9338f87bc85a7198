/*
 * Fetches weather data for the current convention, optionally narrowed by session id, with a GET.
 * It stores the raw response body in GlobalPreferences, keyed by the convention id as text, and
 * returns whatever connect() returns.
 */
package net.caldetra.mea.network.request;

import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.settings.GlobalPreferences;

public abstract class WeatherRequest extends BaseRequest {
    @Override
    protected Object doInBackground(Object[] params) {
        super.doInBackground(params);

        url += "/weather/" + currentConventionId;

        if (sessionId != null) {
            url += "/" + sessionId;
        }

        return connection.url(url)
                  .setResponseRunnable(new Network.ResponseRunnable() {
                      @Override
                      public void onSuccess(String res) {
                          // The body is stored unparsed, so any successful response text replaces
                          // the last cached value.
                          GlobalPreferences.getInstance().setLastWeatherData(res, String.valueOf(currentConventionId));
                      }

                      @Override
                      public void onError(int errorCode, String msg, String optional) {
                          WeatherRequest.super.onError(errorCode, msg, optional);
                      }
                  })
                  .get()
                  .connect();
    }
}
