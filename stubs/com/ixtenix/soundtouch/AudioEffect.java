// Stands in for the native effect handle of the soundtouch binding: a DC-blocking high-pass
// filter whose state carries over between AudioEffects.process calls.
package com.ixtenix.soundtouch;

public class AudioEffect {
	// pole of the filter, about 20 Hz cut-off
	final float pole;
	float lastIn;
	float lastOut;

	AudioEffect(int sampleRate) {
		pole = 1.0F - (float) (2.0 * Math.PI * 20.0 / sampleRate);
	}
}
