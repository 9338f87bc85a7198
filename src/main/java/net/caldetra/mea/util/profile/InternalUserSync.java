/*
 * Copies the logged-in member's data in both directions between the session's in-memory Profile
 * and the local greenDAO tables. syncProfileWithDb reads the Person row, the ConventionProfile row
 * for the current convention, the group links and the tag links, writes them into the session's
 * Profile, and then hands the Profile back to SessionController. syncDbWithProfile goes the other
 * way and replaces the person, group, convention profile and tag rows from that Profile. Both need
 * a logged-in session, and syncProfileWithDb also needs a selected convention. Each reports
 * through the first callback passed, if there is one: success() after its last write, and failed()
 * on an early exit or on an exception during its work.
 */
package net.caldetra.mea.util.profile;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonHasGroups;
import net.caldetra.mea.model.greenDao.PersonHasGroupsDao;
import net.caldetra.mea.model.greenDao.PersonHasTags;
import net.caldetra.mea.model.greenDao.PersonHasTagsDao;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.ThreadBuilder;
import net.caldetra.mea.util.Utils;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class InternalUserSync {
    private static final String TAG = InternalUserSync.class.getSimpleName();

    /**
     * Fills the session's Profile from the database. Only cb[0] is ever called, and a call with no
     * callbacks, a null array or a null first element simply skips the reports.
     */
    public synchronized static void syncProfileWithDb(final InternalUserSyncCb... cb) {
        // Fails at once when no one is logged in or no convention is selected, because the
        // convention profile below is looked up by the current convention id.
        if (!SessionController.getInstance().isLoggedIn() || GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) { if (cb != null && cb.length > 0 && cb[0] != null) { cb[0].failed(); } return; }
        Log.b(TAG, "--- sync profile with database START ---");
        final boolean inConvention = (GlobalPreferences.getInstance().getCurrentConventionString().length() != 0);
        new ThreadBuilder()
                .setPriority(10)
                .setRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            long startTime = System.currentTimeMillis();
                            // The member id of the session profile is the key for every lookup
                            // that follows.
                            String personId = SessionController.getInstance().getLoginData().getProfile().getMemberId();

                            Person person = DatabaseController.getDaoSession().getPersonDao().load(personId);
                            // unique() returns null when no row matches, and greenDAO throws if
                            // more than one row has this person and convention, which the catch
                            // turns into failed().
                            ConventionProfile conventionProfile =
                                    DatabaseController.getDaoSession().getConventionProfileDao().queryBuilder()
                                            .where(ConventionProfileDao.Properties.Person_id.eq(personId),
                                                    ConventionProfileDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()))
                                            .unique();

                            // A missing row is replaced by a default held only in memory, and this
                            // method never inserts it, so the profile simply receives the default
                            // values.
                            if (person == null) {
                                person = generateDefaultPersonEntity(personId);
                            }

                            if (conventionProfile == null) {
                                conventionProfile = generateDefaultConventionProfileEntity(person, GlobalPreferences.getInstance().getCurrentConventionString());
                            }

                            // The default builder returns null when the convention id is not a
                            // valid long, for example "abc", and the sync then fails before any
                            // profile field is changed.
                            if (conventionProfile == null) {
                                if (cb != null && cb.length > 0 && cb[0] != null) { cb[0].failed(); }
                                return;
                            }

                            // The Profile object from the login data is edited in place and then
                            // passed back to SessionController.
                            ProfileResponse pResponse = SessionController.getInstance().getLoginData();
                            Profile me = pResponse.getProfile();

                            me.setMemberId(person.getID());
                            me.setTitle(person.getTitle());
                            me.setFirstName(person.getFirstname());
                            me.setLastName(person.getLastname());
                            me.setMemberCity(person.getCity());
                            me.setCompany(person.getCompany());
                            me.setPositionCompany(person.getCompanyPosition());
                            me.setEmail(person.getEmail());
                            me.setMemberDesc(person.getDesc());
                            me.setPhoto(person.getFotoPath());
                            me.setThumbnail(person.getThumbnailPath());
                            me.setPersonUnixTSInnerSync(person.getPersonUnixTS());
                            me.setSetupCompleteUnixTSInnerSync(person.getSetupCompleteUnixTS());
                            me.setLastCheckinUnixTS(conventionProfile.getCheckinUnixTS());
                            me.setConventionSetupCompleteUnixTSInnerSync(conventionProfile.getSetupCompleteUnixTS());
                            me.setEmailFlag(conventionProfile.getEmail_allowed());
                            me.setChat(conventionProfile.getChat_allowed());
                            me.setPersonTicket(conventionProfile.getPerson_ticket());

                            // Group links become string ids here, and syncDbWithProfile parses
                            // them back with Long.valueOf, so group 42 becomes "42" and then 42
                            // again.
                            List<PersonHasGroups> phgList = DatabaseController.getDaoSession().getPersonHasGroupsDao().queryBuilder().
                                    where(PersonHasGroupsDao.Properties.Person_id.eq(personId))
                                    .list();

                            List<String> tempList = new ArrayList<String>();
                            for(PersonHasGroups current : phgList){
                                tempList.add(String.valueOf(current.getGroup_id()));
                            }

                            me.setGroups(tempList);

                            if (inConvention) {
                                // The type strings "searchTag" and "ownTag" must match the ones
                                // syncDbWithProfile writes into PersonHasTags.
                                List<Tag> searchTags = new PersonQueries().getTagsFromPerson(personId, "searchTag");
                                // An empty result leaves the profile's existing search tag list as
                                // it was rather than clearing it, and the same holds for own tags
                                // below.
                                if (!searchTags.isEmpty()) {
                                    List<String> tempSearchList = new ArrayList<String>();
                                    for (Tag current : searchTags) {
                                        tempSearchList.add(String.valueOf(current.getId()));
                                    }
                                    me.setSearchTags(tempSearchList);
                                }

                                List<Tag> hasTags = new PersonQueries().getTagsFromPerson(personId, "ownTag");
                                if (!hasTags.isEmpty()) {
                                    List<String> tempHasTagsList = new ArrayList<String>();
                                    for (Tag current : hasTags) {
                                        tempHasTagsList.add(String.valueOf(current.getId()));
                                    }
                                    me.setHasTags(tempHasTagsList);
                                }
                            }

                            pResponse.setProfile(me);

                            // Handing the edited login data back is the last step, and success()
                            // is reached only if this call does not throw.
                            SessionController.getInstance().updateProfileData(pResponse);


                            Log.b(TAG, "--- sync profile with database DONE - ElapsedTime: " + String.valueOf(System.currentTimeMillis() - startTime) + " ---");

                            if (cb != null && cb.length > 0 && cb[0] != null) {
                                cb[0].success();
                            }
                        } catch(Exception e) {
                            // Any exception, such as a missing login profile, ends in failed(),
                            // and fields already copied stay set on the shared Profile.
                            if (cb != null && cb.length > 0 && cb[0] != null) { cb[0].failed(); }
                        }
                    }
                })
                .setName("user profile sync with database")
                .build()
                .run();
    }

    /**
     * Writes the session's Profile into the database. Unlike syncProfileWithDb it also runs with
     * no convention selected, in which case only the person and group rows are written and the
     * convention profile, tag and matchmaking steps are skipped.
     */
    public synchronized static void syncDbWithProfile(final InternalUserSyncCb... cb) {
        if (!SessionController.getInstance().isLoggedIn()) { if (cb != null && cb.length > 0 && cb[0] != null) { cb[0].failed(); } return; }
        final boolean inConvention = (GlobalPreferences.getInstance().getCurrentConventionString().length() != 0);

        Log.b(TAG, "--- sync database with profile START ---");
        new ThreadBuilder()
                .setName("sync user database entity with his profile")
                .setPriority(10)
                .setRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            long startTime = System.currentTimeMillis();
                            // A failure inside this inner block calls failed() and returns, so the
                            // timing log and success() below run only after every write has
                            // finished.
                            try {
                                Profile meProfile = SessionController.getInstance().getLoginData().getProfile();
                                Person me = DatabaseController.getDaoSession().getPersonDao().load(meProfile.getMemberId());
                                ConventionProfile myConvProfile = null;
                                if (inConvention) {
                                    myConvProfile = DatabaseController.getDaoSession().getConventionProfileDao().queryBuilder()
                                            .where(ConventionProfileDao.Properties.Person_id.eq(meProfile.getMemberId()),
                                                    ConventionProfileDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()))
                                            .unique();
                                }

                                // Records whether the row existed before a default is created,
                                // because the favorite and needSync handling below depends on it.
                                boolean personExist = (me != null);

                                if (!personExist) {
                                    me = generateDefaultPersonEntity(meProfile.getMemberId());
                                }

                                // Every profile field overwrites the row, whether it was loaded or
                                // newly built.
                                me.setID(meProfile.getMemberId());
                                me.setTitle(meProfile.getTitle());
                                me.setFirstname(meProfile.getFirstName());
                                me.setLastname(meProfile.getLastName());
                                me.setComperatorFirstname(Utils.replaceNameForSorting(meProfile.getFirstName()));
                                me.setComperatorLastname(Utils.replaceNameForSorting(meProfile.getLastName()));
                                me.setCity(meProfile.getMemberCity());
                                me.setCompany(meProfile.getCompany());
                                me.setCompanyPosition(meProfile.getPositionCompany());
                                me.setDesc(meProfile.getMemberDesc());
                                me.setFotoPath(meProfile.getPhoto());
                                me.setThumbnailPath(meProfile.getThumbnail());
                                me.setPersonUnixTS(meProfile.getPersonUnixTS());
                                me.setSetupCompleteUnixTS(meProfile.getSetupCompleteUnixTS());
                                me.setEmail(meProfile.getEmail());


                                // A newly built person starts with favorite and needSync false,
                                // and a loaded one keeps its stored values.
                                if (personExist) {
                                    me.setFavorite(me.getFavorite());
                                    me.setNeedSync(me.getNeedSync());
                                } else {
                                    me.setFavorite(false);
                                    me.setNeedSync(false);
                                }

                                // insertOrReplace writes the row whether or not it existed, keyed
                                // by the member id.
                                DatabaseController.getDaoSession().getPersonDao().insertOrReplace(me);
                                // Group links are replaced wholesale: all old rows for the member
                                // are deleted, then one row is inserted for each profile group.
                                PersonHasGroupsDao phgDao = DatabaseController.getDaoSession().getPersonHasGroupsDao();
                                List<PersonHasGroups> oldPersonGroup =  phgDao.queryBuilder()
                                        .where(PersonHasGroupsDao.Properties.Person_id.eq(me.getID())).list();

                                if(oldPersonGroup != null && !oldPersonGroup.isEmpty()){
                                    // executeDeleteWithoutDetachingEntities deletes in SQL without
                                    // removing cached entities from the session's identity scope.
                                    phgDao.queryBuilder().where(PersonHasGroupsDao.Properties.Person_id.eq(me.getID())).buildDelete().executeDeleteWithoutDetachingEntities();
                                }

                                PersonHasGroups newPersonGroup = null;
                                List<PersonHasGroups> phg = new ArrayList<PersonHasGroups>();

                                // Each group id must parse as a long, and a non-numeric id or a
                                // null group list throws, which the catch below reports as
                                // failed().
                                for(String current : meProfile.getGroups()){
                                    newPersonGroup = new PersonHasGroups();
                                    newPersonGroup.setGroup_id(Long.valueOf(current));
                                    newPersonGroup.setPerson_id(me.getID());
                                    phg.add(newPersonGroup);
                                }

                                // With no groups nothing is inserted, so the member is left with
                                // no group rows.
                                if (!phg.isEmpty()) {
                                    DatabaseController.getDaoSession().getPersonHasGroupsDao().insertInTx(phg);
                                }

                                // When no convention profile is stored, a default is built, and it
                                // comes back null when the convention id is not a valid long.
                                if(myConvProfile == null && inConvention){
                                    myConvProfile = generateDefaultConventionProfileEntity(me,
                                            GlobalPreferences.getInstance().getCurrentConventionString());
                                }

                                if (myConvProfile == null && inConvention) {
                                    if (cb != null && cb.length > 0 && cb[0] != null) { cb[0].failed(); }
                                    return;
                                }

                                if (inConvention) {
                                    // The row id is the convention id followed by the member id,
                                    // so convention "12" and member "m7" give "12m7". This is the
                                    // same form the default builder uses, so insertOrReplace
                                    // overwrites the same row.
                                    myConvProfile.setId(GlobalPreferences.getInstance().getCurrentConventionString() + meProfile.getMemberId());
                                    myConvProfile.setPerson_id(meProfile.getMemberId());
                                    myConvProfile.setConvention_id(GlobalPreferences.getInstance().getCurrentConventionLong());
                                    myConvProfile.setSetupCompleteUnixTS(meProfile.getConventionSetupCompleteUnixTS());
                                    myConvProfile.setPersonUnixTS(meProfile.getConventionPersonUnixTS());
                                    myConvProfile.setCheckinUnixTS(meProfile.getLastCheckinUnixTS());
                                    myConvProfile.setCheckin(myConvProfile.getCheckin());
                                    myConvProfile.setChat_allowed(meProfile.getChat());
                                    myConvProfile.setEmail_allowed(meProfile.getEmailFlag());
                                    myConvProfile.setPerson_ticket(meProfile.getPersonTicket());

                                    // Written before the tag steps, so it is stored even when a
                                    // tag list is null and those steps are skipped.
                                    DatabaseController.getDaoSession().getConventionProfileDao().insertOrReplace(myConvProfile);

                                    List<String> profileTag = new ArrayList<String>();
                                    List<PersonHasTags> phtTags = new ArrayList<PersonHasTags>();

                                    List<String> searchTags = meProfile.getSearchTags();
                                    List<String> normalTags = meProfile.getHasTags();

                                    // Tag rows are synced only when both lists are present, and if
                                    // either is null the stored tag rows are left as they are.
                                    if (searchTags != null && normalTags != null) {
                                        boolean flagFlushed = false;
                                        // Selects this member's tag rows for the current
                                        // convention, ordered by tag type descending and then tag
                                        // id ascending, which decides which stored row is compared
                                        // first below.
                                        QueryBuilder<PersonHasTags> qb = DatabaseController.getDaoSession().getPersonHasTagsDao().queryBuilder();
                                        qb.where(PersonHasTagsDao.Properties.Person_id.eq(meProfile.getMemberId()), PersonHasTagsDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()));
                                        qb.orderDesc(PersonHasTagsDao.Properties.Tag_type);
                                        qb.orderAsc(PersonHasTagsDao.Properties.Tag_id);

                                        // The built query is reused, and each list() call runs it
                                        // again, so later checks see rows removed by the deletes.
                                        Query<PersonHasTags> tagsQuery = qb.build();


                                        profileTag.addAll(searchTags);
                                        profileTag.addAll(normalTags);

                                        // When both profile lists are empty, the profile's user
                                        // profile has non-null tag lists and stored rows exist,
                                        // every stored row is deleted and nothing new is inserted,
                                        // which clears the member's tags for this convention.
                                        if (profileTag.isEmpty() && meProfile.getUserProfile() != null && meProfile.getUserProfile().getSearchTags() != null
                                                && meProfile.getUserProfile().getHasTags() != null && tagsQuery.list().size() != 0) {
                                            qb.buildDelete().executeDeleteWithoutDetachingEntities();
                                            flagFlushed = true;
                                        }

                                        // Each profile tag is compared with the stored rows in
                                        // query order. The first stored row whose tag id differs
                                        // from that tag deletes every stored row for this member
                                        // and convention and ends the checks. With profile tags
                                        // ["5"] and one stored row for tag 5, nothing is deleted
                                        // and that row is kept.
                                        for (String tag : profileTag) {
                                            if (!flagFlushed && tagsQuery.list().size() != 0) {
                                                for (PersonHasTags pht : tagsQuery.list()) {
                                                    boolean flag = false;

                                                    // Tag ids are compared as strings, so "05" does not
                                                    // match stored id 5.
                                                    if (String.valueOf(pht.getTag_id()).equals(tag)) {
                                                        flag = true;
                                                    }


                                                    if (!flag) {
                                                        qb.buildDelete().executeDeleteWithoutDetachingEntities();
                                                        flagFlushed = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        // New rows are built only when no stored rows remain, because
                                        // none existed or they have just been deleted.
                                        if (flagFlushed || tagsQuery.list().size() == 0) {

                                            // Search tags are stored with type "searchTag" and own
                                            // tags with type "ownTag", each with the current
                                            // convention as a long, and a non-numeric id throws
                                            // and ends in failed().
                                            for (String search : searchTags) {
                                                phtTags.add(new PersonHasTags(meProfile.getMemberId(), Long.valueOf(search), "searchTag", GlobalPreferences.getInstance().getCurrentConventionLong()));
                                            }

                                            for (String normal : normalTags) {
                                                phtTags.add(new PersonHasTags(meProfile.getMemberId(), Long.valueOf(normal), "ownTag", GlobalPreferences.getInstance().getCurrentConventionLong()));
                                            }
                                        }

                                        // Rows are written only when built. They are inserted
                                        // in a single transaction.
                                        if (!phtTags.isEmpty()) {

                                            DatabaseController.getDaoSession().getPersonHasTagsDao().insertOrReplaceInTx(phtTags);
                                        }
                                    }

                                    // Matchmaking is refreshed after every convention profile
                                    // write, even when a tag list was null and no tags changed.
                                    new PersonQueries().updateMatchmaking();
                                }

                            } catch(Exception e) {
                                // Reached only for exceptions from the inner block, and it returns
                                // so that success() is not called.
                                if (cb != null && cb.length > 0 && cb[0] != null) { cb[0].failed(); }
                                return;
                            }

                            Log.b(TAG, "--- sync database with profile DONE - ElapsedTime: " + String.valueOf(System.currentTimeMillis() - startTime) + " ---");

                            if (cb != null && cb.length > 0 && cb[0] != null) {
                                cb[0].success();
                            }

                        } catch(Exception e){
                            // Catches exceptions from outside the inner block, such as from the
                            // timing log or the callback.
                            e.printStackTrace();
                            if (cb != null && cb.length > 0 && cb[0] != null) { cb[0].failed(); }
                        }
                    }
                })
                .build()
                .run();
    }

    /**
     * Builds an unsaved convention profile whose id is the convention id followed by the person
     * id, with fixed default values. A non-numeric convention id or a null person throws, the
     * exception is swallowed and null is returned, and both callers treat null as failure.
     */
    private synchronized static ConventionProfile generateDefaultConventionProfileEntity(Person person, String convnetionId) {
        Log.b(TAG, "generate default convention profile");
         ConventionProfile conventionProfile = null;

        try {
            conventionProfile = new ConventionProfile(convnetionId + person.getID(),
                    "no", "no", "0", null, 0, null, null, "null", 0, 0, "", person.getID(), Long.valueOf(convnetionId));
        } catch (Exception e) {
        }

        return conventionProfile;
    }

    /**
     * Builds an unsaved person with the given id, empty strings, both booleans false and null for
     * the remaining fields, and nothing is written to the database.
     */
    private synchronized static Person generateDefaultPersonEntity(String id) {
        Log.b(TAG, "generate default person");
        return new Person(id, "", "", "", "", "", "", "", "", "", "", "", "", "", false, false, null, null, null, null);
    }

    /**
     * Result callback for both sync methods, where failed() also covers the early exits that
     * happen before any work starts.
     */
    public interface InternalUserSyncCb {
        void success();
        void failed();
    }

}
