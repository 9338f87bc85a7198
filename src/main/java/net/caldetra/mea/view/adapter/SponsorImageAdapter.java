/*
 * Shows the sponsors of one category as image tiles in a GridView and opens each sponsor's link
 * when its tile is tapped. refreshData loads the sponsor list and calls configGridView, which sets
 * the grid's column count and computes one shared tile size and padding from the grid's column
 * width. getView applies that size when it inflates a row, loads the picture with Glide and
 * attaches the click handler. Failed link loads come back through a LinkNotifier, and handleError
 * shows a toast and sends a Sentry warning.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.joshdholtz.sentry.Sentry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.SponsorQueries;
import net.caldetra.mea.interfaces.LinkNotifier;
import net.caldetra.mea.model.greenDao.Sponsor;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;

/**
 * The Class SponsorImageAdapter.
 */
public class SponsorImageAdapter extends BaseAdapter {
    private static final String TAG = "SponsorImageAdapter";
    
    /** The m sponsors list. */
    private List<Sponsor> mSponsorsList;
    
    /** The m cat id. */
    private long mCatId;
    
    /** The m context. */
    private Context mContext;
    
    /** The m parent. */
    private GridView mParent;
    
    /** The m width padding value */
    private int mLeftRightPadding;
    
    /** The m height padding value */
    private int mTopBottomPadding;
    
    /** The m activity */
    private Activity mActivity;
    
    /** standard layout params */
    private AbsListView.LayoutParams mParams;
    
    /**
     * Display size code: "s" gives 3 columns on tablets and 2 on phones, "m" and "l" give 1
     * column, and any other value gives 2 columns.
     */
    private String mDisplaySponsor;
    
    /**
     * Holds the row's image view in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView img;
    }

    /**
     * Instantiates a new sponsor image adapter.
     *
     * @param act the act
     * @param catId the cat id
     */
    public SponsorImageAdapter(Activity act, long catId, GridView parent, String display) {

        // All fields must be set before refreshData runs, because configGridView reads mParent,
        // mDisplaySponsor, mActivity and mContext.
        mCatId = catId;
        
        // set activity and context
        mActivity = act;
        mContext = act.getApplicationContext();
        
        mParent = parent;
        
        // init list
        mSponsorsList = new ArrayList<Sponsor>();

        mDisplaySponsor = display;
        
        // add all sponsors of current category
        refreshData();
    }

    /**
     * Refresh data.
     */
    public void refreshData() {

        // Clearing and refilling keeps the same list instance that getCount and getView read.
        mSponsorsList.clear();

        // load data by category
        mSponsorsList.addAll(SponsorQueries.getInstance().getSponsorByCategoryId(mCatId));

        // Tile size and padding are recomputed from the grid's current column width on every
        // refresh.
        configGridView();



        notifyDataSetChanged();
        
    }
    
    @Override
    public int getCount() {
        return (mSponsorsList != null) ? mSponsorsList.size() : 0;
    }


