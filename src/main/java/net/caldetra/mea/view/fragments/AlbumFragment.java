/*
 * Shows the photos of one album for the current convention. onStart queries photos through the
 * photo-to-album link table in position order. It fills the first few into fixed hero and
 * thumbnail image views sized from the screen width, and gives the full list to a grid adapter
 * when there are more photos than slots. Tapping a top image opens a picture fragment at that
 * photo's index, unless the menu is open, in which case the tap only closes the menu. menuIsOpen
 * and menuIsHidden keep that flag current, and an empty result shows a localized no-gallery
 * message instead of the scroll view.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.interfaces.menu.MenuVisibilityNotifier;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.model.greenDao.PhotoDao;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbum;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbumDao;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.adapter.GalleryGridAdapter;
import net.caldetra.mea.view.customViews.ExpandableHeightGridView;

import org.greenrobot.greendao.query.QueryBuilder;

public class AlbumFragment extends MeaFragment implements MenuVisibilityNotifier {

    /**
     * Starts at 1, but onCreate overwrites it whenever arguments exist, falling back to 0 if the
     * "ALBUM_ID" key is absent.
     */
    private long mAlbumID = 1;
    private View mLayout;
    private static final String TAG = "AlbumFragment";
    private boolean isMenuOpen = false;

    /**
     * Puts the album id in the arguments bundle under "ALBUM_ID" so it survives fragment
     * re-creation; onCreate reads it back with the same key.
     */
    public static AlbumFragment newInstance(long mAlbumId){
        AlbumFragment fragmentFirst = new AlbumFragment();
        Bundle args = new Bundle();
        args.putLong("ALBUM_ID", mAlbumId);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        if(getArguments() != null) {
            mAlbumID = getArguments().getLong("ALBUM_ID", 0);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Keeps the inflated root because onStart finds every child view through it, so onStart
        // depends on onCreateView having run first.
        mLayout = inflater.inflate(R.layout.fragment_album, container, false);
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        final List<Photo> photoList = new ArrayList<>();
        // Builds the whole gallery again each time the fragment starts. Only photos whose
        // convention id equals the current convention string and which have a link row for
        // mAlbumID are selected, ascending by Position. The list index is therefore both the
        // display order and the index handed to PictureFragment.
        QueryBuilder<Photo> qb = DatabaseController.getDaoSession().getPhotoDao().queryBuilder();

        qb.where(PhotoDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()));
        qb.join(PhotoDao.Properties.Id, PhotoHavePhotoAlbum.class, PhotoHavePhotoAlbumDao.Properties.Photo_id).where(PhotoHavePhotoAlbumDao.Properties.PhotoAlbum_id.eq(mAlbumID));
        qb.orderAsc(PhotoDao.Properties.Position);

        photoList.addAll(qb.list());

        List<ImageView> imagesViews = new ArrayList<>();

        TextView noImageText = (TextView) mLayout.findViewById(R.id.noImageText);
        ScrollView scrollviewGallery = (ScrollView) mLayout.findViewById(R.id.scrollViewGallery);
        RelativeLayout noImagesWrapper = (RelativeLayout) mLayout.findViewById(R.id.noImagesWrapper);

        // With no matching photos, the scroll view is removed from layout and only the message
        // wrapper shows, so none of the image slots or the grid are touched.
        if(photoList.size() == 0){
            noImagesWrapper.setVisibility(View.VISIBLE);
            scrollviewGallery.setVisibility(View.GONE);

            noImageText.setText(L.get("Features//Gallery//Label//msg_no_gallery"));
            noImageText.setTextColor(mColors.getLighterFontColor());
        }
        else{
            noImagesWrapper.setVisibility(View.GONE);
            scrollviewGallery.setVisibility(View.VISIBLE);

            // A tablet uses five fixed slots (the hero plus four tiles) and a phone uses three.
            // The order of this list decides which photo lands in which slot.
            if(Utils.isTablet(mActivity)){
                imagesViews.add((ImageView) mLayout.findViewById(R.id.heroGalleryImage));
                imagesViews.add((ImageView) mLayout.findViewById(R.id.galleryImagePos1));
                imagesViews.add((ImageView) mLayout.findViewById(R.id.galleryImagePosTab1));
                imagesViews.add((ImageView) mLayout.findViewById(R.id.galleryImagePos2));
                imagesViews.add((ImageView) mLayout.findViewById(R.id.galleryImagePosTab2));
            }
            else{
                imagesViews.add((ImageView) mLayout.findViewById(R.id.heroGalleryImage));
                imagesViews.add((ImageView) mLayout.findViewById(R.id.galleryImagePos1));
                imagesViews.add((ImageView) mLayout.findViewById(R.id.galleryImagePos2));
            }

            // max is the smaller of the photo count and the slot count. For example, two photos on
            // a phone give max 2: the hero and the first tile are filled, and the grid below is
            // skipped.
            int max;

            //Takes max 5 or less images for the upper part of the gallery.
            if(photoList.size() <= imagesViews.size()){
                max = photoList.size();
            } else{
                max = imagesViews.size();
            }




            //Loads Images into Layout.
            for (int i = 0; i < max; i++) {

                //loads bigger image into top.
                if(i == 0){
                    // The first slot is the hero. On a tablet it is a square two of four columns
                    // wide, minus 4 dp. On a phone it is two of three columns wide, minus 3 dp,
                    // and one pixel taller. For example, a 1080-pixel-wide phone gives 720 pixels
                    // minus 3 dp for the width.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imagesViews.get(i).getLayoutParams();

                    if(Utils.isTablet(mActivity)){
                        int size = (int) ((AppSettings.screenWidth / 4 * 2) - Utils.convertDpToPixel(4));
                        lp.width = size;
                        lp.height = size;
                    }
                    else {
                        int size = (int) ((AppSettings.screenWidth / 3 * 2) - Utils.convertDpToPixel(3));
                        lp.width = size;
                        lp.height = (size + 1);
                    }
                    imagesViews.get(i).setLayoutParams(lp);
                }
                else{
                    //all smaller images are smart-resized, depending on the screen width on tablet and mobile devices.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imagesViews.get(i).getLayoutParams();
                    if(Utils.isTablet(mActivity)){
                        // Each tile takes one column. On a 1080-pixel-wide phone that is 360
                        // pixels minus 3 dp wide, with 2 extra pixels of height. A tablet tile is
                        // a quarter of the width minus 4 dp, plus one pixel each way.
                        int size = (int) (AppSettings.screenWidth / 4 - Utils.convertDpToPixel(4));
                        lp.width = size + 1;
                        lp.height = size + 1;
                    } else{
                        int size = (int) (AppSettings.screenWidth / 3 - Utils.convertDpToPixel(3));
                        lp.width = size;
                        //Extra pixels to avoid any transparent space.
                        lp.height = size + 2;
                    }
                    imagesViews.get(i).setLayoutParams(lp);
                }

                // The thumbnail URL is loaded into the slot, and the placeholder drawable shows
                // until the load finishes.
                MeaGlide.with(AlbumFragment.this)
                        .load(photoList.get(i).getThumbnail())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.placeholder))
                        .into(imagesViews.get(i));

                // The anonymous listener needs an effectively final copy of the loop index. It
                // passes the full photoList so PictureFragment can start at this photo within the
                // whole album.
                final int finalI = i;
                imagesViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isMenuOpen is set only through the MenuVisibilityNotifier callbacks
                        // below. While the menu is open, a tap closes it instead of opening the
                        // picture.
                        if(isMenuOpen == false) {
                            PictureFragment pictureFragment = new PictureFragment(photoList, finalI, mAlbumID);
                            mViewController.changeFragment(pictureFragment, true, true);
                        }
                        else {
                            //if menu is open
                            mViewController.closeMenu();
                        }
                    }
                });

                // A slot is made visible only once it holds a photo, so slots beyond max keep
                // whatever visibility the layout gives them.
                imagesViews.get(i).setVisibility(View.VISIBLE);
            }


            //remaining photos go into the grid below
            if(photoList.size() > max){
                // The adapter receives the full photoList and the album id, not a sublist of the
                // photos left after max. Tablets use four columns; on phones the column count
                // comes from the layout.
                ExpandableHeightGridView galleryGrid = (ExpandableHeightGridView) mLayout.findViewById(R.id.galleryGridView);

                galleryGrid.setHorizontalSpacing((int) Utils.convertDpToPixel(2));
                galleryGrid.setVerticalSpacing((int) Utils.convertDpToPixel(2));
                galleryGrid.setExpanded(true);

                if(Utils.isTablet(mActivity)){
                    galleryGrid.setNumColumns(4);
                }
                GalleryGridAdapter galleryAdapter = new GalleryGridAdapter(mActivity, photoList, mAlbumID);
                galleryGrid.setAdapter(galleryAdapter);
                enableSaveGridViewPosition(galleryGrid);
            }

        }
    }

    /**
     * getName returns null and setName ignores its argument, so this fragment keeps no name.
     */
    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {

    }

    /**
     * Clears the flag read by the image click listeners, so the next tap opens the picture again.
     */
    @Override
    public void menuIsHidden() {
        Log.w(TAG, "menuIsHidden");
        isMenuOpen = false;
    }

    /**
     * Sets the flag so the next image tap closes the menu instead of navigating.
     */
    @Override
    public void menuIsOpen() {
        Log.w(TAG, "menuisOpen");
        isMenuOpen = true;
    }
}
