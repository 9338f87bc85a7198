/*
 * Wraps Glide in a small builder that collects a context, URL, request options and listener. It
 * then either starts a Glide load into an ImageView or DrawableImageViewTarget, or shows the
 * options' placeholder directly without calling Glide. Each with() call returns a fresh builder,
 * so no state is shared between requests.
 */
package net.caldetra.mea.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

public class MeaGlide {

    private Context mContext;
    private String mUrl;
    private RequestListener mListener;
    private RequestOptions mOptions;

    public static MeaGlide with(Context context) {
        return new MeaGlide(context);
    }

    public static MeaGlide with(Fragment fragment) {
        return new MeaGlide(fragment.getContext());
    }

    private MeaGlide() {
        // Construction without a context is refused; only the with() factories create instances.
        throw new RuntimeException("Use singleton access");
    }

    private MeaGlide(Context context) {
        mContext = context;
    }

    public MeaGlide load(String url) {
        mUrl = url;
        return this;
    }

    public MeaGlide apply(RequestOptions options) {
        mOptions = options;
        return this;
    }

    public MeaGlide listener(RequestListener listener) {
        mListener = listener;
        return this;
    }

    public void into(ImageView view) {
        // Default options have placeholder id 0 and no placeholder drawable.
        if (mOptions == null) {
            mOptions = new RequestOptions();
        }

        // A URL that is null, empty or the literal text "null" skips Glide and shows the
        // placeholder.
        if(mUrl != null && !mUrl.isEmpty() && !mUrl.equals("null")) {

            Glide.with(mContext)
                    .load(mUrl)
                    .apply(mOptions)
                    .listener(mListener)
                    .into(view);
        } else {
            // A placeholder resource id is preferred over a drawable. If neither is set,
            // setImageDrawable receives null and the view is cleared.
            if (mOptions.getPlaceholderId() != 0) {
                view.setImageResource(mOptions.getPlaceholderId());
            } else {
                view.setImageDrawable(mOptions.getPlaceholderDrawable());
            }
        }
    }

    public void into(DrawableImageViewTarget target) {
        if (mOptions == null) {
            mOptions = new RequestOptions();
        }

        // The listener is not attached on this path.
        if(mUrl != null && !mUrl.isEmpty() && !mUrl.equals("null")) {

            Glide.with(mContext)
                    .load(mUrl)
                    .apply(mOptions)
                    .into(target);
        } else {
            target.setDrawable(mOptions.getPlaceholderDrawable());
        }
    }

    public void clear(ImageView view) {
        // Cancels any pending load for the view and releases its image; only the context from
        // with() is needed.
        Glide.with(mContext)
                .clear(view);
    }

}
