/*
 * Encodes a member id string as a 512 by 512 QR bitmap on AsyncTask's thread pool and delivers the
 * result on the main thread. One overload registers a listener and the other an ImageView. Both
 * fields persist on the instance, so each finished task sets the image if one was ever given and
 * notifies the listener if one was ever given. After every task, the notification with the spinner
 * id is cancelled when a current activity exists.
 */
package net.caldetra.mea.util.profile;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.view.activities.MainActivity;

/**
 * Generates a QR Code for a passed memberId
 */
public class QRCodeGenerator {
    /**
     * The task reads the image and listener fields when it finishes, so a second generate call
     * can change where an earlier pending task delivers its result.
     */
    private ImageView mImage;
    private QrCodeGeneratorListener qrCodeGeneratorListener;

    /**
     * Sets only the listener, and an ImageView given by an earlier call stays in place.
     */
    public void generate(QrCodeGeneratorListener qrCodeGeneratorListener, String memberId){
        this.qrCodeGeneratorListener = qrCodeGeneratorListener;
        new generateQRTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, memberId);
    }

    public void generate(ImageView image, String memberId){
        mImage = image;
        new generateQRTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, memberId);
    }

    /**
     * Takes the member id as params[0] and yields null when encoding fails.
     */
    private class generateQRTask extends AsyncTask<Object, Object, Bitmap> {

        @Override
        protected Bitmap doInBackground(Object... params) {
            int mWidth = 512;
            int mHeight = 512;

            Bitmap mBitmap = null;

            // The hints ask for UTF-8 text, error correction level Q and a one-module quiet zone
            // instead of the wider default border.
            Map<EncodeHintType,Object> hintsMap = new HashMap<EncodeHintType,Object>();
            hintsMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hintsMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
            hintsMap.put(EncodeHintType.MARGIN, Integer.valueOf(1));

            try {
                QRCodeWriter qrCodeWriter = new QRCodeWriter();
                BitMatrix bitMatrix = qrCodeWriter.encode((String) params[0], BarcodeFormat.QR_CODE, mWidth, mHeight, hintsMap);
                // The pixel array is row-major, so pixel (x, y) sits at y * 512 + x, and x = 3, y
                // = 2 gives index 1027.
                int[] pixels = new int[mWidth * mHeight];

                for (int y = 0; y < mHeight; y++) {
                    for (int x = 0; x < mWidth; x++) {
                        // The value -1 is 0xFFFFFFFF in ARGB, and RGB_565 drops the alpha, so 0
                        // renders as black.
                        if (bitMatrix.get(x, y))
                            pixels[y * mWidth + x] = 0; // black
                        else
                            pixels[y * mWidth + x] = -1; // white
                    }
                }
                mBitmap = Bitmap.createBitmap(pixels, 0, mWidth, mWidth, mHeight, Bitmap.Config.RGB_565);
            } catch (WriterException e) {
                // On a WriterException the bitmap stays null.
                e.printStackTrace();
            }

            return mBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // A null bitmap leaves the image unchanged.
            if(mImage != null && bitmap != null){
                mImage.setImageBitmap(bitmap);
            }

            // The listener is called even when encoding failed, so the call itself gives no sign
            // of whether a bitmap was made.
            if(qrCodeGeneratorListener != null){
                qrCodeGeneratorListener.onQrCodeGenerated();
            }

            //stops spinner
            MainActivity mActivity = (MainActivity) Controller.getInstance().getCurrentActivity();
            if(mActivity != null) {
                NotificationManager nm = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(R.id.statusBarSpinner);
            }

        }
    }

    public interface QrCodeGeneratorListener{
        void onQrCodeGenerated();
    }
}
