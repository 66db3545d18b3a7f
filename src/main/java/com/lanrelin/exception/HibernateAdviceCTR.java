/*
 * Turns validation failures into 400 alert responses that send the user back (":BACK"). It handles
 * both form/query binding (BindException) and validated method arguments
 * (MethodArgumentNotValidException). Its @Order(1) ranks it ahead of SqlViolationCTR's 2.
 */
package com.lanrelin.exception;

import com.lanrelin.http.DoesRequest;

import java.util.Arrays;

import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
@Order(1)	// To use 'SqlViolationCTR.class' that order value is higher than this class.
public class HibernateAdviceCTR {
	
	@ExceptionHandler( BindException.class )
	public Object BindException( BindException e ) {
		
		BindingResult result	= e.getBindingResult();
		// Only the first field error is reported to the user.
		FieldError error		= result.getFieldErrors().get(0);
		
		// A "typeMismatch" code means a value could not be converted, for example text sent for a
		// number field. In that case a generic refresh-and-retry message replaces the converter's
		// default text.
		boolean isTypeMismatch	= Arrays.stream( error.getCodes() ).anyMatch(s -> "typeMismatch".equalsIgnoreCase(s) );
		String msg	= isTypeMismatch
					?"페이지 새로고침 후 다시 시도해주세요."
					:error.getDefaultMessage();
		return DoesRequest.alert(msg, ":BACK", HttpStatus.BAD_REQUEST);
	}
	
	@ExceptionHandler( MethodArgumentNotValidException.class )
	public Object MethodArgumentNotValidException( MethodArgumentNotValidException e ) {
		BindingResult result	= e.getBindingResult();
		FieldError error		= result.getFieldErrors().get(0);
		String msg	= error.getDefaultMessage();
		
		return DoesRequest.alert(msg, ":BACK", HttpStatus.BAD_REQUEST);
	}
	
}
