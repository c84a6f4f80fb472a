/*
 * A layout container for the sharing list. After inflation it looks up its status view, main view,
 * buttons list, scroll view and close button, and it returns them through getters, which return
 * null before inflation has finished. It also takes hold of touch-down events that no child
 * handles.
 */
package com.ixtenix.talkingfriends.gui.view.sharinglist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ixtenix.talkingfriends.ResourceIds;

public class SharingListView extends RelativeLayout {
	
	private SharingListStatusView statusView;
	private View mainView;
	private LinearLayout buttonsList;
	private ScrollView scrollView;
	private View closeButton;

	
	public SharingListView(Context context) {
		super(context);
	}

	public SharingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SharingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		statusView = (SharingListStatusView) findViewById(ResourceIds.id.sharingListStatusViewInclude);
		mainView = findViewById(ResourceIds.id.sharingListMainView);
		buttonsList = (LinearLayout) findViewById(ResourceIds.id.sharingListButtonsList);
		scrollView = (ScrollView) findViewById(ResourceIds.id.sharingListScrollView);
		closeButton = findViewById(ResourceIds.id.sharingListButtonClose);
		
		// Returning true for ACTION_DOWN makes this layout claim presses that no child takes, so
		// they do not pass through to views beneath it; other actions return false and fall
		// through to the view's own touch handling.
		OnTouchListener touchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				}
				return false;
			}
		};
		
		setOnTouchListener(touchListener);
	}
	
	
	
	public SharingListStatusView getStatusView() {
		return statusView;
	}

	public View getSharingListMainView() {
		return mainView;
	}
	
	public LinearLayout getButtonsListView() {
		return buttonsList;
	}
	
	public ScrollView getSharingListScrollView() {
		return scrollView;
	}
	
	public View getButtonClose() {
		return closeButton;
	}
}
