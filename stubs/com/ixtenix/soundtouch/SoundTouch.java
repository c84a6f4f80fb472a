// Stands in for SoundTouch of the soundtouch binding (a native library that changes pitch, tempo
// and rate of 16-bit mono sound). Pure Java: the input is time-stretched by overlap-add of
// sequences matched within a seek window, then resampled by linear interpolation; a pitch change
// alone keeps the length, rate and tempo changes alter it.
package com.ixtenix.soundtouch;

import java.util.Arrays;

public class SoundTouch {
	public long swigCPtr;

	private int sampleRate;
	// factors, 1 = unchanged
	private float pitch = 1.0F;
	private float rate = 1.0F;
	private float tempo = 1.0F;
	private boolean useAaFilter = true;
	private boolean useQuickSeek = true;
	private int sequenceMs = 40;
	private int seekWindowMs = 15;
	private int overlapMs = 8;
	// the same in samples
	private int sequence;
	private int seekWindow;
	private int overlap;

	private final Buffer input = new Buffer();
	private final Buffer stretched = new Buffer();
	private final Buffer output = new Buffer();
	// the overlap that follows the last sequence taken, faded into the next one
	private float[] tail = new float[0];
	private double inputPos;
	private double resamplePos;
	private float filtered;
	private long inputCount;
	private long outputCount;

	public SoundTouch(int sampleRate) {
		swigCPtr = JSoundTouchJNI.newHandle();
		setSampleRate(sampleRate);
	}

	public void setPitchSemiTones(int semiTones) {
		pitch = (float) Math.pow(2.0, semiTones / 12.0);
	}

	public void setSetting(int setting, int value) {
		switch (setting) {
		case SoundTouchSetting.SETTING_USE_AA_FILTER:
			useAaFilter = value != 0;
			break;
		case SoundTouchSetting.SETTING_USE_QUICKSEEK:
			useQuickSeek = value != 0;
			break;
		case SoundTouchSetting.SETTING_SEQUENCE_MS:
			sequenceMs = value;
			break;
		case SoundTouchSetting.SETTING_SEEKWINDOW_MS:
			seekWindowMs = value;
			break;
		case SoundTouchSetting.SETTING_OVERLAP_MS:
			overlapMs = value;
			break;
		default:
			// An unknown id throws here, while SoundTouch's setSetting returns false and leaves
			// the settings as they are.
			throw new IllegalArgumentException("Unknown setting " + setting);
		}
		updateSizes();
	}

	// Percent changes, e.g. 15 speeds up by 1.15.
	void setRateChange(float percent) {
		rate = 1.0F + 0.01F * percent;
	}

	void setTempoChange(float percent) {
		tempo = 1.0F + 0.01F * percent;
	}

	void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
		updateSizes();
	}

	private void updateSizes() {
		// A setting of 0 ms gives the two-sample minimum here, whereas SoundTouch treats 0 for the
		// sequence and the seek window as a request to choose the length from the tempo.
		sequence = Math.max(sampleRate * sequenceMs / 1000, 2);
		seekWindow = Math.max(sampleRate * seekWindowMs / 1000, 1);
		overlap = Math.min(sampleRate * overlapMs / 1000, sequence / 2);
		if (tail.length != overlap) {
			tail = Arrays.copyOf(tail, overlap);
		}
	}

	public void putSamples(ShortArray samples, int count) {
		for (int i = 0; i < count; i++) {
			input.add(samples.items[i]);
		}
		inputCount += count;
		process();
	}

	// Moves up to maxCount processed samples out; returns how many.
	public long receiveSamples(ShortArray samples, int maxCount) {
		int count = Math.min(maxCount, output.length);
		for (int i = 0; i < count; i++) {
			int value = Math.round(output.data[i]);
			samples.items[i] = (short) Math.max(-32768, Math.min(32767, value));
		}
		output.drop(count);
		return count;
	}

	void clear() {
		restart();
		output.length = 0;
	}

	// Pushes the held input out with silence and cuts the output to the length the input gives.
	void flush() {
		long expected = Math.round(inputCount / (double) (tempo * rate));
		for (int i = 0; i < 100 && outputCount < expected; i++) {
			for (int j = 0; j < sequence; j++) {
				input.add(0.0F);
			}
			process();
		}
		int extra = (int) Math.min(Math.max(outputCount - expected, 0), output.length);
		output.length -= extra;
		restart();
	}

	private void restart() {
		input.length = 0;
		stretched.length = 0;
		Arrays.fill(tail, 0.0F);
		inputPos = 0.0;
		resamplePos = 0.0;
		filtered = 0.0F;
		inputCount = 0;
		outputCount = 0;
	}

	// Resampling by pitch * rate changes the length by 1 / (pitch * rate), so the stretch changes
	// it by pitch / tempo; together the length changes by 1 / (tempo * rate).
	private void process() {
		double skip = (sequence - overlap) * (double) tempo / pitch;
		float ratio = pitch * rate;
		while (input.length >= (int) inputPos + seekWindow + sequence) {
			int start = (int) inputPos + bestOffset((int) inputPos);
			float[] in = input.data;
			for (int i = 0; i < overlap; i++) {
				addStretched((tail[i] * (overlap - i) + in[start + i] * i) / overlap, ratio);
			}
			for (int i = overlap; i < sequence - overlap; i++) {
				addStretched(in[start + i], ratio);
			}
			System.arraycopy(in, start + sequence - overlap, tail, 0, overlap);
			inputPos += skip;
		}
		int used = Math.min((int) inputPos, input.length);
		input.drop(used);
		inputPos -= used;

		while (resamplePos + 1 < stretched.length) {
			int i = (int) resamplePos;
			float f = (float) (resamplePos - i);
			output.add(stretched.data[i] + f * (stretched.data[i + 1] - stretched.data[i]));
			outputCount++;
			resamplePos += ratio;
		}
		used = Math.min((int) resamplePos, stretched.length);
		stretched.drop(used);
		resamplePos -= used;
	}

	// A one-pole low-pass against aliasing when the pitch goes up.
	private void addStretched(float value, float ratio) {
		if (useAaFilter && ratio > 1.0F) {
			filtered += (value - filtered) / ratio;
			value = filtered;
		}
		stretched.add(value);
	}

	// Offset within the seek window where the input best matches the tail (normalised
	// correlation); quick seek checks every fourth offset, then the ones around the best.
	private int bestOffset(int base) {
		int step = useQuickSeek ? 4 : 1;
		int best = 0;
		double bestScore = Double.NEGATIVE_INFINITY;
		for (int k = 0; k < seekWindow; k += step) {
			double score = match(base + k);
			if (score > bestScore) {
				bestScore = score;
				best = k;
			}
		}
		int center = best;
		for (int k = Math.max(center - step + 1, 0); k < Math.min(center + step, seekWindow); k++) {
			double score = match(base + k);
			if (score > bestScore) {
				bestScore = score;
				best = k;
			}
		}
		return best;
	}

	private double match(int pos) {
		double sum = 0.0;
		double energy = 1.0E-9;
		for (int i = 0; i < overlap; i++) {
			float value = input.data[pos + i];
			sum += tail[i] * value;
			energy += value * value;
		}
		return sum / Math.sqrt(energy);
	}

	private static final class Buffer {
		float[] data = new float[4096];
		int length;

		void add(float value) {
			if (length == data.length) {
				data = Arrays.copyOf(data, length * 2);
			}
			data[length++] = value;
		}

		void drop(int count) {
			System.arraycopy(data, count, data, 0, length - count);
			length -= count;
		}
	}
}
