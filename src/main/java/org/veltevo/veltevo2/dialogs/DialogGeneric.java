/*
 * A general-purpose dialog configured through setters before it is shown: title, message, up to
 * two labelled buttons with optional click listeners, and an optional list of items. The setters
 * only store values. build(), called once from onCreate, copies them into the views, so changes
 * made after the first show do not appear. Parts left unset keep the visibility the layout gives
 * them, and a list replaces the message.
 */
package org.veltevo.veltevo2.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.veltevo.veltevo2.R;

public class DialogGeneric extends Dialog {

	private final Context context;
	private TextView title;
	private String title_;
	private TextView message;
	private String message_;
	private Button negative;
	private String neg_;
	private Button positive;
	private String pos_;
	private String[] items;
	private AdapterView.OnItemClickListener itemCl_;
	private ListView selector;
	private View.OnClickListener posCl_;
	private View.OnClickListener negCl_;

	public DialogGeneric(Context context) { // hint: use Activity not Context
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; the platform rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_generic2);

		this.title = (TextView) findViewById(R.id.title);
		this.message = (TextView) findViewById(R.id.message);

		this.selector = (ListView) findViewById(R.id.selector);

		this.negative = (Button) findViewById(R.id.negative);
		this.positive = (Button) findViewById(R.id.positive);

		// build runs after all the view lookups because it writes to each of them.
		build();

		// Full width, with height fitted to the content. Set after the content so it applies to
		// the created window.
		this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	private void build() {
		if (title_ != null) {
			title.setVisibility(View.VISIBLE);
			title.setText(title_);
		}

		if (message_ != null) {
			message.setVisibility(View.VISIBLE);
			message.setText(message_);
		}

		if (neg_ != null) {
			negative.setVisibility(View.VISIBLE);
			negative.setText(neg_);
		}

		if (negCl_ != null) {
			negative.setOnClickListener(negCl_);
		}

		if (pos_ != null) {
			positive.setVisibility(View.VISIBLE);
			positive.setText(pos_);
		}
		// Without a listener, the positive button just dismisses. A supplied listener replaces
		// that, so it must dismiss the dialog itself if that is wanted. The negative button gets
		// no default listener here.
		if (posCl_ != null) {
			positive.setOnClickListener(posCl_);
		} else {
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
		}

		if (items != null) {
			selector.setVisibility(View.VISIBLE);
			// The adapter overrides getView to force each row's text1 to black.
			selector.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					((TextView)view.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
					return view;
				}
			});
			if (itemCl_ != null) {
				selector.setOnItemClickListener(itemCl_);
			}
			// The message is hidden whenever items are set, even if a message was also given.
			message.setVisibility(View.GONE);
		}
	}

	@Override
	public void setTitle(int titleId) {
		// context.getString returns a String, so this goes straight to the String overload.
		setTitle(context.getString(titleId));
	}

	@Override
	public void setTitle(CharSequence title) {
		// The concatenation turns any CharSequence into a String for the String overload, so a
		// null title becomes the text "null". The platform's own setTitle is never called.
		setTitle("" + title);
	}

	public void setTitle(String title_) {
		this.title_ = title_;
	}

	public void setMessage(String message_) {
		this.message_ = message_;
	}

	public void setMessage(int resource) {
		// The resource is resolved now, so the message uses the context's resources at call time.
		this.message_ = this.context.getResources().getString(resource);
	}

	public void setPositiveButton(int resId) {
		pos_ = context.getString(resId);
	}

	public void setPositiveButton(String label_) {
		pos_ = label_;
	}

	/**
	 * Stores the label and the listener together; build applies both only on first creation.
	 */
	public void setPositiveButton(String label_, View.OnClickListener clicker) {
		this.setOnPositiveListener(clicker);
		pos_ = label_;
	}

	public void setPositiveButton(int resId, View.OnClickListener clicker) {
		this.setOnPositiveListener(clicker);
		pos_ = context.getString(resId);
	}

	private void setOnPositiveListener(View.OnClickListener clicker) {
		posCl_ = clicker;
	}

	public void setNegativeButton(int resId) {
		neg_ = context.getString(resId);
	}

	public void setNegativeButton(String label_) {
		neg_ = label_;
	}

	public void setNegativeButton(String label_, View.OnClickListener clicker) {
		this.setOnNegativeListener(clicker);
		neg_ = label_;
	}

	public void setNegativeButton(int resId, View.OnClickListener clicker) {
		this.setOnNegativeListener(clicker);
		neg_ = context.getString(resId);
	}

	private void setOnNegativeListener(View.OnClickListener clicker) {
		negCl_ = clicker;
	}

	/**
	 * With a null listener, the rows are shown but this class attaches no click handling to them.
	 */
	public void setItems(String[] strings_, AdapterView.OnItemClickListener listener) {
		items = strings_;
		itemCl_ = listener;
	}
}
