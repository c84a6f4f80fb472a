/*
 * Builds the parental gate: a question with two random factors, a number field and an OK button.
 * OK compares the typed text with the product and stores the result in passed. The result then
 * goes to the listener, which decides what happens to the dialog.
 */
package com.ixtenix.funnetworks.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.talkingfriends.R;

import java.util.Random;

/**
 * A question a grown-up can answer: the product of two numbers. OK ends the input; the listener
 * hears whether the answer was right, and without a listener the dialog closes.
 */
public class O7ParentalGateDialogView extends LinearLayout {

	public interface OnInputFinishedListener {
		void onInputFinished(Dialog dialog, boolean success);
	}

	public final int first;
	public final int second;
	public final EditText input;
	public final Button okButton;

	Dialog dialog;

	private Boolean passed;
	private OnInputFinishedListener listener;

	public O7ParentalGateDialogView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		int padding = getResources().getDimensionPixelSize(R.dimen.dialog_padding);
		setPadding(padding, padding, padding, padding);
		Random random = new Random();
		// nextInt(7) gives 0 to 6, so each factor is 3 to 9 and the product is 9 to 81. For
		// example, factors 4 and 7 expect "28".
		first = 3 + random.nextInt(7);
		second = 3 + random.nextInt(7);

		TextView question = new TextView(context);
		question.setText(context.getString(R.string.parental_gate_question, first, second));
		addView(question);
		input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		addView(input);
		okButton = new Button(context);
		okButton.setText(R.string.dialog_ok);
		addView(okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishInput();
			}
		});
	}

	/** null until OK was pressed, then whether the answer was right. */
	public Boolean getPassed() {
		return passed;
	}

	public void setOnInputFinishedListener(OnInputFinishedListener listener) {
		this.listener = listener;
	}

	private void finishInput() {
		// Only surrounding spaces are trimmed. An empty field or "028" fails. Every press
		// recomputes the result, so a later right answer replaces a wrong one.
		passed = input.getText().toString().trim().equals(String.valueOf(first * second));
		if (listener != null) {
			// The dialog is passed on but not dismissed here. The listener must close it, or leave
			// it open for another try.
			listener.onInputFinished(dialog, passed);
		} else {
			dialog.dismiss();
		}
	}
}
