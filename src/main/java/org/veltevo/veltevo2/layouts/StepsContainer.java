/*
 * Switches the label beside a steps input between the singular and plural step strings as the
 * input changes, and clears the label when the input is empty.
 */
package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.veltevo.veltevo2.R;

public class StepsContainer extends LinearLayout {

	public StepsContainer(Context context) {
		super(context);
		// Both views are looked up among this layout's descendants during construction.
		final TextView stepsMetrics = (TextView)findViewById(R.id.dist_steps);
		EditText steps = (EditText)findViewById(R.id.steps);
		steps.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence c, int start, int before, int count) {
				// Only the exact text "1" is singular; "01" or "1.5" get the plural string.
				if (c == null || c.length() == 0)
					stepsMetrics.setText("");
				else if (c.length() == 1 && c.charAt(0) == '1')
					stepsMetrics.setText(getResources().getString(R.string.step));
				else
					stepsMetrics.setText(getResources().getString(R.string.steps));

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});


	}
}
