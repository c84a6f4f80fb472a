package com.ixtenix.engine;

/**
 * Switches read by the parts that run on top of the engine.
 */
public final class EngineConfig {
    // When set, DialogManager opens no dialogs.
    public boolean dialogsDisabled;
}
