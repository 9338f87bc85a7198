package net.caldetra.mea.view.customViews.dashboardTiles;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.DashboardData;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

import org.json.JSONObject;

/**
 * Dashboard tile with a title bar, an optional image, text lines and an optional link (layout
 * tile_content). The dashboard fills it per tile type.
 */
public class ContentTile extends LinearLayout {

    public ContentTile(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(MeaColor.getInstance().getLighterBackgroundColor());
        inflate(context, R.layout.tile_content, this);
    }

    /**
     * Title and colours from the tile's data; an empty title hides the bar.
     */
    public ContentTile setTitle(JSONObject data) {
        DashboardData dashboardData = DashboardData.getInstance();
        dashboardData.setData(data);
        MeaRegularTextView title = (MeaRegularTextView) findViewById(R.id.tileTitle);
        title.setText(dashboardData.getTitle());
        title.setTextColor(dashboardData.getTitleColor());
        title.getBackground().setColorFilter(dashboardData.getTitleBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        title.setVisibility(dashboardData.getTitle().isEmpty() ? GONE : VISIBLE);
        return this;
    }

    /**
     * @param path image path on the CMS server; null or empty shows none
     */
    public ContentTile setImage(String path) {
        if (Utils.hasContent(path) && !path.equals("null")) {
            ImageView image = (ImageView) findViewById(R.id.tileImage);
            image.setVisibility(VISIBLE);
            MeaGlide.with(getContext()).load(RequestDefinitions.pageURL + path).into(image);
        }
        return this;
    }

    public ContentTile addLine(String text, int color) {
        MeaRegularTextView line = new MeaRegularTextView(getContext());
        line.setText(text);
        line.setTextColor(color);
        line.setPadding(0, 4, 0, 4);
        ((LinearLayout) findViewById(R.id.tileLines)).addView(line);
        return this;
    }

    /**
     * A tap follows the link: app links through the deep-link navigation, web links in the app's
     * browser.
     */
    public ContentTile setLink(final String link) {
        if (Utils.hasContent(link) && !link.equals("null")) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (link.startsWith(getResources().getString(R.string.custom_schema) + "://")) {
                        ViewController.getInstance().deepLinkNavigation(link);
                    } else {
                        ViewController.getInstance().changeFragment(link, false, false, true);
                    }
                }
            });
        }
        return this;
    }
}
