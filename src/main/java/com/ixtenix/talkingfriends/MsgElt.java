/*
 * Holds the data of one popup bubble. The text constructor stores the message in amount and leaves
 * icon at 0.
 */
package com.ixtenix.talkingfriends;

import android.graphics.Bitmap;

/**
 * One message of a notification popup: a reward bubble (icon and amount) or the child mode bubble
 * (text).
 */
public class MsgElt {

	public enum MessageType {
		REWARD_BUBBLE,
		CHILDMODE_BUBBLE
	}

	/** A bubble stays as long as its popup, 10 s. */
	public static final int DEFAULT_DURATION = 10000;

	public MessageType type;
	public int icon;
	public String amount;
	/**
	 * Every constructor keeps the 10,000 ms default; callers change it by writing the field.
	 */
	public int duration = DEFAULT_DURATION;

	public MsgElt(MessageType type, String text) {
		this.type = type;
		this.amount = text;
	}

	public MsgElt(MessageType type, int icon, String amount) {
		this.type = type;
		this.icon = icon;
		this.amount = amount;
	}

	/** The large image is not shown by the popups. */
	public MsgElt(MessageType type, int icon, String amount, Bitmap large) {
		this(type, icon, amount);
	}
}
