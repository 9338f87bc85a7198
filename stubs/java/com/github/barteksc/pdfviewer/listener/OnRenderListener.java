package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for AndroidPdfViewer's render callback
 * (com.github.barteksc.pdfviewer.listener.OnRenderListener), which no registry here serves.
 */
public interface OnRenderListener {

    /**
     * Called once after a loaded document was first laid out.
     *
     * @param nbPages    page count of the document
     * @param pageWidth  width of a page in the view, in pixels
     * @param pageHeight height of a page in the view, in pixels
     */
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
