/*
 * Holds one photo row: a Long id that its DAO uses as the row key, a thumbnail string, an Integer
 * position and a convention_id. All fields are boxed and may be null. The single-argument
 * constructor sets only id, and a null id before insert lets the database assign one.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "PHOTO".
 */
public class Photo {

    private Long id;
    private String thumbnail;
    private Integer position;
    private Long convention_id;

    public Photo() {
    }

    public Photo(Long id) {
        this.id = id;
    }

    public Photo(Long id, String thumbnail, Integer position, Long convention_id) {
        this.id = id;
        this.thumbnail = thumbnail;
        this.position = position;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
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
