package net.caldetra.mea.interfaces;

/**
 * Told when the soft keyboard was hidden.
 */
public interface HideKeyNotifier {

    void keyboardIsHidden();
}
