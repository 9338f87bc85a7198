/*
 * Renders a fixed array of Twitter messages as list rows that alternate between an even and an odd
 * layout. Each row shows the message as HTML with tappable links, the author name with the post
 * time formatted for the 12- or 24-hour setting, and the author image loaded by Glide into a
 * rounded view. Colors come from the shared MeaColor instance.
 */
package net.caldetra.mea.view.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import java.util.Date;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.model.entity.twitter.TwitterMessage;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;

/**
 * The Class TwitterFeedAdapter.
 */
public class TwitterFeedAdapter extends ArrayAdapter<TwitterMessage> {
    private static final String TAG = TwitterFeedAdapter.class.getSimpleName();

	/** The m feeds. */
	private final TwitterMessage[] mFeeds;

    /** The m inflater. */
    private LayoutInflater mInflater;

	/** The m global preferences. */
	private GlobalPreferences mGlobalPreferences;
	
	/** The m colors. */
	private MeaColor mColors;

	/**
	 * Instantiates a new twitter feed adapter.
	 *
	 * @param context the context
	 * @param values the values
	 */
	public TwitterFeedAdapter(Context context, TwitterMessage[] values) {
		// Passing the array to ArrayAdapter makes its getCount match mFeeds, so every position
		// getView receives indexes mFeeds.
		super(context, R.layout.item_twitter_even, values);
		mFeeds = values;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mGlobalPreferences = GlobalPreferences.getInstance();
		mColors = MeaColor.getInstance();

	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;

		// A new row is inflated on each call, ignoring convertView, so an even-position layout is
		// never reused for an odd position. Position 0 uses the even layout and position 1 the odd
		// one.
		if(position%2 == 0) {
			rowView = mInflater.inflate(R.layout.item_twitter_even, parent, false);
		} else {
			rowView = mInflater.inflate(R.layout.item_twitter_odd, parent, false);
		}

		TextView msg = (TextView) rowView.findViewById(R.id.feedText);
		msg.setTextColor(mColors.getFontColor());
        msg.setBackgroundColor(mColors.getLighterBackgroundColor());
		// Message text is parsed as HTML, and LinkMovementMethod below makes its links clickable.
		Spanned spanned = Html.fromHtml(mFeeds[position].getText());
		msg.setText(spanned);
		msg.setLinkTextColor(mColors.getCorporateLinkColor());
		msg.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView timestamp = (TextView) rowView
				.findViewById(R.id.feedTimeText);
		timestamp.setTextColor(mColors.getLighterFontColor());
		
		Date date = null;
		String postTimeStamp = "";
		if(mFeeds[position] != null) {
			date = new Date(mFeeds[position].getUnixTs());
		}

		if(date != null) {
			try {
				// A setting of "24" gives e.g. "14:05:09". Any other value gives e.g. "2:05:09
				// PM".
				if(mGlobalPreferences.getTimeFormat().equals("24")) {
                    postTimeStamp = Format.createSimpleDateFormat("HH:mm:ss", Locale.GERMAN).format(date);
				} else {
                    postTimeStamp = Format.createSimpleDateFormat("h:mm:ss a", Locale.ENGLISH).format(date);
				}
			} catch(Exception e) {
                Log.e(TAG,"error while parsing date");
				postTimeStamp = mFeeds[position].getTime();
			}
		}
		
		// Row subtitle is "<user name>, <time>". The time stays empty when no date was built.
		timestamp.setText(mFeeds[position].getUser().getName() + ", " + postTimeStamp);	

        RoundedImageViewGlide imageView = (RoundedImageViewGlide) rowView.findViewById(R.id.icon);

        imageView.setBorderColor(mColors.getSeparatorColor());

		MeaGlide.with(rowView.getContext())
				.load(mFeeds[position].getUser().getImage())
				.apply(new RequestOptions()
                            .dontAnimate())
				.into(imageView);		

		return rowView;
	}
	
}
