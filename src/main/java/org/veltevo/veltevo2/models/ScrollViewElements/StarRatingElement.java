/*
 * Five-star rating control. onFinishInflate collects the five star images and wires each one to
 * call setRating with its 1-based number. setRating stores the value, redraws every star as filled
 * or empty, and then notifies the listener, if one is set. Create applies the starting rating
 * right after inflation, before a caller can attach a listener, so that first value is never
 * reported.
 */
package org.veltevo.veltevo2.models.ScrollViewElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.veltevo.veltevo2.R;

public class StarRatingElement extends RelativeLayout {
    /**
     * A class rather than an interface: its method does nothing by default, so callers subclass it
     * and override onRatingChanged.
     */
    public static class StarRatingChangedListener{
        public void onRatingChanged(int newRating){};
    }

    public void setStarRatingListener(StarRatingChangedListener listener) {
        this.listener = listener;
    }

    StarRatingChangedListener listener;
    ImageView[] stars;
    /**
     * 0 means no stars are filled. Clicking can only give 1 to 5.
     */
    int rating = 0;
    public static StarRatingElement Create(LayoutInflater inflater, int initialRating)
    {
        View element = inflater.inflate(R.layout.star_rating_element, null);

        if(!(element instanceof StarRatingElement))
            return null;

        ((StarRatingElement) element).setRating(initialRating);
        return (StarRatingElement)element;
    }

    public StarRatingElement(Context context)
    {
        super(context);
    }

    public StarRatingElement(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StarRatingElement(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    public void setRating(int rating)
    {
        // Values above 5 are ignored and the old rating is kept. Zero and negative values are
        // accepted and fill no stars.
        if(rating > 5)
            return;

        this.rating = rating;
        // Stars below the rating are filled. With rating 3, stars 0, 1 and 2 are filled, and stars
        // 3 and 4 are empty.
        for(int i = 0; i < 5; i++)
        {
            stars[i].setImageResource(i < rating ? R.drawable.icon_star_filled : R.drawable.icon_star_empty);
        }

        // Fires on every accepted call, including calls made from code and calls that repeat the
        // current rating.
        if(listener != null)
            listener.onRatingChanged(this.rating);
    }

    public int getRating() {
        return this.rating;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // The layout must provide star1 to star5. Array index i stands for rating i+1, and
        // setRating indexes this array.
        stars = new ImageView[] {
                (ImageView)findViewById(R.id.star1),
                (ImageView)findViewById(R.id.star2),
                (ImageView)findViewById(R.id.star3),
                (ImageView)findViewById(R.id.star4),
                (ImageView)findViewById(R.id.star5)
        };

        // Clicking an already selected star sets the same rating again and still notifies the
        // listener.
        stars[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRating(1);
            }
        });
        stars[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRating(2);
            }
        });
        stars[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRating(3);
            }
        });
        stars[3].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRating(4);
            }
        });
        stars[4].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRating(5);
            }
        });
    }
}
