package org.veltevo.veltevo2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceUtils {

    /**
     * Reads the image at uri (a content or file URI) scaled so its longer side is at most maxSize
     * pixels; a smaller image keeps its size. Returns null when the image cannot be read.
     */
    public static Bitmap getScaledImage(Context context, Uri uri, int maxSize) {
        try {
            // The stream is opened twice: once for the bounds, once for the pixels.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, sampleOptions(bounds, maxSize));
            in.close();
            return scale(bitmap, maxSize);
        } catch (IOException e) {
            Log.e("VelteVo", "Unable to read image " + uri);
            return null;
        }
    }

    /**
     * Same as the Uri form, for an image file on disk.
     */
    public static Bitmap getScaledImage(Context context, String path, int maxSize) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = new FileInputStream(path);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            in = new FileInputStream(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, sampleOptions(bounds, maxSize));
            in.close();
            return scale(bitmap, maxSize);
        } catch (IOException e) {
            Log.e("VelteVo", "Unable to read image " + path);
            return null;
        }
    }

    /**
     * Decodes at the largest power-of-two reduction that still leaves the longer side at least
     * maxSize, so a 3000px image with 640 is decoded at 1/4 (750px) and then scaled down.
     */
    private static BitmapFactory.Options sampleOptions(BitmapFactory.Options bounds, int maxSize) {
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        while (longest / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return options;
    }

    private static Bitmap scale(Bitmap bitmap, int maxSize) {
        // A stream that is not an image decodes to null, which is passed on.
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= maxSize) {
            return bitmap;
        }
        float ratio = (float) maxSize / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                Math.round(bitmap.getHeight() * ratio), true);
    }
}
