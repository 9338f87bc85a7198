package net.caldetra.mea.database;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.model.greenDao.DashboardItemsDao;
import net.caldetra.mea.util.MeaColor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Imports a convention's dashboard tiles (stubs/server/JSON-SHAPES.md §6) into DashboardItems,
 * and reads the common fields of one tile's data: call setData first, then the getters.
 */
public class DashboardData extends DatabaseController {

    private static final String TAG = "DashboardData";
    private static DashboardData sInstance;

    private JSONObject mData = new JSONObject();

    public static DashboardData getInstance() {
        if (sInstance == null) {
            sInstance = new DashboardData();
        }
        return sInstance;
    }

    private DashboardData() {
    }

    /**
     * Replaces the convention's tiles: one DashboardItems row per tile, with its row index, its
     * position in the row and the tile object as data text.
     */
    public void importDashboard(JSONArray rows, Long conventionId) {
        List<DashboardItems> items = new ArrayList<>();
        for (int row = 0; rows != null && row < rows.length(); row++) {
            JSONObject jRow = rows.optJSONObject(row);
            JSONArray tiles = jRow == null ? null : jRow.optJSONArray("items");
            for (int position = 0; tiles != null && position < tiles.length(); position++) {
                JSONObject tile = tiles.optJSONObject(position);
                if (tile != null) {
                    items.add(new DashboardItems(OfflineData.lng(tile, "id"), row, position, tile.toString(), conventionId));
                }
            }
        }
        DashboardItemsDao dao = getDaoSession().getDashboardItemsDao();
        dao.queryBuilder().where(DashboardItemsDao.Properties.Convention_id.eq(conventionId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        dao.detachAll();
        dao.insertOrReplaceInTx(items);
    }

    public void setData(JSONObject data) {
        mData = data;
    }

    public String getTitle() {
        return mData.optString("title");
    }

    /**
     * @return the tile's title colour, the corporate contrast colour if none is set
     */
    public int getTitleColor() {
        return color("title_color", MeaColor.getInstance().getCorporateContrastColor());
    }

    /**
     * @return the tile's title bar colour, the corporate background colour if none is set
     */
    public int getTitleBackgroundColor() {
        return color("title_background_color", MeaColor.getInstance().getCorporateBackgroundColor());
    }

    private int color(String key, int fallback) {
        try {
            return mData.isNull(key) ? fallback : Color.parseColor(mData.optString(key));
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            return fallback;
        }
    }
}
