/*
 * Shared base for query helpers: it takes the greenDAO session and global preferences at
 * construction and works out which user groups the logged-in profile belongs to. Membership is the
 * profile's own group IDs plus each ancestor reached by following GroupIsInGroup parent links
 * recursively. The result comes as strings, as longs, or as a comma-joined list ready to paste
 * into an SQL IN clause. Subclasses can also list the direct children of a group.
 */
package net.caldetra.mea.database.customQueries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.GroupIsInGroup;
import net.caldetra.mea.model.greenDao.GroupIsInGroupDao;
import net.caldetra.mea.settings.GlobalPreferences;

public abstract class BaseQueries {
    private static final String TAG = BaseQueries.class.getSimpleName();

    protected DaoSession mDaoSession;
    protected GlobalPreferences mGlobalPrefs;

    /**
     * Per-instance caches that both lookups clear and refill on every call, each guarded by
     * synchronizing on the list itself.
     */
    private List<String> sUserGroups = new ArrayList<>();
    private List<Long> sUserGroupsLong = new ArrayList<>();

    public BaseQueries(){
        mDaoSession = DatabaseController.getDaoSession();
        mGlobalPrefs = GlobalPreferences.getInstance();
    }

    /**
     * Returns the IDs of groups whose membership row names groupID as parent, each ID once; empty
     * if the group has no children.
     */
    protected List<Long> getChildGroup(long groupID){
        List<Long> childs = new ArrayList<>();

        List<GroupIsInGroup> groupIsInGroupList = mDaoSession.getGroupIsInGroupDao().queryBuilder().where(GroupIsInGroupDao.Properties.ParentID.eq(groupID)).build().list();

        for (GroupIsInGroup current : groupIsInGroupList){
            if (!childs.contains(current.getGroupID())){
                childs.add(current.getGroupID());
            }
        }
        return childs;
    }

    /**
     * Joins the resolved IDs with commas, e.g. ["3", "7"] gives "3,7". It works on a copy, so the
     * cached field is untouched, and with no groups (or nobody logged in) it yields "0", so the IN
     * (...) list is never empty.
     */
    protected String getUserGroupsForQueries(){
        List<String> groups = new ArrayList<>();
        groups.addAll(getUserGroupsString());

        StringBuilder stringBuilder = new StringBuilder();
        if (groups.size() == 0){
            groups.add("0");
        }
        for (int i = 0; i < groups.size(); i++){
            stringBuilder.append(groups.get(i));
            if (i < groups.size() - 1){
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }


    /**
     * Recomputes on each call: the profile's groups plus the parent ID of each row from the
     * recursive walk, deduplicated through a HashSet, so order is lost. It returns the shared
     * field itself, which the next call clears and refills; when logged out the list comes back
     * empty.
     */
    public List<String> getUserGroupsString(){
        synchronized (sUserGroups) {
            sUserGroups.clear();
            if (sUserGroups.isEmpty() && SessionController.getInstance().isLoggedIn()) {

                Profile currentProfile = SessionController.getInstance().getLoginData().getProfile();
                List<GroupIsInGroup> all;

                sUserGroups.addAll(currentProfile.getGroups());

                all = getGroupsFromGroupsSoundaBitSillyButWorks(currentProfile.getGroups());

                for (GroupIsInGroup groupIsInGroup : all) {
                    sUserGroups.add(String.valueOf(groupIsInGroup.getParentID()));
                }

                Set<String> set = new HashSet<>(sUserGroups);
                sUserGroups.clear();
                sUserGroups.addAll(set);
            }

            return sUserGroups;
        }
    }

    /**
     * Loads membership rows whose group is in groups, then recurses on each row's non-null parent
     * and appends what it finds. Example: with 5 in 2, 2 in 1, and no parent row for 1, input
     * ["5"] yields rows 5→2 and 2→1.
     */
    private List<GroupIsInGroup> getGroupsFromGroupsSoundaBitSillyButWorks(List<String> groups){
        List<GroupIsInGroup> helper = new ArrayList<>();
        List<GroupIsInGroup> groupIsInGroupList = mDaoSession.getGroupIsInGroupDao().queryBuilder().where(GroupIsInGroupDao.Properties.GroupID.in(groups)).build().list();

        for (GroupIsInGroup groupIsInGroup : groupIsInGroupList){
            if (groupIsInGroup.getParentID() != null){
                helper.addAll(getGroupsFromGroupsSoundaBitSillyButWorks(Arrays.asList(String.valueOf(groupIsInGroup.getParentID()))));
            }
        }
        groupIsInGroupList.addAll(helper);
        return groupIsInGroupList;
    }

    /**
     * Same resolution as getUserGroupsString but as Long values; Long.valueOf throws
     * NumberFormatException if a profile group ID is not numeric.
     */
    public List<Long> getUserGroupsLong() {
        synchronized (sUserGroupsLong) {
            sUserGroupsLong.clear();
            if (sUserGroupsLong.isEmpty() && SessionController.getInstance().isLoggedIn()) {

                Profile currentProfile = SessionController.getInstance().getLoginData().getProfile();
                List<GroupIsInGroup> all;

                for (String current : currentProfile.getGroups()) {
                    sUserGroupsLong.add(Long.valueOf(current));
                }

                all = getGroupsFromGroupsSoundaBitSillyButWorks(currentProfile.getGroups());

                for (GroupIsInGroup groupIsInGroup : all) {
                    sUserGroupsLong.add(groupIsInGroup.getParentID());
                }

                Set<Long> set = new HashSet<>(sUserGroupsLong);
                set.remove(null); // a root group has no parent; a null id breaks the IN (...) binding
                sUserGroupsLong.clear();
                sUserGroupsLong.addAll(set);
            }

            return sUserGroupsLong;
        }
    }

}
