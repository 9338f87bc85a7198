/*
 * Saves or loads the user's profile and feeds the result into the session. The constructor
 * registers the request as a user listener, so a change of user cancels it, and onPreExecute may
 * first start a user data sync. doInBackground either posts a multipart form built from the
 * Profile for the chosen view type or sends a GET, with this object as the response runnable.
 * onSuccess parses the body into mProfileResponse and logs the user in, and onError maps 401, 409
 * and 424 to handler messages. The optional Handler gets numbered state messages along the way,
 * and mProfileResponse is the task's result.
 */
package net.caldetra.mea.network.request;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import net.caldetra.mea.constants.EProfileViewType;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.interfaces.UserListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.MainMenuFragment;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProfileRequest extends BaseRequest<Profile, Void, ProfileResponse> implements UserListener, Network.ResponseRunnable {

    private static final String TAG = ProfileRequest.class.getSimpleName();

    /**
     * Jackson mapper that turns response bodies into ProfileResponse objects.
     */
    private ObjectMapper mMapper = new ObjectMapper();
    /**
     * Result of doInBackground. It is assigned by the onSuccess and onError callbacks and stays
     * null when neither sets it.
     */
    private ProfileResponse mProfileResponse = null;

    /**
     * Chooses which parameter groups setup sends and how onSuccess wraps a GET body.
     */
    private EProfileViewType mProfileType;
    private Handler mHandler;
    /**
     * The photo is sent only when this is true and the profile has a photo.
     */
    private boolean mProfileImageChanged;

    //true : get data from server
    private boolean mIsGetRequest;

    /**
     * sends the profile data to the server or fetches it, listening to the user manager
     *
     * @param profileType defines which fragment is in use
     * @param handler     handler notified about the loading state
     * @param profileImageChanged         true, if profile picture changed
     * @param isGetRequest              true, if you want to get the profile data
     */
    public ProfileRequest(EProfileViewType profileType,
                          @Nullable Handler handler,
                          boolean profileImageChanged,
                          boolean isGetRequest) {
        this.mProfileType = profileType;
        this.mHandler = handler;
        this.mProfileImageChanged = profileImageChanged;
        this.mIsGetRequest = isGetRequest;

        // Registering lets userHasChanged cancel this request once the user switches.
        MeaUserManager.getInstance().addUserListener(this);
    }

    @Override
    public void profileUpdated(Profile profile) {
    }

    @Override
    public void profileGroupsUpdated() {
    }

    /**
     * user has changed, so abort this request
     *
     * @param oldUser old user
     * @param newUser new user
     */
    @Override
    public void userHasChanged(@NonNull String oldUser, @NonNull String newUser) {
        // Cancellation is requested for any switch; the two user names are not compared.
        this.cancel(false);
    }

    /**
     * check, if device should perform a UserDataSynch request before startig the profile request
     */
    @Override
    protected void onPreExecute() {
        // The sync starts only when all three conditions hold: the user is logged in, a sync is
        // pending, and the current convention has been synced. It runs before the base
        // onPreExecute.
        if (SessionController.getInstance().isLoggedIn() &&
                GlobalPreferences.getInstance().needUserDataSync() &&
                GlobalPreferences.getInstance().
                        isConventionSync(GlobalPreferences.getInstance().getCurrentConventionString())) {
            Log.w(TAG, "start user data sync before profile connection");
            UserDataHelper.syncUserData();
        }
        super.onPreExecute();
    }

    /**
     * @param params contains profile -- params[0] = profile
     * @return the profile response, or null
     */
    @Override
    protected ProfileResponse doInBackground(Profile... params) {
        super.doInBackground(params);
        Log.e(TAG, "perform profile request");

        // handler messages: 0 started, 1 success, 2 complete/failed, 3 aborted
        if (mHandler != null) {
            // Message 0 goes out before any network work starts.
            mHandler.sendEmptyMessage(0);
        }

        // params[0] is the profile; for a GET it is passed on but never read by setup.
        int result = setup(params[0]);

        // Message 2 follows every result except -69, 424 and 423. A successful call can therefore
        // see both the 1 from onSuccess and this 2, and a 401 can get 2 twice.
        if (result != -69 &&
                result != 424 &&
                result != 423) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(2);
            }
        }

        return mProfileResponse;
    }

    /**
     * @param up data to send
     * @return http status code
     */
    private int setup(Profile up) {

        int result;
        Log.d(TAG, "Start profile/setup connection");

        // In the POST branch the switch picks parameter groups by view type; for example,
        // profile_convention sends the global fields followed by the convention flags. A type not
        // listed sends an empty form.
        if (!mIsGetRequest) {
            ArrayList<NameValuePair> postParameters = new ArrayList<>();

            switch (mProfileType) {
                case global:
                    postParameters = this.getGlobalParams(up);
                    break;

                case convention:
                    if (!mIsGetRequest) {
                        postParameters = this.getConventionParams(up);
                    }
                    break;
                case profile_global:
                    postParameters = getGlobalParams(up);
                    break;
                case profile_convention:
                    postParameters = getGlobalParams(up);
                    postParameters.addAll(getConventionParams(up));
                    break;
                default:
                    break;
            }

            MultipartBody.Builder postParams = new MultipartBody.Builder().setType(MultipartBody.FORM);

            for (NameValuePair current : postParameters) {
                // A null value is sent as the text "null", so a collected part is never left out.
                postParams.addFormDataPart(current.getName(), current.getValue() != null ? current.getValue() : "null") ;
            }

            RequestBody requestBody = postParams.build();
            // Example: session "s1" and convention "7" give url + "/me/profile/s1/7". Without a
            // convention id the last segment is dropped.
            if(currentConventionId != null && !currentConventionId.isEmpty()) {
                url += "/me/profile";

                if(sessionId != null){
                    url += "/" + sessionId;
                }

                url += "/" + currentConventionId;

                result =  connection.url(url).setRequestBody(requestBody).setResponseRunnable(this).post().connect();
            }
            else{
                url += "/me/profile";

                if(sessionId != null){
                    url += "/" + sessionId;
                }

                result =  connection.url(url).setRequestBody(requestBody).setResponseRunnable(this).post().connect();
            }
        } else {
            // The GET uses the same URL layout as the POST branch but sends no body.
            if(currentConventionId != null && !currentConventionId.isEmpty()) {
                url += "/me/profile";

                if (sessionId != null) {
                    url += "/" + sessionId;
                }

                url += "/" + currentConventionId;

                result = connection.url(url).setResponseRunnable(this).get().connect();
            }
            else {
                url += "/me/profile";

                if (sessionId != null) {
                    url += "/" + sessionId;
                }
                result = connection.url(url).setResponseRunnable(this).get().connect();
            }
        }

        return result;
    }

    @Override
    public void onSuccess(String res) {
        // Base handling runs first. An empty body sends message 2 but does not return, so the
        // parsing below still runs.
        super.onSuccess(res);
        try {
            if (res == null || res.isEmpty()) {
                Log.e(TAG, mProfileType.toString() + " failure");
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(2);
                }
            }
            // a GET answers with the bare profile, so wrap it into a profile response
            if (mProfileType.equals(EProfileViewType.convention) && mIsGetRequest) {
                // Example: body {"email":"x"} becomes {"status":"success","identifier":"<login
                // identifier>" ,"profile":{"email":"x"}}. Login data must be present here.
                mProfileResponse = mMapper.readValue("{\"status\":\"success\",\"identifier\": \""
                        + SessionController.getInstance().getLoginData().getIdentifier()
                        + "\" ," + "\"profile\":" + res + "}", ProfileResponse.class);
            } else if (mProfileType.equals(EProfileViewType.profile_global) && mIsGetRequest) {
                // replaceFirst treats "profile" as a pattern and removes its first match in the
                // body before wrapping.
                String tempResponse = res.replaceFirst("profile", "");
                mProfileResponse = mMapper.readValue("{\"status\":\"success\",\"identifier\": \""
                        + SessionController.getInstance().getLoginData().getIdentifier() + "\" ," + "\"profile\":"
                        + tempResponse + "}", ProfileResponse.class);
            } else if (mProfileType.equals(EProfileViewType.convention) || mProfileType.equals(EProfileViewType.profile_convention)) {
                mProfileResponse = mMapper.readValue(res, ProfileResponse.class);
            } else {
                mProfileResponse = mMapper.readValue(res, ProfileResponse.class);
            }

            // A missing or empty status counts as "200", so a body without a status is accepted.
            if (mProfileResponse.getStatus() == null || mProfileResponse.getStatus().isEmpty()) {
                mProfileResponse.setStatus(String.valueOf(200));
            }
            // Accepted statuses are "success", "200" and "ok"; anything else sends message 2 and
            // skips login.
            if (mProfileResponse.getStatus().equals("success")
                    || mProfileResponse.getStatus().equals("200")
                    || mProfileResponse.getStatus().equals("ok")) {

                Log.d(TAG, mProfileType.toString() + " success");
                // For every type except global, a non-null returned email that differs from the
                // logged-in profile's email triggers a long toast.
                if(!(mProfileType.equals(EProfileViewType.global))
                        && mProfileResponse.getProfile().getEmail() != null) {
                    if (!mProfileResponse.getProfile().getEmail().equals(SessionController.getInstance().getLoginData().getProfile().getEmail())) {
                        // A Toast must be shown from a thread with a Looper, so it is posted to
                        // the current activity's UI thread.
                        Controller.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get("features//userprofile//label//lbl_email_change_info"), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                // Login stores the new response before the convention settings are updated from
                // its profile.
                SessionController.getInstance().login(mProfileResponse);
                // Convention settings and the menu are updated only for a real convention id: not
                // null, not blank and not the text "null".
                if(currentConventionId != null && !(currentConventionId.trim().isEmpty()) && !currentConventionId.equals("null")) {
                    ConventionQueries.getInstance().updateConventionProfileOptionalSettings(mProfileResponse.getProfile());
                    // The menu refresh needs the fragment to be both initialized and have its menu
                    // created.
                    if (MainMenuFragment.isMainMenuFragmentInitialized() && MainMenuFragment.checkMenuCreated()) {
                        MainMenuFragment.getInstance().updateProfileInformation();
                    }
                }

                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1);
                }
            } else {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(2);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error during user setup connection");
            if (mHandler != null) {
                mHandler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void onError(int errorCode, @NonNull String msg, @Nullable String optional) {
        // Base handling runs first for every code; only 401, 409 and 424 get extra handling here.
        super.onError(errorCode, msg, optional);
        switch (errorCode) {
            case 401:
                try {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(2);
                    }
                    // The 401 body is parsed into the result, and its error text is set from
                    // m401ErrorMessage; a body that fails to parse is only logged.
                    mProfileResponse = mMapper.readValue(optional, ProfileResponse.class);
                    mProfileResponse.setError(m401ErrorMessage.toString());
                } catch (Exception e) {
                    Log.e(TAG, "401 during user setup connection");
                }
                break;

            case 409:
                try {
                    if (mHandler != null) {
                        // Two messages with what 3 go out: first an empty one, then one carrying
                        // the localized email-exists text.
                        mHandler.sendEmptyMessage(3);
                        Message msg409 = new Message();
                        msg409.what = 3;
                        msg409.obj = L.get("Features//UserProfile//Alert//AlertMessage//alert_msg_email_already_exists");
                        mHandler.sendMessage(msg409);
                    }
                    mProfileResponse = mMapper.readValue(optional, ProfileResponse.class);
                    mProfileResponse.setError(m409ErrorMessage.toString());
                } catch (Exception e) {
                    Log.e(TAG, "409 during user setup connection");
                }
                break;

            // Everything in this case, including clearing mProfileResponse, happens only when a
            // handler is set.
            case 424:
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(3);
                    Message msg424 = new Message();
                    msg424.what = 3;
                    try {
                        // Example: {"message":"not dictionary attack safe"} sends the
                        // lbl_pw_not_allowed text, and an unknown message sends "ErrorCallback". A
                        // body that is not JSON sends no second message.
                        JSONObject obj = new JSONObject(optional);
                        String s = obj.optString("message");
                        switch (s) {
                            case "password already used":
                                msg424.obj = L.get("generalui//label//lbl_already_used_pw");
                                break;

                            case "not dictionary attack safe":
                                msg424.obj = L.get("generalui//label//lbl_pw_not_allowed");
                                break;

                            default:
                                msg424.obj = "ErrorCallback";
                                break;
                        }
                        mHandler.sendMessage(msg424);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mProfileResponse = null;
                }
                break;

            default:
                break;
        }
    }

    /**
     * @param up the userprofile object from edit profile fragment
     * @return global post params
     */
    private ArrayList<NameValuePair> getGlobalParams(Profile up) {
        ArrayList<NameValuePair> postParameters = new ArrayList<>();

        // The confirmation is added only together with a password. It may be null, which setup
        // then sends as "null".
        if (up.getPassword() != null) {
            postParameters.add(new BasicNameValuePair("password", up.getPassword()));
            postParameters.add(new BasicNameValuePair("password_confirm", up.getPasswordConfirm()));
        }

        if(up.getPhoto() != null) {
            if (mProfileImageChanged) {
                postParameters.add(new BasicNameValuePair("person_photo", up.getPhoto()));
            }
        }

        if (up.getLastName() != null) {
            postParameters.add(new BasicNameValuePair("person_lastname", up.getLastName()));
        }

        if (up.getFirstName() != null) {
            postParameters.add(new BasicNameValuePair("person_firstname", up.getFirstName()));
        }

        if (up.getCompany() != null) {
            postParameters.add(new BasicNameValuePair("person_company", up.getCompany()));
        }

        if (up.getPositionCompany() != null) {
            postParameters.add(new BasicNameValuePair("person_position", up.getPositionCompany()));
        }

        if (up.getEmail() != null) {
            if (mProfileType == EProfileViewType.global && up.getEmail().contains(";")) {
                String[] tokenMail = up.getEmail().split(";");
                postParameters.add(new BasicNameValuePair("person_email", tokenMail[0]));
                postParameters.add(new BasicNameValuePair("token", tokenMail[1]));
            } else {
                postParameters.add(new BasicNameValuePair("person_email", up.getEmail()));
            }
        }

        if (up.getMemberCity() != null) {
            postParameters.add(new BasicNameValuePair("person_city", up.getMemberCity()));
        }

        if (up.getTitle() != null) {
            postParameters.add(new BasicNameValuePair("person_title", up.getTitle()));
        }

        if (up.getMemberDesc() != null) {
            postParameters.add(new BasicNameValuePair("person_desc", up.getMemberDesc()));
        }

        if (up.getPersonLinkedIn() != null) {
            postParameters.add(new BasicNameValuePair("person_linkedin", up.getPersonLinkedIn()));
        }

        if (up.getPersonXing() != null) {
            postParameters.add(new BasicNameValuePair("person_xing", up.getPersonXing()));
        }

        return postParameters;
    }

    /**
     * @param up the userprofile object from edit profile fragment
     * @return convention post params
     */
    private ArrayList<NameValuePair> getConventionParams(Profile up){
        ArrayList<NameValuePair> postParameters = new ArrayList<>();
        // Each convention field is gated by its preference switch, so a disabled feature sends
        // nothing for it.
        if (GlobalPreferences.getInstance().getUserProfileEmailEnabled()) {
            postParameters.add(new BasicNameValuePair("person_email_flag", up.getEmailFlag()));
        }

        if (GlobalPreferences.getInstance().getChatEnabled()) {
            postParameters.add(new BasicNameValuePair("person_chat", up.getChat()));
        }

        if (GlobalPreferences.getInstance().getMatchmakingEnabled()) {
            // Tags are sent only as a pair: both lists must be non-null and non-empty, or neither
            // is sent.
            if (up.getHasTags() != null && up.getSearchTags() != null && !up.getHasTags().isEmpty() && !up.getSearchTags().isEmpty()) {
                postParameters.add(new BasicNameValuePair("has_tags", Utils.listToString(up.getHasTags())));
                postParameters.add(new BasicNameValuePair("search_tags", Utils.listToString(up.getSearchTags())));
            }
        }
        return postParameters;
    }
}
