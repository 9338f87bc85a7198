/*
 * Runs actions over a timed countdown on a MeaHandler. Pre-actions run at once, tick actions run
 * each tickInterval while time remains, and post-actions run once it has run out. CountdownBuilder
 * collects the actions and timings, and run() starts the sequence after startDelay. The remaining
 * time is stored in the Countdown and reduced as it runs, so a second run() continues from the
 * current value.
 */
package net.caldetra.mea.util;

import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class Countdown {
    private final static String TAG = Countdown.class.getSimpleName();

    private MeaHandler countDownHandler;
    private List<Runnable> preActions = new ArrayList<>();
    private List<ICountdown> tickActions = new ArrayList<>();
    private List<Runnable> postActions = new ArrayList<>();
    private int countdown;
    private int tickInterval;
    private int startDelay;
    private boolean isUiThread;

    private Countdown() {
        throw new RuntimeException("Use the Builder");
    }

    /**
     * The builder's lists are taken as they are, not copied, so actions added to the builder after
     * build() also reach this countdown.
     */
    private Countdown(CountdownBuilder builder) {
        countDownHandler = new MeaHandler();

        preActions = builder.preActions;
        tickActions = builder.tickActions;
        postActions = builder.postActions;
        countdown = builder.countdown;
        tickInterval = builder.tickInterval;
        startDelay = builder.startDelay;
    }

    public void run() {
        // Recorded when run() is called. The posted runnable reads it later to decide whether a
        // Looper must be prepared.
        isUiThread = Utils.isUiThread();

        executePreActions();

        countDownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Prepares a Looper for the thread executing this runnable when run() was started
                // off the UI thread and that thread has none yet.
                if(!isUiThread && Looper.myLooper() == null) {
                    Looper.prepare();
                }

                // Example: countdown 3000 and interval 1000 give ticks with 3000, 2000 and 1000
                // remaining, then post-actions one interval after the last tick. A countdown of 0
                // skips all ticks and runs the post-actions after startDelay.
                if (countdown > 0) {
                    executeTickActions();
                    countdown -= tickInterval;

                    countDownHandler.postDelayed(this, tickInterval);
                } else {
                    executePostActions();
                }
            }
        }, startDelay);
    }

    private void executePreActions() {
        for (Runnable pre : preActions) {
            pre.run();
        }
    }

    private void executeTickActions() {
        for (ICountdown tick : tickActions) {
            // Each tick receives the interval and the time left before this tick's subtraction.
            tick.onTick(tickInterval, countdown);
        }
    }

    private void executePostActions() {
        for (Runnable post : postActions) {
            post.run();
        }
    }

    public void pauseCountdown() {
        if(countDownHandler != null) {
            countDownHandler.pauseHandler();
        }
    }

    public void resumeCountdown() {
        if(countDownHandler != null && countDownHandler.isPaused()) {
            countDownHandler.resumeHandler();
        }
    }

    public boolean isCountdownPaused() {
        return countDownHandler != null && countDownHandler.isPaused();
    }

    public static class CountdownBuilder implements ICountdownBuilder {
        private final static String TAG = Countdown.class.getSimpleName();

        private List<Runnable> preActions = new ArrayList<>();
        private List<ICountdown> tickActions = new ArrayList<>();
        private List<Runnable> postActions = new ArrayList<>();
        /**
         * Defaults are no countdown time, an interval of 1000 and no start delay. The countdown is
         * reduced by the interval, so both must use the same unit.
         */
        private int countdown = 0;
        private int tickInterval = 1000;
        private int startDelay = 0;

        @Override
        public Countdown build() {
            return new Countdown(this);
        }

        @Override
        public CountdownBuilder addPreAction(@NonNull Runnable runnable) {
            preActions.add(runnable);
            return this;
        }

        @Override
        public CountdownBuilder addPostAction(@NonNull Runnable runnable) {
            postActions.add(runnable);
            return this;
        }

        @Override
        public CountdownBuilder addOnTickAction(@NonNull ICountdown runnable) {
            tickActions.add(runnable);
            return this;
        }

        @Override
        public CountdownBuilder setCountdown(int countdown) {
            this.countdown = countdown;
            return this;
        }

        @Override
        public CountdownBuilder setTickInterval(int tickInterval) {
            this.tickInterval = tickInterval;
            return this;
        }

        @Override
        public CountdownBuilder setStartDelay(int delay) {
            this.startDelay = delay;
            return this;
        }
    }
}
