/*
 * Collects PinView settings through chained setters, and build hands the builder to
 * PinView.initBuilder, which copies each value through the getters. Any setter left uncalled keeps
 * the Java default: pinCount 0 (no fields), colours 0, focusOnAttached false, drawablePadding 0
 * and inputType null. A null inputType makes PinView.init throw. These differ from the XML
 * defaults in PinView.
 */
package net.caldetra.mea.view.customViews.pinview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Builder to create customized Pin Inputs
 */

public class PinViewBuilder implements IPinViewBuilder {

    private static final String TAG = PinViewBuilder.class.getSimpleName();

    /**
     * Context handed to the new PinView in build.
     */
    private Context context;

    private boolean allCaps;
    private int pinCount;
    private int pinColor;
    private int backgroundColor;
    private boolean visiblePins;
    private PinViewInputType inputType;
    private PinView.PinViewListeners pinCompleteListener;
    private boolean focusOnAttached;
    private int pinSpacing;
    private int drawablePadding;
    private Drawable leftDrawable;

    /**
     * The no-argument constructor throws, so a Context must be supplied.
     */
    private PinViewBuilder() {throw new RuntimeException("Illegal Access");}

    public PinViewBuilder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public PinViewBuilder setDrawablePadding(int padding) {
        this.drawablePadding = padding;
        return this;
    }

    public int getDrawablePadding() {
        return drawablePadding;
    }

    @Override
    public PinViewBuilder setLeftDrawable(Drawable drawable) {
        this.leftDrawable = drawable;
        return this;
    }

    public Drawable getLeftDrawable() {
        return leftDrawable;
    }

    @Override
    public PinViewBuilder setOnPinComplete(PinView.PinViewListeners listener) {
        this.pinCompleteListener = listener;
        return this;
    }

    public PinView.PinViewListeners getPinCompleteListener() {
        return pinCompleteListener;
    }

    @Override
    public PinViewBuilder setFocusOnAttached(boolean focusOnAttached) {
        this.focusOnAttached = focusOnAttached;
        return this;
    }

    public boolean isFocusOnAttached() {
        return focusOnAttached;
    }

    @Override
    public PinViewBuilder setInputType(PinViewInputType inputType) {
        this.inputType = inputType;
        return this;
    }

    public PinViewInputType getInputType() {
        return inputType;
    }

    @Override
    public PinViewBuilder setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        return this;
    }

    public boolean isAllCaps() {
        return allCaps;
    }

    @Override
    public PinViewBuilder setVisiblePins(boolean visible) {
        this.visiblePins = visible;
        return this;
    }

    public boolean isVisiblePins() {
        return visiblePins;
    }

    @Override
    public PinViewBuilder setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public PinViewBuilder setPinColor(int color) {
        this.pinColor = color;
        return this;
    }

    public int getPinColor() {
        return pinColor;
    }

    @Override
    public PinViewBuilder setPinCount(int count) {
        this.pinCount = count;
        return this;
    }

    public int getPinCount() {
        return pinCount;
    }

    /**
     * Returns IPinViewBuilder rather than PinViewBuilder, so a chain continuing after this call
     * sees only the interface's methods.
     */
    @Override
    public IPinViewBuilder setPinSpacing(int spacing) {
        pinSpacing = spacing;
        return this;
    }

    public int getPinSpacing() {
        return pinSpacing;
    }

    @Override
    public PinView build() {
        // Each call creates a fresh PinView from the current settings, so one builder can produce
        // several views.
        PinView pinView = new PinView(context);
        return pinView.initBuilder(this);
    }
}
