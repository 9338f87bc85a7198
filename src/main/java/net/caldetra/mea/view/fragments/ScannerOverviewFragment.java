/*
 * Shows one pager page per scanner type enabled in the global preferences, a QR code page and/or a
 * beacon page, and switches which scanner runs as the user changes pages. onCreateView rebuilds
 * the list of enabled types and creates the beacon fragment. onStart must follow it, because it
 * builds the pager adapter from that list and fragment, wires the tab bar only when more than one
 * type is enabled, and starts the scanner for the selected page. Each switch goes through
 * triggerLogic, which starts the chosen scanner and stops the other one after a short delay. While
 * an info notification is open, the QR camera is paused if the QR page is selected, and it
 * restarts when the notification closes.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.interfaces.INotification;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;

/**
 *
 * this class is a collection class for different means to scan
 * currently we support the qrCodeScanner and the iBeaconScanner
 *
 */
public class ScannerOverviewFragment extends MeaFragment implements INotification.INotificationView {

    private static final String TAG = "ScannerOverviewFragment";
    private View mLayout;
    private String mName;

    /**
     * Static, so every instance shares it. It holds the selected pager position, which is also an
     * index into mTabbedNavigation. onCreateView resets it to 0, but a later onStart without a new
     * onCreateView keeps the last selected page.
     */
    private static int mCurrentSelection;


    public enum ScannerType {
        qrcode, beacon;
    }

    /**
     * The entry order defines the page order: qrcode comes before beacon when both are enabled, so
     * position 0 is the QR page in that case.
     */
    private List<ScannerType> mTabbedNavigation = new ArrayList<>();

