package net.caldetra.mea.interfaces;

/**
 * Lets an adapter ask its fragment to run its resume work again.
 */
public interface IOnResume {

    void callOnResume();
}
