package org.veltevo.veltevo2.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

public class BitmapPaint {

    private static Paint getInstance(final Bitmap backgroundBitmap) {
        // CLAMP on both axes repeats the edge pixels wherever the paint covers more than the
        // bitmap. Anti-aliasing smooths the edges of shapes drawn with it.
        BitmapShader shader = new BitmapShader(backgroundBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        return paint;
    }

    /**
     * Generic implementation to create a paint instance directly from a drawable resource
     * @param res the resources
     * @param imageResourceId the resource id to use
     * @param intrinsicWidth the width to scale the bitmap to
     * @param intrinsicHeight the height to scale the bitmap to
     * @return the paint instance
     */
    public static Paint getInstanceFromResourceDimen(Resources res, int imageResourceId, int intrinsicWidth, int intrinsicHeight) {
        // The cast throws ClassCastException if the resource is not a BitmapDrawable, such as a
        // shape or vector. The bitmap is scaled to the given size before it becomes the shader, so
        // a shape drawn at that size shows the whole image.
        BitmapDrawable drawable  = (BitmapDrawable) res.getDrawable(imageResourceId);
        return (drawable == null) ? null : getInstance(Bitmap.createScaledBitmap(drawable.getBitmap(), intrinsicWidth, intrinsicHeight, true));
    }
}
