/*
 * Parses a JSON person list for one convention and writes each person, their per-convention
 * profile, group links and tag links inside one database transaction, reporting progress to the
 * sync screen when it is showing. insertPersons drives the loop and collects the id that
 * insertPerson returns for each entry. On a complete list it then deletes the convention's
 * profiles whose person id was not in the payload. Afterwards it stores the payload's timestamp
 * for the next sync and, if a session was used, recomputes matchmaking; progress ends at 100 even
 * when the JSON is invalid.
 */
package net.caldetra.mea.database;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonHasGroups;
import net.caldetra.mea.model.greenDao.PersonHasGroupsDao;
import net.caldetra.mea.model.greenDao.PersonHasTags;
import net.caldetra.mea.model.greenDao.PersonHasTagsDao;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.SyncConventionDataFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Imports the person list of a convention (stubs/server/JSON-SHAPES.md §3): persons, their
 * convention profiles, groups and matchmaking tags. The list is complete on the first sync (or
 * after the timestamp was set to "-1"), otherwise it holds the persons changed since the stored
 * timestamp.
 */
public class PersonData extends DatabaseController {

    private static final String TAG = "PersonData";

    /**
     * @param sessionUsed whether the list was requested with the user's session; only then are the
     *                    user's matchmaking matches recomputed
     */
    public void insertPersons(String jsonString, boolean sessionUsed, Long conventionId) {
        // Start time for the elapsed-time log line at the end.
        long sTime = System.currentTimeMillis();
        PersonQueries personQueries = new PersonQueries();
        String lastSync = personQueries.getTimestampOfLastSyncPersonList(conventionId);
        // Decided from the stored timestamp before parsing; only this flag enables the deletion
        // pass below.
        boolean fullList = lastSync.isEmpty() || lastSync.equals("-1");
        try {
            JSONObject jObj = new JSONObject(jsonString);
            JSONArray jPersons = jObj.optJSONArray("persons");
            DaoSession session = getDaoSession();
            Set<String> personIds = new HashSet<>();
            // A missing "persons" array gives count 0, so nothing is written; on a complete list
            // personIds then stays empty and every profile of the convention is deleted below.
            int count = jPersons == null ? 0 : jPersons.length();

            // If any entry throws, setTransactionSuccessful is skipped and endTransaction rolls
            // back every person of this run; the JSONException then also skips deletion, timestamp
            // and matchmaking.
            session.getDatabase().beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    personIds.add(insertPerson(session, jPersons.getJSONObject(i), conventionId));
                    // Reports every 50 persons: with count 200, i=49 gives 25, i=99 gives 50,
                    // i=149 gives 75, and i=199 gives 100, capped to 99 so that 100 is sent only
                    // at the very end.
                    if (i % 50 == 49) {
                        reportProgress(Math.min(99, (i + 1) * 100 / count));
                    }
                }
                session.getDatabase().setTransactionSuccessful();
            } finally {
                session.getDatabase().endTransaction();
            }

            if (fullList) {
                // Persons missing from a complete list are no longer part of the convention.
                List<ConventionProfile> gone = new ArrayList<>();
                // Runs after the transaction has ended and looks only at this convention's
                // profiles; the Person rows themselves are kept.
                for (ConventionProfile profile : session.getConventionProfileDao().queryBuilder()
                        .where(ConventionProfileDao.Properties.Convention_id.eq(conventionId)).list()) {
                    if (!personIds.contains(profile.getPerson_id())) {
                        gone.add(profile);
                    }
                }
                session.getConventionProfileDao().deleteInTx(gone);
            }

