/*
 * Scans QR codes with the camera and redeems codes found in links that use the app's own scheme.
 * onResume either shows a grant-access prompt when camera permission is missing, or starts the
 * scanner after a short delay; onPause stops it, and a permission result either starts it or
 * points the user to the app's settings. A decoded result that is not of the form
 * "<scheme>://redeem/<code>", or whose redeem request does not return 200, shows an auto-hiding
 * error bar and resumes scanning two seconds later. A 200 opens a dialog for the instance with
 * that code, and cancelling that dialog resumes scanning.
 */
package net.caldetra.mea.view.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ErrorbarController;
import net.caldetra.mea.database.customQueries.InstanceQueries;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.market.CodeRedeemRequest;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.PermissionHelper;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.dialogs.ContainerEnterInstanceDialogHelper;

public class EventCodeScannerFragment extends Fragment implements me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler {

    private static final String TAG = "ScannerFragment";
    private PermissionHelper mPermissionHelper = new PermissionHelper();
    private View mLayout;
    private ZXingScannerView mScannerView;
    /**
     * Taken from the controller's current activity when this instance is constructed, so it is
     * whichever activity was current at that moment rather than the one the fragment is later
     * attached to.
     */
    private MainActivity mActivity = (MainActivity) Controller.getInstance().getCurrentActivity();
    /**
     * Overlay label shown while the scanner is searching; it is hidden while the camera is
     * stopped, while the permission prompt is shown, and while an error bar is up.
     */
    private MeaRegularTextView mSearchingLabel;

    public EventCodeScannerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        mLayout = inflater.inflate(R.layout.event_code_scanner_fragment, container, false);
        mLayout.setBackgroundColor(Color.WHITE);
        mScannerView = (ZXingScannerView) mLayout.findViewById(R.id.scanner_view);

        // Decoding is restricted to QR codes; handleResult also ignores any result in another
        // format.
        List<BarcodeFormat> formatList = new ArrayList<BarcodeFormat>();
        formatList.add(BarcodeFormat.QR_CODE);

        mScannerView.setFormats(formatList);
        mScannerView.setAutoFocus(true);
        mScannerView.setAspectTolerance(.5f);

        return mLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The theme colour tints the back button and fills the grant-access button.
        final int themeColor = mActivity.getResources().getColor(R.color.meaBlue);
        mActivity.getResources().getColor(R.color.black);

