/*
 * Fluent builder that configures and creates one unstarted Thread. Setters store the runnable,
 * name, priority, daemon flag and an optional exception handler, and build passes them to an inner
 * ThreadFactory. Defaults are normal priority, non-daemon and no custom name.
 */
package net.caldetra.mea.util;

import android.support.annotation.NonNull;

public class ThreadBuilder implements IThreadBuilder {

    private final static String TAG = ThreadBuilder.class.getSimpleName();

    private int threadPrio = Thread.NORM_PRIORITY;
    private boolean isDaemon = false;

    private Runnable runnable;
    private String threadName;

    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    @Override
    public ThreadBuilder setRunnable(Runnable runnable) {
        this.runnable = runnable;
        return this;
    }

    @Override
    public ThreadBuilder setName(String threadName) {
        this.threadName = threadName;
        return this;
    }

    @Override
    public ThreadBuilder setPriority(int prio) {
        threadPrio = prio;
        return this;
    }

    @Override
    public ThreadBuilder isDaemon(boolean daemon) {
        isDaemon = daemon;
        return this;
    }

    @Override
    public ThreadBuilder setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.uncaughtExceptionHandler = uncaughtExceptionHandler;
        return this;
    }

    @Override
    public Thread build() {
        // A runnable is required. The returned thread is not started, so the caller must call
        // start().
        if (runnable == null) {
            throw new IllegalArgumentException("the given runnable is null");
        }

        // The inner factory reads the builder's fields when newThread runs, so name, priority and
        // daemon flag are fixed at build time. A priority outside Thread.MIN_PRIORITY to
        // Thread.MAX_PRIORITY makes setPriority throw IllegalArgumentException here.
        ThreadFactory threadFactory = new ThreadFactory();
        return threadFactory.newThread(runnable);
    }

    private class ThreadFactory implements java.util.concurrent.ThreadFactory {

        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r);
            // A null or empty name keeps the JVM default, such as "Thread-3".
            if (threadName != null && !threadName.isEmpty()) {
                thread.setName(threadName);
            }

            thread.setPriority(threadPrio);
            thread.setDaemon(isDaemon);

            // forwards to the configured handler (if any) and always logs the failing thread
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    // The handler field is read when the exception happens, not at build time, so
                    // a later setUncaughtExceptionHandler call on this builder also changes it for
                    // threads already built.
                    if (uncaughtExceptionHandler != null) {
                        uncaughtExceptionHandler.uncaughtException(t, e);
                    }
                    Log.b(TAG, "uncaughtException " + t.getName());
                    Log.e(TAG, "uncaughtException " + t.getName());
                }
            });
            return thread;
        }
    }
}
