/*
 * Syncs the user's per-convention data with the server in the background and imports what the
 * server sends back. doInBackground takes the first ParamsContainer and either POSTs locally
 * changed items or sends a GET. For a POST, each ParamsDataContainer becomes one JSON array keyed
 * by its data type. When the server answers with HTTP 200, importUserDataObjects parses each
 * section of the response's "data" object into lists and hands them to the query classes.
 * onPostExecute then resets the sync state in GlobalPreferences and refreshes the main menu
 * counters. The url, sessionId, currentConventionId and connection fields inherited from
 * BaseRequest are used, and url is appended to rather than reset.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.caldetra.mea.controll.GamificationController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.database.customQueries.EventRatingQueries;
import net.caldetra.mea.database.customQueries.ExhibitorQueries;
import net.caldetra.mea.database.customQueries.LocationsQueries;
import net.caldetra.mea.database.customQueries.NewsQueries;
import net.caldetra.mea.database.customQueries.NoteQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.database.customQueries.QuizQueries;
import net.caldetra.mea.database.customQueries.ReminderQueries;
import net.caldetra.mea.database.customQueries.UserQueries;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.model.RequestMapperObjects.RankingProfileEntity;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.EventRating;
import net.caldetra.mea.model.greenDao.Note;
import net.caldetra.mea.model.greenDao.Quiz;
import net.caldetra.mea.model.greenDao.Reminder;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.fragments.MainMenuFragment;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * This object establishes request to get actual userdata from the server
 * and pass them to the importer after a successful json response from the
 * server was received.<br>
 * This will be requested with a GET or POST. The data list contains all
 * userdata objects with the corresponding action type (add/remove).
 * </p>
 *
 */
public abstract class UserDataRequest extends BaseRequest<UserDataRequest.ParamsContainer, Void, Integer> {
    private final static String TAG = UserDataRequest.class.getSimpleName();

    private final static String GUEST = "mea-guest";

    /**
     * The enum constant names, "add" and "remove", are written straight into the "action" fields
     * through toString(). Only the appointments section maps remove to "delete".
     */
    public enum eActionType{
        add,
        remove
    }

    /**
     * Selects which branch builds a section of the POST body. The JSON key is not always the
     * constant name: person becomes "person_favorites", exhibitor "exhibitor_favorites", readNews
     * "read_news", rating "ratings" and reminder "reminders".
     */
    public enum eDataType{
        appointments,
        blocks,
        person,
        exhibitor,
        notes,
        readNews,
        rating,
        reminder
    }

    /**
     * Passes the indicator settings through to BaseRequest, together with a fixed 0.5f argument.
     */
    public UserDataRequest(@NonNull eIndicator indicator, @NonNull String indicatorText, @NonNull Boolean ignoreMinTime) {
        super(indicator,indicatorText,ignoreMinTime,0.5f);
    }

    /**
     * One section of the POST body. The key type of the map must fit the data type: CustomEvent
     * for appointments, Note for notes, EventRating for rating and Reminder for reminder. For
     * blocks, person and exhibitor the keys are ids that are sent via toString(). Any other key
     * type throws ClassCastException during the build, and only JSONException is caught there.
     */
    public static class ParamsDataContainer{
        private eDataType mDataType; // identifies this data map in the post request
        // contains map with all objects and their action
        private HashMap<Object,eActionType> mData;

        /**
         * The map is a HashMap, so each object carries exactly one action and the order of the
         * entries in the resulting JSON array is not defined.
         */
        public ParamsDataContainer(eDataType data_type, HashMap<Object,eActionType> data){
            this.mDataType = data_type;
            this.mData = data;
        }

        public eDataType getDataType() {
            return mDataType;
        }

        public HashMap<Object, eActionType> getData() {
            return mData;
        }
    }

