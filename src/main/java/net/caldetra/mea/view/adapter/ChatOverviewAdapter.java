/*
 * Shows one row per Chat in a caller-supplied layout: partner name, formatted timestamp, message
 * text, an unread marker, and the partner's stored photo with a letter tile as placeholder.
 * Tapping a row marks an unread chat read in the database, refreshes the main menu counter, then
 * opens ChatDetailFragment for that partner through ViewController. The list is kept by reference,
 * and count, item and ID lookups return empty values when it is null.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import java.util.Date;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.greenDao.Chat;
import net.caldetra.mea.model.greenDao.ChatDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.fragments.ChatDetailFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;

public class ChatOverviewAdapter extends MeaBaseAdapter {


    private static final String TAG = "ChatOverviewAdapter";

    private List<Chat> mChatList;
    private int mLayoutResourceId;
    private FragmentManager mFragmentManager;
    private LayoutInflater mInflater;
    private ChatDao mChatDao;
    private PersonDao mPersonDao;
    private Activity mActivity;
    private GlobalPreferences mGlobalPreferences = GlobalPreferences.getInstance();
    private MeaColor mColors = MeaColor.getInstance();

    public ChatOverviewAdapter(Activity activity, int layoutResourceId, FragmentManager fragmentManager, List<Chat> data) {
        mChatList = data;
        mLayoutResourceId = layoutResourceId;
        mFragmentManager = fragmentManager;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mChatDao = DatabaseController.getDaoSession().getChatDao();
        mPersonDao = DatabaseController.getDaoSession().getPersonDao();
        mActivity = activity;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return mChatList != null ? mChatList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null list yields a null item.
        return mChatList != null && mChatList.size() >= position ? mChatList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row ID is the chat's message ID, or 0 when the list is null.
        return mChatList != null && mChatList.size() >= position ? mChatList.get(position).getMessageID() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final Chat chat = mChatList.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutResourceId, parent, false);
            // The row background does not depend on the chat, so it is set only when the view is
            // first inflated.
            convertView.setBackgroundColor(this.mColors.getLighterBackgroundColor());

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            viewHolder.newMessage = convertView.findViewById(R.id.newMessageIndicator);
            viewHolder.speakerImage = (RoundedImageViewGlide) convertView.findViewById(R.id.picture);
            viewHolder.counter = (TextView) convertView.findViewById(R.id.ChatOverviewCounterPerPatner);
            viewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrowIcon);
            viewHolder.listEntry  = (RelativeLayout) convertView.findViewById(R.id.listEntryLinLayout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The shown name comes from the related partner entity, while the letter tile and the
        // opened detail screen use the name fields stored on the Chat itself.
        String sName = chat.getPartnerEntity().getFirstname() + " " + chat.getPartnerEntity().getLastname();
        viewHolder.name.setText(sName);
        viewHolder.name.setTextColor(this.mColors.getFontColor());

        // The millisecond timestamp is printed in ORIGIN_DATE_TIME_FORMAT and then converted by
        // Format.convert into the dateTime display form.
        viewHolder.date.setText(Format.convert(Format.ORIGIN_DATE_TIME_FORMAT.format(new Date(chat.getUnix_ts())), Format.eDateTimeFormats.dateTime));
        viewHolder.date.setTextColor(this.mColors.getLighterFontColor());

        viewHolder.text.setText(chat.getText());
        viewHolder.text.setTextColor(this.mColors.getLighterFontColor());
        if (!chat.getReadMsg()) {
            viewHolder.newMessage.setVisibility(View.VISIBLE);
            viewHolder.newMessage.setBackgroundColor(this.mColors.getCorporateLinkColor());
        } else {
            // INVISIBLE keeps the marker's space in the layout, unlike GONE.
            viewHolder.newMessage.setVisibility(View.INVISIBLE);
        }

        // Set Partner icon information
        LetterTileProvider tileProvider = new LetterTileProvider(mActivity);
        Bitmap letter = tileProvider.getLetterTile(chat.getFirstname(), chat.getLastname());

        viewHolder.speakerImage.setBorderColor(this.mColors.getSeparatorColor());

        // Null when no Person row exists for the partner ID.
        String sUrl = getFriendPhotoUrl(chat.getPartner());

        MeaGlide.with(convertView.getContext())
                .load(sUrl)
                .apply(new RequestOptions()
                        .placeholder(new BitmapDrawable(mActivity.getResources(), letter))
                .dontAnimate())
                .into(viewHolder.speakerImage);

        viewHolder.arrowIcon.setColorFilter(this.mColors.getCorporateLinkColor());

        // A new listener is attached on each bind so a recycled row acts on its current position;
        // it reads the chat from mChatList at click time. The read flag is persisted with
        // updateInTx before the menu counter is refreshed, and only when the chat was still
        // unread.
        viewHolder.listEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mChatList.get(position).getReadMsg()) {
                    mChatList.get(position).setReadMsg(true);
                    mChatDao.updateInTx(mChatList.get(position));
                    MainMenuFragment.getInstance().updateMenuCounter();
                }

                ChatDetailFragment fragment = new ChatDetailFragment();
                fragment.setReceiverID(mChatList.get(position).getPartner());
                fragment.setReceiverName(mChatList.get(position).getFirstname() + " " + mChatList.get(position).getLastname());
                fragment.setReceiverFirstName(mChatList.get(position).getFirstname());
                fragment.setReceiverLastName(mChatList.get(position).getLastname());

                ViewController.getInstance().changeFragment(fragment, true, true);
            }
        });

        // The superclass hook runs after the row is fully bound; its return value is not used, and
        // this row view is returned.
        super.getView(position, convertView, parent);
        return convertView;
    }

    /**
     * Returns null when no Person is stored for the member ID, otherwise that record's photo path.
     */
    private String getFriendPhotoUrl(String memberID) {
        String photoUrl = null;
        Person partner = mPersonDao.load(memberID);
        if (partner == null) {
            return null;
        } else {
            photoUrl = partner.getFotoPath();
        }

        return photoUrl;
    }

    static class ViewHolder {
        TextView name;
        TextView date;
        TextView text;
        View newMessage;
        RoundedImageViewGlide speakerImage;
        TextView counter;
        ImageView arrowIcon;
        RelativeLayout listEntry;
    }

}
