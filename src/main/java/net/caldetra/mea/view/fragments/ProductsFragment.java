/*
 * Lists the current convention's products from the greenDao database and, when beacons are
 * enabled, lets beacon ranging results reorder them. onCreate requests location permission and may
 * offer to enable Bluetooth. onCreateView adds the header and footer and attaches the ranging
 * callback if the beacon controller is ready. onStart builds the adapter, placeholder, beacon
 * button and refresh listener, and onResume and onPause pair the broadcast receiver with quick and
 * slow scanning. The ranging callback, pull-to-refresh and the spinner coordinate through
 * mFirstRanging, mPullToRefresh and two delayed runnables. Offline-data results and update
 * completion re-query the products and refresh the intro text.
 */
package net.caldetra.mea.view.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.BeaconController;
import net.caldetra.mea.controll.manager.MeaUpdateManager;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.greenDao.Product;
import net.caldetra.mea.model.greenDao.ProductDao;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.PermissionHelper;
import net.caldetra.mea.view.adapter.ProductListViewAdapter;
import net.caldetra.mea.view.customViews.MeaCondensedLightTextView;
import net.caldetra.mea.view.customViews.MeaLightTextView;

public class ProductsFragment extends MeaFragment implements NetworkControllerListener {

    /**
     * initCallback implements this and hands it to BeaconController.setRangingCallback.
     * distanceChanged decides whether the distance indicators need redrawing.
     */
    public interface RangingCallback {
        void callback(boolean distanceChanged);
    }

    private ListView mProductList;
    private View mSpinnerWrap;
    private BeaconController mBeaconController;
    /**
     * Static, so all instances share it. setProductHaveRegion recomputes it on each
     * enableBeaconInfo call.
     */
    private static boolean sProductHaveRegion = false;

    /**
     * setProductHaveRegion replaces this list. It is first filled during onCreateView, which
     * onStart's size check depends on.
     */
    private List<Product> mProductListElements;
    private ProductListViewAdapter mProductAdapter;
    /**
     * Read once in onCreate and used by checkBluetooth and onStart. enableBeaconInfo reads the
     * preference afresh instead.
     */
    private boolean mBeaconsEnabled;

    private boolean mFirstRanging = true;
    /**
     * Both flags start true, so the first ranging result reorders through mFirstRanging and the
     * second reorders again through mPullToRefresh, which then clears it.
     */
    private boolean mPullToRefresh = true;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Held per instance, so setName on one changes only the title that instance shows.
     */
    private String mName;
    private Runnable mSpinnerRunnable;
    private Runnable mSwipeRefreshRunnable;
    private MeaCondensedLightTextView mIntroText;
    private MeaCondensedLightTextView mIntroTitle;
    private PermissionHelper mPermissionHelper = new PermissionHelper();

    public ProductsFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mBeaconsEnabled = mGlobalPreferences.isBeaconEnabled();

