/*
 * Composes a post for one wall and sends it. onCreateView reads the wall id and anonymity flag
 * from the arguments and builds the form, the gallery result arrives in onActivityResult and is
 * kept through setImage, and the title bar's post button calls send. send trims the text and
 * decides the anonymous flag. If a picture is set, send converts it to Base64 asynchronously
 * first, then hands the parameters to post, which runs the request on the thread pool. The request
 * callback shows a popup and pops the back stack on status 200, or a toast on any other status.
 */
package net.caldetra.mea.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;

import net.caldetra.mea.R;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.WOIPostRequest;
import net.caldetra.mea.util.GalleryAccess;
import net.caldetra.mea.util.ImageToBase64;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaRegularEditText;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.MeaSwitch;

/**
 * Writes a new post on a wall of ideas (arguments "woi_id" and "woi_anon"): a text, optionally a
 * picture from the gallery and, on walls that allow it, "post anonymously". A guest always posts
 * anonymously (WOIFragment lets guests post only on such walls). WOIPostRequest reloads the wall's
 * feed once the post is stored; this page then goes back to the wall.
 */
public class WOIPostFragment extends MeaFragment {

    private static final String TAG = WOIPostFragment.class.getSimpleName();
    /**
     * Request code checked in onActivityResult to tell the picker's result apart from others
     * reaching this fragment.
     */
    private static final int REQUEST_IMAGE = 1;
    /**
     * Longest side in pixels a picked picture is scaled down to before it is sent.
     */
    private static final int MAX_IMAGE_SIZE = 1024;

    private String mName;
    private long mWallId;
    private boolean mAnonAllowed;
    private MeaRegularEditText mInput;
    private ImageView mImageView;
    private MeaRegularTextView mRemoveImage;
    private MeaSwitch mAnonSwitch;
    /**
     * Picked picture, or null; kept in the field so a view rebuilt for the same fragment instance
     * shows it again through setImage.
     */
    private Bitmap mImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments the wall id stays 0 and anonymous posting stays off.
        if (args != null) {
            mWallId = args.getLong("woi_id");
            mAnonAllowed = args.getBoolean("woi_anon");
        }
        View layout = inflater.inflate(R.layout.woi_post_fragment, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());
        // On tablets the page lies over the wall: touches must not reach the wall.
        layout.setClickable(true);

        mInput = (MeaRegularEditText) layout.findViewById(R.id.postInput);
        mInput.setBackgroundColor(mColors.getLighterBackgroundColor());
        mInput.setTextColor(mColors.getFontColor());
        mInput.setHintTextColor(mColors.getLighterFontColor());
        mInput.setHint(L.get("features//wallofidea//label//lbl_insert_a_post"));