            // Without a timestamp the stored value stays unchanged, so the next run makes the same
            // full-or-partial decision again.
            if (jObj.has("timestamp")) {
                personQueries.insertOrUpdateTimestampOfPersonListSync(conventionId, jObj.getString("timestamp"));
            }
            if (sessionUsed) {
                personQueries.updateMatchmaking();
            }
        } catch (JSONException e) {
            Log.e(TAG, "invalid person data: " + e.getMessage());
        }
        reportProgress(100);
        Log.b(TAG, "InsertPersons ElapsedTime = " + (System.currentTimeMillis() - sTime));
    }

    /**
     * Writes one person with its convention profile, groups and tags.
     *
     * @return the person's id
     */
    private String insertPerson(DaoSession session, JSONObject o, Long conventionId) throws JSONException {
        String personId = o.getString("person_id");
        // The previous row is read first because the payload carries no favorite or needSync flag,
        // and insertOrReplace would otherwise reset both to false.
        Person old = session.getPersonDao().load(personId);
        String firstname = o.optString("person_firstname");
        String lastname = o.optString("person_lastname");
        // Absent text fields become empty strings, photo and thumbnail the text "null"; "deleted"
        // is stored as "yes" or "no".
        session.getPersonDao().insertOrReplace(new Person(personId, o.optString("person_title"), firstname, lastname,
                Utils.replaceNameForSorting(firstname), Utils.replaceNameForSorting(lastname), o.optString("person_city"),
                o.optString("person_company"), o.optString("person_position"), o.optString("person_desc"),
                o.optString("person_photo", "null"), o.optString("person_thumbnail", "null"), o.optString("person_email"),
                o.optBoolean("deleted") ? "yes" : "no", old != null && Boolean.TRUE.equals(old.getFavorite()),
                old != null && Boolean.TRUE.equals(old.getNeedSync()), OfflineData.lng(o, "person_unix_ts"),
                OfflineData.lng(o, "setup_complete_unix_ts"), o.optString("person_xing"), o.optString("person_linkedin")));

        // String concatenation of the two ids: convention 12 and person "345" give "12345".
        String profileId = conventionId + personId;
        // The local check-in state and check-in count survive a resync; a new profile starts with
        // "0" and 0.
        ConventionProfile oldProfile = session.getConventionProfileDao().load(profileId);
        session.getConventionProfileDao().insertOrReplace(new ConventionProfile(profileId, o.optString("person_chat", "no"),
                o.optString("person_email_flag", "no"), oldProfile == null ? "0" : oldProfile.getCheckin(),
                OfflineData.lng(o, "checkin_unix_ts"), oldProfile != null ? oldProfile.getCheckinCount() : Integer.valueOf(0),
                OfflineData.lng(o, "setup_complete_unix_ts"), OfflineData.lng(o, "person_unix_ts"),
                o.optString("person_ticket", "null"), o.optInt("person_rank"), o.optInt("person_score"),
                o.optString("exhibitor_id", ""), personId, conventionId));

        // Deletes the person's group links with no convention filter, then inserts the payload's
        // list, so a payload without "groups" leaves the person with none.
        session.getPersonHasGroupsDao().queryBuilder().where(PersonHasGroupsDao.Properties.Person_id.eq(personId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        JSONArray groups = o.optJSONArray("groups");
        List<PersonHasGroups> groupList = new ArrayList<>();
        for (int g = 0; groups != null && g < groups.length(); g++) {
            groupList.add(new PersonHasGroups(personId, groups.optLong(g)));
        }
        session.getPersonHasGroupsDao().insertInTx(groupList);

        // Only ownTag and searchTag links of this convention are replaced; tags of other types or
        // conventions stay.
        session.getPersonHasTagsDao().queryBuilder().where(PersonHasTagsDao.Properties.Person_id.eq(personId),
                PersonHasTagsDao.Properties.Convention_id.eq(conventionId),
                PersonHasTagsDao.Properties.Tag_type.in("ownTag", "searchTag"))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        List<PersonHasTags> tagList = new ArrayList<>();
        addTags(tagList, o.optJSONArray("has_tags"), personId, "ownTag", conventionId);
        addTags(tagList, o.optJSONArray("search_tags"), personId, "searchTag", conventionId);
        session.getPersonHasTagsDao().insertInTx(tagList);
        return personId;
    }

    private static void addTags(List<PersonHasTags> tagList, JSONArray tags, String personId, String type, Long conventionId) {
        for (int t = 0; tags != null && t < tags.length(); t++) {
            tagList.add(new PersonHasTags(personId, tags.optLong(t), type, conventionId));
        }
    }

    /**
     * Progress is dropped unless the current fragment is the sync screen.
     */
    private static void reportProgress(int progress) {
        MeaFragment meaFragment = ViewController.getCurrentFragment();
        if (meaFragment instanceof SyncConventionDataFragment) {
            ((SyncConventionDataFragment) meaFragment).updatePersonDataPress(progress);
        }
    }
}
