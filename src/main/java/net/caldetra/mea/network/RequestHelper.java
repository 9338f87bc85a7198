/*
 * Sends HTTP GET, POST and PUT calls through Connection, collects the response or error body into
 * a StringBuilder the caller supplies, and returns the status code. It recovers an expired session
 * once when a request returns 401. Each public deprecated entry point forwards to a private worker
 * with isRetryRequest false. The worker builds the body, appends the session id to the URL (the
 * PUT worker does not), reads the stream in its callback and then checks the code. On 401 it calls
 * sessionRecovery, which logs in again through profileRequest and SessionController, puts the new
 * session id into the URL and parameters, and reruns the same worker with isRetryRequest true, so
 * recovery never nests.
 */
package net.caldetra.mea.network;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.joshdholtz.sentry.Sentry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.interfaces.UserListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.SentryHelper;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RequestHelper implements UserListener {

    private static final String TAG = RequestHelper.class.getSimpleName();
    /**
     * Optional observer that each worker calls on an HTTP error before reading the error stream
     * itself. It receives that same stream, so any bytes it consumes are missing from the response
     * builder afterwards. The field is volatile so a request running on another thread sees the
     * latest value set below.
     */
    private volatile Network.RequestResponseRunnable requestResponseRunnable;
    /**
     * Optional hook run by handleInterruption when Connection reports -69. While it is null, that
     * status is simply returned to the caller.
     */
    private volatile iInterruptionCb sInterruptionCb;

    /**
     * Synchronized setter; passing null switches the error observer off for later requests.
     */
    public synchronized void setRequestResponseRunnable(Network.RequestResponseRunnable requestResponseRunnable) {
        this.requestResponseRunnable = requestResponseRunnable;
    }

    /**
     * Single-method callback, invoked synchronously on the requesting thread after a request ends
     * with status -69 and no user change is flagged.
     */
    public interface iInterruptionCb{
        void interrupted();
    }

    public synchronized void setInterruptionCb(iInterruptionCb interruptionCb){
        sInterruptionCb = interruptionCb;
    }

    /**
     * Shared by all instances and used only to map the login reply into a ProfileResponse.
     */
    private static ObjectMapper mMapper = new ObjectMapper();
    /**
     * Holds the id read at construction; sessionRecovery replaces it with the id obtained by a
     * successful re-login.
     */
    private String sessionId;
    /**
     * Captured once per instance; used to re-login and to call sessionLost when recovery fails or
     * throws.
     */
    private SessionController mSessionController = SessionController.getInstance();
    /**
     * When set, sessionRecovery returns -666 without logging in again and handleInterruption skips
     * its callback. Both methods clear the flag after reading it.
     */
    private boolean mUserChanged = false;

    /**
     * sessionId is empty when nobody is logged in. The instance also registers itself as a
     * UserListener here.
     */
    public RequestHelper(){
        sessionId = SessionController.getInstance().isLoggedIn() ? SessionController.getInstance().getLoginData()
                .getIdentifier() : "";
        MeaUserManager.getInstance().addUserListener(this);
    }

    @Deprecated
    public int sendRequest(String apiMethod, StringBuilder response, String sessionID){
        // Example: apiMethod "/events" gives pageURL + "/conference/api/events". makeGetRequest
        // then appends "/" plus sessionID when the id is non-empty and not already in the URL.
        String request = RequestDefinitions.pageURL + "/conference/api" + apiMethod;
        return makeGetRequest(request, response, sessionID);
    }

    @Deprecated
    public int sendPostRequest(String apiMethod, StringBuilder response, String body, String sessionID){
        String request = RequestDefinitions.pageURL + "/conference/api" + apiMethod;
        return makePostRequest(request, response, body, sessionID);
    }

    /**
     * Every public overload passes isRetryRequest false, so a 401 on the first attempt gets
     * exactly one recovery attempt.
     */
    @Deprecated
    public int makeGetRequest(String request, StringBuilder response, String sessionID){
        return makeGetRequest(request, response, sessionID, false);
    }

    @Deprecated
    public int makePostRequest(String request, StringBuilder response, String body, String sessionID){
        return makePostRequest(request, response, body, sessionID, false);
    }

    @Deprecated
    public int makePostRequestWithParams(String request, StringBuilder response, ArrayList<NameValuePair> postParams, String sessionID){
        return makePostRequestWithParams(request, response, postParams, sessionID, false);
    }

    @Deprecated
    public int makePostRequestWithJsonObj(String request, StringBuilder response, JSONObject postParams, String sessionID){
        return makePostRequestWithJsonObj(request, response, postParams, sessionID, false);
    }

    @Deprecated
    public int makePostRequestWithJsonAry(String request, StringBuilder response, JSONArray postParams, String sessionID){
        return makePostRequestWithJsonAry(request, response, postParams, sessionID, false);
    }

    @Deprecated
    public int makePutRequest(String request, StringBuilder response, ArrayList<NameValuePair> postParams, String sessionID){
        return makePutRequest(request, response, postParams, sessionID, false);
    }

    /**
     * Sends the parameters as a URL-encoded query string under a text media type. Unlike the other
     * workers it leaves the URL as given, so after recovery the new id reaches it only through
     * updateRequest (if the old id happens to be in the URL) and through a session_id pair
     * rewritten by updatePostParams.
     */
    @Deprecated
    private int makePutRequest(final String request, final StringBuilder response, ArrayList<NameValuePair> postParams, String sessionID, boolean isRetryRequest){
        long start = System.currentTimeMillis();
        // The -1 is returned untouched when the body cannot be encoded, and in that case no
        // network call is made.
        int statusCode = -1;
        RequestBody requestBody;
        String content = "";

        try {
            content = getQuery(postParams);
            requestBody = RequestBody.create(MediaType.parse("application/text; charset=utf-8"), content);
        } catch (UnsupportedEncodingException e) {
            return statusCode;
        }

        // The chain sets the URL, body, method and callback. The value returned by connect is the
        // status that all the checks below use.
        statusCode = new Connection().url(request).setRequestBody(requestBody).put().setResponseRunnable(new Network.RequestResponseRunnable() {
            @Override
            public void onSuccess(InputStream inputStream) throws IOException {
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                    String responseLine;
                    while ((responseLine = bufferedReader.readLine()) != null) {
                        response.append(responseLine);
                    }
                    inputStream.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                    // Rethrowing after logging lets the read failure leave the callback instead of
                    // returning a partial body silently.
                    throw exception;
                }
            }

            @Override
            public void onError(int statusCode, String statusMessage, InputStream errorStream) throws IOException {
                // The observer runs first and gets the raw error stream, before this callback
                // reads it.
                if(requestResponseRunnable != null) {
                    requestResponseRunnable.onError(statusCode, statusMessage, errorStream);
                }

                try {
                    // A null error stream leaves the builder untouched, so the caller gets the
                    // status code without a body.
                    if (errorStream != null) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));

                        String responseLine;
                        while ((responseLine = bufferedReader.readLine()) != null) {
                            response.append(responseLine);
                        }
                        errorStream.close();
                    }
                } catch (IOException exception) {
                    // Failures while reading the error body are swallowed, so the status code
                    // still reaches the -69 and 401 checks.
                    exception.printStackTrace();
                }
            }
        }).connect();

        // Connection's -69 status triggers the interruption hook; the -69 itself is still returned
        // to the caller.
        if(statusCode == -69){
            handleInterruption();
        }

        // Only the first attempt recovers. The retry made from sessionRecovery passes true, so a
        // second 401 is logged and returned rather than starting another recovery.
        if (statusCode == 401 && !isRetryRequest) {
            try {
                statusCode = sessionRecovery(2, request, response, sessionID, postParams);
            } catch (Exception e) {
                // Any exception during recovery, including one thrown by the retried request,
                // counts as a lost session, and statusCode stays at 401.
                mSessionController.sessionLost();
            }
        } else if (statusCode == 401) {
            Log.e(TAG, "already performed session recovery");
        }

        // The elapsed time includes recovery and retry, because start is taken before the first
        // attempt.
        Log.d(TAG, "*** MakePutRequest - Request: " + request + " | Status Code: " + statusCode + " | ElapsedTime: " +
                (System.currentTimeMillis() - start));

        return statusCode;
    }

    @Deprecated
    private int makeGetRequest(String request, final StringBuilder response, String sessionID, boolean isRetryRequest){
        long start = System.currentTimeMillis();
        int statusCode = -1;

        // The session id goes into the path. A request that already contains the id is left alone,
        // which lets the retry pass the rewritten URL back in without appending the id twice.
        request = appendSessionId(request, sessionID);

        statusCode = new Connection().url(request).get().setResponseRunnable(new Network.RequestResponseRunnable() {
            @Override
            public void onSuccess(InputStream inputStream) throws IOException {
                // Here read errors are not caught, so they leave the callback directly without
                // being logged.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                String responseLine;
                while ((responseLine = bufferedReader.readLine()) != null) {
                    response.append(responseLine);
                }
                inputStream.close();

            }

            @Override
            public void onError(int statusCode, String statusMessage, InputStream errorStream) throws IOException {
                if(requestResponseRunnable != null) {
                    requestResponseRunnable.onError(statusCode, statusMessage, errorStream);
                }

                try {
                    if(errorStream != null){
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));

                        String responseLine;
                        while ((responseLine = bufferedReader.readLine()) != null) {
                            response.append(responseLine);
                        }
                        errorStream.close();
                    }
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }).connect();

        if(statusCode == -69){
            handleInterruption();
        }

        if (statusCode == 401 && !isRetryRequest) {
            try {
                // Recovery code 0 marks a GET, so the retry comes back through this method with
                // isRetryRequest true.
                statusCode = sessionRecovery(0, request, response, sessionID);
            } catch (Exception e) {
                mSessionController.sessionLost();
            }

        } else if (statusCode == 401) {
            Log.e(TAG, "already performed session recovery");
        }

        Log.d(TAG, "*** MakeGetRequest - Request: " + request + " | Status Code: " + statusCode + " | ElapsedTime: " +
                (System.currentTimeMillis() - start));

        return statusCode;
    }

    @Deprecated
    private int makePostRequestWithJsonObj(String request, final StringBuilder response, JSONObject postParams, String sessionID, boolean isRetryRequest){
        long start = System.currentTimeMillis();
        int statusCode = -1;
        request = appendSessionId(request, sessionID);

        // The JSON object is serialised with toString and sent as the raw body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams.toString());

        statusCode = new Connection().url(request).setRequestBody(requestBody).post().setResponseRunnable(new Network.RequestResponseRunnable() {
            @Override
            public void onSuccess(InputStream inputStream) throws IOException {
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                    String responseLine;
                    while ((responseLine = bufferedReader.readLine()) != null) {
                        response.append(responseLine);
                    }
                    inputStream.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                    throw exception;
                }
            }

            @Override
            public void onError(int statusCode, String statusMessage, InputStream errorStream) throws IOException {
                if(requestResponseRunnable != null) {
                    requestResponseRunnable.onError(statusCode, statusMessage, errorStream);
                }
                try {
                    if (errorStream != null) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));

                        String responseLine;
                        while ((responseLine = bufferedReader.readLine()) != null) {
                            response.append(responseLine);
                        }
                        errorStream.close();
                    }
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }).connect();

        if(statusCode == -69){
            handleInterruption();
        }

        if (statusCode == 401 && !isRetryRequest) {
            try {
                // The same JSONObject is resent on retry. Only form parameter lists get their
                // session_id rewritten, so a session id inside this JSON stays as it was.
                statusCode = sessionRecovery(4, request, response, sessionID, postParams);
            } catch (Exception e) {
                mSessionController.sessionLost();
            }
        } else if (statusCode == 401) {
            Log.e(TAG, "already performed session recovery");
        }

        Log.d(TAG, "*** MakePostRequest - Request: " + request + " | Status Code: " + statusCode + " | ElapsedTime: " +
                (System.currentTimeMillis() - start));

        return statusCode;
    }

    /**
     * JSON array variant of makePostRequestWithJsonObj. It uses code 5, and read failures are
     * not logged.
     */
    @Deprecated
    private int makePostRequestWithJsonAry(String request, final StringBuilder response, JSONArray postParams, String sessionID, boolean isRetryRequest){
        long start = System.currentTimeMillis();
        int statusCode = -1;
        request = appendSessionId(request, sessionID);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams.toString());

        statusCode = new Connection().url(request).setRequestBody(requestBody).post().setResponseRunnable(new Network.RequestResponseRunnable() {
            @Override
            public void onSuccess(InputStream inputStream) throws IOException {
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                    String responseLine;
                    while ((responseLine = bufferedReader.readLine()) != null) {
                        response.append(responseLine);
                    }
                    inputStream.close();
                } catch (IOException exception) {
                    throw exception;
                }
            }

            @Override
            public void onError(int statusCode, String statusMessage, InputStream errorStream) throws IOException {
                if(requestResponseRunnable != null) {
                    requestResponseRunnable.onError(statusCode, statusMessage, errorStream);
                }

                try {
                    if (errorStream != null) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));

                        String responseLine;
                        while ((responseLine = bufferedReader.readLine()) != null) {
                            response.append(responseLine);
                        }
                        errorStream.close();
                    }
                } catch (IOException exception) {
                }
            }
        }).connect();

        if(statusCode == -69){
            handleInterruption();
        }

        if (statusCode == 401 && !isRetryRequest) {
            try {
                statusCode = sessionRecovery(5, request, response, sessionID, postParams);
            } catch (Exception e) {
                mSessionController.sessionLost();
            }
        } else if (statusCode == 401) {
            Log.e(TAG, "already performed session recovery");
        }

        Log.d(TAG, "*** MakePostRequest - Request: " + request + " | Status Code: " + statusCode + " | ElapsedTime: " +
                (System.currentTimeMillis() - start));

        return statusCode;
    }

    @Deprecated
    private int makePostRequest(String request, final StringBuilder response, final String body, String sessionID, boolean isRetryRequest){
        long start = System.currentTimeMillis();
        int statusCode = -1;
        request = appendSessionId(request, sessionID);

        // body is sent verbatim as JSON, and recovery code 1 carries this exact string into the
        // retry.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        statusCode = new Connection().url(request).setRequestBody(requestBody).post().setResponseRunnable(new Network.RequestResponseRunnable() {
            @Override
            public void onSuccess(InputStream inputStream) throws IOException {
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                    String responseLine;
                    while ((responseLine = bufferedReader.readLine()) != null) {
                        response.append(responseLine);
                    }
                    inputStream.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                    throw exception;
                }
            }

            @Override
            public void onError(int statusCode, String statusMessage, InputStream errorStream) throws IOException {
                if(requestResponseRunnable != null) {
                    requestResponseRunnable.onError(statusCode, statusMessage, errorStream);
                }

                if (errorStream != null) {
                    try {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));

                        String responseLine;
                        while ((responseLine = bufferedReader.readLine()) != null) {
                            response.append(responseLine);
                        }
                        errorStream.close();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }).connect();

        if(statusCode == -69){
            handleInterruption();
        }

        if (statusCode == 401 && !isRetryRequest) {
            try {
                statusCode = sessionRecovery(1, request, response, body, sessionID);
            } catch (Exception e) {
                mSessionController.sessionLost();
            }
        } else if (statusCode == 401) {
            Log.e(TAG, "already performed session recovery");
        }

        Log.d(TAG, "*** MakePostRequest - Request: " + request + " | Status Code: " + statusCode + " | ElapsedTime: " +
                (System.currentTimeMillis() - start));

        return statusCode;
    }

    @Deprecated
    private int makePostRequestWithParams(String request, final StringBuilder response, ArrayList<NameValuePair> postParams, String sessionID, boolean isRetryRequest){
        long start = System.currentTimeMillis();
        request = appendSessionId(request, sessionID);
        int statusCode = -1;

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        for(NameValuePair postParam: postParams){
            // Each pair becomes one multipart form field. A null value is sent as the literal text
            // "null", not as an empty field.
            builder.addFormDataPart(postParam.getName(), postParam.getValue() != null ? postParam.getValue() : "null");
        }

        RequestBody requestBody = builder.build();

        statusCode = new Connection().url(request).setRequestBody(requestBody).post().setResponseRunnable(new Network.RequestResponseRunnable() {
            @Override
            public void onSuccess(InputStream inputStream) throws IOException {
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                    String responseLine;
                    while ((responseLine = bufferedReader.readLine()) != null) {
                        response.append(responseLine);
                    }
                    inputStream.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                    throw exception;
                }
            }

            @Override
            public void onError(int statusCode, String statusMessage, InputStream errorStream) throws IOException {
                if(requestResponseRunnable != null) {
                    requestResponseRunnable.onError(statusCode, statusMessage, errorStream);
                }

                if (errorStream != null) {
                    try {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));

                        String responseLine;
                        while ((responseLine = bufferedReader.readLine()) != null) {
                            response.append(responseLine);
                        }
                        errorStream.close();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }).connect();

        if(statusCode == -69){
            handleInterruption();
        }

        if (statusCode == 401 && !isRetryRequest) {
            try {
                // Code 3 makes the retry rebuild the multipart body from postParams after
                // updatePostParams has rewritten any session_id pair.
                statusCode = sessionRecovery(3, request, response, sessionID, postParams);
            } catch (Exception e) {
                mSessionController.sessionLost();
            }
        } else if (statusCode == 401) {
            Log.e(TAG, "already performed session recovery");
        }

        Log.d(TAG, "*** MakePostRequest - Request: " + request + " | Status Code: " + statusCode + " | ElapsedTime: " +
                (System.currentTimeMillis() - start));

        return statusCode;
    }

    /**
     * Logs in again with the stored credentials and, on success, reruns the failed request
     * identified by lastRequestCode with the new session id, returning that retry's status.
     * Otherwise it returns 401, or -666 when the user-changed flag is set. The retry reads only
     * the payload argument that matches lastRequestCode, and the overloads below pass null for the
     * others.
     */
    private int sessionRecovery(final int lastRequestCode, String request, StringBuilder response, String body, String oldSessionID, ArrayList<NameValuePair> postParams, JSONObject postParamsJson, JSONArray postParamsJArray) throws Exception {
        Log.e(TAG, "*** Session recovery attempt ***");

        SentryHelper.BreadCrumbBuilder breadCrumbBuilder = new SentryHelper.BreadCrumbBuilder();
        breadCrumbBuilder.add("session recovery");
        // Keeping 401 as the default means the caller still sees the original failure when nothing
        // below succeeds.
        int resultStatusCode = 401;

        if(mUserChanged){
            breadCrumbBuilder.add("user changed - abort");
            mUserChanged = false;
            return -666;    //abort code
        }

        MeaUserManager.UserPreferences userPreferences = MeaUserManager.getInstance().getCurrentUserPreferences();

        // Recovery needs both the stay-logged preference and an active login. The flag term is
        // always true at this point, because the check above has already returned when the flag
        // was set.
        boolean rePossible = userPreferences.getStayLogged() && SessionController.getInstance().isLoggedIn() && (mUserChanged == false ? true : false);

        breadCrumbBuilder.add("recovery possible " + rePossible);

        if(rePossible == true){
            Thread thread = Thread.currentThread();
            // The re-login and the retry run synchronously on the current thread, so its priority
            // is raised before them.
            thread.setPriority(Thread.MAX_PRIORITY);

            // profileRequest returns null when a 200 reply cannot be parsed. That skips both
            // branches below and ends with 401 without calling sessionLost.
            ProfileResponse profileResponse = profileRequest();

            if (profileResponse != null && profileResponse.getError() == null) {
                // The identifier from the login reply is stored in the login data before
                // SessionController.login uses that data.
                mSessionController.getLoginData().setIdentifier(profileResponse.getIdentifier());
                boolean loginSucc = mSessionController.login(mSessionController.getLoginData());

                if (loginSucc) {
                    breadCrumbBuilder.add("recovery success");
                    // The new id is read back from the user preferences once login has succeeded.
                    String newSessionID = userPreferences.getSessionIdentifier();
                    Log.d(TAG, "*** Session recovery | re-login success ***");

                    //update session id in passed request and, if given, also in post parameters
                    request = updateRequest(request, oldSessionID, newSessionID);
                    // The list is updated in place, so the caller's own list also carries the new
                    // session_id afterwards.
                    postParams = updatePostParams(postParams, newSessionID);
                    //store new session id
                    sessionId = newSessionID;

                    Sentry.addBreadcrumb("Network", breadCrumbBuilder.build());

                    //retry http request that caused the recovery with the updated values
                    response.setLength(0);
                    switch (lastRequestCode) {
                        // Codes map as follows: 0 GET, 1 POST with string body, 2 PUT, 3 multipart
                        // POST, 4 JSON object POST, 5 JSON array POST. Any other code falls out of
                        // the switch and the method returns 401. The response builder is cleared
                        // of the 401 body before the retry appends to it.
                        case 0:
                            return makeGetRequest(request, response, newSessionID, true);
                        case 1:
                            return makePostRequest(request, response, body, newSessionID, true);
                        case 2:
                            return makePutRequest(request, response, postParams, newSessionID, true);
                        case 3:
                            return makePostRequestWithParams(request, response, postParams, newSessionID, true);
                        case 4:
                            return makePostRequestWithJsonObj(request, response, postParamsJson, newSessionID, true);
                        case 5:
                            return makePostRequestWithJsonAry(request, response, postParamsJArray, newSessionID, true);
                    }

                } else {
                    Log.e(TAG, "*** Session recovery, re-login failed ***");
                    mSessionController.sessionLost();
                }
            } else if (profileResponse != null && profileResponse.getError().equals(String.valueOf("401"))) {
                Log.e(TAG, "StatusCode: " + profileResponse.getError());
                Log.e(TAG, "*** Session recovery, login request failed ***");
                mSessionController.sessionLost();
            }
        }

        Sentry.addBreadcrumb("Network", breadCrumbBuilder.build());

        // Checked again after the attempt; a set flag replaces the result with the abort code and
        // is then cleared.
        if(mUserChanged){
            mUserChanged = false;
            resultStatusCode = -666;    //abort code
        }
        return resultStatusCode;
    }

    /**
     * Each overload fills the argument slot for its kind of request and passes null for the rest.
     * This form carries the string body for code 1, and the next one carries only the session id
     * for code 0.
     */
    private int sessionRecovery(int lastRequestCode, String request, final StringBuilder response, String body, String sessionID) throws Exception {
        return sessionRecovery(lastRequestCode, request, response, body, sessionID, null, null, null);
    }

    private int sessionRecovery(int lastRequestCode, String request, final StringBuilder response, String sessionID) throws Exception {
        return sessionRecovery(lastRequestCode, request, response, null, sessionID, null, null, null);
    }

    private int sessionRecovery(int lastRequestCode, String request, final StringBuilder response, String sessionID, ArrayList<NameValuePair> postParams) throws Exception {
        return sessionRecovery(lastRequestCode, request, response, null, sessionID, postParams, null, null);
    }

    private int sessionRecovery(int lastRequestCode, String request, final StringBuilder response, String sessionID, JSONObject postParams) throws Exception {
        return sessionRecovery(lastRequestCode, request, response, null, sessionID, null, postParams, null);
    }

    private int sessionRecovery(int lastRequestCode, String request, final StringBuilder response, String sessionID, JSONArray postParams) throws Exception {
        return sessionRecovery(lastRequestCode, request, response, null, sessionID, null, null, postParams);
    }

    /**
     * Logs in with the stored email and password as a multipart POST to /me/login. A 200 reply is
     * parsed into a ProfileResponse. Any other status yields a response whose error holds that
     * status, so 401 gives error "401". A parse failure yields null and sends the exception
     * message to Sentry as a breadcrumb message.
     */
    private ProfileResponse profileRequest() {
        ProfileResponse profileResponse = null;
        StringBuilder responseLogin = new StringBuilder();
        MeaUserManager.UserPreferences userPreferences = MeaUserManager.getInstance().getCurrentUserPreferences();

        ArrayList<NameValuePair> postParams = new ArrayList<>();
        postParams.add(new BasicNameValuePair("username", userPreferences.getUserEmail()));
        postParams.add(new BasicNameValuePair("password", userPreferences.getUserPassword()));

        String request = RequestDefinitions.pageURL + "/conference/api" + "/me/login";
        // A null session id means appendSessionId adds nothing to the URL. isRetryRequest true
        // means a 401 from the login itself cannot start a nested recovery.
        int statusCode = makePostRequestWithParams(request, responseLogin, postParams, null, true);

        if (statusCode == 200) {
            try {
                profileResponse = mMapper.readValue(responseLogin.toString(), ProfileResponse.class);
            } catch (Exception e) {
                SentryHelper.BreadCrumbBuilder breadCrumbBuilder = new SentryHelper.BreadCrumbBuilder();
                breadCrumbBuilder.add(e.getMessage());
                SentryHelper.prepareBreadCrumbMsg(breadCrumbBuilder.build());
            }
        } else {
            profileResponse = new ProfileResponse();
            profileResponse.setError(String.valueOf(statusCode));
        }

        return profileResponse;
    }

    /**
     * Replaces only the first pair named session_id, modifies the given list and returns that same
     * list; a null list passes straight through. Entries up to the match must be
     * BasicNameValuePair, because each one is cast before its name is checked.
     */
    private ArrayList<NameValuePair> updatePostParams(ArrayList<NameValuePair> postParams, String newSessionID) {
        if (postParams != null) {
            for (int IndexForParams = 0; IndexForParams < postParams.size(); IndexForParams++) {
                BasicNameValuePair currentPair = (BasicNameValuePair) postParams.get(IndexForParams);
                if (currentPair.getName().equals("session_id")) {
                    Log.d(TAG, "*** Session ID in post parameters updated ***");
                    postParams.set(IndexForParams, new BasicNameValuePair("session_id", newSessionID));
                    break;
                }
            }
        }
        return postParams;
    }

    /**
     * Replaces every occurrence of the old id with the new one. For example, ".../events/abc" with
     * old "abc" and new "xyz" becomes ".../events/xyz". A null request, or a null or empty id,
     * leaves the request unchanged.
     */
    private String updateRequest(String request, String oldSessionId, String newSessionId) {
        boolean allowUpdate = request != null && oldSessionId != null && !oldSessionId.equals("") && newSessionId != null && !newSessionId.equals("");
        return allowUpdate ? request.replace(oldSessionId, newSessionId) : request;
    }

    @Deprecated
    private String appendSessionId(String request, String sessionID){

        boolean appendConditions = request != null && !request.isEmpty() && sessionID != null
                && !request.contains(sessionID) && !sessionID.isEmpty();

        if(appendConditions){

            if(!request.endsWith("/")){
                request += "/";
            }

            request = request + sessionID;
        }

        return request;
    }

    /**
     * Joins the pairs as name=value separated by &, URL-encoding both parts in UTF-8. A null value
     * is written as an empty value. Example: [("a","b c"),("d",null)] gives "a=b+c&d=", and an
     * empty list gives an empty string.
     */
    private static String getQuery(ArrayList<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        try {
            for(int i=0; i<params.size(); i++) {
                if (params.get(i).getName() != null && params.get(i).getValue() != null) {
                    if (first) {
                        first = false;
                        result.append(URLEncoder.encode(params.get(i).getName(), "UTF-8"));
                        result.append("=");
                        result.append(URLEncoder.encode(params.get(i).getValue(), "UTF-8"));
                    } else {
                        result.append("&");
                        result.append(URLEncoder.encode(params.get(i).getName(), "UTF-8"));
                        result.append("=");
                        result.append(URLEncoder.encode(params.get(i).getValue(), "UTF-8"));
                    }
                } else {
                    if (first) {
                        first = false;
                        result.append(URLEncoder.encode(params.get(i).getName(), "UTF-8"));
                        result.append("=");
                        result.append(URLEncoder.encode("", "UTF-8"));
                    } else {
                        result.append("&");
                        result.append(URLEncoder.encode(params.get(i).getName(), "UTF-8"));
                        result.append("=");
                        result.append(URLEncoder.encode("", "UTF-8"));
                    }
                }
            }
        } catch(UnsupportedEncodingException e) {
            throw e;
        }

        return result.toString();
    }

    /**
     * Fires the interruption callback only when no user change is flagged, and clears the flag in
     * either case. A flagged change therefore suppresses the next interruption notice and no more.
     */
    private void handleInterruption(){
        if(sInterruptionCb != null && !mUserChanged){
            sInterruptionCb.interrupted();
        }

        if(mUserChanged){
            mUserChanged = false;
        }
    }

    @Override
    public void userHasChanged(@NonNull String oldUser, @NonNull String newUser) {

    }

    @Override
    public void profileUpdated(Profile profile) {
        // not using this callback
    }

    @Override
    public void profileGroupsUpdated() {
        // not using this callback
    }
}
