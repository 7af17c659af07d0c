/*
 * Fetches images by URL for ImageViews on a shared pool of three threads. Decoded bitmaps are kept
 * in a process-wide memory cache and the raw bytes in files. DisplayImage records in a shared map
 * the URL each view wants, then either shows a cached bitmap at once or shows a placeholder and
 * queues a PhotoLoader. The loader skips the work if the view has since asked for another URL,
 * gets the bitmap through getBitmap (file cache first, then download), caches it and posts it to
 * the main thread. There the map is checked again before the view is set.
 */
package com.osi.imageloder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews off the UI thread, with a memory cache and a file
 * cache in the app's cache folder. A view shows a placeholder until its image arrives; when a
 * view is reused, only the last URL asked for it is shown.
 */
public class ImageLoader {

    private static final int PLACEHOLDER_COLOR = 0xFFDDDDDD;
    /**
     * Largest width or height wanted after decoding; bigger images are sampled down by powers of
     * two.
     */
    private static final int MAX_SIZE = 1024;

    // shared by all loaders, so each screen or adapter can make its own cheaply
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * The limit is an eighth of the heap in bytes, as measured by getByteCount. A 256 MB heap
     * gives 32 MB, about eight 1024x1024 ARGB bitmaps of 4 MB each.
     */
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    /**
     * It is static and weak-keyed, so views of every loader share it and a view no longer
     * referenced elsewhere drops out. It is synchronized because pool threads read it while the UI
     * thread writes it.
     */
    private static final Map<ImageView, String> views =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File cacheDir;

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    public void DisplayImage(String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // The URL is stored before any early return, so a load still running for an older URL sees
        // the mismatch and leaves the view alone.
        views.put(imageView, url == null ? "" : url);
        // an empty URL clears the view
        if (url == null || url.length() == 0) {
            imageView.setImageDrawable(null);
            return;
        }
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageDrawable(new ColorDrawable(PLACEHOLDER_COLOR));
        // a folder URL with an empty file name keeps the placeholder
        if (!url.endsWith("/")) {
            executor.submit(new PhotoLoader(url, imageView));
        }
    }

    public void clearCache() {
        // This empties the memory cache shared by all loaders, but deletes only the files in this
        // loader's folder; the view map is kept.
        memoryCache.evictAll();
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private class PhotoLoader implements Runnable {
        private final String url;
        private final ImageView imageView;

        PhotoLoader(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            // First check: a view already given another URL skips the download entirely.
            if (!url.equals(views.get(imageView))) {
                return;
            }
            final Bitmap bitmap = getBitmap(url);
            if (bitmap == null) {
                return;
            }
            memoryCache.put(url, bitmap);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Second check, on the main thread, because the view may have been given
                    // another URL while this one was downloading and decoding.
                    if (url.equals(views.get(imageView))) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /** The image from the file cache, downloading it there first; null on any failure. */
    private Bitmap getBitmap(String url) {
        // Files are named by the URL's hash code, so the same URL maps to the same file on every
        // run.
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        try {
            if (!file.exists()) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                try {
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return null;
                    }
                    // The download goes into a temp file that is renamed only after the copy
                    // completes, so a broken download never sits under the cache name.
                    File tmp = File.createTempFile("img", ".tmp", cacheDir);
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(tmp);
                    try {
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    tmp.renameTo(file);
                } finally {
                    conn.disconnect();
                }
            }
            byte[] data = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(data);
            } finally {
                in.close();
            }
            // scale large images (wallpapers) down to at most MAX_SIZE pixels a side
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int scale = 1;
            // A 3000x2000 image gives scale 2 (3000 > 1024), then 4 (1500 > 1024); 750 and 500
            // fit, so it decodes at 750x500.
            while (options.outWidth / scale > MAX_SIZE || options.outHeight / scale > MAX_SIZE) {
                scale *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap == null) {
                // A file that cannot be decoded is deleted, so the next request downloads it
                // again.
                file.delete();
            }
            return bitmap;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }
}
