package net.caldetra.mea.model.entity.twitter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One message of a Twitter wall.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TwitterMessage {

    /**
     * HTML.
     */
    @JsonProperty("text")
    private String text;

    /**
     * ms.
     */
    @JsonProperty("unix_ts")
    private long unixTs;

    /**
     * The time as text, shown when unixTs cannot be formatted.
     */
    @JsonProperty("time")
    private String time;

    @JsonProperty("user")
    private User user;

    public String getText() {
        return text;
    }

    public long getUnixTs() {
        return unixTs;
    }

    public String getTime() {
        return time;
    }

    public User getUser() {
        return user;
    }

    /**
     * The author of a message.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class User {

        @JsonProperty("name")
        private String name;

        /**
         * URL of the avatar.
         */
        @JsonProperty("image")
        private String image;

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }
}
