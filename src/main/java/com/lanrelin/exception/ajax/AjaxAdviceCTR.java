/*
 * Catches AjaxException from any controller and writes its JSON text straight into the response
 * body through @ResponseBody, with no view resolved.
 */
package com.lanrelin.exception.ajax;

import org.springframework.core.annotation.Order;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

@ControllerAdvice
@Order(1)
public class AjaxAdviceCTR {
	
	@ExceptionHandler( AjaxException.class )
	@ResponseBody
	public String AjaxException( AjaxException e ) {
		return e.getJsonString();
	}
}
