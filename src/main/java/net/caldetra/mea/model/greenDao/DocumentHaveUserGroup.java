/*
 * Holds one row of the Document_have_UserGroup table, which pairs a document id with a user group
 * id under a convention id. There is no id field, so an instance is identified only by these three
 * values. DocumentHaveUserGroupDao binds and reads them in that order.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "Document_have_UserGroup".
 */
public class DocumentHaveUserGroup {
    private Long document_id;
    private Long userGroup_id;
    private Long convention_id;

    public DocumentHaveUserGroup() {
    }

    public DocumentHaveUserGroup(Long document_id, Long userGroup_id, Long convention_id) {
        this.document_id = document_id;
        this.userGroup_id = userGroup_id;
        this.convention_id = convention_id;
    }

    public Long getDocument_id() {
        return document_id;
    }

    public void setDocument_id(Long document_id) {
        this.document_id = document_id;
    }

    public Long getUserGroup_id() {
        return userGroup_id;
    }

    public void setUserGroup_id(Long userGroup_id) {
        this.userGroup_id = userGroup_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}
