/*
 * Reads the grid data saved in the "grid" preferences. Nothing in this class writes it, so callers
 * get null until "cachedGrid" has been stored.
 */
package com.ixtenix.funnetworks.grid;

import android.content.Context;

/**
 * The grid of other apps. Its data, once fetched, is cached in the "grid" preferences under
 * "cachedGrid".
 */
public final class GridManager {

	private GridManager() {
	}

	/** The cached grid data, or null when there is none. */
	public static String getCachedGrid(Context context) {
		return context.getSharedPreferences("grid", Context.MODE_PRIVATE).getString("cachedGrid", null);
	}
}
