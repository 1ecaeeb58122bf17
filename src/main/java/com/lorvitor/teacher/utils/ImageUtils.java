/*
 * Writes a Bitmap as a JPEG file at a given path.
 */
package com.lorvitor.teacher.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * 把图片保存为JPEG文件，失败时返回null
     */
    public static File convertBitmapToFile(String path, Bitmap bitmap) {
        File file = new File(path);
        try {
            // An existing file at the path is overwritten. A missing parent folder makes this
            // constructor throw FileNotFoundException, which is an IOException, so the method then
            // returns null.
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting, trading file size for detail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
