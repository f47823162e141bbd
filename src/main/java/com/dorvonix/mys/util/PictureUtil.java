/*
 * Image re-encoding helper built on BitmapFactory and Bitmap.compress.
 */
package com.dorvonix.mys.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureUtil {

    /**
     * 把图片按 quality 压缩为缓存目录中的 JPEG，返回其路径；图片无法解析时抛出异常
     */
    public static String compressImage(Context context, String path, String name, int quality) throws IOException {
        // decodeFile also gives null for a missing file, so that case throws too.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("无法解析图片：" + path);
        }
        // The last extension is replaced, so "IMG_1.png" becomes "compress_IMG_1.jpg", and a later
        // call with the same name overwrites the earlier output.
        File file = new File(context.getCacheDir(), "compress_" + name.replaceAll("\\.\\w+$", "") + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return file.getPath();
    }
}
