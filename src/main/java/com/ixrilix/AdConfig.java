/*
 * Holds the three settings parsed from the remote configuration text (a test flag, the ad request
 * address and the report address), each set one at a time after construction.
 */
package com.ixrilix;

public final class AdConfig
{
    final ConfigLoader loader;
	private String requestUrl;
	private String reportUrl;
	private boolean doTest;
	
	/**
	 * Keys that the configuration text omits keep these defaults: empty addresses and test mode
	 * off.
	 */
	public AdConfig(ConfigLoader loader)
	{
		this.loader = loader;
		doTest = false;
		requestUrl = "";
		reportUrl = "";
	}
	
	public final void setRequestUrl(String requestUrl)
	{
		this.requestUrl = requestUrl;
	}
	
	public final void setDoTest(boolean doTest)
	{
		this.doTest = doTest;
	}
	
	public final boolean isDoTest()
	{
		return doTest;
	}

	public final String getRequestUrl()
	{
		return requestUrl;
	}
	
	public final void setReportUrl(String reportUrl)
	{
		this.reportUrl = reportUrl;
	}
	
	public final String getReportUrl()
	{
		return reportUrl;
	}	
}
