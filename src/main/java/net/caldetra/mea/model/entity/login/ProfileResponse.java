package net.caldetra.mea.model.entity.login;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The login envelope: session identifier and profile of the user. Stored serialized in the user
 * preferences.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileResponse implements Serializable {

	/**
	 * Changing this makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	@JsonProperty("status")
	private String status;

	@JsonProperty("identifier")
	private String identifier;

	/**
	 * null when the request succeeded; otherwise a status code or message set by the client.
	 */
	@JsonProperty("error")
	private String error;

	@JsonProperty("password_expired")
	private boolean passwordExpired;

	@JsonProperty("gamification_notification")
	private boolean gamificationNotification;

	@JsonProperty("profile")
	private Profile profile;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public boolean isPasswordExpired() {
		return passwordExpired;
	}

	public void setGamification_notification(boolean gamificationNotification) {
		this.gamificationNotification = gamificationNotification;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}
}
