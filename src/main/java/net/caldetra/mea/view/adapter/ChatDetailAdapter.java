/*
 * Binds a list of Chat messages to two row layouts, one for messages sent by the logged-in member
 * and one for the other side, chosen by comparing each message's sender ID with the session member
 * ID. The constructor resolves the member's own photo URL and name once, preferring the local
 * Person record over the session profile; the partner's photo is looked up per row, while the
 * partner's name is fixed at construction. addMsg records the index of each appended message so
 * that updateReadStatus can later mark a matching own message read and stop tracking it, and
 * getView colours own bubbles by that read flag. A date header is shown only on a row whose
 * formatted date differs from the previous message's.
 */
package net.caldetra.mea.view.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.Chat;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;

public class ChatDetailAdapter extends ArrayAdapter<Chat> {

    private final Context mContext;

    /**
     * The same list object is handed to the superclass constructor, so messages appended here are
     * in the list the adapter reads.
     */
    private final List<Chat> mMessages;
    private static final String TAG = "ChatDetailAdapter";

    private String mMyID,
                   mFriendFirstName,
                   mFriendLastName,
                   mMyFirstName,
                   mMyLastName,
                   mMyPhotoUrl;

    private LayoutInflater mInflater;
    private PersonDao mPersonDao;
    private GlobalPreferences mGlobalPreferences;
    private MeaColor mColors = MeaColor.getInstance();
    /**
     * Indexes into mMessages of messages appended through addMsg that have not yet been marked
     * read; they are positions, so they stay meaningful only while messages are added at the end
     * and none are removed.
     */
    private List<Integer> mAddedMsg = new ArrayList<>();
    private Profile me;


    public ChatDetailAdapter(Context context, List<Chat> values, String friendFirstName, String friendLastName) {
        super(context, R.layout.item_twitter_even, values);
        this.mContext = context;
        this.mGlobalPreferences = GlobalPreferences.getInstance();
        this.mPersonDao = DatabaseController.getDaoSession().getPersonDao();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.mMessages = values;
        this.me = SessionController.getInstance().getLoginData().getProfile();
        this.mMyID = me.getMemberId();

        this.mFriendFirstName = friendFirstName;
        this.mFriendLastName = friendLastName;

        // Set my icon information
        if(mPersonDao.load(this.mMyID) == null) {
            // With no local Person row, a photo equal to RequestDefinitions.pageURL counts as no
            // photo, so null rather than that URL goes to Glide and the letter tile is used as
            // placeholder.
            if (me.getPhoto() != null && !me.getPhoto().equals(RequestDefinitions.pageURL)) {
                mMyPhotoUrl = me.getPhoto();
            }else{
                mMyPhotoUrl = null;
            }

            mMyFirstName = me.getFirstName();
            mMyLastName = me.getLastName();
        } else {
            // When a Person row exists, its photo path and names win over the session profile.
            mMyPhotoUrl = mPersonDao.load(this.mMyID).getFotoPath();
            mMyFirstName = mPersonDao.load(this.mMyID).getFirstname();
            mMyLastName = mPersonDao.load(this.mMyID).getLastname();
        }
    }

    /**
     * Returns null when no Person is stored for the member ID; otherwise the stored photo path,
     * which may itself be null.
     */
    private String getFriendPhotoUrl(String memberID) {
        String sPhotoUrl;

        Person sPersonPartner = this.mPersonDao.load(memberID);

        if(sPersonPartner ==null) {
            sPhotoUrl = null;
        }else{
            sPhotoUrl = sPersonPartner.getFotoPath();
        }
        return sPhotoUrl;
    }

    public void addMsg(Chat msg) {
        mMessages.add(msg);
        // The new message's index is size minus one after the append; for example with 5 messages
        // already present it lands at index 5, and 5 is recorded.
        mAddedMsg.add(mMessages.size()-1);
    }

