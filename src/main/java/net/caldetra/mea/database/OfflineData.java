/*
 * Parses one convention's offline JSON and writes each known top-level array into its tables. It
 * walks SECTIONS in order and reports progress to the sync screen after every entry. Most sections
 * build their entities in an ObjectInsert callback passed to insertJSONArray; callbacks for rows
 * with user state first load the stored row and copy those fields into the new entity. Link rows
 * nested in events, blocks, news, documents, hints and quizzes are gathered while their parents
 * are built, then written by replaceLinks, which first clears the convention's links. The helpers
 * lng, integer and ms are package-visible and also used by the other importers.
 */
package net.caldetra.mea.database;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.greenDao.BeaconRegion;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockCategory;
import net.caldetra.mea.model.greenDao.BlockHaveBlockCategory;
import net.caldetra.mea.model.greenDao.BlockHaveBlockCategoryDao;
import net.caldetra.mea.model.greenDao.BlockHaveUserGroup;
import net.caldetra.mea.model.greenDao.BlockHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.ContextHint;
import net.caldetra.mea.model.greenDao.ContextHintHaveUserGroup;
import net.caldetra.mea.model.greenDao.ContextHintHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.model.greenDao.DocumentHaveUserGroup;
import net.caldetra.mea.model.greenDao.DocumentHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventsHaveQuiz;
import net.caldetra.mea.model.greenDao.EventsHaveQuizDao;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakers;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakersDao;
import net.caldetra.mea.model.greenDao.EventsHaveVotings;
import net.caldetra.mea.model.greenDao.EventsHaveVotingsDao;
import net.caldetra.mea.model.greenDao.EventsHaveWalls;
import net.caldetra.mea.model.greenDao.EventsHaveWallsDao;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.GroupIsInGroup;
import net.caldetra.mea.model.greenDao.Locations;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.model.greenDao.NewsHaveUserGroup;
import net.caldetra.mea.model.greenDao.NewsHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbum;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbumDao;
import net.caldetra.mea.model.greenDao.Poi;
import net.caldetra.mea.model.greenDao.PoiLayer;
import net.caldetra.mea.model.greenDao.Product;
import net.caldetra.mea.model.greenDao.Question;
import net.caldetra.mea.model.greenDao.QuestionDao;
import net.caldetra.mea.model.greenDao.Quiz;
import net.caldetra.mea.model.greenDao.QuizHaveUserGroup;
import net.caldetra.mea.model.greenDao.QuizHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.Sponsor;
import net.caldetra.mea.model.greenDao.Survey;
import net.caldetra.mea.model.greenDao.SurveyDao;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.model.greenDao.WallOfIdea;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.SyncConventionDataFragment;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Imports a convention's offline data (stubs/server/JSON-SHAPES.md §2) into the content tables.
 * Each top-level array replaces the convention's rows of its table(s); user state of re-imported
 * rows (planner, bookings, favourites, read marks, quiz answers, visits) is kept.
 */
public class OfflineData extends DatabaseController {

    private static final String TAG = "OfflineData";

    /**
     * Processing order. A section whose array is absent is skipped but still counts for progress;
     * with 20 entries each one adds 5 percent. "voting_questions" has no entry of its own and is
     * read together with "votings".
     */
    private static final String[] SECTIONS = {"days", "categories", "events", "blocks", "exhibitors", "locations", "news",
            "documents", "photos", "albums", "poi_layers", "pois", "products", "beacon_regions", "context_hints", "quizzes",
            "votings", "walls", "sponsors", "tags"};

