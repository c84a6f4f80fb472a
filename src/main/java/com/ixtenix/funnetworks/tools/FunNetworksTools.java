/*
 * Gives other code the grid info without calling GridManager directly. The value is the cached
 * grid string, typed as Object.
 */
package com.ixtenix.funnetworks.tools;

import android.content.Context;

import com.ixtenix.funnetworks.grid.GridManager;

public final class FunNetworksTools {

	private FunNetworksTools() {
	}

	/** The grid info to show, or null: the cached grid. */
	public static Object getInfo(Context context) {
		return GridManager.getCachedGrid(context);
	}
}
