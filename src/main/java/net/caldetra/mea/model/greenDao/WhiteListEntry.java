/*
 * Holds one WHITE_LIST_ENTRY row: a nullable numeric key and a URL string. It keeps no DAO
 * session, so it cannot load related data or save itself.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "WHITE_LIST_ENTRY".
 */
public class WhiteListEntry {

    private Long id;
    private String url;

    public WhiteListEntry() {
    }

    public WhiteListEntry(Long id) {
        this.id = id;
    }

    public WhiteListEntry(Long id, String url) {
        this.id = id;
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
