/*
 * Holds a public counter, starting at 0, and the main proxy; nothing in this class reads or
 * changes the counter.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import com.ixtenix.talkingfriends.MainProxy;

/**
 * Keeps count of answered promo dialogs in this session; the time of the last answer is kept in
 * the "promoDialog" preferences under "nAnswered".
 */
public class DialogEventDispatcher {

	public int answeredCount;
	public MainProxy mainProxy;

	public DialogEventDispatcher(MainProxy mainProxy) {
		this.mainProxy = mainProxy;
	}
}
