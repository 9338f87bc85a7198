/*
 * Shows the image of a POI layer, whose id arrives in the LAYER_ID extra. On each start it loads
 * the layer from the database and builds the remote URL from the page URL and the layer's image
 * path. It then uses Glide to show a local file named by that URL's hash code if one exists, or
 * the URL itself if not. A configuration change to portrait closes the activity.
 */
package net.caldetra.mea.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.PoiLayer;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.settings.AppSettings;

public class ImageActivity extends Activity {

    /**
     * Stays 0 when there is no intent or no LAYER_ID extra.
     */
    long mPoiLayerID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null){
            mPoiLayerID = getIntent().getLongExtra("LAYER_ID", 0);
        }
        setContentView(R.layout.image_activity);
    }

    @Override
    protected void onStart() {
        // The layer is loaded and the image requested on every onStart, so the image reloads each
        // time the activity becomes visible.
        PoiLayer poiLayer = DatabaseController.getDaoSession().getPoiLayerDao().loadDeep(mPoiLayerID);
        final ImageView landscapeImage = (ImageView) findViewById(R.id.landscapeImage);

        String imageUrl = RequestDefinitions.pageURL+poiLayer.getImage();
        StringBuilder mImagePath = new StringBuilder();
        mImagePath.append(AppSettings.rootDir);
        mImagePath.append("/CashedPictures/");
        mImagePath.append("/");
        // The file name is the String hashCode of the full URL, so a given URL always maps to the
        // same file.
        mImagePath.append(imageUrl.hashCode());
        final File file = new File(mImagePath + "");
        // Both branches share one placeholder drawable and dontAnimate, so the image appears
        // without a transition.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.imageplaceholder)
                .dontAnimate();
        if(file.exists()) {
            Glide.with(this)
                    .load(Uri.fromFile(file))
                    .apply(options)
                    .into(landscapeImage);
        }else{
            Glide.with(this)
                    .load(imageUrl)
                    .apply(options)
                    .into(landscapeImage);
        }

        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a change to portrait ends the activity; any other configuration change leaves it
        // open.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            finish();
        }
    }
}
