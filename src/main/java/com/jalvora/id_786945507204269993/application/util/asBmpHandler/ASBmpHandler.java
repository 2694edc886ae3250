/*
 * Keeps a per-app image cache on disk and fills ImageViews from it. A Builder collects the URL,
 * target view, scaling, size in dp, round shape and listener. build() queues the work on a shared
 * pool: the file is named from an MD5 of the URL, downloaded through a temporary file when it is
 * missing, and decoded with power-of-two subsampling. The result is then posted to the main thread
 * to set the view and call the listener. getBitmapLocallyFromFile reads the same cache on the
 * calling thread and never downloads.
 */
package com.jalvora.id_786945507204269993.application.util.asBmpHandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;

import com.jalvora.id_786945507204269993.application.util.Log;
import com.jalvora.id_786945507204269993.application.util.Units;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images once into the app's own folder (getDir(appId)) and loads them into views.
 */
public class ASBmpHandler {
    /**
     * Shared by every Builder, so at most four downloads or decodes run at once; further tasks
     * wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    /**
     * Posts results to the main thread, the only thread where the views may be touched.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface OnDownloadCompletedListener {
        /**
         * Called on the main thread once per build(), also when the image was cached already and
         * when the download failed (then the file does not exist).
         */
        void downloadComplete(File file);
    }

    /**
     * @return the cached image of url, or null when it was not downloaded yet
     */
    public static Bitmap getBitmapLocallyFromFile(Context context, String url, String appId) {
        File file = getFile(context, url, appId);
        // Decodes on the calling thread; the result is also null when the file exists but
        // BitmapFactory cannot decode it.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    private static File getFile(Context context, String url, String appId) {
        String name;
        try {
            // The name is "img_" plus the 32 hex digits of the URL's MD5, so one URL always maps
            // to the same file within the app's folder.
            StringBuilder sb = new StringBuilder("img_");
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            name = sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // Used only when MD5 or UTF-8 is unavailable: the URL's 32-bit hashCode in hex.
            name = "img_" + Integer.toHexString(url.hashCode());
        }
        // getDir creates the folder when it is missing and keeps it private to the app, so each
        // appId has its own cache.
        return new File(context.getDir(appId, Context.MODE_PRIVATE), name);
    }

    private static boolean download(String address, File file) {
        HttpURLConnection conn = null;
        // Each thread writes its own part file, so two threads fetching the same URL never write
        // into one file.
        File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Any final status other than 200 counts as failure, and nothing is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("ASBmpHandler", "HTTP " + conn.getResponseCode() + " for " + address);
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            // The finally block closes both streams even when a read or write fails; that
            // IOException then reaches the catch below.
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // Renamed whole, so a reader never sees half a file.
            return tmp.renameTo(file) || file.exists();
        } catch (IOException | RuntimeException e) {
            // Runtime errors are caught as well, so a failed download does not end the pool
            // thread; the caller only sees false.
            Log.e("ASBmpHandler", "download failed for " + address + ": " + e);
            return false;
        } finally {
            // Runs on every path: after a successful rename the part file is gone and this does
            // nothing, otherwise it removes the partial data.
            tmp.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Only the URL is copied when build() runs; the other fields are read later on the pool and
     * main threads, so changing them after build() affects that load.
     */
    public static class Builder {
        private final Context context;
        private final String appId;
        private String url;
        private ImageView imageView;
        private ASBMP scaling;
        private int width;
        private int height;
        private boolean circle;
        private int imageViewVisibility = View.VISIBLE;
        private OnDownloadCompletedListener listener;

        public Builder(Context context, String appId) {
            // Only the application context is kept, so a queued task holds no reference to an
            // activity.
            this.context = context.getApplicationContext();
            this.appId = appId;
        }

        public Builder withUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder intoImageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public Builder setImageScaling(ASBMP scaling) {
            this.scaling = scaling;
            return this;
        }

        /**
         * Size (in dp) the image is shown at; the bitmap is decoded no smaller than that.
         */
        public Builder withDimensions(int width, int height) {
            // A width or height of zero or less turns off subsampling in decode, and the full
            // image is decoded.
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder withDimensions(int size) {
            return withDimensions(size, size);
        }

        /**
         * When true, a decoded bitmap is shown as a circular drawable.
         */
        public Builder circle(boolean circle) {
            this.circle = circle;
            return this;
        }

        /**
         * @param visibility the view's visibility once the image is loaded (VISIBLE unless set)
         */
        public Builder setImageViewVisibility(int visibility) {
            this.imageViewVisibility = visibility;
            return this;
        }

        public Builder setOnDownloadCompleteListener(OnDownloadCompletedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Fetches the image (from the cache when there) and loads it into the view, off the main
         * thread; the view and the listener are served on the main thread.
         */
        public void build() {
            // Captured now, so a later withUrl on the same Builder does not change this load.
            final String address = url;
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // A null URL is hashed as an empty string so the listener still gets a File,
                    // but no download is tried for a null or empty URL.
                    final File file = getFile(context, address == null ? "" : address, appId);
                    // A cached file is reused as it is, without asking the server again.
                    if (!file.exists() && address != null && !address.isEmpty()) {
                        // The boolean result is ignored; success is judged afterwards by whether
                        // the file exists.
                        download(address, file);
                    }
                    // Decoded on the pool thread, and skipped when there is no view, because then
                    // only the listener needs the file.
                    final Bitmap bitmap = imageView != null && file.exists() ? decode(file) : null;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (imageView != null) {
                                // With a null bitmap the view keeps its old image but still gets
                                // the scale type and visibility.
                                show(bitmap);
                            }
                            if (listener != null) {
                                listener.downloadComplete(file);
                            }
                        }
                    });
                }
            });
        }

        private Bitmap decode(File file) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (width > 0 && height > 0) {
                // This first pass reads only the image size and allocates no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                // The dp sizes become pixels here: 100 dp at density 2 gives 200 px.
                int reqWidth = Units.dpToPx(context, width);
                int reqHeight = Units.dpToPx(context, height);
                // Example for a 1600x1200 image and 200x200 px asked: filling doubles the sample
                // while both halved sides stay at least 200, so 1, 2, 4 (400x300) stops there;
                // fitting doubles while either side does, reaching 8 (200x150). If the bounds read
                // failed, the sizes are negative and the sample stays 1.
                int sample = 1;
                // Filling needs both sides at least as large as asked, fitting one of them.
                while (scaling == ASBMP.FIT_WIDTH
                        ? options.outWidth / (sample * 2) >= reqWidth || options.outHeight / (sample * 2) >= reqHeight
                        : options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                    sample *= 2;
                }
                // A fresh Options clears inJustDecodeBounds, which would otherwise make the second
                // decode return no bitmap.
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
            }
            return BitmapFactory.decodeFile(file.getPath(), options);
        }

        private void show(Bitmap bitmap) {
            // A null scaling leaves the view's scale type unchanged.
            if (scaling == ASBMP.FILL_WIDTH_HEIGHT) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (scaling == ASBMP.FIT_WIDTH) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // The circular drawable is built from the view's resources, so it scales for the
            // screen density.
            if (bitmap != null && circle) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
                drawable.setCircular(true);
                imageView.setImageDrawable(drawable);
            } else if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            // Applied even when decoding failed, so the view becomes visible with whatever image
            // it held before.
            imageView.setVisibility(imageViewVisibility);
        }
    }
}
