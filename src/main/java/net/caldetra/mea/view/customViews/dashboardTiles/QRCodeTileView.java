package net.caldetra.mea.view.customViews.dashboardTiles;

import android.content.Context;
import android.util.AttributeSet;

import net.caldetra.mea.R;

/**
 * Dashboard tile "qrcode": the title bar and the user's member-ID QR code (layout tile_qrcode).
 */
public class QRCodeTileView extends QRCodeTile {

    public QRCodeTileView(Context context) {
        super(context);
    }

    public QRCodeTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void inflateLayout() {
        inflate(getContext(), R.layout.tile_qrcode, this);
    }
}
