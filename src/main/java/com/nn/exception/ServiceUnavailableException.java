/*
 * Checked exception whose getMessage returns the message given to its constructor, kept in its own
 * field.
 */
package com.nn.exception;

public class ServiceUnavailableException extends Exception {

	private static final long serialVersionUID = 5231379959825858930L;

	private final String msg;

	public ServiceUnavailableException(String msg) {
		this.msg = msg;
	}

	@Override
	public String getMessage() {
		return msg;
	}
}
