/*
 * Plain holder for one INSTANCES row, read and written by InstancesDao; every field is a boxed
 * type so that a NULL column can be held as null.
 */
package net.caldetra.mea.model.marketDao;

/**
 * Entity mapped to table "INSTANCES".
 */
public class Instances {

    /**
     * Null until inserted; InstancesDao then sets it to the row id that SQLite assigns.
     */
    private Long id;
    private String icon;
    private String code;
    /**
     * Stored as INTEGER 1 or 0, and any non-zero value reads back as true.
     */
    private Boolean publicAccess;
    private String desc;
    private String name;
    private String url;
    /**
     * Stored as INTEGER; a null value is left unbound and so becomes NULL.
     */
    private Long lastAccess;

    public Instances() {
    }

    public Instances(Long id) {
        this.id = id;
    }

    /**
     * The argument order follows column indices 0 to 7, which readEntity relies on when it builds
     * an entity straight from a cursor row.
     */
    public Instances(Long id, String icon, String code, Boolean publicAccess, String desc, String name, String url, Long lastAccess) {
        this.id = id;
        this.icon = icon;
        this.code = code;
        this.publicAccess = publicAccess;
        this.desc = desc;
        this.name = name;
        this.url = url;
        this.lastAccess = lastAccess;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Boolean getPublicAccess() {
        return publicAccess;
    }

    public void setPublicAccess(Boolean publicAccess) {
        this.publicAccess = publicAccess;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getLastAccess() {
        return lastAccess;
    }

    public void setLastAccess(Long lastAccess) {
        this.lastAccess = lastAccess;
    }

}
