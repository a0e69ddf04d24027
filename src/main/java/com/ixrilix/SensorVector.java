/*
 * Holds the three axis values of one reading, fixed when it is built and read back through the
 * getters.
 */
package com.ixrilix;

/**
 * One accelerometer sample taken by a ShakeDetector.
 */
public final class SensorVector {
	private final float x, y, z;

	public SensorVector(ShakeDetector detector, float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final float getX() {
		return x;
	}

	public final float getY() {
		return y;
	}

	public final float getZ() {
		return z;
	}
}
