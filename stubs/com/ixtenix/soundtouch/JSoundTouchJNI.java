// Stands in for the JNI entry points of the soundtouch binding. The pointer arguments are only
// handles here; each call works on the Java object passed with it.
package com.ixtenix.soundtouch;

public class JSoundTouchJNI {
	private static long lastHandle;

	/**
	 * Handles are sequential counters starting at 1, not addresses of native objects as SWIG
	 * pointers are.
	 */
	static synchronized long newHandle() {
		return ++lastHandle;
	}

	public static void SoundTouch_setRateChange(long ptr, SoundTouch touch, float percent) {
		touch.setRateChange(percent);
	}

	public static void SoundTouch_setTempoChange(long ptr, SoundTouch touch, float percent) {
		touch.setTempoChange(percent);
	}

	public static void SoundTouch_setSampleRate(long ptr, SoundTouch touch, int sampleRate) {
		touch.setSampleRate(sampleRate);
	}

	public static void SoundTouch_clear(long ptr, SoundTouch touch) {
		touch.clear();
	}

	public static void SoundTouch_flush(long ptr, SoundTouch touch) {
		touch.flush();
	}

	public static float FloatArray_getitem(long ptr, FloatArray array, int index) {
		return array.items[index];
	}

	public static void FloatArray_setitem(long ptr, FloatArray array, int index, float value) {
		array.items[index] = value;
	}
}