    public void insertOfflineData(String jsonString, final Long conventionId) {
        long sTime = System.currentTimeMillis();
        JSONObject jObj;
        try {
            // Input that is not a JSON object ends the import before any table is touched.
            jObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            Log.e(TAG, "offline data is no JSON object: " + e.getMessage());
            return;
        }
        // One session for all sections; the callbacks below capture it to load stored rows.
        final DaoSession session = getDaoSession();

        for (int i = 0; i < SECTIONS.length; i++) {
            // optJSONArray gives null for a missing key or a value that is not an array, so such
            // sections are skipped.
            JSONArray array = jObj.optJSONArray(SECTIONS[i]);
            if (array != null) {
                switch (SECTIONS[i]) {
                    case "days":
                        // Receives the whole response text rather than the array.
                        new ConfigurationData().insertDaysFromConfiguration(jsonString, conventionId);
                        break;
                    case "categories":
                        // Categories carry no user state, so each row is rebuilt entirely from the
                        // server data.
                        insertJSONArray(array, session.getBlockCategoryDao(), new ObjectInsert<BlockCategory>() {
                            @Override
                            public BlockCategory insert(List<Long> newPkList, JSONObject o) throws JSONException {
                                // Each callback records the row's id in newPkList before building
                                // the entity.
                                newPkList.add(o.getLong("id"));
                                return new BlockCategory(o.getLong("id"), o.optString("name"), o.optString("color"), integer(o, "position"), conventionId);
                            }
                        }, null, conventionId);
                        break;
                    case "events":
                        insertEvents(array, conventionId);
                        break;
                    case "blocks":
                        insertBlocks(array, conventionId);
                        break;
                    case "exhibitors":
                        insertJSONArray(array, session.getExhibitorDao(), new ObjectInsert<Exhibitor>() {
                            @Override
                            public Exhibitor insert(List<Long> newPkList, JSONObject o) throws JSONException {
                                long id = o.getLong("id");
                                newPkList.add(id);
                                // Loaded before the new row is written, so the favourite and
                                // pending-sync flags carry over; Boolean.TRUE.equals turns a null
                                // flag into false.
                                Exhibitor old = session.getExhibitorDao().load(id);
                                return new Exhibitor(id, o.optString("name"), o.optString("picturelink", "null"),
                                        old != null && Boolean.TRUE.equals(old.getFavorite()), old != null && Boolean.TRUE.equals(old.getNeedSync()), conventionId);
                            }
                        }, null, conventionId);
                        break;
                    case "locations":
                        insertJSONArray(array, session.getLocationsDao(), new ObjectInsert<Locations>() {
                            @Override
                            public Locations insert(List<Long> newPkList, JSONObject o) throws JSONException {
                                long id = o.getLong("id");
                                newPkList.add(id);
                                Locations old = session.getLocationsDao().load(id);
                                // A location row holds no server fields besides its id; only the
                                // visit timestamp and sync flag are carried over.
                                return new Locations(id, old == null ? null : old.getVisited_ts(), old != null && Boolean.TRUE.equals(old.getNeedSync()), conventionId);
                            }
                        }, null, conventionId);
                        break;
                    case "news":
                        insertNews(array, conventionId);
                        break;
                    case "documents":
                        insertDocuments(array, conventionId);
                        break;
                    case "photos":
                        insertJSONArray(array, session.getPhotoDao(), new ObjectInsert<Photo>() {
                            @Override
                            public Photo insert(List<Long> newPkList, JSONObject o) throws JSONException {
                                newPkList.add(o.getLong("id"));
                                return new Photo(o.getLong("id"), o.optString("thumbnail"), integer(o, "position"), conventionId);
                            }
                        }, null, conventionId);
                        break;
                    case "albums":
                        // No album rows are stored here, only photo-to-album links, one for each
                        // photo id in an album's photos array.
                        List<PhotoHavePhotoAlbum> albumLinks = new ArrayList<>();
                        for (int a = 0; a < array.length(); a++) {
                            JSONObject album = array.optJSONObject(a);
                            JSONArray photos = album == null ? null : album.optJSONArray("photos");
                            for (int p = 0; photos != null && p < photos.length(); p++) {
                                albumLinks.add(new PhotoHavePhotoAlbum(photos.optLong(p), album.optLong("id"), conventionId));
                            }
                        }
                        // Clears all of the convention's album links first, so an empty albums
                        // array removes them all.
                        replaceLinks(session.getPhotoHavePhotoAlbumDao(), PhotoHavePhotoAlbumDao.Properties.Convention_id, conventionId, albumLinks);
                        break;
                    case "poi_layers":
                        insertJSONArray(array, session.getPoiLayerDao(), new ObjectInsert<PoiLayer>() {
                            @Override
                            public PoiLayer insert(List<Long> newPkList, JSONObject o) throws JSONException {
                                newPkList.add(o.getLong("id"));
                                return new PoiLayer(o.getLong("id"), o.optString("image"), o.optString("name"), integer(o, "width"), integer(o, "height"), conventionId);
                            }
                        }, null, conventionId);
                        break;
                    case "pois":
                        insertJSONArray(array, session.getPoiDao(), new ObjectInsert<Poi>() {
                            @Override
                            public Poi insert(List<Long> newPkList, JSONObject o) throws JSONException {
                                newPkList.add(o.getLong("id"));
                                // Missing coordinates become 0; layer_id is read with getLong,
                                // which throws JSONException when it is absent.
                                return new Poi(o.getLong("id"), o.optString("label"), o.optString("name"), o.optString("reference"), o.optString("type"),
                                        o.optDouble("x", 0), o.optDouble("y", 0), o.getLong("layer_id"), conventionId);
                            }
                        }, null, conventionId);
                        break;
                    case "products":
                        insertJSONArray(array, session.getProductDao(), new ObjectInsert<Product>() {
                            @Override
                            public Product insert(List<Long> newPkList, JSONObject o) throws JSONException {
                                long id = o.getLong("id");
                                newPkList.add(id);
                                Product old = session.getProductDao().load(id);
                                // The distance is carried over from the stored product; everything
                                // else comes from the server.
                                return new Product(id, o.optLong("region_id"), old == null ? null : old.getDistance(), o.optString("name"),
                                        o.optString("desc"), o.optString("image", "null"), conventionId);
                            }
                        }, null, conventionId);
                        break;
                    case "beacon_regions":
                        insertJSONArray(array, session.getBeaconRegionDao(), new ObjectInsert<BeaconRegion>() {
                            @Override
                            public BeaconRegion insert(List<Long> newPkList, JSONObject o) throws JSONException {
                                newPkList.add(o.getLong("id"));
                                // major and minor stay null when absent; trackable defaults to
                                // false.
                                return new BeaconRegion(o.getLong("id"), o.optString("uuid"), integer(o, "major"), integer(o, "minor"),
                                        o.optBoolean("trackable"), conventionId);
                            }
                        }, null, conventionId);
                        break;
                    case "context_hints":
                        insertContextHints(array, conventionId);
                        break;
                    case "quizzes":
                        insertQuizzes(array, conventionId);
                        break;
                    case "votings":
                        // The questions come from the separate voting_questions array, which may
                        // be absent.
                        replaceSurveys(array, jObj.optJSONArray("voting_questions"), conventionId, true);
                        break;
                    case "walls":
                        insertJSONArray(array, session.getWallOfIdeaDao(), new ObjectInsert<WallOfIdea>() {
                            @Override
                            public WallOfIdea insert(List<Long> newPkList, JSONObject o) throws JSONException {
                                newPkList.add(o.getLong("id"));
                                // The anonymous and comment switches default to false when absent.
                                return new WallOfIdea(o.getLong("id"), o.optString("name"), o.optString("info"),
                                        o.optBoolean("anonymous_allowed"), o.optBoolean("comments_enabled"), conventionId);
                            }
                        }, null, conventionId);
                        break;
                    case "sponsors":
                        insertJSONArray(array, session.getSponsorDao(), new ObjectInsert<Sponsor>() {
                            @Override
                            public Sponsor insert(List<Long> newPkList, JSONObject o) throws JSONException {
                                newPkList.add(o.getLong("id"));
                                // Link and picture default to the text "null"; category and
                                // position default to null.
                                return new Sponsor(o.getLong("id"), o.optString("link", "null"), o.optString("pic", "null"),
                                        lng(o, "category_id"), integer(o, "position"), conventionId);
                            }
                        }, null, conventionId);
                        break;
                    case "tags":
                        insertJSONArray(array, session.getTagDao(), new ObjectInsert<Tag>() {
                            @Override
                            public Tag insert(List<Long> newPkList, JSONObject o) throws JSONException {
                                newPkList.add(o.getLong("id"));
                                return new Tag(o.getLong("id"), o.optString("name"), conventionId);
                            }
                        }, null, conventionId);
                        break;
                }
            }
            // Example: after the third section (i = 2) this reports 3 * 100 / 20 = 15.
            reportProgress((i + 1) * 100 / SECTIONS.length);
        }
        Log.b(TAG, "InsertOfflineData ElapsedTime = " + (System.currentTimeMillis() - sTime));
    }

