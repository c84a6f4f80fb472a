// Stands in for the SWIG wrapper of a native short array in the soundtouch binding; here it holds
// a Java array and cast() hands out the array itself as the pointer.
package com.ixtenix.soundtouch;

public class ShortArray {
	short[] items;

	public ShortArray(int count) {
		items = new short[count];
	}

	public short getitem(int index) {
		return items[index];
	}

	public void setitem(int index, short value) {
		items[index] = value;
	}

	public ShortArray cast() {
		return this;
	}

	// Frees the items; the array must not be used afterwards.
	public void delete() {
		items = null;
	}
}
