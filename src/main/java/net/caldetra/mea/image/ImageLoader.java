package net.caldetra.mea.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.network.Connection;
import net.caldetra.mea.util.Log;

/**
 * File cache of downloaded pictures and documents under AppSettings.rootDir (GenericContent,
 * CashedPictures, CachedDocuments): creating the folders, downloading into them and decoding the
 * cached pictures.
 */
public final class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();

    private ImageLoader() {
    }

    /**
     * Creates each of dirs below root (missing parents included).
     *
     * @return the number of folders that do not exist afterwards
     */
    public static int createDirs(File root, String[] dirs) {
        int failed = 0;
        for (String dir : dirs) {
            File folder = new File(root, dir);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                Log.e(TAG, "could not create " + folder);
                failed++;
            }
        }
        return failed;
    }

    /**
     * Downloads urls[i] to targetDir/fileNames[i], one after the other.
     *
     * @return the number of failed downloads
     */
    public static int downloadPictures(String targetDir, String[] urls, String[] fileNames) {
        int failed = 0;
        for (int i = 0; i < urls.length; i++) {
            if (downloadFile(urls[i], new File(targetDir, fileNames[i])) != 200) {
                failed++;
            }
        }
        return failed;
    }

    /**
     * Downloads url into target (through a temporary file, so target is either complete or
     * untouched). Blocks the calling thread.
     *
     * @return the HTTP status, -69 when the thread was interrupted, -1 when the file could not be
     * written or the connection failed
     */
    public static int downloadFile(String url, final File target) {
        final File partial = new File(target.getPath() + ".part");
        final boolean[] written = {false};
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        int status = new Connection().url(url).get().setResponseRunnable(new Network.RequestResponseRunnable() {
            @Override
            public void onSuccess(InputStream inputStream) throws IOException {
                OutputStream out = new FileOutputStream(partial);
                try {
                    byte[] buffer = new byte[16 * 1024];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
                written[0] = partial.renameTo(target);
            }

            @Override
            public void onError(int statusCode, String statusMessage, InputStream errorStream) {
                Log.w(TAG, "download failed " + statusCode + " " + statusMessage);
            }
        }).connect();
        partial.delete();
        if (status == 200 && !written[0]) {
            status = -1;
        }
        Log.d(TAG, "download " + url + " -> " + target + ": " + status);
        return status;
    }

    /**
     * @return the decoded picture, or null if the file is missing or no picture
     */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes a big picture sampled down (by powers of two) as far as it still covers
     * reqWidth x reqHeight.
     */
    public static Bitmap loadLargeBitmap(String path, int reqHeight, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outHeight / (options.inSampleSize * 2) >= reqHeight
                && options.outWidth / (options.inSampleSize * 2) >= reqWidth) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
