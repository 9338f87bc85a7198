/*
 * Plain holder for one row of ContextHint_have_UserGroup, made of three Long ids. It has no key of
 * its own and no session, so it offers no delete, update or refresh.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "ContextHint_have_UserGroup".
 */
public class ContextHintHaveUserGroup {
    /**
     * All three ids are nullable and are stored as SQL NULL when null.
     */
    private Long contextHint_id;
    private Long userGroup_id;
    private Long convention_id;

    public ContextHintHaveUserGroup() {
    }

    public ContextHintHaveUserGroup(Long contextHint_id, Long userGroup_id, Long convention_id) {
        this.contextHint_id = contextHint_id;
        this.userGroup_id = userGroup_id;
        this.convention_id = convention_id;
    }

    public Long getContextHint_id() {
        return contextHint_id;
    }

    public void setContextHint_id(Long contextHint_id) {
        this.contextHint_id = contextHint_id;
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
