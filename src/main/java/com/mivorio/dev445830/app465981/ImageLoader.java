/*
 * Loads bitmaps from the app's assets on a background thread and returns them as drawables, backed
 * by an in-memory cache of soft references. loadImage answers at once from the cache when the
 * bitmap is still held; otherwise it queues a Request, starts the loader thread if it has not run
 * yet, and returns null. The Loader drains the queue in order, decodes each asset within a size
 * bound taken from the screen width, caches the result and posts the callback through the Handler.
 * The queue is guarded by its own lock, and each time the loader empties it, it leaves a fresh
 * unstarted Thread for the next request.
 */
package com.mivorio.dev445830.app465981;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageLoader {
    private static final String TAG = "com.mivorio.dev445830.app465981.aa";

    /**
     * Bound to the Looper of the thread that constructs the ImageLoader, so callbacks run on that
     * thread and create must be called on a thread that has a Looper.
     */
    private final Handler handler = new Handler();
    /**
     * Read and written by both the caller's thread and the loader thread; MemoryCache synchronizes
     * each of its methods.
     */
    final Cache cache;

    private final Loader loaderRunnable = new Loader();
    private final ArrayList<Request> pendingRequests;

    /**
     * Held weakly so queued loads do not keep the Context alive; once it is collected, dequeued
     * requests are dropped without a callback.
     */
    private WeakReference<Context> contextRef = null;

    private Thread loaderThread = new Thread(loaderRunnable);

    private ImageLoader(Cache cacheToUse, Context context) {
        this.cache = cacheToUse;
        pendingRequests = new ArrayList<Request>();
        contextRef = new WeakReference<Context>(context);
    }

    public static ImageLoader create(Context context) {
        return new ImageLoader(new MemoryCache(), context);
    }

    /**
     * A key whose soft reference has been cleared counts as a miss and is loaded again. Two calls
     * for the same uri before the first load finishes queue two requests; the second one finds the
     * cached bitmap in the loader.
     */
    public final BitmapDrawable loadImage(String resourceUri, Callback callback) {
        if (cache.contains(resourceUri)) {
            Bitmap b = cache.get2(resourceUri);
            if (b != null) {
                return new BitmapDrawable(b);
            }
        }

        Request request = new Request(resourceUri, callback);

        // The queue is locked while a request joins it, so that it cannot land after the loader
        // found the queue empty. A Thread can be started only once, so a loader that finds the
        // queue empty leaves a new thread running the same runnable for the next request.
        synchronized (pendingRequests) {
            pendingRequests.add(request);
            if (loaderThread.getState() == Thread.State.NEW) {
                loaderThread.start();
            }
        }
        return null;
    }

    /**
     * contains reports only that a key was stored; get2 can still return null once the bitmap has
     * been released, so callers check both.
     */
    protected interface Cache {
        Bitmap get2(String resourceUri);

        void put(String resourceUri, Bitmap bitmap);

        boolean contains(String resourceUri);
    }

    protected static final class MemoryCache implements Cache {
        /**
         * An entry stays in the map after the garbage collector clears its bitmap, which is why
         * contains can be true while get2 returns null.
         */
        private final HashMap<String, SoftReference<Bitmap>> bitmaps = new HashMap<String, SoftReference<Bitmap>>();

        public MemoryCache() {
        }

        @Override
        public final synchronized Bitmap get2(String resourceUri) {
            // Returns null when the soft reference has been cleared; callers in this class call
            // contains before it.
            return this.bitmaps.get(resourceUri).get();
        }

        @Override
        public final synchronized void put(String resourceUri, Bitmap bitmap) {
            // Using softreferences means that the Dalvik VM will automatically purge entries if it needs to
            this.bitmaps.put(resourceUri, new SoftReference<Bitmap>(bitmap));
        }

        @Override
        public final synchronized boolean contains(String resourceUri) {
            return this.bitmaps.containsKey(resourceUri);
        }
    }

    final class Loader implements Runnable {

        @Override
        public final void run() {
            AssetManager assets;

            // Several Thread objects share this one runnable, so a thread started by loadImage
            // while the previous one is still leaving run waits here; this keeps a single drain
            // loop at a time.
            synchronized (this) {
                while (true) {
                    final Request request;
                    synchronized (pendingRequests) {
                        if (pendingRequests.size() == 0) {
                            // The replacement is made before the queue lock is released, so a
                            // loadImage that adds a request afterwards sees a NEW thread and
                            // starts it.
                            loaderThread = new Thread(loaderRunnable);
                            break;
                        }
                        request = pendingRequests.remove(0);
                    }

                    if (request == null) {
                        break;
                    }

                    // Both checks are needed because a cached key may already have lost its
                    // bitmap; in that case the asset is decoded again.
                    if (cache.contains(request.url) && (cache.get2(request.url) != null)) {
                        handler.post(new Runnable() {
                            public void run() {
                                if (request.callback != null) {
                                    // The cache is read again on the handler's thread; if the
                                    // bitmap was reclaimed in the meantime, no callback is made.
                                    Bitmap b = cache.get2(request.url);
                                    if (b != null) {
                                        request.callback.onImageLoaded(new BitmapDrawable(b));
                                    }
                                }
                            }
                        });
                    } else {
                        Context context = null;
                        if (contextRef != null) {
                            context = contextRef.get();
                        }

                        if (context != null) {
                            assets = context.getResources().getAssets();

                            try {
                                InputStream file = assets.open(request.url);
                                try {
                                    // The bound is set only once, from the screen width, e.g. a
                                    // width of 1080 gives a 1080 by 1080 limit. A width of zero or
                                    // less leaves the bound unchanged.
                                    if (!BitmapDecoder.hasMaxSize()) {
                                        int screenWidth = DisplayInfo.getScreenWidth();
                                        if (screenWidth > 0) {
                                            BitmapDecoder.maxHeight = screenWidth;
                                            BitmapDecoder.maxWidth = screenWidth;
                                        }
                                    }

                                    final Bitmap bitmap = BitmapDecoder.decode(file, BitmapDecoder.getMaxWidth(), BitmapDecoder.getMaxHeight());
                                    // A null decode result leaves no cache entry and makes no
                                    // callback.
                                    if (bitmap != null) {
                                        cache.put(request.url, bitmap);
                                        final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                                        handler.post(new Runnable() {
                                            public void run() {
                                                if (request.callback != null) {
                                                    request.callback.onImageLoaded(drawable);
                                                }
                                            }
                                        });
                                    }
                                } finally {
                                    // The stream is closed even when decoding throws; an
                                    // IOException from open or close drops the request without a
                                    // callback.
                                    file.close();
                                }
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * callback may be null, in which case the bitmap is still decoded and cached, but nobody is
     * notified.
     */
    final class Request {
        final String url;
        final Callback callback;

        public Request(String url, Callback callback) {
            this.url = url;
            this.callback = callback;
        }
    }

    /**
     * Called on the Handler's thread, at most once per queued request, and not at all when loading
     * fails.
     */
    public interface Callback {
        void onImageLoaded(BitmapDrawable bitmapDrawable);
    }
}
