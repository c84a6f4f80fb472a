/*
 * Detects where speech starts and ends in incoming 16-bit chunks by comparing them with a running
 * background level, then passes the speech through SoundTouch to shift pitch and rate, and
 * collects the result in a work buffer. process is the single entry point. Before speech, it
 * averages chunk peaks into baseLevel. Once a chunk is loud enough, audio first goes into a
 * PreRollBuffer; after half a second that buffer estimates the voice pitch, picks lowPitch or
 * highPitch, and later chunks go straight to SoundTouch. Each call drains SoundTouch into the work
 * buffer at writePos and records a histogram level for each finished 100 ms frame in framePeaks.
 * The static arrays are shared by every instance and are sized by the first one built.
 */
package com.ixtenix.engine.pitch;

import com.ixtenix.soundtouch.AudioEffect;
import com.ixtenix.soundtouch.AudioEffects;
import com.ixtenix.soundtouch.FloatArray;
import com.ixtenix.soundtouch.JSoundTouchJNI;
import com.ixtenix.soundtouch.ShortArray;
import com.ixtenix.soundtouch.SoundTouch;
import com.ixtenix.soundtouch.SoundTouchSetting;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PitchProcessor {
	public static final String TAG = PitchProcessor.class.getName();
	
	public static float levelIn;
	public static float levelOut;

	/**
	 * Allocated once by the first constructor and reused by every later instance, so later
	 * instances keep the first capacity and blockSize sizes.
	 */
	private static short[] sharedConvert;
	private static short[] sharedWork;
	private int analysisFrames;
	/**
	 * One entry per 100 ms frame of the work buffer; -1 marks a frame that has not been analysed
	 * yet.
	 */
	public int[] framePeaks;
	private int analyzedFrames;
	/**
	 * Mean of the last historySize chunk peaks; the thresholds for both speech start and speech
	 * end are derived from it.
	 */
	private short baseLevel;
	private int blockSize;
	private int callCount;
	private int capacity;
	private int copiedSamples;
	private short[] convertBuffer;
	private int frameCount;
	private int frameLength;
	private int[] history;
	public int mark;
	private boolean needsReset;
	public int offset;
	private int pendingSamples;
	public PreRollBuffer preRoll;
	public int sampleRate;
	public SoundTouch soundTouch;
	private AudioEffect analyzer;
	private List<short[]> outputQueue;

	public boolean inputDone;
	public boolean inSpeech;
	/**
	 * Set when the end of speech is detected, as lagRatio times the quiet samples counted at the
	 * end.
	 */
	public int lag;
	public double lagRatio;
	public short maxSample;
	private int binWidth;
	private int histBins;
	StretchConfig config;
	public double tempoFactor;
	private int silenceMargin;
	private double silenceRatio;
	private int speechMargin;
	private double speechRatio;
	private boolean useFloat;
	private short[] workBuffer;
	/**
	 * Number of consecutive quiet chunks during speech needed to set inputDone.
	 */
	public int triggerFrames;
	/**
	 * Next free index in the work buffer, which is also the count of processed samples stored
	 * there.
	 */
	public int writePos;
	
	
	/**
	 * Instantiates a PitchProcessor.
	 * 
	 * @param config  input StretchConfig for the processor
	 * @param capacity  capacity of the work buffer, in samples
	 * @param blockSize  block size for receiving processed samples from SoundTouch
	 * @param sampleRate  sample rate of the audio
	 */
	public PitchProcessor(StretchConfig config, int capacity, int blockSize, int sampleRate) {
		this.speechRatio = 1.3;
		this.silenceRatio = 1.2;
		this.speechMargin = 2000;
		this.silenceMargin = 1000;
		this.histBins = 32;
		// 32768 / 32 gives 1024 amplitude units per histogram bin.
		this.binWidth = 32768 / histBins;
		
		this.historySize = 5;
		this.triggerFrames = 5;
		this.lagRatio = 0.2d;
		this.history = new int[this.historySize];
		this.tempoFactor = 1.0d;
		
		this.capacity = capacity;
		this.sampleRate = sampleRate;
		this.writePos = 0;
		this.blockSize = blockSize;

		if(sharedWork == null) {
			sharedWork = new short[this.capacity];
			sharedConvert = new short[blockSize];
		}

		this.workBuffer = sharedWork;
		this.convertBuffer = sharedConvert;
		// A frame is a tenth of a second, e.g. 4410 samples at 44100 Hz.
		this.frameLength = sampleRate / 10;
		this.soundTouch = new SoundTouch(sampleRate);

		this.config = config;
		this.soundTouch.setPitchSemiTones(this.config.lowPitch);
		
		SoundTouch touch = this.soundTouch;
		float rateChange = this.config.rateChange;
		JSoundTouchJNI.SoundTouch_setRateChange(touch.swigCPtr, touch, rateChange);
		float tempoChange = this.config.tempoChange;
		JSoundTouchJNI.SoundTouch_setTempoChange(this.soundTouch.swigCPtr, this.soundTouch, tempoChange);
		// tempoChange is a percentage, so 0 gives a factor of 1.0 and 20 gives 1.2.
		this.tempoFactor = 0.01 * tempoChange + 1.0;
		
		// Must follow the config assignment because PreRollBuffer reads config in its constructor,
		// and must precede reset(), which writes into preRoll.
		this.preRoll = new PreRollBuffer(this);

		JSoundTouchJNI.SoundTouch_setSampleRate(this.soundTouch.swigCPtr, this.soundTouch, sampleRate);
		soundTouch.setSetting(SoundTouchSetting.SETTING_USE_AA_FILTER, 0);
		soundTouch.setSetting(SoundTouchSetting.SETTING_USE_QUICKSEEK, 0);
		soundTouch.setSetting(SoundTouchSetting.SETTING_SEQUENCE_MS, 40);
		soundTouch.setSetting(SoundTouchSetting.SETTING_SEEKWINDOW_MS, 15);
		soundTouch.setSetting(SoundTouchSetting.SETTING_OVERLAP_MS, 8);

		// Number of whole 100 ms frames that fit in capacity, e.g. 441000 samples at 44100 Hz
		// gives 100; framePeaks must exist before reset() fills it with -1.
		this.analysisFrames = capacity * 10 / sampleRate;
		this.framePeaks = new int[this.analysisFrames];
		this.reset();
		
		// prefill history with zeros
		int index = 0;
		while(index < this.historySize) {
			this.history[index++] = 0;
		}
		this.analyzer = AudioEffects.create(sampleRate);
		this.initOutputQueue();

		TalkingFriendsApplication.getSdkVersion();
		MainProxy.getMemoryLimit();
	}

	/**
	 * Restores per-utterance state: empties the queue, clears counters and speech flags, marks
	 * every frame as unanalysed, re-arms the pre-roll for half a second, zeroes the static levels
	 * and drops SoundTouch's pending samples.
	 */
	public final void reset() {
		this.initOutputQueue();
		// reset peak of the processed output
		this.maxSample = 0;
		// reset samples counted towards the end of speech
		this.pendingSamples = 0;
		this.lag = 0;
		this.writePos = 0;
		// reset speech triggers and flags
		this.inSpeech = false;
		this.inputDone = false;
		this.frameCount = 0;
		
		// reset copied sample count
		this.copiedSamples = 0;
		
		// reset frame peaks
		for(int i = 0; i < this.analysisFrames; i++) {
			this.framePeaks[i] = -1;
		}

		// reset analyzed frame counter
		this.analyzedFrames = 0;
		// reset background level
		this.baseLevel = 0;
		// reset call counter
		this.callCount = 0;
		
		// The next process call will not reset again until needsReset is set.
		this.needsReset = false;
		PreRollBuffer buffer = this.preRoll;
		buffer.buffers = new LinkedList<short[]>();
		buffer.lengths = new LinkedList<Integer>();
		buffer.bufferedSamples = 0;
		// buffer half a second of audio
		buffer.targetSamples = buffer.processor.sampleRate / 2;
		buffer.filled = false;
		levelOut = 0.0F;
		levelIn = 0.0F;
		SoundTouch touch = this.soundTouch;
		JSoundTouchJNI.SoundTouch_clear(touch.swigCPtr, touch);
	}

	/**
	 * Makes SoundTouch release its remaining samples so a later process call can drain them; it
	 * shares the instance lock with process.
	 */
	public final synchronized void flush() {
		SoundTouch touch = this.soundTouch;
		JSoundTouchJNI.SoundTouch_flush(touch.swigCPtr, touch);
	}

	/**
	 * Returns a copy, so callers cannot change the stored analysis.
	 */
	public final int[] getFramePeaks() {
		return this.framePeaks.clone();
	}

	private static int peakAmplitude(short[] buffer, int size) {
		int maxAmplitude = 0;

		for (int index = 0; index < size; index++) {
			// The short is promoted to int first, so -32768 becomes 32768 without overflow.
			int amplitude = Math.abs(buffer[index]);
			if (amplitude > maxAmplitude) {
				maxAmplitude = amplitude;
			}
		}

		return maxAmplitude;
	}
	
	/**
	 * Example: with history {0,0,0,0,500} after the push, baseLevel becomes 500 / 5 = 100.
	 */
	private void updateLevel(short[] buffer, int size) {
		int index = 0;

		// push the peak into the sliding window and average it as base level
		this.pushHistory(peakAmplitude(buffer, size));
		int sum = 0;
		while(index < this.historySize) {
			sum += this.history[index++];
		}

		this.baseLevel = (short)(sum / this.historySize);
	}

	/**
	 * Shifts the window left by one, dropping the oldest value and putting the new one last.
	 */
	private void pushHistory(int value) {
		for(int i = 1; i < this.historySize; i++) {
			this.history[i - 1] = this.history[i];
		}

		this.history[this.historySize - 1] = value;
	}
	
	/**
	 * Must be called in order with consecutive chunks, because the speech state, the counters and
	 * writePos carry over between calls.
	 */
	public final synchronized void process(short[] buffer, int length, boolean fadeOut) {
		if(this.needsReset) {
			this.reset();
		}
		
		// update call counter
		this.callCount++;

		// Once inSpeech is set, only the end-of-speech check runs here, and only until inputDone
		// is set.
		if(this.inSpeech) {
			// check if input is done with regard to estimated background level
			if(!this.inputDone) {
				// calculate threshold as ratio and margin of the average level
				short level = this.baseLevel;
				// The threshold is the larger of level * 1.2 and level + 1000; with level 2000,
				// that is 3000 rather than 2400.
				short silenceThreshold = (short)((int)(level * this.silenceRatio));
				if(silenceThreshold < this.silenceMargin + level) {
					silenceThreshold = (short)(this.silenceMargin + level);
				}
	
				// count samples above the threshold
				int silentSamples = 0;
				for(int idx = 0; idx < length; idx++) {
					if(Math.abs(buffer[idx]) > silenceThreshold) {
						silentSamples++;
					}
				}
	
				// increase the frame counter or start over
				if(silentSamples < 20) {
					this.frameCount++;
					this.pendingSamples += length;
					// check if we reached the trigger frame count
					if(this.frameCount >= this.triggerFrames) {
						this.inputDone = true;
						// store calculated lag based on lag ratio
						this.lag = (int)(this.pendingSamples * this.lagRatio);
					}
	
					// From the second consecutive quiet chunk on, its peak enters history;
					// baseLevel itself is not recomputed here.
					if(this.frameCount > 1) {
						// shift current chunk peak into the history window
						this.pushHistory(peakAmplitude(buffer, length));
					}
				} else {
					this.frameCount = 0;
					this.pendingSamples = 0;
				}
			}
		} else if(this.callCount <= 1) {
			// shift peak and update levels
			this.updateLevel(buffer, length);
		} else {
			// calculate threshold as ratio and margin of the average level
			short level = this.baseLevel;
			// The threshold is the larger of level * 1.3 and level + 2000; with level 1000, that
			// is 3000.
			short speechThreshold = (short)((int)(level * this.speechRatio));
			if(speechThreshold < this.speechMargin + level) {
				speechThreshold = (short)(this.speechMargin + level);
			}

			int samplesOverThreshold = 0;

			final int sensibilityThreshold = 50;

			long totalMagnitude = 0L;
			for(int index = 0; index < length; index++) {
				int magnitude = Math.abs(buffer[index]);
				totalMagnitude += (long)magnitude;
				
				// count samples above the threshold
				if(magnitude > speechThreshold) {
					samplesOverThreshold++;
					samplesOverThreshold = (short)samplesOverThreshold;
				}
			}
			
			// The chunk stays background if its mean magnitude is below 50 or at most 20 samples
			// exceed the threshold; a 1024-sample chunk needs a total of at least 51200. Otherwise
			// inSpeech is set, and the same chunk is handled by the speech branch below.
			if(totalMagnitude <  length * sensibilityThreshold || samplesOverThreshold <= 20) {
				// copy chunk to the start of the work buffer
				System.arraycopy(buffer, 0, this.workBuffer, 0, length);
				this.copiedSamples = length;
				// update levels
				this.updateLevel(buffer, length);
			} else {
				// flag current frame as speech
				this.inSpeech = true;
			}
		}
		
		if(this.inSpeech) {
			if(length != 0) {
				PreRollBuffer preRollBuffer = this.preRoll;
				boolean consumed;
				if(preRollBuffer.filled) {
					consumed = false;
				} else if(!preRollBuffer.enabled) {
					consumed = false;
				} else {
					short[] copy = new short[length];
					System.arraycopy(buffer, 0, copy, 0, length);
					preRollBuffer.buffers.add(copy);
					preRollBuffer.lengths.add(length);
					preRollBuffer.bufferedSamples += length;
					if(preRollBuffer.bufferedSamples < preRollBuffer.targetSamples) {
						consumed = true;
					} else {
						preRollBuffer.filled = true;
						// Joins the collected chunks in arrival order into one array.
						short[] circBuf = new short[preRollBuffer.bufferedSamples];
						int pos = 0;
						for(int i = 0; i < preRollBuffer.buffers.size(); i++) {
							System.arraycopy(preRollBuffer.buffers.get(i), 0, circBuf, pos, preRollBuffer.lengths.get(i).intValue());
							pos += preRollBuffer.lengths.get(i).intValue();
						}

						// estimate the voice pitch from the lag with the lowest average difference
						int total = circBuf.length;
						// Lags from sampleRate/400 to sampleRate/80 cover 80 to 400 Hz, i.e. 110
						// to 551 at 44100 Hz. Each lag is scored by the mean absolute difference
						// between the signal and a shifted copy of itself.
						int minLag = preRollBuffer.processor.sampleRate / 400;
						int maxLag = preRollBuffer.processor.sampleRate / 80;
						float bestScore = -1.0F;
						int bestLag = 0;
						while(maxLag > minLag) {
							float score = 0.0F;
							for(int j = 0; j < total - maxLag; j++) {
								int diff = circBuf[j] - circBuf[j + maxLag];
								if(diff < 0) {
									diff = -diff;
								}

								score += (float)diff;
							}

							score = score / (total - maxLag);
							// The strict comparison keeps the larger lag when scores tie, because
							// lags are tried from largest to smallest.
							if(score < bestScore || bestScore < 0.0F) {
								bestScore = score;
								bestLag = maxLag;
							}
							maxLag--;
						}

						// Example: a best lag of 126 at 44100 Hz gives 350 Hz, which is above 300,
						// so highPitch is chosen.
						int pitch = bestLag > 0 ? preRollBuffer.processor.sampleRate / bestLag : 0;
						int targetPitch = preRollBuffer.processor.config.lowPitch;
						if(pitch > 300) {
							targetPitch = preRollBuffer.processor.config.highPitch;
						}

						// SoundTouch is called only when the semitone value actually changes.
						if(preRollBuffer.pitchSetting != targetPitch) {
							preRollBuffer.pitchSetting = targetPitch;
							preRollBuffer.processor.soundTouch.setPitchSemiTones(targetPitch);
						}

						// ShortArray holds native memory, which delete() frees once putSamples has
						// used it.
						ShortArray sndBuf = new ShortArray(circBuf.length);
						for(int j = 0; j < circBuf.length; j++) {
							sndBuf.setitem(j, circBuf[j]);
						}

						preRollBuffer.processor.soundTouch.putSamples(sndBuf.cast(), circBuf.length);
						// The whole pre-roll is queued as a single entry.
						preRollBuffer.processor.queueOutput(circBuf, circBuf.length);
						sndBuf.delete();
						consumed = true;
					}
				}

				// Reached when the pre-roll is full or disabled: the chunk goes straight into the
				// queue and into SoundTouch.
				if(!consumed) {
					this.queueOutput(buffer, length);

					ShortArray samples = new ShortArray(length);
					for(int i = 0; i < length; i++) {
						samples.setitem(i, buffer[i]);
					}

					this.soundTouch.putSamples(samples.cast(), length);
					samples.delete();
				}
			}

			// Drains SoundTouch in blockSize pieces. It stops, and sets inputDone, when another
			// block might not fit in the work buffer; it also stops when SoundTouch returns
			// nothing.
			while(true) {
				if(this.writePos + this.blockSize > this.capacity) {
					this.inputDone = true;
					break;
				}

				ShortArray buf = new ShortArray(this.blockSize);
				int bytesProcessed = (int)this.soundTouch.receiveSamples(buf.cast(), this.blockSize);

				// The float path scales samples to [-1, 1], runs the analyzer effect in place,
				// scales them back and clips them.
				if (bytesProcessed > 0 && this.useFloat) {
					FloatArray floatBuf = new FloatArray(bytesProcessed);
					for (int i = 0; i < bytesProcessed; i++) {
						// convertBuffer holds blockSize samples, and receiveSamples returns at
						// most that many, so these indices stay in range.
						this.convertBuffer[i] = buf.getitem(i);
						float value = this.convertBuffer[i] / 32767.0F;
						JSoundTouchJNI.FloatArray_setitem(floatBuf.swigCPtr, floatBuf, i, value);
					}
					AudioEffects.process(this.analyzer, floatBuf.cast(), floatBuf.cast(), bytesProcessed);
					for (int i = 0; i < bytesProcessed; i++) {
						long sample = (long)(JSoundTouchJNI.FloatArray_getitem(floatBuf.swigCPtr, floatBuf, i) * 32767.0F);

						// clip to the 16-bit range
						this.convertBuffer[i] = sample < -32768L ? (short)-32768 : sample > 32767L ? (short)32767 : (short)(int)sample;
						// maxSample tracks only the largest positive sample.
						if (this.convertBuffer[i] > this.maxSample)
							this.maxSample = this.convertBuffer[i];
					}
					floatBuf.delete();
				} else {
					for (int i = 0; i < bytesProcessed; i++) {
						this.convertBuffer[i] = buf.getitem(i);
						if (this.convertBuffer[i] > this.maxSample)
							this.maxSample = this.convertBuffer[i];
					}
				}

				buf.delete();

				if (bytesProcessed == 0) {
					break;
				}
				
				short[] outBuf = new short[bytesProcessed];

				System.arraycopy(this.convertBuffer, 0, outBuf, 0, outBuf.length);

				short[] player = OutputFilter.apply(outBuf);

				// The capacity check at the top of the loop ensures this copy fits in the work
				// buffer.
				System.arraycopy(player, 0, this.workBuffer, this.writePos, bytesProcessed);
				this.writePos += bytesProcessed;
			}

			boolean finished = this.inputDone;

			// Only frames fully written to the work buffer are analysed, resuming from
			// analyzedFrames on each call.
			if(this.analyzedFrames < this.analysisFrames) {
				// analyse the frames completed since the last analysed one
				int completeFrames = this.writePos / this.frameLength;
				for(int frame = this.analyzedFrames; frame < completeFrames; frame++) {
					int startSample = frame * this.frameLength;
					
					if(this.framePeaks[frame] == -1) {
						int[] histogram = new int[this.histBins];

						// initialize bins
						for(int idx = 0; idx < this.histBins; idx++) {
							histogram[idx] = 0;
						}

						int peak = 0;
						
						// analyse whole frame
						for(int idx = 0; idx < this.frameLength; idx++) {
							int amplitude = Math.abs(this.workBuffer[startSample]);
							// The scale shrinks as the background level rises: baseLevel 1000
							// gives 0.65, and the 0.3 floor applies from 2000 upward.
							float scale = 1.0F - this.baseLevel * 3.5E-4F;
							if(scale < 0.3F) {
								scale = 0.3F;
							}
							// map amplitude to a bin and count according to bin index
							int bin = (int)(scale * amplitude / this.binWidth);
							if(bin >= this.histBins) {
								bin = this.histBins - 1;
							}

							histogram[bin]++;
							startSample++;
						}

						// peak is the highest bin holding more than 2% of the frame, i.e. more
						// than 88 samples for a 4410-sample frame; it stays 0 if no bin qualifies.
						for(int idx = 0; idx < this.histBins; idx++) {
							if(histogram[idx] > this.frameLength / 50) {
								peak = idx;
							}
						}

						// Stored as the amplitude at the lower edge of that bin.
						this.framePeaks[frame] = peak * this.binWidth;

						this.analyzedFrames = frame + 1;
					}
				}
			}
		}
	}

	/**
	 * When the array is longer than length, only the first length samples are copied, so each
	 * queued entry has exactly its length.
	 */
	public final void queueOutput(short[] buffer, int length) {
		if(buffer.length != length) {
			short[] trimmed = new short[length];
			System.arraycopy(buffer, 0, trimmed, 0, length);
			buffer = trimmed;
		}


		this.outputQueue.add(buffer);
	}

	private void initOutputQueue() {
		// 150 is only the initial capacity; the list still grows beyond it.
		this.outputQueue = new ArrayList<short[]>(150);
	}

	/**
	 * Reads the work buffer at offset - index and returns 0 outside 0..fullLength, e.g. offset 100
	 * and index 30 read element 70.
	 */
	public int sampleAt(int offset, int index, int fullLength) {
		index = offset - index;
		if(index >= 0 && index <= fullLength) {
			offset = workBuffer[index];
		} else {
			offset = 0;
		}

		return offset;
	}

	/**
	 * Scales both values to [-1, 1), combines them as a + b - ab, clamps the result to [-1, 1] and
	 * scales back; 16384 and 16384 give 0.75, i.e. 24576.
	 */
	public static int mixSamples(int first, int second) {
		float result = 1.0F;
		float lowerLimit = -1.0F;
		float scale = 1.0F / 32768.0F;
		float scaledFirst = first * scale;
		float scaledSecond = second * scale;
		float mixed = scaledFirst + scaledSecond - scaledFirst * scaledSecond;
		if(!(mixed > 1.0F)) {
			result = mixed;
		}
		return (int)((!(result < -1.0F) ? result : lowerLimit) * 32768.0F);
	}

	/**
	 * Declared last, but assigned first thing in the constructor.
	 */
	private int historySize;
}
