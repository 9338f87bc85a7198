package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.greenDao.PersonHasTagsDao;
import net.caldetra.mea.model.greenDao.PersonListSync;
import net.caldetra.mea.model.greenDao.PersonListSyncDao;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.model.greenDao.TagDao;

/**
 * Persons: favourites, matchmaking tags and the timestamps of the incremental person-list sync.
 * A person belongs to a convention through its ConventionProfile.
 */
public class PersonQueries extends BaseQueries {

    private static final String TAG = "PersonQueries";
    /** tag_type of the links written by updateMatchmaking: tags by which a person matches the user */
    public static final String TAG_TYPE_MATCH = "match";

    private final PersonDao mPersonDao;
    private final PersonListSyncDao mPersonListSyncDao;

    public PersonQueries() {
        super();
        mPersonDao = mDaoSession.getPersonDao();
        mPersonListSyncDao = mDaoSession.getPersonListSyncDao();
    }

    /**
     * Tags of one kind ("ownTag", "searchTag" or TAG_TYPE_MATCH) linked to the person in the
     * current convention. A tag not (yet) imported comes without a name.
     */
    public List<Tag> getTagsFromPerson(String personId, String tagType) {
        Long conventionId = mGlobalPrefs.getCurrentConventionLong();
        String sql = "SELECT DISTINCT l." + PersonHasTagsDao.Properties.Tag_id.columnName + ", t." + TagDao.Properties.Name.columnName
                + " FROM " + PersonHasTagsDao.TABLENAME + " l LEFT JOIN " + TagDao.TABLENAME + " t ON t."
                + TagDao.Properties.Id.columnName + " = l." + PersonHasTagsDao.Properties.Tag_id.columnName
                + " WHERE l." + PersonHasTagsDao.Properties.Person_id.columnName + " =? AND l."
                + PersonHasTagsDao.Properties.Tag_type.columnName + " =? AND l."
                + PersonHasTagsDao.Properties.Convention_id.columnName + " =?"
                + " ORDER BY lower(t." + TagDao.Properties.Name.columnName + ")";
        List<Tag> tags = new ArrayList<>();
        Cursor cursor = mDaoSession.getDatabase().rawQuery(sql, new String[]{personId, tagType, String.valueOf(conventionId)});
        while (cursor.moveToNext()) {
            tags.add(new Tag(cursor.getLong(0), cursor.isNull(1) ? null : cursor.getString(1), conventionId));
        }
        cursor.close();
        return tags;
    }

    /**
     * @param requireConventionProfile only a participant of conventionId (one with a
     *                                 ConventionProfile there) is returned
     * @param includeDeleted           also a person the server marked as deleted
     * @return the person, or null
     */
    public Person getPersonById(String personId, String conventionId, boolean requireConventionProfile, boolean includeDeleted) {
        Person person = mPersonDao.load(personId);
        if (person == null || (!includeDeleted && "yes".equals(person.getDeleted()))) {
            return null;
        }
        if (requireConventionProfile && mDaoSession.getConventionProfileDao().queryBuilder()
                .where(ConventionProfileDao.Properties.Person_id.eq(personId),
                        ConventionProfileDao.Properties.Convention_id.eq(conventionId)).count() == 0) {
            return null;
        }
        return person;
    }

    /**
     * Persons of the current convention favourited locally and not yet synced.
     */
    public List<String> getAddedPersonFavs() {
        return getPersonFavIds("1");
    }

    /**
     * Persons of the current convention unfavourited locally and not yet synced.
     */
    public List<String> getRemovedPersonFavs() {
        return getPersonFavIds("0");
    }

    private List<String> getPersonFavIds(String favorite) {
        String sql = "SELECT p." + PersonDao.Properties.ID.columnName + " FROM person p JOIN convention_profile c ON c."
                + ConventionProfileDao.Properties.Person_id.columnName + " = p." + PersonDao.Properties.ID.columnName
                + " WHERE p." + PersonDao.Properties.Favorite.columnName + " =? AND p." + PersonDao.Properties.NeedSync.columnName
                + " =? AND c." + ConventionProfileDao.Properties.Convention_id.columnName + " =?";
        List<String> ids = new ArrayList<>();
        Cursor cursor = mDaoSession.getDatabase().rawQuery(sql, new String[]{favorite, "1", mGlobalPrefs.getCurrentConventionString()});
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        return ids;
    }

