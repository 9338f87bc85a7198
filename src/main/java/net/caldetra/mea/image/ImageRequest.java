package net.caldetra.mea.image;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.settings.AppSettings;

/**
 * Downloads one picture into the picture cache (rootDir/CashedPictures/&lt;url hash&gt;, where
 * PoiFragment and ImageActivity look for it) and reports to the NetworkController listeners as
 * downloadSingleImage: the cached file's path, or "-1" on failure.
 */
public class ImageRequest extends AsyncTask<Void, Void, String> {

    private static final List<ImageRequest> sRunning = new ArrayList<>();
    private final String mUrl;

    private ImageRequest(String url) {
        mUrl = url;
    }

    public static void startDownload(String url) {
        ImageRequest request = new ImageRequest(url);
        synchronized (sRunning) {
            sRunning.add(request);
        }
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stops every running download; cancelled downloads report nothing.
     */
    public static void cancelAll() {
        synchronized (sRunning) {
            for (ImageRequest request : sRunning) {
                request.cancel(true);
            }
            sRunning.clear();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        File target = new File(AppSettings.rootDir + "/CashedPictures/" + mUrl.hashCode());
        return ImageLoader.downloadFile(mUrl, target) == 200 ? target.getPath() : "-1";
    }

    @Override
    protected void onPostExecute(String result) {
        synchronized (sRunning) {
            sRunning.remove(this);
        }
        NetworkController.getInstance().networkTaskFinished(EEventType.downloadSingleImage, result);
    }
}