    /**
     * <p>
     *     This object is used as parameter to pass
     *     a List of {@link ParamsDataContainer} that contains
     *     the objects to post to the server.
     * </p>
     */
    public static class ParamsContainer {

        /**
         * May be null. A POST then returns -1 before any network call, while a GET never reads
         * this list.
         */
        private List<ParamsDataContainer> mDataMap;
        private eReqType mReqType;

        public ParamsContainer(@Nullable List<ParamsDataContainer> params, @NonNull eReqType reqType){
            this.mDataMap = params;
            this.mReqType = reqType;
        }

        public List<ParamsDataContainer> getParams(){
            return this.mDataMap;
        }

        public eReqType getRequestType() {
            return mReqType;
        }
    }

    /**
     * Returns -100 when there is no network and -1 when a precondition fails or a POST has no
     * list. Otherwise it returns the HTTP status from connect(). A 200 additionally triggers the
     * import of the response body into the local database.
     */
    @Override
    protected Integer doInBackground(@NonNull ParamsContainer... params) {
        super.doInBackground(params);

        // Stays -1 when the session, convention or parameter checks below fail, so callers get -1
        // without any request being sent.
        Integer reqResponse = -1;

        // Without a connection nothing is built or sent, and -100 lets the caller tell this case
        // apart from other failures.
        if(!MeaConnectionManager.getInstance().isNetworkConnected()){
            Log.e(TAG, "no inet for you");
            reqResponse = -100;
        }else if(params.length != 0 &&   ( params.length <= 0 || params[0] != null)&&  SessionController.getInstance().isLoggedIn() && !GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {

            // Reached only with a non-null first parameter, a logged-in session and a non-empty
            // current convention string. Only params[0] is used; any further parameters are
            // ignored.
            reqResponse = -1;

            // building correct url for request
            url += "/user-data/" + super.currentConventionId;

            // saves serverresponse after request
            final StringBuilder mResponse = new StringBuilder();

            // trying to request user data depending on the incoming request type
            switch (params[0].getRequestType()){
                // Builds one JSON object whose keys are section names and whose values are arrays
                // of changed items, then sends it as the request body.
                case POST:
                    // Returns before the url is extended or any request is made.
                    if(params[0].getParams() == null) {
                        return -1;
                    }
                    // convert list of edited object from given hashmap to jsonobject
                    JSONObject postParams = new JSONObject();
                    // Set by every case of the switch, so each section is stored under its own
                    // key. If two containers share a data type, the later put replaces the earlier
                    // array under that key.
                    String identifier = "";

                    // for each hashmap to extract objects and it's action
                    for (ParamsDataContainer current : params[0].getParams()) {
                        // create JSONArray to fill with object it's actions
                        JSONArray jsonArray = new JSONArray();

                        // A JSONException stops filling the current array, but the part already
                        // filled is still put under the section's key below.
                        try {
                            // object has to be decomposed and reconstructed to JSONObject
                            switch (current.getDataType()) {
                                // Appointments carry a full payload for add or update. A removal
                                // sends only the action, the timestamp and, for non-temporary
                                // events, the id.
                                case appointments:
                                    Log.w(TAG, "appointments");
                                    int deleteCounter = 0;
                                    int counter = 0;
                                    identifier = eDataType.appointments.name();
                                    // add object to jsonarray
                                    for (Map.Entry<Object, eActionType> currentObject : current.getData().entrySet()) {
                                        // extract CustomEvent object and convert it to JSONObject
                                        CustomEvent customEvent = ((CustomEvent) currentObject.getKey());
                                        JSONObject jsonData = new JSONObject();

                                        // A temporary event has no server id yet, so it is sent as
                                        // "add" without appointment_id; a non-temporary one is
                                        // sent as "update" with its id. A remove entry always
                                        // becomes "delete", whether or not the event is temporary.
                                        boolean isTemp = customEvent.getIsTemp();

                                        jsonData.put("action", currentObject.getValue().toString().equals("remove") ? "delete" : (isTemp ? "add" : "update"));
                                        jsonData.put("modified_unix_ts", customEvent.getModifiedUnixTs());
                                        if(!isTemp){
                                            jsonData.put("appointment_id", customEvent.getId());
                                        }

                                        if (currentObject.getValue().toString().equals("remove")) {
                                            jsonArray.put(jsonData);
                                            deleteCounter = deleteCounter + 1;
                                        } else {
                                            counter = counter + 1;
                                            jsonData.put("day_id", customEvent.getDayId());
                                            jsonData.put("start", customEvent.getStart());
                                            // JSONObject.put with a null value removes the key, so
                                            // JSONObject.NULL keeps "end" in the payload as an
                                            // explicit JSON null.
                                            jsonData.put("end", customEvent.getEnd() == null ? JSONObject.NULL : customEvent.getEnd());
                                            jsonData.put("title", customEvent.getTitle());
                                            jsonData.put("text", customEvent.getDescription());
                                            jsonArray.put(jsonData);
                                        }
                                    }
                                    Log.e(TAG, "appointments to delete " + deleteCounter);
                                    Log.e(TAG, "appointments to sync " + counter);
                                    break;
                                case blocks:
                                    identifier = eDataType.blocks.name();
                                    for (Map.Entry<Object, eActionType> currentObject : current.getData().entrySet()) {
                                        JSONObject jsonData = new JSONObject();
                                        // The block id is sent as the string form of the map key,
                                        // paired with the plain action name.
                                        jsonData.put("block_id", currentObject.getKey().toString());
                                        jsonData.put("action", currentObject.getValue().toString());
                                        jsonArray.put(jsonData);
                                    }
                                    break;
                                case person:
                                    // Yields "person_favorites", the same key that
                                    // importUserDataObjects reads back from the response.
                                    identifier = eDataType.person.name()+ "_favorites";
                                    for (Map.Entry<Object, eActionType> currentObject : current.getData().entrySet()) {
                                        JSONObject jsonData = new JSONObject();
                                        jsonData.put("person_id", currentObject.getKey().toString());
                                        jsonData.put("action", currentObject.getValue().toString());
                                        jsonArray.put(jsonData);
                                    }
                                    break;
                                case exhibitor:
                                    identifier = eDataType.exhibitor.name()+ "_favorites";
                                    for (Map.Entry<Object, eActionType> currentObject : current.getData().entrySet()) {
                                        JSONObject jsonData = new JSONObject();
                                        jsonData.put("exhibitor_id", currentObject.getKey().toString());
                                        jsonData.put("action", currentObject.getValue().toString());
                                        jsonArray.put(jsonData);
                                    }
                                    break;
                                case readNews:
                                    // Read news is sent as a flat array of the map keys; the
                                    // actions in the map are not sent for this section.
                                    identifier = "read_news";
                                    for (Object currentObject : current.getData().keySet()) {
                                        JSONArray readNewsArray = new JSONArray();
                                        readNewsArray.put(currentObject);
                                        jsonArray.put(currentObject);
                                    }
                                    break;
                                case notes:
                                    identifier = eDataType.notes.name();
                                    for (Map.Entry<Object, eActionType> currentObject : current.getData().entrySet()) {
                                        JSONObject jsonData = new JSONObject();
                                        // Each note is tied to an event id and sent with its text,
                                        // its modification timestamp and the action.
                                        Note note = (Note) currentObject.getKey();
                                        jsonData.put("event_id", note.getEvent_id());
                                        jsonData.put("modified_unix_ts", note.getModifiedUnixTS());
                                        jsonData.put("text", note.getText());
                                        jsonData.put("action", currentObject.getValue().toString());
                                        jsonArray.put(jsonData);
                                    }
                                    break;
                                case rating:
                                    // Ratings carry no action field, so every entry is sent as the
                                    // current rating for its event.
                                    identifier = "ratings";
                                    for (Map.Entry<Object, eActionType> currentObj : current.getData().entrySet()) {
                                        JSONObject jsonData = new JSONObject();
                                        EventRating eventRating = (EventRating) currentObj.getKey();
                                        jsonData.put("event_id", eventRating.getEventId());
                                        jsonData.put("er_rating", eventRating.getRate());
                                        jsonArray.put(jsonData);
                                    }
                                    break;
                                case reminder:
                                    identifier = "reminders";
                                    Log.w(TAG, "processing reminders " + current.getData().size());
                                    for (Map.Entry<Object, eActionType> currentObj : current.getData().entrySet()) {
                                        JSONObject jsonData = new JSONObject();
                                        Reminder reminder = (Reminder) currentObj.getKey();
                                        jsonData.put("remind_span", reminder.getRemindSpan());

                                        // check if we have to set block id or customEvent id
                                        if(reminder.getBlock_id() != null && reminder.getBlock_id() != 0) {
                                            jsonData.put("block_id", reminder.getBlock_id());
                                        }else if(reminder.getCustomEvent_id() != null && reminder.getCustomEvent_id() != 0){
                                            jsonData.put("individual_appointments_id", reminder.getCustomEvent_id());
                                        }else{
                                            Log.e(TAG, "skip reminder sync cause no block or custom event is related to it");
                                            // A reminder with neither id is left out of the array
                                            // entirely instead of being sent without a target.
                                            continue;
                                        }
                                        jsonData.put("action", currentObj.getValue().toString());
                                        jsonArray.put(jsonData);
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "error while creating json payload");
                        }

                        try {
                            // Stores the section even when it is empty, so the server receives an
                            // empty array for that type.
                            postParams.put(identifier, jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    if (super.sessionId != null) {
                        // The session id follows the convention id, giving the path
                        // /user-data/<convention>/<session>.
                        url += "/" + sessionId;
                    }

                    // perform http post request
                    reqResponse = connection
                            .url(url)
                            .setRequestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams.toString()))
                            .setResponseRunnable(new Network.ResponseRunnable() {
                                @Override
                                public void onSuccess(String res) {
                                    // The import below reads mResponse right after connect()
                                    // returns, so this callback must already have appended the
                                    // body by then.
                                    mResponse.append(res);
                                }

                                @Override
                                public void onError(int errorCode, String msg, String optional) {
                                    // Hands errors to the shared BaseRequest handling; the status
                                    // code returned by connect() still decides whether an import
                                    // runs.
                                    UserDataRequest.super.onError(errorCode, msg, optional);
                                }
                            })
                            .post()
                            .connect();
                    break;
                // A GET sends no body, so the data list of the parameter container is not read on
                // this path.
                case GET:
                    if (super.sessionId != null) {
                        url += "/" + sessionId;
                    }
                    // perform http get request
                    reqResponse = connection
                            .url(url)
                            .setResponseRunnable(new Network.ResponseRunnable() {
                                @Override
                                public void onSuccess(String res) {
                                    mResponse.append(res);
                                }

                                @Override
                                public void onError(int errorCode, String msg, String optional) {
                                    UserDataRequest.super.onError(errorCode, msg, optional);
                                }
                            })
                            .get()
                            .connect();
                    break;
            }

            Log.d(TAG,"UserDataReq - " + reqResponse);

            // parse json payload and pass it to the importer
            if (reqResponse == 200) {
                try {
                    long start = System.currentTimeMillis();
                    importUserDataObjects(mResponse.toString());
                    Log.d(TAG,"UserData import: " + (System.currentTimeMillis() - start) + "ms");
                } catch (Exception e) {
                    Log.e(TAG, "error while extracting the received json payload");
                }
            }
        }

        return reqResponse;
    }

    /**
     * Runs for every result, including -100 and -1, so the sync state is reset even when nothing
     * was sent.
     */
    @Override
    protected void onPostExecute(Integer integer) {
        Log.d(TAG,"onPostExecute");

        super.onPostExecute(integer);

        // reset the user data sync
        GlobalPreferences.getInstance().resetUserDataSync();

        // after the userdatasync the main menu's counters have to be updated
        if(MainMenuFragment.isMainMenuFragmentInitialized()){
            // Guarded so that the counters are only updated when the main menu fragment has been
            // created.
            MainMenuFragment.getInstance().updateMenuCounter();
        }
    }

    /**
     * Parses every section of the response first and only then calls the query classes, so a parse
     * failure leaves the database untouched. The ranking profile is the exception, since it is
     * handed to GamificationController while parsing. A JSONException is caught here. Other
     * exceptions, such as the NullPointerException thrown when a section is missing and
     * optJSONArray returns null, propagate to the catch in doInBackground.
     */
    private void importUserDataObjects(String result) {
        try {
            JSONObject object = new JSONObject(result);

            // Defaults to 0 when absent. The value is only saved after all database updates have
            // finished.
            long unixTs = object.optLong("unix_ts", 0);

            // Used as the owner of imported reminders, ratings and the ranking profile. It
            // defaults to an empty string when absent.
            String personId = object.optString("person_id", "");

            // Defaults to 0 when absent. The value is stamped on the imported entities and passed
            // to the update calls.
            long conventionId = object.optLong("convention_id", 0);

            JSONObject data = object.optJSONObject("data");

            //region parse myplanner
            JSONArray blockData = data.optJSONArray("blocks");
            List<String> blockList = new ArrayList<>();
            for (int i =0; i < blockData.length(); i++){
                // Array entries are stored through toString(), so numeric ids become strings such
                // as "17".
                String currentBlockId = blockData.get(i).toString();
                blockList.add(currentBlockId);
            }
            //endregion

            //region parse my exhibitor
            JSONArray exhibitorFavData = data.optJSONArray("exhibitor_favorites");
            List<String> exhibitorFavList = new ArrayList<>();
            for (int i =0; i < exhibitorFavData.length(); i++){
                String currentExhibitorId = exhibitorFavData.get(i).toString();
                exhibitorFavList.add(currentExhibitorId);
            }
            //endregion

            //region parse my readnews
            JSONArray newsReadData = data.optJSONArray("read_news");
            List<String> newsReadList = new ArrayList<>();
            for (int i =0; i < newsReadData.length(); i++){
                String currentNewsId = newsReadData.get(i).toString();
                newsReadList.add(currentNewsId);
            }
            //endregion

            //region parse mypersons
            JSONArray personFavData = data.optJSONArray("person_favorites");
            List<String> personFavList = new ArrayList<>();
            for (int i =0; i < personFavData.length(); i++){
                String currentPersonId = personFavData.get(i).toString();
                personFavList.add(currentPersonId);
            }
            //endregion

            //region parse mynotes
            JSONArray notesData = data.optJSONArray("notes");
            List<Note> noteList = new ArrayList<>();
            for (int i =0; i < notesData.length(); i++){
                // Each entry must be a JSON object; any other element makes this cast throw
                // ClassCastException.
                JSONObject noteObject = (JSONObject) notesData.get(i);
                // optLong yields 0 when a field is missing or not numeric, so a note without
                // event_id is imported with event id 0.
                long noteEventId = noteObject.optLong("event_id");
                long noteModifiedTS = noteObject.optLong("modified_unix_ts");
                String noteText = noteObject.optString("text");

                Note note = new Note();
                note.setEvent_id(noteEventId);
                note.setConvention_id(conventionId);
                note.setModifiedUnixTS(noteModifiedTS);
                note.setText(noteText);
                noteList.add(note);
            }
            //endregion

            //region parse my reminders
            JSONArray reminderData = data.optJSONArray("reminders");
            List<Reminder> reminderList = new ArrayList<>();
            for (int i =0; i < reminderData.length(); i++){
                JSONObject reminderObject = (JSONObject) reminderData.get(i);
                long reminderId = reminderObject.optLong("reminder_id");
                // Stays null when block_id is absent or JSON null, so the reminder gets null
                // rather than the 0 that optLong would return.
                Long reminderBlockId = null;
                if(reminderObject.has("block_id") && !reminderObject.isNull("block_id")){
                    reminderBlockId = reminderObject.optLong("block_id");
                }
                Long reminderCustomEventId = null;
                if(reminderObject.has("individual_appointments_id") && !reminderObject.isNull("individual_appointments_id")){
                    reminderCustomEventId = reminderObject.optLong("individual_appointments_id");
                }
                int reminderSpan = reminderObject.optInt("remind_span");

                Reminder reminder = new Reminder(reminderId);
                reminder.setBlock_id(reminderBlockId);
                reminder.setCustomEvent_id(reminderCustomEventId);
                reminder.setRemindSpan(reminderSpan);
                reminder.setConvention_id(conventionId);
                reminder.setPerson_id(personId);
                // Reminders coming from the server are stored as not deleted and not needing sync,
                // so they are not sent back on the next POST.
                reminder.setDeleted(false);
                reminder.setNeedSync(false);

                reminderList.add(reminder);
            }
            //endregion

            //region parse my mylocationvisits
            JSONArray locationData = data.optJSONArray("location_visits");
            List<String> locationList = new ArrayList<>();
            for (int i =0; i < locationData.length(); i++){
                String currentLocationId = locationData.get(i).toString();
                locationList.add(currentLocationId);
            }
            //endregion

            //region parse my quiz
            JSONArray quizData = data.optJSONArray("quiz");
            List<Quiz> quizList = new ArrayList<>();
            for (int i =0; i < quizData.length(); i++){
                JSONObject quizObject = (JSONObject) quizData.get(i);
                long quizId = quizObject.optLong("quiz_id");
                boolean finished = quizObject.optBoolean("finished");
                JSONArray quizResults = quizObject.optJSONArray("results");
                // Collects the correctness flags as comma-separated text. For example, results
                // true, false, true give "true,false,true," and the trailing comma is cut off
                // below. An empty results array leaves the text as "".
                String answeredList = "";
                for(int j = 0; j < quizResults.length(); j++){
                    JSONObject quizResultObject = (JSONObject) quizResults.get(j);
                    JSONObject quizResultAnswer = quizResultObject.optJSONObject("answer");
                    boolean isCorrect = quizResultAnswer.optBoolean("correct", false);
                    answeredList += isCorrect + ",";
                }
                if(answeredList.length() > 0){
                    answeredList = (String) answeredList.subSequence(0, answeredList.length() - 1);
                }

                Quiz quiz = new Quiz(quizId);
                quiz.setConvention_id(conventionId);
                quiz.setFinished(finished);
                quiz.setUserdata(answeredList);
                quizList.add(quiz);
            }
            //endregion

            //region parse my custom events (appointments)
            JSONArray appointmentData = data.optJSONArray("appointments");
            List<CustomEvent> appointmentList = new ArrayList<>();
            for (int i =0; i < appointmentData.length(); i++){
                JSONObject appointmentObject = (JSONObject) appointmentData.get(i);
                long appointmentId = appointmentObject.optLong("appointment_id");
                long appointmentDayId = appointmentObject.optLong("day_id");
                String appointmentTitle = appointmentObject.optString("title");
                String appointmentText = appointmentObject.optString("text");
                String appointmentStart = appointmentObject.optString("start");
                // An explicit JSON null gives a null end; a missing key gives "" through the
                // optString default; any other value is read as a string. For example,
                // {"end":null} yields null, and an object without "end" yields "".
                String appointmentEnd = appointmentObject.has("end") && appointmentObject.isNull("end") ? null : appointmentObject.optString("end", "");
                // Read as a string, although the POST sends getModifiedUnixTs() as whatever type
                // that getter returns.
                String appointmentModifiedTS = appointmentObject.optString("modified_unix_ts");

                CustomEvent customEvent = new CustomEvent(appointmentId);
                customEvent.setDayId(appointmentDayId);
                customEvent.setTitle(appointmentTitle);
                customEvent.setDescription(appointmentText);
                customEvent.setStart(appointmentStart);
                customEvent.setEnd(appointmentEnd);
                customEvent.setModifiedUnixTs(appointmentModifiedTS);
                customEvent.setConvention_id(conventionId);
                appointmentList.add(customEvent);
            }
            //endregion

            //region parse my ratings
            JSONArray ratingData = data.optJSONArray("ratings");
            List<EventRating> ratingList = new ArrayList<>();
            for (int i =0; i < ratingData.length(); i++){
                JSONObject ratingObject = (JSONObject) ratingData.get(i);
                // Missing fields default to 0 through optLong and optInt, so such an entry is
                // imported with event 0 and rating 0.
                long eventId = ratingObject.optLong("event_id");
                int rating = ratingObject.optInt("er_rating");

                EventRating eventRating = new EventRating();
                eventRating.setEventId(eventId);
                eventRating.setRate(rating);
                eventRating.setConvention_id(conventionId);
                eventRating.setUserId(personId);
                ratingList.add(eventRating);
            }
            //endregion

            //region parse bookings
            JSONArray bookingData = data.optJSONArray("bookings");
            List<String> bookingList = new ArrayList<>();
            for (int i =0; i < bookingData.length(); i++){
                // Booking entries are plain ids, converted to strings the same way as the block
                // ids above.
                String currentBlockId = bookingData.get(i).toString();
                bookingList.add(currentBlockId);
            }
            //endregion

            //region parse ranking profile
            if(GlobalPreferences.getInstance().isRankingEnabled()) {
                JSONObject profileObject = object.optJSONObject("profile");

                if (profileObject != null) {
                    int personScore = profileObject.optInt("person_score");
                    int personRank = profileObject.optInt("person_rank");
                    boolean gamificationNotification = profileObject.optBoolean("gamification_notification");

                    RankingProfileEntity rankingProfileEntity = new RankingProfileEntity();
                    rankingProfileEntity.setConventionId(conventionId);
                    rankingProfileEntity.setPersonId(personId);
                    rankingProfileEntity.setRank(personRank);
                    rankingProfileEntity.setScore(personScore);
                    rankingProfileEntity.setFirstGamificationPoints(gamificationNotification);

                    GamificationController.handleRankingProfile(rankingProfileEntity);
                }
            }

            //endregion

            UserQueries.getInstance().updateMyPlanner(blockList, conventionId);
            UserQueries.getInstance().updateCustomEvents(appointmentList, conventionId);
            ExhibitorQueries.getsInstance().updateMyExhibitor(exhibitorFavList, conventionId);
            NewsQueries.getInstance().markNewsAsRead(newsReadList, conventionId);
            new PersonQueries().updateMyPersonFavs(personFavList);
            NoteQueries.getInstance().updateMyNotes(noteList, conventionId);
            LocationsQueries.getInstance().updateMyLocationVisits(locationList, conventionId);
            QuizQueries.getInstance().updateQuizUserdata(quizList);
            new EventRatingQueries().updateUserEventRatingsFromSync(ratingList);
            ReminderQueries.getInstance().importRemindersFromUserSync(reminderList);
            UserQueries.getInstance().updateBookings(bookingList, conventionId);

            // Runs last, keyed by the convention id as a string, so the timestamp is only saved
            // when every update above completed without throwing.
            GlobalPreferences.getInstance().setUserDataTimestamp(unixTs, String.valueOf(conventionId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
