/*
 * Represents one chat message row, holding sender, receiver, partner id, text, read flag,
 * timestamp, names and convention id, keyed by messageID. Once a DAO attaches it through
 * __setDaoSession, it keeps the session and its ChatDao; delete, update and refresh need that DAO,
 * and getPartnerEntity uses the session to load the partner Person by the partner string. The
 * loaded Person is cached together with the key it was loaded for, and setPartnerEntity updates
 * the partner id and that cache together.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "chat".
 */
public class Chat {

    /**
     * Primary key; ChatDao sets it from the new row id after an insert.
     */
    private Long messageID;
    private String fromID;
    private String toID;
    private String partner;
    private String text;
    /**
     * Boxed so an unknown read state stays null; the DAO stores it as 1 or 0.
     */
    private Boolean readMsg;
    private Long unix_ts;
    private String firstname;
    private String lastname;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ChatDao myDao;

    /**
     * Cached Person for partner; reused only while partnerEntity__resolvedKey still matches the
     * current partner field.
     */
    private Person partnerEntity;

    /**
     * The partner key the cached Person was loaded for; null means nothing has been loaded yet.
     */
    private transient String partnerEntity__resolvedKey;

    public Chat() {
    }

    public Chat(Long messageID) {
        this.messageID = messageID;
    }

    /**
     * Parameter order equals the table's column order, so ChatDao.readEntity can build a message
     * in one call.
     */
    public Chat(Long messageID, String fromID, String toID, String partner, String text, Boolean readMsg, Long unix_ts, String firstname, String lastname, Long convention_id) {
        this.messageID = messageID;
        this.fromID = fromID;
        this.toID = toID;
        this.partner = partner;
        this.text = text;
        this.readMsg = readMsg;
        this.unix_ts = unix_ts;
        this.firstname = firstname;
        this.lastname = lastname;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null also clears myDao, which leaves the entity detached.
        myDao = daoSession != null ? daoSession.getChatDao() : null;
    }

    public Long getMessageID() {
        return messageID;
    }

    public void setMessageID(Long messageID) {
        this.messageID = messageID;
    }

    public String getFromID() {
        return fromID;
    }

    public void setFromID(String fromID) {
        this.fromID = fromID;
    }

    public String getToID() {
        return toID;
    }

    public void setToID(String toID) {
        this.toID = toID;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        // Changing the partner id directly keeps the cached Person until the next getPartnerEntity
        // call sees a different key and reloads.
        this.partner = partner;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Boolean getReadMsg() {
        return readMsg;
    }

    public void setReadMsg(Boolean readMsg) {
        this.readMsg = readMsg;
    }

    public Long getUnix_ts() {
        return unix_ts;
    }

    public void setUnix_ts(Long unix_ts) {
        this.unix_ts = unix_ts;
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

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Person getPartnerEntity() {
        String __key = this.partner;
        // Reloads when nothing is cached or when the cached key is not the same reference as the
        // current partner string.
        if (partnerEntity__resolvedKey == null || partnerEntity__resolvedKey != __key) {
            __throwIfDetached();
            PersonDao targetDao = daoSession.getPersonDao();
            // The load runs outside the lock; only storing the result and its key is synchronized,
            // so the two are updated together.
            Person partnerEntityNew = targetDao.load(__key);
            synchronized (this) {
                partnerEntity = partnerEntityNew;
            	partnerEntity__resolvedKey = __key;
            }
        }
        return partnerEntity;
    }

    public void setPartnerEntity(Person partnerEntity) {
        synchronized (this) {
            this.partnerEntity = partnerEntity;
            // A null Person clears the partner id; otherwise the id comes from the Person, and
            // recording it as the resolved key keeps the next get from reloading.
            partner = partnerEntity == null ? null : partnerEntity.getID();
            partnerEntity__resolvedKey = partner;
        }
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        // Throws DaoException before touching myDao if the entity was never attached.
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
    * Entity must attached to an entity context.
    */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
    * Entity must attached to an entity context.
    */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
