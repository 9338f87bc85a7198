/*
 * Reads and writes Note rows for syncing, all through greenDAO. getInstance builds the object
 * once, and its constructor sets the shared static sNoteDao; mDaoSession and mGlobalPrefs come
 * from BaseQueries. The two raw-SQL readers return notes of one convention that still need
 * syncing: getAddedNotes returns live ones and getRemovedNotes returns deleted ones. updateMyNotes
 * first clears the current convention's notes through resetMyNotes. It then updates or inserts one
 * note per event from the incoming list.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.Note;
import net.caldetra.mea.model.greenDao.NoteDao;
import net.caldetra.mea.settings.GlobalPreferences;

public class NoteQueries extends BaseQueries {
    private static final String TAG = "NoteQueries";
    private static NoteQueries sInstance;

    //Greendao
    private static NoteDao sNoteDao;

    /**
     * The first call builds the instance, which sets sNoteDao in the constructor. Every later call
     * returns that same object.
     */
    public static NoteQueries getInstance() {
        if (sInstance == null){
            sInstance = new NoteQueries();
        }
        return sInstance;
    }

    /**
     * Constructor for Query Controller to init the local access to the database
     */
    private NoteQueries() {
        sNoteDao = DatabaseController.getDaoSession().getNoteDao();
    }

    /**
     * Counts the notes not marked deleted of the current convention and returns 0 when none is
     * selected; the long count is cast to int.
     */
    public int getNoteCount(){
        if (GlobalPreferences.getInstance().getCurrentConventionLong() != null){
            return (int) sNoteDao.queryBuilder().
                    where(NoteDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionLong()), NoteDao.Properties.Deleted.eq(false)).
                    count();
        }else {
            return 0;
        }
    }


    public List<Note> getAddedNotes(String conventionID){

        // The arguments bind by position to the three placeholders. NeedSync must be 1 and Deleted
        // must be 0, since booleans are stored as 0/1, and the third value is the convention id.
        String[] args = new String[]{"1", "0", conventionID};

        List<Note> res = new ArrayList<Note>();


        String select = "SELECT * FROM Note WHERE " +
                NoteDao.Properties.NeedSync.columnName + " =? AND "
                + NoteDao.Properties.Deleted.columnName + " =?";

        select = select + " AND " + NoteDao.Properties.Convention_id.columnName + " =?";

        Cursor cursor = mDaoSession.getDatabase().rawQuery(select, args);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {

                    Note note = new Note();
                    // Columns are read by each property's ordinal, so this relies on SELECT *
                    // returning the columns in the DAO's property order.
                    note.setId(cursor.getLong(NoteDao.Properties.Id.ordinal));
                    note.setText(cursor.getString(NoteDao.Properties.Text.ordinal));
                    note.setTime(cursor.getString(NoteDao.Properties.Time.ordinal));
                    // booleans are stored as 0/1 integers
                    note.setNeedSync(Boolean.valueOf(cursor.getInt(NoteDao.Properties.NeedSync.ordinal) != 0));
                    note.setDeleted(Boolean.valueOf(cursor.getInt(NoteDao.Properties.Deleted.ordinal) != 0));
                    note.setEvent_id(cursor.getLong(NoteDao.Properties.Event_id.ordinal));
                    note.setConvention_id(cursor.getLong(NoteDao.Properties.Convention_id.ordinal));
                    note.setModifiedUnixTS(cursor.getLong(NoteDao.Properties.ModifiedUnixTS.ordinal));

                    res.add(note);

                } while (cursor.moveToNext());
            }
        }
        // The cursor is closed once all rows are copied into Note objects. An empty result still
        // yields an empty list.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return res;
    }

    public List<Note> getRemovedNotes(String conventionID){

        // NeedSync = 1 and Deleted = 1 select notes that are marked deleted but still waiting to
        // be synced.
        String[] args = new String[]{"1","1", conventionID};

        List<Note> res = new ArrayList<Note>();

        String select = "SELECT * FROM Note WHERE " +
                NoteDao.Properties.NeedSync.columnName + " =? AND "
                + NoteDao.Properties.Deleted.columnName + " =? " +
                " AND " + NoteDao.Properties.Convention_id.columnName + " =?";

        Cursor cursor = mDaoSession.getDatabase().rawQuery(select, args);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {

                    Note note = new Note();
                    note.setId(cursor.getLong(NoteDao.Properties.Id.ordinal));
                    note.setText(cursor.getString(NoteDao.Properties.Text.ordinal));
                    note.setTime(cursor.getString(NoteDao.Properties.Time.ordinal));
                    // booleans are stored as 0/1 integers
                    note.setNeedSync(Boolean.valueOf(cursor.getInt(NoteDao.Properties.NeedSync.ordinal) != 0));
                    note.setDeleted(Boolean.valueOf(cursor.getInt(NoteDao.Properties.Deleted.ordinal) != 0));
                    note.setEvent_id(cursor.getLong(NoteDao.Properties.Event_id.ordinal));
                    note.setConvention_id(cursor.getLong(NoteDao.Properties.Convention_id.ordinal));
                    note.setModifiedUnixTS(cursor.getLong(NoteDao.Properties.ModifiedUnixTS.ordinal));

                    res.add(note);

                } while (cursor.moveToNext());
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return res;
    }

    public void updateMyNotes(List<Note> updateList, long conventionId) {

            // The rows deleted here belong to the convention stored in preferences, not to the
            // conventionId argument. The deletion happens before anything in updateList is
            // applied, even when the list is null or empty.
            resetMyNotes();

        if (updateList != null && !updateList.isEmpty()) {

            NoteDao noteDao = mDaoSession.getNoteDao();
            List<Note> updateNoteList = new ArrayList<>();


            for (Note current : updateList) {
                // This looks for at most one note per event within the given convention. A result
                // of null sends the entry to the insert branch.
                Note updateNote = noteDao.queryBuilder().where(NoteDao.Properties.Event_id.eq(current.getEvent_id()), NoteDao.Properties.Convention_id.eq(conventionId)).unique();

                if (current.getModifiedUnixTS() != null){
                    // ModifiedUnixTS holds seconds, and Date takes milliseconds. For example, 1000
                    // s becomes 1,000,000 ms and is then formatted into Time. When the timestamp
                    // is null, the incoming Time is kept.
                    Date date = new Date(current.getModifiedUnixTS() * 1000L);
                    current.setTime(Format.ORIGIN_DATE_TIME_FORMAT.format(date));
                }

                if (updateNote != null) {

                    // The values come from the incoming list, so the stored note is marked as
                    // already in sync.
                    updateNote.setNeedSync(false);
                    updateNote.setTime(current.getTime());
                    updateNote.setModifiedUnixTS(current.getModifiedUnixTS());
                    updateNote.setText(current.getText());

                    updateNoteList.add(updateNote);

                } else {

                    Note newNote = new Note();
                    Event event = this.mDaoSession.getEventDao().load(current.getEvent_id());
                    // An entry whose event id has no local Event is skipped, and no note is
                    // created for it.
                    if (event == null) {
                        continue;
                    }
                    newNote.setEvent(event);
                    newNote.setText(current.getText());
                    newNote.setTime(current.getTime());
                    newNote.setModifiedUnixTS(current.getModifiedUnixTS());
                    newNote.setConvention_id(conventionId);
                    newNote.setNeedSync(false);
                    newNote.setDeleted(false);
                    // The insert gives newNote its id before the event is linked to it. The event
                    // is then written back so it holds the link to the new note.
                    this.mDaoSession.getNoteDao().insert(newNote);
                    event.setNote(newNote);
                    this.mDaoSession.getEventDao().insertOrReplace(event);
                }

            }

            // Existing notes are collected in the loop and written together in a single
            // transaction. New notes were already inserted one at a time inside the loop.
            if (!updateNoteList.isEmpty()) {
                noteDao.updateInTx(updateNoteList);
            }
        }
    }

    public void resetMyNotes() {
        // This deletes, via a query, the notes whose convention id equals the current convention
        // from preferences. Entities already loaded stay attached to the session.
        sNoteDao.queryBuilder().where(NoteDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString())).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    public void resetAllMyNotes() {
        // Unlike resetMyNotes, this removes notes of every convention.
        sNoteDao.deleteAll();
    }
}
