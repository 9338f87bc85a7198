/*
 * Shows one point-of-interest layer. It loads the layer and its POIs from the database, draws the
 * layer image in a zoomable TileView with one pin marker per POI, and builds a legend whose rows
 * open the matching pin. The image is read from a local cache file named after the hash of its
 * URL; when that file is missing it is downloaded through the network controller, and
 * onNetworkTaskFinished runs addPoiImage again. The image is padded by BITMAP_BORDER on every
 * side, so the layer size and every marker position are shifted by that border. The legend taps,
 * marker taps and close taps share mOpenPoi, mMarkerMap and mLegendMap, which keeps one pin
 * expanded and one legend row highlighted at a time. On phones the legend is a bottom sheet that
 * is dragged by touch over a dimming overlay, and turning the device to landscape opens
 * ImageActivity.
 */
package net.caldetra.mea.view.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qozix.tileview.TileView;
import com.qozix.tileview.geom.FloatMathHelper;
import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.markers.MarkerLayout;
import com.qozix.tileview.tiles.Tile;
import com.qozix.tileview.widgets.ZoomPanLayout;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.database.customQueries.PoiQueries;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.greenDao.Poi;
import net.caldetra.mea.model.greenDao.PoiLayer;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.MeaDialogHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.ImageActivity;
import net.caldetra.mea.view.customViews.MeaMenuIconTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * Receives network callbacks so it can finish building the map once a missing layer image has been
 * downloaded.
 */
public class PoiFragment extends MeaFragment implements NetworkControllerListener {
    private static final String TAG = "PoiFragment";

    private View mLayout;
    private RelativeLayout mLegendLayout;
    private List<Poi> mPOIList;
    private TileView mPoiImage;
    private StringBuilder mImagePath;
    private ProgressBar mLoadingBar;
    private PoiLayer mPoiLayer;
    private Uri mImageUri;
    private boolean mTabBar = false;
    /**
     * Y position of the legend sheet when it is closed. It is captured on the first touch, and 0
     * means it has not been captured yet.
     */
    private float mViewYPosition = 0;
    /**
     * Set to false only while one pin is being closed because another is opening, so that the
     * close step skips its zoom-out. Without this, the zoom-out would run against the zoom into
     * the new pin. The close handler sets it back to true each time.
     */
    private boolean mMakeCloseAnimation = true;
    /**
     * The marker that is currently expanded, or the marker that a deeplink asked to open once the
     * image has loaded. It is null when neither applies.
     */
    private View mOpenPoi;
    /**
     * POI id set through deeplinkPoi, with -1 meaning none. addPoiPoints uses it to choose
     * mOpenPoi, and closing that POI's marker resets it to -1.
     */
    private long mPoiFromDeeplink = -1;
    /**
     * Toggled by the floating button. While it is false, markers are kept INVISIBLE unless one is
     * picked from the legend.
     */
    private boolean mPoiVisible = true;
    /**
     * Padding in pixels (150dp) drawn around the layer image on each side. POI coordinates are in
     * image pixels, so each marker is placed at its coordinate plus this border. For example, a
     * POI at x=100 with a 300 px border lands at x=400.
     */
    private int BITMAP_BORDER = (int) Utils.convertDpToPixel(150);
    /**
     * Padded layer size, set in onCreateView. It stays 0 until then.
     */
    private int LAYER_WIDTH = 0;
    private int LAYER_HEIGHT = 0;
    /**
     * Both maps are keyed by POI id. They let a legend row find its marker, and a marker find its
     * legend row.
     */
    private HashMap<Long, View> mLegendMap = new HashMap<>();
    private HashMap<Long, View> mMarkerMap = new HashMap<>();

    private final String DEEPLINK = "deeplink";
    private final String EXHIBITOR = "exhibitor";
    private final String ROOM = "room";