    @Override
    public Object getItem(int position) {
        // Returns null only for an empty list; any other position goes straight to the list.
        return (mSponsorsList.size() != 0) ? mSponsorsList.get(position) : null;
    }


    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }
    
    /**
     * Tiles are square at column width, except in "m" mode. Padding comes from the final size,
     * e.g. a 200 px square gets 30 px top/bottom (200 * 0.15) and 15 px left/right (200 * 0.075).
     */
    private void configGridView() {
        mParams = new AbsListView.LayoutParams(getColumnWidth(), getColumnWidth());

        switch (mDisplaySponsor) {
            case "s":
                if(Utils.isTablet(mActivity)) {
                    mParent.setNumColumns(3);
                } else {
                    mParent.setNumColumns(2);
                }
                break;
            case "m":
                mParent.setNumColumns(1);
                int sizeMargin = mContext.getResources().getDimensionPixelSize(R.dimen.sponsorImageBoxMargin);
                sizeMargin = sizeMargin / 2;
                // Half-height banner minus half the margin dimension, e.g. width 400 and margin 20
                // give 400 / 2 - 10 = 190 px.
                mParams = new AbsListView.LayoutParams(getColumnWidth(), getColumnWidth() / 2 - sizeMargin);
                break;
            case "l":
                mParent.setNumColumns(1);
                break;
            default:
                mParent.setNumColumns(2);
                break;
        }

        mTopBottomPadding = (int) (mParams.height * 0.15);
        mLeftRightPadding = (int) (mParams.width * 0.075);
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each time row 0 is bound, mParams and the paddings are refreshed from the grid's current
        // column width. Rows created after that use the new values.
        if (position == 0) {
            configGridView();
        }

        final Sponsor sponsor = mSponsorsList.get(position);
        final ViewHolder viewHolder;

        if (convertView == null) {

            convertView = mActivity.getLayoutInflater().inflate(
                    R.layout.item_sponsor, parent, false);
            viewHolder = new ViewHolder();


            // Size and padding are applied only here at inflation, so a recycled row keeps the
            // values it was created with.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mParams.width, mParams.height);

            viewHolder.img = (ImageView) convertView.findViewById(R.id.sponsorImg);
            viewHolder.img.setBackgroundResource(R.drawable.sponsor_rounded_corner);
            viewHolder.img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            viewHolder.img.setPadding(mLeftRightPadding,mTopBottomPadding,mLeftRightPadding,mTopBottomPadding);
            viewHolder.img.setAdjustViewBounds(true);
            viewHolder.img.setLayoutParams(lp);


            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A picture value equal to the text "null" shows the local placeholder logo instead of a
        // Glide load.
        if (!sponsor.getPic().equals("null")) {
            MeaGlide.with(convertView.getContext())
                    .load(sponsor.getPic())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.placeholder)
                            .dontAnimate())
                    .into(viewHolder.img);
        } else {
            viewHolder.img
                    .setImageResource(R.drawable.logoplatzhalter);
        }
        
        // A link counts only if it is non-null, non-empty and not the text "null".
        if(sponsor.getLink() != null && !sponsor.getLink().isEmpty() && !sponsor.getLink().equals("null")) {
        	viewHolder.img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Init LinkNotifier and wait on error callback from link load
                	ViewController.getInstance().setLinkNotifier(new LinkNotifier() {
					
						@Override
						public void invalidLink(String errMsg, Exception... e) {
							handleError(errMsg, sponsor.getId(), e);
						}
					});
                	
                	if(sponsor.getLink().startsWith(mActivity.getResources().getString(R.string.custom_schema))) {
                        // TODO check for custom android:scheme
                        String[] split = sponsor.getLink().split("://");
                        ViewController.getInstance().deepLinkNavigation(split[1]);
                	} else {
                		   ViewController.getInstance().changeFragment(sponsor.getLink(), false, false, true);
                	}

				}
        	});
        } else {
            // recycled views must not keep the click target of a previous sponsor
            viewHolder.img.setOnClickListener(null);
        }

		return convertView;
    }
    
    /**
     * From API 16 GridView exposes getColumnWidth; older versions read the value by reflection.
     */
    private int getColumnWidth() {

        if(Build.VERSION.SDK_INT >= 16) {
            return mParent.getColumnWidth();
        } else {
            return reflectColumnWidthFromParent();
        }
    }

    /**
     * Result stays 0 if neither lookup succeeds, which makes the tiles 0 px in size.
     */
    private int reflectColumnWidthFromParent() {
        int result = 0;
        try {
            // ask from grid view class the field mColumnWidth
            Field field = GridView.class.getDeclaredField("mColumnWidth");
            // allow access to private field
            field.setAccessible(true);

            // get value of field
            result = (int) field.get(mParent);

            // disable private access again
            field.setAccessible(false);
        } catch (Exception e) {
            // Second attempt: scans every declared GridView field and reads the first one whose
            // name contains "mColumnWidth".
            try {
                Log.e(TAG,"could find field - mColumnWidth from gridview class");
                Log.e(TAG,"traverse all fields of gridview class");

                Field[] fieldClass = GridView.class.getDeclaredFields();
                for (Field cur : fieldClass) {
                    if (cur.getName().contains("mColumnWidth")) {
                        cur.setAccessible(true);
                        int columnWidth = (int) cur.get(mParent);

                        cur.setAccessible(false);

                        result = columnWidth;
                        break;
                    }
                }

            } catch (Exception ez) {
                Log.e(TAG,"error while access origin class field via reflection");

            }

        }

        return result;
    }
    
    /**
     * Shows a generic error toast on the current activity, then sends a Sentry WARNING event. The
     * event holds the sponsor id, the convention id, the error message and every exception with
     * its full stack trace.
     */
    private void handleError(String errMsg, long sponsorId, Exception... e) {
    	Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get("generalui//alert//alerttitle//alert_title_error"), Toast.LENGTH_SHORT).show();
    	StringBuilder sb = new StringBuilder();
    	StringBuilder sbConId = new StringBuilder();
    	sbConId.append("Sponsor: " + String.valueOf(sponsorId));
        sbConId.append("Convention id: " + GlobalPreferences.getInstance().getCurrentConventionString());

        sbConId.append("\n" + errMsg + "\n");

        // The varargs array can be null when a caller passes null explicitly.
        if(e != null) {
            for(Exception curExc : e) {
                sb.append(curExc + "\n");
                for(int i = 0; i < curExc.getStackTrace().length; i++) {
                    sb.append(curExc.getStackTrace()[i] + "\n");
                }
            }
        }
        
        // create event
        Sentry.SentryEventBuilder event = new Sentry.SentryEventBuilder()
                .setMessage("Invalid link: " + sbConId + sb)
                .setLevel(Sentry.SentryEventLevel.WARNING);
        Sentry.captureEvent(event);
    }
}
