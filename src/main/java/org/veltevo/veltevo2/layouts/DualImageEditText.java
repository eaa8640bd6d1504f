/*
 * Builds a horizontal row of an image, a single-line text field and a second image, and exposes
 * the field's text, input type and click handling through its own methods. Both constructors run
 * loadContent, which creates the three children in order and adds a text watcher that shows the
 * right image only while the field holds text. A tap on the right image clears the field and gives
 * it focus again. When an attribute set is given, styled attributes read by index size both images
 * and set the input type, editability, font, image resources, initial text, hint, color and text
 * size. The saved key listener lets editability be switched off and restored.
 */
package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.veltevo.veltevo2.R;

public class DualImageEditText extends LinearLayout {

    /**
     * Layout weight of the text field, so the field takes the space left between the two images,
     * which wrap their content.
     */
    private static final float TEXT_WEIGHT = 0.9f;
    /**
     * Raw pixel padding used around the whole row and on the left and right of the field.
     */
    private static final int CHILD_PADDING = 15;
    /**
     * Raw pixel padding above and below the field's text.
     */
    private static final int TEXT_EDGE_PADDING = 7;

    /**
     * Text size in sp used when the size attribute at index 2 is absent.
     */
    private static final int DEFAULT_FONT_SIZE = 18;

    private EditText text;
    private ImageView leftImage;
    private ImageView rightImage;
    /**
     * Holds the field's key listener so setEditable can put it back after clearing it.
     */
    private KeyListener keyListen;


    /**
     * With no attribute set, loadContent skips all styled-attribute reading, so the right image is
     * not hidden until the first text change.
     */
    public DualImageEditText(Context context) {
        super(context, null);
        loadContent(null);
    }

