/*
 * Keeps the signed-in user's per-convention data in the local database and sends pending changes
 * in a UserDataRequest. This covers planner blocks, person and exhibitor favorites and read news.
 * Each mutator sets the entity's flag and its sync marker, saves it through a DAO and then calls
 * syncUserData. syncUserData gathers pending blocks, ratings, appointments, favorites, read news,
 * notes and reminders from the query classes into one map per data type. It wraps each non-empty
 * map in a ParamsDataContainer and sends one request. When the request's callback fires, every
 * registered UserDataListener is notified; the cached DAOs and the listener list are static state
 * shared by all callers.
 */
package net.caldetra.mea.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.database.customQueries.EventRatingQueries;
import net.caldetra.mea.database.customQueries.ExhibitorQueries;
import net.caldetra.mea.database.customQueries.NewsQueries;
import net.caldetra.mea.database.customQueries.NoteQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.database.customQueries.ReminderQueries;
import net.caldetra.mea.database.customQueries.UserQueries;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventDao;
import net.caldetra.mea.model.greenDao.EventRating;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.ExhibitorDao;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.model.greenDao.NewsDao;
import net.caldetra.mea.model.greenDao.Note;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.greenDao.Reminder;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.UserDataRequest;
import net.caldetra.mea.settings.GlobalPreferences;

public class UserDataHelper {

    private static final String TAG = UserDataHelper.class.getSimpleName();

    /**
     * These DAOs are fetched once, when the class is first loaded, so the database session must
     * already exist by then.
     */
    private static BlockDao sBlockDao = DatabaseController.getDaoSession().getBlockDao();
    private static EventDao sEventDao = DatabaseController.getDaoSession().getEventDao();
    private static PersonDao sPersonDao = DatabaseController.getDaoSession().getPersonDao();
    private static ExhibitorDao sExhibitorDao = DatabaseController.getDaoSession().getExhibitorDao();
    private static NewsDao sNewsDao = DatabaseController.getDaoSession().getNewsDao();

    /**
     * Listeners stay registered until removeUserDataListener is called and are notified in
     * registration order.
     */
    private static List<UserDataListener> userDataListeners = new ArrayList<>();

    public interface UserDataListener {
        void onUserDataSyncFinished();
    }

    /**
     * A null block counts as not in the planner.
     */
    public static boolean isInPlaner(Block block) {
        if (block != null) {
            return block.getInPlaner();
        } else {
            return false;
        }
    }

    /**
     * Marks the block as planned and flags it for planner sync, marks its event as in the planner,
     * saves both, then syncs the current convention. A null block does nothing. The block must
     * have an event, because getEvent() is dereferenced directly.
     */
    public static void addToSchedule(final Block block) {
        if (block != null) {
            block.setInPlaner(true);
            block.setNeedPlannerSync(true);
            DatabaseController.getDaoSession().getBlockDao().update(block);
            Event event = block.getEvent();
            event.setIsInPlanner(true);
            DatabaseController.getDaoSession().getEventDao().update(event);
            syncUserData();
        }

    }

    /**
     * Clears the planner flag but still sets needPlannerSync, so the removal counts as a pending
     * change. A missing event is skipped and only the block is saved.
     */
    public static void removeFromSchedule(Block block) {
        if (block != null) {
            block.setInPlaner(false);
            block.setNeedPlannerSync(true);
            Event event = block.getEvent();
            if (event != null) {
                event.setIsInPlanner(false);
                sEventDao.update(event);
            }
            sBlockDao.update(block);
            syncUserData();
        }

    }

    /**
     * Does nothing when no current convention is stored; otherwise it delegates with that
     * convention's id.
     */
    public static void syncUserData() {
        if (!GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
            syncUserData(GlobalPreferences.getInstance().getCurrentConventionString());
        }
    }

    /**
     * conventionId must not be null, since isEmpty is called on it. With an empty id or no
     * logged-in session, nothing is collected and only an error is logged.
     */
    public static void syncUserData(final String conventionId) {
        if (!conventionId.isEmpty() && SessionController.getInstance().isLoggedIn()) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "syncUserData");
                    final List<UserDataRequest.ParamsDataContainer> paramsDataContainerList = new ArrayList<>();

                        // SCHEDULER STARTS
                        HashMap<Object, UserDataRequest.eActionType> blockMap = new HashMap<>();
                        // Removals go in before additions, and a HashMap keeps one action per key,
                        // so an id returned by both queries ends up as add. Example: block 42
                        // removed and then re-added gives {42=add}.
                        for (Long current : UserQueries.getInstance().getRemovedMyPlanerBlocks(conventionId))
                            blockMap.put(current, UserDataRequest.eActionType.remove);

                        for (Long current : UserQueries.getInstance().getAddedMyPlanerBlocks(conventionId)) {
                            blockMap.put(current, UserDataRequest.eActionType.add);
                        }
                        // SCHEDULER ENDS

