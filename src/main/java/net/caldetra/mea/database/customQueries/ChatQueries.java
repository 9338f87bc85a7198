package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.greenDao.Chat;
import net.caldetra.mea.model.greenDao.ChatDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.fragments.MainMenuFragment;

public class ChatQueries extends BaseQueries {
    private static final String TAG = ChatQueries.class.getSimpleName();

    private static ChatQueries sInstance;

    public static ChatQueries getInstance(){
        if (sInstance == null){
            sInstance = new ChatQueries();
        }
        return sInstance;
    }

    public boolean doesChatMsgExists(long id){
        return mDaoSession.getChatDao().load(id) != null ? true : false;
    }

    public boolean isChatMsgRead(long id){
        Chat tempChat = mDaoSession.getChatDao().load(id);
        return tempChat != null ? tempChat.getReadMsg() : false;
    }

    public int getUnreadMsgCountForMenu(){
        if (SessionController.getInstance().isLoggedIn()){
            int count = 0;

            DaoSession daoSession = DatabaseController.getDaoSession();
            String currentMemberId = SessionController.getInstance()
                    .getLoginData().getProfile().getMemberId();
            String[] arg = new String[]{
                    currentMemberId,
                    "0",
                    GlobalPreferences.getInstance().getCurrentConventionString(),
                    currentMemberId,
                    "0",
                    GlobalPreferences.getInstance().getCurrentConventionString()
            };
            String select1 = " WHERE (" + ChatDao.Properties.FromID.columnName + " =? " +
                    " AND " + ChatDao.Properties.ToID.columnName + " = " + ChatDao.Properties.Partner.columnName +
                    " AND " + ChatDao.Properties.ReadMsg.columnName + " =? " +
                    " AND " + ChatDao.Properties.Convention_id.columnName + " =? " +
                    ") OR (" + ChatDao.Properties.FromID.columnName + " = " + ChatDao.Properties.Partner.columnName +
                    " AND " + ChatDao.Properties.ToID.columnName + " =? " +
                    " AND " + ChatDao.Properties.ReadMsg.columnName + " =? " +
                    " AND " + ChatDao.Properties.Convention_id.columnName + " =? " +
                    ") GROUP BY " + ChatDao.Properties.Partner.columnName
                    + " ORDER BY " + ChatDao.Properties.Unix_ts.columnName + " DESC";
            try {
                count = daoSession.getChatDao().queryRaw(select1, arg).size();
            } catch (Exception e) {
                Log.e(TAG, "error while selecting unread msg count");
            }
            return count;

        } else {
            return 0;
        }
    }

    public List<Long> getUnreadMsgForConversation(String userId){
        final String SELECT_GROUPS_FROM_USER = "SELECT " + ChatDao.Properties.MessageID.columnName
                + " FROM chat WHERE " + ChatDao.Properties.Convention_id.columnName + "=? AND "
                + ChatDao.Properties.FromID.columnName + "=? AND "
                + ChatDao.Properties.ToID.columnName + "=? AND "
                + ChatDao.Properties.ReadMsg.columnName + "=?";

        List<Long> unreadMessageIds = new ArrayList<>();

        String currentMemberID = SessionController.getInstance().getLoginData().getProfile().getMemberId();

        Cursor cursor = mDaoSession.getDatabase().rawQuery(SELECT_GROUPS_FROM_USER, new String[]{mGlobalPrefs.getCurrentConventionString(), userId, currentMemberID, "0"});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    unreadMessageIds.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return unreadMessageIds;
    }

