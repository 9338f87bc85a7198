package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.NewsQueries;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.model.greenDao.NewsDao;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.fragments.NewsDetailsFragment;

// Adapter to display News
public class NewsListViewAdapter extends MeaBaseAdapter {

	private List<News> mNewsList;
	private Activity mActivity;
	private GlobalPreferences mGlobalPreferences;
	private NewsDao mNewsDao;
	private int mMaxHeight;

	private MeaColor mColors;

	public NewsListViewAdapter(Activity activity) {
		mActivity = activity;
		mGlobalPreferences = GlobalPreferences.getInstance();
		mColors = MeaColor.getInstance();
		mNewsList = new ArrayList<>();
		mNewsDao = DatabaseController.getDaoSession().getNewsDao();
		// Integer division comes first, so a width of 1000 gives 333*2 = 666 and 1080 gives 720.
		mMaxHeight = AppSettings.screenWidth/3*2;

		refreshData();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		final News news = mNewsList.get(position);

		if(convertView == null){
			LayoutInflater inflater = mActivity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.item_news, parent, false);
			holder = new ViewHolder();

			holder.stickyIcon = (ImageView) convertView.findViewById(R.id.stickyIcon);
			holder.unreadIcon = (View) convertView.findViewById(R.id.unreadIcon);
			holder.newsImage = (ImageView) convertView.findViewById(R.id.newsImage);
			holder.dateTime = (MeaRegularTextView) convertView.findViewById(R.id.dateTime);
			holder.newsTitle = (MeaRegularTextView) convertView.findViewById(R.id.newsTitle);
			holder.newsText = (MeaRegularTextView) convertView.findViewById(R.id.newsText);
			holder.newsEntry = (RelativeLayout) convertView.findViewById(R.id.newsListEntry);
			holder.newsDivider = (View) convertView.findViewById(R.id.newsDivider);
			holder.newsFullCellImage = (ImageView) convertView.findViewById(R.id.fullCellImage);

			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}

		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) holder.newsEntry.getLayoutParams();

		// Row 0 becomes a full-width picture header only when its photo path is neither empty nor
		// the string "null". refreshData adds that item twice in that case, so its text still
		// appears at row 1.
		if(position == 0 && !news.getPhotoPath().equals("null") && !news.getPhotoPath().isEmpty()){
			lp.height = mMaxHeight;
			holder.newsFullCellImage.setVisibility(View.VISIBLE);
			// These parts are hidden here and made visible again in the other branch, because a
			// recycled header view can return as a normal row.
			convertView.findViewById(R.id.indicatorLayout).setVisibility(View.GONE);
			convertView.findViewById(R.id.newsLayout).setVisibility(View.GONE);
			convertView.findViewById(R.id.newsDivider).setVisibility(View.GONE);

			MeaGlide.with(convertView.getContext())
					.load(news.getPhotoPath())
					.apply(new RequestOptions().dontAnimate().placeholder(R.drawable.placeholder_image))
					.into(holder.newsFullCellImage);

			// The header picture is not clickable. Only the duplicate text row opens the details.
			holder.newsEntry.setOnClickListener(null);
		}else {
			// Normal rows have a fixed 120 dp height. The header uses the larger mMaxHeight
			// instead.
			lp.height = (int) Utils.convertDpToPixel(120);
			holder.newsFullCellImage.setVisibility(View.GONE);
			convertView.findViewById(R.id.indicatorLayout).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.newsLayout).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.newsDivider).setVisibility(View.VISIBLE);

			if (news.getIsSticky()) {
				holder.stickyIcon.setVisibility(View.VISIBLE);
				holder.stickyIcon.getDrawable().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
			} else {
				holder.stickyIcon.setVisibility(View.GONE);
			}

			if (!news.getIsRead()) {
				holder.unreadIcon.setVisibility(View.VISIBLE);
				holder.unreadIcon.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
			} else {
				holder.unreadIcon.setVisibility(View.GONE);
			}

			//Set Image in top for Text+Image content
			if (
					(position == 1 && mNewsList.get(0).getId() != news.getId() && !news.getThumbnailPath().equals("null") && !news.getThumbnailPath().isEmpty())
							|| (position != 1 && !news.getThumbnailPath().equals("null") && !news.getThumbnailPath().isEmpty())) {
				// A thumbnail is shown for any item with a usable path, except at row 1 when it is
				// the same item as row 0. That row is the header's duplicate, whose picture is
				// already shown full-width.
				holder.newsImage.setVisibility(View.VISIBLE);
				MeaGlide.with(convertView.getContext())
						.load(news.getThumbnailPath())
						.apply(new RequestOptions().dontAnimate())
						.into(holder.newsImage);

			} else {
				holder.newsImage.setVisibility(View.GONE);
			}

			// unix_ts is read as milliseconds, formatted in the origin pattern, and then passed on
			// for display.
			holder.dateTime.setText(Utils.changeTimeformatForToday(Format.ORIGIN_DATE_TIME_FORMAT.format(new Date(news.getUnix_ts())), false));
			holder.dateTime.setTextColor(mColors.getLighterFontColor());
			holder.newsTitle.setTypeface(null, Typeface.BOLD);
			holder.newsTitle.setText(news.getTitle());
			holder.newsTitle.setTextColor(mColors.getFontColor());

			// A final copy is needed so the anonymous listener can reach the holder.
			final ViewHolder layoutHolder = holder;
			holder.newsTitle.setOnLayoutListener(new MeaRegularTextView.OnLayoutListener() {

				@Override
				public void onLayouted(TextView view) {
					// Title and text share four lines. A one-line title leaves three for the text.
					// A four-line title leaves none, and the text is hidden.
					int maxLines = 4-view.getLineCount();
					layoutHolder.newsText.setMaxLines(maxLines);
					layoutHolder.newsText.setEllipsize(TextUtils.TruncateAt.END);

					if(maxLines == 0){
						layoutHolder.newsText.setVisibility(View.GONE);
					}

				}
			});

			holder.newsText.setLinkTextColor(mColors.getCorporateLinkColor());
			holder.newsText.setText(Utils.prepareContent(news.getText()));
			holder.newsText.setTextColor(mColors.getLighterFontColor());

			holder.newsEntry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NewsDetailsFragment newDetailFragment = new NewsDetailsFragment(news);
					ViewController.getInstance().changeFragment(newDetailFragment, true, true, false);
				}
			});

			RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) holder.newsDivider.getLayoutParams();
			// A sticky item followed by a non-sticky one gets a full-width divider that marks the
			// end of the sticky block. All other dividers are indented 32 dp.
			if (news.getIsSticky() && position != mNewsList.size()-1) {
				if (!mNewsList.get(position+1).getIsSticky()) {
					lps.setMargins(0, 0, 0, 0);
				} else {
					lps.setMargins((int) Utils.convertDpToPixel(32f), 0, 0, 0);
				}
			} else {
				lps.setMargins((int) Utils.convertDpToPixel(32f), 0, 0, 0);
			}
			holder.newsDivider.setLayoutParams(lps);

			// The last row has no divider, so the list has no trailing line.
			if (position != mNewsList.size() - 1) {
				holder.newsDivider.setVisibility(View.VISIBLE);
			} else {
				holder.newsDivider.setVisibility(View.GONE);
			}
		}

		// Applied in both branches, because a recycled view may still carry the other branch's
		// height.
		holder.newsEntry.setLayoutParams(lp);
		super.getView(position, convertView, parent);
		return convertView;
	}

	/**
	 * Rebuilds the list from the query. If the first item has a usable photo, it is added once as
	 * the header and again as the normal row 1.
	 */
	public void refreshData() {
		mNewsList.clear();
		List<News> tmp = NewsQueries.getInstance().getNewsList();
		//Adding Placeholder News object for Adapter
		if(tmp != null && tmp.size()!=0 && !tmp.get(0).getPhotoPath().equals("null") && !tmp.get(0).getPhotoPath().isEmpty()) {
			mNewsList.add(tmp.get(0));
		}
		mNewsList.addAll(tmp);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mNewsList != null ? mNewsList.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	// Class containing the views that hold the data of one item of the listView, used to prevent repeated findViewById()-calls.
	static class ViewHolder {
		ImageView stickyIcon;
		ImageView newsImage;
		ImageView newsFullCellImage;
		MeaRegularTextView dateTime;
		MeaRegularTextView newsTitle;
		MeaRegularTextView newsText;
		RelativeLayout newsEntry;
		View newsDivider;
		View unreadIcon;
	}
}
