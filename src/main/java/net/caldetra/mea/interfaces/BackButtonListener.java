package net.caldetra.mea.interfaces;

/**
 * Notified by BasicActivity when the hardware back button is pressed.
 */
public interface BackButtonListener {

    void backButtonPressed();
}