    public void updateReadStatusForConversation(String userID){
        if (SessionController.getInstance().isLoggedIn() && SessionController.getInstance().getLoginData() != null) {

            final String UPDATE_READ_STATE = "UPDATE chat SET " + ChatDao.Properties.ReadMsg.columnName
                    + "=? WHERE " + ChatDao.Properties.Convention_id.columnName + " =? AND ("
                    + "(" + ChatDao.Properties.ToID.columnName + " =? "
                    + " AND " + ChatDao.Properties.FromID.columnName + "=? ) OR (" + ChatDao.Properties.FromID.columnName + " =? "
                    + " AND " + ChatDao.Properties.ToID.columnName + "=? "
                    + "))"
                    + " AND " + ChatDao.Properties.ReadMsg.columnName + "=?";

            String currentMemberID = SessionController.getInstance().getLoginData().getProfile().getMemberId();

            Cursor cursor = mDaoSession.getDatabase().rawQuery(
                    UPDATE_READ_STATE,
                    new String[]{"1",
                            mGlobalPrefs.getCurrentConventionString(),
                            currentMemberID,
                            userID,
                            currentMemberID,
                            userID,
                            "0"}
            );

            // moving the cursor is what actually runs the update
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                    } while (cursor.moveToNext());
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }

            if (MainMenuFragment.isMainMenuFragmentInitialized()){
                MainMenuFragment.getInstance().updateMenuCounter();
            }
        }
    }

    public List<Long> getListOfReadMsgFromConversation(String userID){

        final String SELECT_GROUPS_FROM_USER = "SELECT " + ChatDao.Properties.MessageID.columnName
                + " FROM chat WHERE " + ChatDao.Properties.Convention_id.columnName + "=? AND "
                + ChatDao.Properties.FromID.columnName + "=? AND "
                + ChatDao.Properties.ToID.columnName + "=? AND "
                + ChatDao.Properties.ReadMsg.columnName + "=?";

        List<Long> readMessageIds = new ArrayList<>();

        String currentMemberID = SessionController.getInstance().getLoginData().getProfile().getMemberId();

        Cursor cursor = mDaoSession.getDatabase().rawQuery(
                SELECT_GROUPS_FROM_USER, new String[]{mGlobalPrefs.getCurrentConventionString(), userID, currentMemberID, "1"});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    readMessageIds.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return readMessageIds;
    }

    public List<Chat> getListOfMsgFromConversation(String chatPartner){

        return mDaoSession.getChatDao().queryBuilder().where(
                ChatDao.Properties.Partner.eq(chatPartner),
                ChatDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()))
                .orderAsc(ChatDao.Properties.Unix_ts).list();
    }

    public List<Chat> getChatOverview() {

        if (SessionController.getInstance().isLoggedIn()) {
            List<Chat> returner = new ArrayList<>();

            String currentMemberId = SessionController.getInstance().getLoginData().getProfile().getMemberId();
            String[] arg = new String[]{currentMemberId, currentMemberId, mGlobalPrefs.getCurrentConventionString()};
            String select1 = " WHERE ((" + ChatDao.Properties.FromID.columnName + " =? " +
                    " Or " + ChatDao.Properties.FromID.columnName + " = " + ChatDao.Properties.Partner.columnName +
                    ") AND (" + ChatDao.Properties.ToID.columnName + " =? " +
                    " OR " + ChatDao.Properties.ToID.columnName + " = " + ChatDao.Properties.Partner.columnName +
                    ") AND " + ChatDao.Properties.Convention_id.columnName + " =? ) GROUP BY " + ChatDao.Properties.Partner.columnName
                    // max() makes SQLite take each partner's row of the newest message (else any row)
                    + " HAVING MAX(" + ChatDao.Properties.Unix_ts.columnName + ")"
                    + " ORDER BY " + ChatDao.Properties.Unix_ts.columnName + " DESC";
            try {
                returner = mDaoSession.getChatDao().queryRaw(select1, arg);

                // Skip deleted users.
                Iterator<Chat> iterator = returner.iterator();
                while (iterator.hasNext()){
                    Chat current = iterator.next();
                    if (current.getPartnerEntity() == null || current.getPartnerEntity().getDeleted().equals("yes")){
                        iterator.remove();
                    }
                }

            } catch (Exception e) {
            }
            return returner;
        } else {
            return new ArrayList<>();
        }


    }
}
