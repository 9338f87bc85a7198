/*
 * Shows a PDF that comes either from a stored Document record or from a direct URL, caching it
 * under rootDir/CachedDocuments in a file named by the hash of the document file or URL. On each
 * resume it checks that the path ends in .pdf. It then either renders the cached file in a PDFView
 * or asks the network controller to download it, listening until a downloadSingleDocument result
 * with the same path arrives and then checking again. A share button opens the cached file in an
 * external PDF viewer through a FileProvider, and coming back from that viewer pops the fragment.
 * Rotations toggle the title bar and immersive system UI, and back undoes immersive mode before
 * leaving.
 */
package net.caldetra.mea.view.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.joshdholtz.sentry.Sentry;

import java.io.File;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.image.ImageLoader;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.Log;

public class CachedPdfFragment extends MeaFragment implements NetworkControllerListener, BackButtonListener {


    private static final String TAG = "CachedPdfFragment";
    private String mName;

    private MeaConnectionManager mMeaConnectionManager;

    /**
     * -1 means no document id; onSaveInstanceState saves the id only when it differs from -1.
     */
    private long mDocumentId = -1;
    private Document mDocument;

    private RelativeLayout mLayout;
    private String mPdfUrl;
    private static final String DOC_ID = "docId";
    private static final String PDF_URL = "pdfUrl";
    private PDFView pdfview;
    /**
     * Chooses the URL source over the Document source in every later branch. It is true whenever a
     * non-empty URL was given, even if a docId was also passed.
     */
    private boolean mIsUrl = false;
    private File mDocumentFile;
    private ProgressBar loadingProgressCircle;
    /**
     * Set when the share button launches an external viewer. The next checkStateAndStartLoading
     * then pops the back stack instead of reloading.
     */
    private boolean mBackFromPdfActivity;
    /**
     * Starts false, flips on every configuration change and is cleared on back. It is not read
     * from the actual orientation.
     */
    private boolean mLandscape = false;

