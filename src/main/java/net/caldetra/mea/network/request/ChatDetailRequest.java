/*
 * Loads the message history with one chat partner into the local chat table. doInBackground checks
 * the login, then sendRequest builds a GET URL from the session identifier, the current convention
 * and the partner id in the first parameter, and collects the body into the response builder.
 * onPostExecute runs afterwards and calls updateDB only for the result "200". updateDB maps that
 * buffered JSON into chat rows, writes them, and refreshes the main menu counter. The response
 * field is filled by sendRequest and read by updateDB, so updateDB depends on a request having
 * been sent first.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.entity.chat.ChatResponse;
import net.caldetra.mea.model.greenDao.Chat;
import net.caldetra.mea.model.greenDao.ChatDao;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.fragments.MainMenuFragment;

/**
 * Fetches the message history with one chat partner and stores it in the local chat table. The
 * result string is "200", the 401 message, any other status as its number, or "" when no one is
 * logged in.
 */
public abstract class ChatDetailRequest extends BaseRequest<String, Void, String>{

    private static final String TAG = ChatDetailRequest.class.getSimpleName();
    /**
     * Body buffer shared by two methods: sendRequest creates a new one on each call, and updateDB
     * parses it after a "200" result.
     */
    private StringBuilder response;

    public ChatDetailRequest(@NonNull eIndicator style, @NonNull String indicatorText,
                             @NonNull Boolean ignoreIndicatorTiming, @NonNull Float dimAmount) {
        super(style, indicatorText, ignoreIndicatorTiming, dimAmount);
    }

    @Override
    protected String doInBackground(String... params) {
        super.doInBackground(params);

        // Both checks are needed because sendRequest dereferences getLoginData() for the session
        // identifier. Missing login data therefore takes the "" branch before any request is sent.
        if (SessionController.getInstance().isLoggedIn() && SessionController.getInstance().getLoginData() != null) {
            int status = sendRequest(params[0]);
            // Only 401 gets its own result. Every other status apart from 200, including -1 or 500,
            // is returned as its number.
            if (status == 401) return m401ErrorMessage.toString();
            if (status != 200) return String.valueOf(status);
        }
        else return "";
        return "200";
    }

    @Override
    protected void onPostExecute(String responseCode) {
        // Only the exact string "200" triggers the database write. The 401 message, numeric
        // statuses and "" all skip it, but super.onPostExecute still runs for every result.
        if (responseCode != null && responseCode.equals("200")) {
            updateDB();
        }

        super.onPostExecute(responseCode);
    }

    private void updateDB() {
        ChatDao chatDao = DatabaseController.getDaoSession().getChatDao();
        ObjectMapper om = new ObjectMapper();

        List<ChatResponse> chatList = new ArrayList<>();

        // If the body cannot be mapped, the exception is only logged and chatList stays empty.
        // insertOrReplaceInTx then receives an empty list, and the menu counter is still
        // refreshed.
        try {
            chatList = om.readValue(response.toString(),
                    new TypeReference<List<ChatResponse>>() {
                    });
        } catch (Exception e) {
            Log.e(TAG, "Unable to map chat messages from response: " + e.getMessage());
        }

        List<Chat> msgList = new ArrayList<>();

        for (ChatResponse chatMessage : chatList) {
            msgList.add(chatMessage.getChatEntity());
        }

        // All messages are written in one transaction with insert-or-replace, so a row whose key
        // already exists is replaced rather than duplicated when the same history is fetched
        // again.
        chatDao.insertOrReplaceInTx(msgList);

        // getInstance is only called once the fragment reports that it is initialized.
        if (MainMenuFragment.isMainMenuFragmentInitialized()) {
            MainMenuFragment.getInstance().updateMenuCounter();
        }
    }

    private int sendRequest(String partnerID) {
        String sessionId = SessionController.getInstance().getLoginData().getIdentifier();
        response = new StringBuilder();

        // The URL ends in /conference/api/me/messages/ followed by the session, convention and
        // partner id, each separated by a slash. The session identifier is also passed as the
        // helper's last argument.
        int result = mRequestHelper.makeGetRequest(RequestDefinitions.pageURL + "/conference/api/me/messages/" + sessionId + "/" + GlobalPreferences.getInstance().getCurrentConventionString() + "/" + partnerID, response, sessionId);
        Log.d(TAG, response.toString());
        return result;
    }
}
