/*
 * Keeps the list of event instances in a separate market database and answers lookups and searches
 * on it. An instance with LastAccess set counts as private ("my events") and is listed newest
 * first. One with no LastAccess and public access counts as public and is listed by name.
 * importInstances parses server JSON through parseJsonInstance, which carries LastAccess and other
 * local values over from the stored row, and setLastAccess stamps an instance with the current
 * time.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.marketDao.DaoSession;
import net.caldetra.mea.model.marketDao.Instances;
import net.caldetra.mea.model.marketDao.InstancesDao;
import net.caldetra.mea.util.Utils;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstanceQueries extends BaseQueries {

    private static final String TAG = InstanceQueries.class.getSimpleName();
    private DaoSession marketSession;
    /**
     * volatile so the double-checked lock in get() publishes a fully built instance.
     */
    private static volatile InstanceQueries instance;
    private InstancesDao instancesDao;

    public synchronized static InstanceQueries get() {
        if (instance == null) {
            synchronized (Controller.class) {
                if (instance == null) {
                    instance = new InstanceQueries();
                }
            }
        }
        return instance;
    }

    private InstanceQueries(){
        // Uses the market session, not the inherited mDaoSession.
        marketSession = DatabaseController.getMarketDbSession();
        instancesDao = marketSession.getInstancesDao();
    }

    public void setLastAccess(long id) {
        // Wall-clock milliseconds; this value drives the newest-first order of private instances.
        long ts = System.currentTimeMillis();
        String update = "UPDATE INSTANCES SET "
                + InstancesDao.Properties.LastAccess.columnName + "=?"
                + " WHERE "
                + InstancesDao.Properties.Id.columnName
                + " =?";
        Cursor c;

        c = marketSession.getDatabase().rawQuery(update, new String[]{String.valueOf(ts), String.valueOf(id)});

        if (c != null && c.moveToFirst()) {
            while (c.moveToNext()) {
                // step through the cursor so the statement runs
            }
        }
        if ( c != null && !c.isClosed() ) {
            c.close();
        }
        // the raw update bypasses the session's cached entities; a cached copy would write its old
        // LastAccess back on the next list import
        instancesDao.detachAll();
    }

    /**
     * Returns a mixed list holding, for each group that has matches, a header string from the
     * current activity's resources followed by the matching Instances. Two private and no public
     * matches give [my_events header, p1, p2], and no matches give an empty list. A current
     * activity is needed when there are matches.
     */
    public List<Object> searchInstance(String query) {
        List<Instances> priv = searchPrivate(query);
        List<Instances> pub = searchPublic(query);
        List<Object> result = new ArrayList<>();

        if (priv.size() > 0) {
            result.add(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.my_events));
            result.addAll(priv);
        }
        if (pub.size() > 0) {
            result.add(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.public_events));
            result.addAll(pub);
        }

        return result;
    }

    private List<Instances> searchPublic(String query) {
        QueryBuilder<Instances> qb = instancesDao.queryBuilder();
        // Matches the text anywhere in name or description, and % or _ in the query act as LIKE
        // wildcards. A public instance that has been accessed appears only in the private results.
        qb.where(qb.or(
                InstancesDao.Properties.Name.like("%" + query + "%"),
                InstancesDao.Properties.Desc.like("%" + query + "%")),
                InstancesDao.Properties.PublicAccess.eq(1),
                InstancesDao.Properties.LastAccess.isNull()
        );

        return qb.orderAsc(InstancesDao.Properties.Name).list();
    }

    private List<Instances> searchPrivate(String query) {
        QueryBuilder<Instances> qb = instancesDao.queryBuilder();
        qb.where(qb.or(
                InstancesDao.Properties.Name.like("%" + query + "%"),
                InstancesDao.Properties.Desc.like("%" + query + "%")),
                InstancesDao.Properties.LastAccess.isNotNull()
        );

        return qb.orderDesc(InstancesDao.Properties.LastAccess).list();
    }

    public Instances getInstanceByCode(String code) {
        return instancesDao.queryBuilder()
                .where(InstancesDao.Properties.Code.eq(code))
                .unique();
    }

    public List<Instances> getPublicInstance() {
        return instancesDao.queryBuilder()
                .where(
                        InstancesDao.Properties.PublicAccess.eq(1),
                        InstancesDao.Properties.LastAccess.isNull())
                .orderAsc(InstancesDao.Properties.Name).list();
    }

    public List<Instances> getPrivateInstances() {
        return instancesDao.queryBuilder()
                .where(
                        InstancesDao.Properties.LastAccess.isNotNull())
                .orderDesc(InstancesDao.Properties.LastAccess).list();
    }

    /**
     * Unlike getPrivateInstances, this excludes public instances; equal LastAccess values fall
     * back to name order.
     */
    public List<Instances> getInstances() {
        return instancesDao.queryBuilder()
                .where(
                        InstancesDao.Properties.PublicAccess.eq(0),
                        InstancesDao.Properties.LastAccess.isNotNull())
                .orderDesc(InstancesDao.Properties.LastAccess)
                .orderAsc(InstancesDao.Properties.Name).list();
    }

    public Instances getInstant(long id) {
        return instancesDao.queryBuilder()
                .where(InstancesDao.Properties.Id.eq(id))
                .unique();
    }

    /**
     * False when the instance is missing or its flag is null.
     */
    public boolean hasPublicAccess(long id) {
        Instances i = getInstant(id);
        boolean result = false;

        if (i != null) {
            if (i.getPublicAccess() != null) {
                result = i.getPublicAccess();
            }
        }

        return result;
    }

    /**
     * Counts as redeemed when the stored instance has a URL with content; a missing instance gives
     * false.
     */
    public boolean isRedeemed(long id) {
        Instances i = getInstant(id);
        boolean result = false;

        if (i != null) {
            if (Utils.hasContent(i.getUrl())) {
                result = true;
            }
        }

        return result;
    }

    public void importInstances(String json, boolean isRedeemed) {
        try {
            JSONArray data;
            List<Instances> instancesList = new ArrayList<>();
            List<Long> oldPkList = new ArrayList<>();
            // Uses the static market session from DatabaseController and shadows the field of the
            // same name.
            InstancesDao instancesDao = DatabaseController.marketDbSession.getInstancesDao();
            List<Long> toDeleteList;

            if (isRedeemed) {
                // A redeem response is a single object; it is added or replaced and nothing is
                // deleted.
                Instances redeemedInstance = parseJsonInstance(new JSONObject(json), true);
                if (redeemedInstance == null) {
                    throw new JSONException("Instance without valid id");
                }
                instancesList.add(redeemedInstance);
            } else {
                // Collects all stored ids before parsing so they can be compared with the received
                // ids.
                for (Instances currentOldInstance : instancesDao.loadAll()) {
                    oldPkList.add(currentOldInstance.getId());
                }
                data = new JSONArray(json);
                List<Long> retainList = new ArrayList<>();

                for (int i = 0; i < data.length(); i++) {
                    Instances currentInstance = parseJsonInstance(data.getJSONObject(i), false);
                    // An element without a valid id aborts the whole import before the delete, so
                    // the database stays unchanged; the exception is caught below and only
                    // printed.
                    if (currentInstance == null) {
                        throw new JSONException("Instance without valid id");
                    }
                    retainList.add(currentInstance.getId());
                    instancesList.add(currentInstance);
                }

                toDeleteList = new ArrayList<>();
                toDeleteList.addAll(Utils.getDifferencesListLong(retainList, oldPkList, "Instances"));

                instancesDao.queryBuilder()
                        .where(InstancesDao.Properties.Id.in(toDeleteList))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            }

            // Inserts new rows and replaces existing ones by id in one transaction, after the
            // delete has already run on its own.
            instancesDao.insertOrReplaceInTx(instancesList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Instances parseJsonInstance(JSONObject current, boolean isRedeemed) {
        Instances instances = new Instances();
        try {
            // A missing or non-numeric id throws here and the method returns null, which
            // importInstances turns into a failed import.
            instances.setId(current.getLong("id"));

            Instances exists = getInstant(instances.getId());

            // optString gives an empty string for a missing field, and public becomes true only
            // for the exact value "yes".
            instances.setIcon(current.optString("icon"));
            instances.setCode(current.optString("code"));
            instances.setPublicAccess(current.optString("public", "no").equals("yes"));
            instances.setDesc(current.optString("description"));
            instances.setName(current.optString("name"));
            instances.setUrl(current.optString("url"));

            if (exists != null) {
                // Keeps the local LastAccess, so a list import does not turn a private instance
                // back into a public one.
                instances.setLastAccess(exists.getLastAccess());

                if (isRedeemed) {
                    // A redeem response keeps the stored public flag instead of the parsed one.
                    instances.setPublicAccess(exists.getPublicAccess());
                }

                // A list entry with no URL keeps the stored URL, so a redeemed instance stays
                // redeemed after a list import.
                if (!isRedeemed && !Utils.hasContent(instances.getUrl()) && Utils.hasContent(exists.getUrl())) {
                    instances.setUrl(exists.getUrl());
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            return null;
        }

        return instances;
    }

}
