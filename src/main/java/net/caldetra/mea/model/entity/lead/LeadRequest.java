package net.caldetra.mea.model.entity.lead;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * A lead taken by an exhibitor: the scanned person and the answers to the lead questions. Sent as
 * JSON.
 */
public class LeadRequest {

    @JsonProperty("person_id")
    private final String mPersonId;

    @JsonProperty("exhibitor_id")
    private final String mExhibitorId;

    @JsonProperty("answers")
    private final Map<String, String> mAnswers;

    /**
     * @param answers the answer to each lead question, keyed by question
     */
    public LeadRequest(String personId, String exhibitorId, Map<String, String> answers) {
        mPersonId = personId;
        mExhibitorId = exhibitorId;
        mAnswers = answers;
    }
}
