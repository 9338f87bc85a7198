package net.caldetra.mea.util;

/**
 * A tick action of a Countdown.
 */
public interface ICountdown {

    /**
     * @param tickInterval the time between ticks in ms
     * @param remaining    the time left in ms, before this tick is taken off
     */
    void onTick(int tickInterval, int remaining);
}
