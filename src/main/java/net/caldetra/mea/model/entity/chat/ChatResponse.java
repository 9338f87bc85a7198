package net.caldetra.mea.model.entity.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.caldetra.mea.model.greenDao.Chat;

/**
 * One chat message as the server lists it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatResponse {

    @JsonProperty("message_id")
    private Long messageId;

    @JsonProperty("from_id")
    private String fromId;

    @JsonProperty("to_id")
    private String toId;

    /**
     * Member id of the other side of the conversation.
     */
    @JsonProperty("partner")
    private String partner;

    @JsonProperty("firstname")
    private String firstname;

    @JsonProperty("lastname")
    private String lastname;

    @JsonProperty("text")
    private String text;

    /**
     * "yes" when the message was read.
     */
    @JsonProperty("read")
    private String read;

    /**
     * Seconds.
     */
    @JsonProperty("unix_ts")
    private Long unixTs;

    @JsonProperty("convention_id")
    private Long conventionId;

    public String getPartner() {
        return partner;
    }

    /**
     * @return the message as a Chat row, its time in ms
     */
    public Chat getChatEntity() {
        return new Chat(messageId, fromId, toId, partner, text, "yes".equals(read),
                unixTs == null ? null : unixTs * 1000, firstname, lastname, conventionId);
    }
}
