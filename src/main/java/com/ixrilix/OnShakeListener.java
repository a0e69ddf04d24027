package com.ixrilix;

/**
 * 摇一摇监听器
 */
public interface OnShakeListener
{
	/** direction: 1 +x, 2 -x, 3 +y, 4 -y, 5 +z, 6 -z (the axis the phone lies along), 0 none. */
	void onMoving(SensorVector starting, SensorVector ending, float speed, int direction);
}
