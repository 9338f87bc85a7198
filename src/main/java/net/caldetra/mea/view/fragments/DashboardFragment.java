/*
 * Renders the current convention's start page from stored tile rows. onStart sets the title,
 * subscribes to network results and calls buildTiles, which rebuilds every row from the database.
 * A finished configuration or offline data download rebuilds the rows again, and onStop
 * unsubscribes. buildTiles parses each tile's JSON data and lets createTile turn it into a view,
 * using createSlider for slider tiles.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.database.DashboardData;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.database.customQueries.NewsQueries;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.model.greenDao.DashboardItemsDao;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.dashboardTiles.ContentTile;
import net.caldetra.mea.view.customViews.dashboardTiles.QRCodeTileView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start page of a convention (menu key "start"): the tiles of its configuration (DashboardItems),
 * one horizontal row per row index, each tile as wide as its "width". Tile types: qrcode, slider,
 * news, sessions, link (and any other type as a link tile).
 */
public class DashboardFragment extends MeaFragment {

    private static final String TAG = DashboardFragment.class.getSimpleName();
    /** Lines of a news or sessions tile without a "count" */
    private static final int DEFAULT_COUNT = 3;

    private View mLayout;
    private String mName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.dashboard_fragment, container, false);
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The convention row may be missing; then the menu label is kept as the title, even if it
        // is empty.
        Convention convention = mDaoSession.getConventionDao().load(mGlobalPreferences.getCurrentConventionLong());
        // Without a menu label the convention's name is the title.
        setTitle(Utils.hasContent(mName) || convention == null ? mName : convention.getName());
        enableMenuButton();
        mPiwikTracker.trackScreenView(PiwikTracker.DASHBOARD, null, mActivity.getApplicationContext());
        // Registered in onStart and removed in onStop, so updates only arrive while the page is
        // started.
        mNetworkController.addNetworkListener(this);
        // Rebuilt on every start, so content that changed while the page was away appears.
        buildTiles();
    }

    @Override
    public void onStop() {
        mNetworkController.removeNetworkListener(this);
        super.onStop();
    }

    /**
     * New configuration or content brings new tiles or tile content.
     */
    @Override
    public void onNetworkTaskFinished(EEventType type, Object... data) {
        super.onNetworkTaskFinished(type, data);
        // Only while attached to an activity, because building the tiles needs the activity and
        // its resources.
        if (isAdded() && (type == EEventType.getConfiguration || type == EEventType.getOfflineData)) {
            buildTiles();
        }
    }

    private void buildTiles() {
        mLayout.setBackgroundColor(mColors.getDashboardBackgroundColor());
        LinearLayout rows = (LinearLayout) mLayout.findViewById(R.id.dashboardRows);
        // Clears the old rows first; without this, every rebuild would append a second copy of all
        // tiles.
        rows.removeAllViews();
        // Sorted by row, then by position, so the tiles of one row come one after the other and in
        // their order.
        List<DashboardItems> items = mDaoSession.getDashboardItemsDao().queryBuilder()
                .where(DashboardItemsDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionLong()))
                .orderAsc(DashboardItemsDao.Properties.Row, DashboardItemsDao.Properties.Position).list();
        int margin = (int) Utils.convertDpToPixel(4);
        LinearLayout row = null;
        Integer rowIndex = null;
        for (DashboardItems item : items) {
            // A new row begins whenever the row index changes: rows 0, 0, 1 give two rows, the
            // first with two tiles.
            if (row == null || !item.getRow().equals(rowIndex)) {
                row = new LinearLayout(mActivity);
                rows.addView(row);
                rowIndex = item.getRow();
            }
            try {
                JSONObject data = new JSONObject(item.getData());
                // A width of 0 with a weight shares the row by "width": tiles of width 2 and 1
                // take two thirds and one third.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, data.optInt("width", 1));
                params.setMargins(margin, margin, margin, margin);
                row.addView(createTile(item, data), params);
            } catch (JSONException e) {
                Log.e(TAG, "invalid dashboard tile " + item.getId());
            }
        }
    }

    private View createTile(DashboardItems item, JSONObject data) {
        // Read for every type, but used only by the news and sessions tiles.
        int count = data.optInt("count", DEFAULT_COUNT);
        switch (data.optString("type")) {
            case "qrcode":
                return new QRCodeTileView(mActivity).generateQRCodeTile(item);
            case "slider":
                return createSlider(data);
            case "news": {
                ContentTile tile = new ContentTile(mActivity).setTitle(data).setLink(Utils.generateDeeplink("news"));
                List<News> news = NewsQueries.getInstance().getNewsList();
                // At most count lines: with the default of 3 and five news items, only the first
                // three titles are shown.
                for (int i = 0; i < news.size() && i < count; i++) {
                    tile.addLine(news.get(i).getTitle(), mColors.getFontColor());
                }
                return tile;
            }
            case "sessions": {
                // Running sessions of today, then the following ones.
                ContentTile tile = new ContentTile(mActivity).setTitle(data).setLink(Utils.generateDeeplink("agenda"));
                List<Block> blocks = BlockQueries.getInstance().getBlocksForDashboard(
                        BlockQueries.eScheduleTileType.all, "current+following", 0, 0);
                for (int i = 0; i < blocks.size() && i < count; i++) {
                    Block block = blocks.get(i);
                    // Each line is the block's start time, two spaces and its event's name.
                    tile.addLine(Utils.parseScheduleTime(block.getStart()) + "  " + block.getEvent().getName(), mColors.getFontColor());
                }
                return tile;
            }
            // Any unknown or missing type becomes a plain tile with an optional image and link.
            default:
                return new ContentTile(mActivity).setTitle(data)
                        .setImage(data.optString("image", null)).setLink(data.optString("link", null));
        }
    }

    /**
     * The slides side by side, each as wide as the screen, scrolled horizontally; the text in
     * the dashboard's slider text colour on the tile's title colour.
     */
    private View createSlider(JSONObject data) {
        HorizontalScrollView scroller = new HorizontalScrollView(mActivity);
        LinearLayout slides = new LinearLayout(mActivity);
        scroller.addView(slides);
        // Each slide fills the screen width less Utils.convertDpToPixel(16).
        int width = getResources().getDisplayMetrics().widthPixels - (int) Utils.convertDpToPixel(16);
        JSONArray array = data.optJSONArray("slides");
        // Without a "slides" array the scroller stays empty. Entries that are not objects are
        // skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject slide = array.optJSONObject(i);
            if (slide != null) {
                // Every slide shows the tile's own title from data, together with the slide's
                // image, text and link.
                ContentTile tile = new ContentTile(mActivity).setTitle(data).setImage(slide.optString("image", null))
                        .addLine(slide.optString("text"), mColors.getDashboardSliderTextColor())
                        .setLink(slide.optString("link", null));
                tile.setBackgroundColor(DashboardData.getInstance().getTitleBackgroundColor());
                slides.addView(tile, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        return scroller;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
}
