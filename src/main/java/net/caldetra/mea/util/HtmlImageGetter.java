package net.caldetra.mea.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import net.caldetra.mea.network.RequestDefinitions;

/**
 * Loads the images of an HTML text (img src, absolute or relative to the CMS) with Glide. The
 * text first gets an empty placeholder; when an image arrives it is scaled to the text width at
 * most and the text is laid out again.
 */
public class HtmlImageGetter implements android.text.Html.ImageGetter {

    private final TextView mTextView;

    public HtmlImageGetter(TextView textView) {
        mTextView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final ImagePlaceholder placeholder = new ImagePlaceholder();
        String url = source.startsWith("/") ? RequestDefinitions.pageURL + source : source;
        Glide.with(mTextView.getContext()).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                int maxWidth = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
                float scale = maxWidth > 0 && bitmap.getWidth() > maxWidth ? (float) maxWidth / bitmap.getWidth() : 1f;
                Drawable image = new BitmapDrawable(mTextView.getResources(), bitmap);
                image.setBounds(0, 0, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
                placeholder.mImage = image;
                placeholder.setBounds(image.getBounds());
                mTextView.setText(mTextView.getText());
            }
        });
        return placeholder;
    }

    /**
     * Stands in the text until the image is loaded, then draws it.
     */
    private static class ImagePlaceholder extends BitmapDrawable {
        private Drawable mImage;

        @Override
        public void draw(Canvas canvas) {
            if (mImage != null) {
                mImage.draw(canvas);
            }
        }
    }
}
