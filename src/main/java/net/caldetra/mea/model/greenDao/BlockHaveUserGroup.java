/*
 * Holds one row of a link table: a block id, a user group id and a convention id, each a nullable
 * Long, with plain getters and setters and no session or relation support.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "Block_have_UserGroup".
 */
public class BlockHaveUserGroup {
    private Long block_id;
    private Long userGroup_id;
    private Long convention_id;

    public BlockHaveUserGroup() {
    }

    /**
     * Argument order matches the column order BlockHaveUserGroupDao.readEntity reads, so a row
     * becomes an object in one constructor call.
     */
    public BlockHaveUserGroup(Long block_id, Long userGroup_id, Long convention_id) {
        this.block_id = block_id;
        this.userGroup_id = userGroup_id;
        this.convention_id = convention_id;
    }

    public Long getBlock_id() {
        return block_id;
    }

    public void setBlock_id(Long block_id) {
        this.block_id = block_id;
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
