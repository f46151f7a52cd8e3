/*
 * Checks that ImageLoader decodes an asset on its own thread and delivers it through a callback
 * posted to the main looper, and that a second request for the same path comes straight from its
 * cache without a callback. The helper polls until the posted result arrives.
 */
package com.mivorio.dev445830.app465981;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /** Waits for the loader thread to post its result, then runs it on the main looper. */
    static void idleUntilLoaded(AtomicReference<?> result) throws InterruptedException {
        // This waits at most about five seconds; each pass runs whatever the loader thread posted.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void decodesAnAssetThenServesItFromTheCache() throws Exception {
        ImageLoader loader = ImageLoader.create(RuntimeEnvironment.getApplication());
        String path = "Gallery58818/gallery_465981_445830_58818/photo2.jpg";
        final AtomicReference<BitmapDrawable> loaded = new AtomicReference<BitmapDrawable>();

        // An uncached path gives null at once; the drawable arrives later through the callback.
        assertNull(loader.loadImage(path, loaded::set));
        idleUntilLoaded(loaded);

        assertNotNull(loaded.get());
        // Once cached, the drawable is returned immediately, so no callback is passed.
        BitmapDrawable cached = loader.loadImage(path, null);
        assertNotNull(cached);
        assertSame(loaded.get().getBitmap(), cached.getBitmap());
    }
}
