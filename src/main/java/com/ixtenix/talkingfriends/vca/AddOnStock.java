/*
 * Insertion-ordered set of names; the copy constructor keeps the source's order.
 */
package com.ixtenix.talkingfriends.vca;

import java.util.LinkedHashSet;

public class AddOnStock extends LinkedHashSet<String> {
	
	public AddOnStock() {
	}
	
	public AddOnStock(AddOnStock copyFrom) {
		super(copyFrom);
	}

}