                        // RATING STARTS
                        HashMap<Object, UserDataRequest.eActionType> eventRatingMap = new HashMap<>();
                        // Ratings only ever carry the add action; this section has no removal
                        // list.
                        for (EventRating current : new EventRatingQueries().getUserEventRatingsForSync(conventionId)) {
                            eventRatingMap.put(current, UserDataRequest.eActionType.add);
                        }
                        // RATING ENDS

                        // APPOINTMENTS STARTS
                        HashMap<Object, UserDataRequest.eActionType> customBlockMap = new HashMap<>();
                        // Deleted custom events go in before current ones, so an event found in
                        // both lists ends as add. The keys are CustomEvent objects, so matching
                        // follows CustomEvent.equals.
                        for (CustomEvent current : UserQueries.getInstance().getDeletedCustomEvents(conventionId))
                            customBlockMap.put(current, UserDataRequest.eActionType.remove);

                        for (CustomEvent current : UserQueries.getInstance().getCustomEvents(conventionId)) {
                            customBlockMap.put(current, UserDataRequest.eActionType.add);
                        }
                        // APPOINTMENTS ENDS

                        // PERSON STARTS
                        PersonQueries personQueries = new PersonQueries();
                        HashMap<Object, UserDataRequest.eActionType> personMap = new HashMap<>();
                        // Person favorites are keyed by String and are not filtered by
                        // conventionId, unlike the other sections.
                        for (String current : personQueries.getRemovedPersonFavs())
                            personMap.put(current, UserDataRequest.eActionType.remove);
                        for (String current : personQueries.getAddedPersonFavs())
                            personMap.put(current, UserDataRequest.eActionType.add);
                        // PERSON ENDS

                        // EXHIBITOR STARTS
                        final ExhibitorQueries mExhibitorQueries = ExhibitorQueries.getsInstance();
                        final HashMap<Object, UserDataRequest.eActionType> eMap = new HashMap<>();
                        // Exhibitor favorites are filtered by conventionId and keyed by Long ids.
                        for (Long current : mExhibitorQueries.getRemovedExhibitorFavs(conventionId))
                            eMap.put(current, UserDataRequest.eActionType.remove);
                        for (Long current : mExhibitorQueries.getAddedExhibitorFavs(conventionId))
                            eMap.put(current, UserDataRequest.eActionType.add);
                        // EXHIBITOR ENDS

                        // READ NEWS MARKS
                        final NewsQueries newsQueries = NewsQueries.getInstance();
                        final HashMap<Object, UserDataRequest.eActionType> newsRemoveMap = new HashMap<>();
                        // Only read marks are sent, each as add.
                        final List<Long> readNewsMarks = newsQueries.getReadNews(conventionId);
                        final HashMap<Object, UserDataRequest.eActionType> newsAddMap = new HashMap<>();

                        for (Long current : readNewsMarks)
                            newsAddMap.put(current, UserDataRequest.eActionType.add);
                        // READ NEWS MARKS ENDS

                        // NOTES STARTS
                        final NoteQueries mNoteQueries = NoteQueries.getInstance();
                        final HashMap<Object, UserDataRequest.eActionType> noteMap = new HashMap<>();
                        for (Note current : mNoteQueries.getRemovedNotes(conventionId))
                            noteMap.put(current, UserDataRequest.eActionType.remove);
                        for (Note current : mNoteQueries.getAddedNotes(conventionId)) {
                            noteMap.put(current, UserDataRequest.eActionType.add);
                        }
                        // NOTES ENDS

                        // REMINDER STARTS
                        final ReminderQueries mReminderQueries = ReminderQueries.getInstance();
                        final HashMap<Object, UserDataRequest.eActionType> reminderMap = new HashMap<>();
                        // Same remove-then-add order as the other sections, keyed by Reminder
                        // objects.
                        for (Reminder current : mReminderQueries.getDeletedRemindersSync(conventionId))
                            reminderMap.put(current, UserDataRequest.eActionType.remove);
                        for (Reminder current : mReminderQueries.getRemindersForSync(conventionId)) {
                            reminderMap.put(current, UserDataRequest.eActionType.add);
                        }
                       // REMINDER ENDS


                        if (!blockMap.isEmpty())
                            paramsDataContainerList.add(new UserDataRequest.ParamsDataContainer(UserDataRequest.eDataType.blocks, blockMap));

                        if (!customBlockMap.isEmpty())
                            paramsDataContainerList.add(new UserDataRequest.ParamsDataContainer(UserDataRequest.eDataType.appointments, customBlockMap));

                        if (!personMap.isEmpty())
                            paramsDataContainerList.add(new UserDataRequest.ParamsDataContainer(UserDataRequest.eDataType.person, personMap));

                        if (!eMap.isEmpty())
                            paramsDataContainerList.add(new UserDataRequest.ParamsDataContainer(UserDataRequest.eDataType.exhibitor, eMap));

