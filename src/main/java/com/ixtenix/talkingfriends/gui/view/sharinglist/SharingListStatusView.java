/*
 * Compound view that inflates its own child layout into itself in either constructor. It offers
 * setters for the icon, the text and the progress indicator, which callers change as a save or
 * upload goes on.
 */
package com.ixtenix.talkingfriends.gui.view.sharinglist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.talkingfriends.R;

/**
 * The sharing list's status panel: an icon, a text and a progress indicator, shown in place of
 * the list while a save or an upload runs and after it ends.
 */
public class SharingListStatusView extends LinearLayout {

	public View progressView;
	private ImageView iconView;
	private TextView textView;

	public SharingListStatusView(Context context) {
		super(context);
		init(context);
	}

	public SharingListStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// The layout is added as children of this view, so the findViewById calls below search
		// only inside it and must come after the inflate.
		inflate(context, R.layout.sharing_list_status, this);
		iconView = (ImageView) findViewById(R.id.sharingListStatusIcon);
		textView = (TextView) findViewById(R.id.sharingListStatusText);
		progressView = findViewById(R.id.sharingListStatusProgress);
	}

	public void setStatusIcon(int resId) {
		iconView.setImageResource(resId);
	}

	public void setStatusText(int resId) {
		textView.setText(resId);
	}

	public void showProgress(boolean show) {
		// GONE, unlike INVISIBLE, also frees the indicator's space in the layout.
		progressView.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
