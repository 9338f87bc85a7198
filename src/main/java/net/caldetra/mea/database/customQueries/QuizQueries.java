/*
 * Reads and resets quiz data for the current convention through one shared instance. The quiz list
 * filters on visibility and user group, and the group check depends on whether a session is logged
 * in. Only ids are selected, and each quiz is then loaded through the DAO in position order.
 * Syncing user data first clears the finished state and user data for the convention, then copies
 * them back from the given quizzes.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Quiz;
import net.caldetra.mea.model.greenDao.QuizDao;
import net.caldetra.mea.model.greenDao.QuizHaveUserGroupDao;

public class QuizQueries extends BaseQueries {

    private static final String TAG = QuizQueries.class.getSimpleName();
    /**
     * Set from DatabaseController in the constructor, and used by every method in this class.
     */
    private DaoSession mDaoSession;
    private static QuizQueries sIntance;

    public static QuizQueries getInstance(){
        if (sIntance == null){
            sIntance = new QuizQueries();
        }
        return sIntance;
    }

    private QuizQueries(){
        mDaoSession = DatabaseController.getDaoSession();
    }

    public List<Quiz> getQuizList() {
        // An empty id list adds no id filter, so this returns every matching quiz of the current
        // convention.
        return getQuizList(new ArrayList<Long>());
    }

    public List<Quiz> getQuizList(List<Long> quizIds){
        List<Quiz> res = new ArrayList<>();
        String quizIdString = "";
        // Joins the ids into a comma list: [4, 7] gives "4,7,", and the substring drops the
        // trailing comma to leave "4,7".
        if (quizIds.size() > 0){
            for (Long id: quizIds) {
                quizIdString += id + ",";
            }
            quizIdString = quizIdString.substring(0, quizIdString.length() - 1);
        }

        Cursor cursor;
        // Logged in, a quiz qualifies when it has no group rows or one of its groups is among the
        // user's groups, with visibility 0, 2 or 3. Logged out, it needs no group rows and
        // visibility 0 or 1.
        if  (SessionController.getInstance().isLoggedIn()){
            // The LEFT JOIN keeps quizzes that have no group rows, with a null UserGroup_id.
            // DISTINCT collapses a quiz that matches several groups to a single id.
            String selectQuery = "SELECT DISTINCT quiz." + QuizDao.Properties.Id.columnName + " FROM "
                    + "quiz LEFT JOIN Quiz_have_UserGroup ON "
                    + "quiz." + QuizDao.Properties.Id.columnName
                    + " = Quiz_have_UserGroup." + QuizHaveUserGroupDao.Properties.Quiz_id.columnName;
            selectQuery += " WHERE ";
            if (quizIds.size() > 0){
                selectQuery += "quiz." + QuizDao.Properties.Id.columnName
                        + " IN (" + quizIdString +  ") "
                        + "AND ";
            }

            selectQuery += "quiz." + QuizDao.Properties.Convention_id.columnName + " =? AND "
                    + "(Quiz_have_UserGroup."  + QuizHaveUserGroupDao.Properties.UserGroup_id.columnName
                    + " IN (" + getUserGroupsForQueries() + ") OR Quiz_have_UserGroup."  + QuizHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL ) AND "
                    + "(quiz." +  QuizDao.Properties.Visibility.columnName + " =? "
                    + " OR quiz." +  QuizDao.Properties.Visibility.columnName + " =? "
                    + "OR quiz." +  QuizDao.Properties.Visibility.columnName + "=?) "
                    + " ORDER BY " + "quiz." + QuizDao.Properties.Position.columnName + " ASC";

            // The arguments follow the placeholders in order: the convention id first, then the
            // three visibility values.
            cursor = mDaoSession.getDatabase().rawQuery(selectQuery, new String[]{mGlobalPrefs.getCurrentConventionString(), String.valueOf(0), String.valueOf(2), String.valueOf(3)});
        }else{
            String selectQuery = "SELECT DISTINCT quiz." + QuizDao.Properties.Id.columnName + " FROM "
                    + "quiz LEFT JOIN Quiz_have_UserGroup ON "
                    + "quiz." + QuizDao.Properties.Id.columnName
                    + " = Quiz_have_UserGroup." + QuizHaveUserGroupDao.Properties.Quiz_id.columnName;
            selectQuery += " WHERE ";
            if (quizIds.size() > 0){
                selectQuery += "quiz." + QuizDao.Properties.Id.columnName
                        + " IN (" + quizIdString +  ") "
                        + "AND ";
            }

            selectQuery += "quiz." + QuizDao.Properties.Convention_id.columnName + " =? AND "
                    + "Quiz_have_UserGroup."  + QuizHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL  AND "
                    + "(quiz." +  QuizDao.Properties.Visibility.columnName + " =? "
                    + " OR quiz." +  QuizDao.Properties.Visibility.columnName + " =?) "
                    + " ORDER BY " + "quiz." + QuizDao.Properties.Position.columnName + " ASC";

            cursor = mDaoSession.getDatabase().rawQuery(selectQuery, new String[]{mGlobalPrefs.getCurrentConventionString(), String.valueOf(0), String.valueOf(1)});

        }

        // Rows arrive ordered by position, and each id is loaded as a full Quiz entity in that
        // order.
        if (cursor != null && cursor.moveToFirst()){
            do {
                res.add(mDaoSession.getQuizDao().load(cursor.getLong(0)));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            if  (!cursor.isClosed()){
                cursor.close();
            }
        }

        return res;
    }

    /**
     * After the reset, only quizzes that exist locally and have non-null user data get their
     * finished flag and user data back. All others in the convention stay at the reset values.
     */
    public void updateQuizUserdata(List<Quiz> quizesFromWebprofil){
        resetQuizUserdata();

        List<Quiz> updateListe = new ArrayList<>();
        for (Quiz quizFromWebprofil : quizesFromWebprofil){
            Quiz quiz = mDaoSession.getQuizDao().load(quizFromWebprofil.getId());
            if (quiz != null) {
                if (quizFromWebprofil.getUserdata() != null) {
                    quiz.setFinished(quizFromWebprofil.getFinished());

                    quiz.setUserdata(quizFromWebprofil.getUserdata());
                    updateListe.add(quiz);
                }
            }
        }
        // All changed entities are written in a single transaction.
        mDaoSession.getQuizDao().updateInTx(updateListe);
    }

    public void resetQuizUserdata(){
        // Sets user data to an empty string and finished to 0, only for quizzes of the current
        // convention.
        String queryString = "UPDATE quiz SET " + QuizDao.Properties.Userdata.columnName + "=?,"
                + QuizDao.Properties.Finished.columnName + "=? "
                + "WHERE " + QuizDao.Properties.Convention_id.columnName + "=?";
        Cursor cursor = mDaoSession.getDatabase().rawQuery(queryString, new String[]{"", "0" , mGlobalPrefs.getCurrentConventionString()});
        // The statement runs through rawQuery, and the cursor is stepped before being closed.
        if (cursor != null && cursor.moveToFirst()){
            while (cursor.moveToNext());
        }
        if (cursor != null) {
            if  (!cursor.isClosed()){
                cursor.close();
            }
        }

    }

    /**
     * Same reset as above, but for every convention, with no convention filter.
     */
    public void resetAllQuizUserdata(){
        String queryString = "UPDATE quiz SET " + QuizDao.Properties.Userdata.columnName + "=?,"
                + QuizDao.Properties.Finished.columnName + "=?";
        Cursor cursor = mDaoSession.getDatabase().rawQuery(queryString, new String[]{"", "0"});
        if (cursor != null && cursor.moveToFirst()){
            while (cursor.moveToNext());
        }
        if (cursor != null) {
            if  (!cursor.isClosed()){
                cursor.close();
            }
        }
        // detachAll clears the DAO's cached entities, so later loads read the reset values from
        // the database instead of stale objects.
        mDaoSession.getQuizDao().detachAll();
    }
}
