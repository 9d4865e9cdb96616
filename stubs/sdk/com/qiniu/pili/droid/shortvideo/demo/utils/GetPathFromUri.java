// Stand-in for the Qiniu short video demo's GetPathFromUri (not served by any registry): the file
// path behind a "file" or "content" Uri.
package com.qiniu.pili.droid.shortvideo.demo.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public final class GetPathFromUri {
    private GetPathFromUri() {
    }

    /**
     * "file" Uris give their path; "content" Uris the MediaStore DATA column of the resolved row
     * (null when there is none); any other Uri null.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(scheme)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
        } catch (RuntimeException e) {
            // SecurityException, IllegalArgumentException (no such column), ...
            Log.w("GetPathFromUri", "cannot query " + uri + ": " + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
