/*
 * Holds one row of the SPONSOR table as nullable boxed fields, so a column with no value is null
 * rather than zero. SponsorDao fills it from a cursor row through the six-argument constructor or
 * the setters, and reads the getters when binding insert and update statements.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "SPONSOR".
 */
public class Sponsor {

    /**
     * Null until the row is inserted; SponsorDao then stores the new row id here through setId.
     */
    private Long id;
    private String link;
    private String pic;
    private Long category_id;
    /**
     * Kept as Integer, but SponsorDao binds it as a long and reads it back with getInt.
     */
    private Integer position;
    private Long convention_id;

    public Sponsor() {
    }

    public Sponsor(Long id) {
        this.id = id;
    }

    public Sponsor(Long id, String link, String pic, Long category_id, Integer position, Long convention_id) {
        this.id = id;
        this.link = link;
        this.pic = pic;
        this.category_id = category_id;
        this.position = position;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public Long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(Long category_id) {
        this.category_id = category_id;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
