/*
 * ErrorbarController is one shared instance whose setters change state that stays in place for
 * later callers. A caller sets the text, view, type and autohide flag, then calls show(). show()
 * fades the bar in and, with autohide on, posts a delayed hide on a main-looper handler. Each new
 * show() first cancels any hide still pending from an earlier one.
 */
package net.caldetra.mea.controll;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import net.caldetra.mea.R;

/**
 * Shows a short message in an error bar (a text view of the current screen): the bar fades in
 * with the message and, with autohide, fades out again after AUTOHIDE_DELAY ms. Configure with
 * the fluent setters, then show().
 */
public class ErrorbarController {

    public enum eType {
        error
    }

    private static final long AUTOHIDE_DELAY = 2000;
    private static final long FADE_DURATION = 300;
    /**
     * Lazily created in getInstance(); synchronized, so concurrent first calls still produce one
     * instance.
     */
    private static ErrorbarController sInstance;

    private eType mType = eType.error;
    private String mText = "";
    private TextView mView;
    private boolean mAutohide = true;
    private boolean mShowing = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ErrorbarController() {
    }

    public static synchronized ErrorbarController getInstance() {
        if (sInstance == null) {
            sInstance = new ErrorbarController();
        }
        return sInstance;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public ErrorbarController setType(eType type) {
        mType = type;
        return this;
    }

    public ErrorbarController setText(String text) {
        mText = text;
        return this;
    }

    public ErrorbarController setView(TextView view) {
        mView = view;
        return this;
    }

    public ErrorbarController setAutohide(boolean autohide) {
        mAutohide = autohide;
        return this;
    }

    public void show() {
        // The view is captured here so the delayed hide acts on the bar that was shown, even if
        // setView() is called again before it runs.
        final TextView view = mView;
        if (view == null) {
            return;
        }
        mShowing = true;
        view.setText(mText);
        view.setTextColor(Color.WHITE);
        if (mType == eType.error) {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.failColor));
        }
        // Reset to transparent so every show fades in from zero, even when the bar is still
        // visible from a previous message.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(FADE_DURATION).start();
        // Drops a hide still pending from an earlier show(), so a new message gets the full
        // AUTOHIDE_DELAY of 2000 ms. With autohide off, no hide is scheduled here.
        mHandler.removeCallbacksAndMessages(null);
        if (mAutohide) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hide(view);
                }
            }, AUTOHIDE_DELAY);
        }
    }

    private void hide(final TextView view) {
        // The flag clears when the fade-out starts, not when the view becomes GONE 300 ms later.
        mShowing = false;
        view.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }).start();
    }
}
