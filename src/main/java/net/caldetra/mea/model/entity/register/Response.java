/*
 * Jackson reads only the status and message keys from the answer and ignores all others; either
 * getter returns null when its key was missing.
 */
package net.caldetra.mea.model.entity.register;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The plain answer of the forgot-password and lead requests.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Response {

    @JsonProperty("status")
    private String status;

    @JsonProperty("message")
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
