/*
 * Answers convention reads and cleanup against the greenDAO session: which conventions the
 * signed-in user may see, their timezones, per-member convention profiles, and full deletion of a
 * convention's rows. The visibility queries share one rule set. A row must be marked visible and
 * either have no user group or, when login data carries a profile, belong to one of the groups
 * from getUserGroupsLong. The current convention from GlobalPreferences drives most queries, both
 * as a filter and as part of profile keys. Deletion walks every DAO, removes rows keyed to the
 * convention ids, then resets that convention's sync, version and timestamp preferences.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.model.greenDao.ConventionDao;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class ConventionQueries extends BaseQueries {
    /**
     * Created lazily on the first getInstance call and then reused, so the DAO fields below are
     * bound when that first call happens.
     */
    private static ConventionQueries sInstance;
    /**
     * Read during construction, and the next field dereferences it at once, so DatabaseController
     * must already hold a session when getInstance is first called.
     */
    protected DaoSession mDaoSession = DatabaseController.getDaoSession();
    protected ConventionDao mConventionDao = mDaoSession.getConventionDao();
    protected ConventionProfileDao mConventionProfileDao = mDaoSession.getConventionProfileDao();

    public static ConventionQueries getInstance() {
        if(sInstance == null){
            sInstance = new ConventionQueries();
        }
        return sInstance;
    }

    private ConventionQueries(){

    }

    /**
     * Returns true when the convention with this id exists, is marked visible and passes the group
     * rule. With a logged-in profile its UserGroup_id must be null or one of the user's groups;
     * otherwise it must be null. For example, a convention in group 7 matches a user in groups 3
     * and 7, but is hidden when nobody is logged in.
     */
    public boolean hasConventionAccess(long conventionId){
        QueryBuilder<Convention> queryBuilder = mConventionDao.queryBuilder();
        Profile currentProfile = null;

        if(SessionController.getInstance().getLoginData() != null){
            currentProfile = SessionController.getInstance().getLoginData().getProfile();
        }

        queryBuilder.where(ConventionDao.Properties.Id.eq(conventionId));
        queryBuilder.where(ConventionDao.Properties.Visibile.eq("yes"));

        if(currentProfile != null){
            List<Long> groupIds = new ArrayList<>();
            groupIds.addAll(getUserGroupsLong());
            // greenDAO joins the two conditions as one OR clause and ANDs it with the conditions
            // added earlier.
            queryBuilder.whereOr(ConventionDao.Properties.UserGroup_id.in(groupIds), ConventionDao.Properties.UserGroup_id.isNull());
        }else {
            queryBuilder.where(ConventionDao.Properties.UserGroup_id.isNull());
        }
        // The matching entities are loaded only to be counted; any count above zero grants access.
        return queryBuilder.list().size() > 0;
    }

    /**
     * Gets the timezone from the given convention
     *
     * @param conventionId convention to look up, or null for the device default
     * @return Timezone (ID).
     */
    public String getConventionTimezone(@Nullable Long conventionId) {
        if (conventionId == null) {
            return TimeZone.getDefault().getID();
        }
        // unique() returns null when nothing matches; the device default zone is used then.
        Convention convention = mConventionDao.queryBuilder()
                .where(ConventionDao.Properties.Id.eq(conventionId))
                .unique();
        return convention != null ? convention.getTimezone() : TimeZone.getDefault().getID();
    }

    /**
     * Gets the timezone from the current convention
     *
     * @return Timezone (ID).
     */
    public String getConventionTimezone() {
        // A null current convention falls through to the device default zone.
        return getConventionTimezone(
                GlobalPreferences.getInstance().getCurrentConventionLong());
    }

    /**
     * Reads the id column of every row in the convention table with a raw query, in whatever order
     * SQLite returns them; an empty table yields an empty list.
     */
    public List<Long> getAllConventionIds(){
        List<Long> ids = new ArrayList<>();
        String select = "SELECT " + ConventionDao.Properties.Id.columnName + " FROM " + "convention";
        Cursor cursor = mDaoSession.getDatabase().rawQuery(select, null);
        if ((cursor != null) && (!cursor.isClosed())) {
            if (cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }

            // The cursor is closed once it has been read; a null or already closed cursor skips
            // the loop and the empty list is returned.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * Same scan as getAllConventionIds, but keeps only ids whose sync flag is set in the
     * preferences, looked up by the id as a decimal string, so id 42 is checked under "42".
     */
    public List<Long> getAllSyncConventions(){
        List<Long> ids = new ArrayList<>();
        String select = "SELECT " + ConventionDao.Properties.Id.columnName + " FROM " + "convention";
        Cursor cursor = mDaoSession.getDatabase().rawQuery(select, null);
        if ((cursor != null) && (!cursor.isClosed())) {
            if (cursor.moveToFirst()) {
                do {
                    if(mGlobalPrefs.isConventionSync(String.valueOf(cursor.getLong(0)))){
                        ids.add(cursor.getLong(0));
                    }
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * The profile key is the current convention id string followed directly by the member id, so
     * convention "12" and member "345" give "12345". A new row takes the chat and email flags from
     * the profile only while a session is logged in, and empty strings otherwise, plus fixed
     * defaults for the other columns. An existing row has both flags overwritten regardless of
     * login state.
     */
    public void updateConventionProfileOptionalSettings(Profile userprofile) {
        // create the convention profile if missing, otherwise update its chat and email flags
        ConventionProfile conventionProfile = mConventionProfileDao.load(GlobalPreferences.getInstance().getCurrentConventionString() + userprofile.getMemberId());
        if(conventionProfile == null){
            conventionProfile = new ConventionProfile(
                GlobalPreferences.getInstance().getCurrentConventionString() + userprofile.getMemberId(),
                (SessionController.getInstance().isLoggedIn())? userprofile.getChat() : "",
                (SessionController.getInstance().isLoggedIn()) ? userprofile.getEmailFlag() : "",
                "0",
                null,
                0,
                null,
                null,
                "null",
                0,
                0,
                "",
                userprofile.getMemberId(),
                GlobalPreferences.getInstance().getCurrentConventionLong()
            );
            mConventionProfileDao.insert(conventionProfile);

        }else {
            conventionProfile.setChat_allowed(userprofile.getChat());
            conventionProfile.setEmail_allowed(userprofile.getEmailFlag());
            mConventionProfileDao.update(conventionProfile);
        }
    }

    /**
     * Get the convention profile from the person
     *
     * @param memberId person to look up
     * @return convention profile for the current convention
     */
    public ConventionProfile getConventionProfile(String memberId) {
        // Matches on the person and current convention columns rather than on the concatenated
        // key. greenDAO's unique() returns null when nothing matches and throws if more than one
        // row matches.
        return mConventionProfileDao.queryBuilder().where(
                            ConventionProfileDao.Properties.Person_id.eq(memberId),
                            ConventionProfileDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()))
                             .unique();
    }

    /**
     * Adds conventionprofile data to the userprofile
     * (tags, chat and email flags)
     * @param userprofile profile to extend
     * @return profile with conventionprofile data
     */
    public Profile addConventionProfileToProfile(Profile userprofile) {
        Log.w("ConventionQueries", "addConventionProfileToProfile");
        // This may be null. The chat and email flags are then set to null below.
        ConventionProfile conventionProfile = getConventionProfile(userprofile.getMemberId());

        // With matchmaking on, the has-tags and search-tags lists are rebuilt from the person's
        // ownTag and searchTag tags as id strings; with it off, both lists are set to null.
        if(GlobalPreferences.getInstance().getMatchmakingEnabled()){
            PersonQueries personQueries = new PersonQueries();
            List<String> hastagIds = new ArrayList<>();
            List<String> searchTagIds = new ArrayList<>();
            for(Tag currentTag : personQueries.getTagsFromPerson(userprofile.getMemberId(), "ownTag")){
                hastagIds.add(String.valueOf(currentTag.getId()));
            }
            userprofile.setHasTags(hastagIds);

            for(Tag currentTag : personQueries.getTagsFromPerson(userprofile.getMemberId(), "searchTag")){
                searchTagIds.add(String.valueOf(currentTag.getId()));
            }
            userprofile.setSearchTags(searchTagIds);
        }else {
            userprofile.setSearchTags(null);
            userprofile.setHasTags(null);
        }

        // Each flag is copied only when its feature is enabled and is nulled otherwise, so the
        // returned profile, which is the same object that was passed in, carries only the active
        // features.
        if(GlobalPreferences.getInstance().getChatEnabled()){
            userprofile.setChat(conventionProfile != null ? conventionProfile.getChat_allowed() : null);
        }else {
            userprofile.setChat(null);
        }

        if(GlobalPreferences.getInstance().getUserProfileEmailEnabled()){
            userprofile.setEmailFlag(conventionProfile != null ? conventionProfile.getEmail_allowed() : null);
        }else {
            userprofile.setEmailFlag(null);
        }
        return userprofile;
    }

    /**
     * Upcoming conventions come first in their own order, then past ones; when a current
     * convention is selected, neither list includes it.
     */
    public List<Convention> getConventionList(){
        List<Convention> res = new ArrayList<>();
        res.addAll(getUpcomingConventions());
        res.addAll(getPastConventions());
        return res;
    }

    @Deprecated
    public List<Convention> getPastConventions(){
        // An empty id list means no id filter, so every convention that passes the other rules is
        // returned.
        return getPastConventions(new ArrayList<>());
    }

    @Deprecated
    public List<Convention> getUpcomingConventions(){
        return getUpcomingConventions(new ArrayList<>());
    }

    /**
     * A non-empty ids list limits results to those ids; an empty one adds no id filter. With a
     * current convention selected, that convention is excluded and only non-global rows qualify;
     * without one, only global rows qualify. Rows also need a start and end other than "null",
     * visibility, non-community status and the group rule.
     */
    public List<Convention> getUpcomingConventions(List<Long> ids){
        String now = Format.DAY_FORMAT.format(new Date());
        QueryBuilder<Convention> queryBuilder = mConventionDao.queryBuilder();
        Profile currentProfile = null;

        if(SessionController.getInstance().getLoginData() != null){
            currentProfile = SessionController.getInstance().getLoginData().getProfile();
        }
        if(ids.size() > 0){
            queryBuilder.where(ConventionDao.Properties.Id.in(ids));
        }
        if(GlobalPreferences.getInstance().getCurrentConventionLong() != null){
            queryBuilder.where(ConventionDao.Properties.Id.notEq(GlobalPreferences.getInstance().getCurrentConventionLong()));
            queryBuilder.where(ConventionDao.Properties.Is_global.eq("no"));
        }else {
            queryBuilder.where(ConventionDao.Properties.Is_global.eq("yes"));
        }
        // Start and End are compared with the text "null", not with SQL NULL; a row whose column
        // is SQL NULL also fails this test.
        queryBuilder.where(ConventionDao.Properties.Start.notEq("null"), ConventionDao.Properties.End.notEq("null"));
        // End is compared as text with today's DAY_FORMAT string, so the split between upcoming
        // and past follows the text order of that format. A convention ending today counts as
        // upcoming because the test is >=.
        queryBuilder.where(new WhereCondition.PropertyCondition(ConventionDao.Properties.End, ">=?", now));
        queryBuilder.where(ConventionDao.Properties.Visibile.eq("yes"));
        queryBuilder.where(ConventionDao.Properties.Is_community.eq("no"));

        if(currentProfile != null){
            List<Long> groupIds = new ArrayList<>();
            groupIds.addAll(getUserGroupsLong());
            queryBuilder.whereOr(ConventionDao.Properties.UserGroup_id.in(groupIds), ConventionDao.Properties.UserGroup_id.isNull());
        }else {
            queryBuilder.where(ConventionDao.Properties.UserGroup_id.isNull());
        }

        // Earliest start first, with ties broken by end and then by case-insensitive name.
        queryBuilder.orderRaw("start ASC, end ASC, lower(name) ASC");
        return queryBuilder.list();
    }

    /**
     * Mirrors getUpcomingConventions with the end test reversed, so for the same day string each
     * row that passes the shared filters lands in only one of the two lists.
     */
    public List<Convention> getPastConventions(List<Long> ids){
        String now = Format.DAY_FORMAT.format(new Date());
        QueryBuilder<Convention> queryBuilder = mConventionDao.queryBuilder();
        Profile currentProfile = null;

        if(SessionController.getInstance().getLoginData() != null){
            currentProfile = SessionController.getInstance().getLoginData().getProfile();
        }
        if(ids.size() > 0){
            queryBuilder.where(ConventionDao.Properties.Id.in(ids));
        }
        if(GlobalPreferences.getInstance().getCurrentConventionLong() != null){
            queryBuilder.where(ConventionDao.Properties.Id.notEq(GlobalPreferences.getInstance().getCurrentConventionLong()));
            queryBuilder.where(ConventionDao.Properties.Is_global.eq("no"));
        }else {
            queryBuilder.where(ConventionDao.Properties.Is_global.eq("yes"));
        }
        queryBuilder.where(ConventionDao.Properties.Start.notEq("null"), ConventionDao.Properties.End.notEq("null"));
        queryBuilder.where(new WhereCondition.PropertyCondition(ConventionDao.Properties.End, "<?", now));
        queryBuilder.where(ConventionDao.Properties.Visibile.eq("yes"));
        queryBuilder.where(ConventionDao.Properties.Is_community.eq("no"));
        if(currentProfile != null){
            List<Long> groupIds = new ArrayList<>();
            groupIds.addAll(getUserGroupsLong());
            queryBuilder.whereOr(ConventionDao.Properties.UserGroup_id.in(groupIds), ConventionDao.Properties.UserGroup_id.isNull());
        }else {
            queryBuilder.where(ConventionDao.Properties.UserGroup_id.isNull());
        }
        // Most recently ended first; lower(name) and then name give a fixed order for names that
        // differ only in case.
        queryBuilder.orderRaw("end DESC, lower(name) ASC, name ASC");
        return queryBuilder.list();
    }

    /**
     * Lists visible, global community rows under the group rule, sorted by case-insensitive name;
     * unlike the convention lists, it ignores the current convention and dates.
     */
    public List<Convention> getCommunities(){
        Format.DAY_FORMAT.format(new Date());
        QueryBuilder<Convention> queryBuilder = mConventionDao.queryBuilder();
        Profile currentProfile = null;

        if(SessionController.getInstance().getLoginData() != null){
            currentProfile = SessionController.getInstance().getLoginData().getProfile();
        }

        queryBuilder.where(ConventionDao.Properties.Visibile.eq("yes"));
        queryBuilder.where(ConventionDao.Properties.Is_global.eq("yes"));
        queryBuilder.where(ConventionDao.Properties.Is_community.eq("yes"));

        if(currentProfile != null){
            List<Long> groupIds = new ArrayList<>();
            groupIds.addAll(getUserGroupsLong());
            queryBuilder.whereOr(ConventionDao.Properties.UserGroup_id.in(groupIds), ConventionDao.Properties.UserGroup_id.isNull());
        }else {
            queryBuilder.where(ConventionDao.Properties.UserGroup_id.isNull());
        }

        queryBuilder.orderRaw("lower(name) ASC");
        return queryBuilder.list();
    }

    /**
     * Empties every table in the session. The method lock serialises callers on this instance, and
     * the session lock also serialises with other code that synchronises on the same session
     * object. Preferences are not touched.
     */
    public synchronized void deleteMeaContent() {
        synchronized (mDaoSession) {
            for (AbstractDao dao : mDaoSession.getAllDaos()) {
                dao.deleteAll();
            }
        }
    }

    public void deleteAllConventions() {
        // Deletes every convention id currently in the table, together with the related rows and
        // per-convention preferences.
        deleteConventionAndAllRelations(getAllConventionIds());
    }

    public void deleteConventionAndAllRelations(Long conventionId) {
        List<Long> deleteConventionId = new ArrayList<>();
        deleteConventionId.add(conventionId);
        deleteConventionAndAllRelations(deleteConventionId);
    }

    /**
     * Removes conventions from Database.
     * Includes all related Entities.
     *
     * @param deletedList conventions to delete
     */
    public void deleteConventionAndAllRelations(List<Long> deletedList) {
        Log.e(ConventionQueries.class.getSimpleName(), "deleteConventionAndAllRelations");
        // Every DAO is handed the whole list; tables without a convention id column are left
        // untouched, and the helper's status result is not checked.
        for (AbstractDao<?, ?> dao : mDaoSession.getAllDaos()) {

            deleteConventionRelatedEntities(deletedList, dao);
        }
        // Preference resets run after the row deletes and for every id given, even when no table
        // held rows for it; a removed convention gets versions of -1 and an empty menu timestamp.
        for (Long conventionID : deletedList) {
//            delete conventionconfig sync
            mGlobalPrefs.setConventionConfigSync(false, String.valueOf(conventionID));
//            delete convention sync
            mGlobalPrefs.setConventionSync(false, String.valueOf(conventionID));
//            delete versionConfig
            mGlobalPrefs.setVersionConfig(-1, String.valueOf(conventionID));
//            delete offlineVersion
            mGlobalPrefs.setVersionOffline(-1, String.valueOf(conventionID));
//            delete menuTimeStamp
            mGlobalPrefs.setMenuTimestamp("", String.valueOf(conventionID));
        }
    }

    /**
     * This function deletes all entries, which have a matching convention id.
     *
     * @param conventionIds conventions whose entries are deleted
     * @param dao table to delete from
     * @return 0 if a delete succeeded, otherwise -1
     */
    private <T> int deleteConventionRelatedEntities(List<Long> conventionIds, AbstractDao<T, ?> dao) {
        // Stays -1 unless at least one delete query runs without throwing; a later failure does
        // not set it back.
        int result = -1;

        //Get Table Properties. Used to get specific column, for later comparison.
        Property[] daoProperties = dao.getProperties();
        //Getting table name. Just for testing purpose.
        String daoname = dao.getTablename();
        Log.d("DeleteConvention", daoname + " will be deleted");
        //Property, which will be identifier for every element.
        Property conventionProperty = null;

        boolean conventionPropertyExists = false;
        //Check if Table Property object is convention id. If it is, will get all related entries.
        for (Property property : daoProperties) {
            // The column is recognised by property name, either convention_id or
            // currentConventionId; if a table had both, the one listed later wins.
            if (property.name.equals("convention_id") || property.name.equals("currentConventionId")) {
                conventionProperty = property;
                conventionPropertyExists = true;
            }
        }
        //Checks, if there is a Convention_ID column in data matrix.
        if (conventionPropertyExists) {
            for (Long current : conventionIds) {
                //Creates Querybuilder, to later get elements, that have to be deleted.
                QueryBuilder<T> queryBuilder = dao.queryBuilder();
                //Select entries whose convention id matches.
                queryBuilder.where(conventionProperty.eq(current));
                //Creates DeleteQuery out of QueryBuilder.
                DeleteQuery<T> deleteQuery = queryBuilder.buildDelete();
                // The convention's sync flag is cleared before each table's delete, once for every
                // table that has a convention column.
                if(GlobalPreferences.getInstance().isConventionSync(String.valueOf(current))){
                    GlobalPreferences.getInstance().setConventionSync(false, String.valueOf(current));
                }
                //Executing deleting query, after this still working with DeleteQuery<T> is not supported.
                try {
                    // greenDAO runs the DELETE in SQL without detaching entities from the
                    // session's identity scope, so entities loaded earlier may still be served
                    // from that cache. A failure is only logged, and the loop moves on to the next
                    // id.
                    deleteQuery.executeDeleteWithoutDetachingEntities();
                    result = 0;
                } catch (Exception e) {
                    Log.e("DeleteConvention", "Delete ErrorCallback");
                }
            }
        }
        return result;
    }
}
