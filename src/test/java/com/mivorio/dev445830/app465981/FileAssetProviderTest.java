/*
 * Registers FileAssetProvider under its authority and reads an asset through a ContentResolver. It
 * checks that the type, the openable columns and the descriptor length all agree with the asset
 * itself, and that a missing asset fails with FileNotFoundException.
 */
package com.mivorio.dev445830.app465981;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    private static final String PREFIX = "content://com.mivorio.dev445830.app465981.provider.FileAssetProvider/";
    private static final String ASSET = "Gallery58818/gallery_465981_445830_58818/photo1.jpg";

    private ContentResolver resolver() {
        // Creates and registers the provider each time it is called, so every test gets a resolver
        // that reaches the authority.
        Robolectric.setupContentProvider(FileAssetProvider.class, "com.mivorio.dev445830.app465981.provider.FileAssetProvider");
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void servesAnAssetWithItsTypeNameAndSize() throws Exception {
        ContentResolver resolver = resolver();
        Uri uri = Uri.parse(PREFIX + ASSET);
        // The expected size comes from the asset manager itself, so the test rests on no fixed
        // byte count. openFd works only for an asset stored uncompressed.
        long size = RuntimeEnvironment.getApplication().getAssets().openFd(ASSET).getLength();
        assertTrue(size > 0);

        assertEquals("image/jpeg", resolver.getType(uri));
        // try-with-resources closes the cursor and the descriptor even when an assertion fails.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("photo1.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(size, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        }
        try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r")) {
            assertEquals(size, fd.getLength());
        }
    }

    @Test
    public void aMissingAssetIsFileNotFoundNamingTheUri() throws Exception {
        Uri uri = Uri.parse(PREFIX + "Gallery58818/none.jpg");
        try {
            resolver().openAssetFileDescriptor(uri, "r");
            // Reaching fail means the open did not throw.
            fail();
        } catch (FileNotFoundException e) {
            // The message is passed to assertTrue so that a failure shows what the provider wrote.
            assertTrue(e.getMessage(), e.getMessage().contains(uri.toString()));
        }
    }
}
