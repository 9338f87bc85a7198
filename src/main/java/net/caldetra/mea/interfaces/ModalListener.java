package net.caldetra.mea.interfaces;

/**
 * Showing and closing of a modal fragment.
 */
public interface ModalListener {

    void onModalIsReady();

    void onModalIsClosed();
}
