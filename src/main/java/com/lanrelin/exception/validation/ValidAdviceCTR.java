/*
 * Turns validation exceptions from controllers into alerts built by DoesRequest.alert from the
 * message and a target. Spring picks the handler with the closest declared type, so each subclass
 * reaches its own method and other ValidExceptions reach the last one.
 */
package com.lanrelin.exception.validation;

import com.lanrelin.http.DoesRequest;

import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
@Order(2)
public class ValidAdviceCTR {

	@ExceptionHandler(ValidExceptionRoot.class)
	public Object ValidExceptionRoot(ValidExceptionRoot e) {
		return DoesRequest.alert(e.getMessage(), "/");
	}

	@ExceptionHandler(ValidExceptionBack.class)
	public Object ValidExceptionBack(ValidExceptionBack e) {
		// Only this handler passes a status, BAD_REQUEST.
		return DoesRequest.alert(e.getMessage(), ":BACK", HttpStatus.BAD_REQUEST);
	}
	
	@ExceptionHandler(ValidException.class)
	public Object ValidException(ValidException e) {
		return DoesRequest.alert(e.getMessage(), e.getUrl());
	}
	
}
