package net.caldetra.mea.interfaces.menu;

/**
 * Outcome of building the side menu.
 */
public interface MenuSetupNotifier {

    void menuIsCreated();

    void menuSetupError();
}
