/*
 * Small view helpers: converting density-independent pixels to pixels, loading a URL into an
 * ImageView with Picasso, and toggling visibility.
 */
package org.veltevo.veltevo2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Drawing utilities
 */
public class DrawingUtils {

    public static void circularCropImageView(ImageView imageView, Bitmap srcBitmap, float borderSize, int borderColor) {
        imageView.setImageBitmap(srcBitmap);
    }

    /**
     * Rounds to nearest by adding 0.5 before truncating: 45dp at density 1.5 gives 67.5 + 0.5 =
     * 68px. A null context yields 0.
     */
    public static int dpToPx(final Context ctx, final int displayPixel){
        if (ctx == null) return 0;
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (displayPixel * scale + 0.5f);
    }

    public static Point dpToDimension(final Context ctx, final int dpWidth, final int dpHeight){
        return ctx == null? new Point(0, 0) : new Point(dpToPx(ctx, dpWidth), dpToPx(ctx, dpHeight));
    }

    public static void setImageUrl(ImageView imageView, final String imageUrl) {
        if (imageView == null || imageUrl == null || imageUrl.isEmpty()) return;
        Picasso.with(imageView.getContext()).load(imageUrl).into(imageView);
    }

    /**
     * Hides with GONE, so the view also gives up its layout space.
     */
    public static void show(final View v, boolean shouldBeVisible) {
        v.setVisibility((shouldBeVisible) ? View.VISIBLE : View.GONE);
    }
    /**
     * Hides with INVISIBLE, so the view keeps its space and the surrounding layout does not shift.
     */
    public static void hide(final View v, boolean shouldBeVisible) {
        v.setVisibility((shouldBeVisible) ? View.VISIBLE : View.INVISIBLE);
    }
}
