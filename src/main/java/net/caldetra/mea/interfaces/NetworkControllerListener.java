package net.caldetra.mea.interfaces;

import net.caldetra.mea.constants.EEventType;

/**
 * Receives the results of the jobs that NetworkController runs.
 */
public interface NetworkControllerListener {

    /**
     * @param type the finished job
     * @param data its result; data[0] is the status text or the result object
     */
    void onNetworkTaskFinished(EEventType type, Object... data);
}
