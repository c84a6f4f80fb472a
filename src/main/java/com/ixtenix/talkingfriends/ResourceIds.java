/*
 * Copies the generated R ids into fields grouped the same way as R, so shared code can write
 * ResourceIds.string.facebook where it would write R.string.facebook. Each field holds only an int
 * id, and the resource itself still comes from the app's Resources. A resource the shared code
 * needs must exist in R and have a matching field here.
 */
package com.ixtenix.talkingfriends;

/**
 * Resource ids that the shared talking-friends code uses, taken from the generated R.
 */
public final class ResourceIds {

	/**
	 * String ids, resolved with getString or passed to setText and to dialog builders.
	 */
	public static final class string {
		public static final int childmode_bubble = R.string.childmode_bubble;
		public static final int custom_bubble_font = R.string.custom_bubble_font;
		public static final int facebook = R.string.facebook;
		public static final int image_uploaded_to_facebook = R.string.image_uploaded_to_facebook;
		public static final int image_uploading = R.string.image_uploading;
		public static final int publish_menu_mms_intent = R.string.publish_menu_mms_intent;
		public static final int rate_can_you_also_rate_it = R.string.rate_can_you_also_rate_it;
		public static final int recorder_menu_button_facebook = R.string.recorder_menu_button_facebook;
		public static final int recorder_menu_button_gallery = R.string.recorder_menu_button_gallery;
		public static final int recorder_menu_button_mms = R.string.recorder_menu_button_mms;
		public static final int sharing_list_postcard_save_fail = R.string.sharing_list_postcard_save_fail;
		public static final int sharing_list_postcard_save_success = R.string.sharing_list_postcard_save_success;
		public static final int sharing_not_available_image = R.string.sharing_not_available_image;
		public static final int upload_failed = R.string.upload_failed;
	}

	/**
	 * Drawable ids, for calls such as setImageResource or setBackgroundResource.
	 */
	public static final class drawable {
		public static final int menu_sharing_button_icon_facebook = R.drawable.menu_sharing_button_icon_facebook;
		public static final int menu_sharing_button_icon_facebook_enabled = R.drawable.menu_sharing_button_icon_facebook_enabled;
		public static final int menu_sharing_button_icon_gallery = R.drawable.menu_sharing_button_icon_gallery;
		public static final int menu_sharing_button_icon_mss = R.drawable.menu_sharing_button_icon_mss;
		public static final int recorder_menu_button_icon_gallery = R.drawable.recorder_menu_button_icon_gallery;
		public static final int wardrobe_reward_coins = R.drawable.wardrobe_reward_coins;
	}

	/**
	 * A dimension id; Resources.getDimension or getDimensionPixelSize turns it into a size.
	 */
	public static final class dimen {
		public static final int sharing_list_text_share_to_height = R.dimen.sharing_list_text_share_to_height;
	}

	/**
	 * An integer resource id; the number itself comes from Resources.getInteger, not from this
	 * field.
	 */
	public static final class integer {
		public static final int imageSharingIconsNumOfIcons = R.integer.imageSharingIconsNumOfIcons;
	}

	/**
	 * Layout ids, passed to LayoutInflater.inflate or setContentView.
	 */
	public static final class layout {
		public static final int childmode_notification = R.layout.childmode_notification;
		public static final int o7_image_button = R.layout.o7_image_button;
		public static final int popup_notification = R.layout.popup_notification;
		public static final int sharing_icons_item = R.layout.sharing_icons_item;
		public static final int sharing_list = R.layout.sharing_list;
	}

	/**
	 * View ids, looked up with findViewById once their layout is inflated.
	 */
	public static final class id {
		public static final int sharingIconsItemIcon = R.id.sharingIconsItemIcon;
		public static final int sharingIconsItemTextView = R.id.sharingIconsItemTextView;
		public static final int sharingListButtonClose = R.id.sharingListButtonClose;
		public static final int sharingListButtonsList = R.id.sharingListButtonsList;
		public static final int sharingListMainView = R.id.sharingListMainView;
		public static final int sharingListScrollView = R.id.sharingListScrollView;
		public static final int sharingListStatusViewInclude = R.id.sharingListStatusViewInclude;
		public static final int topLevel = R.id.topLevel;
	}
}
