// Stand-in for uCrop's util.FileUtils, which is not served here: the file path behind a Uri.
package com.yalantis.ucrop.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {

    /** The path of a file Uri, or the file a content Uri's provider names in its _data column; else null. */
    public static String getPath(Context context, Uri uri) {
        // Document Uris are not resolved here, unlike in uCrop's FileUtils.
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
