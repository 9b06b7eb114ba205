/*
 * Exposes one app-private APK through a read-only ContentProvider. openFile, getType and query
 * accept only the /verified.apk path, openFile and query both find the file through
 * getVerifiedApkFile, and every write operation throws.
 */
package io.fennevia.luxhome;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Holds the verified update APK and serves it, read-only, to the system package installer as
 * content://io.fennevia.luxhome.updates/verified.apk.
 */
public final class UpdateFileProvider extends ContentProvider {
    /** The one file served. App-private storage, so the verified file cannot be swapped. */
    public static File getVerifiedApkFile(Context context) {
        // Relative to getFilesDir, so the file lives in an updates folder under the app's private
        // files directory.
        return new File(context.getFilesDir(), "updates/verified.apk");
    }

    @Override
    public boolean onCreate() {
        // Needs no setup, because the file is looked up on each call.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the verified APK, and only for reading.
        if (!"/verified.apk".equals(uri.getPath()) || !"r".equals(mode)) throw new FileNotFoundException();
        // Opening a file that does not exist throws FileNotFoundException to the caller.
        return ParcelFileDescriptor.open(getVerifiedApkFile(getContext()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "/verified.apk".equals(uri.getPath()) ? "application/vnd.android.package-archive" : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"/verified.apk".equals(uri.getPath())) return null;
        // One OpenableColumns row, for installers that ask for the name and size.
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // File.length() gives 0 when the file is missing, so the row still appears, with size 0.
        cursor.addRow(new Object[] {"verified.apk", getVerifiedApkFile(getContext()).length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert, delete and update all throw, which keeps the provider read-only.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
