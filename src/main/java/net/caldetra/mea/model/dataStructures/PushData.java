/*
 * Holds one incoming push notification, built from its JSON payload plus the separate message and
 * data strings. Both constructors call the subclass's setType first; in the JSON constructor an
 * inValidPush flag set there stops parsing before any field is read. Chat pushes also get the
 * sender split out of the message, a chat link, extra JSON and a validity check against the
 * logged-in member and that member's chat permission, while news pushes get a link from convention
 * and reference id. The sync flags are set separately through the setters, and needSync reports
 * whether either is on.
 */
package net.caldetra.mea.model.dataStructures;

import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.settings.GlobalPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushData {
    private boolean needOfflineSync;
    private boolean needUserDataSync;
    public NotificationConst.eNotificationType mType;
    public JSONObject mExtraPushDataJson;
    /**
     * Seconds since the epoch at the time this object is built.
     */
    public long timeStamp;
    public String mMessageId;
    public String mTitle;
    public String mOriginMsg;
    public String mMessage;
    public String mMeta;
    public String mText;
    public String mImagePath = null;
    public String mLink;
    public String mData;
    public String mFromId;
    public String mChatId;
    public String mToId;
    public String mReferenceId;
    public Long mNotificationId;
    public Long mConventionId;
    public Long mInstanceId;
    public boolean mToBeSwitch;
    /**
     * Reset before setType; the chat branch may set it again for a wrong recipient or missing chat
     * permission.
     */
    public boolean inValidPush = false;

    public PushData(){
        inValidPush = false;
        setType();
        timeStamp = System.currentTimeMillis() / 1000;
    }

    public PushData(JSONObject jsonPushData, String messagePush, String dataPush){
        this.inValidPush = false;
        this.setType();
        // a push of a type not handled has no mType; it is dropped by the caller
        if (this.inValidPush) {
            return;
        }

        this.mMessageId = jsonPushData.optString("message_id", null);
        // Chat pushes keep the numeric not_id, which is 0 when missing; every other type keeps
        // reference_id, used for the news link.
        if(this.mType.equals(NotificationConst.eNotificationType.CHAT)){
            this.mNotificationId = jsonPushData.optLong("not_id");
        }else {
            mReferenceId = jsonPushData.optString("reference_id");
        }
        this.mChatId = jsonPushData.optString("chat_id", null);

        // A missing convention_id or instance_id becomes -1, and a present but non-numeric one
        // falls back to -1 through optLong's default.
        if(!jsonPushData.has("convention_id")){
            this.mConventionId = (long) -1;
        }else {
            this.mConventionId = jsonPushData.optLong("convention_id", -1);
        }

        if(!jsonPushData.has("instance_id")){
            this.mInstanceId = (long) -1;
        }else {
            this.mInstanceId = jsonPushData.optLong("instance_id", -1);
        }

        this.mMeta = jsonPushData.optString("meta", null);
        this.mFromId = jsonPushData.optString("from_id", null);
        this.mToId = jsonPushData.optString("to_id", null);
        this.mText = jsonPushData.optString("text", null);
        this.mLink = jsonPushData.optString("link", null);
        this.mData = dataPush;
        this.mMessage = messagePush;
        this.mOriginMsg = messagePush;

        timeStamp = System.currentTimeMillis() / 1000;
        // The convention id is never null here, so this is true whenever it differs from the
        // current convention, including -1 for a push without one.
        mToBeSwitch = mConventionId != null && !mConventionId.equals(GlobalPreferences.getInstance().getCurrentConventionLong());

        switch (mType){
            case CHAT:
                // message text follows the first colon; keep colons inside the text
                mMessage = mMessage.split(":", 2)[1];
                // The sender's name is the text before the first colon: its first word becomes the
                // first name, its second word the last name. A one-word name gives an empty last
                // name, while a message without a colon throws above.
                String FullName = messagePush.split(":")[0];
                String[] nameParts = FullName.split(" ");
                String FirstName = nameParts[0];
                String LastName = nameParts.length > 1 ? nameParts[1] : "";

                // The link carries the sender id and the full sender name from before the colon,
                // spaces included.
                this.mLink = "chat-detail/" + this.mFromId + "/" + FullName;
                // greenDAO's unique() returns null when no profile matches and throws when more
                // than one does.
                ConventionProfile conventionProfile = DatabaseController.getDaoSession().getConventionProfileDao().queryBuilder().where(ConventionProfileDao.Properties.Person_id.eq(this.mToId), ConventionProfileDao.Properties.Convention_id.eq(this.mConventionId)).unique();
                // Invalid unless the recipient id is set, a user is logged in as that member, and
                // their profile for this convention has a non-empty chat_allowed other than "no";
                // the checks short-circuit left to right.
                this.inValidPush = this.mToId == null || this.mToId.isEmpty() || !SessionController.getInstance().isLoggedIn() || !SessionController.getInstance().getLoginData().getProfile().getMemberId().equals(this.mToId) || conventionProfile == null || conventionProfile.getChat_allowed() == null || conventionProfile.getChat_allowed().isEmpty() || conventionProfile.getChat_allowed().equals("no");
                mExtraPushDataJson = new JSONObject();
                try {
                    mExtraPushDataJson.put("extra_json_type", this.mType);
                    mExtraPushDataJson.put("chat_id", this.mChatId);
                    mExtraPushDataJson.put("from_id", this.mFromId);
                    mExtraPushDataJson.put("from_firstname", FirstName);
                    mExtraPushDataJson.put("from_lastname", LastName);
                    mExtraPushDataJson.put("to_id", this.mToId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case NEWS:
                // Example: convention 7 and reference "42" give "7/news/42"; without a convention
                // the link starts with "-1".
                this.mLink = this.mConventionId + "/news/" + this.mReferenceId;

                break;
            default:
                break;
        }
    }

    public boolean needOfflineSync(){
        return needOfflineSync;
    }

    public boolean needUserDataSync(){
        return needUserDataSync;
    }

    public void setNeedOfflineSync(boolean pBoolean){
        this.needOfflineSync = pBoolean;
    }

    public void setNeedUserDataSync(boolean pBoolean){
        this.needUserDataSync = pBoolean;
    }

    /**
     * True once either flag has been set; both start false.
     */
    public boolean needSync(){
         return needUserDataSync || needOfflineSync;
    }

    public abstract void setType();
}
