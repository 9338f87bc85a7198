/*
 * Ties the DAOs of the schema together: it creates or drops their tables, registers each DAO class
 * on a database and hands out DaoSession objects built from those registrations. The constructor
 * runs registerDaoClass for the DAOs, and newSession then passes the resulting daoConfigMap to
 * each new session. OpenHelper links the schema to Android's database open-helper lifecycle and
 * creates every table when a database file is new. Adding an entity means adding its DAO to
 * createAllTables, dropAllTables and the constructor, in matching lists.
 */
package net.caldetra.mea.model.greenDao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 52): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both AbstractDaoMaster and the open helper. Android's open helper compares it with
     * the version recorded in the database file: a new file goes to onCreate, and a file with a
     * lower version takes the upgrade path. A schema change therefore reaches existing databases
     * only when this number is raised.
     */
    public static final int SCHEMA_VERSION = 52;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Tables are created one at a time. If one CREATE TABLE throws, the tables before it in
        // this list already exist. With ifNotExists false, any table that is already present makes
        // its statement throw.
        ConventionDao.createTable(db, ifNotExists);
        PersonDao.createTable(db, ifNotExists);
        BeaconRegionDao.createTable(db, ifNotExists);
        DayDao.createTable(db, ifNotExists);
        NoteDao.createTable(db, ifNotExists);
        EventDao.createTable(db, ifNotExists);
        EventsHaveSpeakersDao.createTable(db, ifNotExists);
        BlockCategoryDao.createTable(db, ifNotExists);
        BlockDao.createTable(db, ifNotExists);
        BlockHaveBlockCategoryDao.createTable(db, ifNotExists);
        BlockHaveUserGroupDao.createTable(db, ifNotExists);
        ChatDao.createTable(db, ifNotExists);
        ColorsDao.createTable(db, ifNotExists);
        ContextHintDao.createTable(db, ifNotExists);
        ContextHintHaveUserGroupDao.createTable(db, ifNotExists);
        ConventionProfileDao.createTable(db, ifNotExists);
        CustomEventDao.createTable(db, ifNotExists);
        DashboardItemsDao.createTable(db, ifNotExists);
        DocumentDao.createTable(db, ifNotExists);
        DocumentHaveUserGroupDao.createTable(db, ifNotExists);
        EventRatingDao.createTable(db, ifNotExists);
        EventsHaveQuizDao.createTable(db, ifNotExists);
        SurveyDao.createTable(db, ifNotExists);
        EventsHaveVotingsDao.createTable(db, ifNotExists);
        EventsHaveWallsDao.createTable(db, ifNotExists);
        ExhibitorDao.createTable(db, ifNotExists);
        GroupIsInGroupDao.createTable(db, ifNotExists);
        LanguagesDao.createTable(db, ifNotExists);
        LocationsDao.createTable(db, ifNotExists);
        MenuItemsDao.createTable(db, ifNotExists);
        NewsDao.createTable(db, ifNotExists);
        NewsHaveUserGroupDao.createTable(db, ifNotExists);
        NotificationsDao.createTable(db, ifNotExists);
        PersonHasGroupsDao.createTable(db, ifNotExists);
        PersonHasTagsDao.createTable(db, ifNotExists);
        PersonListSyncDao.createTable(db, ifNotExists);
        PhotoDao.createTable(db, ifNotExists);
        PhotoHavePhotoAlbumDao.createTable(db, ifNotExists);
        PoiLayerDao.createTable(db, ifNotExists);
        PoiDao.createTable(db, ifNotExists);
        ProductDao.createTable(db, ifNotExists);
        QuestionDao.createTable(db, ifNotExists);
        QuizDao.createTable(db, ifNotExists);
        QuizHaveUserGroupDao.createTable(db, ifNotExists);
        ReminderDao.createTable(db, ifNotExists);
        SponsorDao.createTable(db, ifNotExists);
        TagDao.createTable(db, ifNotExists);
        TicketDao.createTable(db, ifNotExists);
        WallOfIdeaDao.createTable(db, ifNotExists);
        WhiteListEntryDao.createTable(db, ifNotExists);
        WoiPostDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Drops the same tables in the same order. With ifExists false, a missing table throws and
        // the drops after it do not run.
        ConventionDao.dropTable(db, ifExists);
        PersonDao.dropTable(db, ifExists);
        BeaconRegionDao.dropTable(db, ifExists);
        DayDao.dropTable(db, ifExists);
        NoteDao.dropTable(db, ifExists);
        EventDao.dropTable(db, ifExists);
        EventsHaveSpeakersDao.dropTable(db, ifExists);
        BlockCategoryDao.dropTable(db, ifExists);
        BlockDao.dropTable(db, ifExists);
        BlockHaveBlockCategoryDao.dropTable(db, ifExists);
        BlockHaveUserGroupDao.dropTable(db, ifExists);
        ChatDao.dropTable(db, ifExists);
        ColorsDao.dropTable(db, ifExists);
        ContextHintDao.dropTable(db, ifExists);
        ContextHintHaveUserGroupDao.dropTable(db, ifExists);
        ConventionProfileDao.dropTable(db, ifExists);
        CustomEventDao.dropTable(db, ifExists);
        DashboardItemsDao.dropTable(db, ifExists);
        DocumentDao.dropTable(db, ifExists);
        DocumentHaveUserGroupDao.dropTable(db, ifExists);
        EventRatingDao.dropTable(db, ifExists);
        EventsHaveQuizDao.dropTable(db, ifExists);
        SurveyDao.dropTable(db, ifExists);
        EventsHaveVotingsDao.dropTable(db, ifExists);
        EventsHaveWallsDao.dropTable(db, ifExists);
        ExhibitorDao.dropTable(db, ifExists);
        GroupIsInGroupDao.dropTable(db, ifExists);
        LanguagesDao.dropTable(db, ifExists);
        LocationsDao.dropTable(db, ifExists);
        MenuItemsDao.dropTable(db, ifExists);
        NewsDao.dropTable(db, ifExists);
        NewsHaveUserGroupDao.dropTable(db, ifExists);
        NotificationsDao.dropTable(db, ifExists);
        PersonHasGroupsDao.dropTable(db, ifExists);
        PersonHasTagsDao.dropTable(db, ifExists);
        PersonListSyncDao.dropTable(db, ifExists);
        PhotoDao.dropTable(db, ifExists);
        PhotoHavePhotoAlbumDao.dropTable(db, ifExists);
        PoiLayerDao.dropTable(db, ifExists);
        PoiDao.dropTable(db, ifExists);
        ProductDao.dropTable(db, ifExists);
        QuestionDao.dropTable(db, ifExists);
        QuizDao.dropTable(db, ifExists);
        QuizHaveUserGroupDao.dropTable(db, ifExists);
        ReminderDao.dropTable(db, ifExists);
        SponsorDao.dropTable(db, ifExists);
        TagDao.dropTable(db, ifExists);
        TicketDao.dropTable(db, ifExists);
        WallOfIdeaDao.dropTable(db, ifExists);
        WhiteListEntryDao.dropTable(db, ifExists);
        WoiPostDao.dropTable(db, ifExists);
    }

    /**
     * Wraps a raw Android SQLiteDatabase in greenDAO's StandardDatabase and delegates to the
     * Database constructor.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // The base class stores db and the schema version before any DAO is registered.
        super(db, SCHEMA_VERSION);
        // Each registration adds a DaoConfig for that DAO class to daoConfigMap. Each session is
        // built from that map, so only DAO classes registered here reach a session's
        // configuration.
        registerDaoClass(ConventionDao.class);
        registerDaoClass(PersonDao.class);
        registerDaoClass(BeaconRegionDao.class);
        registerDaoClass(DayDao.class);
        registerDaoClass(NoteDao.class);
        registerDaoClass(EventDao.class);
        registerDaoClass(EventsHaveSpeakersDao.class);
        registerDaoClass(BlockCategoryDao.class);
        registerDaoClass(BlockDao.class);
        registerDaoClass(BlockHaveBlockCategoryDao.class);
        registerDaoClass(BlockHaveUserGroupDao.class);
        registerDaoClass(ChatDao.class);
        registerDaoClass(ColorsDao.class);
        registerDaoClass(ContextHintDao.class);
        registerDaoClass(ContextHintHaveUserGroupDao.class);
        registerDaoClass(ConventionProfileDao.class);
        registerDaoClass(CustomEventDao.class);
        registerDaoClass(DashboardItemsDao.class);
        registerDaoClass(DocumentDao.class);
        registerDaoClass(DocumentHaveUserGroupDao.class);
        registerDaoClass(EventRatingDao.class);
        registerDaoClass(EventsHaveQuizDao.class);
        registerDaoClass(SurveyDao.class);
        registerDaoClass(EventsHaveVotingsDao.class);
        registerDaoClass(EventsHaveWallsDao.class);
        registerDaoClass(ExhibitorDao.class);
        registerDaoClass(GroupIsInGroupDao.class);
        registerDaoClass(LanguagesDao.class);
        registerDaoClass(LocationsDao.class);
        registerDaoClass(MenuItemsDao.class);
        registerDaoClass(NewsDao.class);
        registerDaoClass(NewsHaveUserGroupDao.class);
        registerDaoClass(NotificationsDao.class);
        registerDaoClass(PersonHasGroupsDao.class);
        registerDaoClass(PersonHasTagsDao.class);
        registerDaoClass(PersonListSyncDao.class);
        registerDaoClass(PhotoDao.class);
        registerDaoClass(PhotoHavePhotoAlbumDao.class);
        registerDaoClass(PoiLayerDao.class);
        registerDaoClass(PoiDao.class);
        registerDaoClass(ProductDao.class);
        registerDaoClass(QuestionDao.class);
        registerDaoClass(QuizDao.class);
        registerDaoClass(QuizHaveUserGroupDao.class);
        registerDaoClass(ReminderDao.class);
        registerDaoClass(SponsorDao.class);
        registerDaoClass(TagDao.class);
        registerDaoClass(TicketDao.class);
        registerDaoClass(WallOfIdeaDao.class);
        registerDaoClass(WhiteListEntryDao.class);
        registerDaoClass(WoiPostDao.class);
    }

    /**
     * Uses the Session identity scope, so within one session entities are cached by key and
     * loading the same key again can return the same object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets the caller choose the identity scope, e.g. IdentityScopeType.None to skip the
     * per-session entity cache.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        /**
         * Both constructors pass SCHEMA_VERSION, so the database file is opened at the version
         * this schema defines. OpenHelper is abstract, so it can only be used through a subclass.
         */
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        /**
         * Forwards a custom CursorFactory to the Android open helper, which uses it to create the
         * cursors for queries.
         */
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * Android calls this only for a database file that has no tables yet. Existing databases
         * never reach it, so they do not get new tables through this method.
         */
        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false means no IF NOT EXISTS clause. On a fresh database no table exists yet, so
            // every CREATE TABLE is expected to succeed.
            createAllTables(db, false);
        }
    }

}
