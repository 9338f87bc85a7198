/*
 * Shows the messages with one partner from the local chat table, followed by messages sent from
 * this screen that the server has not yet confirmed. The partner comes from the setters or from a
 * deep-link query parsed in initDeepLinkParams. onStart needs a logged-in session and a partner
 * id; it then lists local messages, marks them read locally and through SyncChatRequest, and
 * requests the history. When the history request answers "200", the list is rebuilt from the
 * database with mPending appended. Sending adds a local Chat to mPending and to the adapter, and
 * the PostChatMessage callback sets the server id and stores the message.
 */
package net.caldetra.mea.view.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.ChatQueries;
import net.caldetra.mea.model.greenDao.Chat;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.ChatDetailRequest;
import net.caldetra.mea.network.request.PostChatMessage;
import net.caldetra.mea.network.request.SyncChatRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.adapter.ChatDetailAdapter;

/**
 * One conversation with its input row. Opening it marks the conversation read, here and on the
 * server, and pulls its history. A sent message shows greyed until the server confirmed it.
 * Deep link: "chat-detail/<partner id>/<first name> <last name>".
 */
public class ChatDetailFragment extends MeaFragment {

    private static final String TAG = "ChatDetailFragment";

    private String mName;
    private String mReceiverId;
    private String mReceiverName;
    private String mReceiverFirstName;
    private String mReceiverLastName;

    private ListView mListView;
    private EditText mInput;
    private ChatDetailAdapter mAdapter;
    /** sent messages not yet confirmed; they are kept when the history is reloaded */
    private final List<Chat> mPending = new ArrayList<>();

    public void setReceiverID(String receiverId) {
        mReceiverId = receiverId;
    }

    public void setReceiverName(String receiverName) {
        mReceiverName = receiverName;
    }

    public void setReceiverFirstName(String receiverFirstName) {
        mReceiverFirstName = receiverFirstName;
    }

    public void setReceiverLastName(String receiverLastName) {
        mReceiverLastName = receiverLastName;
    }

    @Override
    public boolean initDeepLinkParams(String query) {
        // Limit 3 keeps spaces and further slashes inside the name part. For example,
        // "chat-detail/42/A B C" gives ["chat-detail", "42", "A B C"].
        String[] params = query.split("/", 3);
        // A missing or empty partner id rejects the link; the name part is optional.
        if (params.length < 2 || params[1].isEmpty()) {
            return false;
        }
        mReceiverId = params[1];
        if (params.length > 2) {
            String[] names = params[2].split(" ", 2);
            mReceiverName = params[2];
            mReceiverFirstName = names[0];
            // Everything after the first space is the last name. "A B C" gives first "A" and last
            // "B C", and a single word leaves the last name empty.
            mReceiverLastName = names.length > 1 ? names[1] : "";
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.chat_detail_fragment, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());
        mListView = (ListView) layout.findViewById(R.id.chatListView);
        mInput = (EditText) layout.findViewById(R.id.chatInput);
        mInput.setTextColor(mColors.getFontColor());
        layout.findViewById(R.id.chatInputLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
        TextView send = (TextView) layout.findViewById(R.id.chatSend);
        send.setText(L.get("features//chat//button//btn_send"));
        send.setTextColor(mColors.getCorporateLinkColor());
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a login or a partner id nothing is loaded, and errorHandling takes over.
        if (!mSessionController.isLoggedIn() || mReceiverId == null) {
            errorHandling();
            return;
        }
        mPiwikTracker.trackScreenView(PiwikTracker.CHAT_DETAIL, mReceiverName, mActivity.getApplicationContext());
        enableBackButton();
        setTitle(mReceiverName);
        showMessages();
        markRead();
        sendChatDetailRequest();
    }

    /**
     * The stored conversation, followed by the messages still being sent.
     */
    private void showMessages() {
        // A new adapter is built on each call from a copy of the query result, so the pending
        // messages must be added again below.
        mAdapter = new ChatDetailAdapter(mActivity, new ArrayList<>(ChatQueries.getInstance().getListOfMsgFromConversation(mReceiverId)),
                mReceiverFirstName, mReceiverLastName);
        for (Chat chat : mPending) {
            mAdapter.addMsg(chat);
        }
        mListView.setAdapter(mAdapter);
        // Scrolls to the newest message at the bottom.
        mListView.setSelection(mAdapter.getCount() - 1);
    }

    private void markRead() {
        ChatQueries.getInstance().updateReadStatusForConversation(mReceiverId);
        // The server-side read sync sets no callback, and its interruption is ignored.
        new SyncChatRequest() {
            @Override
            protected void interrupted() {
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mReceiverId);
    }

    private void sendChatDetailRequest() {
        ChatDetailRequest request = new ChatDetailRequest(BaseRequest.eIndicator.notification, "", true, 0f) {
            @Override
            protected void interrupted() {
                // An interrupted history request is sent again for the same partner.
                sendChatDetailRequest();
            }
        };
        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object result) {
                // Ignored once the view is no longer valid. On success the list is rebuilt, and
                // the newly stored messages are marked read as well.
                if (isValidViewState && "200".equals(result)) {
                    showMessages();
                    ChatQueries.getInstance().updateReadStatusForConversation(mReceiverId);
                }
            }
        });
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mReceiverId);
    }

    /**
     * Shows the message at once and posts it. The local id (the send time) names the message
     * until the server answers with its id; then it is stored.
     */
    private void sendMessage() {
        String text = mInput.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        // The send time in ms serves as both the temporary message id and the timestamp, and it is
        // passed to the request as the third argument.
        final long localId = System.currentTimeMillis();
        final Chat chat = new Chat(localId, mSessionController.getLoginData().getProfile().getMemberId(), mReceiverId, mReceiverId,
                text, false, localId, mReceiverFirstName, mReceiverLastName, currentConvention);
        // Held in mPending so that a history reload in showMessages shows it again until it is
        // confirmed.
        mPending.add(chat);
        mAdapter.addMsg(chat);
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(mAdapter.getCount() - 1);
        mInput.setText("");
        Utils.hideKeyboard(mInput, mActivity);

        PostChatMessage request = new PostChatMessage(BaseRequest.eIndicator.notification, "", true, 0f) {
            @Override
            protected void interrupted() {
            }
        };
        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object result) {
                // The result is a string with the server's message id. A value of -1 means
                // failure, and the message then stays in mPending.
                long id = Long.parseLong((String) result);
                if (id == -1) {
                    Toast.makeText(mActivity, L.get("generalui//alert//alerttitle//alert_title_error"), Toast.LENGTH_SHORT).show();
                    return;
                }
                mPending.remove(chat);
                // mAdapter is set only once showMessages has run.
                if (mAdapter != null) {
                    // The row is still known by its local id at this point, so the server id is
                    // set only afterwards.
                    mAdapter.updateReadStatus(localId);
                    mAdapter.notifyDataSetChanged();
                }
                chat.setMessageID(id);
                chat.setReadMsg(true);
                // Stored under the server id and marked read, so later reloads can take it from
                // the database instead of from mPending.
                mDaoSession.getChatDao().insertOrReplace(chat);
            }
        });
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, text, mReceiverId, String.valueOf(localId));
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