    /**
     * Scans only the tracked indexes and marks read the message whose ID equals customMsgId and
     * whose sender is the logged-in member. Matches are gathered in a separate list and removed
     * after the loop, because removing from mAddedMsg inside the for-each would throw
     * ConcurrentModificationException; removed indexes are skipped by later calls.
     */
    public void updateReadStatus(long customMsgId) {
        List<Integer> done = new ArrayList<>();
        for(Integer current: mAddedMsg) {
            if(mMessages.get(current).getMessageID() == customMsgId &&
               mMessages.get(current).getFromID().equals(mMyID)) {
                mMessages.get(current).setReadMsg(true);
                done.add(current);
            }
        }
        mAddedMsg.removeAll(done);
    }

    @Override
    public int getItemViewType(int position) {
        // Own messages are type 0, all others type 1; values must stay below getViewTypeCount so
        // the list recycles a convertView inflated from the matching layout.
        return mMessages.get(position).getFromID().equals(mMyID) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        Chat currentChatDetail = mMessages.get(position);
        String currentMemberId = currentChatDetail.getFromID();
        int type = getItemViewType(position);

        // Inflation and findViewById happen only for a fresh view; a recycled view already has the
        // layout for its type and carries its holder as the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            if (type == 0) {
                convertView = mInflater.inflate(R.layout.item_chat_detail_me, parent, false);
            } else {
                convertView = mInflater.inflate(R.layout.item_chat_detail_receiver, parent, false);
            }

            viewHolder.imageView = (RoundedImageViewGlide) convertView.findViewById(R.id.icon);
            viewHolder.feedText = (TextView) convertView.findViewById(R.id.feedText);
            viewHolder.timeText = convertView.findViewById(R.id.feedTimeText);
            viewHolder.dateText = convertView.findViewById(R.id.date);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        displayImage(currentMemberId, viewHolder.imageView);

        viewHolder.feedText.setText(Utils.prepareContent(currentChatDetail.getText()));
        // Auto-link is turned off and web URLs are added once by Linkify. The movement method is
        // set last, after setTextIsSelectable and Linkify, so LinkToWebView replaces whatever
        // those calls installed and handles link taps.
        viewHolder.feedText.setAutoLinkMask(0);
        viewHolder.feedText.setTextIsSelectable(true);
        Linkify.addLinks(viewHolder.feedText, Linkify.WEB_URLS);
        LinkToWebView linkToWebView = new LinkToWebView(ViewController.getFragmentManager(), "ChatDetail", "ConventionId: " + this.mGlobalPreferences.getCurrentConventionString());
        viewHolder.feedText.setMovementMethod(linkToWebView);


        viewHolder.timeText.setTextColor(this.mColors.getCorporateLinkColor());

        viewHolder.timeText.setText(parseTime(currentChatDetail.getUnix_ts()));

        // Own messages show the corporate link colour with contrast text once read, and a
        // placeholder-grey bubble with normal font colour while unread. Both branches set
        // background, text and link colours, so a recycled row never keeps another message's
        // colours.
        if (type == 0) {
            // Uncolor: If message not read -> uncolored
            if(currentChatDetail.getReadMsg() || !currentChatDetail.getFromID().equals(this.mMyID)) {
                // Apply background description for the row
                viewHolder.feedText.getBackground().setColorFilter(this.mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                viewHolder.feedText.setTextColor(this.mColors.getCorporateContrastColor());
                viewHolder.feedText.setLinkTextColor(this.mColors.getCorporateContrastColor());
            }else{
                viewHolder.feedText.getBackground().setColorFilter(this.mColors.getInputPlaceholderColor(), PorterDuff.Mode.SRC_ATOP);
                viewHolder.feedText.setTextColor(this.mColors.getFontColor());
                viewHolder.feedText.setLinkTextColor(this.mColors.getFontColor());
            }
        } else {
            // Partner messages always get a white bubble and normal font colour.
            viewHolder.feedText.getBackground().setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
            viewHolder.feedText.setTextColor(this.mColors.getFontColor());
        }


        if (isFirstMessageInDay(position, currentChatDetail)) {
            viewHolder.dateText.setTextColor(this.mColors.getCorporateLinkColor());
            viewHolder.dateText.setVisibility(View.VISIBLE);
            viewHolder.dateText.setText(parseChatDate(currentChatDetail.getUnix_ts()));
        } else {
            // GONE, not just hidden, so a recycled row that earlier showed a header takes no
            // space.
            viewHolder.dateText.setVisibility(View.GONE);
        }


        return convertView;
    }

