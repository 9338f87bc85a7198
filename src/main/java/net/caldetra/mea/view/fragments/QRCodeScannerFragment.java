/*
 * Reads QR codes from the camera and sorts each one into a location visit, a person scan or an
 * invalid code, using the scanner objects enabled in the global preferences. handleResult parses
 * the text and hands it to visitLocation or scanPerson. Their requests report back through
 * showStatusResult, and that calls showResult, which shows the outcome and posts mResume to re-arm
 * the scanner view. mCameraStarted and the static sCurrent are shared by the camera control:
 * ScannerOverviewFragment reaches the latest page built through startCamera and stopCamera. A lead
 * form that is showing holds back mResume, and closing the form posts it again.
 */
package net.caldetra.mea.view.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Collections;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ErrorbarController;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.model.entity.lead.LeadRequest;
import net.caldetra.mea.model.entity.register.Response;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.Locations;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.LeadQuestionsRequest;
import net.caldetra.mea.network.request.PersonScanRequest;
import net.caldetra.mea.network.request.VisitRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaDialogHelper;
import net.caldetra.mea.util.PermissionHelper;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaRegularEditText;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * QR page of the scanner (ScannerOverviewFragment starts and stops its camera). What a code means
 * depends on the scanner objects of the convention: a person's code (the member id, as the
 * profile's QR code shows it) is sent as person scan and, for exhibitor staff taking leads, opens
 * the lead form; a location code "&lt;scheme&gt;://[&lt;convention&gt;/]location/&lt;id&gt;" marks the location
 * visited and sends the visits. After each code the next one is read 2 s later.
 */
public class QRCodeScannerFragment extends MeaFragment implements ZXingScannerView.ResultHandler {

    private static final String TAG = QRCodeScannerFragment.class.getSimpleName();
    /**
     * Milliseconds from showing an outcome to reading the next code; both showResult and the lead
     * dialog's dismiss listener post mResume with this delay.
     */
    private static final long RESUME_DELAY = 2000;

    /**
     * The page on screen; the pager creates a new instance for each page it builds.
     */
    private static QRCodeScannerFragment sCurrent;

    /**
     * Set in onCreateView and nulled in onDestroyView; start and showResult treat null as "no
     * view", and return without doing anything.
     */
    private View mLayout;
    private ZXingScannerView mScannerView;
    private MeaRegularTextView mStatusLabel;
    /**
     * Keeps start from opening the camera twice and stop from closing it twice; mResume also reads
     * it to decide whether the status label shows.
     */
    private boolean mCameraStarted = false;
    /**
     * The most recently opened lead form; mResume checks whether it is still showing before it
     * resumes the preview.
     */
    private Dialog mLeadDialog;
    /**
     * Runs mResume after the delay; onDestroyView drops everything still pending on it.
     */
    private final Handler mHandler = new Handler();
    private final PermissionHelper mPermissionHelper = new PermissionHelper();

    /**
     * The scanner view reports one result and then waits; this hands it the fragment again as the
     * handler, so the next code is read.
     */
    private final Runnable mResume = new Runnable() {
        @Override
        public void run() {
            // a lead form still open resumes scanning when it closes
            if (mScannerView != null && (mLeadDialog == null || !mLeadDialog.isShowing())) {
                mScannerView.resumeCameraPreview(QRCodeScannerFragment.this);
                mStatusLabel.setText(R.string.qr_code_searching);
                // If the camera was stopped meanwhile, the label stays hidden rather than claiming
                // to search.
                mStatusLabel.setVisibility(mCameraStarted ? View.VISIBLE : View.GONE);
            }
        }
    };

    /**
     * Does nothing until a page has built its view, and again after that page is destroyed.
     */
    public static void startCamera() {
        if (sCurrent != null) {
            sCurrent.start();
        }
    }

