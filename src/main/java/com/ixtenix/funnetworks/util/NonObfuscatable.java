package com.ixtenix.funnetworks.util;

/**
 * Marks classes whose names and fields must stay as written (they are read by name).
 */
public interface NonObfuscatable {
}
