/*
 * Decodes an image file in the background, scaled down to roughly the current size of the target
 * ImageView, then shows it in that view if it is still alive. calculateInSampleSize picks a
 * power-of-two reduction from a bounds-only first decode. BitmapResWorkerTask reuses that helper
 * for resources.
 */
package com.galrotix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 在后台按 ImageView 的大小缩小解码图片文件，然后显示出来。
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewReference;

    public BitmapWorkerTask(ImageView imageView) {
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        ImageView imageView = imageViewReference.get();
        // If the view is gone, or not yet laid out so its width or height is 0, the target becomes
        // 0 and calculateInSampleSize leaves the image at full size.
        int reqW = imageView == null ? 0 : imageView.getWidth();
        int reqH = imageView == null ? 0 : imageView.getHeight();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // params[0] is the file path; this pass fills only outWidth and outHeight.
        BitmapFactory.decodeFile(params[0], options);
        options.inSampleSize = calculateInSampleSize(options, reqW, reqH);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(params[0], options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewReference.get();
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /** 不小于目标大小的最大 2 的幂缩小倍数；目标为 0 时不缩小 */
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Doubles while one more halving would still meet both targets; e.g. a 4000x3000 image
            // with target 1000x700 gives 2, then 4 (4000/4=1000, 3000/4=750), and stops because
            // 4000/8=500 < 1000, returning 4.
            while (options.outWidth / (inSampleSize * 2) >= reqWidth
                    && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
