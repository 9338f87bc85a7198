/*
 * Pulls the chat overview for the current convention, stores each returned message as a chat row,
 * and reports which partners appeared. doInBackground calls sendRequest to fill the response
 * builder. On a 200 status, updateDB parses that buffer and writes the rows. The mixed Object
 * result then goes to onPostExecute, which records the current convention as the last chat pull
 * before the base handling. That record is written for every outcome, failures included.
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

public abstract class ChatOverviewRequest extends BaseRequest<Void, Void, Object> {

    private static final String TAG = ChatOverviewRequest.class.getSimpleName();
    private StringBuilder response;

    /**
     * The implicit super() call uses BaseRequest's no-argument constructor, so no indicator
     * settings are passed from here.
     */
    public ChatOverviewRequest() {
    }

    public ChatOverviewRequest(@NonNull eIndicator style, @NonNull String indicatorText,
                               @NonNull Boolean ignoreIndicatorTiming, @NonNull Float dimAmount) {
        super(style, indicatorText, ignoreIndicatorTiming, dimAmount);
    }

    @Override
    protected Object doInBackground(Void... params) {
        super.doInBackground(params);

        int responseCode = sendRequest();

        // The result type depends on the status: List<String> of partners on 200, m401ErrorMessage
        // on 401, and otherwise the status boxed as Integer. That Integer is -1 when there was no
        // login data, and 200 when the body of a 200 response could not be read.
        List<String> partners = responseCode == 200 ? updateDB() : null;
        return partners != null ? partners : responseCode == 401 ? m401ErrorMessage : responseCode;
    }

    @Override
    protected void onPostExecute(Object responseCode) {
        // This runs whatever the result, including a failed request or missing login data, so the
        // stored last-pull value always moves to the current convention.
        GlobalPreferences.getInstance().setLastChatPull(GlobalPreferences.getInstance().getCurrentConventionString());
        super.onPostExecute(responseCode);
    }


    /**
     * Partners are added once per message, in response order, so a partner with several messages
     * appears several times. An empty JSON array gives an empty, non-null list, and doInBackground
     * returns that list rather than the status.
     */
    private List<String> updateDB() {
        ChatDao chatDao = DatabaseController.getDaoSession().getChatDao();
        SessionController.getInstance().getLoginData().getProfile().getMemberId();
        ObjectMapper om = new ObjectMapper();

        List<ChatResponse> chatList = new ArrayList<>();
        List<Chat> importList = new ArrayList<>();
        List<String> chatPartner = new ArrayList<>();

        // A body that does not map returns null and no rows are written.
        try {
            chatList = om.readValue(response.toString(),
                    new TypeReference<List<ChatResponse>>() {
                    });
        } catch (Exception e) {
            Log.d(TAG, "Chat overview response could not be read: " + e);
            return null;
        }

        for (ChatResponse chatMessage : chatList) {
            chatPartner.add(chatMessage.getPartner());
            importList.add(chatMessage.getChatEntity());
        }

        // The rows are written in one insert-or-replace transaction; the menu counter is then
        // refreshed only if the fragment is initialized.
        chatDao.insertOrReplaceInTx(importList);

        if(MainMenuFragment.isMainMenuFragmentInitialized()){
            MainMenuFragment.getInstance().updateMenuCounter();
        }

        return chatPartner;
    }

    private int sendRequest() {
        // The result stays -1 when there is no login data. doInBackground returns it boxed as an
        // Integer because it is neither 200 nor 401.
        int result = -1;

        response = new StringBuilder();
        if (SessionController.getInstance().getLoginData() != null) {
            String sessionId = SessionController.getInstance().getLoginData().getIdentifier();
            // Unlike the detail request, the URL is only the base messages path. The session
            // identifier and convention are joined with a slash and passed as the helper's last
            // argument.
            result = mRequestHelper.makeGetRequest(RequestDefinitions.pageURL + "/conference/api/me/messages/", response, sessionId + "/" + GlobalPreferences.getInstance().getCurrentConventionString());
        }
        Log.d(TAG, response.toString());
        return result;
    }
}
