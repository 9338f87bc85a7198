package net.caldetra.mea.interfaces.menu;

import net.caldetra.mea.view.customViews.MeaMenuFolder;

/**
 * Asks the menu to scroll an opening folder into view.
 */
public interface MenuScrollAniNotifier {

    /**
     * @param aniTime animation duration in ms
     */
    void scrollTo(int aniTime, MeaMenuFolder menuFolder);
}
