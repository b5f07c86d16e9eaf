/*
 * Builds a one-field input dialog. The builder is its own OK listener and passes the typed text to
 * the subclass's onOkClicked. Cancel has no listener, so it only dismisses the dialog.
 */
package com.belveza.uppypix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

//Dialog with a title, a message and a text field; OK hands the text to onOkClicked, Cancel closes it
public abstract class PromptDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {
	private final EditText input;

	public PromptDialog(Context context, int title, int message) {
		super(context);
		setTitle(title);
		setMessage(message);
		input = new EditText(context);
		setView(input);
		// With Cancel given a null listener, onClick runs only for OK, so it never checks which.
		setPositiveButton("OK", this);
		setNegativeButton("Cancel", null);
	}

	public void onClick(DialogInterface dialog, int which) {
		onOkClicked(input.getText().toString());
	}

	public abstract boolean onOkClicked(String input);
}
