package net.caldetra.mea.util;

/**
 * Builds a Thread.
 */
public interface IThreadBuilder {

    IThreadBuilder setRunnable(Runnable runnable);

    IThreadBuilder setName(String threadName);

    /**
     * @param prio a priority from Thread.MIN_PRIORITY to Thread.MAX_PRIORITY
     */
    IThreadBuilder setPriority(int prio);

    IThreadBuilder isDaemon(boolean daemon);

    IThreadBuilder setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler);

    /**
     * @return the new thread, not yet started
     */
    Thread build();
}
