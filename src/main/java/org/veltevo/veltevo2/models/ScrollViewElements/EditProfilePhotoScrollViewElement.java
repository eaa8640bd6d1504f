/*
 * Shows a titled profile picture row whose image can be loaded from a URL, replaced by a bitmap
 * the user chooses, or switched to a fixed icon through an extra option. The factory inflates the
 * layout, sets the title, starts a load when imageURI is non-empty, and installs a click listener
 * that asks the given activity to choose a photo. URI, photoBitmap, modified and a flag record
 * where the current picture came from. getImage returns only a chosen bitmap, never an image
 * loaded from a URL.
 */
package org.veltevo.veltevo2.models.ScrollViewElements;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.BaseActivity;
import org.veltevo.veltevo2.util.DrawingUtils;

public class EditProfilePhotoScrollViewElement extends RelativeLayout
{
    /**
     * Set only after a load succeeds, and cleared to an empty string when a bitmap replaces the
     * picture. setImageFromURI uses it to skip reloading the same address.
     */
    private String URI;

    private Bitmap photoBitmap;

    /**
     * Reset to false after the first URL load in the factory. It becomes true when a different
     * bitmap or the extra option replaces the picture.
     */
    private boolean modified;

    private boolean bUseFacebookPhoto = false;

    public EditProfilePhotoScrollViewElement(Context context)
    {
        super(context);
    }

    public EditProfilePhotoScrollViewElement(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EditProfilePhotoScrollViewElement(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public static EditProfilePhotoScrollViewElement Create(LayoutInflater inflater, String title, String imageURI, final BaseActivity baseActivityForChoosePhoto)
    {
        final BaseActivity activity = baseActivityForChoosePhoto;

        EditProfilePhotoScrollViewElement element = null;

        View v = inflater.inflate(R.layout.scroll_element_edit_image, null);

        if(v instanceof EditProfilePhotoScrollViewElement)
        {
            element = (EditProfilePhotoScrollViewElement)v;

            TextView tv = (TextView)v.findViewById(R.id.filter_title);

            if(null != tv)
            {
                tv.setText(title);
            }

            // An empty imageURI leaves the layout's default picture in place and skips loading.
            if(!imageURI.equalsIgnoreCase(""))
            {
                element.setImageFromURI(imageURI);
                element.modified = false;
            }

            // A final copy of element, so the anonymous handlers below can refer to it.
            final EditProfilePhotoScrollViewElement element2 = element;

            element.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(null != activity)
                    {
                        // choosePhoto is passed false and a single extra option label; the option
                        // index given back is not examined, since there is only one choice.
                        activity.choosePhoto(false, new ArrayList<String>()
                                {{
                                    add("Use Facebook Photo");
                                }},
                                new BaseActivity.ChoosePhotoHandler()
                                {
                                    @Override
                                    public void onGotPhoto(Bitmap photo)
                                    {
                                        if(null != photo)
                                        {
                                            element2.setImage(photo);
                                        }
                                    }

                                    @Override
                                    public void onDeletePhoto()
                                    {
                                        element2.setImage(null);
                                    }

                                    @Override
                                    public void onExtraOptionChosen(int option)
                                    {
                                        // Choosing the extra option marks the element modified and
                                        // cancels any in-flight URL load before showing the fixed
                                        // icon, so a late load cannot overwrite it.
                                        element2.bUseFacebookPhoto = true;
                                        element2.modified = true;
                                        Picasso.with(element2.getContext()).cancelRequest(element2.getProfileImageView());
                                        element2.getProfileImageView().setImageResource(R.drawable.icon_facebook);
                                    }
                                });
                    }
                }
            });
        }

        return element;
    }

    private void setImageFromURI(final String uri)
    {
        // The comparison ignores case, so an address equal to the last successful load, even one
        // differing only in letter case, is not fetched again.
        if(URI == null || !URI.equalsIgnoreCase(uri))
        {
            ImageView v = (ImageView)findViewById(R.id.profile_pic);

            if(null != v)
            {
                Picasso.with(getContext()).load(uri).into(v, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        // Recorded only on success, so a failed load leaves URI unchanged and the
                        // same address can be tried again.
                        URI = uri;
                    }

                    @Override
                    public void onError()
                    {
                    }
                });
            }
        }
    }

    private void setImage(Bitmap image)
    {
        URI = "";

        // Compares references: setImage(null) on an element with no bitmap leaves modified false,
        // while any new bitmap object sets it true.
        modified = photoBitmap != image;

        photoBitmap = image;

        ImageView v = (ImageView)findViewById(R.id.profile_pic);

        if(null != v)
        {
            // Cancelling stops an in-flight URL load from replacing the new picture when it
            // arrives.
            Picasso.with(getContext()).cancelRequest(v);
        }

        if(null != image)
        {
            int color = getResources().getColor(R.color.veltevo_default_foreground);
            // Draws the bitmap through the circular crop helper, passing 3.f and the default
            // foreground colour.
            DrawingUtils.circularCropImageView(v, image, 3.f, color);
        }
        else
        {
            v.setImageBitmap(image);
        }
    }

    private ImageView getProfileImageView()
    {
        return (ImageView)findViewById(R.id.profile_pic);
    }

    public Bitmap getImage()
    {
        return photoBitmap;
    }
}
