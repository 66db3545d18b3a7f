/*
 * Turns the "moveTo" and "alert" request attributes, set earlier in the same request, into an
 * alert response built by DoesRequest.alert.
 */
package com.lanrelin.biz.controller;

import com.lanrelin.http.DoesRequest;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class AlertCTR {

	@RequestMapping("/alert")
	public Object alert(HttpServletRequest request) {
		
		// Both attributes are cast to String, so a non-String value under either name throws
		// ClassCastException.
		String url	= (String)request.getAttribute("moveTo");
		String msg	= (String)request.getAttribute("alert");
		
		return DoesRequest.alert(msg, url);
	}
}
