package com.ixtatra.detour.android.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

public class BitmapUtils {

    /**
     * Decodes the image at path, sampled down by a power of two while both sides stay at least the
     * requested size. Returns null when there is no path or the file holds no image.
     */
    public static Bitmap getSampleBitmapFromFile(String path, int reqWidth, int reqHeight) {
        if (path == null)
            return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Turns a picked image's Uri into a file path: a file Uri gives its path, a content Uri the
     * MediaStore data column. Returns null when neither gives one.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;

        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();

        String path = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                cursor.close();
            }
        }
        return path;
    }
}