    /**
     * Stays null unless beacon scanning is enabled. The same instance goes to the adapter, so the
     * page shown and the fragment that triggerLogic activates are one object.
     */
    private iBeaconScannerFragment mBeaconScannerFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.scanner_overview_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());

        //set the currntly open tabbed position to 0
        mCurrentSelection = 0;
        //reset the navigation creation
        mTabbedNavigation.clear();

        //create the tabbed navigation depending on which scanner we have active in the settings menu
        if(mGlobalPreferences.getScannerTypeQRCode()) {
            mTabbedNavigation.add(ScannerType.qrcode);
        }

        if(mGlobalPreferences.getScannerTypeBeacons()) {
            mTabbedNavigation.add(ScannerType.beacon);
            //init the desired scanner fragments
            mBeaconScannerFragment = new iBeaconScannerFragment();
        }

        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");

        enableMenuButton();
        setTitle(mName);

        //setup our view pager with one page per active scanner
        final ViewPager scannerPager = (ViewPager) mLayout.findViewById(R.id.scannerViewPager);
        // With at most two pages, a limit of one keeps both page fragments alive while the other
        // page is shown.
        scannerPager.setOffscreenPageLimit(1);
        ScannerPagerAdapter adapter = new ScannerPagerAdapter(getChildFragmentManager(), mTabbedNavigation, mBeaconScannerFragment);
        scannerPager.setAdapter(adapter);

        final SmartTabLayout scannerTabBar = (SmartTabLayout) mLayout.findViewById(R.id.viewpagertabScanner);

        // With a single scanner, the tab bar is hidden, no page listener is installed, and the
        // slide-out menu stays as it is.
        if(mTabbedNavigation.size() > 1) {

            mViewController.setSlideOutMenuEnabled(false);
            scannerTabBar.setBackgroundColor(mColors.getLighterBackgroundColor());
            scannerTabBar.setDistributeEvenly(true);
            scannerTabBar.setViewPager(scannerPager);
            scannerTabBar.setDividerColors(mColors.getSeparatorColor());
            scannerTabBar.setSelectedIndicatorColors(mColors.getCorporateBackgroundColor());


            // Each page change recolours the tab titles, records the new position and switches
            // which scanner runs.
            scannerTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    changeTextColor(scannerTabBar, position);
                    mCurrentSelection = position;
                    triggerLogic(mTabbedNavigation.get(position));

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // All tabs are dimmed except the first, then a click on the tab at the saved position
            // selects that page, and the colours are applied again for it. This restores the
            // previous page when onStart runs again.
            changeTextColor(scannerTabBar, 0);
            scannerTabBar.getTabAt(mCurrentSelection).callOnClick();
            changeTextColor(scannerTabBar, mCurrentSelection);

        } else {
            scannerTabBar.setVisibility(View.GONE);
        }

        //start the scanner logic for the selected item
        triggerLogic(mTabbedNavigation.get(mCurrentSelection));

        //pass to the controller if we want to see the notification

        if(mGlobalPreferences.getScannerInfoText() != null && !mGlobalPreferences.getScannerInfoText().isEmpty() && !mGlobalPreferences.getScannerInfoText().equals("null")) {
            // Reached only when the scanner info text is non-null, non-empty and not the literal
            // string "null". Registering as listener lets onNotificationOpened and
            // onNotificationClosed pause and resume the QR camera.
            final NotificationController nc = NotificationController.getBigModeInstance();
            nc.addNotificationViewListener(this);

            enableRightMultiPurposeButton(R.drawable.imprint, new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The first press records, for the current convention, that the scanner info
                    // has been shown. Later presses still open the notification.
                    if(mGlobalPreferences.getShowScannerInfo()) {
                        //save that this notification got showed
                        mGlobalPreferences.setShowScannerInfo(false, mGlobalPreferences.getCurrentConventionString());
                    }
                    nc.setType(NotificationConst.eNotificationType.INFO)
                            .setTitle(L.get("generalui//alert//AlertTitle//alert_title_advice"))
                            .setMessage(mGlobalPreferences.getScannerInfoText());
                    nc.show();
                }
            });

        }
        super.onStart();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String title) {
        mName = title;
    }



    // highlights the tab title at the given position and dims the others
    private void changeTextColor(SmartTabLayout tabStrip, int position) {
        // The casts rely on the tab layout's first child being a LinearLayout whose children are
        // all TextViews, one per tab in page order.
        LinearLayout view = (LinearLayout) tabStrip.getChildAt(0);
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView tv = (TextView) view.getChildAt(i);
            if (i == (position)) {
                tv.setTextColor(mColors.getFontColor());
            } else {
                // Tabs that are not selected get the font colour passed through
                // changeColorSaturation with 0.25f.
                tv.setTextColor(mColors.changeColorSaturation(mColors.getFontColor(), 0.25f));
            }
        }
    }

    /**
     * The switch runs 300 ms later on a Handler bound to the calling thread's looper. Each call
     * posts its own runnable, so fast page changes queue several runnables that apply in order,
     * and the last one decides the final state. The beacon branch needs mBeaconScannerFragment to
     * be set, which holds because a beacon entry is only added together with that fragment.
     */
    private void triggerLogic(final ScannerType type) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case qrcode:
                        QRCodeScannerFragment.startCamera();
                        // The beacon fragment exists only when beacon scanning is enabled, so
                        // QR-only setups skip this.
                        if( mBeaconScannerFragment != null ) {
                            mBeaconScannerFragment.deactivateBeaconSearch();
                        }
                        break;
                    case beacon:
                        QRCodeScannerFragment.stopCamera();
                        mBeaconScannerFragment.activateBeaconSearch();
                        break;
                }
            }
        }, 300);

    }



    @Override
    public void onNotificationClosed(NotificationConst.NotificationViewType viewType) {
        // The camera is touched only when the QR page is selected. runOnUiThread runs the call at
        // once on the UI thread, or posts it there from any other thread.
        if(mTabbedNavigation.get(mCurrentSelection).equals(ScannerType.qrcode)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QRCodeScannerFragment.startCamera();
                }
            });
        }
    }

    @Override
    public void onNotificationOpened(NotificationConst.NotificationViewType viewType) {
        if(mTabbedNavigation.get(mCurrentSelection).equals(ScannerType.qrcode)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QRCodeScannerFragment.stopCamera();
                }
            });
        }
    }

    @Override
    public void onNotificationViewAlreadyInUse(NotificationConst.NotificationViewType viewType) {
    }

    /**
     * Static nested adapter. It keeps a reference to the fragment's list, because the assignment
     * in the constructor replaces the initial ArrayList.
     */
    public static class ScannerPagerAdapter extends FragmentStatePagerAdapter {

        List<ScannerType> mTabbedNavigation = new ArrayList<>();
        iBeaconScannerFragment mBeaconFragment;

        public ScannerPagerAdapter(FragmentManager fm, List<ScannerType> _tabbedNavigation, iBeaconScannerFragment beaconFragment) {
            super(fm);
            this.mTabbedNavigation = _tabbedNavigation;
            mBeaconFragment = beaconFragment;
        }

        @Override
        public int getCount() {
            return mTabbedNavigation.size();
        }

        @Override
        public Fragment getItem(int position) {


            MeaFragment frag = null;

            // A QR page gets a new fragment on every call, while a beacon page always returns the
            // shared instance. FragmentStatePagerAdapter calls getItem whenever it needs a fresh
            // fragment for a position.
            switch (mTabbedNavigation.get(position)) {

                case qrcode:
                    frag = new QRCodeScannerFragment();
                    break;
                case beacon:
                    frag = mBeaconFragment;
                    break;
            }

            return frag;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // The titles are localisation keys resolved through L.get. The empty default remains
            // only for a type with no case here.
            String pageTitle = "";

            switch (mTabbedNavigation.get(position)) {

                case qrcode:
                    pageTitle = L.get("features//scanner//label//lbl_qr_scanner");
                    break;
                case beacon:
                    pageTitle = L.get("features//scanner//label//lbl_ibeacon");
                    break;
            }

            return pageTitle;

        }
    }
}
