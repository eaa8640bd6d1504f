/*
 * Base class for full-screen modal dialogs with a shared header bar and a content area. onCreate
 * inflates the frame, binds the title, previous, action and back-arrow views, makes previous
 * dismiss the dialog, then gets the subclass content from populateInnerView and adds it to the
 * container. Because populateInnerView runs after those views are bound, subclasses can configure
 * the header inside it. None of these views exist until onCreate has run, which the first show()
 * triggers.
 */
package org.veltevo.veltevo2.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.veltevo.veltevo2.R;

public abstract class ModalDialog extends AlertDialog {
    protected Context context;
    protected final LayoutInflater inflater;

    protected TextView title;
    protected TextView prev;
    protected TextView action;
    protected RelativeLayout actionBar;
    protected ImageView back_img;

    /**
     * The content view returned by the subclass; subclasses look up their own rows through it.
     */
    protected View child;
    private LinearLayout container;

    public ModalDialog(Context context)  {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_modal_fragment);

        title = (TextView) findViewById(R.id.modal_title);

        prev = (TextView) findViewById(R.id.modal_prev);
        // Default behaviour; a subclass can replace this listener after calling super.onCreate.
        prev.setOnClickListener
        (
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            }
        );

        action = (TextView) findViewById(R.id.modal_action);
        container = (LinearLayout) findViewById(R.id.modal_container);
        actionBar = (RelativeLayout)findViewById(R.id.modal_actionbar);
        back_img = (ImageView)findViewById(R.id.modal_back_arrow);
        child = populateInnerView(inflater);

        if (child != null)
        {
            // The content fills the container in both directions.
            child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            container.addView(child);
        }

        // Set after the content is added, so the dialog covers the whole screen instead of using
        // AlertDialog's default size.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Works only after onCreate; before that, title is null.
     */
    public void setTitle(String value)
    {
        title.setText(value);
    }

    public void setPrevious(String value)
    {
        prev.setText(value);
    }

    protected void hideSoftIME()
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses back_img's window token, so it works only while the dialog's window is attached.
        imm.hideSoftInputFromWindow(back_img.getWindowToken(), 0);
    }

    protected abstract View populateInnerView(LayoutInflater inflater);
}
