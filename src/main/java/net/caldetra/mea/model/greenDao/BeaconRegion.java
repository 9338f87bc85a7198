/*
 * Holds one beacon region row: the uuid, major and minor that identify the region, whether it is
 * trackable, and its convention. BeaconRegionDao builds it through the full constructor when
 * reading and reads its getters when binding. Every field is a boxed type, so a SQL NULL stays
 * null.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "BEACON_REGION".
 */
public class BeaconRegion {

    /**
     * Primary key: null before the first insert, then set by BeaconRegionDao from the new row id.
     */
    private Long id;
    private String uuid;
    private Integer major;
    private Integer minor;
    private Boolean trackable;
    private Long convention_id;

    public BeaconRegion() {
    }

    /**
     * Sets only the key; every other field stays null.
     */
    public BeaconRegion(Long id) {
        this.id = id;
    }

    public BeaconRegion(Long id, String uuid, Integer major, Integer minor, Boolean trackable, Long convention_id) {
        this.id = id;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.trackable = trackable;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Integer getMajor() {
        return major;
    }

    public void setMajor(Integer major) {
        this.major = major;
    }

    public Integer getMinor() {
        return minor;
    }

    public void setMinor(Integer minor) {
        this.minor = minor;
    }

    public Boolean getTrackable() {
        return trackable;
    }

    public void setTrackable(Boolean trackable) {
        this.trackable = trackable;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
