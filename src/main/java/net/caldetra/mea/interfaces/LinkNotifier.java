package net.caldetra.mea.interfaces;

/**
 * Told when a link could not be opened.
 */
public interface LinkNotifier {

    void invalidLink(String errMsg, Exception... e);
}
