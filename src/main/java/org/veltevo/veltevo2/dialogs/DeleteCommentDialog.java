/*
 * A full-screen, two-button confirmation for deleting a comment. It reports DELETE or CANCEL to
 * one registered listener and then dismisses. The back key also reports CANCEL, after the default
 * back handling.
 */
package org.veltevo.veltevo2.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.veltevo.veltevo2.R;

public class DeleteCommentDialog extends AlertDialog {

	public enum Options {
		DELETE,
		CANCEL
	}

	public interface OnOptionListener {
		void onOptionSelected(Options opt);
	}
	
	/**
	 * Holds one listener only; addOnOptionListener replaces any earlier one. With none set, both
	 * buttons only dismiss.
	 */
	private OnOptionListener opt;

	public DeleteCommentDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_delete_comment);

		Button delete = (Button) this.findViewById(R.id.delete_comment);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (DeleteCommentDialog.this.opt != null) {
					DeleteCommentDialog.this.opt.onOptionSelected(Options.DELETE);
				}
				DeleteCommentDialog.this.dismiss();
			}
		});

		Button cancel = (Button) this.findViewById(R.id.cancel_delete);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (DeleteCommentDialog.this.opt != null) {
					DeleteCommentDialog.this.opt.onOptionSelected(Options.CANCEL);
				}
				DeleteCommentDialog.this.dismiss();
			}
		});

		// Set after setContentView so the window fills the screen in both directions.
		this.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT);
	}

	public void addOnOptionListener(OnOptionListener opt) {
		this.opt = opt;
	}

	@Override
	public void onBackPressed() {
		// The default handling cancels the dialog when it is cancelable, and only then does the
		// listener hear CANCEL.
		super.onBackPressed();
		if (this.opt != null) {
			this.opt.onOptionSelected(Options.CANCEL);
		}
	}
}
