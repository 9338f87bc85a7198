/*
 * Fills a photo grid with thumbnails for one album, leaving out the first few photos of the
 * album's list: five on a tablet and three on a phone. The constructor fixes that offset and the
 * square-ish cell height from the screen width. getView loads each thumbnail into a reused
 * ImageView. Tapping a cell opens the full photo list at the matching index. The side menu tells
 * the adapter through menuIsOpen and menuIsHidden whether it is open, and while it is open a tap
 * closes the menu instead.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.interfaces.menu.MenuVisibilityNotifier;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.PictureFragment;

public class GalleryGridAdapter extends BaseAdapter implements MenuVisibilityNotifier {
    private static final String TAG = GalleryGridAdapter.class.getSimpleName();
    private Activity mActivity;
    private ViewController mViewController;
    /**
     * The height is a quarter of the screen width on tablets and a third on phones, minus 3dp of
     * gaps, plus 1. For example, a width of 1080 with 3dp at 9px gives 1080/3 - 9 + 1 = 352 on a
     * phone.
     */
    private int mPictureHeight = 0;
    private boolean isMenuOpen = false;
    private List<Photo> mPhotoList;
    private List<Photo> mPhotoSubList;
    private Long mAlbumId;


    public GalleryGridAdapter(Activity activity, List<Photo> photolist, long albumId) {
        this.mActivity = activity;
        this.mViewController = ViewController.getInstance();
        this.mPhotoList = photolist;
        this.mAlbumId = albumId;

        // the first photos are not part of the grid: 5 on tablets, 3 on phones
        if (Utils.isTablet(mActivity)) {
            this.mPictureHeight = (int) (AppSettings.screenWidth / 4 - Utils.convertDpToPixel(3f)) + 1;
            // The photo list must hold at least 5 photos on a tablet and at least 3 on a phone,
            // because subList throws for a start index past the end. The sublist is a view backed
            // by mPhotoList.
            mPhotoSubList = mPhotoList.subList(5, mPhotoList.size());
        } else {
            this.mPictureHeight = (int) (AppSettings.screenWidth / 3 - Utils.convertDpToPixel(3f)) + 1;
            mPhotoSubList = mPhotoList.subList(3, mPhotoList.size());
        }
    }

    @Override
    public int getCount() {
        return mPhotoSubList != null ? mPhotoSubList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Photo photo = mPhotoSubList.get(position);
        ImageView imageView;
        // Layout, scale type and background are set only when a new ImageView is created. A
        // recycled view already has them, so only its image and listener change.
        if (convertView == null) {
            imageView = new ImageView(mActivity);
            imageView.setAdjustViewBounds(true);

            AbsListView.LayoutParams listViewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mPictureHeight);
            imageView.setLayoutParams(listViewParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(Color.BLACK);
        } else {
            imageView = (ImageView) convertView;
        }

        // Loading into a recycled view replaces that view's previous Glide request, so an old
        // thumbnail does not land in the new cell.
        MeaGlide.with(mActivity)
                .load(photo.getThumbnail())
                .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMenuOpen) {

                    // The grid position is shifted back by the same offset used for the sublist,
                    // to give an index into the full list. On a phone, grid position 0 opens photo
                    // index 3.
                    PictureFragment pictureFragment = new PictureFragment(mPhotoList, Utils.isTablet(mActivity) ? position + 5 : position + 3, mAlbumId);

                    mViewController.changeFragment(pictureFragment, true, false);

                } else {
                    mViewController.closeMenu();
                }
            }
        });
        return imageView;
    }

    @Override
    public void menuIsHidden() {
        Log.e(TAG, "menuIsHidden");
        isMenuOpen = false;
    }

    @Override
    public void menuIsOpen() {
        Log.e(TAG, "menuisOpen");
        isMenuOpen = true;
    }
}
