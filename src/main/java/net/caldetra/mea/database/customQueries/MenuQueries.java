package net.caldetra.mea.database.customQueries;

import java.util.List;

import net.caldetra.mea.model.greenDao.MenuItems;
import net.caldetra.mea.model.greenDao.MenuItemsDao;

/**
 * Side menu entries stored by MenuData.
 */
public class MenuQueries extends BaseQueries {

    private static MenuQueries sInstance;
    private static MenuItemsDao sMenuItemsDao;
    private static final String TAG = "MenuQueries";

    public static MenuQueries getInstance() {
        if (sInstance == null) {
            sInstance = new MenuQueries();
        }
        return sInstance;
    }

    private MenuQueries() {
        super();
        sMenuItemsDao = mDaoSession.getMenuItemsDao();
    }

    /**
     * Entries of one menu level in display order: parent -1 is the top level, otherwise the id of
     * a folder entry.
     */
    public List<MenuItems> getMenu(Long conventionId, int parent) {
        return sMenuItemsDao.queryBuilder()
                .where(MenuItemsDao.Properties.Convention_id.eq(conventionId), MenuItemsDao.Properties.ParentId.eq(parent))
                .orderAsc(MenuItemsDao.Properties.Position, MenuItemsDao.Properties.MenuItemId)
                .list();
    }
}
