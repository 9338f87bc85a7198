/*
 * Shows a list of documents, either all of them or only those of one event when the fragment is
 * built with an event id, and shows a placeholder label instead when the query finds none. Each
 * onStart rebuilds the list view styling and a fresh adapter, registers this fragment for network
 * results, and opens any document set earlier by initDeepLinkParams. When an offline-data task
 * finishes with a response other than "-1", the adapter reloads for the same scope. The network
 * listener is removed again in onDestroyView.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.database.customQueries.DocumentQueries;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.adapter.DocumentsAdapter;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaListView;

public class DocumentsFragment extends MeaFragment implements NetworkControllerListener {

    private static final String TAG = "DocumentsFragment";
    private View mLayout;
    /**
     * Held per instance, so setName on one changes only the title that instance shows in
     * onStart.
     */
    private String mName;
    /**
     * -1 means no event: onStart then counts and lists all documents and shows no back button. Any
     * other value limits both the count and the adapter to that event and enables the back button.
     */
    private long mEventID = -1;
    private DocumentsAdapter mAdapter;
    /**
     * Set by initDeepLinkParams and used in onStart, which clears it after opening so a later
     * restart does not open the same document again.
     */
    private Document mDeepLinkDocument;

    public DocumentsFragment() {
    }

    public DocumentsFragment(long eventId) {
        super();
        mEventID = eventId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        mLayout = inflater.inflate(R.layout.documents, container, false);

        mLayout.setBackgroundColor(mColors.getBackgroundColor());

        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        mPiwikTracker.trackScreenView("documents", null, mActivity.getApplicationContext());

        enableMenuButton();
        setTitle(mName);

        final int docsCount;
        MeaListView lvDocumentsListView = (MeaListView) mLayout.findViewById(R.id.lvDocumentsListView);
        lvDocumentsListView.setDivider(new ColorDrawable(mColors.getSeparatorColor()));
        lvDocumentsListView.setDividerHeight((int) mActivity.getResources().getDimension(R.dimen.listDeviderHeight));
        enableSaveListViewPosition(lvDocumentsListView);

        MeaLightTextView noDocs = (MeaLightTextView) mLayout.findViewById(R.id.noDocsTextView);
        noDocs.setText(L.get("features//documents//label//lbl_placeholder"));
        noDocs.setTextColor(mColors.getLighterFontColor());

        // The count only decides whether the list or the placeholder is visible; the adapter below
        // loads its own data.
        if (mEventID == -1) {
            docsCount = DocumentQueries.getInstance().getDocumentsList().size();
        } else {
            docsCount = DocumentQueries.getInstance().getDocumentsListByEventId(mEventID).size();
        }

        if (docsCount > 0) {
            noDocs.setVisibility(View.GONE);
            lvDocumentsListView.setVisibility(View.VISIBLE);
        } else {
            lvDocumentsListView.setVisibility(View.GONE);
            noDocs.setVisibility(View.VISIBLE);
        }

        if (mEventID != -1) {
            enableBackButton();

            mAdapter = new DocumentsAdapter(mActivity, R.layout.item_documents_event_name, getFragmentManager(), mEventID);
            lvDocumentsListView.setAdapter(mAdapter);
        } else {
            mAdapter = new DocumentsAdapter(mActivity, R.layout.item_documents_event_name, getFragmentManager());
            lvDocumentsListView.setAdapter(mAdapter);
        }

        mNetworkController.addNetworkListener(this);

        // If initDeepLinkParams found no id, or the lookup returned null, nothing opens here.
        if (mDeepLinkDocument != null) {
            openDocument(mDeepLinkDocument);
            mDeepLinkDocument = null;
        }
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        mNetworkController.removeNetworkListener(this);
        super.onDestroyView();
    }

    @Override
    public void onNetworkTaskFinished(EEventType type, Object ... response) {
        if (mActivity == null || mActivity.isDestroyed()) {
            return;
        }
        // The first response element is cast to String. An offline-data result of "-1" leaves the
        // list as it is; any other value refreshes it, for one event or for all documents,
        // matching how the fragment was built.
        String string = (String) response[0];
        if (type == EEventType.getOfflineData && !string.equals("-1")){
            if (mEventID != -1) {
                mAdapter.refreshDataSingleEvent(mEventID);
            } else {
                mAdapter.refreshData();
            }
        }
    }

    @Override
    public boolean initDeepLinkParams(String params) {
        // Only the second "/"-separated segment is read, as a document id: "doc/17" loads id 17,
        // "doc/abc" returns false, and params with no "/" return true with nothing to open.
        String[] split = params.split("/");
        if (split.length > 1) {
            long documentId;
            try {
                documentId = Long.parseLong(split[1]);
            } catch (Exception e) {
                return false;
            }

            mDeepLinkDocument = mDaoSession.getDocumentDao().load(documentId);
        }
        return true;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    private void openDocument(Document document) {
        // Replaces the main view with a cached PDF fragment for this id and adds the transaction
        // to the back stack under "DOCUMENT", so Back returns to the list.
        getFragmentManager().beginTransaction().replace(R.id.mainView, CachedPdfFragment.newInstance(document.getId(), "")).addToBackStack("DOCUMENT").commit();
    }
}
