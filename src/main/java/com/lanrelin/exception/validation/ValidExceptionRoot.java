/*
 * ValidException whose constructors both set the target to ":ROOT".
 */
package com.lanrelin.exception.validation;

public class ValidExceptionRoot extends ValidException {

	public ValidExceptionRoot() {
		this.url = ":ROOT";
	}

	public ValidExceptionRoot(String message) {
		super(message);
		this.url = ":ROOT";
	}

}
