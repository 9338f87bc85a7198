/*
 * Holds one row of the exhibitors table: an id, a name, a picture link, favorite and needSync
 * flags, and a convention id. ExhibitorDao reads and writes it through the constructors and
 * accessors.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "exhibitors".
 */
public class Exhibitor {

    private Long id;
    private String name;
    private String picturelink;
    /**
     * Boxed Boolean, so an unset flag stays null; ExhibitorDao stores true as 1 and false as 0.
     */
    private Boolean favorite;
    private Boolean needSync;
    private Long convention_id;

    public Exhibitor() {
    }

    /**
     * Sets only the key and leaves every other field null.
     */
    public Exhibitor(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the cursor column order that ExhibitorDao.readEntity passes in.
     */
    public Exhibitor(Long id, String name, String picturelink, Boolean favorite, Boolean needSync, Long convention_id) {
        this.id = id;
        this.name = name;
        this.picturelink = picturelink;
        this.favorite = favorite;
        this.needSync = needSync;
        this.convention_id = convention_id;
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

    public String getPicturelink() {
        return picturelink;
    }

    public void setPicturelink(String picturelink) {
        this.picturelink = picturelink;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public Boolean getNeedSync() {
        return needSync;
    }

    public void setNeedSync(Boolean needSync) {
        this.needSync = needSync;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