        // When the helper returns true, Bluetooth is checked at once. Otherwise the check waits
        // for onRequestPermissionsResult.
        if (mPermissionHelper.requestLocationPermission(this)) {
            net.caldetra.mea.util.Log.d("ProductsFragment", "Location permission granted");
            checkBluetooth();
        } else {
            net.caldetra.mea.util.Log.d("ProductsFragment", "Location permission denied");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        net.caldetra.mea.util.Log.d("ProductsFragment", "onRequestPermissionsResult triggered");
        // Only the first grant result is examined, and a grant leads on to the Bluetooth check.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(mActivity, "Location permission is now granted", Toast.LENGTH_SHORT).show();
            checkBluetooth();
        } else {
            // When Android would not show a rationale, a snackbar offers this app's details
            // settings screen. Otherwise a toast reports the denial.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Snackbar snackbar = Snackbar.make(getView(), "To get position, you need to allow location permission.", Snackbar.LENGTH_LONG);
                snackbar.setAction("Settings", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .addCategory(Intent.CATEGORY_DEFAULT)
                                .setData(Uri.parse("package:" + getActivity().getPackageName())), 0);
                    }
                });
                snackbar.show();
            } else {
                Toast.makeText(mActivity, "Location permission was not granted", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.products, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());

        mProductList = (ListView) layout.findViewById(R.id.productsListView);
        mSpinnerWrap = layout.findViewById(R.id.spinner);
        mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipeContainer);

        // Inflated with no parent. Header and footer are added here, before setAdapter in onStart,
        // which ListView required before API 19.
        View header = mActivity.getLayoutInflater().inflate(R.layout.products_header, null);
        View footer = mActivity.getLayoutInflater().inflate(R.layout.products_footer, null);

        mIntroText = (MeaCondensedLightTextView) header.findViewById(R.id.productsIntro);
        mIntroTitle = (MeaCondensedLightTextView) header.findViewById(R.id.productsIntroHeader);

        // Needs mIntroText and mIntroTitle, found above. It also loads mProductListElements, which
        // onStart reads.
        enableBeaconInfo();

        mProductList.addHeaderView(header);
        mProductList.addFooterView(footer);

        mBeaconController = ((Main) mController.getCurrentApplication()).getBeaconController();

        // If the controller is not ready yet, the BEACON_STATE_ON broadcast calls initCallback
        // later.
        if (mBeaconController != null && mBeaconController.isInitialized())
            initCallback();

        return layout;
    }

    @Override
    public void onStart() {

        mPiwikTracker.trackScreenView("product-list", null, mActivity.getApplicationContext());

        enableMenuButton();
        setTitle(mName);

        // Created here, before showRangingSpinner can post it below. onDestroyView removes it
        // again.
        mSpinnerRunnable = new Runnable() {
            @Override
            public void run() {
                mSpinnerWrap.setVisibility(View.GONE);
            }
        };

        // Fallback that stops the refresh indicator 5 seconds after a pull if no ranging callback
        // has stopped it first.
        mSwipeRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                disableRefreshing();
            }
        };

        MeaLightTextView placeholder = (MeaLightTextView) getView().findViewById(R.id.noProductsText);

        // An empty product list shows the placeholder text instead of the list.
        if (mProductListElements.size() == 0) {
            placeholder.setText(L.get("features//products//label//lbl_placeholder"));
            placeholder.setVisibility(View.VISIBLE);
            mProductList.setVisibility(View.GONE);
        } else {
            placeholder.setVisibility(View.GONE);
            mProductList.setVisibility(View.VISIBLE);
        }

        mProductList.setDivider(new ColorDrawable(mColors.getSeparatorColor()));
        // A divider drawable is set but given zero height.
        mProductList.setDividerHeight(0);

        enableSaveListViewPosition(mProductList);

        // A new adapter is built on every start over the list loaded by enableBeaconInfo.
        mProductAdapter = new ProductListViewAdapter(mActivity, R.layout.item_product, getFragmentManager(), mProductListElements);
        mProductList.setAdapter(mProductAdapter);

        // Paired with removeNetworkListener in onDestroyView.
        mNetworkController.addNetworkListener(this);

        if (mBeaconsEnabled) {
            // The button shows the spinner only if a ranging callback exists and reorders at once.
            // A one-shot 100 ms CountDownTimer then hides the spinner, and its onTick has nothing
            // to do.
            enableLeftMultiPurposeButton(R.drawable.vektor_smartobjekt_kopie, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mBeaconController != null && mBeaconController.isInitialized() && mBeaconController.getRangingCallback() != null) {
                            showRangingSpinner();
                        }

                        mProductAdapter.reorderElements();

                        new CountDownTimer(100, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                mSpinnerWrap.setVisibility(View.GONE);
                            }
                        }.start();
                    }
                });

            // The spinner stays up until the next ranging callback or 5 seconds, whichever comes
            // first.
            if (mBeaconController != null && mBeaconController.isInitialized() && mBeaconController.getRangingCallback() != null) {
                showRangingSpinner();
            }
        }

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag makes the next ranging callback reorder and stop the indicator, and the
                // delayed runnable stops it anyway after 5 seconds. Without a ready controller the
                // indicator stops at once.
                if (mBeaconController != null && mBeaconController.isInitialized()) {
                    mPullToRefresh = true;
                    mSwipeRefreshLayout.postDelayed(mSwipeRefreshRunnable, 5000);
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        MeaUpdateManager updateManager = MeaUpdateManager.getInstance(mUpdateListener);
        // Version checks report back through mUpdateListener, which refreshes the intro text.
        updateManager.checkVersions();
        super.onStart();
    }

    @Override
    public void onResume() {
        net.caldetra.mea.util.Log.d("ProductsFragment", "onResume");
        enableBeaconInfo();
        // Registered on resume and unregistered on pause, so the receiver acts only while the
        // fragment is in the foreground.
        mActivity.registerReceiver(mBeaconReceiver, new IntentFilter("net.caldetra.mea.beaconStateChanged"));
        if (mBeaconController != null && mBeaconController.isInitialized()) {
            // Quick scanning while visible, switched to slow scanning in onPause.
            mBeaconController.quickScan();
        }
        super.onResume();

    }

    @Override
    public void onPause() {
        net.caldetra.mea.util.Log.d("ProductsFragment", "onPause");
        mActivity.unregisterReceiver(mBeaconReceiver);
        if (mBeaconController != null && mBeaconController.isInitialized()) {
            mBeaconController.slowScan();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mNetworkController.removeNetworkListener(this);

        if (mBeaconController != null && mBeaconController.isInitialized()) {
            // Detaches the callback so the controller no longer calls into this fragment's list
            // and spinner.
            mBeaconController.setRangingCallback(null);
        }
        mSpinnerWrap.removeCallbacks(mSpinnerRunnable);

        super.onDestroyView();
    }

    @Override
    public void onNetworkTaskFinished(EEventType type, Object... content) {
        if (mActivity != null && !mActivity.isDestroyed()) {
            // Assumes the first content item is a String. Only getOfflineData is handled, and
            // other event types are ignored.
            String result = (String) content[0];
            switch (type) {
                case getOfflineData:
                    if (!result.equals("-1")) {
                        // enableBeaconInfo re-queries the products, so the adapter and the
                        // placeholder below both get the fresh list.
                        enableBeaconInfo();
                        MeaLightTextView placeholder = (MeaLightTextView) getView().findViewById(R.id.noProductsText);

                        if (mProductListElements.size() == 0) {
                            placeholder.setText(L.get("features//products//label//lbl_placeholder"));
                            placeholder.setVisibility(View.VISIBLE);
                            mProductList.setVisibility(View.GONE);
                        } else {
                            placeholder.setVisibility(View.GONE);
                            mProductList.setVisibility(View.VISIBLE);
                        }
                        mProductAdapter.updateProductList(mProductListElements);
                    }
                    break;
            }
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String description) {
        this.mName = description;
    }

    private MeaUpdateManager.UpdateListener mUpdateListener = new MeaUpdateManager.UpdateListener() {
        @Override
        public void updateStarted(EEventType eventType) {

        }

        @Override
        public void updateFinished(EEventType eventType, String result) {
           enableBeaconInfo();
        }
    };

    /**
     * The intro header and text show only when beacons are enabled in preferences and at least one
     * product has a region. Both views are hidden otherwise.
     */
    private void enableBeaconInfo() {
        setProductHaveRegion();
        if (mGlobalPreferences.isBeaconEnabled() && sProductHaveRegion) {
            mIntroTitle.setText(L.get("features//products//label//lbl_description_header"));
            mIntroTitle.setTextColor(mColors.getLighterFontColor());
            mIntroTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
            mIntroTitle.setVisibility(View.VISIBLE);

            mIntroText.setText(L.get("features//products//label//lbl_description"));
            mIntroText.setTextColor(mColors.getLighterFontColor());
            mIntroText.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            mIntroText.setVisibility(View.VISIBLE);
        } else {
            mIntroText.setVisibility(View.GONE);
            mIntroTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onCreateView and on the BEACON_STATE_ON broadcast. It fetches the controller
     * again, starts a quick scan if ready and installs a new callback, which replaces any earlier
     * one.
     */
    private void initCallback() {
        mBeaconController = ((Main) mController.getCurrentApplication()).getBeaconController();

        if (mBeaconController.isInitialized()) {
            mBeaconController.quickScan();
        }
        // Reorders on first ranging or pull to refresh, otherwise only updates distance indicators if they changed;
        // the spinner is hidden in every case
        mBeaconController.setRangingCallback(new RangingCallback() {
            @Override
            public void callback(boolean distanceChanged) {
                net.caldetra.mea.util.Log.e("ProductsFragment", "ranging - distance changed " + distanceChanged);
                if (mFirstRanging) {
                    mProductAdapter.reorderElements();
                    mFirstRanging = false;
                } else {
                    if (mPullToRefresh) {
                        mProductAdapter.reorderElements();
                        disableRefreshing();
                    } else {
                        if (distanceChanged)
                            mProductAdapter.updateDistanceIndicators();
                    }
                }
                if (mSpinnerWrap != null) {
                    // The hide is posted through runOnUiThread because the callback's thread is
                    // not fixed here.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSpinnerWrap.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }


    /**
     * Called from the ranging callback and the 5-second fallback. The flag is cleared at once,
     * before the posted UI update runs.
     */
    private void disableRefreshing() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        mPullToRefresh = false;
    }

    /**
     * Uses the mBeaconsEnabled value cached in onCreate.
     */
    private void checkBluetooth() {
        if (mBeaconsEnabled && !BluetoothAdapter.getDefaultAdapter().isEnabled())
            showEnableBluetoothDialog();
    }

    /**
     * Loads products whose convention id matches the current convention. The flag becomes true at
     * the first product with a non-zero region id, so region ids [0, 5, 0] set true at index 1 and
     * stop.
     */
    private void setProductHaveRegion() {
        mProductListElements = mDaoSession.getProductDao().queryBuilder().where(ProductDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString())).list();

        for (Product product : mProductListElements) {
            if (product.getProductRegionID() != 0) {
                sProductHaveRegion = true;
                break;
            } else {
                sProductHaveRegion = false;
            }
        }

    }

    /**
     * The spinner hides after 5 seconds unless a ranging callback hides it sooner.
     */
    private void showRangingSpinner(){
        mSpinnerWrap.setVisibility(View.VISIBLE);
        mSpinnerWrap.postDelayed(mSpinnerRunnable, 5000);
    }


    private void showEnableBluetoothDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(L.get("generalui//alert//alerttitle//alert_title_advice"));
        builder.setPositiveButton(mActivity.getString(R.string.enable), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Asks the default adapter to switch Bluetooth on directly. Cancel does nothing.
                BluetoothAdapter.getDefaultAdapter().enable();
            }
        });
        builder.setNegativeButton(L.get("generalui//button//btn_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {}
        });
        builder.setMessage(R.string.bluetoothNotEnabled);
        builder.create().show();
    }

    private final BroadcastReceiver mBeaconReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("net.caldetra.mea.beaconStateChanged")) {
                // A missing state extra defaults to -1. BEACON_STATE_ON reinstalls the ranging
                // callback, and BEACON_STATE_OFF only logs.
                switch (intent.getIntExtra("net.caldetra.mea.beaconExtraState", -1)) {
                    case BeaconController.BEACON_STATE_ON:
                        Log.d(TAG, "BeaconHandler.BEACON_STATE_ON");
                        initCallback();
                        break;
                    case BeaconController.BEACON_STATE_OFF:
                        Log.d(TAG, "BeaconHandler.BEACON_STATE_OFF");
                        break;
                }
            }
        }
    };

    /**
     * The receiver logs with this tag through android.util.Log.
     */
    private final static String TAG = "ProductsFragment";
}
