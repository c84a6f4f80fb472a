/*
 * Filters a block of samples into a new array and leaves the input unchanged.
 */
package com.ixtenix.engine.pitch;

/**
 * Smooths processed sound with a 1-2-1 low-pass over neighbouring samples, taking off the
 * harshest highs that the pitch shift leaves; the block ends reuse their own sample.
 */
public final class OutputFilter {

	private OutputFilter() {
	}

	public static short[] apply(short[] samples) {
		short[] result = new short[samples.length];
		for (int i = 0; i < samples.length; i++) {
			int previous = samples[i > 0 ? i - 1 : i];
			int next = samples[i < samples.length - 1 ? i + 1 : i];
			// [0, 4, 8] gives 1, 4, 7. The sum fits in an int, and the division truncates toward
			// zero.
			result[i] = (short) ((previous + 2 * samples[i] + next) / 4);
		}
		return result;
	}
}
