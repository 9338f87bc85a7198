package net.caldetra.mea.util;

import android.support.annotation.NonNull;

/**
 * Builds a Countdown.
 */
public interface ICountdownBuilder {

    Countdown build();

    /**
     * Runs once when the countdown starts.
     */
    ICountdownBuilder addPreAction(@NonNull Runnable runnable);

    /**
     * Runs once when the countdown is over.
     */
    ICountdownBuilder addPostAction(@NonNull Runnable runnable);

    ICountdownBuilder addOnTickAction(@NonNull ICountdown runnable);

    /**
     * @param countdown the total time in ms
     */
    ICountdownBuilder setCountdown(int countdown);

    /**
     * @param tickInterval the time between ticks in ms
     */
    ICountdownBuilder setTickInterval(int tickInterval);

    /**
     * @param delay the time in ms before the first tick
     */
    ICountdownBuilder setStartDelay(int delay);
}
