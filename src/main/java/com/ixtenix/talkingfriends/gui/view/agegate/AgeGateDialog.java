/*
 * Builds the age gate dialog from the age_gate layout and wires its submit, gallery and back
 * buttons. Each button goes either to the caller's listeners or to dismissal. Callers set the
 * public resultListener and actionListener fields after construction. Until they do, both fields
 * are null and every button simply closes the dialog.
 */
package com.ixtenix.talkingfriends.gui.view.agegate;

import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixtenix.funnetworks.ui.dialog.BaseDialog;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.R;
import com.ixtenix.talkingfriends.gui.view.agegate.AgeGateUtil.AgeCheckResult;

/**
 * Asks the user's age. Submitting a number keeps it and hands the new check result to the result
 * listener (without one the dialog just closes). The under-age panel's buttons go to the action
 * listener: BUTTON_GALLERY, or START to go back.
 */
public class AgeGateDialog extends BaseDialog {

	public interface ResultListener {
		void onResult(AgeCheckResult result, AgeGateDialog dialog);
	}

	public interface ActionListener {
		void onAction(AgeGateAction action, AgeGateDialog dialog);
	}

	public AgeGateView ageGateView;
	public ResultListener resultListener;
	public ActionListener actionListener;

	private final MainProxy mainProxy;

	public AgeGateDialog(MainProxy mainProxy) {
		super(mainProxy);
		this.mainProxy = mainProxy;
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflated with no parent. AgeGateView fills its child fields in onFinishInflate, so
		// submitView is ready for the listener below.
		ageGateView = (AgeGateView) getLayoutInflater().inflate(R.layout.age_gate, null);
		setContentView(ageGateView);

		ageGateView.submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		ageGateView.findViewById(R.id.ageGateGallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAction(AgeGateAction.BUTTON_GALLERY);
			}
		});
		ageGateView.findViewById(R.id.ageGateBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAction(AgeGateAction.START);
			}
		});
	}

	private void submit() {
		int age;
		try {
			// Surrounding spaces are trimmed. A negative entry such as "-5" still parses and is
			// saved, but checkAge reads any value below 0 as no age given.
			age = Integer.parseInt(((TextView) ageGateView.ageInputView).getText().toString().trim());
		} catch (NumberFormatException e) {
			// not a number: the dialog stays open for another try
			return;
		}
		AgeGateUtil.saveAge(getContext(), age);
		if (resultListener != null) {
			// The listener gets the check recomputed from the age just saved, and decides for
			// itself whether to dismiss.
			resultListener.onResult(AgeGateUtil.checkAge(mainProxy), this);
		} else {
			dismiss();
		}
	}

	private void onAction(AgeGateAction action) {
		if (actionListener != null) {
			actionListener.onAction(action, this);
		} else {
			dismiss();
		}
	}
}
