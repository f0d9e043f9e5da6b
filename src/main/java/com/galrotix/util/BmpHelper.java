/*
 * Shrinks an image file before upload. A bounds-only decode gives the size, and the sample factor
 * doubles until the longer side fits within MAX_SIDE. The bitmap decoded at that factor is written
 * as JPEG quality 80 to a new temp path from FileUtil and then recycled.
 */
package com.galrotix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片。
 */
public class BmpHelper {

    private static final int MAX_SIDE = 1280;

    /**
     * 把图片缩小到长边不超过 1280 像素，按 JPEG 80 质量存到一个新的临时文件。
     * @return 临时文件路径，调用者用完后删除
     */
    public static String compressImageFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: a long side of 5000 goes 5000, 2500, 1250, so sample ends at 4 and the decoded
        // long side is about 1250.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        String strTemp = FileUtil.getTempImageFilePath();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(strTemp);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs in finally, so the bitmap is released whether or not the write succeeded; on an
            // IOException the trace is printed and the path is still returned.
            bitmap.recycle();
        }
        return strTemp;
    }
}
