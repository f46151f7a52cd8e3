/*
 * Checks that Glide, built for the test application with the manifest's module, prefers ARGB_8888.
 */
package com.bumptech.glide;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In Glide's package to read Glide.getDecodeFormat(), which is package-private. */
@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {

    @Test
    public void theManifestsGlideModuleMakesGlideDecodeArgb8888() {
        // tearDown drops any Glide singleton left by an earlier test, so get builds a fresh one
        // from the current configuration.
        Glide.tearDown();
        assertEquals(DecodeFormat.PREFER_ARGB_8888, Glide.get(RuntimeEnvironment.getApplication()).getDecodeFormat());
    }
}
