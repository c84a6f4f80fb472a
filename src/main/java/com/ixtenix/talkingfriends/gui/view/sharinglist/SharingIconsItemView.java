/*
 * A grid cell that shows one share target's icon and label. Its child views are found after
 * inflation, and the item field records which ShareTarget is bound so that the adapter can skip
 * rebinding.
 */
package com.ixtenix.talkingfriends.gui.view.sharinglist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.talkingfriends.ResourceIds;

public class SharingIconsItemView extends LinearLayout {
		
		private TextView textView;
		private ImageView iconView;
		/**
		 * Compared by reference in the adapter's getView to decide whether the text and icon need
		 * setting again.
		 */
		ShareTarget item;
		
		
		public SharingIconsItemView(Context context) {
			super(context);
		}
		
		public SharingIconsItemView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		@Override
		protected void onFinishInflate() {
			// The setters below rely on these lookups, so calling them before inflation finishes
			// dereferences null fields.
			super.onFinishInflate();				
			textView = (TextView) findViewById(ResourceIds.id.sharingIconsItemTextView);
			iconView = (ImageView) findViewById(ResourceIds.id.sharingIconsItemIcon);
		}
		
		
		public void setItemText(String text) {
			textView.setText(text);
		}
		
		public void setItemText(int resId) {
			textView.setText(resId);
		}
		
		public void setItemIcon(int iconResId) {
			iconView.setImageResource(iconResId);
		}
		
		public void setItemIcon(Drawable icon) {
			iconView.setImageDrawable(icon);
		}
	}
