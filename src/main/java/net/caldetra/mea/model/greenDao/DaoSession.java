/*
 * Builds one data-access object per entity table for a single greenDAO session and hands them out
 * to the rest of the app. The constructor runs in three fixed phases. First it copies each shared
 * DaoConfig from the given map and gives the copy an identity scope of the requested type. Then it
 * builds a DAO on that copy, with this session as owner, and registers each DAO under its entity
 * class so the base session's generic entity methods can find it. All state lives in final fields
 * set once in the constructor; clear() empties the per-config caches without touching the
 * database, and the getters only return the DAOs already built.
 */
package net.caldetra.mea.model.greenDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per DAO, each a private copy taken from the map in the constructor; it carries
     * the table metadata and the identity scope that the matching DAO reads and that clear() later
     * empties. The 51 config fields pair one-to-one with the 51 DAO fields below, so adding an
     * entity means extending both lists, the constructor's three phases, clear() and the getters
     * together.
     */
    private final DaoConfig conventionDaoConfig;
    private final DaoConfig personDaoConfig;
    private final DaoConfig beaconRegionDaoConfig;
    private final DaoConfig dayDaoConfig;
    private final DaoConfig noteDaoConfig;
    private final DaoConfig eventDaoConfig;
    private final DaoConfig eventsHaveSpeakersDaoConfig;
    private final DaoConfig blockCategoryDaoConfig;
    private final DaoConfig blockDaoConfig;
    private final DaoConfig blockHaveBlockCategoryDaoConfig;
    private final DaoConfig blockHaveUserGroupDaoConfig;
    private final DaoConfig chatDaoConfig;
    private final DaoConfig colorsDaoConfig;
    private final DaoConfig contextHintDaoConfig;
    private final DaoConfig contextHintHaveUserGroupDaoConfig;
    private final DaoConfig conventionProfileDaoConfig;
    private final DaoConfig customEventDaoConfig;
    private final DaoConfig dashboardItemsDaoConfig;
    private final DaoConfig documentDaoConfig;
    private final DaoConfig documentHaveUserGroupDaoConfig;
    private final DaoConfig eventRatingDaoConfig;
    private final DaoConfig eventsHaveQuizDaoConfig;
    private final DaoConfig surveyDaoConfig;
    private final DaoConfig eventsHaveVotingsDaoConfig;
    private final DaoConfig eventsHaveWallsDaoConfig;
    private final DaoConfig exhibitorDaoConfig;
    private final DaoConfig groupIsInGroupDaoConfig;
    private final DaoConfig languagesDaoConfig;
    private final DaoConfig locationsDaoConfig;
    private final DaoConfig menuItemsDaoConfig;
    private final DaoConfig newsDaoConfig;
    private final DaoConfig newsHaveUserGroupDaoConfig;
    private final DaoConfig notificationsDaoConfig;
    private final DaoConfig personHasGroupsDaoConfig;
    private final DaoConfig personHasTagsDaoConfig;
    private final DaoConfig personListSyncDaoConfig;
    private final DaoConfig photoDaoConfig;
    private final DaoConfig photoHavePhotoAlbumDaoConfig;
    private final DaoConfig poiLayerDaoConfig;
    private final DaoConfig poiDaoConfig;
    private final DaoConfig productDaoConfig;
    private final DaoConfig questionDaoConfig;
    private final DaoConfig quizDaoConfig;
    private final DaoConfig quizHaveUserGroupDaoConfig;
    private final DaoConfig reminderDaoConfig;
    private final DaoConfig sponsorDaoConfig;
    private final DaoConfig tagDaoConfig;
    private final DaoConfig ticketDaoConfig;
    private final DaoConfig wallOfIdeaDaoConfig;
    private final DaoConfig whiteListEntryDaoConfig;
    private final DaoConfig woiPostDaoConfig;

    /**
     * DAO instances built once in the constructor and never replaced, so each getter returns the
     * same object for the session's whole life; each DAO uses the config object from the matching
     * field above, and so sees the same identity scope that clear() empties.
     */
    private final ConventionDao conventionDao;
    private final PersonDao personDao;
    private final BeaconRegionDao beaconRegionDao;
    private final DayDao dayDao;
    private final NoteDao noteDao;
    private final EventDao eventDao;
    private final EventsHaveSpeakersDao eventsHaveSpeakersDao;
    private final BlockCategoryDao blockCategoryDao;
    private final BlockDao blockDao;
    private final BlockHaveBlockCategoryDao blockHaveBlockCategoryDao;
    private final BlockHaveUserGroupDao blockHaveUserGroupDao;
    private final ChatDao chatDao;
    private final ColorsDao colorsDao;
    private final ContextHintDao contextHintDao;
    private final ContextHintHaveUserGroupDao contextHintHaveUserGroupDao;
    private final ConventionProfileDao conventionProfileDao;
    private final CustomEventDao customEventDao;
    private final DashboardItemsDao dashboardItemsDao;
    private final DocumentDao documentDao;
    private final DocumentHaveUserGroupDao documentHaveUserGroupDao;
    private final EventRatingDao eventRatingDao;
    private final EventsHaveQuizDao eventsHaveQuizDao;
    private final SurveyDao surveyDao;
    private final EventsHaveVotingsDao eventsHaveVotingsDao;
    private final EventsHaveWallsDao eventsHaveWallsDao;
    private final ExhibitorDao exhibitorDao;
    private final GroupIsInGroupDao groupIsInGroupDao;
    private final LanguagesDao languagesDao;
    private final LocationsDao locationsDao;
    private final MenuItemsDao menuItemsDao;
    private final NewsDao newsDao;
    private final NewsHaveUserGroupDao newsHaveUserGroupDao;
    private final NotificationsDao notificationsDao;
    private final PersonHasGroupsDao personHasGroupsDao;
    private final PersonHasTagsDao personHasTagsDao;
    private final PersonListSyncDao personListSyncDao;
    private final PhotoDao photoDao;
    private final PhotoHavePhotoAlbumDao photoHavePhotoAlbumDao;
    private final PoiLayerDao poiLayerDao;
    private final PoiDao poiDao;
    private final ProductDao productDao;
    private final QuestionDao questionDao;
    private final QuizDao quizDao;
    private final QuizHaveUserGroupDao quizHaveUserGroupDao;
    private final ReminderDao reminderDao;
    private final SponsorDao sponsorDao;
    private final TagDao tagDao;
    private final TicketDao ticketDao;
    private final WallOfIdeaDao wallOfIdeaDao;
    private final WhiteListEntryDao whiteListEntryDao;
    private final WoiPostDao woiPostDao;

    /**
     * Requires daoConfigMap to hold an entry for every DAO class used below: a missing key makes
     * Map.get return null and the following clone() throw NullPointerException, so no session is
     * created. The type argument is applied to every config alike, so one session cannot mix
     * cached and uncached tables. The map's own configs are only read and cloned, never changed,
     * so the same map can seed several sessions, each with caches of its own.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps the database for its own transaction helpers such as runInTx and
        // callInTx.
        super(db);

        // Clone before initializing: initIdentityScope sets the scope on the object it is called
        // on, so working on the clone leaves the map's entry untouched and gives this session a
        // cache of its own. Each block below repeats this clone-then-init pair for one DAO class.
        conventionDaoConfig = daoConfigMap.get(ConventionDao.class).clone();
        // With IdentityScopeType.Session the config gets a cache keyed by primary key, so loading
        // the same key twice through conventionDao yields one and the same object; with
        // IdentityScopeType.None no scope is kept and each load builds a new entity.
        conventionDaoConfig.initIdentityScope(type);

        // These clone-and-init blocks do not depend on each other, since each touches only its own
        // config; what matters is that every config is ready before the DAO construction phase
        // below reads it.
        personDaoConfig = daoConfigMap.get(PersonDao.class).clone();
        personDaoConfig.initIdentityScope(type);

        beaconRegionDaoConfig = daoConfigMap.get(BeaconRegionDao.class).clone();
        beaconRegionDaoConfig.initIdentityScope(type);

        dayDaoConfig = daoConfigMap.get(DayDao.class).clone();
        dayDaoConfig.initIdentityScope(type);

        noteDaoConfig = daoConfigMap.get(NoteDao.class).clone();
        noteDaoConfig.initIdentityScope(type);

        eventDaoConfig = daoConfigMap.get(EventDao.class).clone();
        eventDaoConfig.initIdentityScope(type);

        eventsHaveSpeakersDaoConfig = daoConfigMap.get(EventsHaveSpeakersDao.class).clone();
        eventsHaveSpeakersDaoConfig.initIdentityScope(type);

        blockCategoryDaoConfig = daoConfigMap.get(BlockCategoryDao.class).clone();
        blockCategoryDaoConfig.initIdentityScope(type);

        blockDaoConfig = daoConfigMap.get(BlockDao.class).clone();
        blockDaoConfig.initIdentityScope(type);

        blockHaveBlockCategoryDaoConfig = daoConfigMap.get(BlockHaveBlockCategoryDao.class).clone();
        blockHaveBlockCategoryDaoConfig.initIdentityScope(type);

        blockHaveUserGroupDaoConfig = daoConfigMap.get(BlockHaveUserGroupDao.class).clone();
        blockHaveUserGroupDaoConfig.initIdentityScope(type);

        chatDaoConfig = daoConfigMap.get(ChatDao.class).clone();
        chatDaoConfig.initIdentityScope(type);

        colorsDaoConfig = daoConfigMap.get(ColorsDao.class).clone();
        colorsDaoConfig.initIdentityScope(type);

        contextHintDaoConfig = daoConfigMap.get(ContextHintDao.class).clone();
        contextHintDaoConfig.initIdentityScope(type);

        contextHintHaveUserGroupDaoConfig = daoConfigMap.get(ContextHintHaveUserGroupDao.class).clone();
        contextHintHaveUserGroupDaoConfig.initIdentityScope(type);

        conventionProfileDaoConfig = daoConfigMap.get(ConventionProfileDao.class).clone();
        conventionProfileDaoConfig.initIdentityScope(type);

        customEventDaoConfig = daoConfigMap.get(CustomEventDao.class).clone();
        customEventDaoConfig.initIdentityScope(type);

        dashboardItemsDaoConfig = daoConfigMap.get(DashboardItemsDao.class).clone();
        dashboardItemsDaoConfig.initIdentityScope(type);

        documentDaoConfig = daoConfigMap.get(DocumentDao.class).clone();
        documentDaoConfig.initIdentityScope(type);

        documentHaveUserGroupDaoConfig = daoConfigMap.get(DocumentHaveUserGroupDao.class).clone();
        documentHaveUserGroupDaoConfig.initIdentityScope(type);

        eventRatingDaoConfig = daoConfigMap.get(EventRatingDao.class).clone();
        eventRatingDaoConfig.initIdentityScope(type);

        eventsHaveQuizDaoConfig = daoConfigMap.get(EventsHaveQuizDao.class).clone();
        eventsHaveQuizDaoConfig.initIdentityScope(type);

        // The configs are set up in the order the fields are declared, and the DAO and
        // registration phases follow that same order, so comparing the lists side by side shows at
        // once if one entity was left out of a phase.
        surveyDaoConfig = daoConfigMap.get(SurveyDao.class).clone();
        surveyDaoConfig.initIdentityScope(type);

        eventsHaveVotingsDaoConfig = daoConfigMap.get(EventsHaveVotingsDao.class).clone();
        eventsHaveVotingsDaoConfig.initIdentityScope(type);

        eventsHaveWallsDaoConfig = daoConfigMap.get(EventsHaveWallsDao.class).clone();
        eventsHaveWallsDaoConfig.initIdentityScope(type);

        exhibitorDaoConfig = daoConfigMap.get(ExhibitorDao.class).clone();
        exhibitorDaoConfig.initIdentityScope(type);

        groupIsInGroupDaoConfig = daoConfigMap.get(GroupIsInGroupDao.class).clone();
        groupIsInGroupDaoConfig.initIdentityScope(type);

        languagesDaoConfig = daoConfigMap.get(LanguagesDao.class).clone();
        languagesDaoConfig.initIdentityScope(type);

        locationsDaoConfig = daoConfigMap.get(LocationsDao.class).clone();
        locationsDaoConfig.initIdentityScope(type);

        menuItemsDaoConfig = daoConfigMap.get(MenuItemsDao.class).clone();
        menuItemsDaoConfig.initIdentityScope(type);

        newsDaoConfig = daoConfigMap.get(NewsDao.class).clone();
        newsDaoConfig.initIdentityScope(type);

        newsHaveUserGroupDaoConfig = daoConfigMap.get(NewsHaveUserGroupDao.class).clone();
        newsHaveUserGroupDaoConfig.initIdentityScope(type);

        notificationsDaoConfig = daoConfigMap.get(NotificationsDao.class).clone();
        notificationsDaoConfig.initIdentityScope(type);

        personHasGroupsDaoConfig = daoConfigMap.get(PersonHasGroupsDao.class).clone();
        personHasGroupsDaoConfig.initIdentityScope(type);

        personHasTagsDaoConfig = daoConfigMap.get(PersonHasTagsDao.class).clone();
        personHasTagsDaoConfig.initIdentityScope(type);

        personListSyncDaoConfig = daoConfigMap.get(PersonListSyncDao.class).clone();
        personListSyncDaoConfig.initIdentityScope(type);

        photoDaoConfig = daoConfigMap.get(PhotoDao.class).clone();
        photoDaoConfig.initIdentityScope(type);

        photoHavePhotoAlbumDaoConfig = daoConfigMap.get(PhotoHavePhotoAlbumDao.class).clone();
        photoHavePhotoAlbumDaoConfig.initIdentityScope(type);

        poiLayerDaoConfig = daoConfigMap.get(PoiLayerDao.class).clone();
        poiLayerDaoConfig.initIdentityScope(type);

        poiDaoConfig = daoConfigMap.get(PoiDao.class).clone();
        poiDaoConfig.initIdentityScope(type);

        productDaoConfig = daoConfigMap.get(ProductDao.class).clone();
        productDaoConfig.initIdentityScope(type);

        questionDaoConfig = daoConfigMap.get(QuestionDao.class).clone();
        questionDaoConfig.initIdentityScope(type);

        quizDaoConfig = daoConfigMap.get(QuizDao.class).clone();
        quizDaoConfig.initIdentityScope(type);

        quizHaveUserGroupDaoConfig = daoConfigMap.get(QuizHaveUserGroupDao.class).clone();
        quizHaveUserGroupDaoConfig.initIdentityScope(type);

        reminderDaoConfig = daoConfigMap.get(ReminderDao.class).clone();
        reminderDaoConfig.initIdentityScope(type);

        sponsorDaoConfig = daoConfigMap.get(SponsorDao.class).clone();
        sponsorDaoConfig.initIdentityScope(type);

        tagDaoConfig = daoConfigMap.get(TagDao.class).clone();
        tagDaoConfig.initIdentityScope(type);

        ticketDaoConfig = daoConfigMap.get(TicketDao.class).clone();
        ticketDaoConfig.initIdentityScope(type);

        wallOfIdeaDaoConfig = daoConfigMap.get(WallOfIdeaDao.class).clone();
        wallOfIdeaDaoConfig.initIdentityScope(type);

        whiteListEntryDaoConfig = daoConfigMap.get(WhiteListEntryDao.class).clone();
        whiteListEntryDaoConfig.initIdentityScope(type);

        // Last config of the first phase; every field ending in DaoConfig is now assigned, which
        // Java requires of final fields before the constructor returns and which the DAO
        // constructors below depend on.
        woiPostDaoConfig = daoConfigMap.get(WoiPostDao.class).clone();
        woiPostDaoConfig.initIdentityScope(type);

        // Second phase: each DAO is built on its own cloned config and given this session as
        // owner. The session reference is handed out before the constructor finishes, so at this
        // point only the configs and the DAOs created earlier in this list are assigned; a DAO
        // constructor must not rely on the session's other DAO fields yet.
        conventionDao = new ConventionDao(conventionDaoConfig, this);
        personDao = new PersonDao(personDaoConfig, this);
        beaconRegionDao = new BeaconRegionDao(beaconRegionDaoConfig, this);
        dayDao = new DayDao(dayDaoConfig, this);
        noteDao = new NoteDao(noteDaoConfig, this);
        eventDao = new EventDao(eventDaoConfig, this);
        eventsHaveSpeakersDao = new EventsHaveSpeakersDao(eventsHaveSpeakersDaoConfig, this);
        blockCategoryDao = new BlockCategoryDao(blockCategoryDaoConfig, this);
        blockDao = new BlockDao(blockDaoConfig, this);
        blockHaveBlockCategoryDao = new BlockHaveBlockCategoryDao(blockHaveBlockCategoryDaoConfig, this);
        blockHaveUserGroupDao = new BlockHaveUserGroupDao(blockHaveUserGroupDaoConfig, this);
        chatDao = new ChatDao(chatDaoConfig, this);
        colorsDao = new ColorsDao(colorsDaoConfig, this);
        contextHintDao = new ContextHintDao(contextHintDaoConfig, this);
        contextHintHaveUserGroupDao = new ContextHintHaveUserGroupDao(contextHintHaveUserGroupDaoConfig, this);
        conventionProfileDao = new ConventionProfileDao(conventionProfileDaoConfig, this);
        customEventDao = new CustomEventDao(customEventDaoConfig, this);
        dashboardItemsDao = new DashboardItemsDao(dashboardItemsDaoConfig, this);
        documentDao = new DocumentDao(documentDaoConfig, this);
        documentHaveUserGroupDao = new DocumentHaveUserGroupDao(documentHaveUserGroupDaoConfig, this);
        eventRatingDao = new EventRatingDao(eventRatingDaoConfig, this);
        eventsHaveQuizDao = new EventsHaveQuizDao(eventsHaveQuizDaoConfig, this);
        surveyDao = new SurveyDao(surveyDaoConfig, this);
        eventsHaveVotingsDao = new EventsHaveVotingsDao(eventsHaveVotingsDaoConfig, this);
        eventsHaveWallsDao = new EventsHaveWallsDao(eventsHaveWallsDaoConfig, this);
        // Each DAO takes the config cloned for its own class; the pairing is written by hand, and
        // since every config has the same DaoConfig type, a line with the wrong config field would
        // still compile.
        exhibitorDao = new ExhibitorDao(exhibitorDaoConfig, this);
        groupIsInGroupDao = new GroupIsInGroupDao(groupIsInGroupDaoConfig, this);
        languagesDao = new LanguagesDao(languagesDaoConfig, this);
        locationsDao = new LocationsDao(locationsDaoConfig, this);
        menuItemsDao = new MenuItemsDao(menuItemsDaoConfig, this);
        newsDao = new NewsDao(newsDaoConfig, this);
        newsHaveUserGroupDao = new NewsHaveUserGroupDao(newsHaveUserGroupDaoConfig, this);
        notificationsDao = new NotificationsDao(notificationsDaoConfig, this);
        personHasGroupsDao = new PersonHasGroupsDao(personHasGroupsDaoConfig, this);
        personHasTagsDao = new PersonHasTagsDao(personHasTagsDaoConfig, this);
        personListSyncDao = new PersonListSyncDao(personListSyncDaoConfig, this);
        photoDao = new PhotoDao(photoDaoConfig, this);
        photoHavePhotoAlbumDao = new PhotoHavePhotoAlbumDao(photoHavePhotoAlbumDaoConfig, this);
        poiLayerDao = new PoiLayerDao(poiLayerDaoConfig, this);
        poiDao = new PoiDao(poiDaoConfig, this);
        productDao = new ProductDao(productDaoConfig, this);
        questionDao = new QuestionDao(questionDaoConfig, this);
        quizDao = new QuizDao(quizDaoConfig, this);
        quizHaveUserGroupDao = new QuizHaveUserGroupDao(quizHaveUserGroupDaoConfig, this);
        reminderDao = new ReminderDao(reminderDaoConfig, this);
        sponsorDao = new SponsorDao(sponsorDaoConfig, this);
        tagDao = new TagDao(tagDaoConfig, this);
        ticketDao = new TicketDao(ticketDaoConfig, this);
        wallOfIdeaDao = new WallOfIdeaDao(wallOfIdeaDaoConfig, this);
        whiteListEntryDao = new WhiteListEntryDao(whiteListEntryDaoConfig, this);
        // After this line all 51 DAO fields are set; the registration phase below only refers to
        // them and creates nothing new.
        woiPostDao = new WoiPostDao(woiPostDaoConfig, this);

        // Third phase: registerDao records the DAO under its entity class in the base session, so
        // the base session's generic methods such as insert(entity), update(entity),
        // delete(entity) and load(Class, key) find the DAO from the entity's class. An entity left
        // unregistered can still be used through its own getter, but cannot be found by those
        // generic calls.
        registerDao(Convention.class, conventionDao);
        registerDao(Person.class, personDao);
        registerDao(BeaconRegion.class, beaconRegionDao);
        registerDao(Day.class, dayDao);
        registerDao(Note.class, noteDao);
        registerDao(Event.class, eventDao);
        registerDao(EventsHaveSpeakers.class, eventsHaveSpeakersDao);
        registerDao(BlockCategory.class, blockCategoryDao);
        registerDao(Block.class, blockDao);
        registerDao(BlockHaveBlockCategory.class, blockHaveBlockCategoryDao);
        registerDao(BlockHaveUserGroup.class, blockHaveUserGroupDao);
        registerDao(Chat.class, chatDao);
        registerDao(Colors.class, colorsDao);
        registerDao(ContextHint.class, contextHintDao);
        registerDao(ContextHintHaveUserGroup.class, contextHintHaveUserGroupDao);
        registerDao(ConventionProfile.class, conventionProfileDao);
        registerDao(CustomEvent.class, customEventDao);
        registerDao(DashboardItems.class, dashboardItemsDao);
        registerDao(Document.class, documentDao);
        registerDao(DocumentHaveUserGroup.class, documentHaveUserGroupDao);
        registerDao(EventRating.class, eventRatingDao);
        registerDao(EventsHaveQuiz.class, eventsHaveQuizDao);
        registerDao(Survey.class, surveyDao);
        registerDao(EventsHaveVotings.class, eventsHaveVotingsDao);
        registerDao(EventsHaveWalls.class, eventsHaveWallsDao);
        registerDao(Exhibitor.class, exhibitorDao);
        registerDao(GroupIsInGroup.class, groupIsInGroupDao);
        registerDao(Languages.class, languagesDao);
        registerDao(Locations.class, locationsDao);
        registerDao(MenuItems.class, menuItemsDao);
        registerDao(News.class, newsDao);
        registerDao(NewsHaveUserGroup.class, newsHaveUserGroupDao);
        registerDao(Notifications.class, notificationsDao);
        registerDao(PersonHasGroups.class, personHasGroupsDao);
        registerDao(PersonHasTags.class, personHasTagsDao);
        registerDao(PersonListSync.class, personListSyncDao);
        registerDao(Photo.class, photoDao);
        registerDao(PhotoHavePhotoAlbum.class, photoHavePhotoAlbumDao);
        registerDao(PoiLayer.class, poiLayerDao);
        registerDao(Poi.class, poiDao);
        registerDao(Product.class, productDao);
        registerDao(Question.class, questionDao);
        registerDao(Quiz.class, quizDao);
        registerDao(QuizHaveUserGroup.class, quizHaveUserGroupDao);
        registerDao(Reminder.class, reminderDao);
        registerDao(Sponsor.class, sponsorDao);
        registerDao(Tag.class, tagDao);
        registerDao(Ticket.class, ticketDao);
        registerDao(WallOfIdea.class, wallOfIdeaDao);
        registerDao(WhiteListEntry.class, whiteListEntryDao);
        // Registration is keyed by the entity class, while the first phase looked configs up by
        // the DAO class; for this entity the map lookup used WoiPostDao.class and the registration
        // uses WoiPost.class.
        registerDao(WoiPost.class, woiPostDao);
    }

    /**
     * Drops every cached entity from all 51 identity scopes so that later loads read rows from the
     * database again; for example, after clear(), loading a key that was loaded before returns a
     * new object rather than the earlier instance. It neither writes nor deletes rows, and objects
     * callers still hold keep their current field values but are no longer the instances the DAOs
     * hand out.
     */
    public void clear() {
        // Each line clears only that config's own scope, so the order does not matter; a config
        // set up with IdentityScopeType.None has no cached entities to drop.
        conventionDaoConfig.clearIdentityScope();
        personDaoConfig.clearIdentityScope();
        beaconRegionDaoConfig.clearIdentityScope();
        dayDaoConfig.clearIdentityScope();
        noteDaoConfig.clearIdentityScope();
        eventDaoConfig.clearIdentityScope();
        eventsHaveSpeakersDaoConfig.clearIdentityScope();
        blockCategoryDaoConfig.clearIdentityScope();
        blockDaoConfig.clearIdentityScope();
        blockHaveBlockCategoryDaoConfig.clearIdentityScope();
        blockHaveUserGroupDaoConfig.clearIdentityScope();
        chatDaoConfig.clearIdentityScope();
        colorsDaoConfig.clearIdentityScope();
        contextHintDaoConfig.clearIdentityScope();
        contextHintHaveUserGroupDaoConfig.clearIdentityScope();
        conventionProfileDaoConfig.clearIdentityScope();
        customEventDaoConfig.clearIdentityScope();
        dashboardItemsDaoConfig.clearIdentityScope();
        documentDaoConfig.clearIdentityScope();
        documentHaveUserGroupDaoConfig.clearIdentityScope();
        eventRatingDaoConfig.clearIdentityScope();
        eventsHaveQuizDaoConfig.clearIdentityScope();
        surveyDaoConfig.clearIdentityScope();
        eventsHaveVotingsDaoConfig.clearIdentityScope();
        eventsHaveWallsDaoConfig.clearIdentityScope();
        exhibitorDaoConfig.clearIdentityScope();
        groupIsInGroupDaoConfig.clearIdentityScope();
        languagesDaoConfig.clearIdentityScope();
        locationsDaoConfig.clearIdentityScope();
        menuItemsDaoConfig.clearIdentityScope();
        newsDaoConfig.clearIdentityScope();
        newsHaveUserGroupDaoConfig.clearIdentityScope();
        notificationsDaoConfig.clearIdentityScope();
        personHasGroupsDaoConfig.clearIdentityScope();
        personHasTagsDaoConfig.clearIdentityScope();
        personListSyncDaoConfig.clearIdentityScope();
        photoDaoConfig.clearIdentityScope();
        photoHavePhotoAlbumDaoConfig.clearIdentityScope();
        poiLayerDaoConfig.clearIdentityScope();
        poiDaoConfig.clearIdentityScope();
        productDaoConfig.clearIdentityScope();
        questionDaoConfig.clearIdentityScope();
        quizDaoConfig.clearIdentityScope();
        quizHaveUserGroupDaoConfig.clearIdentityScope();
        reminderDaoConfig.clearIdentityScope();
        sponsorDaoConfig.clearIdentityScope();
        tagDaoConfig.clearIdentityScope();
        ticketDaoConfig.clearIdentityScope();
        wallOfIdeaDaoConfig.clearIdentityScope();
        whiteListEntryDaoConfig.clearIdentityScope();
        // This list must match the config fields one for one; a config left out would keep
        // returning its cached objects after clear() returns.
        woiPostDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the instance built in the constructor; every getter below does the same, so callers
     * can keep a DAO for as long as they use this session.
     */
    public ConventionDao getConventionDao() {
        return conventionDao;
    }

    /**
     * Loads through this DAO go through personDaoConfig's identity scope, the same one clear()
     * empties.
     */
    public PersonDao getPersonDao() {
        return personDao;
    }

    public BeaconRegionDao getBeaconRegionDao() {
        return beaconRegionDao;
    }

    public DayDao getDayDao() {
        return dayDao;
    }

    public NoteDao getNoteDao() {
        return noteDao;
    }

    /**
     * The same object that was registered under Event.class, so calling load or insert on it
     * directly and passing an Event to the session's generic methods reach one DAO and one cache.
     */
    public EventDao getEventDao() {
        return eventDao;
    }

    public EventsHaveSpeakersDao getEventsHaveSpeakersDao() {
        return eventsHaveSpeakersDao;
    }

    public BlockCategoryDao getBlockCategoryDao() {
        return blockCategoryDao;
    }

    public BlockDao getBlockDao() {
        return blockDao;
    }

    public BlockHaveBlockCategoryDao getBlockHaveBlockCategoryDao() {
        return blockHaveBlockCategoryDao;
    }

    public BlockHaveUserGroupDao getBlockHaveUserGroupDao() {
        return blockHaveUserGroupDao;
    }

    public ChatDao getChatDao() {
        return chatDao;
    }

    public ColorsDao getColorsDao() {
        return colorsDao;
    }

    public ContextHintDao getContextHintDao() {
        return contextHintDao;
    }

    public ContextHintHaveUserGroupDao getContextHintHaveUserGroupDao() {
        return contextHintHaveUserGroupDao;
    }

    public ConventionProfileDao getConventionProfileDao() {
        return conventionProfileDao;
    }

    public CustomEventDao getCustomEventDao() {
        return customEventDao;
    }

    public DashboardItemsDao getDashboardItemsDao() {
        return dashboardItemsDao;
    }

    public DocumentDao getDocumentDao() {
        return documentDao;
    }

    public DocumentHaveUserGroupDao getDocumentHaveUserGroupDao() {
        return documentHaveUserGroupDao;
    }

    public EventRatingDao getEventRatingDao() {
        return eventRatingDao;
    }

    public EventsHaveQuizDao getEventsHaveQuizDao() {
        return eventsHaveQuizDao;
    }

    public SurveyDao getSurveyDao() {
        return surveyDao;
    }

    public EventsHaveVotingsDao getEventsHaveVotingsDao() {
        return eventsHaveVotingsDao;
    }

    public EventsHaveWallsDao getEventsHaveWallsDao() {
        return eventsHaveWallsDao;
    }

    public ExhibitorDao getExhibitorDao() {
        return exhibitorDao;
    }

    /**
     * Never null once the constructor has returned, because every DAO field is final and assigned
     * there.
     */
    public GroupIsInGroupDao getGroupIsInGroupDao() {
        return groupIsInGroupDao;
    }

    public LanguagesDao getLanguagesDao() {
        return languagesDao;
    }

    public LocationsDao getLocationsDao() {
        return locationsDao;
    }

    public MenuItemsDao getMenuItemsDao() {
        return menuItemsDao;
    }

    public NewsDao getNewsDao() {
        return newsDao;
    }

    public NewsHaveUserGroupDao getNewsHaveUserGroupDao() {
        return newsHaveUserGroupDao;
    }

    public NotificationsDao getNotificationsDao() {
        return notificationsDao;
    }

    public PersonHasGroupsDao getPersonHasGroupsDao() {
        return personHasGroupsDao;
    }

    public PersonHasTagsDao getPersonHasTagsDao() {
        return personHasTagsDao;
    }

    public PersonListSyncDao getPersonListSyncDao() {
        return personListSyncDao;
    }

    /**
     * Returns the DAO bound to photoDaoConfig; it shares no cache with photoHavePhotoAlbumDao,
     * since each config got its own scope in the constructor.
     */
    public PhotoDao getPhotoDao() {
        return photoDao;
    }

    public PhotoHavePhotoAlbumDao getPhotoHavePhotoAlbumDao() {
        return photoHavePhotoAlbumDao;
    }

    public PoiLayerDao getPoiLayerDao() {
        return poiLayerDao;
    }

    public PoiDao getPoiDao() {
        return poiDao;
    }

    public ProductDao getProductDao() {
        return productDao;
    }

    public QuestionDao getQuestionDao() {
        return questionDao;
    }

    public QuizDao getQuizDao() {
        return quizDao;
    }

    public QuizHaveUserGroupDao getQuizHaveUserGroupDao() {
        return quizHaveUserGroupDao;
    }

    /**
     * Getters only hand out references; they open no transaction and do not touch the database.
     */
    public ReminderDao getReminderDao() {
        return reminderDao;
    }

    public SponsorDao getSponsorDao() {
        return sponsorDao;
    }

    public TagDao getTagDao() {
        return tagDao;
    }

    public TicketDao getTicketDao() {
        return ticketDao;
    }

    public WallOfIdeaDao getWallOfIdeaDao() {
        return wallOfIdeaDao;
    }

    public WhiteListEntryDao getWhiteListEntryDao() {
        return whiteListEntryDao;
    }

    /**
     * The returned DAO stays tied to this session: it uses this session's cloned config and cache,
     * not those of any other session built from the same config map.
     */
    public WoiPostDao getWoiPostDao() {
        return woiPostDao;
    }

}
