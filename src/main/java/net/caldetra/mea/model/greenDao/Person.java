/*
 * Holds one row of the person table as a mutable object. PersonDao fills it from a cursor and
 * reads it when binding insert or update statements. The key is the String ID rather than a
 * generated number, so it has to be set before the entity is inserted. All other fields are
 * Strings or nullable wrappers, so SQL NULL survives as Java null. The full constructor takes
 * values in the table's column order, which PersonDao.readEntity relies on when it passes cursor
 * values by position.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "person".
 */
public class Person {

    /**
     * Primary key, kept in a TEXT column declared NOT NULL. PersonDao never generates it, so
     * SQLite rejects an insert while this is still null.
     */
    private String ID;
    private String title;
    private String firstname;
    private String lastname;
    private String comperatorFirstname;
    private String comperatorLastname;
    private String city;
    private String company;
    private String companyPosition;
    private String desc;
    private String fotoPath;
    private String thumbnailPath;
    private String email;
    /**
     * A String, unlike the Boolean fields that follow. It is stored in and read from a TEXT column
     * unchanged.
     */
    private String deleted;
    /**
     * favorite and needSync are kept in INTEGER columns as 1 for true and 0 for false. Null stays
     * NULL.
     */
    private Boolean favorite;
    private Boolean needSync;
    /**
     * Long values are stored in INTEGER columns exactly as given; nothing here converts or checks
     * them.
     */
    private Long personUnixTS;
    private Long setupCompleteUnixTS;
    private String xing;
    private String linkedIn;

    /**
     * Leaves every field null, ID included, so ID must be set before this object can be inserted.
     */
    public Person() {
    }

    /**
     * Sets only the key and leaves all other fields null.
     */
    public Person(String ID) {
        this.ID = ID;
    }

    /**
     * Parameter order matches PersonDao column indexes 0 to 19. Most parameters are String, so
     * moving one without changing readEntity would still compile but would put values into the
     * wrong fields.
     */
    public Person(String ID, String title, String firstname, String lastname, String comperatorFirstname, String comperatorLastname, String city, String company, String companyPosition, String desc, String fotoPath, String thumbnailPath, String email, String deleted, Boolean favorite, Boolean needSync, Long personUnixTS, Long setupCompleteUnixTS, String xing, String linkedIn) {
        this.ID = ID;
        this.title = title;
        this.firstname = firstname;
        this.lastname = lastname;
        this.comperatorFirstname = comperatorFirstname;
        this.comperatorLastname = comperatorLastname;
        this.city = city;
        this.company = company;
        this.companyPosition = companyPosition;
        this.desc = desc;
        this.fotoPath = fotoPath;
        this.thumbnailPath = thumbnailPath;
        this.email = email;
        this.deleted = deleted;
        this.favorite = favorite;
        this.needSync = needSync;
        this.personUnixTS = personUnixTS;
        this.setupCompleteUnixTS = setupCompleteUnixTS;
        this.xing = xing;
        this.linkedIn = linkedIn;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getComperatorFirstname() {
        return comperatorFirstname;
    }

    public void setComperatorFirstname(String comperatorFirstname) {
        this.comperatorFirstname = comperatorFirstname;
    }

    public String getComperatorLastname() {
        return comperatorLastname;
    }

    public void setComperatorLastname(String comperatorLastname) {
        this.comperatorLastname = comperatorLastname;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompanyPosition() {
        return companyPosition;
    }

    public void setCompanyPosition(String companyPosition) {
        this.companyPosition = companyPosition;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFotoPath() {
        return fotoPath;
    }

    public void setFotoPath(String fotoPath) {
        this.fotoPath = fotoPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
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

    public Long getPersonUnixTS() {
        return personUnixTS;
    }

    public void setPersonUnixTS(Long personUnixTS) {
        this.personUnixTS = personUnixTS;
    }

    public Long getSetupCompleteUnixTS() {
        return setupCompleteUnixTS;
    }

    public void setSetupCompleteUnixTS(Long setupCompleteUnixTS) {
        this.setupCompleteUnixTS = setupCompleteUnixTS;
    }

    public String getXing() {
        return xing;
    }

    public void setXing(String xing) {
        this.xing = xing;
    }

    public String getLinkedIn() {
        return linkedIn;
    }

    public void setLinkedIn(String linkedIn) {
        this.linkedIn = linkedIn;
    }

}