    private void displayImage(String memberId, RoundedImageViewGlide imageView) {
        imageView.setBorderColor(this.mColors.getSeparatorColor());
        imageView.setBorderWidth(0f);
        imageView.setOval(false);
        imageView.setCornerRadius(6);

        LetterTileProvider tileProvider = new LetterTileProvider(mContext);


        if (memberId.equals(mMyID)) {
            MeaGlide.with(mContext)
                    .load(mMyPhotoUrl)
                    .apply(new RequestOptions()
                            .placeholder(new BitmapDrawable(mContext.getResources(), tileProvider.getLetterTile(mMyFirstName, mMyLastName)))
                    .dontAnimate())
                    .into(imageView);
        } else {
            MeaGlide.with(mContext)
                    .load(getFriendPhotoUrl(memberId))
                    .apply(new RequestOptions()
                            .placeholder(new BitmapDrawable(mContext.getResources(), tileProvider.getLetterTile(mFriendFirstName, mFriendLastName)))
                    .dontAnimate())
                    .into(imageView);
        }
    }

    private boolean isFirstMessageInDay(int position, Chat currentChatDetail) {
        // Position 0 always gets a header; any other row gets one when its formatted date string
        // differs from the previous message's. Grouping follows whatever granularity and time zone
        // Format.DATE_FORMAT prints.
        return position <= 0 || !(parseDate(mMessages.get(position - 1).getUnix_ts()).equals(parseDate(currentChatDetail.getUnix_ts())));
    }

    private String parseDate(long unixDate) {
        // The timestamp is taken as milliseconds since the epoch, as Date(long) expects.
        return Format.DATE_FORMAT.format(new Date(unixDate));
    }

    /**
     * Formats the millisecond value with ORIGIN_DATE_TIME_FORMAT, parses it back with the pattern
     * yyyy-MM-dd HH:mm:ss, then prints it with the 24-hour format when the preference is "24" and
     * the English format otherwise. Any exception, including a failed parse, is logged and the raw
     * number is returned as text.
     */
    private String parseTime(long date){
        String s;
        try{
        SimpleDateFormat sourceFormat = Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date d = sourceFormat.parse(Format.ORIGIN_DATE_TIME_FORMAT.format(new Date(date)));
        SimpleDateFormat dstFormat;
        if(this.mGlobalPreferences.getTimeFormat().equals("24")){
            dstFormat = Format.TIME_FORMAT_GER;
        }
        else{
            dstFormat = Format.TIME_FORMAT_ENG;
        }
         s = dstFormat.format(d);
        }
        catch(Exception e){
            Log.e(TAG, "error while parsing time");
            s = String.valueOf(date);
        }
        return s;
    }

    /**
     * Uses the same format-and-reparse round trip as parseTime. Date format "DMY" selects a
     * German-locale month name without day padding; every other value selects English with
     * two-digit days. Only ParseException is caught here, and it falls back to the raw timestamp
     * text.
     */
    private String parseChatDate(long timeStamp){
        String ret = String.valueOf(timeStamp);
        try {
            SimpleDateFormat df;

            SimpleDateFormat sourceFormat = Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

            Date date = sourceFormat.parse(Format.ORIGIN_DATE_TIME_FORMAT.format(new Date(timeStamp)));

            if (this.mGlobalPreferences.getDateFormat().equals("DMY")) {
                df = Format.createSimpleDateFormat("MMMM d, yyyy", Locale.GERMAN);
            } else {
                df = Format.createSimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
            }

            ret = df.format(date);
        } catch (ParseException e) {
            net.caldetra.mea.util.Log.w(TAG, "Can not parse timestamp: " + e.getMessage());
            ret = String.valueOf(timeStamp);
        }

        return ret;

    }

    /**
     * Child views looked up once per inflated row and kept in the row's tag so rebinding skips
     * findViewById.
     */
    static class ViewHolder {
        RoundedImageViewGlide imageView;
        TextView feedText;
        TextView timeText;
        TextView dateText;
    }
}