                        if (!newsAddMap.isEmpty())
                            paramsDataContainerList.add(new UserDataRequest.ParamsDataContainer(UserDataRequest.eDataType.readNews, newsAddMap));

                        if (!noteMap.isEmpty())
                            paramsDataContainerList.add(new UserDataRequest.ParamsDataContainer(UserDataRequest.eDataType.notes, noteMap));
                        if (!eventRatingMap.isEmpty())
                            paramsDataContainerList.add(new UserDataRequest.ParamsDataContainer(UserDataRequest.eDataType.rating, eventRatingMap));
                        if (!reminderMap.isEmpty())
                            paramsDataContainerList.add(new UserDataRequest.ParamsDataContainer(UserDataRequest.eDataType.reminder, reminderMap));
                        // Containers are listed in the order blocks, appointments, person,
                        // exhibitor, readNews, notes, rating, reminder, and any section with
                        // nothing pending is skipped. A fully empty list is still passed on and
                        // becomes a GET.
                        generateRequest(paramsDataContainerList, conventionId);
                }
            });
            t.run();
        } else {
            Log.e(TAG, "no convention context or valid user - abort user data sync");
        }
    }

    /**
     * With nothing pending this issues a GET with no parameters; otherwise it sends a POST
     * carrying the list. If the request reports interrupted, the same list and id go to a fresh
     * call of this method, which builds and sends an identical request again.
     */
    private static void generateRequest(final List<UserDataRequest.ParamsDataContainer> paramsDataContainerList, final String conventionId) {
        UserDataRequest userDataRequest = new UserDataRequest(BaseRequest.eIndicator. notification,
                "", true) {
            @Override
            public void interrupted() {
                Log.e(TAG, "interrupted");
                generateRequest(paramsDataContainerList, conventionId);
            }
        };

        userDataRequest.setConventionId(conventionId);
        // On completion every registered listener is notified. Repeated requests get the same
        // callback because they are built through this method again.
        userDataRequest.setCallback(new BaseRequest.Callback() {
            @Override
            public void callback() {
                notifyUserDataListeners();
            }
        });
        
        if (paramsDataContainerList.isEmpty()) {
            userDataRequest.execute(new UserDataRequest.ParamsContainer(null, BaseRequest.eReqType.GET));
        } else {
            userDataRequest.execute(new UserDataRequest.ParamsContainer(paramsDataContainerList, BaseRequest.eReqType.POST));
        }
    }

    /**
     * A null person is treated as not a favorite.
     */
    public static boolean isPersonFav(Person person) {
        if (person != null) {
            return person.getFavorite();
        } else {
            return false;
        }
    }

    /**
     * Sets the favorite flag and the needSync marker, saves the person and triggers a sync; a null
     * person is ignored. The removal and exhibitor variants below follow the same steps.
     */
    public static void addPersonToFav(Person person) {
        if (person != null) {
            person.setFavorite(true);
            person.setNeedSync(true);
            sPersonDao.update(person);
            syncUserData();
        }
    }

    public static void removePersonFromFav(Person person) {
        if (person != null) {
            person.setFavorite(false);
            person.setNeedSync(true);
            sPersonDao.update(person);
            syncUserData();
        }
    }

    public static boolean isExhibitorFav(Exhibitor exhibitor) {
        if (exhibitor != null) {
            return exhibitor.getFavorite();
        } else {
            return false;
        }
    }

    public static void addExhibitorToFav(Exhibitor exhibitor) {
        if (exhibitor != null) {
            exhibitor.setFavorite(true);
            exhibitor.setNeedSync(true);
            sExhibitorDao.update(exhibitor);
            syncUserData();
        }
    }

    public static void removeExhibitorFromFav(Exhibitor exhibitor) {
        if (exhibitor != null) {
            exhibitor.setFavorite(false);
            exhibitor.setNeedSync(true);
            sExhibitorDao.update(exhibitor);
            syncUserData();
        }
    }

    /**
     * Marking as read only goes one way here. The needSync marker makes it a pending change for
     * the next sync, and a null news item is ignored.
     */
    public static void markNewsAsRead(News news) {
        if (news != null) {
            news.setIsRead(true);
            news.setNeedSync(true);
            sNewsDao.update(news);
            syncUserData();
        }
    }

    /**
     * A duplicate registration is ignored; the listener's equals decides what counts as a
     * duplicate.
     */
    public static void addUserDataListener(UserDataListener listener) {
        if (!userDataListeners.contains(listener)) {
            userDataListeners.add(listener);
        }
    }

    public static void removeUserDataListener(UserDataListener listener) {
        if (userDataListeners.contains(listener)) {
            userDataListeners.remove(listener);
        }
    }

    /**
     * Iterates the live list, so a listener must not add or remove listeners inside
     * onUserDataSyncFinished, or the loop can throw ConcurrentModificationException.
     */
    private static void notifyUserDataListeners() {
        for (UserDataListener listener : userDataListeners) {
            listener.onUserDataSyncFinished();
        }
    }
}