    public DualImageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadContent(attrs);
    }


    private void loadContent(AttributeSet attrs) {

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setPadding(CHILD_PADDING, CHILD_PADDING, CHILD_PADDING, CHILD_PADDING);

        leftImage = new ImageView(getContext());
        leftImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The same attribute set goes to the inner EditText, so its standard text attributes in
        // layout XML apply to the field too.
        text = new EditText(getContext(), attrs);
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, TEXT_WEIGHT));
        text.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/AvenirLTStd-Light.ttf"));
        text.setBackgroundColor(Color.TRANSPARENT);
        text.setSingleLine(true);
        text.setPadding(CHILD_PADDING, TEXT_EDGE_PADDING, CHILD_PADDING, TEXT_EDGE_PADDING);

        // The watcher reads rightImage, which is created further down, so no text may be set on
        // the field before that assignment.
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // see onTextChanged
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // For example, typing "a" shows the right image and deleting back to empty hides
                // it with GONE, so the field widens into the freed space.
                if (text.length() == 0) {
                    rightImage.setVisibility(GONE);
                } else {
                    rightImage.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // see onTextChanged
            }
        });

        rightImage = new ImageView(getContext());
        rightImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Clearing the field fires the watcher, which hides this image again.
        rightImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setText("");
                text.requestFocus();
            }
        });

        addView(leftImage);
        addView(text);
        addView(rightImage);

        // The numbers passed to the TypedArray below are indices into the DualImageEditText
        // styleable.
        if (attrs != null) {
            TypedArray vals = getContext().obtainStyledAttributes(attrs, R.styleable.DualImageEditText);

            // A positive value makes both images square in pixels, e.g. 48 gives 48 by 48; zero or
            // a missing attribute keeps wrap_content.
            int imgDimensions = vals.getInt(6, 0);
            if (imgDimensions > 0) {
                leftImage.setLayoutParams(new LinearLayout.LayoutParams(imgDimensions, imgDimensions));
                rightImage.setLayoutParams(new LinearLayout.LayoutParams(imgDimensions, imgDimensions));
            }

            setInputType(vals.getInteger(7, InputType.TYPE_CLASS_TEXT));

            // Fields are editable unless the attribute says false.
            setEditable(vals.getBoolean(8, true));
            setTypeFace(vals.getString(9));

            int leftResource = vals.getResourceId(0, -1);
            if (leftResource != -1) {
                setLeftImage(leftResource);
            }

            int rightResource = vals.getResourceId(5, -1);
            if (rightResource != -1) {
                setRightImage(rightResource);
            }

            // Initial text comes only from a string resource id; without one, the right image
            // starts hidden to match the empty field.
            int textResource = vals.getResourceId(1, -1);
            if (textResource != -1) {
                text.setText(getResources().getString(textResource));
            } else {
                rightImage.setVisibility(GONE);
            }

            int hint = vals.getResourceId(4, -1);
            if (hint != -1) {
                text.setHint(getResources().getString(hint));
            }

            text.setTextColor(vals.getColor(3, Color.WHITE));
            // The size is read as a plain integer and applied in sp, e.g. 18 becomes 18sp.
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, vals.getInt(2, DEFAULT_FONT_SIZE));

            vals.recycle();
        }
    }

    private void setLeftImage(int resourceId) {
        leftImage.setImageResource(resourceId);
    }

    private void setRightImage(int resourceId) {
        rightImage.setImageResource(resourceId);
    }

    public void setText(CharSequence charSequence) {
        text.setText(charSequence);
    }

    private void setText(String txt) {
        text.setText(txt);
    }

    /**
     * Returns a String snapshot, so later edits in the field do not change the returned value.
     */
    public String getText() {
        return text.getText().toString();
    }

    /**
     * The returned Editable is live; edits through it reach the field and fire the watcher.
     */
    public Editable getEditableText() {
        return text.getEditableText();
    }

    public int length() {
        return text.length();
    }


    public void setImeOptions(int type) {
        text.setImeOptions(type);
    }


    /**
     * Setting a password input type can switch a TextView to a monospace face, so the asset font
     * is applied again afterwards.
     */
    public void setPasswordInput() {
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        text.setTransformationMethod(PasswordTransformationMethod.getInstance());
        text.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/AvenirLTStd-Light.ttf"));
    }

    public void setEmailInput() {
        text.setRawInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        text.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        text.setImeOptions(37);
        text.postInvalidate();
    }

    private void setInputType(int inputType) {
        text.setInputType(inputType);
    }


    /**
     * The current listener is captured whenever one is present, so calling false and then true
     * restores it; if none was ever captured, true still leaves the field without one.
     */
    private void setEditable(boolean isEditable) {
        if (text.getKeyListener() != null) {
            keyListen = text.getKeyListener();
        }

        if (isEditable && keyListen != null) {
            text.setKeyListener(keyListen);

        } else {
            text.setKeyListener(null);

        }
    }

    /**
     * A null path keeps the font set in loadContent; otherwise the path is read relative to the
     * app's assets.
     */
    private void setTypeFace(String path) {
        if (path != null) {
            text.setTypeface(Typeface.createFromAsset(getContext().getAssets(), path));
        }
    }

    public EditText getEditText() {
        return text;
    }

    /**
     * One listener is shared by all three children and replaces the right image's clear action.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        leftImage.setOnClickListener(onClickListener);
        text.setOnClickListener(onClickListener);
        rightImage.setOnClickListener(onClickListener);
    }

    public void removeRightClickListener() {
        rightImage.setOnClickListener(null);
    }

    /**
     * Sets the visibility of the left image of the viewer.
     * @param hideLeftImage true if the left image should be hidden
     */
    public void hideLeft(boolean hideLeftImage) {
        if(hideLeftImage)
            leftImage.setVisibility(GONE);
        else
            leftImage.setVisibility(VISIBLE);
    }

    /**
     * The text watcher may change this visibility again on the next text change.
     */
    public void hideRight(boolean hideRightImage) {
        if(hideRightImage)
            rightImage.setVisibility(GONE);
        else
            rightImage.setVisibility(VISIBLE);
    }
}
