/*
 * Network helpers for the ad code: a UTF-8 POST and a GET that each return the response stream, a
 * GET that only checks for status 200, and a stream closer that never throws. Every request sends
 * a Connection: close header and the phone user agent from AdManager. A non-200 status gives null
 * or false rather than an exception, while I/O failures still throw IOException. The caller must
 * close any stream it receives, typically with closeStream in a finally block.
 */
package com.ixrilix;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpUtil
{
	private List pendingRequests = new LinkedList();
	private List completedRequests = new LinkedList();
	private Context context = null;
	private boolean ready = false;
			
	private FileLogger logger;


	public HttpUtil(Context context)
	{
		this.context = context;
	}

	/**
	 * Posts params as a UTF-8 body; the caller must close the returned stream.
	 */
	public static InputStream postRequest(String reqUrl, String params) throws IOException
	{
		URL url = new URL(reqUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		byte[] mydata = params.getBytes("utf-8");
		conn.setRequestProperty("Connection", "close");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("User-Agent", AdManager.getPhoneUA().toString());
		OutputStream o = conn.getOutputStream();
		o.write(mydata);
		o.close();
		// Any status other than 200, such as 404, yields null instead of throwing.
		if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) // 200
			return conn.getInputStream();
		else
			return null;
	}
	
	// 关闭数据流
	public static void closeStream(Closeable stream)
	{
        // Accepts null, so callers can pass whatever a fetch returned; a failed close is only
        // logged under the AdSdkError tag.
        if (stream != null)
		{
            try
			{
                stream.close();
            }
            catch (IOException e)
			{
                Log.e("AdSdkError", Utils.concatString("closeStream:", e.toString()));
            }
        }
	}
	
	// 检查URL是否可以访问
	public static boolean checkUrl(String url) throws IOException
	{
		boolean flag = false;
		// An empty URL returns false without making any request.
		if (url.length() > 0)
		{
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(url);
			getRequest.setHeader("Connection", "close"); // 强制关闭连接
			getRequest.setHeader("User-Agent", AdManager.getPhoneUA().toString());
			HttpResponse httpResponse = httpClient.execute(getRequest);
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			// Only the status code is needed, so the client is shut down before the status is
			// checked.
			httpClient.getConnectionManager().shutdown();
			if (HttpStatus.SC_OK == responseCode)
				flag = true;
		}		
        return flag;		
	}

	// 返回流
	public static InputStream fetchStream(String url) throws IOException
	{
		InputStream is = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(url);
		getRequest.setHeader("Connection", "close"); // 强制关闭连接
		getRequest.setHeader("User-Agent", AdManager.getPhoneUA().toString());

		HttpResponse httpResponse = httpClient.execute(getRequest);
		int responseCode = httpResponse.getStatusLine().getStatusCode();

		// On status 200 with a body, the open stream is returned and the client is left running so
		// the caller can read it.
		if (HttpStatus.SC_OK == responseCode)
		{
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null)
			{
				is = httpEntity.getContent();
				if (is != null)
				{
					return is;
				}
			}		
		}
	
			// No stream is handed on, so the connection is released here.
			httpClient.getConnectionManager().shutdown();
		// Reaching this point means there was no usable body, so the result is null.
		return is;
	}
	
	public final void setLogger(FileLogger logger)
	{
		this.logger = logger;
	}
}
