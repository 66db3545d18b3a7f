/*
 * Maps JDBC integrity-constraint violations to a 500 alert that sends the user back, with a fixed
 * message. Its @Order(2) ranks it after HibernateAdviceCTR.
 */
package com.lanrelin.exception;

import com.lanrelin.http.DoesRequest;

import java.sql.SQLIntegrityConstraintViolationException;

import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
@Order(2)	// To use 'HibernateAdviceCTR.class' that order value is lower than 'this' class.
public class SqlViolationCTR {
	
	@ExceptionHandler( SQLIntegrityConstraintViolationException.class )
	public Object SQLIntegrityConstraintViolationException( SQLIntegrityConstraintViolationException e ) {
		// The message is fixed, so no SQL or exception detail reaches the user.
		String msg = "서버 오류가 발생했습니다.\r\n관리자에게 문의해주세요.";
		
		return DoesRequest.alert(msg, ":BACK", HttpStatus.INTERNAL_SERVER_ERROR);
	}
}
