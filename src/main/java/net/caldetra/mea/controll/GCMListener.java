/*
 * Callbacks through which GCMController reports each registration outcome to subscribers.
 */
package net.caldetra.mea.controll;

interface GCMListener {
    void onRegistered();
    void onUnregistered();
    void onUpdate();
}
