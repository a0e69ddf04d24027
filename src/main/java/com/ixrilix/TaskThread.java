package com.ixrilix;

import android.os.Handler;
import android.os.Message;

/**
 * Runs task.execute() and always posts a what=1 message; obj is null when the fetch threw.
 */
public final class TaskThread extends Thread
{
	BackgroundTask task;
	Handler handler;
	public TaskThread(BackgroundTask task, Handler handler)
	{
		this.task = task;
		this.handler = handler;
	}
	
	@Override
	public final void run()
	{
		super.run();
		
		//执行结果，出错时为null
		Object result = null;
		try
		{
			result = task.execute();
		}
		catch (Exception e) {}
		finally
		{
			Message msg = new Message();
			msg.what = 1;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
}
