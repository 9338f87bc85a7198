package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for AndroidPdfViewer's view (com.github.barteksc.pdfviewer.PDFView), which no registry
 * here serves. It draws no page content: it reads the page count (counting "/Type /Page" objects,
 * else the largest "/Count" of the page tree) and the first /MediaBox from the file, shows the file
 * name with the current page as text, and reports the document to the OnRenderListener once laid
 * out, with the page width fitted to the view. A fling (vertical, or horizontal with
 * swipeHorizontal) turns the page when swipe is enabled; a double tap toggles a 2x zoom when
 * enabled. Annotation and antialiasing settings only concern rendering and are not used here.
 */
public class PDFView extends FrameLayout {

    private static final String TAG = "PDFView";
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)");

    private final TextView mPageText;
    private final GestureDetector mGestureDetector;

    private File mFile;
    private int mPageCount;
    private int mCurrentPage;
    private boolean mSwipeEnabled;
    private boolean mDoubletapEnabled;
    private boolean mSwipeHorizontal;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPageText = new TextView(context);
        mPageText.setGravity(Gravity.CENTER);
        addView(mPageText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return mFile != null;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float velocity = mSwipeHorizontal ? velocityX : velocityY;
                if (!mSwipeEnabled || velocity == 0) {
                    return false;
                }
                showPage(mCurrentPage + (velocity < 0 ? 1 : -1));
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!mDoubletapEnabled) {
                    return false;
                }
                zoomTo(mPageText.getScaleX() == 1f ? 2f : 1f);
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Zoom that makes a page as wide as the view: pages are laid out at view width, so 1. */
    public void fitToWidth() {
        zoomTo(1f);
    }

    public void resetZoom() {
        zoomTo(1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void zoomTo(float zoom) {
        mPageText.setScaleX(zoom);
        mPageText.setScaleY(zoom);
    }

    private void showPage(int page) {
        mCurrentPage = Math.max(0, Math.min(page, mPageCount - 1));
        mPageText.setText(mFile.getName() + "\nPage " + Math.min(mCurrentPage + 1, mPageCount) + " / " + mPageCount);
    }

    private void load(Configurator config) {
        mSwipeEnabled = config.mSwipeEnabled;
        mDoubletapEnabled = config.mDoubletapEnabled;
        mSwipeHorizontal = config.mSwipeHorizontal;
        zoomTo(1f);
        byte[] bytes = new byte[(int) config.mSource.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(config.mSource))) {
            in.readFully(bytes);
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + config.mSource, e);
            mFile = null;
            mPageText.setText("Cannot open " + config.mSource.getName());
            return;
        }
        String content = new String(bytes, StandardCharsets.ISO_8859_1);
        mFile = config.mSource;
        mPageCount = countPages(content);
        showPage(config.mDefaultPage);
        Matcher box = MEDIA_BOX.matcher(content);
        final float ratio = box.find() ? (Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))
                / (Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))) : 0f;
        final OnRenderListener listener = config.mOnRenderListener;
        if (listener != null) {
            // After layout, so the page can be fitted to the view's width.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitiallyRendered(mPageCount, getWidth(), ratio > 0 ? getWidth() * ratio : getHeight());
                }
            });
        }
    }

    private static int countPages(String content) {
        int pages = 0;
        for (Matcher page = PAGE.matcher(content); page.find(); ) {
            pages++;
        }
        for (Matcher count = COUNT.matcher(content); pages == 0 && count.find(); ) {
            pages = Math.max(pages, Integer.parseInt(count.group(1)));
        }
        return pages;
    }

    /**
     * Options for one document, applied by {@link #load()}.
     */
    public class Configurator {
        private final File mSource;
        private int mDefaultPage;
        private boolean mSwipeEnabled = true;
        private boolean mDoubletapEnabled = true;
        private boolean mSwipeHorizontal;
        private OnRenderListener mOnRenderListener;

        private Configurator(File file) {
            mSource = file;
        }

        public Configurator defaultPage(int defaultPage) {
            mDefaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            mSwipeEnabled = enableSwipe;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            mDoubletapEnabled = enableDoubletap;
            return this;
        }

        /** Rendering option; no page content is drawn here. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            mSwipeHorizontal = swipeHorizontal;
            return this;
        }

        /** Rendering option; no page content is drawn here. */
        public Configurator enableAntialiasing(boolean antialiasing) {
            return this;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            mOnRenderListener = onRenderListener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
