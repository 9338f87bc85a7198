package net.caldetra.mea.view.fragments;

/**
 * The flow the profile screen is in, reported by ProfileFragment to ProfileControllerFragment:
 * plain editing, a registration by mailed token, or a password that has expired and must be renewed.
 */
public enum ProfileActions {
    none,
    token_registration,
    pw_expiration
}
