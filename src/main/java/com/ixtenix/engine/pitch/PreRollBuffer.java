package com.ixtenix.engine.pitch;

import java.util.List;

public final class PreRollBuffer {
    List<short[]> buffers;
    int bufferedSamples;
    boolean enabled = true;
    boolean filled;
    List<Integer> lengths;
    PitchProcessor processor;
    int pitchSetting;
    int targetSamples;
    
    /**
     * Constructs a PreRollBuffer using the provided PitchProcessor.
     * 
     * @param processorRef  PitchProcessor to use.
     */
    public PreRollBuffer(PitchProcessor processorRef) {
        this.processor = processorRef;
        // Starts at lowPitch, so the pre-roll estimate only changes the pitch shift when it picks
        // a different setting.
        pitchSetting = this.processor.config.lowPitch;
        this.enabled = this.processor.config.enabled;
    }
}
