package net.caldetra.mea.interfaces;

/**
 * An object identified by a numeric id.
 */
public interface Id {

    long getId();
}
