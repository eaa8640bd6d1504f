/*
 * Image view that draws its bitmap clipped to a circle through a BitmapShader paint, and also acts
 * as a Picasso Target so that remote or resource images arrive in setBitmap. Each new bitmap
 * replaces the paint and the recorded bitmap size. onDraw then scales the canvas from the bitmap
 * size to the padded view size and draws the circle in bitmap coordinates.
 */
package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public class CircleImage extends ImageView implements Target
{
  private Paint paint;
  private float bmWidth = 0f;
  private float bmHeight = 0f;

  public CircleImage(Context context)
  {
    this(context, null);
  }

  public CircleImage(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Makes sure onDraw is called for this view.
    this.setWillNotDraw(false);
  }

  /** Load the image passed in as a remote URL with no placeholder resource. */
  public void setImageUrl(String imageUrl)
  {
    setImageUrl(imageUrl, -1);
  }

  /**
   * Remote URL or, if it is missing, the imageID will be used.
   *
   * @param imageUrl The remote image to be drawn.
   * @param imageID The int R for resources used as placeholder, or when imageURL is null.
   */
  public void setImageUrl(String imageUrl, int imageID)
  {
    if(imageUrl == null || imageUrl.equals(""))
    {
      // Both 0 and -1 mean no resource; an empty URL with no resource loads nothing and keeps the
      // current image.
      if(imageID != 0 && imageID != -1)
      {
        Picasso.with(getContext()).load(imageID).into((Target) this);
      }
    }
    else
    {
      RequestCreator rc = Picasso.with(getContext()).load(imageUrl);
      if(imageID != 0 && imageID != -1)
      {
        rc.placeholder(imageID);
      }

      rc.into((Target) this);
    }
  }

  @Override
  public void setImageBitmap(Bitmap bitmap)
  {
    // Super is not called, so the image appears only through the shader circle; a null bitmap
    // keeps the previous one.
    if(bitmap != null)
    {
      setBitmap(bitmap);
    }
  }

  public void setBitmap(Bitmap bitmap)
  {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    bmHeight = bitmap.getHeight();
    bmWidth = bitmap.getWidth();

    Shader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    paint.setShader(shader);

    invalidate();
  }

  @Override
  public void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);

    if(paint != null)
    {
      //Find the dimensions currently set.
      float width = canvas.getWidth() - (getPaddingLeft() + getPaddingRight());
      float height = canvas.getHeight() - (getPaddingTop() + getPaddingBottom());

      // Guards the divisions below; until there is a layout and a bitmap, nothing is drawn.
      if (width != 0f && height != 0f && bmWidth != 0f && bmHeight != 0f)
      {
        canvas.scale(width / bmWidth, height / bmHeight);

        float halfWidth = width / 2f;
        float halfHeight = height / 2f;

        // (bmWidth / width) * halfWidth reduces to bmWidth / 2, so the centre and radius are in
        // bitmap units: a 100x50 bitmap gives centre (paddingLeft + 50, paddingTop + 25) and
        // radius 50.
        float cx = getPaddingLeft() + (bmWidth / width) * halfWidth;
        float cy = getPaddingTop() + (bmHeight / height) * halfHeight;
        float radius = Math.max((bmWidth / width) * halfWidth, (bmHeight / height) * halfHeight);

        canvas.drawCircle(cx, cy, radius, paint);
      }
    }
  }

  //--- Below is from the Target interface for loading URL images.
  @Override
  public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
  {
    setBitmap(bitmap);
  }

  @Override
  public void onBitmapFailed(Drawable errorDrawable)
  {

  }

  @Override
  public void onPrepareLoad(Drawable placeHolderDrawable)
  {
    if(placeHolderDrawable instanceof BitmapDrawable && ((BitmapDrawable) placeHolderDrawable).getBitmap() != null)
    {
      // Only bitmap placeholders can be shown, because drawing needs a bitmap for the shader.
      setBitmap(((BitmapDrawable) placeHolderDrawable).getBitmap());
    }
  }
}
