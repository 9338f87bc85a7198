/*
 * Turns a menu JSON object into MenuItems rows for one convention and writes them only when they
 * differ from what is stored. importMenu compares sorted per-row signatures of the parsed and
 * stored entries; if they are equal, nothing is written and false is returned. The single
 * instance's importMenu is synchronized, so two imports cannot interleave their compare and
 * replace steps.
 */
package net.caldetra.mea.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.MenuItems;
import net.caldetra.mea.model.greenDao.MenuItemsDao;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Imports a convention's side menu (stubs/server/JSON-SHAPES.md §5) into MenuItems; MenuQueries
 * reads it back.
 */
public class MenuData extends DatabaseController {

    private static final String TAG = "MenuData";
    private static MenuData sInstance;

    public static MenuData getInstance() {
        if (sInstance == null) {
            sInstance = new MenuData();
        }
        return sInstance;
    }

    private MenuData() {
    }

    /**
     * Replaces the convention's menu entries with the given menu.
     *
     * @return true if the stored menu changed, so the side menu has to be rebuilt
     */
    public synchronized boolean importMenu(JSONObject menu, Long conventionId) {
        JSONArray jItems = menu == null ? null : menu.optJSONArray("items");
        // No menu, or no items array, is treated as no change: the stored menu stays and false is
        // returned.
        if (jItems == null) {
            return false;
        }
        List<MenuItems> items = new ArrayList<>();
        for (int i = 0; i < jItems.length(); i++) {
            JSONObject o = jItems.optJSONObject(i);
            // Entries that are not objects or have no id are skipped. parent_id defaults to -1,
            // and missing texts default to "null", "no" or empty.
            if (o != null && o.has("id")) {
                items.add(new MenuItems(o.optLong("id"), o.optLong("parent_id", -1), OfflineData.integer(o, "sort"),
                        o.optString("label"), o.optString("type"), o.optString("icon", "null"), o.optString("key"),
                        o.optString("url", "null"), o.optString("extern", "no"), o.optString("json", "null"),
                        OfflineData.lng(o, "related_id"), o.optString("multiple_related_ids", "null"),
                        o.optString("session", "no"), o.optString("src", "null"), conventionId));
            }
        }

        MenuItemsDao dao = getDaoSession().getMenuItemsDao();
        List<MenuItems> stored = dao.queryBuilder().where(MenuItemsDao.Properties.Convention_id.eq(conventionId)).list();
        // Entries in a different order compare equal because both lists are sorted; a change in
        // any stored column makes them differ.
        if (signatures(stored).equals(signatures(items))) {
            return false;
        }
        // Deletes exactly the rows loaded above, then writes the new set.
        dao.deleteInTx(stored);
        dao.insertOrReplaceInTx(items);
        return true;
    }

    /**
     * One text per entry with all its columns, sorted.
     */
    private static List<String> signatures(List<MenuItems> items) {
        List<String> signatures = new ArrayList<>();
        for (MenuItems item : items) {
            // Example: entry 5 with parent -1 at position 2 labelled Home starts "5|-1|2|Home|".
            // Null fields appear as "null". Duplicates are kept, so a repeated entry changes the
            // result.
            signatures.add(item.getMenuItemId() + "|" + item.getParentId() + "|" + item.getPosition() + "|" + item.getLabel()
                    + "|" + item.getType() + "|" + item.getIcon() + "|" + item.getKey() + "|" + item.getUrl() + "|"
                    + item.getExtern() + "|" + item.getJson() + "|" + item.getRelatedId() + "|" + item.getMultipleRelatedIds()
                    + "|" + item.getSession() + "|" + item.getSrc());
        }
        Collections.sort(signatures);
        return signatures;
    }
}
