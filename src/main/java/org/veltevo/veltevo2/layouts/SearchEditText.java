/*
 * A single-line search field with a clear icon at its right end. The icon appears while there is
 * text and disappears when the field is empty or loses focus. A tap on it empties the field. A
 * listener receives every text change and a notice when the field is cleared by the icon. Enter
 * hides the soft keyboard. The class watches its own text only while it is attached to a window.
 */
package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.veltevo.veltevo2.R;

public class SearchEditText extends EditText implements TextWatcher {

	public interface SearchTextChangeListener {
		public void onAfterTextChanged(String newText);
		public void onSearchTextClosed();
	}
	
	/**
	 * Loaded only from XML attributes; when the field is created in code it stays null, so no
	 * clear icon ever shows.
	 */
	private Drawable     cancel;
	/**
	 * A single listener; a new registration replaces the old one, and null stops notifications.
	 */
	private SearchTextChangeListener listen;
	
	public SearchEditText(Context context) {
		super(context);
		initParams(null);
		initView();
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initParams(attrs);
		initView();
	}

	// ------------------------------------------------------//
	// Private
	// ------------------------------------------------------//
	private void initView() {

		setTextColor(getResources().getColor(R.color.veltevo_black_text));
		// initParams must run first, since this reads cancel.
		setCompoundDrawablesWithIntrinsicBounds(null, null,
				length() > 0 ? cancel : null, null);
		setBackgroundResource(R.drawable.edittext_search);
		setSingleLine(true);
		setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Leaving focus hides the icon; gaining focus brings it back only if there is
				// text.
				if (view.hasFocus() && hasFocus) {
					if (length() > 0)
						setCompoundDrawablesWithIntrinsicBounds(null, null,
								cancel, null);
				} else
					setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

			}
		});

		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_UP:
					if (getCompoundDrawables()[2] == null)
						break;
					// Index 2 is the right-hand drawable, and the hit area is the last icon-width
					// of the view. With width 400 and a 48-pixel icon, a release past x 352 clears
					// the field. Clearing runs afterTextChanged first, so the listener gets
					// onAfterTextChanged with "" before onSearchTextClosed.
					if (event.getX() > getMeasuredWidth()
							- getCompoundDrawables()[2].getIntrinsicWidth()) {
						setText("");
						if (listen != null)
							listen.onSearchTextClosed();
					}
				}
				// Passing the event on keeps normal cursor and selection handling for every touch,
				// including the clearing tap.
				return onTouchEvent(event);
			}
		});

		setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean returnP = false;
				// Only the press of Enter is consumed; its release and all other keys go on to
				// default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER &&
						event.getAction() == KeyEvent.ACTION_DOWN) {
					//hide virtual keyboard
					InputMethodManager imm = (InputMethodManager) getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindowToken(), 0);
					returnP = true;
				}
				return returnP;
			}
		});

	}

	private void initParams(AttributeSet attributes) {
		if (attributes != null) {
			TypedArray vals = getContext().obtainStyledAttributes(attributes,
					R.styleable.SearchEditText);
			cancel = getResources().getDrawable(
					vals.getResourceId(0,
							R.drawable.icon_clear));
			vals.recycle();
		}
	}

	// ------------------------------------------------------//
	// Overrides
	// ------------------------------------------------------//
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered here and removed on detach so it is never added twice; changes made while
		// detached update neither the icon nor the listener.
		addTextChangedListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeTextChangedListener(this);
	}

	// ------------------------------------------------------//
	// Interface TextWatcher
	// ------------------------------------------------------//
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 0)
			setCompoundDrawablesWithIntrinsicBounds(null, null,
					cancel, null);
		else
			setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		if (listen != null)
		    listen.onAfterTextChanged(s.toString());
	}

	// ------------------------------------------------------//
	// Public
	// ------------------------------------------------------//
	public void addSearchTextChangeListener(SearchTextChangeListener listen) {
		this.listen = listen;
	}
}
