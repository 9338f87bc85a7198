/*
 * Lists chat partners from the local overview query, using a list that the adapter reads directly,
 * so refresh() only clears, refills and notifies. onStart shows the stored overview at once, then
 * asks the server for a new one and refreshes from the database when a list comes back. Whether a
 * back or a menu button is shown depends on whether the back stack holds entries.
 */
package net.caldetra.mea.view.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.ChatQueries;
import net.caldetra.mea.model.greenDao.Chat;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.ChatOverviewRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.view.adapter.ChatOverviewAdapter;

/**
 * The logged-in user's conversations (drawer key "chat", also the chat button of the drawer
 * header), one row per partner, newest first. The list is pulled from the server on opening.
 */
public class ChatOverviewFragment extends MeaFragment {

    private static final String TAG = "ChatOverviewFragment";

    private String mName;
    /**
     * Owned here and handed to the adapter in onCreateView, so it must be changed in place and
     * never replaced.
     */
    private final List<Chat> mChats = new ArrayList<>();
    private ChatOverviewAdapter mAdapter;
    private TextView mPlaceholder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.list_fragment, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());
        ListView listView = (ListView) layout.findViewById(R.id.listView);
        mAdapter = new ChatOverviewAdapter(mActivity, R.layout.item_chat_overview, getFragmentManager(), mChats);
        listView.setAdapter(mAdapter);
        mPlaceholder = (TextView) layout.findViewById(R.id.placeholderText);
        mPlaceholder.setText(L.get("features//chat//label//lbl_placeholder"));
        mPlaceholder.setTextColor(mColors.getLighterFontColor());
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPiwikTracker.trackScreenView(PiwikTracker.CHAT, null, mActivity.getApplicationContext());
        // A back button when this screen was opened on top of another, a menu button when it is
        // the back stack's root.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            enableBackButton();
        } else {
            enableMenuButton();
        }
        setTitle(mName);
        refresh();
        sendChatOverviewRequest();
    }

    private void refresh() {
        mChats.clear();
        mChats.addAll(ChatQueries.getInstance().getChatOverview());
        mAdapter.notifyDataSetChanged();
        // The placeholder text appears only while no conversation is stored.
        mPlaceholder.setVisibility(mChats.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void sendChatOverviewRequest() {
        // Logged-out users see the stored overview, but no request is sent.
        if (!mSessionController.isLoggedIn()) {
            return;
        }
        ChatOverviewRequest request = new ChatOverviewRequest(BaseRequest.eIndicator.notification, "", true, 0f) {
            @Override
            protected void interrupted() {
                // An interrupted request is sent again, login check included.
                sendChatOverviewRequest();
            }
        };
        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object result) {
                // a list of partners on success
                if (isValidViewState && result instanceof List) {
                    // Skipped once the view is no longer valid. The result list itself is not
                    // read; the screen reloads from the database.
                    refresh();
                }
            }
        });
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
}
