/*
 * Exposes the app's bundled assets through a read-only content provider. The URI path, minus its
 * leading slash, names an asset that is opened through the AssetManager fetched in onCreate.
 * openAssetFile and openTypedAssetFile return that asset's descriptor, or throw
 * FileNotFoundException with a localized message. query returns a one-row cursor with the name,
 * the type and, when it is known, the size. Delete, insert and update change nothing, and getType
 * and query always report JPEG.
 */
package com.mivorio.dev445830.app465981;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves files from the app's assets, reporting every file as a JPEG image.
 */
public class FileAssetProvider extends ContentProvider {

    /**
     * Formats a string resource with the URI, reaching resources through the application singleton
     * rather than this provider's own context.
     */
    private static String createOpenFailureMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    /**
     * Set in onCreate, and read by every open and query, so those calls depend on onCreate having
     * run first.
     */
    private AssetManager assetManager;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
            return (null);
    }

    @Override
    public boolean onCreate() {
        assetManager=getContext().getAssets();

        return (true);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String path=uri.getPath();
        // Strips the leading slash, so "/photos/a.jpg" becomes the asset-relative "photos/a.jpg".
        // A missing or empty path becomes null and is rejected just below.
        path=(path == null || path.length() == 0) ? null : path.substring(1);
        if (path == null)
            throw new FileNotFoundException(createOpenFailureMessage(uri));

        try {
            // openFd works only on assets stored uncompressed in the package. Otherwise it throws
            // IOException, which is reported to the caller as file not found.
            return (assetManager.openFd(path));
        }
        catch (IOException e) {
            throw new FileNotFoundException(createOpenFailureMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri url, String mode) {
            return(null);
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String path=uri.getPath();
        path=(path == null || path.length() == 0) ? null : path.substring(1);
        if (path == null)
            throw new FileNotFoundException(createOpenFailureMessage(uri));

        try {
            return (assetManager.openFd(path));
        }
        catch (IOException e) {
            throw new FileNotFoundException(createOpenFailureMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        String path=uri.getPath();
        path=(path == null || path.length() == 0) ? null : path.substring(1);
        // Zero stands for unknown here, so a missing asset, a failed open and a truly empty file
        // all end up with the same value.
        long fileSize=0;
        if (path != null)
            try {
                AssetFileDescriptor fd=assetManager.openFd(path);
                if (fd != null) {
                    fileSize = fd.getLength();
                    try {
                        fd.close();
                    } catch (IOException e) {
                        // ignored, the size is already known
                    }
                }
            }
            catch (IOException e) {
                // size stays unknown
            }

        String[] underlyingColumns;
        // When the size is unknown the SIZE column is left out entirely, so callers must look up
        // column indexes by name rather than rely on a fixed layout.
        if (fileSize==0) {
            underlyingColumns = new String[]{OpenableColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        }
        else {
            underlyingColumns = new String[]{OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        }

        MatrixCursor cursor=new MatrixCursor(underlyingColumns);

        Object[] columnValues;
        if (fileSize==0) {
            // The last path segment fills both the display name and the data column. For
            // "/photos/a.jpg" each of them holds "a.jpg".
            columnValues=new Object[]{uri.getLastPathSegment(), "image/jpeg",
                    uri.getLastPathSegment()};
        }
        else {
            columnValues=new Object[]{uri.getLastPathSegment(), fileSize,
                    "image/jpeg", uri.getLastPathSegment()};
        }

        cursor.addRow(columnValues);

        return(cursor);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }


}
