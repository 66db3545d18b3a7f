/*
 * ValidException whose constructors both set the target to ":BACK".
 */
package com.lanrelin.exception.validation;

public class ValidExceptionBack extends ValidException {

	public ValidExceptionBack() {
		this.url = ":BACK";
	}

	public ValidExceptionBack(String message) {
		super(message);
		this.url = ":BACK";
	}

}
