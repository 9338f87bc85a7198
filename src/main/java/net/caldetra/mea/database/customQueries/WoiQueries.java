/*
 * Stores and reads idea-wall posts in the local greenDAO database. importPosts parses a server
 * JSON array into WoiPost rows and swaps out a convention's posts in one pass. The other methods
 * read walls and posts back, either through the cached DAOs with deep loading of related entities
 * or through raw SQL. Posts form a tree through RootId and ParentId: top-level posts have neither,
 * and getCommentsForPost walks a post's replies recursively. Queries that filter by convention
 * take it from global preferences.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.WallOfIdea;
import net.caldetra.mea.model.greenDao.WallOfIdeaDao;
import net.caldetra.mea.model.greenDao.WoiPost;
import net.caldetra.mea.model.greenDao.WoiPostDao;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WoiQueries extends BaseQueries {

    private static final String WALL_TABLE = "wallOfIdea";
    /**
     * Table name used by the raw comment query.
     */
    private static final String POST_TABLE = "woiPosts";
    public static final String TAG = WoiQueries.class.getSimpleName();
    private static WoiQueries sIntance;

    /**
     * DAOs taken from the session once in the constructor and reused by the single-row and list
     * methods.
     */
    private WallOfIdeaDao wallOfIdeaDao;
    private WoiPostDao woiPostDao;

    public WoiQueries() {
        super();
        wallOfIdeaDao = mDaoSession.getWallOfIdeaDao();
        woiPostDao = mDaoSession.getWoiPostDao();
    }

    public static WoiQueries getInstance() {
        if (sIntance == null) {
            sIntance = new WoiQueries();
        }

        return sIntance;
    }

    /**
     * Replaces every post of convention_id with the posts in the JSON array.
     */
    public void importPosts(String stringifiedJson, long convention_id) {
        try {
            long startTime = System.currentTimeMillis();
            List<WoiPost> importList = new ArrayList<>();

            WoiPostDao woiPostDao = mDaoSession.getWoiPostDao();

            // All objects are parsed before anything is deleted, so a JSONException on any element
            // ends the method with the stored posts untouched.
            JSONArray jsonArray = new JSONArray(stringifiedJson);
            JSONObject currentJsonObj;
            for (int i = 0; i < jsonArray.length(); i++) {
                currentJsonObj = jsonArray.getJSONObject(i);

                // throws if the wall id is missing
                currentJsonObj.getLong("wall_id");
                JSONObject imagePreview = currentJsonObj.optJSONObject("post_image_preview");
                String blurThumbUrl = null;

                if(imagePreview != null){
                    // The preview URL is the entry keyed by the device density name; a missing
                    // preview object or key leaves it null.
                    blurThumbUrl = imagePreview.optString(AppSettings.densityName, null);
                }


                Object root = null;

                // isNull is true both for an absent key and for JSON null, so either gives a null
                // root; the same holds for the parent and person id below.
                if(!currentJsonObj.isNull("post_root_id")){
                   root =  currentJsonObj.getLong("post_root_id");
                }

                Object parentId;
                if(!currentJsonObj.isNull("post_parent_id")){
                    parentId = currentJsonObj.getLong("post_parent_id");
                }else{
                    parentId = null;
                }

                String personId = null;

                if(!currentJsonObj.isNull("person_id")){
                    personId = currentJsonObj.getString("person_id");
                }

                // Missing image sizes come out as NaN from optDouble, and missing like and comment
                // counts as 0. post_id, post_text, post_date_unix_ts, likeable and wall_id are
                // required and throw if absent.
                WoiPost newPost = new WoiPost(
                        currentJsonObj.getLong("post_id"),
                        currentJsonObj.getString("post_text"),
                        currentJsonObj.optString("post_image", null),
                        currentJsonObj.optDouble("post_image_height"),
                        currentJsonObj.optDouble("post_image_width"),
                        blurThumbUrl,
                        currentJsonObj.optInt("likes", 0),
                        currentJsonObj.optInt("comments", 0),
                        currentJsonObj.getLong("post_date_unix_ts"),
                        Utils.stringToBoolean(currentJsonObj.getString("likeable")),
                        (Long)root,
                        (Long)parentId,
                        personId,
                        currentJsonObj.getLong("wall_id"),
                        convention_id
                );

                importList.add(newPost);
            }

            //delete all old posts of the convention
            woiPostDao.queryBuilder().where(WoiPostDao.Properties.Convention_id.eq(convention_id)).buildDelete().executeDeleteWithoutDetachingEntities();

            // Inserted in one transaction after the delete; rows with the same id are replaced.
            woiPostDao.insertOrReplaceInTx(importList);

            long endTime = System.currentTimeMillis();
            long elapseTime = endTime - startTime;
            Log.d(TAG, "InsertWoiPosts ElapsedTime = " + elapseTime + " | Inserted: " + importList.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public WallOfIdea getWallOfIdea(long wallId){
        // loadDeep fetches the row together with its related entities in one joined query.
        return wallOfIdeaDao.loadDeep(wallId);
    }

    public WoiPost getPostById(long postId){
        return woiPostDao.loadDeep(postId);
    }

    public WoiPost insertPost(WoiPost post){
        woiPostDao.insert(post);
        // Re-reads the post deeply after the insert, so the returned instance has its related
        // entities loaded; this relies on the insert having set the id.
        return getPostById(post.getId());
    }

    public WoiPost updatePost(WoiPost post){
        woiPostDao.update(post);
        return getPostById(post.getId());
    }


    public List<WoiPost> getPostsOfWoi(long WoiId, SortBy sortBy){

        // Builds the WHERE and ORDER BY tail for a deep query, where T is the alias greenDAO gives
        // the post table. Only top-level posts, with no parent and no root, of the wall and the
        // current convention are returned.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("WHERE ");
        stringBuilder.append("T.");
        stringBuilder.append(WoiPostDao.Properties.ParentId.columnName);
        stringBuilder.append(" IS NULL ");
        stringBuilder.append(" AND T.");
        stringBuilder.append(WoiPostDao.Properties.RootId.columnName);
        stringBuilder.append(" IS NULL ");

        stringBuilder.append(" AND T.");
        stringBuilder.append(WoiPostDao.Properties.WallOfIdea_id.columnName);
        stringBuilder.append(" =? AND T.");
        stringBuilder.append(WoiPostDao.Properties.Convention_id.columnName);
        stringBuilder.append(" =?");

        // Comment and like ordering put the newest post first on ties; time and the default case
        // order by timestamp alone, newest first.
        switch (sortBy){
            case time:
                stringBuilder.append(" ORDER BY T.");
                stringBuilder.append(WoiPostDao.Properties.UnixTs.columnName);
                stringBuilder.append(" DESC");
                break;

            case comments:
                stringBuilder.append(" ORDER BY T.");
                stringBuilder.append(WoiPostDao.Properties.CommentsCount.columnName);
                stringBuilder.append(" DESC, T.");
                stringBuilder.append(WoiPostDao.Properties.UnixTs.columnName);
                stringBuilder.append(" DESC");
                break;

            case likes:
                stringBuilder.append(" ORDER BY T.");
                stringBuilder.append(WoiPostDao.Properties.Likes.columnName);
                stringBuilder.append(" DESC, T.");
                stringBuilder.append(WoiPostDao.Properties.UnixTs.columnName);
                stringBuilder.append(" DESC");
                break;

            default:
                stringBuilder.append(" ORDER BY T.");
                stringBuilder.append(WoiPostDao.Properties.UnixTs.columnName);
                stringBuilder.append(" DESC");
                break;
        }


        // The arguments bind the wall id and the convention in placeholder order.
        return woiPostDao.queryDeep(stringBuilder.toString(), String.valueOf(WoiId), mGlobalPrefs.getCurrentConventionString());
    }

    /**
     * Returns the replies under root post postId in depth-first order: each reply is followed at
     * once by its own replies, oldest first at each level.
     */
    public List<WoiPost> getCommentsForPost(long postId, @Nullable Long rootID) {

        List<WoiPost> res = new ArrayList<>();
        String queryParams[] = null;

        // In both cases the root must be postId. rootID is the parent being expanded, so the bound
        // values are root, parent and convention in that order.
        if (rootID != null) {
            queryParams = new String[]{String.valueOf(postId), String.valueOf(rootID), mGlobalPrefs.getCurrentConventionString()};
        } else {
            queryParams = new String[]{String.valueOf(postId), mGlobalPrefs.getCurrentConventionString()};
        }

        // For post 10 with reply 11 (root 10, parent 10) and reply 12 (root 10, parent 11), the
        // first call finds 11, recurses with 11 and finds 12, then recurses with 12 and finds
        // nothing, giving [11, 12].
        String queryWithoutEmptyTables = "SELECT * FROM " + POST_TABLE + " WHERE " + WoiPostDao.Properties.RootId.columnName + " =? AND ";
        if (rootID != null) {
            queryWithoutEmptyTables += WoiPostDao.Properties.ParentId.columnName + " =? AND ";
        } else {
            // With no rootID, direct replies are the rows whose parent equals their root.
            queryWithoutEmptyTables += WoiPostDao.Properties.ParentId.columnName + " = " + WoiPostDao.Properties.RootId.columnName + " AND ";
        }
        queryWithoutEmptyTables += WoiPostDao.Properties.Convention_id.columnName + " =? ORDER BY " + WoiPostDao.Properties.UnixTs.columnName + " ASC ";

        Cursor c = woiPostDao.getDatabase().rawQuery(queryWithoutEmptyTables, queryParams);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    WoiPost woiPost = new WoiPost();

                    // Columns are read by property ordinal, which relies on SELECT * returning
                    // them in the DAO's property order.
                    woiPost.setId(c.getLong(WoiPostDao.Properties.Id.ordinal));
                    woiPost.setText(c.getString(WoiPostDao.Properties.Text.ordinal));
                    woiPost.setImage(c.getString(WoiPostDao.Properties.Image.ordinal));
                    woiPost.setImageHeight(c.getDouble(WoiPostDao.Properties.ImageHeight.ordinal));
                    woiPost.setImageWidth(c.getDouble(WoiPostDao.Properties.ImageWidth.ordinal));
                    woiPost.setImageHeight(c.getDouble(WoiPostDao.Properties.ImageHeight.ordinal));
                    woiPost.setImagePreview(c.getString(WoiPostDao.Properties.ImagePreview.ordinal));
                    woiPost.setLikes(c.getInt(WoiPostDao.Properties.Likes.ordinal));
                    woiPost.setCommentsCount(c.getInt(WoiPostDao.Properties.CommentsCount.ordinal));
                    woiPost.setUnixTs(c.getLong(WoiPostDao.Properties.UnixTs.ordinal));
                    woiPost.setLikeable(c.getInt(WoiPostDao.Properties.Likeable.ordinal) != 0);

                    woiPost.setRootId(c.getLong(WoiPostDao.Properties.RootId.ordinal));
                    woiPost.setParentId(c.getLong(WoiPostDao.Properties.ParentId.ordinal));
                    woiPost.setPerson_id(c.getString(WoiPostDao.Properties.Person_id.ordinal));
                    woiPost.setWallOfIdea_id(c.getLong(WoiPostDao.Properties.WallOfIdea_id.ordinal));
                    woiPost.setConvention_id(c.getLong(WoiPostDao.Properties.Convention_id.ordinal));

                    // Attaching the session lets the hand-built entity resolve its lazy relations
                    // like one loaded by the DAO.
                    woiPost.__setDaoSession(DatabaseController.getDaoSession());

                    res.add(woiPost);

                    // add nested levels
                    res.addAll(getCommentsForPost(postId, woiPost.getId()));

                } while (c.moveToNext());
            }

            // Each level closes its cursor only after all its children have been queried, so one
            // cursor stays open per depth.
            if (!c.isClosed()) {
                c.close();
            }
        }

        return res;
    }

    /**
     * Sort orders accepted by getPostsOfWoi.
     */
    public enum SortBy{
        time, likes, comments
    }

}
