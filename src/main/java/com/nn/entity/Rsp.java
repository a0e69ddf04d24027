/*
 * Base response carrying an int status code and an int ts, both 0 until set.
 */
package com.nn.entity;

public class Rsp{
	
	private int status;
	private int ts ;
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getTs() {
		return ts;
	}
	
	public void setTs(int ts) {
		this.ts = ts;
	}

}
