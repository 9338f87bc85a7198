/*
 * Lazily created singleton that answers map queries through greenDAO query builders. Each query
 * reads the convention id from mGlobalPrefs when it is called, so results follow whichever
 * convention is current without a new instance. The static DAO fields are set only by the private
 * constructor, so they can be used only after getInstance has run once.
 */
package net.caldetra.mea.database.customQueries;

import java.util.List;

import net.caldetra.mea.model.greenDao.Poi;
import net.caldetra.mea.model.greenDao.PoiDao;
import net.caldetra.mea.model.greenDao.PoiLayer;
import net.caldetra.mea.model.greenDao.PoiLayerDao;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Map layers and their points of interest of the current convention.
 */
public class PoiQueries extends BaseQueries {

    private static PoiQueries sInstance;
    private static PoiDao sPoiDao;
    private static PoiLayerDao sPoiLayerDao;
    private static final String TAG = "PoiQueries";

    /**
     * The first call creates the instance; later calls return that same object.
     */
    public static PoiQueries getInstance() {
        if (sInstance == null) {
            sInstance = new PoiQueries();
        }
        return sInstance;
    }

    private PoiQueries() {
        super();
        sPoiDao = mDaoSession.getPoiDao();
        sPoiLayerDao = mDaoSession.getPoiLayerDao();
    }

    public List<Poi> getPoiForLayer(long layerId) {
        return sPoiDao.queryBuilder()
                .where(PoiDao.Properties.PoiLayer_id.eq(layerId),
                        PoiDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionLong()))
                .list();
    }

    /**
     * Layers of the current convention in ascending id order: all of them for null, otherwise
     * only the listed ids.
     */
    public List<PoiLayer> getPoiLayerList(List<Long> layerIds) {
        QueryBuilder<PoiLayer> queryBuilder = sPoiLayerDao.queryBuilder()
                .where(PoiLayerDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionLong()));
        if (layerIds != null) {
            // A second where is joined to the convention condition by AND, so a listed id that
            // belongs to another convention is still left out.
            queryBuilder.where(PoiLayerDao.Properties.Id.in(layerIds));
        }
        return queryBuilder.orderAsc(PoiLayerDao.Properties.Id).list();
    }

    public boolean doesPoiExist(long layerId, long poiId) {
        // Counts the rows instead of loading them. The result is true only when this id exists in
        // this layer of the current convention.
        return sPoiDao.queryBuilder()
                .where(PoiDao.Properties.Id.eq(poiId), PoiDao.Properties.PoiLayer_id.eq(layerId),
                        PoiDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionLong()))
                .count() > 0;
    }
}
