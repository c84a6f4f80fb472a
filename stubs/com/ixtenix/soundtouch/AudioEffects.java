// Stands in for the effect functions of the soundtouch binding: create an effect for a sample
// rate and run float samples (-1..1) through it.
package com.ixtenix.soundtouch;

public class AudioEffects {

	public static AudioEffect create(int sampleRate) {
		return new AudioEffect(sampleRate);
	}

	// in and out may be the same array.
	public static void process(AudioEffect effect, FloatArray in, FloatArray out, int count) {
		for (int i = 0; i < count; i++) {
			float x = in.items[i];
			float y = x - effect.lastIn + effect.pole * effect.lastOut;
			effect.lastIn = x;
			effect.lastOut = y;
			out.items[i] = y;
		}
	}
}
