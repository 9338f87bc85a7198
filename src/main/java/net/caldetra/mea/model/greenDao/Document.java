/*
 * Holds one row of the DOCUMENT table: file and display name strings, a size and a timestamp as
 * Long values, and links to an event and a convention by id. Every field is boxed, so a NULL
 * column reads back as null. DocumentDao binds and reads the fields in declaration order.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "DOCUMENT".
 */
public class Document {

    /**
     * Null before the first insert lets SQLite choose the key, which DocumentDao then writes back
     * here.
     */
    private Long id;
    private String document_file;
    private String document_name;
    private Long document_size;
    private Long document_ts;
    /**
     * Stores only the id of the related event; no object reference is kept or loaded here.
     */
    private Long event_id;
    private Long convention_id;

    public Document() {
    }

    public Document(Long id) {
        this.id = id;
    }

    public Document(Long id, String document_file, String document_name, Long document_size, Long document_ts, Long event_id, Long convention_id) {
        this.id = id;
        this.document_file = document_file;
        this.document_name = document_name;
        this.document_size = document_size;
        this.document_ts = document_ts;
        this.event_id = event_id;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDocument_file() {
        return document_file;
    }

    public void setDocument_file(String document_file) {
        this.document_file = document_file;
    }

    public String getDocument_name() {
        return document_name;
    }

    public void setDocument_name(String document_name) {
        this.document_name = document_name;
    }

    public Long getDocument_size() {
        return document_size;
    }

    public void setDocument_size(Long document_size) {
        this.document_size = document_size;
    }

    public Long getDocument_ts() {
        return document_ts;
    }

    public void setDocument_ts(Long document_ts) {
        this.document_ts = document_ts;
    }

    public Long getEvent_id() {
        return event_id;
    }

    public void setEvent_id(Long event_id) {
        this.event_id = event_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
