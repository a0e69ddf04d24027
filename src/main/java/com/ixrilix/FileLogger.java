/*
 * Writes timestamped log lines and plain debug lines to two files under the SD card path. Each
 * kind of output is switched on by AdManager flags, which are read once when the logger is built.
 * Each file must be opened with openLog or openDebug before writing. Opening recreates the file
 * empty, and every I/O error is ignored, so writes made before a successful open fail silently.
 */
package com.ixrilix;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;

public final class FileLogger
{
    private File logFile = null;
    private File debugFile = null;
    private FileOutputStream logStream = null;
    private FileOutputStream debugStream = null;
    private boolean logOpened = false; 
    private boolean debugOpened = false;
    private boolean logEnabled = false;
    private boolean debugEnabled = false;
    
    public FileLogger()
    {
    	// 设置记录日志模式和调试模式
    	logEnabled = AdManager.getLogMode();
    	// Debug output needs log mode as well as debug mode.
    	debugEnabled = logEnabled && AdManager.getDebugMode();
    }
    
    // 关闭日志输出文件
    public final void closeLog()
    {
    	// If the log was never opened the stream is null; the resulting exception is caught and
    	// ignored.
    	if (logEnabled)
    	{
    		try
    		{
    			logStream.close();
    		}
    		catch (Exception e) {}
    	}
    }
    
    // 打开日志输出文件
	public final void openLog(String fileName)
	{
		// The opened flag is set before the file is created, so a failed open is not tried again
		// and later writes quietly fail.
		if (logEnabled && !logOpened)
		{
			logOpened = true;
			String path = Utils.concatString(Utils.getSDPath(), "/", fileName);
			logFile = new File(path);
			// Any earlier file with this name is deleted, so every open starts from an empty file.
			if (logFile.exists())
				logFile.delete();
			try
			{
				logFile.createNewFile();
				logStream = new FileOutputStream(logFile, true);
			}
			catch (Exception e) {}
		}
	}
	
	// 关闭调试输出文件
	public final void closeDebug()
	{
		if (debugEnabled)
		{
			try
			{
				debugStream.close();
			}
			catch (Exception e) {}
		}			
	}
	
	// 打开调试输出文件
	public final void openDebug(String fileName)
	{
		if (debugEnabled && !debugOpened)
		{
			debugOpened = true;
			String path = Utils.concatString(Utils.getSDPath(), "/", fileName);
			debugFile = new File(path);
			
			if (debugFile.exists())
				debugFile.delete();				
			try
			{
				debugFile.createNewFile();
				debugStream = new FileOutputStream(debugFile, true);
			}
			catch (Exception e) { }			
		}
	}
	
	public final void writeLog(String content)
	{
		if (logEnabled)
		{
			try 
			{
				// Each line gets a "yyyy-MM-dd HH:mm:ss --- " prefix and a CRLF ending, and is
				// flushed at once so it reaches the file immediately.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss --- ");
				content = Utils.concatString(format.format(new Date(System.currentTimeMillis())), content, "\r\n");
				logStream.write(content.getBytes());
				logStream.flush();
			} 
			catch (Exception e) {}
		}
	}

	public final void writeDebug(String content)
	{
		if (debugEnabled)
		{
			try 
			{
				// Unlike log lines, debug lines carry no timestamp, only the CRLF ending.
				content = Utils.concatString(content, "\r\n");
				debugStream.write(content.getBytes());
				debugStream.flush();
			} 
			catch (Exception e) {}
		}		
	}
}
