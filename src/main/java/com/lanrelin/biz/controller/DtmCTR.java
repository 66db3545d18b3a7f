/*
 * Sends a small HTML page whose script sizes the screen and classifies the device, then calls back
 * into the second handler, which stores the result as session flags. The page's script measures
 * the shortest screen side and compares it with the configured thresholds. It then requests /dtm/
 * plus a three-digit flag string and replaces the top document's html with the reply. The session
 * is shared by both handlers, and /ask must be served first because its script is what calls
 * /{dtm}.
 */
package com.lanrelin.biz.controller;

import com.lanrelin.util.ContextPath;

import java.util.Optional;

import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/dtm")
public class DtmCTR {
	@Autowired private HttpSession		session;

	/**
	 * The thresholds default to 1024 and 640 when the properties are absent. The script compares
	 * with a strict greater-than, so a shortest side of exactly 1024 counts as a tablet.
	 */
	@Value("${device.desktop.shortest:1024}")	Integer ds;	// min: 1024
	@Value("${device.tablet.shortest:640}")		Integer ts;	// min: 640
	
	@RequestMapping("/ask")
	public ResponseEntity dtmAsk() {
		
		// Without a "lang" session attribute the page is marked as Korean.
		String htmlLang = Optional.ofNullable((String)session.getAttribute("lang")).orElse("ko");
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("<!DOCTYPE html>");
		sb.append("<html lang='"+htmlLang+"'>");
		sb.append("	<head>");
		sb.append("		<script>");
		sb.append("			const shortest	= Math.min(top.screen.width, top.screen.height);");
		sb.append("			const isDesktop	= shortest > "+ds+";");
		sb.append("			const isTablet	= shortest > "+ts+" && !isDesktop;");
		sb.append("			const isMobile	= !isDesktop && !isTablet;");
		sb.append("			const returnUrl	= top.location.href;");
		// For example, a shortest side of 800 gives isDesktop false and isTablet true, so the
		// script requests ".../dtm/010".
		sb.append("			const whereTo	= '"+ContextPath.contextPath()+"/dtm/' + (isDesktop ?1:0)+(isTablet ?1:0)+(isMobile ?1:0);");
		sb.append("			const request	= new XMLHttpRequest();");
		sb.append("			request.open('GET', whereTo, true);");
		sb.append("			request.setRequestHeader('Content-Type', 'text/html');");
		sb.append("			request.addEventListener('load', function() {");
		sb.append("				if( request.status === 200 ) {");
		sb.append("					console.log('DTM ask : '+whereTo.replace(/[^\\d]/g, ''));");
		sb.append("					top.document.querySelector('html').innerHTML = this.response;");
		sb.append("				}");
		sb.append("			});");
		sb.append("			request.send();");
		sb.append("		</script>");
		sb.append("	</head>");
		
		String body = sb.toString();
		return ResponseEntity.ok()
							.header("Content-Type", "text/html; charset=UTF-8")
							.contentLength(body.getBytes().length)
							.body(body);
	}

	@RequestMapping("/{dtm}")
	public ModelAndView dtm(@PathVariable String dtm) {
		// Anything that is not exactly three digits falls back to "100", which is treated as
		// desktop.
		dtm	= ( dtm==null || dtm.isEmpty() || !dtm.matches("\\d{3}") ) ?"100" :dtm;

		// Only the first '1' counts: "011" gives p=1 (tablet), while "000" gives p=-1, so all
		// three flags are false.
		int p	= dtm.indexOf("1");
		session.setAttribute("isDesktop",	p==0);
		session.setAttribute("isTablet",	p==1);
		session.setAttribute("isMobile",	p==2);
		
		// No model or view is returned; the handler's work is the session update above.
		return null;
	}
}
