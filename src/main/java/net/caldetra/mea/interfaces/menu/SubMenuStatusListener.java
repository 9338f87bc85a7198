package net.caldetra.mea.interfaces.menu;

import net.caldetra.mea.view.customViews.MeaMenuFolder;

/**
 * Opening and closing of a menu folder.
 */
public interface SubMenuStatusListener {

    void isClosed(MeaMenuFolder folder);

    void isOpen(MeaMenuFolder folder);
}
