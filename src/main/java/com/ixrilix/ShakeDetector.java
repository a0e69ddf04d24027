/*
 * Turns three-axis sensor events into shake notifications. Readings less than 100 ms apart are
 * dropped. The change since the last accepted reading is turned into a speed, and when that speed
 * passes a threshold the listener gets the old and new vectors, the speed and a direction code for
 * the dominant axis. The static suspended flag, checked again under the shared static lock, stops
 * a second dispatch from starting while one is running in any detector, and makes events that
 * arrive during a dispatch be ignored.
 */
package com.ixrilix;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 震动检测
 */
public final class ShakeDetector implements SensorEventListener
{
	/**
	 * The previous reading starts at zero, so the first accepted event measures its change from
	 * the origin.
	 */
	private float lastX, lastY, lastZ;
	private float currentX, currentY, currentZ;
	private long lastTime;
	
	/**
	 * Public and static, so it is shared by every detector; it is true while a listener call is in
	 * progress.
	 */
	public static boolean suspended = false;
	private static boolean sensing = false;
	public static final Object lock = new Object();
	private OnShakeListener listener;

	public ShakeDetector(OnShakeListener listener)
	{
		this.listener = listener;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		
	}

	@Override
	public final void onSensorChanged(SensorEvent event)
	{
		// 事件分发过程中忽略新的数据
		if (suspended)
			return;
		
		synchronized (this)
		{
			// 剔除频繁移动
			long now = System.currentTimeMillis();
			// lastTime starts at zero, so the first event always passes this gate.
			if ((now - lastTime) > 100)
			{
				// diff is over 100 ms here, so the division below never divides by zero.
				long diff = now - lastTime;
				lastTime = now;
				
				currentX = event.values[0];
				currentY = event.values[1];
				currentZ = event.values[2];
				float deltaX = currentX - lastX;
				float deltaY = currentY - lastY;
				float deltaZ = currentZ - lastZ;

				// 方向判断
	            float absX, absY, absZ;
	            int direction = 0;
	            absX = Math.abs(currentX);
	            absY = Math.abs(currentY);
	            absZ = Math.abs(currentZ);
	            
	            // Direction is taken from the axis with the largest absolute reading, not the
	            // largest change, and a tie between the two largest values leaves it at 0. For
	            // example, (0.5, -9.8, 1.2) gives 4, meaning -y.
	            if ((absX > absY) && (absX > absZ))
	            {
	            	// x轴方向
	            	if (currentX > 0)
	            	{
	            		direction = 1;
	            	}
	            	else
	            	{
	            		direction = 2;
	            	}
	            }
	            else if ((absY > absX) && (absY > absZ))
	            {
	            	// y轴方向
	            	if (currentY > 0)
	            	{
	            		direction = 3;
	            	}
	            	else
	            	{
	            		direction = 4;
	            	}	            	
	            }
	            else if ((absZ > absX) && (absZ > absY))
	            {
	            	// z轴方向
	            	if (currentZ > 0)
	            	{
	            		direction = 5;
	            	}
	            	else
	            	{
	            		direction = 6;
	            	}	            	
	            }
	            
				
				// 当震动幅度超过某个阈值
				float d = (float) Math.sqrt(deltaX*deltaX + deltaY*deltaY + deltaZ*deltaZ);
				// Speed is the length of the change divided by the elapsed milliseconds, times
				// 10000. A change of length 10 over 120 ms gives about 833, which passes the
				// threshold of 800.
				if ((d/diff*10000) > 800)
				{
				    SensorVector starting = new SensorVector(this, lastX, lastY, lastZ);
				    SensorVector ending = new SensorVector(this, currentX, currentY, currentZ);
					synchronized (lock)
					{
						// 再判断一遍是否正在分发
						if (!suspended)
						{
							suspended = true;
				
							if (listener != null)
							{
								OnShakeListener current = listener;
								current.onMoving(starting, ending, d / diff * 10000, direction);
							}
							
							// Cleared only after the listener returns, so events during the
							// callback are dropped by the check at the top.
							suspended = false;
						}
					}

					lastTime = now;
				}
				// The previous reading moves forward on every event that passes the time gate,
				// shake or not, so speed is always measured between consecutive accepted readings.
				lastX = currentX;
				lastY = currentY;
				lastZ = currentZ; 
			}
		}
	}
}
