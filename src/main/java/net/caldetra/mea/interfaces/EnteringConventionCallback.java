package net.caldetra.mea.interfaces;

/**
 * Outcome of EnterConventionHelper entering a convention.
 */
public interface EnteringConventionCallback {

    void enteringComplete();

    void enteringFailed();
}
