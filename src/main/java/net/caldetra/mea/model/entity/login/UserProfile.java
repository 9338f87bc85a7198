/*
 * Nested part of a Profile read from its "profile" JSON key, holding chat and email flags, tag
 * lists, a ticket, an exhibitor id and three timestamps. Profile forwards most calls here and
 * supplies defaults for missing values, while this class returns its fields as they are. Each
 * timestamp has a plain setter that stores the argument times 1000 and an InnerSync setter that
 * stores it unchanged.
 */
package net.caldetra.mea.model.entity.login;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfile implements Serializable {

	private static final String TAG = UserProfile.class.getSimpleName();
	/**
	 * Checked during Java deserialization, and a stream written with a different value fails to
	 * load.
	 */
	private static final long serialVersionUID = 1L;

	public static final String PERSON_UNIX_TS = "person_unix_ts";
	public static final String PERSON_SETUP_COMPLETE_UNIX_TS = "setup_complete_unix_ts";
	public static final String PERSON_LAST_CHECKIN_UNIX_TS = "last_checkin_unix_ts";

	public static final String PERSON_TICKET = "person_ticket";
	public static final String MEMBER_CHAT = "person_chat";
	public static final String MEMBER_EMAIL_FLAG = "person_email_flag";
	public static final String EXHIBITOR_ID = "exhibitor_id";
	@JsonProperty(PERSON_TICKET)
	private String personTicket;

	@JsonProperty(MEMBER_CHAT)
	private String chat;

	@JsonProperty(MEMBER_EMAIL_FLAG)
	private String emailFlag;

	/**
	 * Only whether this is null matters to getLead.
	 */
	@JsonProperty(EXHIBITOR_ID)
	private String exhibitor;

	public static final String SEARCH_TAGS = "search_tags";
	@JsonProperty(SEARCH_TAGS)
	private List<String> searchTags;

	public static final String HAS_TAGS = "has_tags";
	@JsonProperty(HAS_TAGS)
	private List<String> hasTags;


	/**
	 * Null means unset, and all three timestamps start that way.
	 */
	@JsonProperty(PERSON_UNIX_TS)
	@Nullable
	private Long personUnixTS = null;

	@JsonProperty(PERSON_SETUP_COMPLETE_UNIX_TS)
	@Nullable
	private Long setupCompleteUnixTS = null;

	@JsonProperty(PERSON_LAST_CHECKIN_UNIX_TS)
	@Nullable
	private Long lastCheckinUnixTS = null;

	public void setPersonTicket(String personTicket) {
		this.personTicket = personTicket;
	}

	public String getPersonTicket() {
		return personTicket;
	}

	/**
	 * Stores 5 as 5000, and null clears the field; arguments above Long.MAX_VALUE / 1000 overflow
	 * silently.
	 */
	public void setSetupCompleteUnixTS(@Nullable Long setupCompleteUnixTS) {
		if(setupCompleteUnixTS != null) {
			this.setupCompleteUnixTS = setupCompleteUnixTS * 1000;
		} else {
			this.setupCompleteUnixTS = null;
		}
	}

	public void setSetupCompleteUnixTSInnerSync(@Nullable Long setupCompleteUnixTS) {
		this.setupCompleteUnixTS = setupCompleteUnixTS;
	}

	public void setLastCheckinUnixTS(@Nullable Long lastCheckinUnixTS) {
		if(lastCheckinUnixTS != null) {
			this.lastCheckinUnixTS = lastCheckinUnixTS * 1000;
		} else {
			this.lastCheckinUnixTS = null;
		}
	}

	/**
	 * Used by Profile.setLastCheckinUnixTS, so check-in times set through Profile are never
	 * scaled.
	 */
	public void setLastCheckinUnixTSInnerSync(@Nullable Long lastCheckinUnixTS) {
		this.lastCheckinUnixTS = lastCheckinUnixTS;
	}


	public void setPersonUnixTS(@Nullable Long personUnixTS) {
		if(personUnixTS != null) {
			this.personUnixTS = personUnixTS * 1000;
		} else {
			this.personUnixTS = null;
		}
	}

	/**
	 * Profile.setPersonUnixTSInnerSync calls this to mirror its own value, unscaled.
	 */
	public void setPersonUnixTsInnerSync(@Nullable Long personUnixTS) {
		this.personUnixTS = personUnixTS;
	}

	@Nullable
	public Long getLastCheckinUnixTS() {
		return lastCheckinUnixTS;
	}

	@Nullable
	public Long getSetupCompleteUnixTS(){
		return setupCompleteUnixTS;
	}

	@Nullable
	public Long getPersonUnixTS(){
		return personUnixTS;
	}

	public String getChat() {
		return chat;
	}

	public void setChat(String chat) {
		this.chat = chat;
	}

	public String getEmailFlag() {
		return emailFlag;
	}

	public void setEmailFlag(String emailFlag) {
		this.emailFlag = emailFlag;
	}

	public List<String> getSearchTags() {
		return searchTags;
	}

	public void setSearchTags(List<String> searchTags) {
		this.searchTags = searchTags;
	}

	public List<String> getHasTags() {
		return hasTags;
	}

	public void setHasTags(List<String> hasTags) {
		this.hasTags = hasTags;
	}

	public boolean getLead() {
		// An empty string still counts as a lead, because only null is tested.
		return (this.exhibitor != null) ? true : false;
	}

	public void setLead(String exhibitor_id) {
		this.exhibitor = exhibitor_id;
	}

	@Override
	@Deprecated
	public String toString() {
		// Leaves out the ticket, the exhibitor id and all three timestamps.
		return "chat=" + chat + ", emailFlag=" + emailFlag + ", searchTags=" + searchTags + ", hasTags=" + hasTags;  
	}

}
