/*
 * Unchecked exception carrying an alert message and an optional target URL, where a null or empty
 * URL reads back as ":ROOT".
 */
package com.lanrelin.exception.validation;

public class ValidException extends RuntimeException {

	protected String url;

	public ValidException() {}

	public ValidException(String message) {
		super(message);
	}

	public ValidException(String message, String url) {
		super(message);
		this.url = url;
	}

	public String getUrl() {
		return (url == null || url.isEmpty())? ":ROOT":url;
	}

}
