/*
 * Holds one GROUP_IS_IN_GROUP row pairing a group id with a parent id. Both are boxed so a missing
 * value stays null, and the class has only accessors and no logic.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "GROUP_IS_IN_GROUP".
 */
public class GroupIsInGroup {
    private Long groupID;
    private Long parentID;

    public GroupIsInGroup() {
    }

    public GroupIsInGroup(Long groupID, Long parentID) {
        this.groupID = groupID;
        this.parentID = parentID;
    }

    public Long getGroupID() {
        return groupID;
    }

    public void setGroupID(Long groupID) {
        this.groupID = groupID;
    }

    public Long getParentID() {
        return parentID;
    }

    public void setParentID(Long parentID) {
        this.parentID = parentID;
    }

}
