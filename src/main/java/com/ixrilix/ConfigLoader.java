/*
 * Downloads the ad configuration as lines of key:value text and builds an AdConfig from them. The
 * address depends on AdManager's debug mode and ends with a fixed version string. Network and
 * parse errors are swallowed, so the caller gets null or a config holding whatever was read before
 * the failure.
 */
package com.ixrilix;

import android.content.Context;

import java.io.InputStream;
import java.net.URLDecoder;

public final class ConfigLoader
{
	private static String releaseConfigUrl = "http://config.example/mst.htm?version=";
	public static String debugConfigUrl = "http://192.168.25.174/mst.htm?version=";
	
	public final AdConfig fetchConfig(Context context)
	{
		//组装出最终URL
		String url = AdManager.getDebugMode() ? debugConfigUrl : releaseConfigUrl;
        url = Utils.concatString(url, "2.5.2");
        
		InputStream stream = null;
		HttpUtil httpUtil = new HttpUtil(context);
		AdConfig config = null;

        try
        {
        	stream = HttpUtil.fetchStream(url);
        
        	//将响应流转换为字符串
			String string = Utils.convertStreamToString(stream);
        	// Dropping carriage returns lets both CRLF and LF responses split cleanly on newlines.
        	string = string.replace("\r", "");
            String[] lines = string.split("\n");
			
			for (int i=0; i<lines.length; i++)
            {
                String line = lines[i];
                int index = line.indexOf(':');
                // Lines without a colon are skipped. The split is at the first colon, so "a:b:c"
                // gives key "a" and value "b:c".
                if (index < 0 || index >= line.length())
                    continue;

                String param = line.substring(0, index).trim();
                String value = line.substring(index+1).trim();

                // A malformed escape throws here and ends parsing, keeping the keys already set.
                value = URLDecoder.decode(value, "utf-8");
                // The config is created on the first line that has a colon, so a response with no
                // such line returns null.
                if (config == null)
                    config = new AdConfig(this);
                // Keys match case-insensitively and unknown keys are ignored; the test flag is
                // true only for the exact value "1".
                if (param.toLowerCase().equals("isdotest"))
                	config.setDoTest(value.equals("1"));
                else if (param.toLowerCase().equals("requesturl"))
                	config.setRequestUrl(value);
                else if (param.toLowerCase().equals("reporturl"))
                	config.setReportUrl(value);
            }
		}
		catch (Exception e) {}
		finally
		{
		    HttpUtil.closeStream(stream);
		}
		
		return config;
	}
}
