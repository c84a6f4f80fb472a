/*
 * A GridView that lists share targets as icon cells. setupAdapter must run before setAppItems,
 * because the adapter is created there. Tapping a cell fires that target's action, with the target
 * as its object, on the given UiStateManager.
 */
package com.ixtenix.talkingfriends.gui.view.sharinglist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.ixtenix.talkingfriends.ResourceIds;
import com.ixtenix.talkingfriends.ui.state.UiStateManager;

import java.util.LinkedList;

import org.springframework.util.Assert;

public class SharingIconsView extends GridView {
	
	private ArrayAdapter<ShareTarget> adapter;
	private LinkedList<ShareTarget> appItems;
		
	
	public SharingIconsView(Context context) {
		super(context);
	}

	public SharingIconsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SharingIconsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The layout editor gets a throwaway UiStateManager so that the grid can be built without
		// the running app.
		if (isInEditMode()) {
			setupAdapter(new UiStateManager());
		}
	}
	
	
	public final void setupAdapter(final UiStateManager stateManager) {
		Assert.notNull(stateManager);
				
		// The resource id 0 is never used, because getView inflates and binds the cells itself.
		adapter = new ArrayAdapter<ShareTarget>(getContext(), 0) {
				
			@Override
			public final View getView(int position, View convertView, ViewGroup parent) {
				SharingIconsItemView view;
				
				// A recycled convertView is reused; only a missing one triggers inflation.
				if (convertView == null) {
					view = (SharingIconsItemView) View.inflate(getContext(), ResourceIds.layout.sharing_icons_item, null);
				} else {
					view = (SharingIconsItemView) convertView;
				}
				
				ShareTarget item = getItem(position);									
				
				// A recycled cell that already holds the same item by reference is returned
				// without resetting its icon and text.
				if(view.item != item) {
					view.item = item;
					// A drawable is preferred, and iconResId is used only when iconDrawable is
					// null.
					if(item.iconDrawable != null) {
						view.setItemIcon(item.iconDrawable);
					} else {
						view.setItemIcon(item.iconResId);
					}					
					view.setItemText(item.text);
				}
				
				return view;
			}
		};
		setAdapter(adapter);
		
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShareTarget item = adapter.getItem(position);
				stateManager.fire(item.action, item);
			}
		});
	}	
	
	public void setAppItems(LinkedList<ShareTarget> appItems) {
		// The list is kept by reference for getAppItems, but the adapter receives the items one by
		// one, so later changes to the list do not reach the grid.
		this.appItems = appItems;
		
		// Notification is turned off so that clear and each add do not refresh the grid; the
		// single notifyDataSetChanged at the end refreshes once and turns auto-notify back on.
		adapter.setNotifyOnChange(false);
		adapter.clear();
		
		for (ShareTarget item : appItems) {			
			adapter.add(item);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	public LinkedList<ShareTarget> getAppItems() {
		return this.appItems;
	}	
}