    public static void stopCamera() {
        if (sCurrent != null) {
            sCurrent.stop();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.qrcode_scanner_fragment, container, false);
        mScannerView = (ZXingScannerView) mLayout.findViewById(R.id.scanner_view);
        // Only QR codes are decoded, so other barcode formats never reach handleResult.
        mScannerView.setFormats(Collections.singletonList(BarcodeFormat.QR_CODE));
        mScannerView.setAutoFocus(true);
        mScannerView.setAspectTolerance(.5f);
        mScannerView.setResultHandler(this);
        mStatusLabel = (MeaRegularTextView) mLayout.findViewById(R.id.searchingLabel);
        mStatusLabel.setText(R.string.qr_code_searching);

        ((MeaMediumTextView) mLayout.findViewById(R.id.qrscannerinfo)).setText(L.get("features//scanner//label//lbl_camera_access"));
        MeaButton grantAccess = (MeaButton) mLayout.findViewById(R.id.giveCameraAccessButton);
        grantAccess.setText(R.string.qr_code_grant_access);
        grantAccess.setBackgroundColor(mColors.getCorporateBackgroundColor());
        grantAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result opens the camera at once; otherwise the camera opens from
                // onRequestPermissionsResult when the user grants access.
                if (mPermissionHelper.requestCameraPermission(QRCodeScannerFragment.this)) {
                    start();
                }
            }
        });
        // The newest page built becomes the one the static startCamera and stopCamera act on.
        sCurrent = this;
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPiwikTracker.trackScreenView(PiwikTracker.SCANNER, null, mActivity.getApplicationContext());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read; an empty array, which means the request was cancelled,
        // leaves the camera off.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            start();
        }
    }

    @Override
    public void onPause() {
        stop();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Drops a pending mResume so that it cannot run against views that are about to be
        // released.
        mHandler.removeCallbacksAndMessages(null);
        // Cleared only if no newer page has registered itself in the meantime.
        if (sCurrent == this) {
            sCurrent = null;
        }
        mLayout = null;
        mScannerView = null;
        super.onDestroyView();
    }

    /**
     * Opens the camera once camera access is granted; without access the page asks for it.
     */
    private void start() {
        // No view, or camera already open: nothing to do, so repeated calls from the pager and the
        // permission flow are harmless.
        if (mLayout == null || mCameraStarted) {
            return;
        }
        boolean granted = Utils.isPermissionGranted(Manifest.permission.CAMERA);
        // Without camera access the no-access panel with the grant button replaces the status
        // label.
        mLayout.findViewById(R.id.noAccessLayout).setVisibility(granted ? View.GONE : View.VISIBLE);
        mStatusLabel.setVisibility(granted ? View.VISIBLE : View.GONE);
        if (granted) {
            // Marked started before the camera opens, so that stop can close it.
            mCameraStarted = true;
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }
    }

    private void stop() {
        // mScannerView is checked because stop can run after onDestroyView.
        if (mScannerView != null && mCameraStarted) {
            mCameraStarted = false;
            mScannerView.stopCamera();
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        // A null text becomes "", which matches neither branch and is reported as invalid.
        String code = rawResult.getText() == null ? "" : rawResult.getText().trim();
        Log.b(TAG, "scanned " + code);
        String scheme = mActivity.getString(R.string.custom_schema) + "://";
        if (code.startsWith(scheme)) {
            // For "<scheme>://12/location/5" the path is ["12", "location", "5"]; for
            // "<scheme>://location/5" it is ["location", "5"].
            String[] path = code.substring(scheme.length()).split("/");
            // "[<convention>/]location/<id>"
            int key = path.length == 3 && path[0].matches("\\d+") ? 1 : 0;
            // The part count must be exactly key + 2, so extra segments, a non-numeric id or
            // location scanning turned off all end as invalid.
            if (mGlobalPreferences.getScannerObjectLocations() && path.length == key + 2
                    && path[key].equals("location") && path[key + 1].matches("\\d+")) {
                visitLocation(Long.parseLong(path[key + 1]));
                return;
            }
        } else if (mGlobalPreferences.getScannerObjectPersons() && !code.isEmpty() && !code.contains("://")) {
            scanPerson(code);
            return;
        }
        showResult(L.get("features//scanner//label//lbl_code_invalid"), true);
    }

    /**
     * Marks a location of the current convention visited and sends the visits not yet sent.
     */
    private void visitLocation(long locationId) {
        // The location must already be in the local database; an unknown id is reported as
        // invalid.
        Locations location = mDaoSession.getLocationsDao().load(locationId);
        // A location of another convention is rejected as well.
        if (location == null || !location.getConvention_id().equals(mGlobalPreferences.getCurrentConventionLong())) {
            showResult(L.get("features//scanner//label//lbl_code_invalid"), true);
            return;
        }
        // Stored in seconds, not milliseconds.
        location.setVisited_ts(System.currentTimeMillis() / 1000);
        // Flags the row so that the visit request picks it up together with any other visits still
        // waiting to be sent.
        location.setNeedSync(true);
        mDaoSession.getLocationsDao().update(location);
        sendVisits();
    }

    private void sendVisits() {
        VisitRequest request = new VisitRequest(BaseRequest.eIndicator.full, "", false) {
            @Override
            protected void interrupted() {
                sendVisits();
            }
        };
        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object status) {
                // The request's status value decides the message shown, through showStatusResult.
                showStatusResult(status);
            }
        });
        request.execute();
    }

    /**
     * Sends the scanned person (points for the scan); exhibitor staff also take the person as lead.
     */
    private void scanPerson(final String personId) {
        PersonScanRequest request = new PersonScanRequest() {
            @Override
            protected void interrupted() {
                scanPerson(personId);
            }
        };
        request.setIndicatorType(BaseRequest.eIndicator.full);
        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object status) {
                showStatusResult(status);
            }
        });
        request.execute(personId);

        // The lead form opens straight after the scan is sent, without waiting for its status.
        if (mGlobalPreferences.isLeadEnabled() && mSessionController.isLoggedIn()) {
            // The logged-in member's own profile for the convention tells whether they are
            // exhibitor staff.
            ConventionProfile own = ConventionQueries.getInstance().getConventionProfile(mSessionController.getLoginData().getProfile().getMemberId());
            // A non-empty exhibitor id is what makes the user staff; everyone else only gets the
            // scan.
            if (own != null && Utils.hasContent(own.getExhibitor_id())) {
                openLeadForm(personId, own.getExhibitor_id());
            }
        }
    }

    /**
     * The lead form: the scanned person and a note of the staff member, sent for the exhibitor.
     */
    private void openLeadForm(final String personId, final String exhibitorId) {
        final MeaRegularEditText note = new MeaRegularEditText(mActivity);
        note.setHint(L.get("features//scanner//label//lbl_lead_note"));
        // Without a local Person record the form shows the raw scanned id.
        Person person = mDaoSession.getPersonDao().load(personId);
        MeaDialogHelper.get()
                .setTitle(L.get("features//scanner//label//lbl_lead"))
                .setMessage(person != null ? person.getFirstname() + " " + person.getLastname() : personId)
                .setContentView(note)
                .setPositiveButton(L.get("generalui//button//btn_save"))
                .setNegativeButton(L.get("generalui//button//btn_cancel"));
        mLeadDialog = MeaDialogHelper.createDialog(new MeaDialogHelper.DialogCallback() {
            @Override
            public void onPositiveButtonClicked() {
                // The note is trimmed and sent as the only entry, under the key "note".
                sendLead(new LeadRequest(personId, exhibitorId,
                        Collections.singletonMap("note", note.getText().toString().trim())));
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        });
        // mResume skips the preview while the form is showing, so closing the form has to schedule
        // it again.
        mLeadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.postDelayed(mResume, RESUME_DELAY);
            }
        });
        mLeadDialog.show();
        mPiwikTracker.trackScreen(PiwikTracker.LEAD_SURVEY, null);
    }

    private void sendLead(final LeadRequest lead) {
        // Final so that the callback can read the request's parsed result.
        final LeadQuestionsRequest request = new LeadQuestionsRequest() {
            @Override
            protected void interrupted() {
                sendLead(lead);
            }
        };
        request.setIndicatorType(BaseRequest.eIndicator.full);
        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object body) {
                // The body passed in is ignored; the outcome comes from the request's parsed
                // Response.
                Response response = request.getResult();
                // A lead counts as stored only for the status "success"; a null response or any
                // other status shows the scan-failed message.
                boolean stored = response != null && "success".equals(response.getStatus());
                showResult(L.get(stored ? "features//scanner//label//lbl_lead_saved" : "features//scanner//label//lbl_scan_failed"), !stored);
            }
        });
        request.execute(lead);
    }

    /**
     * The result of a scan request: 200 done, 409 this code was scanned before.
     */
    private void showStatusResult(Object status) {
        // Integer.valueOf keeps the comparison null-safe: a null or non-Integer status falls to
        // the failure branch.
        if (Integer.valueOf(200).equals(status)) {
            showResult(L.get("features//scanner//label//lbl_scan_success"), false);
        } else {
            showResult(L.get(Integer.valueOf(409).equals(status) ? "features//scanner//label//lbl_already_scanned"
                    : "features//scanner//label//lbl_scan_failed"), true);
        }
    }

    /**
     * Shows the outcome (an error in the error bar) and reads the next code after RESUME_DELAY.
     */
    private void showResult(String text, boolean error) {
        // If the view is already gone, nothing is shown and no resume is scheduled.
        if (mLayout == null) {
            return;
        }
        // Errors go to the auto-hiding error bar; a success replaces the status label text until
        // mResume resets it.
        if (error) {
            ErrorbarController.getInstance().setType(ErrorbarController.eType.error).setText(text)
                    .setView((MeaRegularTextView) mLayout.findViewById(R.id.errorText)).setAutohide(true).show();
        } else {
            mStatusLabel.setText(text);
            mStatusLabel.setVisibility(View.VISIBLE);
        }
        // Removing first leaves only one pending resume: two outcomes within the delay restart the
        // 2 s from the second one.
        mHandler.removeCallbacks(mResume);
        mHandler.postDelayed(mResume, RESUME_DELAY);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {
    }
}
