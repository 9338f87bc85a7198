/*
 * Fluent builder contract for a PinView: each setter returns the builder so calls can chain, and
 * build() produces the configured view.
 */
package net.caldetra.mea.view.customViews.pinview;

import android.graphics.drawable.Drawable;

/**
 * The setters of a pin input builder; build() makes the PinView.
 */
public interface IPinViewBuilder {

    IPinViewBuilder setDrawablePadding(int padding);

    IPinViewBuilder setLeftDrawable(Drawable drawable);

    IPinViewBuilder setOnPinComplete(PinView.PinViewListeners listener);

    IPinViewBuilder setFocusOnAttached(boolean focusOnAttached);

    IPinViewBuilder setInputType(PinViewInputType inputType);

    IPinViewBuilder setAllCaps(boolean allCaps);

    IPinViewBuilder setVisiblePins(boolean visible);

    IPinViewBuilder setBackgroundColor(int color);

    IPinViewBuilder setPinColor(int color);

    IPinViewBuilder setPinCount(int count);

    IPinViewBuilder setPinSpacing(int spacing);

    /**
     * Call after the setters; the interface fixes no defaults for values that are never set.
     */
    PinView build();
}
