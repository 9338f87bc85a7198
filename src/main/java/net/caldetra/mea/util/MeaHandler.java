package net.caldetra.mea.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Main-thread Handler that can be paused. Messages and runnables that come due while paused are
 * held back and dispatched, in order, on resume.
 */
public class MeaHandler extends Handler {

    private final List<Message> mHeldMessages = new ArrayList<>();
    private volatile boolean mPaused = false;

    public MeaHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void dispatchMessage(Message msg) {
        synchronized (mHeldMessages) {
            if (mPaused) {
                mHeldMessages.add(Message.obtain(msg));
                return;
            }
        }
        super.dispatchMessage(msg);
    }

    public void pauseHandler() {
        mPaused = true;
    }

    public void resumeHandler() {
        synchronized (mHeldMessages) {
            mPaused = false;
            for (Message held : mHeldMessages) {
                sendMessage(held);
            }
            mHeldMessages.clear();
        }
    }

    public boolean isPaused() {
        return mPaused;
    }
}