        ImageView backbutton = (ImageView) mLayout.findViewById(R.id.backButton);
        backbutton.setColorFilter(themeColor);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });

        final MeaRegularTextView title = (MeaRegularTextView) mLayout.findViewById(R.id.title);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setText(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.qr_code));

        // ------------------------ SCANNER STUFF -----------------------------------------------------------
        final ImageView qrscannerImage = (ImageView) mLayout.findViewById(R.id.qrcodeImage);
        final MeaMediumTextView qrscannerinfo = (MeaMediumTextView) mLayout.findViewById(R.id.qrscannerinfo);
        final MeaButton grantAccess = (MeaButton) mLayout.findViewById(R.id.giveCameraAccessButton);
        mSearchingLabel = (MeaRegularTextView) mLayout.findViewById(R.id.searchingLabel);
        mSearchingLabel.setTypeface(null, Typeface.ITALIC);
        mSearchingLabel.getBackground().setColorFilter(Color.parseColor("#99000000"), PorterDuff.Mode.MULTIPLY);
        mSearchingLabel.setVisibility(View.VISIBLE);
        mSearchingLabel.setText(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.qr_code_searching));

        // Permission is checked on every resume, so coming back from settings with access granted
        // goes straight to the scanner branch.
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
        if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            qrscannerinfo.setText(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.qr_code_request_text));
            qrscannerinfo.setVisibility(View.VISIBLE);
            grantAccess.setText(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.qr_code_grant_access));
            grantAccess.setBackgroundColor(themeColor);
            final EventCodeScannerFragment fragment = this;
            grantAccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment is registered with the activity before the permission request,
                    // and that registration is cleared again in onDestroy.
                    mActivity.setFragmentForCustomActivityResult(fragment);
                    mPermissionHelper.requestCameraPermission(fragment);
                }
            });
            grantAccess.setVisibility(View.VISIBLE);
            qrscannerImage.setVisibility(View.VISIBLE);
            mScannerView.setVisibility(View.GONE);
            mSearchingLabel.setVisibility(View.GONE);
        } else {
            qrscannerinfo.setVisibility(View.GONE);
            grantAccess.setVisibility(View.GONE);
            qrscannerImage.setVisibility(View.GONE);
            mLayout.findViewById(R.id.noAccessLayout).setVisibility(View.GONE);
            // Initial start camera (delayed by 300ms)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCamera();
                }
            }, 300);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult: " + requestCode);

        // An empty grantResults array counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Received permission result for camera permission.
            Toast.makeText(mActivity, "Camera permission is now granted", Toast.LENGTH_SHORT).show();
            mLayout.findViewById(R.id.qrcodeImage).setVisibility(View.GONE);
            mLayout.findViewById(R.id.qrscannerinfo).setVisibility(View.GONE);
            mLayout.findViewById(R.id.giveCameraAccessButton).setVisibility(View.GONE);

            startCamera();

        } else if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            Snackbar snackbar = Snackbar.make(mLayout, "To use the camera, you need to allow camera permission.", Snackbar.LENGTH_LONG);
            snackbar.setCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                }
            });
            snackbar.setAction("Settings", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.startActivityForResult(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                            .addCategory(Intent.CATEGORY_DEFAULT)
                            .setData(Uri.parse("package:" + getActivity().getString(R.string.custom_schema))), 0);
                }
            });
            snackbar.show();
        } else {
            Toast.makeText(mActivity, "Camera permission was not granted", Toast.LENGTH_SHORT).show();
        }
    }


    private void startCamera() {
        // The three guards are a scanner view, a granted permission, and a view that is not
        // already visible. The last one makes the camera start only once per stop, even when the
        // delayed start and a permission result both call this method.
        if (mScannerView != null && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && mScannerView.getVisibility() != View.VISIBLE) {
            Log.e("TAG", "startCamera");
            mScannerView.setResultHandler(this);
            mScannerView.setVisibility(View.VISIBLE);
            mScannerView.startCamera();
            mSearchingLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setting the view to GONE here is what lets the visibility guard in startCamera pass on the
     * next resume.
     */
    private void stopCamera() {
        if (mScannerView != null) {
            mScannerView.stopCamera();
            mScannerView.setVisibility(View.GONE);
            mSearchingLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCamera();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        mActivity.setFragmentForCustomActivityResult(null);
        super.onDestroy();
    }

    @Override
    public void handleResult(com.google.zxing.Result rawResult) {
        if (rawResult.getBarcodeFormat().equals(BarcodeFormat.QR_CODE)) {
            // Scanning resumes only through resumeCameraPreview: after a delayed error reset, or
            // when the success dialog is cancelled.
            String result = rawResult.getText().trim();
            Log.e(TAG, "result: " + result);

            // The scheme test is a substring check. Example: "<scheme>://redeem/ABC" splits on
            // "://" into two parts; "redeem/ABC" splits into ["redeem", "ABC"], and "ABC" is sent.
            // "<scheme>://redeem" or "<scheme>://redeem/ABC/x" fail the length check and show the
            // error bar.
            if (result.contains(getResources().getString(R.string.custom_schema))) {
                String[] split = result.split("://");
                if (split.length < 2) {
                    scannerErrorHandling();
                    return;
                }
                String[] path = split[1].split("/");
                if (path[0].equals("redeem") && path.length == 2) {
                    String code = path[1];
                    sendCodeRedeemRequest(code);
                } else {
                    scannerErrorHandling();
                }
            } else {
                scannerErrorHandling();
            }
        }
    }

    private void sendCodeRedeemRequest(final String code) {

        // interrupted() sends the same code again through a new request, so the request is retried
        // for as long as it keeps being interrupted.
        CodeRedeemRequest request = new CodeRedeemRequest() {
            @Override
            protected void interrupted() {
                sendCodeRedeemRequest(code);
            }
        };
        request.setIndicatorType(BaseRequest.eIndicator.full);
        final Fragment fragment = this;
        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object params) {
                // The callback parameter is unboxed as an int status code, and only 200 counts as
                // success.
                int responseCode = (int) params;
                if (responseCode == 200) {
                    // The instance is looked up by the redeemed code, and the dialog is built for
                    // that instance's id.
                    final Dialog dialog = ContainerEnterInstanceDialogHelper.createDialog(InstanceQueries.get().getInstanceByCode(code).getId());
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            mScannerView.resumeCameraPreview((ZXingScannerView.ResultHandler) fragment);
                        }
                    });
                    dialog.show();
                } else {
                    scannerErrorHandling();
                }
            }
        });
        request.execute(code);
    }

    private void scannerErrorHandling() {
        ErrorbarController ebcon = ErrorbarController.getInstance();
        // While an error bar is already showing, a further invalid scan does nothing here and
        // schedules no second resume; scanning restarts from the first error's delayed task.
        if (!ebcon.isShowing()) {
            // preparing errorbar to show an error,
            // maps text to it,
            // adds the views needed to create the animation
            // and animates/displays it
            ebcon.setType(ErrorbarController.eType.error)
                    .setText(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.qr_code_invalid))
                    .setView((MeaRegularTextView) mLayout.findViewById(R.id.errorText))
                    .setAutohide(true)
                    .show();
            mSearchingLabel.setVisibility(View.GONE);
            final Fragment fragment = this;
            // Two seconds after the error bar appears, the preview resumes and the searching label
            // comes back.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScannerView.resumeCameraPreview((ZXingScannerView.ResultHandler) fragment);
                    mSearchingLabel.setVisibility(View.VISIBLE);
                }
            }, 2000);
        }
    }
}
