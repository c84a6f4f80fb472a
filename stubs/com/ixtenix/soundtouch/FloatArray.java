// Stands in for the SWIG wrapper of a native float array in the soundtouch binding; items are
// read and written through JSoundTouchJNI, and cast() hands out the array itself as the pointer.
package com.ixtenix.soundtouch;

public class FloatArray {
	public long swigCPtr;
	float[] items;

	public FloatArray(int count) {
		swigCPtr = JSoundTouchJNI.newHandle();
		items = new float[count];
	}

	public FloatArray cast() {
		return this;
	}

	// Frees the items; the array must not be used afterwards.
	public void delete() {
		items = null;
		swigCPtr = 0;
	}
}
