/*
 * Builds the leaderboard of convention profiles for the current convention and resets gamification
 * scores. getLeaderboard selects ranked profile ids with a raw SQL join to person for name
 * ordering, then loads each profile through the DAO. resetGamification zeroes score and rank in
 * the table, which empties the leaderboard because only ranks above 0 are listed. It also zeroes
 * the logged-in user's stored profile.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.PersonDao;

public class GamificationQueries extends BaseQueries {

    private static GamificationQueries sIntance;
    private static String TAG = "GamificationQueries";

    /**
     * Created on first call without locking.
     */
    public static GamificationQueries getInstance() {
        if (null == sIntance) {
            sIntance = new GamificationQueries();
        }
        return sIntance;
    }

    public List<ConventionProfile> getLeaderboard() {

        List<ConventionProfile> list = new ArrayList<>();
        Cursor c;

        String a = "0";
        String b = mGlobalPrefs.getCurrentConventionString();
        String[] args = {a, b};


        // LEFT JOIN keeps profiles with no matching person, and DISTINCT keeps one row per profile
        // id if the join matches more than one person. Equal ranks are ordered by the person's
        // comparator last name, then first name.
        String select = "SELECT DISTINCT convention_profile."
                + ConventionProfileDao.Properties.Id.columnName
                + " FROM convention_profile LEFT JOIN person ON convention_profile."
                + ConventionProfileDao.Properties.Person_id.columnName + " = person."
                + PersonDao.Properties.ID.columnName
                + " WHERE convention_profile."
                + ConventionProfileDao.Properties.Rank.columnName + " >?"
                + " AND convention_profile."
                + ConventionProfileDao.Properties.Convention_id.columnName + " =? "
                + " ORDER BY convention_profile."
                + ConventionProfileDao.Properties.Rank.columnName + " ASC, person."
                + PersonDao.Properties.ComperatorLastname.columnName + " ASC, person."
                + PersonDao.Properties.ComperatorFirstname.columnName + " ASC";


        c = mDaoSession.getDatabase().rawQuery(select, args);

        if (c != null && c.moveToFirst()) {
            do {
                // Each id is loaded as a full entity, one DAO load per row.
                list.add(mDaoSession.getConventionProfileDao().load(c.getString(0)));
            } while (c.moveToNext());
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }


        return list;
    }

    public void resetGamification(){

        String[] args = {mGlobalPrefs.getCurrentConventionString()};

        // 1. update rank and score first in db
        String update = "UPDATE convention_profile SET "
                + ConventionProfileDao.Properties.Score.columnName
                + " =0, "
                + ConventionProfileDao.Properties.Rank.columnName
                + " =0"
                + " WHERE "
                + ConventionProfileDao.Properties.Convention_id.columnName
                + " =? ";
        Cursor updateCursor;
        // The UPDATE runs when the cursor is first moved; the empty loop only steps through it
        // before the cursor is closed.
        updateCursor = mDaoSession.getDatabase().rawQuery(update, args);

        if(updateCursor != null && !updateCursor.isClosed()) {
            if(updateCursor.moveToFirst()){
                while(updateCursor.moveToNext()) {

                }
            }
            updateCursor.close();
        }

        // 2. reset local score and rank in the stored profile
        if (SessionController.getInstance().isLoggedIn()) {
            ProfileResponse profile = SessionController.getInstance().getLoginData();
            profile.setGamification_notification(false);
            profile.getProfile().setMemberPoints(0);
            profile.getProfile().setMemberRank(0);
            SessionController.getInstance().updateProfileData(profile);
        }
    }
}
