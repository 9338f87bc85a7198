/*
 * Plain data holder for one MENU_ITEMS row, keyed by menuItemId rather than id. Its fifteen
 * nullable fields map one-to-one onto columns in MenuItemsDao. It carries no DaoSession, so all
 * persistence goes through the DAO.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "MENU_ITEMS".
 */
public class MenuItems {

    /**
     * The primary key. It is null until the caller sets it or MenuItemsDao.updateKeyAfterInsert
     * fills it after an insert.
     */
    private Long menuItemId;
    private Long parentId;
    /**
     * Stored in an INTEGER column: bound with bindLong and read back with getInt.
     */
    private Integer position;
    private String label;
    private String type;
    private String icon;
    private String key;
    private String url;
    private String extern;
    /**
     * Stored as TEXT exactly as given; this class neither parses nor validates it.
     */
    private String json;
    private Long relatedId;
    /**
     * Held as a single String in a TEXT column; nothing in this class splits or parses it.
     */
    private String multipleRelatedIds;
    private String session;
    private String src;
    private Long convention_id;

    public MenuItems() {
    }

    public MenuItems(Long menuItemId) {
        this.menuItemId = menuItemId;
    }

    /**
     * Parameter order is the column order. MenuItemsDao.readEntity calls this constructor with
     * cursor columns offset+0 to offset+14 in sequence, so reordering parameters here swaps fields
     * on load. Several neighbours share a type (label, type, icon and key are all String), so such
     * a swap would still compile.
     */
    public MenuItems(Long menuItemId, Long parentId, Integer position, String label, String type, String icon, String key, String url, String extern, String json, Long relatedId, String multipleRelatedIds, String session, String src, Long convention_id) {
        this.menuItemId = menuItemId;
        this.parentId = parentId;
        this.position = position;
        this.label = label;
        this.type = type;
        this.icon = icon;
        this.key = key;
        this.url = url;
        this.extern = extern;
        this.json = json;
        this.relatedId = relatedId;
        this.multipleRelatedIds = multipleRelatedIds;
        this.session = session;
        this.src = src;
        this.convention_id = convention_id;
    }

    public Long getMenuItemId() {
        return menuItemId;
    }

    public void setMenuItemId(Long menuItemId) {
        this.menuItemId = menuItemId;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtern() {
        return extern;
    }

    public void setExtern(String extern) {
        this.extern = extern;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public Long getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(Long relatedId) {
        this.relatedId = relatedId;
    }

    public String getMultipleRelatedIds() {
        return multipleRelatedIds;
    }

    public void setMultipleRelatedIds(String multipleRelatedIds) {
        this.multipleRelatedIds = multipleRelatedIds;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
