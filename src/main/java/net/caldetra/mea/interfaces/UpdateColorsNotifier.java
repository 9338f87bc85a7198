package net.caldetra.mea.interfaces;

/**
 * Told by MeaColor when the colours changed.
 */
public interface UpdateColorsNotifier {

    void updateColorsOnViews();
}
