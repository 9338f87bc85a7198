/*
 * Shows one news item from the local database and marks it read once it becomes visible. The item
 * comes straight from the constructor or, after the system re-creates the fragment through the
 * empty constructor, from the DAO by the id kept in the arguments. onCreateView fills the picture,
 * date, title and text views. onStart tracks the screen, sets the toolbar, writes the read state
 * and refreshes the drawer counter.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import java.util.Date;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;

/**
 * One news item: picture, date, title and text. Opening it marks it read (synced with the user
 * data), which updates the drawer's unread counter.
 */
public class NewsDetailsFragment extends MeaFragment {

    private static final String TAG = "NewsDetailsFragment";

    private static final String ARG_NEWS_ID = "NEWS_ID";

    private News mNews;
    private String mName;

    /**
     * Public for re-creation; the news item is loaded again by the id in the arguments.
     */
    public NewsDetailsFragment() {
    }

    /**
     * Keeps the object and also stores its id in the arguments, because only the arguments survive
     * re-creation. news must not be null.
     */
    public NewsDetailsFragment(News news) {
        mNews = news;
        Bundle args = new Bundle();
        args.putLong(ARG_NEWS_ID, news.getId());
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.detail_fragment, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());
        // Null after re-creation, and whenever the empty constructor was used; the arguments must
        // then hold the id.
        if (mNews == null) {
            mNews = mDaoSession.getNewsDao().load(getArguments().getLong(ARG_NEWS_ID));
        }

        // Both the literal text "null" and an empty string mean no picture; the image view then
        // keeps its layout visibility.
        if (!"null".equals(mNews.getPhotoPath()) && !mNews.getPhotoPath().isEmpty()) {
            ImageView image = (ImageView) layout.findViewById(R.id.detailImage);
            image.setVisibility(View.VISIBLE);
            MeaGlide.with(this).load(mNews.getPhotoPath())
                    .apply(new RequestOptions().dontAnimate().placeholder(R.drawable.placeholder_image)).into(image);
        }
        TextView date = (TextView) layout.findViewById(R.id.detailSubtitle);
        // Date takes the stored value as milliseconds. The result is formatted in the origin
        // pattern, then passed through changeTimeformatForToday.
        date.setText(Utils.changeTimeformatForToday(Format.ORIGIN_DATE_TIME_FORMAT.format(new Date(mNews.getUnix_ts())), false));
        date.setTextColor(mColors.getLighterFontColor());
        date.setVisibility(View.VISIBLE);

        TextView title = (TextView) layout.findViewById(R.id.detailTitle);
        title.setText(mNews.getTitle());
        title.setTextColor(mColors.getFontColor());
        title.setVisibility(View.VISIBLE);

        TextView text = (TextView) layout.findViewById(R.id.detailText);
        text.setText(Utils.prepareContent(mNews.getText()));
        text.setTextColor(mColors.getFontColor());
        text.setLinkTextColor(mColors.getCorporateLinkColor());
        // Taps on links inside the text go through LinkToWebView, which gets this fragment
        // manager.
        text.setMovementMethod(new LinkToWebView(getFragmentManager(), "NewsDetail"));
        text.setVisibility(View.VISIBLE);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen path carries the news id, e.g. NEWS_DETAIL + "/42" for item 42, so each item
        // is counted separately.
        mPiwikTracker.trackScreenView(PiwikTracker.NEWS_DETAIL + "/" + mNews.getId(), mNews.getTitle(), mActivity.getApplicationContext());
        enableBackButton();
        // A name set by the drawer wins; otherwise the news title becomes the toolbar title.
        setTitle(mName != null ? mName : mNews.getTitle());
        // getIsRead may return null. Boolean.TRUE.equals treats null as unread instead of failing
        // on unboxing.
        if (!Boolean.TRUE.equals(mNews.getIsRead())) {
            UserDataHelper.markNewsAsRead(mNews);
            // getInstance is called only after the drawer fragment reports itself initialized.
            if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                MainMenuFragment.getInstance().updateMenuCounter();
            }
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
}
