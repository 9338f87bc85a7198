/*
 * Holds a person's account data as mapped to and from JSON by Jackson, each field bound to one of
 * the key constants declared below. Chat and email flags, tag lists, lead status, ticket and the
 * convention timestamps live in a nested UserProfile read from the "profile" key, and this class
 * forwards those calls to it. Forwarding setters throw NullPointerException when the nested object
 * is null, while forwarding getters fall back to defaults such as "no", an empty list, false or
 * null. Timestamps have two kinds of setter: plain ones multiply the argument by 1000, while
 * InnerSync ones store it unchanged.
 */
package net.caldetra.mea.model.entity.login;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Unknown JSON keys are skipped instead of failing the read, so payloads with extra keys still map
 * onto this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Profile implements Serializable{

	private static final String TAG = Profile.class.getSimpleName();
	/**
	 * Java serialization compares this value when reading a stream, and a stream written with a
	 * different value fails to deserialize.
	 */
	private static final long serialVersionUID = 2L;

	/**
	 * These strings are the JSON key names bound to the fields below, so changing one changes
	 * which key is read and written.
	 */
	public static final String MEMBER_ID = "person_id";
	public static final String MEMBER_LASTNAME = "person_lastname";
	public static final String MEMBER_FIRSTNAME = "person_firstname";
	public static final String MEMBER_TITLE = "person_title";
	public static final String MEMBER_EMAIL = "person_email";
	public static final String MEMBER_POSITION_COMPANY = "person_position";
	public static final String MEMBER_COMPANY = "person_company";
	public static final String MEMBER_POINTS = "person_score";
	public static final String MEMBER_RANK = "person_rank";
	public static final String MEMBER_CITY = "person_city";
	public static final String MEMBER_DESC = "person_desc";
	public static final String MEMBER_PHOTO = "person_photo";
	public static final String MEMBER_THUMBNAIL = "person_thumbnail";
	public static final String PERSON_UNIX_TS = "person_unix_ts";
	public static final String PERSON_SETUP_COMPLETE_UNIX_TS = "setup_complete_unix_ts";
	public static final String PASSWORD = "password";
	public static final String PASSWORD_CONFIRM = "password_confirm";

	public static final String GROUPS = "groups";
	public static final String PRIMARY_GROUP = "primary_group";
	public static final String PERSON_TICKET = "person_ticket";

	public static final String PERSON_XING = "person_xing";
	public static final String PERSON_LINKEDIN = "person_linkedin";

	public static final String SUCCESS = "success";

	@JsonProperty(MEMBER_ID)
	private String personId;


	public String getPersonXing() {
		return personXing;
	}

	public void setPersonXing(String personXing) {
		this.personXing = personXing;
	}

	public String getPersonLinkedIn() {
		return personLinkedIn;
	}

	public void setPersonLinkedIn(String personLinkedIn) {
		this.personLinkedIn = personLinkedIn;
	}

	@JsonProperty(PERSON_TICKET)
	private String personTicket;

	@JsonProperty(PERSON_XING)
	private String personXing;

	@JsonProperty(PERSON_LINKEDIN)
	private String personLinkedIn;

	@JsonProperty(MEMBER_TITLE)
	private String title;

	@JsonProperty(MEMBER_LASTNAME)
	private String lastName;

	@JsonProperty(MEMBER_FIRSTNAME)
	private String firstName;

	@JsonProperty(MEMBER_EMAIL)
	private String email;

	@JsonProperty(MEMBER_POSITION_COMPANY)
	private String positionCompany;

	@JsonProperty(MEMBER_COMPANY)
	private String company;

	/**
	 * Requires a nested profile even though it writes this object's own field, not the nested one.
	 */
	public void setPersonTicket(String personTicket) {
		if(getUserProfile() == null) throw new NullPointerException("UserProfile is null");
		this.personTicket = personTicket;
	}

	public String getPersonTicket() {
		// Reads the nested ticket whenever a nested profile exists; this object's own field is
		// returned only when the nested profile is null.
		return (getUserProfile() == null ? personTicket : getUserProfile().getPersonTicket() );
	}

	/**
	 * Sets the nested profile's setup time through its scaling setter, so an argument of 5 is
	 * stored there as 5000.
	 */
	public void setConventionSetupCompleteUnixTS(@Nullable Long setupCompleteUnixTS) {
		if(getUserProfile() == null) throw new NullPointerException("UserProfile is null");
		getUserProfile().setSetupCompleteUnixTS(setupCompleteUnixTS);
	}

	/**
	 * Stores the value in the nested profile unscaled, which suits a value already in the stored
	 * scale, such as one taken from getConventionSetupCompleteUnixTS.
	 */
	public void setConventionSetupCompleteUnixTSInnerSync(@Nullable Long setupCompleteUnixTS) {
		if(getUserProfile() == null) throw new NullPointerException("UserProfile is null");
		getUserProfile().setSetupCompleteUnixTSInnerSync(setupCompleteUnixTS);
	}

	/**
	 * Sets the global setup time on this object only; passing null makes needGlobalSetup return
	 * true again.
	 */
	public void setSetupCompleteUnixTS(@Nullable Long setupCompleteUnixTS) {
		if(setupCompleteUnixTS != null) {
			// Scales by 1000, so 5 becomes 5000; arguments above Long.MAX_VALUE / 1000 overflow
			// silently to a wrong value.
			this.setupCompleteUnixTS = setupCompleteUnixTS * 1000;
		} else {
			this.setupCompleteUnixTS = null;
		}
	}

	/**
	 * Unscaled counterpart of setSetupCompleteUnixTS; the nested profile is left untouched.
	 */
	public void setSetupCompleteUnixTSInnerSync(@Nullable Long setupCompleteUnixTS) {
		this.setupCompleteUnixTS = setupCompleteUnixTS;
	}


	/**
	 * Scales like setSetupCompleteUnixTS but updates only this object's field, so the nested
	 * personUnixTS keeps its old value.
	 */
	public void setPersonUnixTS(@Nullable Long personUnixTS) {
		if(personUnixTS != null) {
			this.personUnixTS = personUnixTS * 1000;
		} else {
			this.personUnixTS = null;
		}
	}

	/**
	 * Stores the value unscaled and mirrors it into the nested profile when one exists; unlike the
	 * other forwarding setters it does not throw when the nested profile is null.
	 */
	public void setPersonUnixTSInnerSync(@Nullable Long personUnixTS) {
		this.personUnixTS = personUnixTS;
		if(userProfile != null) {
			userProfile.setPersonUnixTsInnerSync(this.personUnixTS);
		}

	}

	@Nullable
	public Long getLastCheckinUnixTS() {
		// Returns null both when there is no nested profile and when no check-in time is set, so
		// callers cannot tell the two cases apart.
		return(userProfile != null)? userProfile.getLastCheckinUnixTS() : null;
	}


	/**
	 * Passes the value to the nested profile unscaled, unlike setConventionSetupCompleteUnixTS,
	 * which scales by 1000.
	 */
	public void setLastCheckinUnixTS(@Nullable Long lastCheckinUnixTS) {
		if(getUserProfile() == null) throw new NullPointerException("UserProfile is null");
		getUserProfile().setLastCheckinUnixTSInnerSync(lastCheckinUnixTS);
	}

	/**
	 * if null, then setup needs to be completed by user
	 */
	@Nullable
	public Long getConventionSetupCompleteUnixTS(){
		// Also null when the nested profile is missing, which reads the same as setup not being
		// done.
		return (userProfile != null)? userProfile.getSetupCompleteUnixTS() : null;
	}

	/**
	 * if null, then setup needs to be completed by user
	 */
	@Nullable
	public Long getSetupCompleteUnixTS(){
		// Global setup time held on this object, separate from the convention setup time in the
		// nested profile.
		return setupCompleteUnixTS;
	}

	@Nullable
	public Long getConventionPersonUnixTS(){
		// Nested copy of the person timestamp, which matches getPersonUnixTS only after
		// setPersonUnixTSInnerSync has mirrored it.
		return (userProfile != null)? userProfile.getPersonUnixTS() : null;
	}

	@Nullable
	public Long getPersonUnixTS(){
		return personUnixTS;
	}

	@JsonProperty(MEMBER_CITY)
	private String city;

	@JsonProperty(MEMBER_DESC)
	private String desc;

	/**
	 * Primitive, so it stays 0 when the JSON omits the key; points behaves the same way.
	 */
	@JsonProperty(MEMBER_RANK)
	private int rank;

	@JsonProperty(MEMBER_POINTS)
	private int points;


	@JsonProperty(MEMBER_PHOTO)
	private String photo;

	@JsonProperty(MEMBER_THUMBNAIL)
	private String thumbnail;

	@JsonProperty(PERSON_UNIX_TS)
	private Long personUnixTS = null;

	@JsonProperty(PERSON_SETUP_COMPLETE_UNIX_TS)
	private Long setupCompleteUnixTS = null;

	@JsonProperty(PASSWORD)
	private String password;

	@JsonProperty(PASSWORD_CONFIRM)
	private String passwordConfirm;

	@JsonProperty("profile")
	private UserProfile userProfile = new UserProfile();

	@JsonProperty(GROUPS)
	private List<String> groups;

	@JsonProperty(PRIMARY_GROUP)
	private long primaryGroup;


	public String getMemberDesc() {
		return desc;
	}

	public void setMemberDesc(String desc) {
		this.desc = desc;
	}

	public String getMemberId() {
		return personId;
	}
	
	public void setMemberId(String personId) {
		this.personId = personId;
	}

	public String getTitle() {
		// Returns "" for a null title, as getCompany and getPositionCompany do; the other string
		// getters pass null through.
		return (title != null) ? title : "";
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getLastName() {
		return lastName;
	}
	
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	public String getFirstName() {
		return firstName;
	}
	
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}

	public String getCompany() {
		return (company != null) ? company : "";
	}
	
	public void setCompany(String company) {
		this.company = company;
	}
	
	
	public String getPositionCompany() {
		return (positionCompany != null) ? positionCompany : "";
	}
	
	public void setPositionCompany(String positionCompany) {
		this.positionCompany = positionCompany;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	
	public String getPasswordConfirm() {
		return passwordConfirm;
	}
	
	public void setPasswordConfirm(String passwordConfirm) {
		this.passwordConfirm = passwordConfirm;
	}
	
	
	public String getPhoto() {
		return photo;
	}
	
	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public List<String> getGroups() {
		return groups;
	}

	public void setGroups(List<String> groups) {
		this.groups = groups;
	}
	
	public long getPrimaryGroup() {
		return primaryGroup;
	}

	public void setPrimaryGroup(long primaryGroup) {
		this.primaryGroup = primaryGroup;
	}
	
	public int getMemberRank() {
		return rank;
	}
	
	public void setMemberRank(int rank) {
		this.rank = rank;
	}


	public int getMemberPoints() {
		return points;
	}
	
	public void setMemberPoints(int points) {
		this.points = points;
	}
	
	public String getMemberCity() {
		return city;
	}
	
	public void setMemberCity(String city) {
		this.city = city;
	}

	public String getChat() {
		// Returns "no" when either the nested profile or its chat value is null, otherwise the
		// nested value unchanged; getEmailFlag follows the same rule.
		return (getUserProfile() != null ? (getUserProfile().getChat() == null ? "no" : getUserProfile().getChat()) : "no");
	}

	public void setChat(String chat) {
		if(getUserProfile() == null) throw new NullPointerException("UserProfile is null");
		getUserProfile().setChat(chat);
	}

	public String getEmailFlag() {
		return (getUserProfile() != null ? (getUserProfile().getEmailFlag() == null ? "no" : getUserProfile().getEmailFlag()) : "no");
	}

	public void setEmailFlag(String email) {
		if(getUserProfile() == null) throw new NullPointerException("UserProfile is null");
		getUserProfile().setEmailFlag(email);
	}

	public List<String> getHasTags() {
		// Falls back to a fresh empty list, so items added to that list are not stored; when the
		// nested list exists it is returned directly, so changes to it write through.
		return (getUserProfile() != null && getUserProfile().getHasTags() != null ? getUserProfile().getHasTags() : new ArrayList<String>());
	}


	public List<String> getSearchTags() {
		return (getUserProfile() != null && getUserProfile().getSearchTags() != null ? getUserProfile().getSearchTags() : new ArrayList<String>());
	}

	public void setSearchTags(List<String> searchTags) {
		if(getUserProfile() == null) throw new NullPointerException("UserProfile is null");
		getUserProfile().setSearchTags(searchTags);
	}

	public void setHasTags(List<String> hasTags) {
		if(getUserProfile() == null) throw new NullPointerException("UserProfile is null");
		getUserProfile().setHasTags(hasTags);
	}

	public boolean getLead() {
		// False when there is no nested profile, otherwise true exactly when an exhibitor id is
		// set.
		return (getUserProfile() != null && getUserProfile().getLead() ) ;
	}

	/**
	 * The argument is an exhibitor id, and passing null clears lead status.
	 */
	public void setLead(String exhibitor) {
		if(getUserProfile() == null) throw new NullPointerException("UserProfile is null");
		getUserProfile().setLead(exhibitor);
	}

	/**
	 * Renders the nested stored value after scaling, so a stored 5000 yields "5000"; returns null
	 * when unset and throws when there is no nested profile.
	 */
	public  String getSetupCompleteTimestamp(){
		if(getUserProfile() == null) throw new NullPointerException("UserProfile is null");
		return (getUserProfile().getSetupCompleteUnixTS() == null ? null : getUserProfile().getSetupCompleteUnixTS().toString());
	}

	/**
	 * can be null
	 */
	@Nullable
	public UserProfile getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
	}

	/**
	 * Checks only this object's global timestamp, independent of the nested convention setup.
	 */
	public boolean needGlobalSetup(){
		return setupCompleteUnixTS == null;
	}

	public boolean needConventionSetup(){
		// Throws instead of defaulting when there is no nested profile, unlike
		// getConventionSetupCompleteUnixTS, which returns null.
		if(getUserProfile() == null) throw new NullPointerException("UserProfile is null");
		return getUserProfile().getSetupCompleteUnixTS() == null;
	}

	@Override
	@Deprecated
	public String toString() {
		// The nested profile is appended through its own toString without a label.
		return "Profile [personId=" + personId 
				+ ", lastName=" + lastName + ", title=" + title + ", firstName="
				+ firstName + ", email=" + email + ", company=" + company + ", position=" + positionCompany + 
				 ", photo="
				+ photo + ", " + userProfile + ", password=" + password + ", passwordConfirm="
				+ passwordConfirm + "]";
	}

}