        mImageView = (ImageView) layout.findViewById(R.id.postImage);
        MeaRegularTextView addImage = (MeaRegularTextView) layout.findViewById(R.id.addImage);
        addImage.setText(L.get("features//wallofidea//button//btn_add_image"));
        addImage.setTextColor(mColors.getCorporateLinkColor());
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for any image that can be opened
                // as a stream, offered through a chooser titled with the add-image label.
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(pick, L.get("features//wallofidea//button//btn_add_image")), REQUEST_IMAGE);
            }
        });
        mRemoveImage = (MeaRegularTextView) layout.findViewById(R.id.removeImage);
        mRemoveImage.setText(L.get("features//wallofidea//button//btn_remove_image"));
        mRemoveImage.setTextColor(mColors.getCorporateLinkColor());
        mRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through setImage, so the preview and the remove link hide together
                // and send then posts without a picture.
                setImage(null);
            }
        });
        // Restores the preview for a picture picked before the view was rebuilt; with none, both
        // preview and remove link are hidden.
        setImage(mImage);

        // Logged-in users choose on walls that allow anonymous posts; guests post anonymously.
        mAnonSwitch = (MeaSwitch) layout.findViewById(R.id.anonSwitch);
        // The row is shown only when the choice matters: send makes guests anonymous and logged-in
        // users on other walls non-anonymous whatever the switch says.
        if (mAnonAllowed && mSessionController.isLoggedIn()) {
            layout.findViewById(R.id.anonLayout).setVisibility(View.VISIBLE);
            MeaRegularTextView anonLabel = (MeaRegularTextView) layout.findViewById(R.id.anonLabel);
            anonLabel.setText(L.get("features//wallofidea//label//lbl_post_anonymous"));
            anonLabel.setTextColor(mColors.getFontColor());
        }
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPiwikTracker.trackScreenView(PiwikTracker.WOI_POST, null, mActivity.getApplicationContext());
        setTitle(L.get("features//wallofidea//navigation//nav_item_title_post"));
        enableBackButton();
        // The right title-bar button is where send is triggered, and it is set up again on every
        // start.
        enableRightMultiPurposeButton(L.get("generalui//button//btn_post"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a content URI leaves the current picture unchanged.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                // Per MAX_IMAGE_SIZE, a 4000 by 3000 photo comes back with its longest side at
                // 1024.
                setImage(new GalleryAccess(mActivity).loadBitmap(data, MAX_IMAGE_SIZE));
            } catch (IOException e) {
                // An unreadable file is only logged; any earlier picture stays.
                Log.e(TAG, "picked image not readable: " + e.getMessage());
            }
        }
    }

    private void setImage(Bitmap image) {
        mImage = image;
        mImageView.setImageBitmap(image);
        mImageView.setVisibility(image != null ? View.VISIBLE : View.GONE);
        mRemoveImage.setVisibility(image != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends the post; a picture is encoded as Base64 first.
     */
    private void send() {
        final String text = mInput.getText().toString().trim();
        // Empty or whitespace-only text sends nothing and shows no message, even when a picture is
        // set.
        if (text.isEmpty()) {
            return;
        }
        Utils.hideKeyboard(mInput, mActivity);
        // Guests always send "yes"; a logged-in user sends "yes" only with the switch on and a
        // wall that allows it. Example: logged in, wall allows, switch off gives "no".
        final String anonymous = !mSessionController.isLoggedIn() || (mAnonAllowed && mAnonSwitch.isChecked()) ? "yes" : "no";
        if (mImage == null) {
            // The second slot is the image, empty here, and the fourth is never filled by this
            // page; the wall id goes as a string.
            post(new WOIPostRequest.WoiPostParamsContainer(text, null, anonymous, null, String.valueOf(mWallId)));
            return;
        }
        // text and anonymous are final so the encoding callback can still use them after send has
        // returned.
        new ImageToBase64(new ImageToBase64.ImgBase64Callbacks() {
            @Override
            public void finishConverting(boolean success, String base64) {
                if (success) {
                    post(new WOIPostRequest.WoiPostParamsContainer(text, base64, anonymous, null, String.valueOf(mWallId)));
                } else if (isAdded()) {
                    Toast.makeText(mActivity, L.get("features//userprofile//alert//alertmessage//alert_msg_invalid_data"), Toast.LENGTH_SHORT).show();
                }
            }
        }).execute(mImage);
    }

    private void post(final WOIPostRequest.WoiPostParamsContainer params) {
        WOIPostRequest request = new WOIPostRequest() {
            @Override
            protected void interrupted() {
                // An interrupted request is sent again with the same parameters through a fresh
                // request, so an attached picture is not encoded a second time.
                post(params);
            }
        };
        request.setIndicatorType(BaseRequest.eIndicator.full);
        // Called with the new post's id (Long) and then with the status (Integer).
        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object result) {
                // Only the Integer status call acts; the Long id call and any call after the page
                // has gone are ignored.
                if (!(result instanceof Integer) || !isAdded()) {
                    return;
                }
                if ((Integer) result == 200) {
                    Utils.showPopupWithIcon(mActivity, L.get("Features//WallOfIdea//Label//lbl_post_done"), R.drawable.checked_popup, 1500, false);
                    getFragmentManager().popBackStack();
                } else {
                    Toast.makeText(mActivity, L.get("generalui//alert//alertmessage//alert_msg_internet_error"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // THREAD_POOL_EXECUTOR lets this request run beside other AsyncTasks instead of waiting in
        // the default serial queue.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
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
