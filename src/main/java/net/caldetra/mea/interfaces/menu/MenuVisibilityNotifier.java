package net.caldetra.mea.interfaces.menu;

/**
 * Opening and hiding of the side menu.
 */
public interface MenuVisibilityNotifier {

    void menuIsOpen();

    void menuIsHidden();
}
