// Stands in for the setting ids of the soundtouch binding (a native pitch/tempo library reached
// through SWIG); SoundTouch.setSetting reads them.
package com.ixtenix.soundtouch;

public final class SoundTouchSetting {
	public static final int SETTING_USE_AA_FILTER = 0;
	/**
	 * In SoundTouch this and the next three are 2 to 5.
	 */
	public static final int SETTING_USE_QUICKSEEK = 1;
	public static final int SETTING_SEQUENCE_MS = 2;
	public static final int SETTING_SEEKWINDOW_MS = 3;
	public static final int SETTING_OVERLAP_MS = 4;

	private SoundTouchSetting() {
	}
}