    /**
     * The fragment reads back LAYER_ID and TAB_VISIBLE in onCreateView. The tab flag makes the
     * phone legend leave room for the tab bar height.
     */
    public static PoiFragment newInstance(long layerId, boolean isTabBarVisible) {
        PoiFragment fragmentFirst = new PoiFragment();
        Bundle args = new Bundle();
        args.putLong("LAYER_ID", layerId);
        args.putBoolean("TAB_VISIBLE", isTabBarVisible);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.poi_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        mLoadingBar = (ProgressBar) mLayout.findViewById(R.id.loadingProgressCircle);

        // When there are no arguments, layer id 0 is used and the tab bar is treated as hidden.
        long layerId = 0;
        if (getArguments() != null) {
            layerId = getArguments().getLong("LAYER_ID", 0);
            mTabBar = getArguments().getBoolean("TAB_VISIBLE", false);
        }
        mPOIList = PoiQueries.getInstance().getPoiForLayer(layerId);
        mPoiLayer = mDaoSession.getPoiLayerDao().loadDeep(layerId);
        // Adds the border on both sides. For example, if 150dp converts to 300 px, a 1000 px wide
        // layer gives LAYER_WIDTH = 1000 + 600 = 1600.
        LAYER_WIDTH = mPoiLayer.getWidth().intValue() + BITMAP_BORDER * 2;
        LAYER_HEIGHT = mPoiLayer.getHeight().intValue() + BITMAP_BORDER * 2;

        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        enableMenuButton();

        // The legend is rebuilt on every start, so it reflects mPOIList and refills mLegendMap
        // before any markers look rows up in it.
        generateLegendLayout();

        // The image and markers are built here only while the fragment reports itself visible to
        // the user.
        if (getUserVisibleHint()) {
            addPoiImage();
        }
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        // The tutorial dialog is built only when the preference says it is pending, and
        // setOpenPoiTutorial is called before the dialog is built.
        if (mGlobalPreferences.getOpenPoiTutorial()) {
            mGlobalPreferences.setOpenPoiTutorial();

            View viewContainer = LayoutInflater.from(mActivity).inflate(R.layout.dialog_poi_tutorial, null, false);
            MeaRegularTextView pinchToZoomText = (MeaRegularTextView) viewContainer.findViewById(R.id.pinchToZoomText);
            MeaRegularTextView showHideText = (MeaRegularTextView) viewContainer.findViewById(R.id.showHideText);

            pinchToZoomText.setTextColor(mColors.getFontColor());
            pinchToZoomText.setText(L.get("features//pointsofinterest//label//lbl_tutorial_pinch_zoom"));
            showHideText.setTextColor(mColors.getFontColor());
            showHideText.setText(L.get("features//pointsofinterest//label//lbl_tutorial_show_hide"));

            // The helper is configured with content, title and button first, and
            // createDialog(null) then builds the dialog from that setup.
            MeaDialogHelper.get().setContentView(viewContainer).setTitle(L.get("features//pointsofinterest//label//lbl_tutorial_headline"))
                    .setPositiveButton(L.get("generalui//button//btn_continue"));
            Dialog dialog = MeaDialogHelper.createDialog(null);
            dialog.show();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void generateLegendLayout() {
        // On tablets only the scroll area is tinted. On phones the two arrow halves are tinted
        // instead, and the drag handling further down is installed.
        mLegendLayout = (RelativeLayout) mLayout.findViewById(R.id.legendLayout);
        if (Utils.isTablet(mActivity)) {
            mLayout.findViewById(R.id.legendScrollView).setBackgroundColor(mColors.getLighterBackgroundColor());
        } else {
            mLegendLayout.findViewById(R.id.left).getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            mLegendLayout.findViewById(R.id.right).getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        }
        MeaRegularTextView legendLabel = (MeaRegularTextView) mLayout.findViewById(R.id.legendLabel);
        legendLabel.setText(L.get("features//PointsOfInterest//label//lbl_legend"));
        legendLabel.setTextColor(mColors.getLighterFontColor());

        LinearLayout container = (LinearLayout) mLayout.findViewById(R.id.legendContainer);
        // Clearing the container first stops rows from piling up when onStart runs again.
        container.removeAllViews();
        for (Poi current : mPOIList) {
            View item = mActivity.getLayoutInflater().inflate(R.layout.item_poi_legend, container, false);
            RelativeLayout poiItemLabel = (RelativeLayout) item.findViewById(R.id.poiItemLabel);
            MeaRegularTextView poiName = (MeaRegularTextView) item.findViewById(R.id.poiName);
            MeaRegularTextView poiTextLabel = (MeaRegularTextView) item.findViewById(R.id.labelText);
            MeaMenuIconTextView poiIconLabel = (MeaMenuIconTextView) item.findViewById(R.id.labelIcon);
            LayerDrawable layerDrawable = (LayerDrawable) poiItemLabel.getBackground();
            GradientDrawable cooperateBackground = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.cooperateBackground);
            GradientDrawable background = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.lighterBackground);
            cooperateBackground.setColor(mColors.getCorporateLinkColor());
            background.setColor(mColors.getLighterBackgroundColor());
            item.setBackgroundColor(mColors.getLighterBackgroundColor());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Does nothing until mMarkerMap holds a marker for this POI id, which
                    // addPoiPoints provides once the image is loaded.
                    if (mPoiImage != null && mMarkerMap.get(current.getId()) != null) {
                        // The marker is made visible first, so a pin hidden by the floating button
                        // still appears when it is picked from the legend.
                        mMarkerMap.get(current.getId()).setVisibility(View.VISIBLE);
                        // Calling the pin's click handler reuses the marker tap logic: closing any
                        // other pin, zooming in, highlighting the row and expanding the pin.
                        mMarkerMap.get(current.getId()).findViewById(R.id.pinDetailLayout).callOnClick();
                        if (!Utils.isTablet(mActivity)) {
                            // On phones the sheet slides back to its closed Y, the arrow is reset
                            // and the overlay fades out so that the map is visible.
                            mLegendLayout.animate().y(mViewYPosition).setDuration(250).start();
                            manipulateLegendArrow(eArrowDirection.UP);
                        }
                        hightlightLegendItem(container, item);
                        if (!Utils.isTablet(mActivity)) {
                            animateOverlay(false);
                        }
                    }
                }
            });

            // Labels longer than three characters are read as a hexadecimal code point for the
            // icon font. For example, "e900" parses to 0xE900 and is shown as that single char.
            // parseInt throws NumberFormatException for non-hex text, and the char cast keeps only
            // the low 16 bits. Shorter labels are shown as bold text.
            if (current.getLabel().length() > 3) {
                poiIconLabel.setVisibility(View.VISIBLE);
                poiTextLabel.setVisibility(View.GONE);

                poiIconLabel.setTextColor(mColors.getCorporateLinkColor());
                Integer val = Integer.parseInt(current.getLabel(), 16);
                poiIconLabel.setText(String.valueOf((char) val.intValue()));
            } else {
                poiIconLabel.setVisibility(View.GONE);
                poiTextLabel.setVisibility(View.VISIBLE);

                poiTextLabel.setTextColor(mColors.getCorporateLinkColor());
                poiTextLabel.setText(current.getLabel());
                poiTextLabel.setTypeface(Typeface.DEFAULT_BOLD);
            }
            poiName.setTextColor(mColors.getFontColor());
            poiName.setText(current.getName());

            // Marker taps use this map to find the row, and they use the row's parent to reach the
            // container.
            mLegendMap.put(current.getId(), item);
            container.addView(item);
        }

        // create layout manipulation
        if (!Utils.isTablet(mActivity)) {
            // Phone-only sizing. The sheet is pushed below the screen with a negative bottom
            // margin so that only its label strip shows when closed.
            int itemCount = mPOIList.size();
            int statusbarHeight = (int) Utils.convertDpToPixel(25);
            int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.titleBarHeight);
            int smartTabHeight = 0;
            if (mTabBar) {
                smartTabHeight = getResources().getDimensionPixelSize(R.dimen.smarttab_height);
            }
            int itemHeight = getResources().getDimensionPixelSize(R.dimen.poi_legend_item_height);
            int legendLabelHeight = (int) Utils.convertDpToPixel(56);
            int spacing = (int) Utils.convertDpToPixel(49);
            int bottomPadding = (int) Utils.convertDpToPixel(49);
            // Space between the bars and the bottom. For example, a 1920 px screen with a 50 px
            // status bar, a 112 px title bar, no tabs and 98 px spacing gives maxHeight = 1660.
            int maxHeight = AppSettings.screenHeight - statusbarHeight - titleBarHeight - smartTabHeight - spacing;
            // Full sheet height. For example, 10 rows of 96 px plus a 112 px label and 98 px
            // padding give 1170, which fits within 1660.
            int legendHeight = (itemCount * itemHeight) + legendLabelHeight + bottomPadding;
            boolean legendResized = false;

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLegendLayout.getLayoutParams();
            // A sheet taller than the space is clamped to maxHeight and pushed down until only the
            // label and 1dp show. For example, -1660 + 112 + 2 gives a bottom margin of -1546.
            // Otherwise the margin hides exactly the rows and the padding.
            if (legendHeight > maxHeight) {
                lp.height = maxHeight;
                lp.bottomMargin = (int) (-maxHeight + legendLabelHeight + Utils.convertDpToPixel(1));
                legendResized = true;
            } else {
                lp.bottomMargin = -((itemCount * itemHeight) + bottomPadding);
            }
            mLegendLayout.setLayoutParams(lp);

            // Y at which an unclamped sheet is fully open. With the numbers above: 1920 - 1170 -
            // 50 - 112 = 588.
            final float mNotResizedMaxHeight = AppSettings.screenHeight - legendHeight - statusbarHeight - titleBarHeight - smartTabHeight;
            final boolean finalLegendResized = legendResized;

            // On down, the handler records the finger offset. On move, it drags the sheet within
            // bounds once the finger passes the threshold. On up, it either toggles open and
            // closed for a tap or snaps by distance after a drag.
            mLegendLayout.setOnTouchListener(new View.OnTouchListener() {
                private final float SCROLL_THRESHOLD = 10;
                private boolean isOnClick;
                float dY, mDownY;
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The sheet starts closed, so the first ACTION_DOWN records its closed
                            // Y. Later touches keep that value.
                            if (mViewYPosition == 0) {
                                mViewYPosition = view.getY();
                            }
                            // dY is the offset between the view top and the finger, so the sheet
                            // follows the finger without jumping.
                            dY = view.getY() - motionEvent.getRawY();//subtract y cord instead of raw so y is not 0 on down click
                            mDownY = motionEvent.getY();
                            manipulateLegendArrow(eArrowDirection.STRAIGHT);
                            isOnClick = true;
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // Movement of up to 10 px still counts as a tap. Once exceeded, the
                            // gesture stays a drag until the finger lifts.
                            if (isOnClick && Math.abs(mDownY - motionEvent.getY()) > SCROLL_THRESHOLD) {
                                isOnClick = false;
                            }
                            if (!isOnClick) {
                                if (finalLegendResized) {
                                    // A clamped sheet may move only between the title bar and its
                                    // closed Y.
                                    if (motionEvent.getRawY() + dY < titleBarHeight || motionEvent.getRawY() + dY > mViewYPosition) {
                                        break;//dont move view outside of boundaries
                                    }
                                    view.animate().y(motionEvent.getRawY() + dY).setDuration(0).start();
                                } else {
                                    // An unclamped sheet may move only between its fully open Y
                                    // and its closed Y.
                                    if (motionEvent.getRawY() + dY < mNotResizedMaxHeight || motionEvent.getRawY() + dY > mViewYPosition) {
                                        break;//dont move view outside of boundaries
                                    }
                                    view.animate().y(motionEvent.getRawY() + dY).setDuration(0).start();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (isOnClick) {
                                // A tap on a sheet resting at the closed Y opens it, either under
                                // the title bar or at its open Y. A tap anywhere else closes it.
                                // The comparison is exact, so a sheet left part-way never counts
                                // as closed.
                                if (mViewYPosition == mLegendLayout.getY()) {//closed legend
                                    animateLegendView(finalLegendResized ? titleBarHeight : mNotResizedMaxHeight);
                                    animateOverlay(true);
                                    manipulateLegendArrow(eArrowDirection.DOWN);
                                } else {
                                    animateLegendView(mViewYPosition);
                                    animateOverlay(false);
                                    manipulateLegendArrow(eArrowDirection.UP);
                                }
                                break;
                            }

                            // After a drag, the release point decides whether the sheet opens or
                            // snaps back.
                            int currentPos = (int) (motionEvent.getRawY() + dY);

                            if (finalLegendResized) {
                                // The sheet opens if it is released at or above half of maxHeight
                                // plus the label height. For example, 1660 / 2 + 112 = 942.
                                if (currentPos <= (maxHeight / 2) + legendLabelHeight) {
                                    animateLegendView(titleBarHeight);
                                    animateOverlay(true);
                                    manipulateLegendArrow(eArrowDirection.DOWN);
                                } else {//revert
                                    animateLegendView(mViewYPosition);
                                    animateOverlay(false);
                                    manipulateLegendArrow(eArrowDirection.UP);
                                }
                            } else {
                                // The sheet opens if it is dragged up past about half its height.
                                // For example, with a closed Y of 1650, 1650 - 585 + 112 = 1177.
                                if (currentPos <= (mViewYPosition - (legendHeight / 2) + legendLabelHeight)) {
                                    animateLegendView(mNotResizedMaxHeight);
                                    animateOverlay(true);
                                    manipulateLegendArrow(eArrowDirection.DOWN);
                                } else {//revert
                                    animateLegendView(mViewYPosition);
                                    animateOverlay(false);
                                    manipulateLegendArrow(eArrowDirection.UP);
                                }
                            }
                            break;
                        default:
                            // Other actions are not consumed.
                            return false;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * The 250 ms duration matches the overlay fade and the legend slide used on item taps.
     */
    private void animateLegendView(float toYPos) {
        mLegendLayout.animate()
                .y(toYPos)
                .setDuration(250)
                .start();
    }

    /**
     * Fades the dim overlay in or out, and acts only when its visibility actually has to change,
     * so repeated calls do not restart the fade.
     */
    private void animateOverlay(final boolean show) {
        final float alpha = 0.25f;
        final RelativeLayout overlay = (RelativeLayout) mLayout.findViewById(R.id.overlay);
        if ((show && overlay.getVisibility() == View.GONE) || (!show && overlay.getVisibility() == View.VISIBLE)) {
            overlay.setVisibility(View.VISIBLE);
            overlay.clearAnimation();
            AlphaAnimation alphaAnimation;
            if (show) {
                alphaAnimation = new AlphaAnimation(0, alpha);
                // While the overlay is shown, tapping the dim area closes the legend and fades the
                // overlay out.
                overlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        animateLegendView(mViewYPosition);
                        animateOverlay(false);
                    }
                });
                // The fill keeps the overlay at 0.25 alpha after the fade. Without it, the view
                // would draw at full opacity again.
                alphaAnimation.setFillAfter(true);
            } else {
                alphaAnimation = new AlphaAnimation(alpha, 0);
            }
            alphaAnimation.setDuration(250);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The overlay is hidden and its listener removed only when the fade-out ends,
                    // so the fade stays visible.
                    if (!show) {
                        overlay.setOnClickListener(null);
                        overlay.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            overlay.startAnimation(alphaAnimation);
        }
    }
    /**
     * UP and DOWN mirror the same ±15 degree tilt of the two arrow halves, and STRAIGHT flattens
     * them while the sheet is being dragged.
     */
    private void manipulateLegendArrow(final eArrowDirection direction) {
        View left = mLegendLayout.findViewById(R.id.left);
        View right = mLegendLayout.findViewById(R.id.right);
        switch (direction) {
            case UP:
                left.setRotation(-15);
                right.setRotation(15);
                break;
            case DOWN:
                left.setRotation(15);
                right.setRotation(-15);
                break;
            case STRAIGHT:
                left.setRotation(0);
                right.setRotation(0);
                break;
        }
    }

    /**
     * Keeps at most one row tagged "checked". The old row gets its colours restored before the new
     * one is tagged, and a null item only clears the highlight.
     */
    private void hightlightLegendItem(LinearLayout container, @Nullable View item) {
        View active = container.findViewWithTag("checked");
        if (active != null) {
            active.setBackgroundColor(mColors.getLighterBackgroundColor());
            active.setTag("");
            LayerDrawable layerDrawable = (LayerDrawable) active.findViewById(R.id.poiItemLabel).getBackground();
            GradientDrawable background = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.lighterBackground);
            background.setColor(mColors.getLighterBackgroundColor());
            // The icon or the text label is picked by which one is visible, matching the choice
            // made when the row was built.
            if (active.findViewById(R.id.labelIcon).getVisibility() == View.VISIBLE) {
                ((TextView)active.findViewById(R.id.labelIcon)).setTextColor(mColors.getCorporateLinkColor());
            } else {
                ((TextView)active.findViewById(R.id.labelText)).setTextColor(mColors.getCorporateLinkColor());
            }
        }
        if (item != null) {
            // The row is tinted with the link colour at 15% alpha, and its label badge inverts its
            // colours.
            item.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateLinkColor(), 0.15f));
            item.setTag("checked");
            LayerDrawable layerDrawable = (LayerDrawable) item.findViewById(R.id.poiItemLabel).getBackground();
            GradientDrawable background = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.lighterBackground);
            background.setColor(mColors.getCorporateLinkColor());
            if (item.findViewById(R.id.labelIcon).getVisibility() == View.VISIBLE) {
                ((TextView)item.findViewById(R.id.labelIcon)).setTextColor(mColors.getLighterBackgroundColor());
            } else {
                ((TextView)item.findViewById(R.id.labelText)).setTextColor(mColors.getLighterBackgroundColor());
            }
        }
    }

    /**
     * Called from onStart and again after a download. It either builds the map from the cached
     * file or starts the download and waits for onNetworkTaskFinished.
     */
    public void addPoiImage() {
        final FloatingActionButton fab = (FloatingActionButton) mLayout.findViewById(R.id.markerVisible);
        fab.getDrawable().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        fab.setBackgroundTintList(ColorStateList.valueOf(mColors.getLighterBackgroundColor()));
        // Both an empty image and the literal text "null" count as no image.
        if (!mPoiLayer.getImage().isEmpty() && !mPoiLayer.getImage().equals("null")) {
            String imageUrl = RequestDefinitions.pageURL + mPoiLayer.getImage();
            mImagePath = new StringBuilder();
            // The same image URL always maps to the same cache file name, so a second visit finds
            // the file and skips the download.
            mImagePath.append(AppSettings.rootDir).append("/CashedPictures/").append("/").append(imageUrl.hashCode());

            File file = new File(String.valueOf(mImagePath));

            mPoiImage = (TileView) mLayout.findViewById(R.id.poiImage);

            if (file.exists()) {
                mImageUri = Uri.fromFile(file);
                // The size includes the border, so tiles and marker coordinates share the padded
                // space.
                mPoiImage.setSize(LAYER_WIDTH, LAYER_HEIGHT);
                mPoiImage.setScaleLimits(0.5f, 5);
                mPoiImage.setBitmapProvider(new BitmapProviderGlide());
                mPoiImage.setShouldUpdateDetailLevelWhileZooming(false);
                mPoiImage.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.NONE);
                // The tile size is the whole padded layer, so one tile covers the image and the
                // provider returns the full bitmap for it.
                mPoiImage.addDetailLevel(1f, mImageUri.toString(), LAYER_WIDTH, LAYER_HEIGHT);
                // Markers are added before the delayed step below, which reads the mOpenPoi chosen
                // there for a deeplink.
                addPoiPoints();
                // After 200 ms the spinner is hidden, and then either the deeplinked pin is opened
                // or the view is centred.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utils.runInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingBar.setVisibility(View.GONE);
                                if (mOpenPoi != null && mPoiFromDeeplink != -1) {
                                    mOpenPoi.findViewById(R.id.pinDetailLayout).callOnClick();
                                } else {
                                    // The coordinates are in scaled space. For example, with
                                    // LAYER_WIDTH 1600, 400 equals the image centre 800 times 0.5.
                                    mPoiImage.slideToAndCenterWithScale(LAYER_WIDTH / 4, LAYER_HEIGHT / 4, 0.5f);
                                }
                            }
                        });
                    }
                }, 200);
            } else {
                // The listener is registered before the request so the callback is not missed.
                // onNetworkTaskFinished removes it.
                mNetworkController.addNetworkListener(this);
                mNetworkController.handleRequest(EEventType.downloadSingleImage, imageUrl);
            }
            // Toggles every marker between VISIBLE and INVISIBLE. The icon is swapped and then
            // re-tinted, because the new drawable starts without the colour filter.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPoiVisible = !mPoiVisible;
                    for (View current : mMarkerMap.values()) {
                        if (mPoiVisible) {
                            current.setVisibility(View.VISIBLE);
                        } else {
                            current.setVisibility(View.INVISIBLE);
                        }
                    }if (mPoiVisible) {
                        fab.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.pw_invisible));
                    } else {
                        fab.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.pw_visible));
                    }
                    fab.getDrawable().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                    }
            });
        } else {
            // Without an image, only the spinner is hidden, and no markers or button action are
            // set up.
            mLoadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the markers from an earlier call before adding new ones, so a repeated addPoiImage
     * does not duplicate pins.
     */
    private void addPoiPoints() {
        if (mMarkerMap == null) {
            mMarkerMap = new HashMap<>();
        } else {
            for (View current : mMarkerMap.values()) {
                mPoiImage.removeMarker(current);
            }
            mMarkerMap.clear();
        }

        for (final Poi current : mPOIList) {
            final View marker = mActivity.getLayoutInflater().inflate(R.layout.poi_marker_item, (ViewGroup) mLayout, false);
            // mutate gives each marker its own drawable state, so colour and corner changes on one
            // pin do not spread to others built from the same resource.
            LayerDrawable layerDrawable = (LayerDrawable) marker.findViewById(R.id.pinDetailLayout).getBackground().mutate();
            GradientDrawable cooperateBackground = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.cooperateBackground);
            GradientDrawable background = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.lighterBackground);
            cooperateBackground.setColor(mColors.getCorporateLinkColor());
            background.setColor(mColors.getLighterBackgroundColor());
            RelativeLayout pinDetailLayout = (RelativeLayout) marker.findViewById(R.id.pinDetailLayout);
            MeaMenuIconTextView poiIconLabel = (MeaMenuIconTextView) marker.findViewById(R.id.poiIconLabel);
            MeaRegularTextView poiTextLabel = (MeaRegularTextView) marker.findViewById(R.id.poiTextLabel);
            final MeaRegularTextView poiName = (MeaRegularTextView) marker.findViewById(R.id.labelName);
            final MeaRegularTextView poiDeeplink = (MeaRegularTextView) marker.findViewById(R.id.poiDeeplink);
            ImageView triangle = (ImageView) marker.findViewById(R.id.triangle);
            final ImageView close = (ImageView) marker.findViewById(R.id.closeIcon);

            pinDetailLayout.bringToFront();
            triangle.setColorFilter(mColors.getCorporateLinkColor());

            if (current.getLabel().length() > 3) {
                poiIconLabel.setVisibility(View.VISIBLE);
                poiTextLabel.setVisibility(View.GONE);

                poiIconLabel.setTextColor(mColors.getCorporateLinkColor());
                Integer val = Integer.parseInt(current.getLabel(), 16);
                poiIconLabel.setText(String.valueOf((char) val.intValue()));
            } else {
                poiIconLabel.setVisibility(View.GONE);
                poiTextLabel.setVisibility(View.VISIBLE);

                poiTextLabel.setTextColor(mColors.getCorporateLinkColor());
                poiTextLabel.setText(current.getLabel());
                poiTextLabel.setTypeface(Typeface.DEFAULT_BOLD);
            }
            poiName.setText(current.getName());
            poiName.setTextColor(mColors.getCorporateLinkColor());

            // measure(0, 0) gives each text its natural width. The divider then spans the name,
            // the label and 30dp.
            poiName.measure(0, 0);
            poiTextLabel.measure(0, 0);
            poiIconLabel.measure(0, 0);
            final int poiNameWidth = (int) (poiName.getMeasuredWidth() + poiTextLabel.getMeasuredWidth() + poiIconLabel.getMeasuredWidth() + Utils.convertDpToPixel(30));//30dp margin

            marker.findViewById(R.id.divider).getLayoutParams().width = poiNameWidth;

            // A link row is prepared only when the reference is non-blank and not the text "null".
            // Room links get their text when the pin is tapped.
            if (!current.getReference().trim().isEmpty() && !current.getReference().equals("null")) {
                poiDeeplink.setTextColor(mColors.getCorporateLinkColor());

                if (current.getType().equals(DEEPLINK)) {
                    poiDeeplink.setText(L.get("features//PointsOfInterest//label//lbl_open_deeplink"));
                } else if (!current.getType().equals(ROOM)) {
                    poiDeeplink.setText(L.get("features//PointsOfInterest//label//lbl_open_exhibitor"));
                }
                ((MeaMenuIconTextView)marker.findViewById(R.id.deeplinkArrow)).setTextColor(mColors.getCorporateLinkColor());
                poiDeeplink.disableColorChange();
                poiDeeplink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the three known types act. A room becomes an agenda deeplink
                        // filtered by that room, and an exhibitor reference is parsed as a long
                        // id.
                        switch (current.getType()) {
                            case DEEPLINK:
                                mViewController.deepLinkNavigation(current.getReference());
                                break;
                            case ROOM:
                                String link = Utils.generateDeeplink("agenda/all/all/0/1/1/0/room/" + current.getReference());
                                mViewController.deepLinkNavigation(link);
                                break;
                            case EXHIBITOR:
                                mViewController.changeFragment(new ExhibitorDetailsFragment(Long.valueOf(current.getReference())), true, true, false);
                                break;
                        }
                    }
                });
            }

            pinDetailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the previously open pin without its zoom-out, so the zoom into this
                    // pin is not undone.
                    if (mOpenPoi != null && mOpenPoi != marker) {
                        mMakeCloseAnimation = false;
                        mOpenPoi.findViewById(R.id.closeIcon).callOnClick();
                    }

                    hightlightLegendItem((LinearLayout)mLegendMap.get(current.getId()).getParent(), mLegendMap.get(current.getId()));

                    marker.bringToFront();
                    // Zooms to 2x with this pin centred.
                    moveToMarkerAndScale(marker, 2);

                    if (current.getType().equals(ROOM)) {
                        // A room with at most one event gets the deeplink label, and a room with
                        // more events gets the room label.
                        if (BlockQueries.getInstance().getEventsByRooms(current.getReference()).size() <= 1) {
                            poiDeeplink.setText(L.get("features//PointsOfInterest//label//lbl_open_deeplink"));
                        } else {
                            poiDeeplink.setText(L.get("features//PointsOfInterest//label//lbl_open_room"));
                        }
                    }

                    poiDeeplink.measure(0, 0);

                    // When the link text is wider than the name row, the divider is widened and
                    // the close icon is moved to its right with a 30dp overlap.
                    if (poiDeeplink.getMeasuredWidth() > poiNameWidth) {
                        marker.findViewById(R.id.divider).getLayoutParams().width = (int) (poiDeeplink.getMeasuredWidth() + Utils.convertDpToPixel(15));
                        ((RelativeLayout.LayoutParams)close.getLayoutParams()).leftMargin = -(int) Utils.convertDpToPixel(30);
                        ((RelativeLayout.LayoutParams)close.getLayoutParams()).removeRule(RelativeLayout.RIGHT_OF);
                        ((RelativeLayout.LayoutParams)close.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.divider);
                    }

                    poiName.setVisibility(View.VISIBLE);
                    close.setVisibility(View.VISIBLE);

                    if (Utils.hasContent(current.getReference())) {
                        poiDeeplink.setVisibility(View.VISIBLE);
                        marker.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                        marker.findViewById(R.id.deeplinkArrow).setVisibility(View.VISIBLE);
                    }

                    // The expanded pin uses 6dp and 4dp corners. The close handler restores 17dp
                    // for the round pin.
                    final float radius = Utils.convertDpToPixel(6);
                    cooperateBackground.setCornerRadius(radius);
                    background.setCornerRadius(Utils.convertDpToPixel(4));
                    LayerDrawable shadowList = (LayerDrawable) layerDrawable.findDrawableByLayerId(R.id.shadowLayerList);
                    for (int i = 0; i < shadowList.getNumberOfLayers(); i++) {
                        GradientDrawable currentDrawable = (GradientDrawable) shadowList.getDrawable(i);
                        currentDrawable.setCornerRadius(radius);
                    }
                    // This is set last, so the check at the top still sees the previous pin.
                    mOpenPoi = marker;
                }
            });
            close.setColorFilter(mColors.getCorporateLinkColor());
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hightlightLegendItem((LinearLayout)mLegendMap.get(current.getId()).getParent(), null);
                    poiName.setVisibility(View.GONE);
                    close.setVisibility(View.GONE);
                    poiDeeplink.setVisibility(View.GONE);
                    marker.findViewById(R.id.divider).setVisibility(View.GONE);
                    marker.findViewById(R.id.deeplinkArrow).setVisibility(View.GONE);
                    final float radius = Utils.convertDpToPixel(17);
                    cooperateBackground.setCornerRadius(radius);
                    background.setCornerRadius(radius);
                    LayerDrawable shadowList = (LayerDrawable) layerDrawable.findDrawableByLayerId(R.id.shadowLayerList);
                    for (int i = 0; i < shadowList.getNumberOfLayers(); i++) {
                        GradientDrawable currentDrawable = (GradientDrawable) shadowList.getDrawable(i);
                        currentDrawable.setCornerRadius(radius);
                    }
                    // After 250 ms the view zooms back to scale 1, unless another pin is opening.
                    if (mMakeCloseAnimation) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Utils.runInUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPoiImage.smoothScaleFromCenter(1);
                                        if (!mPoiVisible) {
                                            marker.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                });
                            }
                        }, 250);
                    }
                    mMakeCloseAnimation = true;
                    mOpenPoi = null;
                    if (!mPoiVisible) {
                        marker.setVisibility(View.INVISIBLE);
                    }
                    // Closing the deeplinked pin forgets the deeplink, so a later addPoiPoints
                    // does not reopen it.
                    if (mPoiFromDeeplink != -1 && current.getId().equals(mPoiFromDeeplink)) {
                        mPoiFromDeeplink = -1;
                    }
                }
            });
            mMarkerMap.put(current.getId(), marker);
            // The anchor (-0.5, -1) places the marker's bottom centre on the POI point, which is
            // shifted by the border.
            mPoiImage.addMarker(marker, current.getX().intValue() + BITMAP_BORDER, current.getY().intValue() + BITMAP_BORDER, -0.5f, -1f);
            // A deeplinked POI is remembered here, and addPoiImage's delayed step opens it.
            if (mPoiFromDeeplink != -1 && current.getId().equals(mPoiFromDeeplink)) {
                mOpenPoi = marker;
            }
        }
    }

    /**
     * Takes effect only if called before addPoiPoints runs for this layer.
     */
    public void deeplinkPoi(long poiId) {
        mPoiFromDeeplink = poiId;
    }

    /**
     * Marker layout params hold unscaled coordinates. They are multiplied by the target scale
     * because the slide expects scaled values. For example, x=800 at scale 2 becomes 1600.
     */
    private void moveToMarkerAndScale(View marker, float scale) {
        MarkerLayout.LayoutParams anchorLayoutParams = (MarkerLayout.LayoutParams)marker.getLayoutParams();
        int scaledX = FloatMathHelper.scale(anchorLayoutParams.x, scale);
        int scaledY = FloatMathHelper.scale(anchorLayoutParams.y, scale);
        mPoiImage.slideToAndCenterWithScale(scaledX, scaledY, scale);
    }

    /**
     * The image is drawn onto an RGB_565 canvas filled with the background colour. borderSize sets
     * the size, but the drawing offset uses BITMAP_BORDER.
     */
    private Bitmap addBitmapBorder(Bitmap bmp, int borderSize) {
        Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmpWithBorder);
        canvas.drawColor(mColors.getBackgroundColor());
        canvas.drawBitmap(bmp, BITMAP_BORDER,BITMAP_BORDER, null);
        return bmpWithBorder;
    }

    @Override
    public void onNetworkTaskFinished(EEventType type, Object... data) {
        // Callbacks after the activity is gone are ignored. Otherwise addPoiImage runs again to
        // use the downloaded file.
        if (mActivity != null && !mActivity.isDestroyed()) {
            if (type == EEventType.downloadSingleImage) {
                addPoiImage();
                mNetworkController.removeNetworkListener(this);
            }
        }
    }

    /**
     * Ignores the tile and loads the whole cached image through Glide, then returns it padded by
     * the border.
     */
    public class BitmapProviderGlide implements BitmapProvider {
        @Override
        public Bitmap getBitmap(final Tile tile, final Context context) {
            try {
                // get() blocks until Glide has decoded the image at the layer's unpadded size.
                Bitmap bitmap = Glide.with(context)
                        .asBitmap()
                        .load(mImageUri)
                        .submit(mPoiLayer.getWidth().intValue(), mPoiLayer.getHeight().intValue())
                        .get();
                bitmap = addBitmapBorder(bitmap, BITMAP_BORDER);
                return bitmap;
            } catch (InterruptedException e) {
                // Restores the interrupt flag before falling through to return null.
                Thread.currentThread().interrupt();
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Turning to landscape while the fragment is visible opens ImageActivity for the same
        // layer.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && getUserVisibleHint()){
            Intent intent = new Intent(mActivity, ImageActivity.class);
            intent.putExtra("LAYER_ID", mPoiLayer.getId());
            mActivity.startActivity(intent);
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {

    }

    /**
     * The arrow states used by manipulateLegendArrow.
     */
    private enum eArrowDirection {
        UP,
        DOWN,
        STRAIGHT
    }
}