    /**
     * Rewrites the user-group tree: one GroupIsInGroup row per relation whose group and parent are
     * both among the given groups (or whose parent is null, for a root).
     */
    public void insertGroupFromConfig(JSONArray groups, JSONArray groupIsInGroup) {
        Set<Long> groupIds = new HashSet<>();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            // Group entries may be objects with an id or plain ids: [3, {"id": 4}] gives {3, 4}.
            groupIds.add(group != null ? group.optLong("id") : groups.optLong(i));
        }
        List<GroupIsInGroup> relations = new ArrayList<>();
        for (int i = 0; i < groupIsInGroup.length(); i++) {
            JSONObject relation = groupIsInGroup.optJSONObject(i);
            if (relation != null) {
                Long parent = lng(relation, "parent_id");
                // Example with groups {3, 4}: {group_id 4, parent_id 3} and {group_id 4, parent_id
                // null} are kept, while {group_id 5, parent_id 3} is dropped; a missing group_id
                // reads as 0.
                if (groupIds.contains(relation.optLong("group_id")) && (parent == null || groupIds.contains(parent))) {
                    relations.add(new GroupIsInGroup(relation.optLong("group_id"), parent));
                }
            }
        }
        // Clears the whole table, not just one convention's rows, since these relations carry no
        // convention id.
        getDaoSession().getGroupIsInGroupDao().deleteAll();
        getDaoSession().getGroupIsInGroupDao().insertInTx(relations);
    }

    /**
     * Stores the votings of one voting request with their questions, replacing only those
     * votings. The options are part of the voting response and are not stored.
     */
    public void insertSurveyDataFromRequest(JSONArray votings, JSONArray votingQuestions, JSONArray votingOptions) {
        // Votings are assigned to the convention currently stored in the global preferences.
        Long conventionId = mGlobalPreferences.getCurrentConventionLong();
        replaceSurveys(votings, votingQuestions, conventionId, false);
    }

    /**
     * Writes the votings and the questions of these votings. With allOfConvention, votings and
     * questions of the convention that are not listed are deleted as well.
     */
    private void replaceSurveys(JSONArray votings, JSONArray questions, Long conventionId, boolean allOfConvention) {
        List<Survey> surveys = new ArrayList<>();
        List<Long> surveyIds = new ArrayList<>();
        for (int i = 0; i < votings.length(); i++) {
            JSONObject o = votings.optJSONObject(i);
            if (o != null && o.has("id")) {
                // Entries without an id are skipped; start and end times in seconds become
                // milliseconds.
                surveys.add(new Survey(o.optLong("id"), ms(o, "start_time"), ms(o, "end_time"), conventionId));
                surveyIds.add(o.optLong("id"));
            }
        }
        List<Question> questionList = new ArrayList<>();
        // A missing questions array writes no questions, but the deletion below still runs.
        for (int i = 0; questions != null && i < questions.length(); i++) {
            JSONObject o = questions.optJSONObject(i);
            if (o != null && o.has("id")) {
                questionList.add(new Question(o.optLong("id"), o.optString("type"), lng(o, "voting_id"), conventionId));
            }
        }
        DaoSession session = getDaoSession();
        if (allOfConvention) {
            session.getSurveyDao().queryBuilder().where(SurveyDao.Properties.Convention_id.eq(conventionId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            session.getQuestionDao().queryBuilder().where(QuestionDao.Properties.Convention_id.eq(conventionId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        } else {
            // Only questions of the listed votings are deleted. Example: with 90 and 92 stored for
            // voting 9 and 90 and 91 received, 92 is removed and 90 and 91 remain. Other votings
            // keep their questions.
            session.getQuestionDao().queryBuilder().where(QuestionDao.Properties.ParentID.in(surveyIds))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        }
        // Surveys are inserted or replaced by id, so in the partial case the other votings' rows
        // stay untouched.
        session.getSurveyDao().insertOrReplaceInTx(surveys);
        session.getQuestionDao().insertOrReplaceInTx(questionList);
        // The deletes above leave cached entities attached; detaching makes later loads read the
        // new rows.
        session.getSurveyDao().detachAll();
        session.getQuestionDao().detachAll();
    }

    private void insertEvents(JSONArray array, final Long conventionId) {
        final DaoSession session = getDaoSession();
        final List<EventsHaveSpeakers> speakers = new ArrayList<>();
        final List<EventsHaveQuiz> quizzes = new ArrayList<>();
        final List<EventsHaveVotings> votings = new ArrayList<>();
        final List<EventsHaveWalls> walls = new ArrayList<>();
        // The callback also fills the four link lists, so the replaceLinks calls must come after
        // insertJSONArray.
        insertJSONArray(array, session.getEventDao(), new ObjectInsert<Event>() {
            @Override
            public Event insert(List<Long> newPkList, JSONObject o) throws JSONException {
                long id = o.getLong("id");
                newPkList.add(id);
                for (JSONObject s : objects(o, "speakers")) {
                    // person_id is kept as text, not as a number.
                    speakers.add(new EventsHaveSpeakers(id, s.optString("person_id"), conventionId));
                }
                for (JSONObject q : objects(o, "quizzes")) {
                    quizzes.add(new EventsHaveQuiz(id, q.optLong("quiz_id"), integer(q, "position"), conventionId));
                }
                for (JSONObject v : objects(o, "votings")) {
                    votings.add(new EventsHaveVotings(v.optLong("id"), id, v.optLong("voting_id"), v.optString("name"), integer(v, "position"), conventionId));
                }
                for (JSONObject w : objects(o, "walls")) {
                    walls.add(new EventsHaveWalls(id, w.optLong("wall_id"), w.optString("name"), integer(w, "position"), conventionId));
                }
                Event old = session.getEventDao().load(id);
                // type defaults to "event" and show_time to true when absent. Planner membership,
                // rating (0 for a new event) and note id are kept from the stored row.
                return new Event(id, o.optString("name"), o.optString("desc"), o.optString("type", "event"), o.optBoolean("planner"),
                        o.optBoolean("notes"), o.optBoolean("eventrating"), o.optBoolean("question"), o.optBoolean("show_time", true),
                        old != null && Boolean.TRUE.equals(old.getIsInPlanner()), old == null ? Float.valueOf(0f) : old.getUserRating(),
                        old == null ? null : old.getNote_id(), conventionId);
            }
        }, null, conventionId);
        replaceLinks(session.getEventsHaveSpeakersDao(), EventsHaveSpeakersDao.Properties.Convention_id, conventionId, speakers);
        replaceLinks(session.getEventsHaveQuizDao(), EventsHaveQuizDao.Properties.Convention_id, conventionId, quizzes);
        replaceLinks(session.getEventsHaveVotingsDao(), EventsHaveVotingsDao.Properties.Convention_id, conventionId, votings);
        replaceLinks(session.getEventsHaveWallsDao(), EventsHaveWallsDao.Properties.Convention_id, conventionId, walls);
        // Cached events would keep their old speaker lists.
        session.getEventDao().detachAll();
    }

    private void insertBlocks(JSONArray array, final Long conventionId) {
        final DaoSession session = getDaoSession();
        final List<BlockHaveBlockCategory> categories = new ArrayList<>();
        final List<BlockHaveUserGroup> groups = new ArrayList<>();
        insertJSONArray(array, session.getBlockDao(), new ObjectInsert<Block>() {
            @Override
            public Block insert(List<Long> newPkList, JSONObject o) throws JSONException {
                long id = o.getLong("id");
                newPkList.add(id);
                // Missing category or group arrays give empty lists, and the convention's old
                // links are still cleared below.
                for (Long category : ids(o, "categories")) {
                    categories.add(new BlockHaveBlockCategory(id, category, conventionId));
                }
                for (Long group : ids(o, "user_groups")) {
                    groups.add(new BlockHaveUserGroup(id, group, conventionId));
                }
                Block old = session.getBlockDao().load(id);
                // The planner, planner-sync and booked flags carry over. booking defaults to
                // "disabled", and the unix start and end seconds are stored as milliseconds, e.g.
                // 90 gives 90000.
                return new Block(id, o.optString("start"), o.optString("end"), o.optString("room"),
                        old != null && Boolean.TRUE.equals(old.getInPlaner()), old != null && Boolean.TRUE.equals(old.getNeedPlannerSync()),
                        o.optString("parent_id", "null"), o.optString("room_link"), o.optString("booking", "disabled"),
                        old != null && Boolean.TRUE.equals(old.getIsBooked()), ms(o, "start_unix"), ms(o, "end_unix"),
                        lng(o, "event_id"), lng(o, "day_id"), conventionId);
            }
        }, null, conventionId);
        replaceLinks(session.getBlockHaveBlockCategoryDao(), BlockHaveBlockCategoryDao.Properties.Convention_id, conventionId, categories);
        replaceLinks(session.getBlockHaveUserGroupDao(), BlockHaveUserGroupDao.Properties.Convention_id, conventionId, groups);
        // As with events, cached blocks are detached so later loads reflect the new rows.
        session.getBlockDao().detachAll();
    }

    private void insertNews(JSONArray array, final Long conventionId) {
        final DaoSession session = getDaoSession();
        final List<NewsHaveUserGroup> groups = new ArrayList<>();
        insertJSONArray(array, session.getNewsDao(), new ObjectInsert<News>() {
            @Override
            public News insert(List<Long> newPkList, JSONObject o) throws JSONException {
                long id = o.getLong("id");
                newPkList.add(id);
                for (Long group : ids(o, "user_groups")) {
                    groups.add(new NewsHaveUserGroup(id, group, conventionId));
                }
                News old = session.getNewsDao().load(id);
                // The read mark and sync flag are kept; sticky and every text field come from the
                // server.
                return new News(id, o.optString("title"), o.optString("text"), o.optString("photo", "null"), o.optString("thumbnail", "null"),
                        ms(o, "unix_ts"), old != null && Boolean.TRUE.equals(old.getIsRead()), o.optBoolean("sticky"),
                        old != null && Boolean.TRUE.equals(old.getNeedSync()), conventionId);
            }
        }, null, conventionId);
        replaceLinks(session.getNewsHaveUserGroupDao(), NewsHaveUserGroupDao.Properties.Convention_id, conventionId, groups);
    }

    private void insertDocuments(JSONArray array, final Long conventionId) {
        final List<DocumentHaveUserGroup> groups = new ArrayList<>();
        insertJSONArray(array, getDaoSession().getDocumentDao(), new ObjectInsert<Document>() {
            @Override
            public Document insert(List<Long> newPkList, JSONObject o) throws JSONException {
                long id = o.getLong("id");
                newPkList.add(id);
                for (Long group : ids(o, "user_groups")) {
                    groups.add(new DocumentHaveUserGroup(id, group, conventionId));
                }
                // Documents carry no user state, so no stored row is loaded; size, ts and event_id
                // stay null when absent.
                return new Document(id, o.optString("file"), o.optString("name"), lng(o, "size"), lng(o, "ts"), lng(o, "event_id"), conventionId);
            }
        }, null, conventionId);
        replaceLinks(getDaoSession().getDocumentHaveUserGroupDao(), DocumentHaveUserGroupDao.Properties.Convention_id, conventionId, groups);
    }

    private void insertContextHints(JSONArray array, final Long conventionId) {
        final DaoSession session = getDaoSession();
        final List<ContextHintHaveUserGroup> groups = new ArrayList<>();
        insertJSONArray(array, session.getContextHintDao(), new ObjectInsert<ContextHint>() {
            @Override
            public ContextHint insert(List<Long> newPkList, JSONObject o) throws JSONException {
                long id = o.getLong("id");
                newPkList.add(id);
                for (Long group : ids(o, "user_groups")) {
                    groups.add(new ContextHintHaveUserGroup(id, group, conventionId));
                }
                ContextHint old = session.getContextHintDao().load(id);
                // The last access time is the only stored field carried over; start and end are
                // converted to milliseconds.
                return new ContextHint(id, o.optInt("cooldown"), ms(o, "start"), ms(o, "end"), o.optBoolean("exit"), o.optBoolean("sticky"),
                        old == null ? null : old.getLast_access_ts(), lng(o, "region_id"), o.optString("target"), o.optString("teaser"), conventionId);
            }
        }, null, conventionId);
        replaceLinks(session.getContextHintHaveUserGroupDao(), ContextHintHaveUserGroupDao.Properties.Convention_id, conventionId, groups);
    }

    private void insertQuizzes(JSONArray array, final Long conventionId) {
        final DaoSession session = getDaoSession();
        final List<QuizHaveUserGroup> groups = new ArrayList<>();
        insertJSONArray(array, session.getQuizDao(), new ObjectInsert<Quiz>() {
            @Override
            public Quiz insert(List<Long> newPkList, JSONObject o) throws JSONException {
                long id = o.getLong("id");
                newPkList.add(id);
                for (Long group : ids(o, "user_groups")) {
                    groups.add(new QuizHaveUserGroup(id, group, conventionId));
                }
                Quiz old = session.getQuizDao().load(id);
                // A new quiz starts with empty user data and not finished; an existing quiz keeps
                // its answers and finished flag.
                return new Quiz(id, o.optString("name"), old == null ? "" : old.getUserdata(), old != null && Boolean.TRUE.equals(old.getFinished()),
                        integer(o, "position"), o.optInt("visibility"), conventionId);
            }
        }, null, conventionId);
        replaceLinks(session.getQuizHaveUserGroupDao(), QuizHaveUserGroupDao.Properties.Convention_id, conventionId, groups);
    }

    /**
     * Replaces the convention's rows of a link table.
     */
    private static <L> void replaceLinks(AbstractDao<L, ?> dao, Property conventionProperty, Long conventionId, List<L> links) {
        // Deletes by convention without detaching, then detaches every cached entity so none still
        // shows a deleted link, and inserts the new set; an empty list just clears the
        // convention's links.
        dao.queryBuilder().where(conventionProperty.eq(conventionId)).buildDelete().executeDeleteWithoutDetachingEntities();
        dao.detachAll();
        dao.insertInTx(links);
    }

    private static void reportProgress(int progress) {
        // Only the sync screen shows progress; on any other fragment the value is dropped.
        MeaFragment meaFragment = ViewController.getCurrentFragment();
        if (meaFragment instanceof SyncConventionDataFragment) {
            ((SyncConventionDataFragment) meaFragment).updateEventDataPress(progress);
        }
    }

    static Long lng(JSONObject o, String key) {
        // isNull is true both for a missing key and for JSON null, and both give null; a value
        // optLong cannot read as a number gives 0.
        return o.isNull(key) ? null : o.optLong(key);
    }

    static Integer integer(JSONObject o, String key) {
        // Same rule as lng for int values, e.g. "position": null gives null, not 0.
        return o.isNull(key) ? null : o.optInt(key);
    }

    /**
     * A time in seconds as milliseconds, null if missing.
     */
    static Long ms(JSONObject o, String key) {
        // Example: 90 becomes 90000; a null or missing value stays null rather than 0.
        return o.isNull(key) ? null : o.optLong(key) * 1000L;
    }

    private static List<Long> ids(JSONObject o, String key) {
        List<Long> ids = new ArrayList<>();
        JSONArray array = o.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            // Entries that are not numbers become 0; a missing or non-array key gives an empty
            // list.
            ids.add(array.optLong(i));
        }
        return ids;
    }

    private static List<JSONObject> objects(JSONObject o, String key) {
        List<JSONObject> objects = new ArrayList<>();
        JSONArray array = o.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            // Non-object entries are skipped; a missing array gives an empty list.
            if (array.optJSONObject(i) != null) {
                objects.add(array.optJSONObject(i));
            }
        }
        return objects;
    }
}