    /**
     * Passing an empty pdfUrl selects the Document path, and the docId is then looked up in
     * onCreate.
     */
    public static CachedPdfFragment newInstance(long docId, @NonNull String pdfUrl){
        Bundle args = new Bundle();
        args.putLong(DOC_ID, docId);
        args.putString(PDF_URL, pdfUrl);
        CachedPdfFragment fragment = new CachedPdfFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A non-empty URL takes precedence over the id. If neither is usable, mDocument stays null
        // and checkStateAndStartLoading ends in errorHandling.
        Bundle args = getArguments();
        if (args != null && !args.isEmpty()) {
            long docId = args.getLong(DOC_ID, -1);
            String pdfUrl = args.getString(PDF_URL, "");
            if (!pdfUrl.isEmpty()) {
                mPdfUrl = args.getString(PDF_URL, "");
                mIsUrl = true;
            } else if (docId != -1) {
                mDocument = mDaoSession.getDocumentDao().load(docId);
                mDocumentId = docId;
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = (RelativeLayout) inflater.inflate(R.layout.cached_document_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        mMeaConnectionManager = MeaConnectionManager.getInstance();
        // Registers for back presses so backButtonPressed can undo immersive mode;
        // backButtonPressed unregisters it.
        mActivity.setBackButtonListener(this);

        return mLayout;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        enableBackButton();
        // Runs on every resume, which is how a return from the external viewer is noticed through
        // mBackFromPdfActivity. It also assigns pdfview, which onConfigurationChanged uses.
        checkStateAndStartLoading();

        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape hides the title bar and other orientations show it. The zoom is reset first so
        // the page is laid out again for the new width.
        pdfview.resetZoom();

        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            mLayout.findViewById(R.id.titleBar).setVisibility(View.GONE);
        }
        else{
            mLayout.findViewById(R.id.titleBar).setVisibility(View.VISIBLE);

        }

        // The flag flips on every configuration change, whichever orientation arrived, and each
        // flip also toggles immersive mode.
        mLandscape = !mLandscape;

        toggleHideBar();
    }

    /**
     * Immersive mode counts as on when the IMMERSIVE_STICKY bit is already set, and the window
     * fullscreen flags are swapped to match. XOR then flips the hide-navigation, fullscreen and
     * immersive-sticky bits, so two calls restore the original state. The SDK checks skip bits the
     * running platform does not define.
     */
    public void toggleHideBar () {
        int uiOptions = getActivity().getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        boolean isImmersiveModeEnabled =
                ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
        if (isImmersiveModeEnabled) {
            Log.i(TAG, "Turning immersive mode mode off. ");
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            Log.i(TAG, "Turning immersive mode mode on.");
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= 14) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= 18) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getActivity().getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // Stops delivery of download results once the view is gone, because the handler touches
        // the activity and the views.
        mNetworkController.removeNetworkListener(this);
        super.onDestroyView();
    }

    @Override
    public String getName() {
        return this.mName;
    }

    @Override
    public void setName(String name) {
        this.mName = name;
    }

    @Override
    public void onNetworkTaskFinished(EEventType type, Object... result) {

        // The first result is cast to String, and the method returns early if it is null or the
        // activity is destroyed or has saved its state.
        String resultMsg = (String) result[0];

        if (mActivity == null || mActivity.isDestroyed() || mActivity.isActivityStateIsSaved() || resultMsg == null) {
            return;
        }

        // "-1" means the download failed: a toast is shown and the fragment backs out. Execution
        // still continues to the path match below.
        if (resultMsg.equals("-1")) {
            //download failed
            Toast toast = Toast.makeText(mActivity, mActivity.getResources().getText(R.string.errDlDoc), Toast.LENGTH_LONG);
            toast.show();
            handleBackButton();
        }

        // Only a downloadSingleDocument result equal to the requested document file or URL
        // triggers a new check, so downloads for other documents are ignored.
        if(!mIsUrl) {
            if (type == EEventType.downloadSingleDocument) {
                if (resultMsg.equals(mDocument.getDocument_file())) {
                    afterDocumentRequest();
                }
            }
        }
        else{
            if (type == EEventType.downloadSingleDocument) {
                if (resultMsg.equals(mPdfUrl)) {
                    afterDocumentRequest();
                }
            }
        }
    }

    /**
     * Accepts only a non-null path that is not the text "null" and ends in ".pdf" or ".PDF"; mixed
     * cases such as ".Pdf" are rejected. A valid path is shown from the cache if the file exists
     * and is downloaded otherwise. An invalid one is reported to Sentry as a warning and handed to
     * errorHandling.
     */
    private void processLoadedDocument() {
        String docPath;
        if(!mIsUrl) {
            docPath = mDocument.getDocument_file();
        } else {
            docPath = mPdfUrl;
        }

        if (docPath != null && !docPath.equals("null") && (docPath.endsWith(".pdf") || docPath.endsWith(".PDF"))) {
            loadDocument();
            if(mDocumentFile != null && mDocumentFile.exists()) {
                showCachedDocument();
                if(!mIsUrl) {
                    Log.d(TAG, "*** Document " + mDocument.getDocument_name() + " loaded from file system ***");
                }
            } else {
                startDocumentRequest();
                if(!mIsUrl) {
                    Log.d(TAG, "*** Load Document " + mDocument.getDocument_name() + " from backend into file system ***");
                }
            }
        } else {
            //Something stinks with our document
            Sentry.captureEvent(new Sentry.SentryEventBuilder().setLevel(Sentry.SentryEventLevel.WARNING).setMessage("Invalid Document " + docPath));
            errorHandling();
        }
    }

    private void startDocumentRequest() {
        // When offline, nothing is requested and no listener is added, so the progress circle
        // stays visible. The listener is registered before the request is sent.
        boolean connected = mMeaConnectionManager.isNetworkConnected();

        if (connected) {
            mNetworkController.addNetworkListener(this);
            if(!mIsUrl) {
                mNetworkController.handleRequest(EEventType.downloadSingleDocument, mDocument.getDocument_file());
            } else {
                mNetworkController.handleRequest(EEventType.downloadSingleDocument, mPdfUrl);
            }
        }
    }

    private void showCachedDocument() {
        // Swaps the spinner for the viewer, then loads from the top with vertical swiping and fits
        // the width after the first render.
        loadingProgressCircle.setVisibility(View.GONE);
        pdfview.setVisibility(View.VISIBLE);
        enableBackButton();
        pdfview
                .fromFile(mDocumentFile)
                .defaultPage(0)
                .enableSwipe(true)
                .enableDoubletap(true)
                .enableAnnotationRendering(false)
                .swipeHorizontal(false)
                .enableAntialiasing(true)
                .onRender(new OnRenderListener() {
                    @Override
                    public void onInitiallyRendered(int pages, float pageWidth, float pageHeight) {
                        pdfview.fitToWidth();
                    }
                })
                .load();

        // The share button marks the external-viewer trip first so the resume that follows pops
        // this fragment. It exposes the file through the "<package>.provider" authority with read
        // permission, and only starts the intent if some activity resolves it; otherwise it shows
        // a toast.
        enableRightMultiPurposeButton(R.drawable.ic_share_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBackFromPdfActivity = true;
                Intent target = new Intent(Intent.ACTION_VIEW);
                Uri docUri = FileProvider.getUriForFile(mActivity, mActivity.getApplicationContext().getPackageName() + ".provider", mDocumentFile);
                target.setDataAndType(docUri,"application/pdf");
                target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                List<ResolveInfo> infos = mActivity.getPackageManager().queryIntentActivities(target, 0);

                if (infos.size() > 0){
                    mActivity.startActivity(target);
                } else {
                    Toast.makeText(mActivity, "No PDF-Reader installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Only works out the cache path and creates the directory if needed; whether the file exists
     * is checked by the caller. The name is the String hashCode of the document file or URL plus
     * ".pdf", so the same source always maps to the same file across sessions. The hash can be
     * negative, giving a name like "-123.pdf".
     */
    private void loadDocument() {
        File externalDir = new File(AppSettings.rootDir + "/CachedDocuments/");
        if(!externalDir.exists()) {
            String[] externalDirectories = {"/CachedDocuments/"};
            // The log reports the number of directories created as the requested count minus the
            // failures returned.
            int fails = ImageLoader.createDirs(AppSettings.rootDir, externalDirectories);
            Log.d(TAG, externalDirectories.length - fails + " External Directories Successfully Created");
        }

        String path;
        if(!mIsUrl){
            path = AppSettings.rootDir + "/CachedDocuments/" + mDocument.getDocument_file().hashCode() + ".pdf";
        } else {
            path = AppSettings.rootDir + "/CachedDocuments/" + mPdfUrl.hashCode() + ".pdf";
        }

         mDocumentFile = new File(path);
    }

    private void afterDocumentRequest() {
        //remove Network Listener
        mNetworkController.removeNetworkListener(this);
        // Removes the listener before checking again so a repeat request registers it once more.
        processLoadedDocument();
    }

    private void checkStateAndStartLoading()  {
        // Views are looked up again on every resume, and the spinner shows until
        // showCachedDocument runs.
        pdfview = (PDFView) mLayout.findViewById(R.id.pdfView);
        pdfview.setVisibility(View.GONE);

        //show loading circle
        loadingProgressCircle = (ProgressBar) mLayout.findViewById(R.id.loadingProgressCircle);
        loadingProgressCircle.setVisibility(View.VISIBLE);


        // Each source branch tracks the screen view, sets the title and loads. After a return from
        // the external viewer, it pops back instead.
        if(mIsUrl) {
            if (!mBackFromPdfActivity) {
                mPiwikTracker.trackScreenView("document-detail/" + mPdfUrl, mPdfUrl, mActivity.getApplicationContext());
                setTitle(mPdfUrl);
                processLoadedDocument();
            } else {
                getFragmentManager().popBackStack();
            }
            return;
        } else if (mDocument != null) {
            if (!mBackFromPdfActivity) {
                mPiwikTracker.trackScreenView("document-detail/" + mDocument.getId(), mDocument.getDocument_name(), mActivity.getApplicationContext());
                setTitle(mDocument.getDocument_name());
                processLoadedDocument();
            } else {
                getFragmentManager().popBackStack();
            }
            return;
        }

        errorHandling();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void backButtonPressed() {

        // Leaves immersive mode before navigating back if a rotation turned it on, then
        // unregisters the listener.
        if(mLandscape){
            toggleHideBar();
            mLandscape = false;
        }


        mActivity.removeBackButtonListener(this);
        super.handleBackButton();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves under "documentId" or "pdfUrl", which differ from the argument keys. The id wins
        // when both are set.
        if(mDocumentId != -1) {
            outState.putLong("documentId", mDocumentId);
        } else if (mPdfUrl != null && !mPdfUrl.isEmpty()) {
            outState.putString("pdfUrl", mPdfUrl);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved state overrides what onCreate read from the arguments. The Document is loaded
        // again through DatabaseController's session.
        if(savedInstanceState != null) {
            if (savedInstanceState.containsKey("documentId")) {
                long documentId = savedInstanceState.getLong("documentId");
                mDocument = DatabaseController.getDaoSession().getDocumentDao().load(documentId);
                mDocumentId = documentId;
            } else if (savedInstanceState.containsKey("pdfUrl")) {
                mPdfUrl = savedInstanceState.getString("pdfUrl");
                mIsUrl = true;
            }
        }
    }

}
