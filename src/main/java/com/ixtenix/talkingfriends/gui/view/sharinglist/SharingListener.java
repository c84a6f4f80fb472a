/*
 * An empty interface that declares no methods.
 */
package com.ixtenix.talkingfriends.gui.view.sharinglist;

public interface SharingListener {
	
}
