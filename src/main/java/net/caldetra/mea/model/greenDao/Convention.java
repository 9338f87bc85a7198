/*
 * Plain data holder for one row of the lowercase convention table, which ConventionDao builds
 * through the full constructor or the setters. Apart from the Long id and userGroup_id, every
 * field is a String, including start, end, visibile and the is_ fields; none is converted or
 * checked here. It keeps no session, so persistence goes only through ConventionDao calls.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "convention".
 */
public class Convention {

    /**
     * Primary key. It is null until an insert, after which ConventionDao.updateKeyAfterInsert sets
     * it to the assigned row id.
     */
    private Long id;
    private String name;
    private String city;
    private String country;
    /**
     * start and end are kept as raw text, exactly as stored in the START and END TEXT columns.
     */
    private String start;
    private String end;
    private String feature_image;
    private String visibile;
    private String is_global;
    private String is_community;
    private String timezone;
    /**
     * userGroup_id is a plain Long; no related object is resolved from it here.
     */
    private Long userGroup_id;

    public Convention() {
    }

    public Convention(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the column order 0 to 11 in ConventionDao.readEntity, so both must
     * change together.
     */
    public Convention(Long id, String name, String city, String country, String start, String end, String feature_image, String visibile, String is_global, String is_community, String timezone, Long userGroup_id) {
        this.id = id;
        this.name = name;
        this.city = city;
        this.country = country;
        this.start = start;
        this.end = end;
        this.feature_image = feature_image;
        this.visibile = visibile;
        this.is_global = is_global;
        this.is_community = is_community;
        this.timezone = timezone;
        this.userGroup_id = userGroup_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getFeature_image() {
        return feature_image;
    }

    public void setFeature_image(String feature_image) {
        this.feature_image = feature_image;
    }

    public String getVisibile() {
        return visibile;
    }

    public void setVisibile(String visibile) {
        this.visibile = visibile;
    }

    public String getIs_global() {
        return is_global;
    }

    public void setIs_global(String is_global) {
        this.is_global = is_global;
    }

    public String getIs_community() {
        return is_community;
    }

    public void setIs_community(String is_community) {
        this.is_community = is_community;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Long getUserGroup_id() {
        return userGroup_id;
    }

    public void setUserGroup_id(Long userGroup_id) {
        this.userGroup_id = userGroup_id;
    }

}
