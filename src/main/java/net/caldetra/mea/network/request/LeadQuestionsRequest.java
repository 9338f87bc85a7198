/*
 * Posts a lead's questions as JSON for the current convention and session. The raw response body
 * is the task result, and a mapped Response is kept for getResult. send serializes the LeadRequest
 * and fills mResponse through the request helper. doInBackground then tries the mapping; if it
 * fails, mResult stays null. getResult returns a value only after doInBackground has run.
 */
package net.caldetra.mea.network.request;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.entity.lead.LeadRequest;
import net.caldetra.mea.model.entity.register.Response;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.settings.GlobalPreferences;

public abstract class LeadQuestionsRequest extends BaseRequest<LeadRequest, Void, String> {
    private StringBuilder mResponse;
    private ObjectMapper mapper = new ObjectMapper();
    private Response mResult;

    @Override
    protected String doInBackground(LeadRequest... params) {
        super.doInBackground(params);

        send(params[0]);
        try{ mResult = mapper.readValue(mResponse.toString(), Response.class); } catch (Exception e){}

        return mResponse.toString();
    }

    private int send(LeadRequest questions) {
        String jsonString = null;
        mResponse = new StringBuilder();
        try {
            jsonString = mapper.writeValueAsString(questions);
        } catch (JsonProcessingException e) {}

        // The convention and the session identifier are joined with a slash and passed as the
        // helper's last argument.
        return mRequestHelper.makePostRequest(RequestDefinitions.pageURL + "/conference/api/lead/create/", mResponse, jsonString,
                GlobalPreferences.getInstance().getCurrentConventionString() + "/" + SessionController.getInstance().getLoginData().getIdentifier());
    }

    public Response getResult() {
        return mResult;
    }
}
