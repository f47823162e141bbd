/*
 * Saves a bitmap as a full-quality JPEG in a new cache file and returns that file.
 */
package com.dorvonix.mys.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class BitmapTool {

    /**
     * 把图片写入缓存目录中的新文件
     */
    public static File Bitmap2File(Context context, Bitmap bitmap) {
        try {
            // createTempFile adds a unique part to the name, so each call gets its own file and
            // none is overwritten.
            File file = File.createTempFile("photo", ".jpg", context.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            return file;
        } catch (IOException e) {
            // Write failures are rethrown unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
