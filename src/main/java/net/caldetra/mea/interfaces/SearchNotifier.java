package net.caldetra.mea.interfaces;

/**
 * Opening and closing of the title bar search.
 */
public interface SearchNotifier {

    void searchIsEnabled();

    void searchIsDisabled();
}
