/*
 * Keeps downloaded album art in a process-wide, byte-bounded memory cache as a pair of bitmaps per
 * URL: one fitted within 800x480 and one within 128x128. load() answers from the cache when it
 * can. Otherwise a new thread downloads and decodes the image, scales both copies, stores the pair
 * and then hands it to the listener. Every delivery is posted to the main looper, so the listener
 * runs on the main thread and is never called synchronously inside load(). getCached and getStored
 * only read the cache and return null on a miss.
 */
package app.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Album art cache for the media notification.
 * Each URL keeps two bitmaps: the art scaled to fit the notification (getCached)
 * and a small icon (getStored). load() downloads on a background thread and
 * delivers the result on the main thread.
 */
public class BitmapLoader {
    private static final String TAG = "BitmapLoader";

    private static final int MAX_ART_WIDTH = 800;
    private static final int MAX_ART_HEIGHT = 480;
    private static final int MAX_ICON_SIZE = 128;

    /**
     * Indexes into each cached pair: every array that load() stores holds the big image at 0 and
     * the icon at 1.
     */
    private static final int BIG_IMAGE = 0;
    private static final int ICON_IMAGE = 1;

    private static BitmapLoader instance;

    private final LruCache<String, Bitmap[]> cache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface LoadListener {
        void onLoaded(String imageUri, Bitmap loaded, Bitmap icon);
    }

    /**
     * Lazily creates the single shared loader; synchronized so two first callers cannot build two
     * caches.
     */
    public static synchronized BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    private BitmapLoader() {
        // At most 12 MB, and at most a quarter of the heap.
        int maxSize = (int) Math.min(12 * 1024 * 1024, Runtime.getRuntime().maxMemory() / 4);
        // The cache limit counts bytes rather than entries, so it bounds pixel memory.
        cache = new LruCache<String, Bitmap[]>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap[] value) {
                // An entry weighs the byte count of both bitmaps; e.g. at 4 bytes per pixel an
                // 800x450 art plus a 128x72 icon weigh 1,440,000 + 36,864 bytes.
                return value[BIG_IMAGE].getByteCount() + value[ICON_IMAGE].getByteCount();
            }
        };
    }

    public Bitmap getCached(String url) {
        Bitmap[] result = cache.get(url);
        return result == null ? null : result[BIG_IMAGE];
    }

    public Bitmap getStored(String url) {
        Bitmap[] result = cache.get(url);
        return result == null ? null : result[ICON_IMAGE];
    }

    public void load(final String url, final LoadListener listener) {
        // A hit skips the network entirely but still goes through deliver, so the listener is
        // called the same way on both paths.
        Bitmap[] cached = cache.get(url);
        if (cached != null) {
            deliver(url, cached, listener);
            return;
        }

        // Each miss starts its own thread; android.util.LruCache is thread-safe, so this put and
        // reads on the main thread can overlap.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap[] bitmaps = null;
                try {
                    Bitmap bitmap = download(url);
                    if (bitmap != null) {
                        // Both sizes come from the one decoded bitmap; when it already fits a
                        // bound, scaleToFit hands back that same object.
                        Bitmap big = scaleToFit(bitmap, MAX_ART_WIDTH, MAX_ART_HEIGHT);
                        Bitmap icon = scaleToFit(bitmap, MAX_ICON_SIZE, MAX_ICON_SIZE);
                        bitmaps = new Bitmap[] { big, icon };
                        cache.put(url, bitmaps);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "load failed: " + url, e);
                }
                // On failure the listener is not called, so the default art stays.
                if (bitmaps != null) {
                    deliver(url, bitmaps, listener);
                }
            }
        }, TAG).start();
    }

    /**
     * Posts instead of calling directly, so the listener never runs on the download thread,
     * whichever path reached here.
     */
    private void deliver(final String url, final Bitmap[] bitmaps, final LoadListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoaded(url, bitmaps[BIG_IMAGE], bitmaps[ICON_IMAGE]);
            }
        });
    }

    /**
     * Returns null for any status other than 200, or when the body does not decode as an image;
     * connect and read each give up after 10 seconds with an exception that load() logs.
     */
    private static Bitmap download(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static Bitmap scaleToFit(Bitmap src, int maxWidth, int maxHeight) {
        // The smaller ratio makes both sides fit; e.g. 1600x900 into 800x480 gives min(0.5, 0.533)
        // = 0.5, so 800x450, and into 128x128 gives 0.08, so 128x72.
        double scale = Math.min((double) maxWidth / src.getWidth(), (double) maxHeight / src.getHeight());
        // Images are never enlarged: a source already within bounds is returned as is.
        if (scale >= 1) {
            return src;
        }
        // Truncation can reach 0 on very thin images, so each side is kept at least 1 pixel, which
        // createScaledBitmap requires.
        int width = Math.max(1, (int) (src.getWidth() * scale));
        int height = Math.max(1, (int) (src.getHeight() * scale));
        return Bitmap.createScaledBitmap(src, width, height, false);
    }
}
