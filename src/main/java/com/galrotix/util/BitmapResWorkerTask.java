/*
 * Decodes a drawable resource off the UI thread at a reduced size, then puts it into an ImageView
 * if that view still exists. The execute arguments are the resource id, the target width and the
 * target height. A first decode reads only the bounds. BitmapWorkerTask.calculateInSampleSize
 * turns those bounds into a power-of-two reduction, and a second decode applies it.
 */
package com.galrotix.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 在后台缩小解码图片资源，然后显示出来。execute(资源id, 宽, 高)。
 */
public class BitmapResWorkerTask extends AsyncTask<Integer, Void, Bitmap> {

    /**
     * Weak, so a pending task does not keep a closed screen's view alive; onPostExecute skips the
     * update once the reference is cleared.
     */
    private final WeakReference<ImageView> imageViewReference;
    private final Resources resources;

    public BitmapResWorkerTask(ImageView imageView) {
        imageViewReference = new WeakReference<ImageView>(imageView);
        // Captured here on the calling thread; doInBackground reads resources only from this
        // field.
        resources = imageView.getResources();
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the sample
        // size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, params[0], options);
        options.inSampleSize = BitmapWorkerTask.calculateInSampleSize(options, params[1], params[2]);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, params[0], options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewReference.get();
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