    /**
     * The server's favourites become the complete favourite set of the current convention's
     * persons; pending local changes of those persons are dropped.
     */
    public void updateMyPersonFavs(List<String> personIds) {
        mDaoSession.getDatabase().execSQL("UPDATE person SET " + PersonDao.Properties.Favorite.columnName + " =0, "
                + PersonDao.Properties.NeedSync.columnName + " =0 WHERE " + PersonDao.Properties.ID.columnName
                + " IN (SELECT " + ConventionProfileDao.Properties.Person_id.columnName + " FROM convention_profile WHERE "
                + ConventionProfileDao.Properties.Convention_id.columnName + " =?)", new Object[]{mGlobalPrefs.getCurrentConventionString()});
        if (personIds != null) {
            for (String personId : personIds) {
                mDaoSession.getDatabase().execSQL("UPDATE person SET " + PersonDao.Properties.Favorite.columnName + " =1, "
                        + PersonDao.Properties.NeedSync.columnName + " =0 WHERE " + PersonDao.Properties.ID.columnName + " =?",
                        new Object[]{personId});
            }
        }
        mPersonDao.detachAll();
    }

    /**
     * Clears favourites and pending favourite changes of all persons.
     */
    public void resetMyPersonFavs() {
        mDaoSession.getDatabase().execSQL("UPDATE person SET " + PersonDao.Properties.Favorite.columnName + " =?, "
                + PersonDao.Properties.NeedSync.columnName + " =?", new Object[]{0, 0});
        mPersonDao.detachAll();
    }

    /**
     * Rewrites the TAG_TYPE_MATCH links of the current convention: for every other person, the
     * tags they offer that the logged-in user searches, and the tags they search that the user
     * offers. Without a login or with matchmaking off there are no matches.
     */
    public void updateMatchmaking() {
        String conventionId = mGlobalPrefs.getCurrentConventionString();
        String person = PersonHasTagsDao.Properties.Person_id.columnName;
        String tag = PersonHasTagsDao.Properties.Tag_id.columnName;
        String type = PersonHasTagsDao.Properties.Tag_type.columnName;
        String convention = PersonHasTagsDao.Properties.Convention_id.columnName;
        String table = PersonHasTagsDao.TABLENAME;

        mDaoSession.getDatabase().execSQL("DELETE FROM " + table + " WHERE " + type + " =? AND " + convention + " =?",
                new Object[]{TAG_TYPE_MATCH, conventionId});
        if (!SessionController.getInstance().isLoggedIn() || !mGlobalPrefs.getMatchmakingEnabled()) {
            return;
        }
        String me = SessionController.getInstance().getLoginData().getProfile().getMemberId();
        mDaoSession.getDatabase().execSQL("INSERT INTO " + table + " (" + person + "," + tag + "," + type + "," + convention + ")"
                + " SELECT DISTINCT o." + person + ", o." + tag + ", ?, o." + convention
                + " FROM " + table + " o JOIN " + table + " m ON m." + tag + " = o." + tag + " AND m." + convention + " = o." + convention
                + " WHERE o." + convention + " =? AND m." + person + " =? AND o." + person + " <> ?"
                + " AND ((o." + type + " =? AND m." + type + " =?) OR (o." + type + " =? AND m." + type + " =?))",
                new Object[]{TAG_TYPE_MATCH, conventionId, me, me, "ownTag", "searchTag", "searchTag", "ownTag"});
    }

    /**
     * @return the server timestamp of the last person-list sync of the convention, "" if none
     */
    public String getTimestampOfLastSyncPersonList(Long conventionId) {
        PersonListSync personListSync = mPersonListSyncDao.load(conventionId);
        return personListSync == null || personListSync.getTimestamp() == null ? "" : personListSync.getTimestamp();
    }

    /**
     * @param timestamp "-1" makes the next person request fetch the full list
     */
    public void insertOrUpdateTimestampOfPersonListSync(Long conventionId, String timestamp) {
        mPersonListSyncDao.insertOrReplace(new PersonListSync(conventionId, timestamp));
    }

    /**
     * @return whether the convention's person list has been synced
     */
    public boolean ConventionTimestampExists(Long conventionId) {
        return conventionId != null && mPersonListSyncDao.load(conventionId) != null;
    }

    public void deleteTimestamps() {
        mPersonListSyncDao.deleteAll();
    }
}
