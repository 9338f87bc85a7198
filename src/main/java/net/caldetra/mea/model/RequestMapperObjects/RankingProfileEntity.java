package net.caldetra.mea.model.RequestMapperObjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * The gamification state of a person in a convention, as interactions answer it:
 * {"person_id", "convention_id", "profile": {"person_score", "person_rank",
 * "gamification_notification"}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingProfileEntity {

    @JsonProperty("person_id")
    private String personId;

    @JsonProperty("convention_id")
    private Long conventionId;

    private int score;
    private int rank;
    /**
     * True when the person earned points for the first time.
     */
    private boolean firstGamificationPoints;

    /**
     * Takes score, rank and first-points flag from the nested profile object.
     */
    @JsonProperty("profile")
    private void setProfile(JsonNode profile) {
        score = profile.path("person_score").asInt();
        rank = profile.path("person_rank").asInt();
        firstGamificationPoints = profile.path("gamification_notification").asBoolean();
    }

    /**
     * @return this entity, once Jackson filled it
     */
    public RankingProfileEntity getSelfInstance() {
        return this;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public Long getConventionId() {
        return conventionId;
    }

    public void setConventionId(Long conventionId) {
        this.conventionId = conventionId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isFirstGamificationPoints() {
        return firstGamificationPoints;
    }

    public void setFirstGamificationPoints(boolean firstGamificationPoints) {
        this.firstGamificationPoints = firstGamificationPoints;
    }
}
