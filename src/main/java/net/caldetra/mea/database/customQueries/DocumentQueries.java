/*
 * Lists documents of the current convention, either all of them or those of one event, limited to
 * what the user's groups may see. getInstance creates one instance on first use, and its
 * constructor caches the document DAO in a static field. Both list methods hand queryDocuments a
 * where-clause fragment together with its matching arguments. queryDocuments selects ids with raw
 * SQL and loads each document through the DAO.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.model.greenDao.DocumentDao;
import net.caldetra.mea.model.greenDao.DocumentHaveUserGroupDao;

/**
 * Documents of the current convention that the user's groups may see.
 */
public class DocumentQueries extends BaseQueries {

    private static DocumentQueries sInstance;
    private static DocumentDao sDocumentDao;
    private static final String TAG = "DocumentQueries";

    public static DocumentQueries getInstance() {
        if (sInstance == null) {
            sInstance = new DocumentQueries();
        }
        return sInstance;
    }

    private DocumentQueries() {
        super();
        sDocumentDao = mDaoSession.getDocumentDao();
    }

    public List<Document> getDocumentsList() {
        // The convention id fills the first placeholder; an empty fragment adds no further
        // placeholders.
        return queryDocuments("", new String[]{mGlobalPrefs.getCurrentConventionString()});
    }

    public List<Document> getDocumentsListByEventId(long eventId) {
        // The argument order must match the placeholders: convention first, then the event id from
        // the appended fragment.
        return queryDocuments(" AND " + DocumentDao.TABLENAME + "." + DocumentDao.Properties.Event_id.columnName + " =?",
                new String[]{mGlobalPrefs.getCurrentConventionString(), String.valueOf(eventId)});
    }

    /**
     * Documents without a group link are visible to everyone, linked ones only to members of one
     * of their groups. Ordered by name.
     */
    private List<Document> queryDocuments(String extraWhere, String[] args) {
        String doc = DocumentDao.TABLENAME;
        String link = DocumentHaveUserGroupDao.TABLENAME;
        // The LEFT JOIN keeps documents that have no link row, whose link columns are NULL.
        // DISTINCT collapses a document linked to several of the user's groups into one id. The
        // group list is inserted as SQL text, not bound, and lower() makes the name order
        // case-insensitive.
        String sql = "SELECT DISTINCT " + doc + "." + DocumentDao.Properties.Id.columnName + " FROM " + doc
                + " LEFT JOIN " + link + " ON " + doc + "." + DocumentDao.Properties.Id.columnName
                + " = " + link + "." + DocumentHaveUserGroupDao.Properties.Document_id.columnName
                + " WHERE " + doc + "." + DocumentDao.Properties.Convention_id.columnName + " =?" + extraWhere
                + " AND (" + link + "." + DocumentHaveUserGroupDao.Properties.UserGroup_id.columnName
                + " IN (" + getUserGroupsForQueries() + ") OR " + link + "."
                + DocumentHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL)"
                + " ORDER BY lower(" + doc + "." + DocumentDao.Properties.Document_name.columnName + ") ASC";

        List<Document> documents = new ArrayList<>();
        // Column 0 is the selected document id; each row costs one extra DAO load.
        Cursor cursor = mDaoSession.getDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            documents.add(sDocumentDao.load(cursor.getLong(0)));
        }
        cursor.close();
        return documents;
    }
}
